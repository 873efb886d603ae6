package com.syvoto.util.typesystem;

import com.syvoto.util.FlagsEnum;

/**
 * Specifies flags that control which members the reflection helpers of {@link TypeExtensions} return.
 */
public final class BindingFlags extends FlagsEnum<BindingFlags> {
    /**
     * Only members declared by the type itself, public or not; inherited members are left out.
     */
    public static final BindingFlags DECLARED_ONLY = new BindingFlags(2, "DECLARED_ONLY");
    /**
     * Only instance members.
     */
    public static final BindingFlags INSTANCE = new BindingFlags(4, "INSTANCE");
    /**
     * Only static members.
     */
    public static final BindingFlags STATIC = new BindingFlags(8, "STATIC");
    /**
     * Only public members.
     */
    public static final BindingFlags PUBLIC = new BindingFlags(16, "PUBLIC");
    /**
     * Only members that are not public.
     */
    public static final BindingFlags NON_PUBLIC = new BindingFlags(32, "NON_PUBLIC");
    /**
     * Members inherited from super types are included.
     */
    public static final BindingFlags FLATTEN_HIERARCHY = new BindingFlags(64, "FLATTEN_HIERARCHY");

    private static final BindingFlags[] allFlags = {DECLARED_ONLY, INSTANCE, STATIC, PUBLIC, NON_PUBLIC, FLATTEN_HIERARCHY};

    private BindingFlags(int ordinal, String name) {
        super(ordinal, name);
    }

    @Override
    protected BindingFlags[] getItems() {
        return allFlags;
    }

    @Override
    protected final BindingFlags fromOrdinalImpl(int ordinal) {
        return fromOrdinal(ordinal);
    }

    /**
     * Returns the flag represented by a given ordinal: the constant for a single flag, else a new
     * combination.
     */
    public static final BindingFlags fromOrdinal(int ordinal) {
        for (BindingFlags flag : allFlags) {
            if (flag.ordinal() == ordinal) {
                return flag;
            }
        }
        return new BindingFlags(ordinal, null);
    }
}
