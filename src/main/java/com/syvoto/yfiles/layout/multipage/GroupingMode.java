package com.syvoto.yfiles.layout.multipage;

/**
 * Determines how grouping information is handled by the multi-page layout.
 */
 public enum GroupingMode {

    /**
     * Grouping information is ignored.
     */
    IGNORE(0),

    ORIGINAL_NODES_ONLY(1),

    ALL_NODES(2);

    private final int code;

    private GroupingMode( int i ) {
        code = i;
    }

	public int value() {
		return code;
	}
    /**
     * Matches the explicit code, not ordinal(). An unknown code throws IllegalArgumentException.
     */
    public static final GroupingMode fromOrdinal( int i )
    {
        for(GroupingMode e : GroupingMode.values()){
            try{ if( i == e.code ) return e; }
            catch( IllegalArgumentException ex ){ throw ex;}
	    }
	    throw new IllegalArgumentException( "Enum has no value " + i );
	}

}
