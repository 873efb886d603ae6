/*
 * Defines ABSOLUTE and RELATIVE_TO_EDGE_FLOW on the FlagsEnum of com.syvoto.yfiles.utils, with
 * ordinals 1 and 2. Both lookup methods hand back the shared constants for known input.
 */
package com.syvoto.yfiles.layout;

import com.syvoto.yfiles.utils.FlagsEnum;

/**
 * Describes with respect to what the angle of an oriented label is applied.
 */
public final class LabelAngleReferences extends FlagsEnum<LabelAngleReferences>
{
	public static final LabelAngleReferences ABSOLUTE = new LabelAngleReferences(1,"ABSOLUTE"); //$NON-NLS-1$
	public static final LabelAngleReferences RELATIVE_TO_EDGE_FLOW = new LabelAngleReferences(2,"RELATIVE_TO_EDGE_FLOW"); //$NON-NLS-1$

	/* All named items */
	private static final LabelAngleReferences[] items = {ABSOLUTE, RELATIVE_TO_EDGE_FLOW};

	@Override
	protected final LabelAngleReferences[] getItems()
	{
		return items;
	}

	private LabelAngleReferences(int ordinal, java.lang.String name)
	{
		super(ordinal, name);
	}

	@Override
	protected final LabelAngleReferences fromOrdinalImpl(int ordinal)
	{
		return fromOrdinal(ordinal);
	}

	public final static LabelAngleReferences fromOrdinal(int ordinal)
	{
		switch (ordinal)
		{
			case 1:
				return ABSOLUTE;
			case 2:
				return RELATIVE_TO_EDGE_FLOW;
			default:
				// An unknown ordinal is not rejected: each call builds another instance that has a
				// null name.
				return new LabelAngleReferences(ordinal, null);
		}
	}

	public final static LabelAngleReferences fromName(String name)
	{
		for (LabelAngleReferences item : items)
		{
			// "relative_to_edge_flow" matches RELATIVE_TO_EDGE_FLOW because case is ignored. A
			// null name throws NullPointerException, and a name with no match returns null.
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
