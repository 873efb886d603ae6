/*
 * Defines NONE and SEMI as the named instances of a FlagsEnum subclass, with lookup by ordinal and
 * by name. fromOrdinal maps ordinals 1 and 2 to the shared constants, and fromName scans the items
 * array in declaration order.
 */
package com.syvoto.yfiles.layout;

import com.syvoto.util.FlagsEnum;

/**
 * Specifies in which way the angle of oriented labels is affected when they would otherwise be positioned on the
 * right side of an edge with respect to edge direction.
 */
public final class LabelAngleOnRightSideOffset extends FlagsEnum<LabelAngleOnRightSideOffset>
{
	public static final LabelAngleOnRightSideOffset NONE = new LabelAngleOnRightSideOffset(1,"NONE"); //$NON-NLS-1$
	public static final LabelAngleOnRightSideOffset SEMI = new LabelAngleOnRightSideOffset(2,"SEMI"); //$NON-NLS-1$

	/* All named items */
	private static final LabelAngleOnRightSideOffset[] items = {NONE, SEMI};

	@Override
	protected final LabelAngleOnRightSideOffset[] getItems()
	{
		return items;
	}

	private LabelAngleOnRightSideOffset(int ordinal, java.lang.String name)
	{
		super(ordinal, name);
	}

	@Override
	protected final LabelAngleOnRightSideOffset fromOrdinalImpl(int ordinal)
	{
		return fromOrdinal(ordinal);
	}

	public final static LabelAngleOnRightSideOffset fromOrdinal(int ordinal)
	{
		switch (ordinal)
		{
			case 1:
				return NONE;
			case 2:
				return SEMI;
			default:
				// Any other ordinal, such as 3, yields a new instance with no name, so two calls
				// with the same unknown ordinal return distinct objects.
				return new LabelAngleOnRightSideOffset(ordinal, null);
		}
	}

	public final static LabelAngleOnRightSideOffset fromName(String name)
	{
		for (LabelAngleOnRightSideOffset item : items)
		{
			// A null name makes compareToIgnoreCase throw NullPointerException. If no item
			// matches, the method returns null.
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
