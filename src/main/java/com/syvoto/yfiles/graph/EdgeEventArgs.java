package com.syvoto.yfiles.graph;

import com.syvoto.yfiles.utils.ItemEventArgs;

/**
 * Stores information about edge related events: the edge and the ports it connected.
 */
public final class EdgeEventArgs extends ItemEventArgs<IEdge> {
  private final IPort sourcePort;
  private final IPort targetPort;

  public EdgeEventArgs(IEdge edge, IPort sourcePort, IPort targetPort) {
    super(edge);
    this.sourcePort = sourcePort;
    this.targetPort = targetPort;
  }

  public final IPort getSourcePort() {
    return sourcePort;
  }

  public final IPort getTargetPort() {
    return targetPort;
  }
}
