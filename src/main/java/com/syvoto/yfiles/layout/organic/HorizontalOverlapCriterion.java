package com.syvoto.yfiles.layout.organic;

/**
 * Criteria that decide for two overlapping nodes whether their overlap is removed by moving them
 * apart horizontally rather than vertically.
 */
public enum HorizontalOverlapCriterion {

    /**
     * If one node box contains the other, horizontally if that needs less movement than
     * vertically; otherwise as for {@link #INTERSECTION_BOX}.
     */
    LESS_MOVEMENT(0),

    /** Horizontally if the intersection of the node boxes is narrower than it is high. */
    INTERSECTION_BOX(1),

    /** Horizontally if the node centers are farther apart horizontally than vertically. */
    NODE_CENTER(2);

    private final int value;

    private HorizontalOverlapCriterion(int value) {
        this.value = value;
    }

    public int value() {
        return value;
    }

    public static final HorizontalOverlapCriterion fromOrdinal(int value) {
        for (HorizontalOverlapCriterion criterion : values()) {
            if (criterion.value == value) {
                return criterion;
            }
        }
        throw new IllegalArgumentException("Enum has no value " + value);
    }
}
