/*
 * Maps each merge mode to a fixed integer code, UNIFY to 1 and SPLIT to 0, and turns a code back
 * into its mode by scanning the declared constants.
 */
package com.syvoto.yfiles.layout.orthogonal;

enum NodeMergeMode {
    UNIFY(1), SPLIT(0);

    private NodeMergeMode(int i) {
        this.value = i;
    }

    public int getValue() {
        return value;
    }

    /**
     * Compares the code with each constant in declaration order, so fromValue(0) checks UNIFY
     * first and then returns SPLIT; any code other than 0 or 1 reaches the throw below.
     */
    public static final NodeMergeMode fromValue(int i) {
        NodeMergeMode[] values = values();
        int index;
        for(index = 0; index < values.length; ) {
            NodeMergeMode mode = values[index];

            try {
                if(i == mode.value)
                    return mode;

            } catch (IllegalArgumentException illegalargumentexception){
                throw illegalargumentexception;
            }

            index++;
            if(PlanarInformation.earlyExit)
                break;
        }

        throw new IllegalArgumentException("Enum has no value " + i);
    }

    private final int value;
}
