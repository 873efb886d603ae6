/*
 * Pairs each self-loop drawing style with an integer code and converts codes back to constants.
 */
package com.syvoto.yfiles.layout;

/**
 * The possible self-loop drawing styles.
 */
public enum SelfLoopStyle {

    /**
     * Creates a self-loop with orthogonal edge segments.
     */
    ORTHOGONAL(0),

    /**
     * Creates a self-loop with rounded edge segments.
     */
    ROUNDED(1);

    private final int value;

    /**
     * The codes match the declaration order, so ORTHOGONAL is 0 and ROUNDED is 1.
     */
    private SelfLoopStyle(int value) {
        this.value = value;
    }

    /**
     * Returns the integer constant value for this enumeration value.
     *@return the integer constant value for this enumeration value
     */
    public int value() {
        return value;
    }

    /**
     * Returns the enumeration value for the given integer constant.
     *@param value an integer constant
     *@return the enumeration value for <code>value</code>
     */
    public static final SelfLoopStyle fromOrdinal(int value) {
        // Scans every constant for an equal code; any code other than 0 or 1 throws rather than
        // returning null.
        for (SelfLoopStyle v : values()) {
            if (value == v.value) {
                return v;
            }
        }
        throw new IllegalArgumentException("Enum has no value " + value);
    }
}
