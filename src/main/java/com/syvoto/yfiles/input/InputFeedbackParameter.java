/*
 * Immutable value object bundling what feedback about an input action needs: the mode context, the
 * phase of the action, an optional location and an issuer-defined tag. All fields are final and
 * set only in the constructors, so an instance can be passed around without its contents changing.
 * The nested ActionType numbers the phases from NONE through ACTION_ENDED and maps integers back
 * to them.
 */
package com.syvoto.yfiles.input;

import com.syvoto.yfiles.geometry.PointD;

/**
 * Parameters for issuing input feedback: the input mode context, the type of action,
 * an optional location and a tag.
 */
public class InputFeedbackParameter {
    /**
     * Creates a new instance with the given parameters.
     */
    public InputFeedbackParameter(IInputModeContext context, ActionType type, PointD location, Object tag) {
        this.context = context;
        this.type = type;
        this.location = location;
        this.tag = tag;
    }

    /**
     * Creates a new instance with the given parameters and no location.
     */
    public InputFeedbackParameter(IInputModeContext context, ActionType type, Object tag) {
        // Delegates with a null location, so getLocation returns null for instances built this
        // way.
        this(context, type, null, tag);
    }

    /**
     * The context for the operation.
     */
    private final IInputModeContext context;

    /**
     * Gets the input context.
     */
    public final IInputModeContext getContext() {
        return context;
    }

    /**
     * The location, may be <code>null</code>.
     */
    private final PointD location;

    /**
     * Gets the location, may be <code>null</code>.
     */
    public final PointD getLocation() {
        return location;
    }

    /**
     * The type of action this instance represents.
     */
    private final ActionType type;

    /**
     * Gets what type of an action this instance represents.
     */
    public final ActionType getType() {
        return type;
    }

    /**
     * An object whose type depends on the issuer.
     */
    private final Object tag;

    /**
     * Gets an object whose type depends on the issuer.
     */
    public final Object getTag() {
        return tag;
    }

    public enum ActionType {
        /**
         * Indicates that this is not of a specific type but only feedback
         */
        NONE(0),
        /**
         * Indicates that this feedback happens at the start of a new action
         */
        ACTION_STARTED(1),
        /**
         * Indicates that this feedback happens during a running action
         */
        INTERMEDIATE_ACTION(2),
        /**
         * Indicates that this feedback happens at the end of a running action
         */
        ACTION_ENDED(3);

        public final int value;

        ActionType(int value) {
            this.value = value;
        }

        public int value() {
            return value;
        }

        /**
         * Linear search over values() that compares the stored value field, not the ordinal; the
         * two coincide for the current constants, e.g. 2 gives INTERMEDIATE_ACTION.
         */
        public static final ActionType fromOrdinal(int value) {
            for (ActionType type : ActionType.values()) {
                if (value == type.value) {
                    return type;
                }
            }
            // Values outside 0 to 3, such as 4 or -1, end here with an IllegalArgumentException
            // rather than a null result.
            throw new IllegalArgumentException("Enum has no value " + value);
        }
    }
}
