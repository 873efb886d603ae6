/*
 * Places an edge label on the path of its edge, at a segment index and a ratio within that
 * segment. The label is pushed sideways by a distance and rotated by an angle that is stored as an
 * up vector. getGeometry seeds an oriented rectangle with the label's preferred size and that up
 * vector. SliderParameter.computeGeometry then resolves the segment, asks the style renderer's
 * path geometry for a point and tangent, and hands them to applyTangentAnchor. applyTangentAnchor
 * moves the rectangle beside the tangent. Target-relative positions are stored as negative indices
 * with mirrored ratios, and createMarkupExtension turns them back into target-relative values.
 */
package com.syvoto.yfiles.drawing;

import com.syvoto.util.DoubleReference;
import com.syvoto.util.ILookup;
import com.syvoto.util.ObjectReference;
import com.syvoto.util.annotation.DefaultValue;
import com.syvoto.util.annotation.Obfuscation;
import com.syvoto.util.annotation.TypeConverter;
import com.syvoto.util.typesystem.ITypeDescriptorContext;
import com.syvoto.yfiles.geometry.IOrientedRectangle;
import com.syvoto.yfiles.geometry.OrientedRectangle;
import com.syvoto.yfiles.geometry.PointD;
import com.syvoto.yfiles.geometry.SizeD;
import com.syvoto.yfiles.graph.DefaultLabelModelParameterFinder;
import com.syvoto.yfiles.graph.IEdge;
import com.syvoto.yfiles.graph.ILabel;
import com.syvoto.yfiles.graph.ILabelModel;
import com.syvoto.yfiles.graph.ILabelModelParameter;
import com.syvoto.yfiles.graph.ILabelModelParameterFinder;
import com.syvoto.yfiles.graph.ILabelModelParameterProvider;
import com.syvoto.yfiles.graphml.GraphML;
import com.syvoto.yfiles.markup.ui.GenericConverter;
import com.syvoto.yfiles.markup.ui.IMarkupExtensionFactory;
import com.syvoto.yfiles.markup.ui.SliderLabelModelParameterExtension;
import com.syvoto.yfiles.support.Lookups;
import com.syvoto.yfiles.system.MarkupExtension;

import java.util.ArrayList;

/**
 * A label model that places edge labels at a ratio position on a segment of the edge's path.
 */
@Obfuscation(applyToMembers = false, stripAfterObfuscation = false, exclude = true)
public class SliderEdgeLabelModel implements ILabelModel, ILabelModelParameterProvider{
    /**
     * Immutable parameter to position a label at a specific location on an edge's path.
     */
    @TypeConverter(GenericConverter.class)
    static class SliderParameter implements ILabelModelParameter, IMarkupExtensionFactory, Cloneable {
        /**
         * Values are stored exactly as given. A negative segmentIndex means counting from the
         * target end, and computeGeometry clamps out-of-range values.
         */
        public SliderParameter(SliderEdgeLabelModel labelModel, int segmentIndex, double segmentRatio){
            this.labelModel = labelModel;
            this.segmentIndex =  segmentIndex;
            this.segmentRatio = segmentRatio;
        }

        /**
         * Computes the oriented rectangle that describes the label's position according to
         * this <code>SliderParameter</code>'s properties.
         *
         * @param model the label model
         * @param edge the owner of the label
         * @param result The result holding the position of the label
         */
        public final void computeGeometry(SliderEdgeLabelModel model, IEdge edge, OrientedRectangle result){
            // Segment resolution, with 3 segments as the example. Index 5 is clamped to 2. Index
            // -1 becomes 2, the last segment. Index -5 becomes -2 and is then clamped to 0.
            IPathGeometry pathGeometry = getPathGeometry2(edge);
            if (pathGeometry != null){
                int segmentCount = pathGeometry.getSegmentCount();

                int segmentIndex = this.segmentIndex;
                if(segmentIndex >= segmentCount){
                    segmentIndex = segmentCount - 1;
                }
                // negative indices count from the end of the path
                if(segmentIndex < 0){
                    segmentIndex += segmentCount;
                }
                do {
                    if(segmentIndex < 0){
                        segmentIndex = 0;
                        if (!AbstractStyleRenderer.enabled) break;
                    }
                    if(segmentIndex >= segmentCount){
                        segmentIndex = segmentCount - 1;
                    }
                } while (false);

                double segmentRatio = this.segmentRatio;
                ObjectReference<PointD> positionOnCurve = new ObjectReference<PointD>();
                ObjectReference<PointD> tangentAtPosition = new ObjectReference<PointD>();

                // A null path geometry or a false result from getTangent falls through to width
                // and height -1. This is the same value getGeometry sets for a label without an
                // edge owner.
                if (pathGeometry.getTangent(segmentIndex, segmentRatio, positionOnCurve, tangentAtPosition)){
                    applyTangentAnchor(result, model.distanceRelativeToEdge, model.distance,
                            positionOnCurve.value.x, positionOnCurve.value.y, segmentRatio, tangentAtPosition.value.x, tangentAtPosition.value.y);
                    return;
                }
            }
            result.setWidth(-1);
            result.setHeight(-1);
        }
        
        @Override
        public final ILabelModel getModel() {
            return labelModel;
        }

        @Override
        public final boolean supports(ILabel label) {
            return label.getOwner() instanceof IEdge;
        }

        /**
         * Clone this ILabelModelParameter.
         * The returned object is identical to the original object with respect to
         * the actual behavior.
         */
        @Override
        public final SliderParameter clone(){
            try{
                return (SliderParameter) super.clone();
            } catch (CloneNotSupportedException ex){
                throw new RuntimeException("Class doesn't implement java.lang.Cloneable");
            }
        }

        @Override
        public final MarkupExtension createMarkupExtension(ITypeDescriptorContext context)
        {
            // Undoes the encoding used by createParameterFromTarget. For example, stored index -1
            // and ratio 0.75 are written as FROM_TARGET with index 0 and ratio 0.25.
            if(segmentIndex < 0)
                return new SliderLabelModelParameterExtension(SliderParameterLocation.FROM_TARGET, -1-segmentIndex, 1.0 - segmentRatio, labelModel);
            else
                return new SliderLabelModelParameterExtension(SliderParameterLocation.FROM_SOURCE, segmentIndex, segmentRatio, labelModel);
        }

        private final SliderEdgeLabelModel labelModel;

        /**
         * The segment index along the edge's path; negative values count from the target end.
         */
        public final int segmentIndex;

        /**
         * The segmentRatio along the edge's path.
         */
        public final double segmentRatio;
    }

    /**
     * upX and upY form the unit up vector derived from the angle; angle 0 gives (0, -1). distance
     * is the sideways offset from the path.
     */
    private double upX, upY, distance;
    private boolean distanceRelativeToEdge = true;

    /**
     * Creates a new instance of <code>SliderEdgeLabelModel</code>
     */
    public SliderEdgeLabelModel(){
        this(0, 0, true);
    }

    public SliderEdgeLabelModel(double distance, double angle, boolean distanceRelativeToEdge){
        this.distance = distance;
        setAngle(angle);
        this.distanceRelativeToEdge = distanceRelativeToEdge;
    }

    /**
     * Gets the rotation angle of the labels measured in radians.
     */
    @Obfuscation(stripAfterObfuscation = false, exclude = true)
    @DefaultValue(doubleValue=0, valueType=DefaultValue.ValueType.DOUBLE_TYPE)
    public final double getAngle(){
        // Inverts setAngle, because atan2(sin a, cos a) returns a wrapped into (-π, π]. Setting
        // 3π/2 therefore reads back as -π/2.
        return Math.atan2(upX, -upY);
    }

    /**
     * Sets the rotation angle of the labels measured in radians.
     * The default value is 0
     */
    @Obfuscation(stripAfterObfuscation = false, exclude = true)
    @DefaultValue(doubleValue=0, valueType=DefaultValue.ValueType.DOUBLE_TYPE)
    public final void setAngle(double value){
        upX = Math.sin(value);
        upY = -Math.cos(value);
    }

    /**
     * Determines whether the distance is expressed in edge-relative coordinates.
     * <p/>
     * If this value is <code>false</code>, the sign of the distance is flipped for edge
     * segments that run from right to left.
     */
    @Obfuscation(stripAfterObfuscation = false, exclude = true)
    @DefaultValue(booleanValue=true, valueType=DefaultValue.ValueType.BOOLEAN_TYPE)
    @GraphML(name="EdgeRelativeDistance")
    public final boolean isDistanceRelativeToEdge(){
        return this.distanceRelativeToEdge;
    }

    /**
     * Determines whether the distance is expressed in edge-relative coordinates.
     * <p>Hint: See documentation of {@link #isDistanceRelativeToEdge()}.</p>
     */
    @Obfuscation(stripAfterObfuscation = false, exclude = true)
    @DefaultValue(booleanValue=true, valueType=DefaultValue.ValueType.BOOLEAN_TYPE)
    public final void setDistanceRelativeToEdge(boolean value){
        this.distanceRelativeToEdge = value;
    }


    @Override
    final public IOrientedRectangle getGeometry(ILabelModelParameter layoutParameter, ILabel label){
        // The 10 by 10 size is only a seed. The size is replaced by the preferred size or by -1
        // below.
        OrientedRectangle result = OrientedRectangle.create(0,0,10,10);

        IEdge edge = (IEdge)label.getOwner();
        if (edge == null){
            result.setWidth(-1);
            result.setHeight(-1);
        }
        else{
            // The parameter must be a SliderParameter; any other type fails this cast with a
            // ClassCastException.
            SliderParameter labelParam = (SliderParameter)layoutParameter;

            SizeD preferredSize = label.getPreferredSize();
            result.setWidth(preferredSize.width);
            result.setHeight(preferredSize.height);
            result.setUpVector(upX, upY);
            labelParam.computeGeometry(this, edge, result);
        }

        return result;
    }

    /**
     * Gets how far away from the specified ratio position along the edge's path the label
     * will be located.
     */
    @Obfuscation(stripAfterObfuscation = false, exclude = true)
    @DefaultValue(doubleValue=0, valueType=DefaultValue.ValueType.DOUBLE_TYPE)
    public final double getDistance(){
        return this.distance;
    }
    
    /**
     * Sets how far away from the specified ratio position along the edge's path the label
     * will be located.
     */
    @Obfuscation(stripAfterObfuscation = false, exclude = true)
    @DefaultValue(doubleValue=0, valueType=DefaultValue.ValueType.DOUBLE_TYPE)
    public final void setDistance(double value){
        distance = value;
    }
    

    @Override
    final public ILabelModelParameter createDefaultParameter(){
        // The default is the middle (ratio 0.5) of the first segment, counted from the source.
        return new SliderParameter(this, 0, 0.5);
    }

    /**
     * Returns this instance for <code>ILabelModelParameterProvider</code>, the default
     * finder for <code>ILabelModelParameterFinder</code> and <code>null</code> otherwise.
     *
     * @param type the type to look up
     * @return an instance of the given type or <code>null</code>.
     */
    @Override
    public <TLookup> TLookup lookup(Class<TLookup> type){
        // Types are compared by exact Class identity, so a subtype or supertype of these
        // interfaces gets null.
        if (type == ILabelModelParameterProvider.class){
            return (TLookup)this;
        }
        else if (type == ILabelModelParameterFinder.class){
            return (TLookup)DefaultLabelModelParameterFinder.INSTANCE;
        }
        return null;
    }

    /**
     * returns an empty lookup
     * @param label the current label
     * @param param the candidate parameter
     * @return an empty lookup
     */
    @Override
    public ILookup getContext(ILabel label, ILabelModelParameter param) {
        return Lookups.EMPTY;
    }


    /**
     * Creates a label model parameter pointing at edge position specified by a segment
     * index and a segment ratio.
     */
    public final ILabelModelParameter createParameterFromSource(int segmentIndex, double segmentRatio){
        return new SliderParameter(this, segmentIndex, segmentRatio);
    }

    /**
     * Creates a label model parameter pointing at edge position specified by a segment
     * index and a segment ratio.
     * <p/>
     * This method accepts <code>segmentIndex</code> and <code>segmentRatio</code> relative to
     * the end of the edge's path, i.e. the values 0, 0 point to the last
     * position on the edge's path.
     *
     */
    public final ILabelModelParameter createParameterFromTarget(int segmentIndex, double segmentRatio){
        // Example: (0, 0) is stored as index -1 and ratio 1.0, which is the end of the last
        // segment.
        return new SliderParameter(this, -1 - segmentIndex, 1.0 - segmentRatio);
    }

    @Override
    public Iterable<ILabelModelParameter> getParameters(ILabel label, ILabelModel model){
        boolean b = AbstractStyleRenderer.enabled;
        // Candidates are created through the model that is passed in, not this one, so they report
        // that model from getModel. On each segment they use source-relative ratios 0, 0.5 and 1,
        // in segment order.
        SliderEdgeLabelModel snd = (SliderEdgeLabelModel)model;
        ArrayList<ILabelModelParameter> result = new ArrayList<ILabelModelParameter>();
        IPathGeometry pathGeometry = getPathGeometry2((IEdge)label.getOwner());
        if (pathGeometry != null){
            int segmentCount = pathGeometry.getSegmentCount();
            for (int i = 0; i < segmentCount; i++){
                result.add(snd.createParameterFromSource(i, 0));
                result.add(snd.createParameterFromSource(i, 0.5));
                if (b) break;
                result.add(snd.createParameterFromSource(i, 1));
                if (b) break;
            }
        }
        return result;
    }

    static final IPathGeometry getPathGeometry2(IEdge edge)
    {
        // The path geometry comes from the edge style's renderer and may be null; both callers
        // check for null before using it.
        IEdgeStyle edgeStyle = edge.getStyle();
        return edgeStyle.getRenderer().getPathGeometry(edge, edgeStyle);
    }


    /**
     * Takes the curve point (x, y) and tangent (tx, ty) in world coordinates. It writes the
     * rectangle's anchor so that the label sits at the given ratio beside the tangent, using the
     * rectangle's current size and up vector.
     */
    static final void applyTangentAnchor(OrientedRectangle result, boolean isDistanceRelativeToEdge, double distance, double x, double y, double segmentRatio, double tx, double ty)
    {
        boolean b = AbstractStyleRenderer.enabled;
        DoubleReference cx = new DoubleReference(x);
        DoubleReference cy = new DoubleReference(y);

        // A zero tangent is replaced by (1, 0). This gives the orientation choice a direction, and
        // the axis transform preserves length, so tx and ty cannot both be zero later on.
        if (tx == 0 && ty == 0){
            tx = 1;
        }

        double distanceR = distance;
        // With non-relative distances, the sign is flipped for leftward tangents (tx < 0). This
        // matches the documented behaviour of isDistanceRelativeToEdge.
        if (!isDistanceRelativeToEdge){
            if (tx < 0){
                distanceR = -distance;
                if (b) distanceR = distance;
            }
        }

        double ax = result.getUpX(), ay = result.getUpY();
        double vX = -ax, vY = -ay;
        // transform position and tangent into the label's coordinate system
        double cx0 = cx.value * -ay + cy.value * ax, cy0 = cx.value * vX + cy.value * vY;
        double tx0 = tx * -ay + ty * ax, ty0 = tx * vX + ty * vY;
        cx.value = cx0;
        cy.value = cy0;
        tx = tx0;
        ty = ty0;

        double width = result.getWidth(), height = result.getHeight();

        // vertical means the tangent runs mostly along the label's x axis, and then the roles of
        // the axes are swapped below. With zero distance it is simply |tx| > |ty|.
        boolean vertical;
        if (distanceR != 0){
            double atx = Math.abs(tx);
            double aty = Math.abs(ty);
            do{
                // With a nonzero distance, a tangent more than twice as steep on one axis decides
                // the orientation directly. A diagonal tangent decides it instead from the sign of
                // tx*ty and the sign of the distance, and the choice is inverted past the segment
                // midpoint.
                if (atx > 2 * aty){
                    vertical = true;
                    if (!b) break;
                }
                if (aty > 2 * atx){
                    vertical = false;
                    if (!b) break;
                }
                if ((tx * ty) > 0){
                    if (distanceR > 0){
                        vertical = true;
                        if (b) vertical = false;
                    }
                    else{
                        vertical = false;
                        if (b) vertical = true;
                    }
                }
                else{
                    if (distanceR < 0){
                        vertical = true;
                    }
                    else{
                        vertical = false;
                    }
                }
                if (segmentRatio > 0.5){
                    vertical = !vertical;
                }
            } while (false);

            if (b){
                vertical = Math.abs(tx) > Math.abs(ty);
            }
        }
        else{
            vertical = Math.abs(tx) > Math.abs(ty);
        }


        // Negating cy and passing (-ty, tx) with cy and cx swapped rotates the frame by 90
        // degrees. This lets adjustAnchorCoordinates, which expects ty to be the dominant
        // component, handle this case too. cy is negated back afterward.
        if (vertical){
            cy.value = -cy.value;
            adjustAnchorCoordinates(distanceR, height, width, segmentRatio, -ty, tx, cy, cx);
            cy.value = -cy.value;
            if (b){
                adjustAnchorCoordinates(distanceR, width, height, segmentRatio, tx, ty, cx, cy);
            }
        }
        else{
            adjustAnchorCoordinates(distanceR, width, height, segmentRatio, tx, ty, cx, cy);
        }


        // move from the label center to its anchor
        cx.value -= width * 0.5;
        // Moves from the label centre to the anchor corner, half the width to the left and half
        // the height down, opposite the up vector.
        cy.value += height * 0.5;


        // Maps the label-frame point back to world coordinates with the transpose of the
        // projection above. At angle 0 this returns cx and cy unchanged.
        result.setAnchorX(cx.value * -ay + cy.value * vX);
        result.setAnchorY(cx.value * ax + cy.value * vY);
    }


    /**
     * Shifts the label-frame centre cx, cy so that the label box meets the path point at the given
     * ratio. lineLength is the box extent along the dominant tangent axis (y here), and
     * normalLength is the extent across it.
     */
    private static final void adjustAnchorCoordinates(double distanceR, double normalLength, double lineLength, double segmentRatio, double tx, double ty, DoubleReference cx, DoubleReference cy)
    {
        boolean b = AbstractStyleRenderer.enabled;
        double reciprocalRatio = 1 - segmentRatio;
        // Zero distance moves the centre along the tangent only. For example, with ty > 0, ratio
        // 0.25 and lineLength 20, cy grows by 5 and cx by 5*tx/ty. Because the caller picks the
        // orientation from |tx| and |ty|, ty is never zero on this path.
        if (distanceR == 0){
            // no distance: keep the label on the path
            if (ty > 0){
                cy.value += lineLength * (reciprocalRatio - 0.5);
                cx.value += (reciprocalRatio - 0.5) * lineLength * tx / ty;
                if (!b) return;
            }
            cy.value += lineLength * (segmentRatio - 0.5);
            cx.value += (segmentRatio - 0.5) * lineLength * tx / ty;
            if (!b) return;
        }

        // slope is the x-run of the tangent over lineLength. The sign of tx picks which ratio
        // share of the slope is applied. Half of normalLength plus distanceR then puts the box on
        // one side of the path. Example: with tx 0, normalLength 10 and distance 5, cx grows by
        // 10, which leaves the near edge 5 from the path.
        if (ty > 0){
            cy.value += lineLength * (reciprocalRatio - 0.5);
            double slope = lineLength * tx / ty;
            do{
                if (distanceR > 0){
                    if (tx > 0){
                        cx.value += reciprocalRatio * slope;
                        if (b){
                            cx.value += -segmentRatio * slope;
                        }
                    }
                    else{
                        cx.value += -segmentRatio * slope;
                    }
                    cx.value += normalLength * 0.5 + distanceR;
                    if (!b) break;
                }
                if (tx > 0){
                    cx.value += -segmentRatio * slope;
                    if (b){
                        cx.value += reciprocalRatio * slope;
                    }
                }
                else{
                    cx.value += reciprocalRatio * slope;
                }
                cx.value -= normalLength * 0.5 - distanceR;
            } while (false);
            if (!b) return;
        }

        // A downward-pointing tangent mirrors the case above. The ratio shares trade places, and a
        // positive distance now moves cx toward negative values.
        if (ty < 0){
            cy.value += lineLength * (segmentRatio - 0.5);
            double slope = lineLength * tx / ty;
            if (distanceR > 0){
                if (tx > 0){
                    cx.value += segmentRatio * slope;
                    if (b){
                        cx.value += -reciprocalRatio * slope;
                    }
                }
                else{
                    cx.value += -reciprocalRatio * slope;
                }
                cx.value -= normalLength * 0.5 + distanceR;
                if (!b) return;
            }
            if (tx > 0){
                cx.value += -reciprocalRatio * slope;
                if (b){
                    cx.value += segmentRatio * slope;
                }
            }
            else{
                cx.value += segmentRatio * slope;
            }
            cx.value += normalLength * 0.5 - distanceR;
        }
    }
}
