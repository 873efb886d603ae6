package com.syvoto.yfiles.drawing;

import com.syvoto.util.annotation.Obfuscation;

/**
 * Draws a cubic curve with two control points from the current point to a point.
 */
@Obfuscation(stripAfterObfuscation = false, exclude = true, applyToMembers = false)
public final class CubicTo implements PathApplicable {
	private final double cx1;
	private final double cy1;
	private final double cx2;
	private final double cy2;
	private final double x;
	private final double y;

	public CubicTo(double cx1, double cy1, double cx2, double cy2, double x, double y) {
		this.cx1 = cx1;
		this.cy1 = cy1;
		this.cx2 = cx2;
		this.cy2 = cy2;
		this.x = x;
		this.y = y;
	}

	@Override
	public final void applyTo(GeneralPath path) {
		path.cubicTo(cx1, cy1, cx2, cy2, x, y);
	}
}
