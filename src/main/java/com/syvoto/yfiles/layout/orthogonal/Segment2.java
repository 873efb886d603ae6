package com.syvoto.yfiles.layout.orthogonal;

/**
 * A piece of a face boundary between two channel ports: type 0 runs straight on, type 1 turns.
 * It points in the given direction and carries a cost.
 */
class Segment2 {
  private final Port sourcePort;
  private final Port targetPort;
  private final int type;
  private final Direction2 direction;
  private final int cost;

  Segment2(Port sourcePort, Port targetPort, int type, Direction2 direction, int cost) {
    this.sourcePort = sourcePort;
    this.targetPort = targetPort;
    this.type = type;
    this.direction = direction;
    this.cost = cost;
  }

  public Port getSourcePort() {
    return sourcePort;
  }

  public Port getTargetPort() {
    return targetPort;
  }

  public int getType() {
    return type;
  }

  public Direction2 getDirection() {
    return direction;
  }

  public int getCost() {
    return cost;
  }
}
