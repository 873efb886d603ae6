/*
 * Each constant carries a fixed int code. value() returns that code, and fromOrdinal maps a code
 * back to its constant by a linear search over values().
 */
package com.syvoto.yfiles.layout;

/**
 * Determines how inter edges are routed.
 */
public enum InterEdgeRoutingStyle {
    /**
     * The codes are 0, 3 and 4, so they differ from ordinal(): ORTHOGONAL has ordinal 1 but code
     * 3.
     */
    ADOPT(0),
    ORTHOGONAL(3),
    STRAIGHTLINE(4),
    ;

    private final int code;


    /** Constructor. */
    private InterEdgeRoutingStyle(final int code) {
        this.code = code;
    }

    public int value() {
        return code;
    }

    /**
     * The argument is matched against the code, not ordinal(): fromOrdinal(3) returns ORTHOGONAL,
     * while fromOrdinal(1) throws.
     */
    public static final InterEdgeRoutingStyle fromOrdinal(final int code) {
        final boolean test=LayoutGraph.flag;

        for (final InterEdgeRoutingStyle p : InterEdgeRoutingStyle.values()) {
            try {
                if (code == p.code) {
                    return p;
                }
            } catch (IllegalArgumentException e) {
                throw e;
            }
              if(test)
            break; 
        }

        throw new IllegalArgumentException("Enum has no value " + code);
    }
}
