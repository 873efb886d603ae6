package com.syvoto.yfiles.input;

import com.syvoto.util.FlagsEnum;

/**
 * Types of movements for the {@link MovementInfo} class.
 * <p>
 * Besides the "conventional" types of movement like {@code FIXED} or {@code LINEAR_MOVE}, this enumeration contains the
 * special types {@code MOVEMENT_X} and {@code MOVEMENT_Y}, which are used for describing movement along the x-axis
 * or y-axis of the diagram, respectively. It's possible to combine those types of movement with the normal types
 * using the bitwise {@code AND} combinator:</p>
 * <pre>
 * {@code
 * // retrieve related move type
 * MoveTypes moveType = movementInfo.getMoveType();
 *
 * // Checks to see if the node actually moves on the X axis
 * boolean hasMovementX = !MoveTypes.FIXED.equals(moveType.and(MoveTypes.MOVEMENT_X));
 * }
 * </pre>
 */
public final class MoveTypes extends FlagsEnum<MoveTypes>
{
	/**
	 * Value for fixed nodes, i.e. nodes where the movement is restricted along the X-axis and
	 * the Y-axis.
	 */
	public static final MoveTypes FIXED = new MoveTypes(0, "FIXED");

	/**
	 * Value for nodes with a linear movement along the X-axis.
	 */
	public static final MoveTypes LINEAR_MOVE_X = new MoveTypes(1, "LINEAR_MOVE_X");

	/**
	 * Value for nodes with a linear movement along the Y-axis.
	 */
	public static final MoveTypes LINEAR_MOVE_Y = new MoveTypes(2, "LINEAR_MOVE_Y");

	/**
	 * Value for nodes that allow linear movements.
	 */
	public static final MoveTypes LINEAR_MOVE = new MoveTypes(0x03, "LINEAR_MOVE");

	/**
	 * Value for nodes with a non-linear movement along the X-axis.
	 */
	public static final MoveTypes NON_LINEAR_MOVE_X = new MoveTypes(0x04, "NON_LINEAR_MOVE_X");

	/**
	 * Value for nodes with a non-linear movement along the Y-axis.
	 */
	public static final MoveTypes NON_LINEAR_MOVE_Y = new MoveTypes(0x08, "NON_LINEAR_MOVE_Y");

	/**
	 * Value for nodes that allow non-linear movements.
	 */
	public static final MoveTypes NON_LINEAR_MOVE = new MoveTypes(0x0C, "NON_LINEAR_MOVE");

	/**
	 * Mask for movements along the X-axis.
	 */
	public static final MoveTypes MOVEMENT_X = new MoveTypes(0x05, "MOVEMENT_X");

	/**
	 * Mask for movements along the Y-axis.
	 */
	public static final MoveTypes MOVEMENT_Y = new MoveTypes(0x0A, "MOVEMENT_Y");

	@Override
	protected final MoveTypes[] getItems()
	{
		return allItems;
	}

	private MoveTypes(int ordinal, String name)
	{
		super(ordinal, name);
	}

	@Override
	protected final MoveTypes fromOrdinalImpl(int ordinal)
	{
		return fromOrdinal(ordinal);
	}

	private static final MoveTypes[] allItems = new MoveTypes[]{FIXED, LINEAR_MOVE_X, LINEAR_MOVE_Y, LINEAR_MOVE, NON_LINEAR_MOVE_X, NON_LINEAR_MOVE_Y, NON_LINEAR_MOVE, MOVEMENT_X, MOVEMENT_Y};

	/**
	 * Returns the constant with the specified ordinal value, or a new unnamed instance if there is none.
	 */
	public static final MoveTypes fromOrdinal(int ordinal)
	{
		// Ordinals that are also combined constants map back to those constants, for example 0x05
		// gives MOVEMENT_X. Other combinations, such as 0x06, give a new unnamed instance.
		switch(ordinal)
		{
			case 0x00:
				return FIXED;
			case 0x01:
				return LINEAR_MOVE_X;
			case 0x02:
				return LINEAR_MOVE_Y;
			case 0x03:
				return LINEAR_MOVE;
			case 0x04:
				return NON_LINEAR_MOVE_X;
			case 0x05:
				return MOVEMENT_X;
			case 0x08:
				return NON_LINEAR_MOVE_Y;
			case 0x0A:
				return MOVEMENT_Y;
			case 0x0C:
				return NON_LINEAR_MOVE;
		}
		// An unnamed instance has a null name, and fromName cannot find it.
		return new MoveTypes(ordinal, null);
	}

	public static final MoveTypes fromName(String name)
	{
		// The match ignores case and only covers the named constants; an unknown name returns
		// null.
		for(MoveTypes val : allItems)
		{
			if(val.toString().compareToIgnoreCase(name) == 0)
				return val;
		}
		return null;
	}

	public int value()
	{
		return ordinal();
	}}
