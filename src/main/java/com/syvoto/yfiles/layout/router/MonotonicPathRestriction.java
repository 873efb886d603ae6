/*
 * Names the monotonic direction constraints for orthogonal paths and gives each one a fixed
 * numeric value, which fromOrdinal maps back to the constant.
 */
package com.syvoto.yfiles.layout.router;

/**
 * Specifies possible direction constraints for orthogonal monotonic edge paths.
 */
public enum MonotonicPathRestriction
{
    /**
     * Specifies that paths are not restricted to be monotonic.
     */
    NONE(0),

    /**
     * Specifies that paths are restricted to be monotonic in vertical direction.
     */
    VERTICAL(1),

    /**
     * Specifies that paths are restricted to be monotonic in horizontal direction.
     */
    HORIZONTAL(2),

    /**
     * Specifies that paths are restricted to be monotonic in both vertical and horizontal direction.
     */
    BOTH(3);

    /**
     * Converts an int to a value of this enum.
     * @throws IllegalArgumentException in case the int value is not known.
     */
    public static final MonotonicPathRestriction fromOrdinal(int value) {
        // Linear search over the constants by their assigned number, not by their Java ordinal,
        // although the two coincide here.
        MonotonicPathRestriction[] values = MonotonicPathRestriction.values();
        for (MonotonicPathRestriction monotonicPathRestriction : values) {
            try {
                // Example: 2 matches HORIZONTAL and 3 matches BOTH, while 4 matches nothing and
                // falls through to the exception.
                if ((value == monotonicPathRestriction.value())) {
                    return monotonicPathRestriction;
                }

            } catch (IllegalArgumentException e) {
                throw e;
            }
        }

        throw new IllegalArgumentException("Enum has no value " + value);

    }

    /**
     * Returns the numeric value of this enum value.
     */
    public int value() {
        return numericValue;
    }

    /**
     * The number assigned in the constant's declaration, from 0 for NONE to 3 for BOTH.
     */
    private final int numericValue;

    MonotonicPathRestriction(int value) {
        this.numericValue = value;
    }
}
