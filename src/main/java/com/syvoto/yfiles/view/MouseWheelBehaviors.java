package com.syvoto.yfiles.view;

import com.syvoto.yfiles.utils.FlagsEnum;

/**
 * Specifies possible mouse wheel behaviors.
 */
public final class MouseWheelBehaviors extends FlagsEnum<MouseWheelBehaviors> {

    /**
     * The mouse wheel performs no action on the canvas.
     */
    public static final MouseWheelBehaviors NONE = new MouseWheelBehaviors(0x00,"NONE");
    /**
     * Zoom in and out with the mouse wheel.
     */
    public static final MouseWheelBehaviors ZOOM = new MouseWheelBehaviors(0x01,"ZOOM");
    /**
     * Scroll vertically and horizontally with the mouse wheel.
     */
    public static final MouseWheelBehaviors SCROLL = new MouseWheelBehaviors(0x02,"SCROLL");
    /**
     * For use with SCROLL and Zoom to let the mouse wheel only work if the canvas
     * has the input focus.
     */
    public static final MouseWheelBehaviors ONLY_WHEN_FOCUSED = new MouseWheelBehaviors(0x04,"ONLY_WHEN_FOCUSED");


    /**
     * Only the named single-flag constants are listed, so fromName cannot return a combined mask.
     */
    private static final MouseWheelBehaviors[] items = new MouseWheelBehaviors[]{NONE,ZOOM,SCROLL,ONLY_WHEN_FOCUSED};

    @Override
    protected final  MouseWheelBehaviors[] getItems() {
        return items;
    }

    private MouseWheelBehaviors(int value, String name) {
        super(value, name);
    }

    @Override
    protected final MouseWheelBehaviors fromOrdinalImpl(int value) {
        return fromOrdinal(value);
    }

    /**
     * @param ord which ordinal to look for
     * @return give the constant using the ordinal
     */
    public static final MouseWheelBehaviors fromOrdinal(int ord) {
        // Combinations such as ZOOM with ONLY_WHEN_FOCUSED (0x05) are not shared constants; each
        // call returns a new unnamed instance.
        switch (ord) {
        case 0x00:
            return NONE;
        case 0x01:
            return ZOOM;
        case 0x02:
            return SCROLL;
        case 0x04:
            return ONLY_WHEN_FOCUSED;
        default:
            return new MouseWheelBehaviors(ord, null);
        }
    }

    /**
     * Factory method to retrieve the constant based on its name.
     */
    public static final MouseWheelBehaviors fromName( String name ) {
        // When this flag is set the loop stops after the first item, so only NONE can be found by
        // name.
        boolean flag = CanvasControl.controlFlowFlag;
        for ( MouseWheelBehaviors item : items ) {
            if ( item.toString().compareToIgnoreCase( name ) == 0 ) {
                return item;
            }
            if ( flag ) {
                break;
            }
        }
        return null;
    }

    /**
     * Returns the flag bit value that the base class stores as the ordinal.
     */
    public int value() {
        return this.ordinal();
    }
}
