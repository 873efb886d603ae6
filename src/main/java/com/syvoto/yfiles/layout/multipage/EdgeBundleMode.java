/*
 * Three edge bundling flags with the distinct power-of-two ordinals 1, 2 and 4, built on
 * FlagsEnum.
 */
package com.syvoto.yfiles.layout.multipage;

import com.syvoto.util.FlagsEnum;

/**
 * Flags that control how edges are bundled on each page.
 */
public final class EdgeBundleMode extends FlagsEnum<EdgeBundleMode> {

    public static final EdgeBundleMode DISTINGUISH_MULTI_EDGES =
            new EdgeBundleMode(1, "DISTINGUISH_MULTI_EDGES");
    public static final EdgeBundleMode DISTINGUISH_DIRECTIONS =
            new EdgeBundleMode(2, "DISTINGUISH_DIRECTIONS");
    public static final EdgeBundleMode DISTINGUISH_TYPES =
            new EdgeBundleMode(4, "DISTINGUISH_TYPES");

    /**
     * Only the three single-bit constants are listed, and both getItems and fromName search just
     * these.
     */
    private static final EdgeBundleMode[] allModes = {
            DISTINGUISH_MULTI_EDGES,
            DISTINGUISH_DIRECTIONS,
            DISTINGUISH_TYPES
    };
    @Override
    protected final EdgeBundleMode[] getItems () { return allModes; }
    private EdgeBundleMode(int ordinal, String name){
   		super(ordinal, name);
   	}
    @Override
    protected final EdgeBundleMode fromOrdinalImpl( int ordinal ) {
   		return fromOrdinal( ordinal );
   	}
   	 /**
   	  * Known values return the shared constant. Any other value, such as 3 (bits 1 and 2), yields
   	  * a new instance with a null name.
   	  */
   	 public static final EdgeBundleMode fromOrdinal( int ordinal ) {
   		switch( ordinal ){
   			case 1:return DISTINGUISH_MULTI_EDGES;
   			case 2:return DISTINGUISH_DIRECTIONS;
   			case 4:return DISTINGUISH_TYPES;
   			default:return new EdgeBundleMode( ordinal, null );
   		}
   	}

   	 /**
   	  * The name is compared with each constant's toString ignoring case; null is returned when
   	  * nothing matches.
   	  */
   	 public static final EdgeBundleMode fromName( final String name ) {
   		for( EdgeBundleMode current: allModes )
   			if( current.toString().compareToIgnoreCase( name ) == 0 )
   				return current;
   		return null;
   	}

   	/**
   	 * The value is the ordinal, that is, the flag's bit value.
   	 */
   	public int value () { return ordinal(); }
}
