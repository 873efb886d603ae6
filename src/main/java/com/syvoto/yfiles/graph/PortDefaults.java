/*
 * Holds the default style and location parameter that new ports receive, plus an auto-cleanup
 * flag. For each of the two defaults, a sharing flag decides whether every port gets the
 * configured object itself or a fresh clone of it. Both defaults are never null: the constructor
 * sets them and the setters reject null, so the instance getters can dereference them without
 * checks. The GraphML annotations map each getter and setter pair to one markup name, and the
 * boolean properties declare true as their default value.
 */
package com.syvoto.yfiles.graph;

import com.syvoto.yfiles.geometry.PointD;
import com.syvoto.yfiles.graph.portlocationmodels.AnchoredPortLocationModel;
import com.syvoto.yfiles.graph.portlocationmodels.IPortLocationModelParameter;
import com.syvoto.yfiles.graph.styles.IPortStyle;
import com.syvoto.yfiles.graph.styles.VoidPortStyle;
import com.syvoto.yfiles.graphml.DefaultValue;
import com.syvoto.yfiles.graphml.GraphML;
import com.syvoto.yfiles.utils.ExceptionHelper;
import com.syvoto.yfiles.utils.Obfuscation;

@GraphML(name = "PortDefaults")
@Obfuscation(stripAfterObfuscation = false,exclude = true, applyToMembers = false)
public class PortDefaults implements IPortDefaults {

    /**
     * Never null: it is set in the constructor and setLocationParameter refuses null.
     */
    private IPortLocationModelParameter locationParameter;
    /**
     * These true initial values match the true declared in the DefaultValue annotations on the
     * accessors, so changing one without the other makes them disagree.
     */
    private boolean locationParameterInstanceSharing = true;
    private boolean autoCleanup = true;
    private IPortStyle style;
    private boolean styleInstanceSharing = true;

    /**
     * Creates PortDefaults with {@link #getLocationParameter default parameter}.
     */
    public PortDefaults() {
        this.style = VoidPortStyle.INSTANCE;
        // The initial parameter is created by an AnchoredPortLocationModel from PointD.ORIGIN.
        this.locationParameter = new AnchoredPortLocationModel().createParameter(PointD.ORIGIN);
    }

    @Override
    @DefaultValue(booleanValue = true, valueType = DefaultValue.ValueType.BOOLEAN_TYPE)
    @GraphML(name = "AutoCleanup")
    @Obfuscation(exclude = true, stripAfterObfuscation = false)
    public final boolean isAutoCleanupEnabled() {
        return autoCleanup;
    }

    @Override
    @DefaultValue(booleanValue = true, valueType = DefaultValue.ValueType.BOOLEAN_TYPE)
    @GraphML(name = "AutoCleanup")
    @Obfuscation(exclude = true, stripAfterObfuscation = false)
    public final void setAutoCleanupEnabled(final boolean value) {
        autoCleanup = value;
    }

    @Override
    public IPortStyle getStyleInstance(final IPortOwner owner) {
        // The owner is ignored, so every owner gets the same result as the no-argument overload.
        return getStyleInstance();
    }

    @Override
    @GraphML(name = "LocationParameter")
    @Obfuscation(exclude = true, stripAfterObfuscation = false)
    public final IPortLocationModelParameter getLocationParameter() {
        return locationParameter;
    }

    @Override
    @GraphML(name = "LocationParameter")
    @Obfuscation(exclude = true, stripAfterObfuscation = false)
    public final void setLocationParameter(final IPortLocationModelParameter value) {
        // Rejecting null keeps the invariant that getLocationParameterInstance relies on when it
        // calls clone.
        if (value == null) {
            throw ExceptionHelper.createArgumentNullException();
        }
        locationParameter = value;
    }

    @Override
    public IPortLocationModelParameter getLocationParameterInstance(
            final IPortOwner owner) {
        try {
            // With sharing on, every caller gets the very same object, so mutating it affects all
            // ports that received it; with sharing off, each call returns a new clone.
            return isLocationParameterInstanceSharingEnabled() ? locationParameter
            : (IPortLocationModelParameter) locationParameter.clone();
        } catch (Throwable thrown) {
            // clone may declare a checked exception; sneakyThrow passes it on without wrapping it
            // in a RuntimeException.
            throw sneakyThrow(thrown);
        }
    }

    @Override
    @DefaultValue(booleanValue = true, valueType = DefaultValue.ValueType.BOOLEAN_TYPE)
    @GraphML(name = "ShareLocationParameterInstance")
    @Obfuscation(exclude = true, stripAfterObfuscation = false)
    public final boolean isLocationParameterInstanceSharingEnabled() {
        return locationParameterInstanceSharing;
    }

    @Override
    @DefaultValue(booleanValue = true, valueType = DefaultValue.ValueType.BOOLEAN_TYPE)
    @GraphML(name = "ShareLocationParameterInstance")
    @Obfuscation(exclude = true, stripAfterObfuscation = false)
    public final void setLocationParameterInstanceSharingEnabled(final boolean value) {
        locationParameterInstanceSharing = value;
    }

    @Override
    @GraphML(name = "Style")
    @Obfuscation(exclude = true, stripAfterObfuscation = false)
    public final IPortStyle getStyle() {
        return style;
    }

    @Override
    @GraphML(name = "Style")
    @Obfuscation(exclude = true, stripAfterObfuscation = false)
    public final void setStyle(final IPortStyle value) {
        if (value == null) {
            throw ExceptionHelper.createArgumentNullException();
        }
        style = value;
    }

    @Override
    @DefaultValue(booleanValue = true, valueType = DefaultValue.ValueType.BOOLEAN_TYPE)
    @GraphML(name = "ShareStyleInstance")
    @Obfuscation(exclude = true, stripAfterObfuscation = false)
    public final boolean isStyleInstanceSharingEnabled() {
        return styleInstanceSharing;
    }

    @Override
    @DefaultValue(booleanValue = true, valueType = DefaultValue.ValueType.BOOLEAN_TYPE)
    @GraphML(name = "ShareStyleInstance")
    @Obfuscation(exclude = true, stripAfterObfuscation = false)
    public final void setStyleInstanceSharingEnabled(final boolean value) {
        styleInstanceSharing = value;
    }

    public IPortStyle getStyleInstance() {
        try {
            // Works like getLocationParameterInstance but reads the style through getStyle, which
            // is never null because setStyle rejects null.
            return styleInstanceSharing ? getStyle() : ((IPortStyle) getStyle().clone());
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Rethrows the given throwable unchecked, so checked exceptions from {@code clone()} pass through unchanged.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(final Throwable thrown) throws T {
        // Because of erasure the cast to T has no effect at runtime, so the original throwable is
        // thrown. The RuntimeException return type exists only so callers can write throw
        // sneakyThrow(...) and satisfy the compiler's reachability checks.
        throw (T) thrown;
    }
}
