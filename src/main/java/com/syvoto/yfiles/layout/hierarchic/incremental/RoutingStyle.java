/*
 * Holds one routing style for each kind of edge the hierarchic layout routes: normal edges,
 * backloops, same-layer edges, self-loops and grouped edges. A style not set explicitly follows
 * the default edge routing style.
 */
package com.syvoto.yfiles.layout.hierarchic.incremental;

/**
 * The routing styles of the different kinds of edges.
 */
public class RoutingStyle {
  private EdgeRoutingStyle defaultEdgeRoutingStyle;
  private EdgeRoutingStyle backloopRoutingStyle;
  private EdgeRoutingStyle sameLayerEdgeRoutingStyle;
  private EdgeRoutingStyle selfloopRoutingStyle;
  private EdgeRoutingStyle edgeGroupRoutingStyle;

  public RoutingStyle(EdgeRoutingStyle defaultEdgeRoutingStyle) {
    if (defaultEdgeRoutingStyle == null) {
      throw new IllegalArgumentException("null");
    }
    this.defaultEdgeRoutingStyle = defaultEdgeRoutingStyle;
  }

  public EdgeRoutingStyle getDefaultEdgeRoutingStyle() {
    return defaultEdgeRoutingStyle;
  }

  public EdgeRoutingStyle getBackloopRoutingStyle() {
    return backloopRoutingStyle != null ? backloopRoutingStyle : defaultEdgeRoutingStyle;
  }

  public EdgeRoutingStyle getSameLayerEdgeRoutingStyle() {
    return sameLayerEdgeRoutingStyle != null ? sameLayerEdgeRoutingStyle : defaultEdgeRoutingStyle;
  }

  public EdgeRoutingStyle getSelfloopRoutingStyle() {
    return selfloopRoutingStyle != null ? selfloopRoutingStyle : defaultEdgeRoutingStyle;
  }

  public EdgeRoutingStyle getEdgeGroupRoutingStyle() {
    return edgeGroupRoutingStyle != null ? edgeGroupRoutingStyle : defaultEdgeRoutingStyle;
  }
}
