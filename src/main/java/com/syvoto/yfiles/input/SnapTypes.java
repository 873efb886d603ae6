/*
 * Defines the four snap modes as a small flag set, where SNAPPED_XY's number 3 is the X bit 1
 * combined with the Y bit 2, and lets callers look modes up by name or by number. PointSnapResult
 * switches on the number that value() returns.
 */
package com.syvoto.yfiles.input;

import com.syvoto.util.FlagsEnum;

/**
 * The behavior of PointSnapResults is defined by the way they are snapped. Some of them are
 * only snapped on X coordinate, some just on Y coordinate and some of them are snapped to both
 * X and Y coordinates.
 */
public final class SnapTypes extends FlagsEnum<SnapTypes> {

    /**
     * Adjusts the X-position during snapping.
     */
    public static final SnapTypes SNAPPED_X = new SnapTypes(1, "SNAPPED_X");

    /**
     * Adjusts the Y-position during snapping.
     */
    public static final SnapTypes SNAPPED_Y = new SnapTypes(2, "SNAPPED_Y");

    /**
     * Adjusts the position during snapping.
     */
    public static final SnapTypes SNAPPED_XY = new SnapTypes(3, "SNAPPED_XY");

    /**
     * Prevents X- and Y-position adjustment during snapping.
     */
    public static final SnapTypes NOT_SNAPPED = new SnapTypes(0, "NOT_SNAPPED");


    /**
     * Search order for fromName and the item list returned by getItems.
     */
    private static final SnapTypes[] values = new SnapTypes[] { SNAPPED_X, SNAPPED_Y, SNAPPED_XY, NOT_SNAPPED };

    @Override
    protected final SnapTypes[] getItems() { return values; }

    private SnapTypes(int ord, String name) {
        super(ord, name);
    }

    @Override
    protected final SnapTypes fromOrdinalImpl(int ord) {
        return fromOrdinal(ord);
    }

    /**
     * Returns a flag with the specified name.
     * If no flag with the specified name is found, null is returned.
     * @param name the name of the flag to return
     */
    public static final SnapTypes fromName(String name){
        for(SnapTypes value : values){
            // Compares each constant's toString() ignoring case; if none matches, the loop ends
            // and null is returned.
            if(value.toString().compareToIgnoreCase(name) == 0){
                return value;
            }
        }
        return null;
    }

    public int value() {
        return ordinal();
    }

    public static final SnapTypes fromOrdinal(int value){
        switch(value){
            case 1: return SNAPPED_X;
            case 2: return SNAPPED_Y;
            case 3: return SNAPPED_XY;
            case 0: return NOT_SNAPPED;
            // A number outside 0 to 3, such as 5, yields a new unnamed instance rather than one of
            // the shared constants, so it is never identical to any of them.
            default: return new SnapTypes(value, null);
        }
    }
}
