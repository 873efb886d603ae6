/*
 * Pairs each self-loop style with an integer code, ORTHOGONAL 0 and ROUNDED 1, and converts codes
 * back to constants.
 */
package com.syvoto.yfiles.layout;

/**
 * Specifies different styles for drawing self-loop edges.
 */
public enum SelfloopStyle {

    /**
     * Creates a self-loop with orthogonal edge segments.
     */
    ORTHOGONAL(0),

    /**
     * Creates a self-loop with rounded edge segments.
     */
    ROUNDED(1);

    /**
     * Public as well as readable through value(); being final, it cannot change once a constant is
     * built.
     */
    public final int value;

    private SelfloopStyle(int value) {
        this.value = value;
    }

    /**Returns the integer constant value for this enumeration value.*/
    public int value() {
        return value;
    }

    /**Returns the enumeration value for the given integer constant.*/
    public static final SelfloopStyle fromOrdinal(int value) {
        // Any code other than 0 or 1 ends in the exception below.
        for (SelfloopStyle v : values()) {
            if (value == v.value) {
                return v;
            }
        }
        throw new IllegalArgumentException("Enum has no value " + value);
    }
}
