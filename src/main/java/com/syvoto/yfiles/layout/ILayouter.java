/*
 * Layout algorithm contract: canLayout reports whether the current settings accept a graph, and
 * doLayout applies the layout to that graph.
 */
package com.syvoto.yfiles.layout;

public interface ILayouter {

	/**
	 * Checks if this layouter can layout the given graph with its current settings.
	 * @param graph The graph to operate on.
	 * @return true if the current configuration allows for a layout, false otherwise
	 */
	public boolean canLayout(LayoutGraph graph);

	/**
	 * Applies the layout.
	 * @param graph The graph to operate on.
	 */
	public void doLayout(LayoutGraph graph);
}
