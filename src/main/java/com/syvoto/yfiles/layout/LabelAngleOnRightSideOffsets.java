/*
 * Declares NONE and SEMI on the FlagsEnum from com.syvoto.yfiles.utils, and resolves them from an
 * ordinal or a name. Ordinals 1 and 2 always return the shared constants, and names are matched
 * without regard to case against the items array.
 */
package com.syvoto.yfiles.layout;

import com.syvoto.yfiles.utils.FlagsEnum;

/**
 * Specifies in which way the angle of oriented labels is affected when they would otherwise be positioned on the
 * right side of an edge with respect to edge direction.
 */
public final class LabelAngleOnRightSideOffsets extends FlagsEnum<LabelAngleOnRightSideOffsets>
{
	public static final LabelAngleOnRightSideOffsets NONE = new LabelAngleOnRightSideOffsets(1,"NONE"); //$NON-NLS-1$
	public static final LabelAngleOnRightSideOffsets SEMI = new LabelAngleOnRightSideOffsets(2,"SEMI"); //$NON-NLS-1$

	/* All named items */
	private static final LabelAngleOnRightSideOffsets[] items = {NONE, SEMI};

	@Override
	protected final LabelAngleOnRightSideOffsets[] getItems()
	{
		return items;
	}

	private LabelAngleOnRightSideOffsets(int ordinal, java.lang.String name)
	{
		super(ordinal, name);
	}

	@Override
	protected final LabelAngleOnRightSideOffsets fromOrdinalImpl(int ordinal)
	{
		return fromOrdinal(ordinal);
	}

	public final static LabelAngleOnRightSideOffsets fromOrdinal(int ordinal)
	{
		switch (ordinal)
		{
			case 1:
				return NONE;
			case 2:
				return SEMI;
			default:
				// An unknown ordinal such as 0 or 5 is not rejected: it gives a fresh nameless
				// object on each call.
				return new LabelAngleOnRightSideOffsets(ordinal, null);
		}
	}

	public final static LabelAngleOnRightSideOffsets fromName(String name)
	{
		for (LabelAngleOnRightSideOffsets item : items)
		{
			// The comparison ignores case, so "semi" finds SEMI. A null argument throws
			// NullPointerException, and an unmatched name returns null.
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
