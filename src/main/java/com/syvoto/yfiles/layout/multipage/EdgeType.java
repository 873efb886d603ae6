package com.syvoto.yfiles.layout.multipage;

/**
 * The types of edges that occur in the page graphs.
 */
public enum  EdgeType {

    /**
     * An edge of the original graph.
     */
     NORMAL(0),

    /**
     * An edge attached to a connector node.
     */
     CONNECTOR(1),

    /**
     * An edge attached to a proxy reference node.
     */
     PROXY_REFERENCE(2),

    /**
     * An edge attached to a proxy node.
     */
     PROXY(3);

    private final int code;

     EdgeType( int i ) {
        code = i;
    }

	public int value() {
		return code;
	}
    /**
     * Matches the explicit code, not ordinal(). An unknown code throws IllegalArgumentException.
     */
    public static final EdgeType fromOrdinal( int i )
    {
        for(EdgeType e : EdgeType.values()){
            try{ if( i == e.code ) return e; }
            catch( IllegalArgumentException ex ){ throw ex;}
	    }
	    throw new IllegalArgumentException( "Enum has no value " + i );
	}
}
