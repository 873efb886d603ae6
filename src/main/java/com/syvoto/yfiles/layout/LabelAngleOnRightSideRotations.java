/*
 * Provides CLOCKWISE and COUNTER_CLOCKWISE on the FlagsEnum of com.syvoto.yfiles.utils. Known
 * ordinals 1 and 2 and known names resolve to the shared constants, while fromOrdinalImpl routes
 * the base class to the static fromOrdinal.
 */
package com.syvoto.yfiles.layout;

import com.syvoto.yfiles.utils.FlagsEnum;

/**
 * Specifies the rotation direction applied to the angle of oriented labels positioned on the right side of an edge
 * with respect to edge direction.
 */
public final class LabelAngleOnRightSideRotations extends FlagsEnum<LabelAngleOnRightSideRotations>
{
	public static final LabelAngleOnRightSideRotations CLOCKWISE = new LabelAngleOnRightSideRotations(1,"CLOCKWISE"); //$NON-NLS-1$
	public static final LabelAngleOnRightSideRotations COUNTER_CLOCKWISE = new LabelAngleOnRightSideRotations(2,"COUNTER_CLOCKWISE"); //$NON-NLS-1$

	/* All named items */
	private static final LabelAngleOnRightSideRotations[] items = {CLOCKWISE, COUNTER_CLOCKWISE};

	@Override
	protected final LabelAngleOnRightSideRotations[] getItems()
	{
		return items;
	}

	private LabelAngleOnRightSideRotations(int ordinal, java.lang.String name)
	{
		super(ordinal, name);
	}

	@Override
	protected final LabelAngleOnRightSideRotations fromOrdinalImpl(int ordinal)
	{
		return fromOrdinal(ordinal);
	}

	public final static LabelAngleOnRightSideRotations fromOrdinal(int ordinal)
	{
		switch (ordinal)
		{
			case 1:
				return CLOCKWISE;
			case 2:
				return COUNTER_CLOCKWISE;
			default:
				// An ordinal such as 7 returns a nameless instance that is newly allocated on each
				// call, so it is never one of the two constants.
				return new LabelAngleOnRightSideRotations(ordinal, null);
		}
	}

	public final static LabelAngleOnRightSideRotations fromName(String name)
	{
		for (LabelAngleOnRightSideRotations item : items)
		{
			// The match ignores case, so "COUNTER_clockwise" finds COUNTER_CLOCKWISE. A null name
			// throws NullPointerException, and no match returns null.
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
