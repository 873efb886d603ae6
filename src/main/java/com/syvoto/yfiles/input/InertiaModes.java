/*
 * Bit-flag enumeration for when inertia applies: NEVER is 0, MOUSE (1) and TOUCH (2) occupy
 * separate bits, and ALWAYS is their union, 3 = 1 | 2. allModes lists the fixed constants;
 * fromName searches it and getItems hands it to FlagsEnum.
 */
package com.syvoto.yfiles.input;

import com.syvoto.util.FlagsEnum;

public final class InertiaModes extends FlagsEnum<InertiaModes> {
    public static final InertiaModes NEVER = new InertiaModes(0, "NEVER");
    public static final InertiaModes MOUSE = new InertiaModes(1, "MOUSE");
    public static final InertiaModes TOUCH = new InertiaModes(2, "TOUCH");
    public static final InertiaModes ALWAYS = new InertiaModes(3, "ALWAYS");

    private static final InertiaModes[] allModes = {
            InertiaModes.NEVER, InertiaModes.MOUSE, InertiaModes.TOUCH, InertiaModes.ALWAYS
    };

    @Override
    protected final InertiaModes[] getItems() {
        return allModes;
    }

    private InertiaModes(int value, final String name) {
        super(value, name);
    }

    @Override
    protected final InertiaModes fromOrdinalImpl(int value) {
        return fromOrdinal(value);
    }

    public static final InertiaModes fromOrdinal(int value) {
        switch (value) {
            case 0:
                return NEVER;
            case 1:
                return MOUSE;
            case 2:
                return TOUCH;
            case 3:
                return ALWAYS;
            default:
                // Any value other than 0 to 3 yields a fresh, unnamed instance, so it is not one
                // of the shared constants and fromName cannot find it.
                return new InertiaModes(value, null);
        }
    }

    public static final InertiaModes fromName(String name) {
        for (InertiaModes item : allModes) {
            if (item.toString().compareToIgnoreCase(name) == 0)
                return item;
        }
        // Returns null when no constant's string form matches, ignoring case.
        return null;
    }

    public int value() {
        return ordinal();
    }
}
