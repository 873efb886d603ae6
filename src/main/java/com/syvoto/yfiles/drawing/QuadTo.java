package com.syvoto.yfiles.drawing;

import com.syvoto.util.annotation.Obfuscation;

/**
 * Draws a quadratic curve with one control point from the current point to a point.
 */
@Obfuscation(stripAfterObfuscation = false, exclude = true, applyToMembers = false)
public final class QuadTo implements PathApplicable {
	private final double cx;
	private final double cy;
	private final double x;
	private final double y;

	public QuadTo(double cx, double cy, double x, double y) {
		this.cx = cx;
		this.cy = cy;
		this.x = x;
		this.y = y;
	}

	@Override
	public final void applyTo(GeneralPath path) {
		path.quadTo(cx, cy, x, y);
	}
}
