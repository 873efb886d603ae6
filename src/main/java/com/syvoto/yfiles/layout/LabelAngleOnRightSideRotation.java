/*
 * Provides CLOCKWISE and COUNTER_CLOCKWISE as a FlagsEnum subclass, with ordinal 1 for CLOCKWISE
 * and 2 for COUNTER_CLOCKWISE. fromOrdinal and fromName both return the shared static constants
 * for known input, and fromOrdinalImpl lets the base class reach fromOrdinal.
 */
package com.syvoto.yfiles.layout;

import com.syvoto.util.FlagsEnum;

/**
 * Specifies the rotation direction applied to the angle of oriented labels positioned on the right side of an edge
 * with respect to edge direction.
 */
public final class LabelAngleOnRightSideRotation extends FlagsEnum<LabelAngleOnRightSideRotation>
{
	public static final LabelAngleOnRightSideRotation CLOCKWISE = new LabelAngleOnRightSideRotation(1,"CLOCKWISE"); //$NON-NLS-1$
	public static final LabelAngleOnRightSideRotation COUNTER_CLOCKWISE = new LabelAngleOnRightSideRotation(2,"COUNTER_CLOCKWISE"); //$NON-NLS-1$

	/* All named items */
	private static final LabelAngleOnRightSideRotation[] items = {CLOCKWISE, COUNTER_CLOCKWISE};

	@Override
	protected final LabelAngleOnRightSideRotation[] getItems()
	{
		return items;
	}

	private LabelAngleOnRightSideRotation(int ordinal, java.lang.String name)
	{
		super(ordinal, name);
	}

	@Override
	protected final LabelAngleOnRightSideRotation fromOrdinalImpl(int ordinal)
	{
		return fromOrdinal(ordinal);
	}

	public final static LabelAngleOnRightSideRotation fromOrdinal(int ordinal)
	{
		switch (ordinal)
		{
			case 1:
				return CLOCKWISE;
			case 2:
				return COUNTER_CLOCKWISE;
			default:
				// Ordinals outside 1 and 2 produce a new instance with a null name instead of
				// failing, and every such call creates another object.
				return new LabelAngleOnRightSideRotation(ordinal, null);
		}
	}

	public final static LabelAngleOnRightSideRotation fromName(String name)
	{
		for (LabelAngleOnRightSideRotation item : items)
		{
			// For example, "clockwise" matches CLOCKWISE. Passing null throws
			// NullPointerException, and a name matching nothing yields null.
			if (item.toString().compareToIgnoreCase(name) == 0)
			{
				return item;
			}
		}
		return null;
	}

	/**
	 * Alias of {@code ordinal()}.
	 */
	public int value()
	{
		return ordinal();
	}
}
