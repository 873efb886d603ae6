/*
 * Closes the current figure of a GeneralPath as a reusable path element with no state of its own.
 */
package com.syvoto.yfiles.drawing;

import com.syvoto.util.annotation.Obfuscation;

/**
 * Path element that closes the current path.
 */
@Obfuscation(stripAfterObfuscation = false, exclude = true, applyToMembers = false)
public final class Close implements PathApplicable {
	/**
	 * Close the path
	 * @param path The path to close
	 */
	@Override
	public final void applyTo(GeneralPath path) {
		path.close();
	}

}
