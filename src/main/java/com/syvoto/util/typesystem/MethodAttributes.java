/*
 * Defines named integer flag values for method attributes: access levels in the low three bits
 * plus single-bit flags for static, final, virtual and abstract. The instances are singletons kept
 * in a fixed list that the FlagsEnum base class reaches through getItems. fromOrdinal maps an
 * exact number back to its constant and fromName maps a name back to its constant, while any
 * number without a name gets a fresh unnamed instance.
 */
package com.syvoto.util.typesystem;

import com.syvoto.util.FlagsEnum;

/**
 * Specifies flags describing the attributes of a method.
 */
public final class MethodAttributes extends FlagsEnum<MethodAttributes> {
    /**
     * The list is declared after the constants, so static initialisation has already created every
     * constant when the array is built; if the array were moved above them, its entries would be
     * null.
     */
    @Override
    protected MethodAttributes[] getItems() {
        return allAttributes;
    }

    //
    // Summary:
    //     Retrieves the accessibility information.
    public static final MethodAttributes MEMBER_ACCESS_MASK = new MethodAttributes(7, "MEMBER_ACCESS_MASK");
    //
    // Summary:
    //     Indicates that the method cannot be accessed outside of the compilation unit.
    public static final MethodAttributes PRIVATE_SCOPE = new MethodAttributes(0, "PRIVATE_SCOPE");

    //
    // Summary:
    //     Indicates that the method is accessible only to the current class.
    public static final MethodAttributes PRIVATE = new MethodAttributes(1, "PRIVATE");
    //
    // Summary:
    //     Indicates that the method is accessible to any class of the same assembly.
    public static final MethodAttributes ASSEMBLY = new MethodAttributes(3, "ASSEMBLY");
    //
    // Summary:
    //     Indicates that the method is accessible to derived classes only, in whatever
    //     assembly they may be.
    public static final MethodAttributes FAMILY = new MethodAttributes(4, "FAMILY");
    //
    // Summary:
    //     Indicates that the method is accessible to any object for which this object can
    //     be cast.
    public static final MethodAttributes PUBLIC = new MethodAttributes(6, "PUBLIC");
    //
    // Summary:
    //     Indicates that the method is defined on the type; otherwise, it is defined per
    //     instance.
    public static final MethodAttributes STATIC = new MethodAttributes(16, "STATIC");
    //
    // Summary:
    //     Indicates that the method cannot be overridden.
    public static final MethodAttributes FINAL = new MethodAttributes(32, "FINAL");
    //
    // Summary:
    //     Indicates that the method is virtual.
    public static final MethodAttributes VIRTUAL = new MethodAttributes(64, "VIRTUAL");
    //
    // Summary:
    //     Indicates that the method is abstract.
    public static final MethodAttributes ABSTRACT = new MethodAttributes(1024, "ABSTRACT");

    /**
     * List of the constants in this class.
     */
    private static final MethodAttributes[] allAttributes = new MethodAttributes[]{
            MEMBER_ACCESS_MASK,
            PRIVATE_SCOPE,
            PRIVATE,
            ASSEMBLY,
            FAMILY,
            PUBLIC,
            STATIC,
            FINAL,
            VIRTUAL,
            ABSTRACT
    };

    /**
     * Creates a new instance.
     *
     * @param ordinal The enum value.
     * @param name    The name of the value.
     */
    private MethodAttributes(int ordinal, String name) {
        // Private, so only the constants and fromOrdinal's fallback create instances.
        super(ordinal, name);
    }

    /**
     * Lets the base class turn an int into this type; reusing fromOrdinal makes named values come
     * back as the shared constants.
     */
    @Override
    protected final MethodAttributes fromOrdinalImpl(int ordinal) {
        return fromOrdinal(ordinal);
    }

    /**
     * Returns the flag represented by a given ordinal.
     *
     * @param ordinal an integer describing a combination of flags.
     * @return the flag constant represented by the given ordinal.
     */
    public static final MethodAttributes fromOrdinal(int ordinal) {
        // Only exact values match. For example, 22 (STATIC 16 plus PUBLIC 6) is not listed and
        // reaches the default branch, while 7 returns MEMBER_ACCESS_MASK and 0 returns
        // PRIVATE_SCOPE.
        switch (ordinal) {
            case 0:
                return MethodAttributes.PRIVATE_SCOPE;
            case 1:
                return MethodAttributes.PRIVATE;
            case 3:
                return MethodAttributes.ASSEMBLY;
            case 4:
                return MethodAttributes.FAMILY;
            case 6:
                return MethodAttributes.PUBLIC;
            case 7:
                return MethodAttributes.MEMBER_ACCESS_MASK;
            case 16:
                return MethodAttributes.STATIC;
            case 32:
                return MethodAttributes.FINAL;
            case 64:
                return MethodAttributes.VIRTUAL;
            case 1024:
                return MethodAttributes.ABSTRACT;
            default:
                // A new unnamed instance is made on every call, so two results for the same
                // unlisted value are distinct objects and cannot be compared with ==.
                return new MethodAttributes(ordinal, null);
        }
    }

    /**
     * Returns a flag by the given constant name.
     *
     * @param str The identifier of the constant.
     * @return The enum instance of this name, null if not found.
     */
    public static final MethodAttributes fromName(String str) {
        // Compares each listed constant's toString() with the argument, ignoring case, so "public"
        // finds PUBLIC. Unlisted combinations are never found, and a null argument throws
        // NullPointerException from compareToIgnoreCase.
        for (MethodAttributes v : MethodAttributes.allAttributes) {
            if (v.toString().compareToIgnoreCase(str) == 0) {
                return v;
            }
        }
        return null;
    }

}
