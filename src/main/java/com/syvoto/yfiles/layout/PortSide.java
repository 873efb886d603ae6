/*
 * Lists the four node sides plus ANY, each with a bit flag value (ANY 0, NORTH 1, SOUTH 2, EAST 4,
 * WEST 8) that PortDirection and PortDirections reuse for their cardinal constants.
 */
package com.syvoto.yfiles.layout;

/**
 * Enumeration of constants describing a side of an item.
 */
public enum PortSide {

	/**
	 * PortSide constant for no specific side.
	 */
	ANY(0),

	/**
	 * PortSide constant for the north side.
	 */
	NORTH(1),
	
	/**
	 * PortSide constant for the south side.
	 */
	SOUTH(2),
	
	/**
	 * PortSide constant for the east side.
	 */
	EAST(4),
	
	/**
	 * PortSide constant for the west side.
	 */
	WEST(8),
	;
	
	
	/**
	 * The flag value differs from the enum ordinal: EAST has ordinal 3 but flag 4.
	 */
	private final int flagValue;
	
	private PortSide( final int n ) {
		this.flagValue = n;
	}

	public int value() { 
		return this.flagValue; 
	}
	
	/**
	 * Looks up a constant by flag value, not by enum ordinal, so 4 gives EAST; a value with no
	 * match, such as 3, raises IllegalArgumentException.
	 */
	public static final PortSide fromOrdinal( final int v ) {
		for ( final PortSide t : values() ) {
			try {
				if ( v == t.flagValue ) {
					return t;
				}
			}
			catch ( final IllegalArgumentException ie ) {
				throw ie;
			}
			if ( LayoutGraph.controlFlowFlag ) {
				break;
			}
		}
		throw new IllegalArgumentException("Enum has no value "+v);
	}
	

}
