/*
 * The ways ComponentLayouter may arrange the components of a graph.
 */
package com.syvoto.yfiles.layout;

public enum ComponentArrangementStyles {

	/**
	 * Components are packed in rows, tallest first, so that the result comes close to the
	 * preferred layout size.
	 */
	PACKED_COMPACT_RECTANGLE,
	;
}
