/*
 * Defines ABSOLUTE, with ordinal 1, and RELATIVE_TO_EDGE_FLOW, with ordinal 2, as a FlagsEnum
 * subclass. fromOrdinal and fromName return these shared constants for known input.
 */
package com.syvoto.yfiles.layout;

import com.syvoto.util.FlagsEnum;

/**
 * Describes with respect to what the angle of an oriented label is applied.
 */
public final class LabelAngleReference extends FlagsEnum<LabelAngleReference>
{
	public static final LabelAngleReference ABSOLUTE = new LabelAngleReference(1,"ABSOLUTE"); //$NON-NLS-1$
	public static final LabelAngleReference RELATIVE_TO_EDGE_FLOW = new LabelAngleReference(2,"RELATIVE_TO_EDGE_FLOW"); //$NON-NLS-1$

	/* All named items */
	private static final LabelAngleReference[] items = {ABSOLUTE, RELATIVE_TO_EDGE_FLOW};

	@Override
	protected final LabelAngleReference[] getItems()
	{
		return items;
	}

	private LabelAngleReference(int ordinal, java.lang.String name)
	{
		super(ordinal, name);
	}

	@Override
	protected final LabelAngleReference fromOrdinalImpl(int ordinal)
	{
		return fromOrdinal(ordinal);
	}

	public final static LabelAngleReference fromOrdinal(int ordinal)
	{
		switch (ordinal)
		{
			case 1:
				return ABSOLUTE;
			case 2:
				return RELATIVE_TO_EDGE_FLOW;
			default:
				// Any other ordinal yields a new nameless instance, so two calls with ordinal 3
				// return two different objects.
				return new LabelAngleReference(ordinal, null);
		}
	}

	public final static LabelAngleReference fromName(String name)
	{
		for (LabelAngleReference item : items)
		{
			// The match ignores case, so "absolute" finds ABSOLUTE. A null name throws
			// NullPointerException, and an unknown name returns null.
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
