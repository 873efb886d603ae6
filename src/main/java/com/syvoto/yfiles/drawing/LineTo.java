package com.syvoto.yfiles.drawing;

import com.syvoto.util.annotation.Obfuscation;

/**
 * Draws a straight line from the current point to a point.
 */
@Obfuscation(stripAfterObfuscation = false, exclude = true, applyToMembers = false)
public final class LineTo implements PathApplicable {
	private final double x;
	private final double y;

	public LineTo(double x, double y) {
		this.x = x;
		this.y = y;
	}

	@Override
	public final void applyTo(GeneralPath path) {
		path.lineTo(x, y);
	}
}
