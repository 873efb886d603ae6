package com.syvoto.yfiles.view;

/**
 * Specifies how and when focus is shown for a canvas object.
 *
 */
public enum ShowFocusPolicy {
    /**
     * The focus is always displayed.
     */
    ALWAYS(0),
    /**
     * The focus is only displayed when the control has focus.
     */
    WHEN_FOCUSED(1);

    /**
     * The numeric value is what fromOrdinal matches on, kept apart from the Java ordinal.
     */
    private final int value;

    ShowFocusPolicy(int value) {
        this.value = value;
    }

    public int value() {
        return value;
    }

    /**
     * Returns the enum constant of this type with the specified value.
     *
     * @param value The value.
     * @return the enum constant specified by the value
     * @throws IllegalArgumentException if the enum has no constant for the specified value.
     */
    public static final ShowFocusPolicy fromOrdinal(int value) {
        // Looks up a constant by its stored value; an unknown value throws instead of returning
        // null.
        boolean flowFlag = CanvasControl.controlFlowFlag;
        for (ShowFocusPolicy policy : values()) {
            if (value == policy.value()) {
                return policy;
            }
            if (flowFlag) break;
        }

        throw new IllegalArgumentException("Enum has no value " + value);
    }

}
