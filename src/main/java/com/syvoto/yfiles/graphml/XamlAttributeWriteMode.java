/*
 * Three write choices for properties, each constant carrying an int code from 0 to 2 that
 * fromOrdinal maps back to the constant.
 */
package com.syvoto.yfiles.graphml;

/**
 * Defines whether the XAML serializer writes certain type-specific properties as
 * attributes rather than elements.
 * 
 */
public enum XamlAttributeWriteMode {
    /**
     * Write the properties based on some heuristic.
     * 
     */
    AUTO(0),

    /**
     * Never write the property as an attribute.
     * 
     */
    NEVER(1),

    /**
     * always write the property as an attribute.
     * 
     */
    ALWAYS(2);

    /**
     * This public field holds the same number that value() returns; here the code equals the
     * declaration index.
     */
    public final int value;

    private XamlAttributeWriteMode(int value) {
        this.value = value;
    }

    public int value() {
        return value;
    }

    /**
     * Looks up the constant by its code, not by Java's ordinal(); for example, 2 yields ALWAYS and
     * 3 throws IllegalArgumentException.
     */
    public static final XamlAttributeWriteMode fromOrdinal(int ordinal) {
        boolean controlFlag = GraphMLIOHandler.controlFlag;
        for (XamlAttributeWriteMode mode : XamlAttributeWriteMode.values()) {
            if (ordinal == mode.value) {
                return mode;
            }
            if (controlFlag) {
                break;
            }
        }
        throw new IllegalArgumentException("Enum has no value " + ordinal);
    }
}
