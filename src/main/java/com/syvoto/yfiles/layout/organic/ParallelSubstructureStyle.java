/*
 * Enumerates the styles for parallel substructures, each tied to a fixed integer code. The codes
 * do not follow declaration order, so value() and ordinal() differ, and fromOrdinal maps a code
 * back to its member.
 */
package com.syvoto.yfiles.layout.organic;

/**
 * Specifies how to draw parallel substructures.
 */
public enum ParallelSubstructureStyle {

    /** Specifies no styling at all. */
    NONE(0),

    /**
     * Specifies that parallel substructures are drawn with
     * right angles between edge segments where possible.
     */
    RECTANGULAR(1),


    /**
     * Specifies that parallel substructures are drawn by
     * placing its members on a circle around their center node.
     */
    RADIAL(3),


    /**
     * Specifies that parallel substructures are drawn in a
     * straight line between the two center nodes.
     */
    STRAIGHT_LINE(2);


    /**
     * Fixed code for the member; RADIAL has 3 and STRAIGHT_LINE has 2 although RADIAL is declared
     * first.
     */
    private final int value;

    /**
     * Constructor for an enumeration that assigns custom integer values to the enum members.
     */
    ParallelSubstructureStyle(int value){
        this.value = value;
    }

    /**
     * Returns the number assigned to this enum value.
     */
    public int value() {
        return this.value;
    }

    /**
     * Returns the enum member corresponding to the given integer value.
     * @throws IllegalArgumentException if the given value is not correlated with a member of this enum
     */
    public static final ParallelSubstructureStyle fromOrdinal(int value) {
        // Matches on the assigned code, not on ordinal(): fromOrdinal(2) returns STRAIGHT_LINE,
        // while values()[2] is RADIAL. The search is a linear scan over all members.
        for (ParallelSubstructureStyle paralleleEdgeMethod: values()){
            if (value == paralleleEdgeMethod.value){
                return paralleleEdgeMethod;
            }
        }
        // Any code other than 0 to 3 ends up here.
        throw new IllegalArgumentException("Enum has no value " + value);
    }
    
}
