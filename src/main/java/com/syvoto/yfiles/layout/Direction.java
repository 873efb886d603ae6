/*
 * The four directions of the plane, with y growing downwards as on the screen.
 */
package com.syvoto.yfiles.layout;

public enum Direction {

	UP,

	RIGHT,

	DOWN,

	LEFT,
	;

	/**
	 * Tells whether this is LEFT or RIGHT.
	 */
	public boolean isHorizontal() {
		return this == LEFT || this == RIGHT;
	}

	/**
	 * Tells whether this is UP or DOWN.
	 */
	public boolean isVertical() {
		return this == UP || this == DOWN;
	}
}
