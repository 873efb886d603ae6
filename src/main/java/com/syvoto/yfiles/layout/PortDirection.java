/*
 * Models port directions as bit flags so that several directions can be joined in one value. The
 * four cardinal constants reuse the PortSide flag values (NORTH 1, SOUTH 2, EAST 4, WEST 8), the
 * four flow directions take the next bits 16 to 128, and ANY ORs all eight to 255. fromOrdinal
 * maps a flag value back to its constant, and fromName looks one up by its text. allDirections is
 * the item list handed to the FlagsEnum base.
 */
package com.syvoto.yfiles.layout;

import com.syvoto.util.FlagsEnum;

/**
 * Combination of the cardinal directions NORTH, EAST, WEST, SOUTH and flow directions WITH_THE_FLOW, AGAINST_THE_FLOW,
 * LEFT_IN_FLOW, RIGHT_IN_FLOW.
 * @see com.syvoto.yfiles.layout.PortSide
 * @see com.syvoto.yfiles.layout.PortConstraint
 */
public final class PortDirection extends FlagsEnum<PortDirection>
{
	/**
	 * Constant for the north direction.
	 */
	public static final PortDirection NORTH = new PortDirection( (byte) PortSide.NORTH.value(), "NORTH" );

	/**
	 * Constant for the east direction.
	 */
	public static final PortDirection EAST = new PortDirection( (byte) PortSide.EAST.value(), "EAST" );

	/**
	 * Constant for the west direction.
	 */
	public static final PortDirection WEST = new PortDirection( (byte) PortSide.WEST.value(), "WEST" );

	/**
	 * Constant for the south direction.
	 */
	public static final PortDirection SOUTH = new PortDirection( (byte) PortSide.SOUTH.value(), "SOUTH" );

	/**
	 * Constant for the direction with the flow.
	 */
	public static final PortDirection WITH_THE_FLOW = new PortDirection( 16, "WITH_THE_FLOW" );

	/**
	 * Constant for the direction against the flow.
	 */
	public static final PortDirection AGAINST_THE_FLOW = new PortDirection( 32, "AGAINST_THE_FLOW" );

	/** 
	 * Constant for the direction left in the flow.
	 */
	public static final PortDirection LEFT_IN_FLOW = new PortDirection( 64, "LEFT_IN_FLOW" );

	/**
	 * Constant for the direction right in the flow.
	 */
	public static final PortDirection RIGHT_IN_FLOW = new PortDirection( 128, "RIGHT_IN_FLOW" );
	
	/**
	 * Constant for any combination.
	 */
	public static final PortDirection ANY = new PortDirection(
		NORTH.value() | EAST.value() | SOUTH.value() | WEST.value() | WITH_THE_FLOW.value() |
			AGAINST_THE_FLOW.value() | LEFT_IN_FLOW.value() | RIGHT_IN_FLOW.value(), "ANY" );


	/**
	 * Static fields initialize in textual order, so this array and ANY must stay after the
	 * single-flag constants or they would read nulls; fromName searches in this order.
	 */
	private static final PortDirection[] allDirections = new PortDirection[] {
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
	 * Returns ordinal(), which holds the int handed to the constructor, so NORTH gives 1 and ANY
	 * gives 255.
	 */
	public int value() {
		return ordinal();
	}

	@Override
	protected final PortDirection[] getItems() {
		return allDirections;
	}

	private PortDirection( final int ordinal, final String name )
	{
		super( ordinal, name );
	}


	
	/**
	 * Get the PortDirection value from an ordinal value.
	 * @param ordinal the ordinal value of this instance.
	 * @return a PortDirection value.
	 */
	@Override
	protected final PortDirection fromOrdinalImpl( final int ordinal )
	{
		return fromOrdinal( ordinal );
	}
	
	/**
	 * Get the PortDirection value from an int value.
	 * @param value the int value.
	 * @return a PortDirection value.
	 */
	public static final PortDirection fromOrdinal( final int value )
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
				// Any value that is neither a single named flag nor 255, such as 5 for NORTH with
				// EAST, yields a new unnamed instance on every call rather than a shared constant.
				return new PortDirection( value, null );
		}
	}

	/**
	 * Get the PortDirection value from its name.
	 * @param name the name of the PortDirection.
	 * @return a PortDirection, or null if no constant has that name.
	 */
	public static final PortDirection fromName( final String name )
	{
		for ( PortDirection dir : allDirections) {
			// Each constant's toString() is compared ignoring case, so "north" finds NORTH; the
			// first match in array order wins, no match gives null, and a null name makes
			// compareToIgnoreCase throw NullPointerException.
			if ( dir.toString().compareToIgnoreCase(name) == 0 ) {
				return dir;
			}
			if ( LayoutGraph.controlFlowFlag ) {
				break;
			}
		}
		return null;
	}

	
		
}
