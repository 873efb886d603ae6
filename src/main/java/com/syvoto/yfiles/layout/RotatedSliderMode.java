/*
 * Three sliding modes for rotated labels, each with a fixed integer code; fromOrdinal maps a code
 * back by linear search and rejects unknown codes.
 */
package com.syvoto.yfiles.layout;

/**
 * The sliding possibilities of rotated labels.
 */
public enum RotatedSliderMode
{
	CENTER(0),

	SIDE(1),

	SINGLE_SIDE(2);

	public final int value;

	RotatedSliderMode(int value)
	{
		this.value = value;
	}

	public int value()
	{
		return value;
	}

	public static final RotatedSliderMode fromOrdinal(int ordinal)
	{
		for (RotatedSliderMode i : values())
		{
			if (ordinal==i.value)
				return i;
		}
		throw new IllegalArgumentException("Enum has no value "+ordinal);
	}
}
