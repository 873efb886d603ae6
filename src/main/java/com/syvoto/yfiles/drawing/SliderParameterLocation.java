/*
 * Bit-flag enumeration describing where a slider label parameter is measured from;
 * createMarkupExtension writes FROM_SOURCE or FROM_TARGET. Each constant's value is a distinct
 * power of two, 1 to 8. fromOrdinal maps a value back to its shared constant. fromName looks up a
 * constant by a case-insensitive text match.
 */
package com.syvoto.yfiles.drawing;

import com.syvoto.util.FlagsEnum;
import com.syvoto.util.annotation.Obfuscation;

@Obfuscation(applyToMembers = true, stripAfterObfuscation = false, exclude = true)
public final class SliderParameterLocation extends FlagsEnum<SliderParameterLocation> {
    public static final SliderParameterLocation LEFT = new SliderParameterLocation(1, "Left");

    public static final SliderParameterLocation RIGHT = new SliderParameterLocation(2, "Right");

    public static final SliderParameterLocation FROM_SOURCE = new SliderParameterLocation(4, "FromSource");

    public static final SliderParameterLocation FROM_TARGET = new SliderParameterLocation(8, "FromTarget");

    /**
     * The array order is the search order for fromName and is also what getItems returns.
     */
    private final static SliderParameterLocation[] items = { LEFT, RIGHT, FROM_SOURCE, FROM_TARGET };

    @Override
    protected final SliderParameterLocation[] getItems(){
        return items;
    }

    private SliderParameterLocation(int value, String name) { super(value, name);
    }

    @Override
    protected final SliderParameterLocation fromOrdinalImpl(int value){
        return fromOrdinal(value);
    }
    
    public static final SliderParameterLocation fromOrdinal(int value){
        switch (value){
            case 1:
                return LEFT;
            case 2:
                return RIGHT;
            case 4:
                return FROM_SOURCE;
            case 8:
                return FROM_TARGET;
            default:
                // Any other value, for example the combination 5 (LEFT plus FROM_SOURCE), gets a
                // new unnamed instance on every call. Such results never compare == to the
                // constants or to each other.
                return new SliderParameterLocation(value, null);
        }
    }

    public static final SliderParameterLocation fromName(String name)
    {
        boolean b = AbstractStyleRenderer.enabled;
        for (SliderParameterLocation item : items){
            // Compares each item's toString result while ignoring case and returns null when
            // nothing matches. A null name makes String.compareToIgnoreCase throw a
            // NullPointerException.
            if (item.toString().compareToIgnoreCase(name) == 0){
                return item;
            }
            if (b) break;
        }
        return null;
    }
    
    /**
     * Returns the ordinal value.
     * @return the ordinal value
     */
    public int value()
    {
        return ordinal();
    }
}
