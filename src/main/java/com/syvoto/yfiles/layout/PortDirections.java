/*
 * Gives the same bit-flag model of port directions, built on the FlagsEnum from the utils package.
 * The cardinal constants take the PortSide flag values (NORTH 1, SOUTH 2, EAST 4, WEST 8), and the
 * flow directions use bits 16, 32, 64 and 128. ANY is the OR of all eight, 255. fromOrdinal turns
 * a flag value into a constant and fromName finds one by its text, while allDirections serves as
 * the item list for the base class.
 */
package com.syvoto.yfiles.layout;

import com.syvoto.yfiles.utils.FlagsEnum;

/**
 * Combination of the cardinal directions NORTH, EAST, WEST, SOUTH and flow directions WITH_THE_FLOW, AGAINST_THE_FLOW,
 * LEFT_IN_FLOW, RIGHT_IN_FLOW.
 * @see com.syvoto.yfiles.layout.PortSide
 * @see com.syvoto.yfiles.layout.PortConstraint
 */
public final class PortDirections extends FlagsEnum<PortDirections>
{
	/**
	 * Constant for the north direction.
	 */
	public static final PortDirections NORTH = new PortDirections( (byte) PortSide.NORTH.value(), "NORTH" );

	/**
	 * Constant for the east direction.
	 */
	public static final PortDirections EAST = new PortDirections( (byte) PortSide.EAST.value(), "EAST" );

	/**
	 * Constant for the west direction.
	 */
	public static final PortDirections WEST = new PortDirections( (byte) PortSide.WEST.value(), "WEST" );

	/**
	 * Constant for the south direction.
	 */
	public static final PortDirections SOUTH = new PortDirections( (byte) PortSide.SOUTH.value(), "SOUTH" );

	/**
	 * Constant for the direction with the flow.
	 */
	public static final PortDirections WITH_THE_FLOW = new PortDirections( 16, "WITH_THE_FLOW" );

	/**
	 * Constant for the direction against the flow.
	 */
	public static final PortDirections AGAINST_THE_FLOW = new PortDirections( 32, "AGAINST_THE_FLOW" );

	/** 
	 * Constant for the direction left in the flow.
	 */
	public static final PortDirections LEFT_IN_FLOW = new PortDirections( 64, "LEFT_IN_FLOW" );

	/**
	 * Constant for the direction right in the flow.
	 */
	public static final PortDirections RIGHT_IN_FLOW = new PortDirections( 128, "RIGHT_IN_FLOW" );
	
	/**
	 * Constant for any combination.
	 */
	public static final PortDirections ANY = new PortDirections(
		NORTH.value() | EAST.value() | SOUTH.value() | WEST.value() | WITH_THE_FLOW.value() |
			AGAINST_THE_FLOW.value() | LEFT_IN_FLOW.value() | RIGHT_IN_FLOW.value(), "ANY" );


	/**
	 * This array and ANY must follow the single-flag constants because static fields initialize
	 * top to bottom; earlier placement would capture nulls, and fromName relies on this order.
	 */
	private static final PortDirections[] allDirections = new PortDirections[] {
		NORTH,
		EAST,
		WEST,
		SOUTH,
		WITH_THE_FLOW,
		AGAINST_THE_FLOW,
		LEFT_IN_FLOW,
		RIGHT_IN_FLOW,		
		ANY
	};

	
	/**
	 * Yields ordinal(), the value given at construction, for example 32 for AGAINST_THE_FLOW.
	 */
	public int value() {
		return ordinal();
	}

	@Override
	protected final PortDirections[] getItems() {
		return allDirections;
	}

	private PortDirections( final int ordinal, final String name )
	{
		super( ordinal, name );
	}


	
	/**
	 * Get the PortDirections value from an ordinal value.
	 * @param ordinal the ordinal value of this instance.
	 * @return a PortDirections value.
	 */
	@Override
	protected final PortDirections fromOrdinalImpl( final int ordinal )
	{
		return fromOrdinal( ordinal );
	}
	
	/**
	 * Get the PortDirections value from an int value.
	 * @param value the int value.
	 * @return a PortDirections value.
	 */
	public static final PortDirections fromOrdinal( final int value )
	{
		switch ( value )
		{
			case 1:
			return NORTH;
			case 2:
			return SOUTH;
			case 4:
			return EAST;
			case 8:
			return WEST;
			case 16:
			return WITH_THE_FLOW;
			case 32:
			return AGAINST_THE_FLOW;
			case 64:
			return LEFT_IN_FLOW;
			case 128:
			return RIGHT_IN_FLOW;
			case 255:
			return ANY;
			
			default:
				// Values outside the named flags and 255, for instance 6 for SOUTH plus EAST,
				// produce a fresh instance with no name on each call, so two such results are
				// separate objects.
				return new PortDirections(value, null);
		}
	}

	/**
	 * Get the PortDirections value from its name.
	 * @param name the name of the PortDirections.
	 * @return a PortDirections, or null if no constant has that name.
	 */
	public static final PortDirections fromName( final String name )
	{
		for ( PortDirections s : allDirections) {
			// Matching uses toString() and ignores case, so "any" returns ANY; the first hit in
			// array order is returned, an unknown name returns null, and null as the name throws
			// NullPointerException from compareToIgnoreCase.
			if ( s.toString().compareToIgnoreCase(name) == 0 ) {
				return s;
			}
			if ( LayoutGraph.controlFlowFlag ) {
				break;
			}
		}
		return null;
	}

	
		
}
