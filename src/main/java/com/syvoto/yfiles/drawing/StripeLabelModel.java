/*
 * Places labels of table stripes inside the inset band on one side of the stripe: north, south,
 * east or west. A ModelParameter only names the side. getGeometry turns that side, the model's
 * ratio and the stripe's insets into factors and offsets on the model's single GeometryParameter.
 * That object then computes a centered oriented rectangle from the stripe layout and the label's
 * preferred size, turning it a quarter for east and west. A shared instance with fixed settings
 * backs the four static parameters, and lookup supplies parameter candidates, a finder and a
 * descriptor provider.
 */
package com.syvoto.yfiles.drawing;

import com.syvoto.util.ILookup;
import com.syvoto.util.annotation.DefaultValue;
import com.syvoto.util.annotation.Internal;
import com.syvoto.util.annotation.Obfuscation;
import com.syvoto.util.annotation.TypeConverter;
import com.syvoto.util.typesystem.ITypeDescriptorContext;
import com.syvoto.yfiles.geometry.IMutableOrientedRectangle;
import com.syvoto.yfiles.geometry.IOrientedRectangle;
import com.syvoto.yfiles.geometry.IRectangle;
import com.syvoto.yfiles.geometry.InsetsD;
import com.syvoto.yfiles.geometry.OrientedRectangle;
import com.syvoto.yfiles.geometry.SizeD;
import com.syvoto.yfiles.graph.AbstractLabelModelParameter;
import com.syvoto.yfiles.graph.ConstantLabelCandidateDescriptorProvider;
import com.syvoto.yfiles.graph.DefaultLabelModelParameterFinder;
import com.syvoto.yfiles.graph.ILabel;
import com.syvoto.yfiles.graph.ILabelCandidateDescriptorProvider;
import com.syvoto.yfiles.graph.ILabelModel;
import com.syvoto.yfiles.graph.ILabelModelParameter;
import com.syvoto.yfiles.graph.ILabelModelParameterFinder;
import com.syvoto.yfiles.graph.ILabelModelParameterProvider;
import com.syvoto.yfiles.graph.ILabeledItem;
import com.syvoto.yfiles.graph.IStripe;
import com.syvoto.yfiles.graph.LabelCandidateDescriptor;
import com.syvoto.yfiles.graph.StripeExtensions;
import com.syvoto.yfiles.graphml.GraphML;
import com.syvoto.yfiles.graphml.SingletonSerialization;
import com.syvoto.yfiles.markup.ui.GenericConverter;
import com.syvoto.yfiles.markup.ui.IMarkupExtensionFactory;
import com.syvoto.yfiles.markup.ui.StripeLabelModelParameterExtension;
import com.syvoto.yfiles.support.Lookups;
import com.syvoto.yfiles.system.LookupExtensions;
import com.syvoto.yfiles.system.MarkupExtension;

import java.util.ArrayList;
import java.util.List;

@Obfuscation(stripAfterObfuscation = false, exclude = true, applyToMembers = false)
public class StripeLabelModel implements ILabelModel, ILabelModelParameterProvider {
    /**
     * Singleton instance of a parameter that places the label position north.
     *
     * This parameter works for {@link IStripe stripes} of {@link ITable tables}.
     *

     * @see #EAST
     * @see #SOUTH
     * @see #WEST
     */
    @GraphML(name = "North")
    @Obfuscation(stripAfterObfuscation = false, exclude = true)
    public static final ILabelModelParameter NORTH;
    /**
     * Singleton instance of a parameter that places the label position south.
     *
     * This parameter works for {@link IStripe stripes} of {@link ITable tables}.
     *

     * @see #NORTH
     * @see #EAST
     * @see #WEST
     */
    @GraphML(name = "South")
    @Obfuscation(stripAfterObfuscation = false, exclude = true)
    public static final ILabelModelParameter SOUTH;
    /**
     * Singleton instance of a parameter that places the label position east.
     *
     * This parameter works for {@link IStripe stripes} of {@link ITable tables}.
     *

     * @see #NORTH
     * @see #SOUTH
     * @see #WEST
     */
    @GraphML(name = "East")
    @Obfuscation(stripAfterObfuscation = false, exclude = true)
    public static final ILabelModelParameter EAST;
    /**
     * Singleton instance of a parameter that places the label position west.
     *
     * This parameter works for {@link IStripe stripes} of {@link ITable tables}.
     *

     * @see #NORTH
     * @see #SOUTH
     * @see #EAST
     */
    @GraphML(name = "West")
    @Obfuscation(stripAfterObfuscation = false, exclude = true)
    public static final ILabelModelParameter WEST;

    /**
     * Use the default instance {@link #INSTANCE} directly if you don't plan to change
     * the properties like {@link #isUsingActualInsets}.
     */
    @Deprecated
    @GraphML(name = "Instance")
    @Internal
    public static final StripeLabelModel INSTANCE;

    static {
        // INSTANCE must exist before the four parameters, because each of them is bound to it; the
        // shared subclass later hands out exactly these objects.
        INSTANCE = new SharedStripeLabelModel();
        NORTH = new StripeLabelModel.ModelParameter(INSTANCE, StripeLabelModel.Position.NORTH);
        EAST = new StripeLabelModel.ModelParameter(INSTANCE, StripeLabelModel.Position.EAST);
        SOUTH = new StripeLabelModel.ModelParameter(INSTANCE, StripeLabelModel.Position.SOUTH);
        WEST = new StripeLabelModel.ModelParameter(INSTANCE, StripeLabelModel.Position.WEST);
    }

    /**
     * One mutable parameter per model. getGeometry overwrites it on every call, so its values
     * belong only to the call in progress. The zeros set in the constructor are replaced before
     * any placement.
     */
    private StripeLabelModel.GeometryParameter geometryParameter;

    /**
     * Creates a new instance of {@code StripeLabelModel}.
     */
    public StripeLabelModel() {
        this.geometryParameter = new StripeLabelModel.GeometryParameter(this, 0, 0, 0, 0, 0, 0, 0, 0, 0);
    }

    /**
     * Defaults to false. The shared INSTANCE always keeps false, because its setter throws.
     */
    private boolean useActualInsets;

    /**
     * Gets a value indicating whether the actual stripe insets or the stripe's own insets
     * should be used for placing.
     *
     * @see com.syvoto.yfiles.graph.StripeExtensions#getActualInsets(IStripe)
     */
    @DefaultValue(booleanValue = false, valueType = DefaultValue.ValueType.BOOLEAN_TYPE)
    @GraphML(name = "UseActualInsets")
    @Obfuscation(stripAfterObfuscation = false, exclude = true)
    public boolean isUsingActualInsets() {
        return useActualInsets;
    }

    @DefaultValue(booleanValue = false, valueType = DefaultValue.ValueType.BOOLEAN_TYPE)
    @Obfuscation(stripAfterObfuscation = false, exclude = true)
    public void setUsingActualInsets(boolean value) {
        useActualInsets = value;
    }

    /**
     * Gets the offset into the inset of the stripe side as a value relative to the inset size.
     *
     * @see #setRatio
     */
    @DefaultValue(doubleValue = 0.5, valueType = DefaultValue.ValueType.DOUBLE_TYPE)
    @Obfuscation(stripAfterObfuscation = false, exclude = true)
    public double getRatio() {
        return ratio;
    }

    /**
     * Sets the offset into the inset of the stripe side as a value relative to the inset size.
     *
     * If the inset is not positive, the stripe's size is used instead.
     * The default value is 0.5.
     *
     */
    @DefaultValue(doubleValue = 0.5, valueType = DefaultValue.ValueType.DOUBLE_TYPE)
    @Obfuscation(stripAfterObfuscation = false, exclude = true)

    public void setRatio(double value) {
        ratio = value;
    }

    /**
     * Example: a north label with a top inset of 30 and a ratio of 0.5 is centered 15 below the
     * stripe's top edge; a ratio of 1 centers it on the inner edge of the inset.
     */
    private double ratio = 0.5;

    /**

     * @param label
     * @param parameter {@link ILabelModelParameter} The parameter that
     * specifies the actual parameters to be used to compute the label's layout.
     * @return {@link IOrientedRectangle} The oriented rectangle that encloses
     * the layout parameter for the label.
     */
    public final IOrientedRectangle getGeometry(ILabelModelParameter parameter, ILabel label) {
        boolean disableJSC = AbstractStyleRenderer.enabled;
        // A parameter that is not a ModelParameter makes this cast throw ClassCastException; only
        // ModelParameter carries a side.
        StripeLabelModel.ModelParameter mp = (StripeLabelModel.ModelParameter) parameter;
        ILabeledItem item = label.getOwner();

        IStripe stripe;
        // The owner is used directly when it is a stripe; otherwise a stripe is looked up from it.
        // The placement in setGeometry still requires the owner itself to be an IStripe and gives
        // a -1 size otherwise.
        if (item instanceof IStripe) {
            stripe = (IStripe) item;
            if (disableJSC) {
                stripe = LookupExtensions.<IStripe>safeGet(IStripe.class, item);
            }
        } else {
            stripe = LookupExtensions.<IStripe>safeGet(IStripe.class, item);
        }
        // Below, an inset that is zero or negative on the side in use is replaced by the stripe's
        // full height (north, south) or width (east, west). Example: top inset 0, height 100 and
        // ratio 0.5 center the label 50 below the top edge.
        InsetsD insets = (isUsingActualInsets() ? StripeExtensions.getActualInsets(stripe) : stripe.getInsets()).clone();
        switch (mp.position) {
            case NORTH:
                // North: the anchor is the middle of the top edge, moved down by the scaled inset,
                // and angle 0 keeps the label upright. Example: a stripe at (0, 0) of size 200 x
                // 100, top inset 20, ratio 0.5 and a 40 x 10 label give a center of (100, 10) and
                // a box from x 80 to 120 and y 5 to 15.
                geometryParameter.setParameters(0.5, 0, 0, (insets.top <= 0 ? stripe.getLayout().getHeight() : insets.top) * getRatio(), 0.5, 0.5, 0, 0, 0);
                if (!disableJSC) {
                    break;
                }
            case EAST:
                // East: the anchor is the middle of the right edge, moved left by the scaled right
                // inset. The quarter-turn angle gives an up vector of about (1, 0), so the label's
                // width runs along the stripe's height.
                geometryParameter.setParameters(1, 0.5, -(insets.right <= 0 ? stripe.getLayout().getWidth() : insets.right) * getRatio(), 0, 0.5, 0.5, 0, 0, Math.PI / 2);
                if (!disableJSC) {
                    break;
                }
            case SOUTH:
                // South mirrors north: the anchor is the bottom middle, moved up by the scaled
                // bottom inset.
                geometryParameter.setParameters(0.5, 1, 0, -(insets.bottom <= 0 ? stripe.getLayout().getHeight() : insets.bottom) * getRatio(), 0.5, 0.5, 0, 0, 0);
                if (!disableJSC) {
                    break;
                }
            case WEST:
                // West mirrors east with the opposite quarter turn, which gives an up vector of
                // about (-1, 0).
                geometryParameter.setParameters(0, 0.5, (insets.left <= 0 ? stripe.getLayout().getWidth() : insets.left) * getRatio(), 0, 0.5, 0.5, 0, 0, -Math.PI / 2);
                break;
            default:
                break;
        }
        // Each call builds a new rectangle, so callers never share one. For stripe owners,
        // setGeometry overwrites its anchor, size and up vector; for other owners it only sets
        // width and height to -1.
        OrientedRectangle rect = OrientedRectangle.create(0.0, 0.0, 10.0, 10.0);
        geometryParameter.setGeometry(this, label, rect);
        return rect;
    }

    /**
     * Creates the default parameter for this model.
     * The default parameter is a parameter that will place the label at the
     * top of a stripe. This is equivalent to the {@link StripeLabelModel#NORTH}
     * parameter of this class.
     * @see StripeLabelModel#NORTH
     */


    public ILabelModelParameter createDefaultParameter() {
        return new StripeLabelModel.ModelParameter(this, StripeLabelModel.Position.NORTH);
    }

    /**
     * Only parameters created by this very model get the internal descriptor lookup. Parameters of
     * any other model, including another StripeLabelModel, get an empty lookup.
     */
    public ILookup getContext(ILabel label, ILabelModelParameter parameter) {
        return parameter.getModel() == this ? LabelCandidateDescriptor.INTERNAL_DESCRIPTOR_LOOKUP : Lookups.EMPTY;
    }

    public ILabelModelParameter createParameter(StripeLabelModel.Position position) {
        return new StripeLabelModel.ModelParameter(this, position);
    }

    /**
     * Serves the model itself as parameter provider, the shared default finder and the constant
     * internal candidate descriptor provider; any other type yields null.
     */
    @SuppressWarnings("unchecked")
    public <TLookup> TLookup lookup(Class<TLookup> type) {
        if (type == ILabelModelParameterProvider.class) {
            return (TLookup) this;
        }
        if (type == ILabelModelParameterFinder.class) {
            return (TLookup) DefaultLabelModelParameterFinder.INSTANCE;
        }
        if (type == ILabelCandidateDescriptorProvider.class) {
            return (TLookup) ConstantLabelCandidateDescriptorProvider.INTERNAL_DESCRIPTOR_PROVIDER;
        }
        return null;
    }

    /**
     * Asks the passed model rather than this instance, and that model must be a StripeLabelModel
     * or the cast throws ClassCastException. Candidates come in the order north, south, east,
     * west. For the shared INSTANCE they are the four static singletons; for other models they are
     * new objects on each call.
     */
    public Iterable<ILabelModelParameter> getParameters(ILabel label, ILabelModel model) {
        StripeLabelModel tableRootLabelModel = (StripeLabelModel) model;
        List<ILabelModelParameter> changedList = new ArrayList<>();
        changedList.add(tableRootLabelModel.createParameter(StripeLabelModel.Position.NORTH));
        changedList.add(tableRootLabelModel.createParameter(StripeLabelModel.Position.SOUTH));
        changedList.add(tableRootLabelModel.createParameter(StripeLabelModel.Position.EAST));
        changedList.add(tableRootLabelModel.createParameter(StripeLabelModel.Position.WEST));
        return changedList;
    }

    /**
     * Holds the anchor point as factors of the stripe layout plus fixed offsets, the label's shift
     * from that point as factors of the label size, and an up vector derived from an angle.
     */
    private static class GeometryParameter extends AbstractLabelModelParameter<StripeLabelModel> {
        private double anchorXFactor;
        private double anchorYFactor;
        private double anchorXOffset;
        private double anchorYOffset;
        private double widthFactor;
        private double heightFactor;
        private double widthOffset;
        private double heightOffset;
        private double upX;
        private double upY;

        public GeometryParameter(StripeLabelModel model, double anchorXFactor, double anchorYFactor, double anchorXOffset, double anchorYOffset, double widthFactor, double heightFactor, double widthOffset, double heightOffset, double angle) {
            super(model);
            this.setParameters(anchorXFactor, anchorYFactor, anchorXOffset, anchorYOffset, widthFactor, heightFactor, widthOffset, heightOffset, angle);
        }

        final void setParameters(double anchorXFactor, double anchorYFactor, double anchorXOffset, double anchorYOffset, double widthFactor, double heightFactor, double widthOffset, double heightOffset, double angle) {
            this.anchorXFactor = anchorXFactor;
            this.anchorYFactor = anchorYFactor;
            this.anchorXOffset = anchorXOffset;
            this.anchorYOffset = anchorYOffset;
            this.widthFactor = widthFactor;
            // Stored as one minus the factor, so the 0.5 passed for every side stays 0.5 and
            // centers the label in setGeometry.
            this.heightFactor = 1 - heightFactor;
            this.widthOffset = widthOffset;
            this.heightOffset = heightOffset;
            // The up vector is (-cos a, sin a), stored as upX, upY and passed to the rectangle
            // swapped as (upY, upX). Angle 0 gives (0, -1), an upright label, and PI/2 gives about
            // (1, 0).
            this.upX = -Math.cos(angle);
            this.upY = Math.sin(angle);
        }

        @Override
        public void setGeometry(StripeLabelModel model, ILabel label, IMutableOrientedRectangle layout) {
            ILabeledItem labelItem = label.getOwner();
            IStripe stripe = labelItem instanceof IStripe ? (IStripe)labelItem: null;
            // Only a label whose owner is itself an IStripe is placed. Otherwise width and height
            // become -1, and anchor and up vector stay as they were.
            if(stripe == null) {
                layout.setWidth(-1);
                layout.setHeight(-1);
                return;
            }
            IRectangle rect = stripe.getLayout();
            // The anchor point is the spot the label is centered on, given the factors getGeometry
            // sets.
            double anchorX = rect.getX() + rect.getWidth() * this.anchorXFactor + this.anchorXOffset;
            double anchorY = rect.getY() + rect.getHeight() * this.anchorYFactor + this.anchorYOffset;
            final SizeD preferredSize = label.getPreferredSize();
            final double width = preferredSize.width;
            final double height = preferredSize.height;
            // Offsets from the center to the rectangle's lower-left corner in label coordinates,
            // before rotation: with factors of 0.5 this is half the width back and half the height
            // down.
            double offsetX = -width * this.widthFactor - this.widthOffset;
            double offsetY = height * this.heightFactor - this.heightOffset;

            // Rotates the offset into world coordinates with the up vector. For the north example,
            // center (100, 10), offsets (-20, 5) and up components (-1, 0) give an anchor of (80,
            // 15), the lower-left corner of the upright label.
            layout.setAnchorX(anchorX - offsetX * this.upX - offsetY * this.upY);
            layout.setAnchorY(anchorY - offsetY * this.upX + offsetX * this.upY);
            layout.setWidth(width);
            layout.setHeight(height);
            layout.setUpVector(this.upY, this.upX);
        }

        @Override
        public boolean supports(ILabel label) {
            // Matches the check in setGeometry: only labels owned directly by an IStripe are
            // supported.
            ILabeledItem owner = label.getOwner();
            return (owner instanceof IStripe);
        }
    }

    public enum Position {
        /**
         * Gets the north, i.e., top, position.
        
         */
        @GraphML(name = "North")
        NORTH(0),
        /**
         * Gets the east, i.e., right, position.
        
         */
        @GraphML(name = "East")
        EAST(1),
        /**
         * Gets the south, i.e., bottom, position.
        
         */
        @GraphML(name = "South")
        SOUTH(2),
        /**
         * Gets the west, i.e., left, position.
        
         */
        @GraphML(name = "West")
        WEST(3);
        /**
         * Explicit number used by fromOrdinal; it matches the declaration order, 0 to 3.
         */
        public final int value;

        private Position(int value) {
            this.value = value;
        }

        public int value() {
            return this.value;
        }

        /**
         * Searches by the explicit value rather than Java's ordinal, and throws
         * IllegalArgumentException for any other number, for example 4 or -1.
         */
        public static Position fromOrdinal(int ordinal) {
            boolean disableJSC = AbstractStyleRenderer.enabled;
            {
                for (Position e : values()) {
                    if (ordinal == e.value) {
                        return e;
                    }

                    if (disableJSC) {
                        continue;
                    }
                }
            }
            throw new IllegalArgumentException("Enum has no value " + ordinal);
        }
    }

    @TypeConverter(GenericConverter.class)
    @SingletonSerialization(StripeLabelModel.class)
    private static class ModelParameter implements ILabelModelParameter, IMarkupExtensionFactory {
        private final StripeLabelModel model;
        final Position position;

        public ModelParameter(StripeLabelModel model, Position position) {
            this.model = model;
            this.position = position;
        }

        public final ILabelModel getModel() {
            return this.model;
        }

        public final boolean supports(ILabel label) {
            // Delegates to the model's geometry parameter, whose check does not depend on the
            // side.
            return this.model.geometryParameter.supports(label);
        }

        @Override
        public final StripeLabelModel.ModelParameter clone() {
            // Both fields are final, so returning the same instance leaves nothing that a clone
            // could change apart from the original.
            return this;
        }

        @Override
        public String toString() {
            // Gives the enum constant name, for example NORTH.
            return this.position.toString();
        }


        /**
         * Supplies a markup extension built from the side and the owning model.
         */
        public final MarkupExtension createMarkupExtension(ITypeDescriptorContext context) {
            return new StripeLabelModelParameterExtension(position, model);
        }
    }

    /**
     * Backs INSTANCE and the static parameters. Its settings cannot change, so the singletons
     * always place labels with the stripe's own insets and a ratio of 0.5.
     */
    private static class SharedStripeLabelModel extends StripeLabelModel {

        public boolean isUsingActualInsets() {
            return super.isUsingActualInsets();
        }

        public void setUsingActualInsets(boolean value) {
            throw new IllegalStateException("Cannot change the insets of the shared static instance.");
        }

        public double getRatio() {
            return super.getRatio();
        }

        public void setRatio(double value) {
            throw new IllegalStateException("Cannot change the ratio of the shared static instance.");
        }

        public ILabelModelParameter createDefaultParameter() {
            return NORTH;
        }

        /**
         * Returns the static singletons instead of new objects, so parameters from the shared
         * model are identical by reference.
         */
        public ILabelModelParameter createParameter(StripeLabelModel.Position position) {
            switch (position) {
                case NORTH:
                    return NORTH;
                case EAST:
                    return EAST;
                case SOUTH:
                    return SOUTH;
                case WEST:
                    return WEST;
                default:
                    return NORTH;
            }
        }
    }
}
