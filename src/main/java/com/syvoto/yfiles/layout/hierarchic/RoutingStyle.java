/*
 * The newer name of the routing style of an edge: the style is given as the newer EdgeRoutingStyle
 * and kept as the older code of the same value, which the layout reads.
 */
package com.syvoto.yfiles.layout.hierarchic;

/**
 * The routing style of an edge, for all of its kinds of paths unless set otherwise.
 */
public class RoutingStyle extends com.syvoto.yfiles.layout.hierarchic.incremental.RoutingStyle {
  public RoutingStyle(EdgeRoutingStyle defaultEdgeRoutingStyle) {
    super(com.syvoto.yfiles.layout.hierarchic.incremental.EdgeRoutingStyle.fromOrdinal(defaultEdgeRoutingStyle.value()));
  }
}
