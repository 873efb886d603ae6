/*
 * Stores a fixed point and, when applied to a GeneralPath, moves that path's current point there,
 * starting a new subpath without drawing.
 */
package com.syvoto.yfiles.drawing;

import com.syvoto.util.annotation.Obfuscation;

/**
 * Moves the path to a point without drawing.
 */
@Obfuscation(stripAfterObfuscation = false, exclude = true, applyToMembers = false)
public final class MoveTo implements PathApplicable {
	/**
	 * The coordinates are final, so each application of the same instance moves to the same point.
	 */
	private final double x;
	private final double y;

	public MoveTo(double x, double y) {
		this.x = x;
		this.y = y;
	}

	@Override
	public final void applyTo(GeneralPath path) {
		path.moveTo(x, y);
	}
}
