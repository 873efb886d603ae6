/*
 * Maps each row alignment to a fixed integer code and back, so the alignment can be stored or
 * passed as an int and turned into the constant again.
 */
package com.syvoto.yfiles.layout;

/**
 * Specifies different possible alignments of the elements in a row.
 */
public enum RowAlignment {

    /**
     * The start points of all row elements have the same x-ordinate.
     */
    LEADING(1),

    /**
     * The end points of all row elements have the same x-ordinate.
     */
    TRAILING(2),

    /**
     * The start points of all row elements have the same x-ordinate,
     * and the end points of all row elements have the same x-ordinate.
     */
    JUSTIFIED(3),

    /**
     * Center the row elements.
     */
    CENTER(4);

    private final int value;

    /**
     * Codes start at 1, so value() differs from ordinal(): LEADING has ordinal 0 but code 1.
     */
    private RowAlignment(int value) {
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
    public static final RowAlignment fromOrdinal(int value) {
        // Searches all constants in turn; fromOrdinal(3) returns JUSTIFIED, and a code with no
        // match, such as 0 or 5, falls through to the exception.
        for (RowAlignment v : values()) {
            if (value == v.value) {
                return v;
            }
        }
        throw new IllegalArgumentException("Enum has no value " + value);
    }
}
