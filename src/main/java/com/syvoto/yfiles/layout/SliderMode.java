/*
 * Names the ways several edges of one edge family share slots, each with an integer code that
 * fromOrdinal turns back into the constant.
 */
package com.syvoto.yfiles.layout;

/**
 * This enumeration describes the modes supported to place multiple edges
 * that are part of a single edge family.
 */
public enum SliderMode {

    /**
     * All edges are laid out in the same slot as if they were a single edge.
     */
    CENTER(0),

    /**
     * Individual slots are assigned to different edges on either side of the line.
     */
    SIDE(1),

    /**
     * Edges are assigned to individual slots on the same side of the line.
     */
    SINGLE_SIDE(2);

    private final int value;

    /**
     * Codes follow declaration order: CENTER 0, SIDE 1, SINGLE_SIDE 2.
     */
    private SliderMode(int value) {
        this.value = value;
    }

    /**Returns the integer constant value for this enumeration value.*/
    public int value() {
        return value;
    }

    /**Returns the enumeration value for the given integer constant.*/
    public static final SliderMode fromOrdinal(int value) {
        // Searches all constants in turn; a code outside 0 to 2 throws IllegalArgumentException.
        for (SliderMode v : values()) {
            if (value == v.value) {
                return v;
            }
        }
        throw new IllegalArgumentException("Enum has no value " + value);
    }
}
