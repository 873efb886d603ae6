/*
 * Lists the along-edge label placements with integer codes, CENTER 0 through RIGHT 4, and converts
 * between codes and constants.
 */
package com.syvoto.yfiles.layout;

/**
 * Describes the different possible placements for an edge label along the edge.
 */
public enum SliderRatio {

    /**
     * Place an edge label at the center of the edge.
     */
    CENTER(0),

    /**
     * Place an edge label close to the tail node.
     */
    TAIL(1),

    /**
     * Place an edge label close to the head node.
     */
    HEAD(2),

    /**
     * Place an edge label close to the left side of the line.
     */
    LEFT(3),

    /**
     * Place an edge label close to the right side of the line.
     */
    RIGHT(4);

    /**
     * Public and final, so callers can read the code directly but cannot change it.
     */
    public final int value;

    private SliderRatio(int value) {
        this.value = value;
    }

    /**Returns the integer constant value for this enumeration value.*/
    public int value() {
        return value;
    }

    /**Returns the enumeration value for the given integer constant.*/
    public static final SliderRatio fromOrdinal(int value) {
        // Returns the first constant whose code matches, for example 2 gives HEAD; codes outside 0
        // to 4 throw.
        for (SliderRatio v : values()) {
            if (value == v.value) {
                return v;
            }
        }
        throw new IllegalArgumentException("Enum has no value " + value);
    }
}
