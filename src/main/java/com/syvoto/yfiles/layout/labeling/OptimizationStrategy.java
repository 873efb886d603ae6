/*
 * The cost profiles MISLabelingAlgorithm weighs label candidates with; NONE turns the weighing off.
 * Each code is the row of the profile in the algorithm's cost table.
 */
package com.syvoto.yfiles.layout.labeling;

public enum OptimizationStrategy {

    BALANCED(0),

    NONE(1);

    private final int value;

    private OptimizationStrategy(int value) {
        this.value = value;
    }

    public int value() {
        return value;
    }

    public static final OptimizationStrategy fromOrdinal(int value) {
        for (OptimizationStrategy v : values()) {
            if (value == v.value) {
                return v;
            }
        }
        throw new IllegalArgumentException("Enum has no value " + value);
    }
}
