/*
 * Layout algorithm contract of the newer API: applyLayout lays out the given graph.
 */
package com.syvoto.yfiles.layout;

public interface ILayoutAlgorithm {

  public void applyLayout(LayoutGraph graph);
}
