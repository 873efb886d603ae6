package com.syvoto.yfiles.view;

import com.syvoto.yfiles.utils.FlagsEnum;

import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;

/**
 * Defines constants that represent mouse buttons.
 * These values are flag values that may be combined in a bit mask.
 */
public final class MouseButtons extends FlagsEnum<MouseButtons> {

    /**
     * No button was pressed or released.
     */
    public static final MouseButtons NONE = new MouseButtons(0x00, "NONE");
    /**
     * The left (primary) button is pressed or released.
     */
    public static final MouseButtons LEFT = new MouseButtons(0x01, "LEFT");
    /**
     * The right (secondary) button is pressed or released.
     */
    public static final MouseButtons RIGHT = new MouseButtons(0x02, "RIGHT");
    /**
     * The middle button is pressed or released.
     */
    public static final MouseButtons MIDDLE = new MouseButtons(0x04, "MIDDLE");
    /**
     * The first extended button is pressed or released.
     */
    public static final MouseButtons X1 = new MouseButtons(0x08, "X1");
    /**
     * The second extended button is pressed or released.
     */
    public static final MouseButtons X2 = new MouseButtons(0x10, "X2");

    /**
     * Lists only the named single-flag constants, so fromName never returns a combined mask.
     */
    private static final MouseButtons[] items = new MouseButtons[]{NONE, LEFT, RIGHT, MIDDLE, X1, X2};

    @Override
    protected final MouseButtons[] getItems() {
        return items;
    }

    private MouseButtons(int value, String name) {
        super(value, name);
    }

    @Override
    protected final MouseButtons fromOrdinalImpl(int value) {
        return fromOrdinal(value);
    }

    /**
     * @return give the constant using the ordinal
     * @param ord which ordinal to look for
     */
    public static final MouseButtons fromOrdinal(int ord) {
        // Only exact single-flag values map to a shared constant; any other value, such as 0x03
        // for LEFT and RIGHT together, gets a new unnamed instance each call, so compare such
        // results by value, not by reference.
        switch (ord) {
            case 0x00:
                return NONE;
            case 0x01:
                return LEFT;
            case 0x02:
                return RIGHT;
            case 0x04:
                return MIDDLE;
            case 0x08:
                return X1;
            case 0x10:
                return X2;

            default:
                return new MouseButtons(ord, null);
        }
    }

    /**
     * Factory method to retrieve the constant based on its name.
     */
    public static final MouseButtons fromName(String name) {
        // When this flag is set the loop stops after the first item, so only NONE can be found by
        // name.
        boolean flag = CanvasControl.controlFlowFlag;
        for (MouseButtons item : items) {
            // Case-insensitive match against the constant's string form; no match gives null.
            if (item.toString().compareToIgnoreCase(name) == 0) {
                return item;
            }
            if (flag) {
                break;
            }
        }
        return null;
    }

    /**
     * Returns the flag bit value, which is what the base class stores as the ordinal.
     */
    public int value() {
        return this.ordinal();
    }


    /**
     * Converts a native mouse button event to framework type.
     */
    public static MouseButtons fromEvent(MouseEvent evt) {
        // Only primary, secondary and middle map to a button; any other JavaFX button, including
        // none, becomes NONE, so X1 and X2 never come from here.
        MouseButton button = evt.getButton();
        if (MouseButton.PRIMARY.equals(button)) {
            return MouseButtons.LEFT;
        }
        if (MouseButton.SECONDARY.equals(button)) {
            return MouseButtons.RIGHT;
        }
        if (MouseButton.MIDDLE.equals(button)) {
            return MouseButtons.MIDDLE;
        }
        return MouseButtons.NONE;
    }
}
