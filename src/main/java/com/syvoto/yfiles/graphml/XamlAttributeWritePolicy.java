/*
 * Offers the same three choices as XamlAttributeWriteMode but keeps each code private. value()
 * turns a constant into its int code, and fromOrdinal turns a code back into its constant.
 */
package com.syvoto.yfiles.graphml;

import com.syvoto.yfiles.utils.Obfuscation;

/**
 * Defines whether the XAML serializer writes certain type-specific properties as
 * attributes rather than elements.
 * 
 */
@Obfuscation(stripAfterObfuscation = false, exclude = true, applyToMembers = false)
public enum XamlAttributeWritePolicy {
    /**
     * Write the properties based on some heuristic.
     * 
     */
    @Obfuscation(stripAfterObfuscation = false, exclude = true) AUTO(0),

    /**
     * Never write the property as an attribute.
     * 
     */
    @Obfuscation(stripAfterObfuscation = false, exclude = true) NEVER(1),

    /**
     * always write the property as an attribute.
     * 
     */
    @Obfuscation(stripAfterObfuscation = false, exclude = true) ALWAYS(2);

    /**
     * The codes follow the declaration order: AUTO is 0, NEVER is 1 and ALWAYS is 2.
     */
    private final int code;

    private XamlAttributeWritePolicy(int code) {
        this.code = code;
    }

    /**
     * Returns the numeric value of this constant.
     */
    public int value() {
        return this.code;
    }

    /**
     * Returns the enum constant with the given numeric value.
     */
    public static final XamlAttributeWritePolicy fromOrdinal(int ordinal) {
        // Searches the constants in declaration order and never returns null; a code that no
        // constant carries, such as -1, ends in IllegalArgumentException.
        boolean controlFlag = MarkupExtension.controlFlag;
        for (XamlAttributeWritePolicy policy : XamlAttributeWritePolicy.values()) {
            try {
                if (ordinal == policy.code) {
                    return policy;
                }
            } catch (IllegalArgumentException iae) {
                throw iae;
            }
            if (controlFlag) {
                break;
            }
        }
        throw new IllegalArgumentException("Enum has no value " + ordinal);
    }
}
