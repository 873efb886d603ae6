/*
 * Computes edge label placements from one ratio along the whole rendered edge path, reusing the
 * segment geometry helpers of EdgeSegmentLabelModel. Distance, offset, angle, auto-rotation and
 * the allowed sides are stored on the model, while each RatioParameter carries only a path ratio
 * and a single side. getGeometry splits that ratio into a segment index and a position inside that
 * segment, then builds the oriented rectangle there. getParameters enumerates candidates through a
 * factory that turns segment positions into ratio parameters. findBestParameter scores every
 * segment and candidate side against a given layout and converts the closest one back into a ratio
 * of the total path length.
 */
package com.syvoto.yfiles.graph.labelmodels;

import com.syvoto.yfiles.geometry.IOrientedRectangle;
import com.syvoto.yfiles.geometry.OrientedRectangle;
import com.syvoto.yfiles.geometry.OrientedRectangleExtensions;
import com.syvoto.yfiles.geometry.PointD;
import com.syvoto.yfiles.geometry.RectD;
import com.syvoto.yfiles.graph.IEdge;
import com.syvoto.yfiles.graph.ILabel;
import com.syvoto.yfiles.graph.ILabelOwner;
import com.syvoto.yfiles.graph.ILookup;
import com.syvoto.yfiles.graphml.DefaultValue;
import com.syvoto.yfiles.graphml.GraphML;
import com.syvoto.yfiles.graphml.IMarkupExtensionConverter;
import com.syvoto.yfiles.graphml.IWriteContext;
import com.syvoto.yfiles.graphml.MarkupExtension;
import com.syvoto.yfiles.markup.common.EdgePathLabelModelParameterExtension;
import com.syvoto.yfiles.utils.Bridge;
import com.syvoto.yfiles.utils.DoubleReference;
import com.syvoto.yfiles.utils.ExceptionHelper;
import com.syvoto.yfiles.utils.IEnumerable;
import com.syvoto.yfiles.utils.MethodId;
import com.syvoto.yfiles.utils.Obfuscation;

/**
  Represents path-based label candidates for an edge.
  The candidate's visual representation can be at a certain location along the edge path, perpendicular offsets to said path or rotated with the underlying path.

  
  This model works only for edge labels.
*/
@GraphML(name="EdgePathLabelModel")
@Obfuscation(stripAfterObfuscation=false, exclude=true, applyToMembers=false)
public class EdgePathLabelModel implements ILabelModel, ILabelModelParameterProvider, ILabelModelParameterFinder
{
  /**
   * Tolerance for treating the two points of a straight path as coincident, and the amount by
   * which createParameter moves a ratio inward at a segment end.
   */
  private static final double EPSILON = 1.0E-4;
  
  
  
  /**
    Creates a default model.
    This constructor constructs a default model with the  {@link #getSideOfEdge()}  property set to {@link EdgeSides#ON_EDGE} or {@link EdgeSides#LEFT_OF_EDGE} or {@link EdgeSides#RIGHT_OF_EDGE} . The  {@link #getOffset()} , the  {@link #getDistance()} , the  {@link #getAngle()} 
    properties are set to 0. Automatic rotation is enabled by default.
    @see #isAutoRotationEnabled()
    
  */
  public EdgePathLabelModel() {
    // The three flags are combined with or, so the model offers on-edge, left and right
    // candidates, with distance, offset and angle starting at zero.
    this(0, 0, 0, true, EdgeSides.ON_EDGE.or(EdgeSides.LEFT_OF_EDGE).or(EdgeSides.RIGHT_OF_EDGE));
  }
  
  
  
  /**
    Creates a path-based candidate model.
    
    @param distance The distance that is applied to the label placement.
    @param offset The offset that is applied to the label placement.
    @param angle An angle value to which the label is rotated.
    @param autoRotationEnabled <code>true</code> to enable automatic rotation with the underlying path, <code>false</code> to prevent label rotation.
    @param sides An or'ed combination of BELOW_EDGE, ABOVE_EDGE, LEFT_OF_EDGE, RIGHT_OF_EDGE or ON_EDGE
    indicating the candidate locations of edge labels.
    @see #getSideOfEdge()
    @see #getDistance()
    @see #getAngle()
    @see #isAutoRotationEnabled()
    
  */
  public EdgePathLabelModel(double distance, double offset, double angle, boolean autoRotationEnabled, EdgeSides sides) {
    // Assigns each field through its setter; sides may be an or'ed combination here, unlike the
    // single value createRatioParameter demands.
    setDistance(distance);
    setOffset(offset);
    setAngle(angle);
    setAutoRotationEnabled(autoRotationEnabled);
    setSideOfEdge(sides);
  }
  
  /**
   * May hold several flags at once; createDefaultParameter reduces it to one side and
   * getParameters expands it into candidate sides.
   */
  private EdgeSides sideOfEdge;
  
  /**
    Gets the sides of the edge to place the label into.
     <code>ON_EDGE | LEFT_OF_EDGE | RIGHT_OF_EDGE</code>  by default.
  */
  
  @DefaultValue(classValue=EdgeSides.class, stringValue="ON_EDGE, LEFT_OF_EDGE, RIGHT_OF_EDGE")
  @GraphML(name="SideOfEdge")
  @Obfuscation(stripAfterObfuscation=false, exclude=true)
  public final EdgeSides getSideOfEdge()
  {
    return this.sideOfEdge;
  }
  
  /**
    Sets the sides of the edge to place the label into.
  */
  
  @DefaultValue(classValue=EdgeSides.class, stringValue="ON_EDGE, LEFT_OF_EDGE, RIGHT_OF_EDGE")
  @GraphML(name="SideOfEdge")
  @Obfuscation(stripAfterObfuscation=false, exclude=true)
  public final void setSideOfEdge(EdgeSides value)
  {
    this.sideOfEdge = value;
  }
  
  private double distance;
  
  /**
    Gets the distance that is applied to the label placement.
     The default value is 0.
  */
  
  @DefaultValue(doubleValue=0,valueType=DefaultValue.ValueType.DOUBLE_TYPE)
  @GraphML(name="Distance")
  @Obfuscation(stripAfterObfuscation=false, exclude=true)
  public final double getDistance()
  {
    return distance;
  }
  
  /**
    Sets the distance that is applied to the label placement.
  */
  
  @DefaultValue(doubleValue=0,valueType=DefaultValue.ValueType.DOUBLE_TYPE)
  @GraphML(name="Distance")
  @Obfuscation(stripAfterObfuscation=false, exclude=true)
  public final void setDistance(double value)
  {
    distance = value;
  }
  
  private double offset;
  
  /**
    Gets the offset applied to the label.
     The default value is 0.
  */
  
  @DefaultValue(doubleValue=0,valueType=DefaultValue.ValueType.DOUBLE_TYPE)
  @GraphML(name="Offset")
  @Obfuscation(stripAfterObfuscation=false, exclude=true)
  public final double getOffset()
  {
    return offset;
  }
  
  /**
    Sets the offset applied to the label.
  */
  
  @DefaultValue(doubleValue=0,valueType=DefaultValue.ValueType.DOUBLE_TYPE)
  @GraphML(name="Offset")
  @Obfuscation(stripAfterObfuscation=false, exclude=true)
  public final void setOffset(double value)
  {
    offset = value;
  }
  
  private boolean autoRotationEnabled;
  
  /**
    Specifies whether the label is rotated with the underlying path.
     <code>true</code>  by default.
    @see #getAngle()
    @see #getDistance()
    @see #getOffset()
    @see #getSideOfEdge()
  */
  
  @DefaultValue(booleanValue=true,valueType=DefaultValue.ValueType.BOOLEAN_TYPE)
  @GraphML(name="AutoRotationEnabled")
  @Obfuscation(stripAfterObfuscation=false, exclude=true)
  public final boolean isAutoRotationEnabled()
  {
    return this.autoRotationEnabled;
  }
  
  /**
    Sets whether the label is rotated with the underlying path.
  */
  
  @DefaultValue(booleanValue=true,valueType=DefaultValue.ValueType.BOOLEAN_TYPE)
  @GraphML(name="AutoRotationEnabled")
  @Obfuscation(stripAfterObfuscation=false, exclude=true)
  public final void setAutoRotationEnabled(boolean value)
  {
    this.autoRotationEnabled = value;
  }
  
  private double angle;
  
  /**
    Gets the angle with which the label is rotated.
     The default value is 0.
  */
  
  @DefaultValue(doubleValue=0,valueType=DefaultValue.ValueType.DOUBLE_TYPE)
  @GraphML(name="Angle")
  @Obfuscation(stripAfterObfuscation=false, exclude=true)
  public final double getAngle()
  {
    return angle;
  }
  
  /**
    Sets the angle with which the label is rotated.
  */
  
  @DefaultValue(doubleValue=0,valueType=DefaultValue.ValueType.DOUBLE_TYPE)
  @GraphML(name="Angle")
  @Obfuscation(stripAfterObfuscation=false, exclude=true)
  public final void setAngle(double value)
  {
    angle = value;
  }
  
  /**
    Looks up the supported contexts of this label model.
    
    @param type The type of services requested by the various implementations of data providers.
    @return The interface instance as supported in the current context or null if no corresponding
    interface is available.
    @see ILookup
  */
  @Override
  public final <TLookup> TLookup lookup(Class<TLookup> type)
  {
    // Only the parameter provider and parameter finder roles are answered, both by this instance
    // itself; any other type yields null.
    return type == ILabelModelParameterProvider.class ? (TLookup)this : type == ILabelModelParameterFinder.class ? (TLookup)this : null;
  }
  
  /**
    Returns an <code>ILookup</code> instance available to the specified label and parameter.
    
    @param label The label to check.
    @param parameter The parameter to check.
    @return An <code>ILookup</code> instance to query additional context information
    from the label and parameter in consideration with this model.
  */
  @Override
  public final ILookup getContext(ILabel label, ILabelModelParameter parameter)
  {
    return ILookup.EMPTY;
  }
  
  /**
    Returns a default parameter for this model.
  */
  @Override
  public final ILabelModelParameter createDefaultParameter()
  {
    // Starts in the middle of the path (ratio 0.5) on the side that
    // EdgeSegmentLabelModel.getDefaultSide picks from the configured flag set.
    return new RatioParameter(this, 0.5, EdgeSegmentLabelModel.getDefaultSide(getSideOfEdge()));
  }
  
  /**
    Returns a parameter for this model specifying the specified position on the path.
    
    @param ratio the position of the label along the edge path.
    
    @param sides A single value of BELOW_EDGE, ABOVE_EDGE, LEFT_OF_EDGE, RIGHT_OF_EDGE or ON_EDGE.
    Any other value causes an <code>IllegalArgumentException</code>.
    @return an instance of the requested label model parameter
    
  */
  public final ILabelModelParameter createRatioParameter(double ratio, EdgeSides sides)
  {
    // Accepts only an exact single flag: a combination such as ON_EDGE or LEFT_OF_EDGE equals none
    // of the five constants and falls through to the exception.
    if (!EdgeSides.ON_EDGE.equals(sides)) {
      if (!EdgeSides.LEFT_OF_EDGE.equals(sides)) {
        if (!EdgeSides.RIGHT_OF_EDGE.equals(sides)) {
          if (!EdgeSides.ABOVE_EDGE.equals(sides)) {
            if (!EdgeSides.BELOW_EDGE.equals(sides)) {
              throw ExceptionHelper.createIllegalArgumentException("Side of edge must be a single enum value", "sideOfEdge");
            }
          }
        }
      }
    }
    return new RatioParameter(this, ratio, sides);
  }
  
  /**
    Calculates the <code>OrientedRectangle</code> that specifies the layout for a given <code>ILabel</code>
    with a given parameter for this model.
  */
  @Override
  public final IOrientedRectangle getGeometry(ILabel label, ILabelModelParameter parameter)
  {
    // A parameter of another type falls back to the default ratio 0.5 on the default side instead
    // of failing.
    RatioParameter ratio = (RatioParameter)(parameter instanceof RatioParameter ? parameter : createDefaultParameter());
    // The owner is cast without a check, so a label whose owner is not an edge ends in a
    // ClassCastException.
    IEdge edge = (IEdge)label.getOwner();
    // Uses the points of the path the edge's renderer actually produces, so bends and port
    // positions are part of the measured path.
    PointD[] p = EdgeSegmentLabelModel.getPathPoints(edge.getStyle().getRenderer().getPathGeometry(edge, edge.getStyle()).getPath());
    
    // A usable path needs at least two points and, when it has exactly two, they must be more than
    // EPSILON apart; anything else takes the fallback below.
    if (p.length >= 2 && !(p.length == 2 && p[0].distanceTo(p[p.length - 1]) < EPSILON)) {
      // Converts the whole-path ratio into the index n of the segment containing it and the
      // relative position lambda inside that segment.
      EdgeSegmentLabelModel.PathPosition parametrization = EdgeSegmentLabelModel.findPathPosition(p, ratio.getRatio());
      int n = parametrization.getSegmentIndex();
      double lambda = parametrization.getSegmentRatio();
      // The first and last flags tell createGeometry whether n is the first segment (n == 0) or
      // the last one (n >= p.length - 2, which with 4 points is segment 2).
      return EdgeSegmentLabelModel.createGeometry(
          new EdgeSegmentLabelModel.LabelPlacementContext(
              EdgeSegmentLabelModel.getSegment(p, n),
              lambda,
              getDistance(),
              getOffset(),
              ratio.getSides(),
              getAngle(),
              isAutoRotationEnabled(),
              n == 0,
              n >= p.length - 2,
              label)
      );
    }
    
    // degenerated path: place the label at the source port or the first path point
    OrientedRectangle layout = new OrientedRectangle(0,0,label.getPreferredSize().width,label.getPreferredSize().height,0,-1);
    // Without a usable path there is no direction to follow, so only the model angle is applied,
    // even when auto-rotation is enabled.
    layout.setAngle(getAngle());
    OrientedRectangle labelLayout = layout;
    // With fewer than two points there may be no first point, so the label is placed at the source
    // port: its center lies half the label's bounding width and height away from the port bounds'
    // top-left corner.
    if (p.length < 2) {
      RectD bounds = OrientedRectangleExtensions.getBounds(labelLayout);
      RectD anchor = EdgeSegmentLabelModel.getPortBounds(edge.getSourcePort());
      
      OrientedRectangleExtensions.setCenter(
          labelLayout,
          new PointD(anchor.x+bounds.width*0.5, anchor.y+bounds.height*0.5)
      );
      if (!InteriorLabelModel.shortCircuit) {
        return labelLayout;
      }
    }
    // Reached for two nearly coincident points, where the label is simply centered on the first
    // one.
    OrientedRectangleExtensions.setCenter(labelLayout, p[0]);
    return labelLayout;
  }
  
  /**
    Generates a sequence of all possible <code>ILabelModelParameter</code>
    instances for this model and the given label and layout.
  */
  @Override
  public final IEnumerable<ILabelModelParameter> getParameters(ILabel label, ILabelModel model)
  {
    // The factory routes each candidate segment position back to createParameter, which turns it
    // into a ratio parameter of this model.
    EdgeSegmentLabelModel.ParameterFactory parameterFactory = createParameterFactory(this, createParameterMethodId);
    return Bridge.wrapIterable(EdgeSegmentLabelModel.createParameters(getDistance(), getOffset(), getSideOfEdge(), getAngle(), isAutoRotationEnabled(), parameterFactory, label, model));
  }
  
  /**
   * Adapts createParameter to the ParameterFactory interface; create compares the given method id
   * with createParameterMethodId and throws for any other id.
   */
  static EdgeSegmentLabelModel.ParameterFactory createParameterFactory(final EdgePathLabelModel model, final MethodId methodId) {
    return new EdgeSegmentLabelModel.ParameterFactory() {
      @Override
      public ILabelModelParameter create(
          int segmentIndex, double t, double offset, EdgeSides side, PlaceAlongEdge orientation) {
        if (methodId == createParameterMethodId) {
          return model.createParameter(segmentIndex, t, offset, side, orientation);
        }
        throw new IllegalArgumentException();
      }
    };
  }
  
  /**
   * Identifies createParameter for the check inside the factory built by createParameterFactory.
   */
  static final MethodId createParameterMethodId = MethodId.create("com.syvoto.yfiles.graph.labelmodels.EdgePathLabelModel#CreateParameter(int,double,double,com.syvoto.yfiles.graph.labelmodels.EdgeSides,com.syvoto.yfiles.graph.labelmodels.PlaceAlongEdge)");
  
  /**
   * The third argument is used as a ratio of the whole path, while t is the position within the
   * segment and only decides the end adjustment.
   */
  private ILabelModelParameter createParameter(
      int segmentIndex, double t, double pathRatio, EdgeSides side, PlaceAlongEdge orientation) {
    double theRatio = pathRatio;
    // At a segment start (t == 0) or end (t == 1) the ratio is moved inward by EPSILON, for
    // example 0.25 becomes 0.2501 at t == 0, so it no longer sits exactly on the segment boundary.
    if (t == 0) {
      theRatio += EPSILON;
    }
    if (t == 1) {
      theRatio -= EPSILON;
    }
    return new RatioParameter(this, theRatio, side);
  }
  
  /**
    Returns the best suited parameter for placing a <code>ILabel</code>
    with a certain <code>OrientedRectangle</code> to this model.
  */
  @Override
  public final ILabelModelParameter findBestParameter(ILabel label, ILabelModel model, IOrientedRectangle layout)
  {
    boolean shortCircuit = InteriorLabelModel.shortCircuit;
    // Non-edge labels and models other than EdgePathLabelModel are rejected before any geometry is
    // read.
    if (!(label.getOwner() instanceof IEdge)) {
      throw new IllegalArgumentException("EdgePathLabelModel.findBestParameter() can only handle edge labels.");
    }
    if (!(model instanceof EdgePathLabelModel)) {
      throw new IllegalArgumentException("EdgePathLabelModel.findBestParameter() can only handle EdgePathLabelModel.");
    }
    // The resulting parameter belongs to epModel, whereas the distance, offset, angle and sides
    // used for scoring are read from this instance.
    EdgePathLabelModel epModel = (EdgePathLabelModel)model;
    
    ILabelOwner owner = label.getOwner();
    IEdge edge = owner instanceof IEdge ? (IEdge)owner : null;
    PointD[] p = EdgeSegmentLabelModel.getPathPoints(edge.getStyle().getRenderer().getPathGeometry(edge, edge.getStyle()).getPath());
    // Same validity test as in getGeometry; a degenerate path skips the search.
    if (p.length >= 2 && !(p.length == 2 && p[0].distanceTo(p[1]) < EPSILON)) {
      PointD lInCenter = OrientedRectangleExtensions.getCenter(layout);
      
      
      // Running minimum: bestT is the arc length along the path of the closest candidate so far,
      // and pathLength the summed length of the segments already processed.
      double bestDistance = Double.MAX_VALUE;
      double bestT = 0;
      double pathLength = 0;
      EdgeSides theSide = EdgeSides.ON_EDGE;
      PointD cornerTL;
      PointD cornerTR;
      DoubleReference cornerBL;
      DoubleReference cornerBR;
      OrientedRectangle seg = new OrientedRectangle(0,0,0,0,0,-1);
      OrientedRectangle mirrorLayout = new OrientedRectangle(0,0,0,0,0,-1);
      
      // One context is reused for all segments and sides; its segment, first and last flags and
      // side are overwritten on every iteration.
      EdgeSegmentLabelModel.LabelPlacementContext context = new EdgeSegmentLabelModel.LabelPlacementContext(null,0,getDistance(),getOffset(),EdgeSides.ON_EDGE,getAngle(),isAutoRotationEnabled(),false,false, label);
      for(int i = 0;i<p.length-1;i++) {
        EdgeSegmentLabelModel.Segment segment = new EdgeSegmentLabelModel.Segment(p[i],p[i+1]);
        double segmentLength = segment.getLength();
        if (shortCircuit) {
          return epModel.createRatioParameter(segmentLength, theSide);
        }
        context.setSegment(segment);
        context.setFirstSegment(i == 0);
        context.setLastSegment(i==p.length-2);
        
        // getCandidateSides turns the configured flag set into the concrete sides to try for this
        // segment's direction.
        for (EdgeSides prefSide : EdgeSegmentLabelModel.getCandidateSides(p[i], p[i + 1], getSideOfEdge())) {
          
          context.setSide(prefSide);
          
          // Fills seg and mirrorLayout in place with the two layouts computed for the current
          // side.
          EdgeSegmentLabelModel.computeLayouts(seg, mirrorLayout, context);

          
          // Only the centers of the two computed layouts are compared with the center of the
          // requested layout.
          cornerTL = OrientedRectangleExtensions.getCenter(seg);
          cornerTR = OrientedRectangleExtensions.getCenter(mirrorLayout);
          
          cornerBL = new DoubleReference();
          cornerBR = new DoubleReference();
          // findSegmentRatios writes two ratios through the DoubleReference outputs; the first is
          // used as the candidate's position within segment i.
          EdgeSegmentLabelModel.findSegmentRatios(lInCenter, p, i, cornerTL, cornerTR, cornerBL, cornerBR);

          double distance = EdgeSegmentLabelModel.computeDistance(lInCenter, cornerTL, cornerTR, cornerBL.value, cornerBR.value);
          if (distance < bestDistance) {
            bestDistance = distance;
            // Converts to arc length: after a first segment of length 100, a ratio of 0.3 on a
            // second segment of length 50 gives 100 + 15 = 115.
            bestT = pathLength + segmentLength * cornerBL.value;
            theSide = prefSide;
          }
        }
        
        pathLength += segmentLength;
      }
      
      // Divides by the total path length, so 115 on a path of length 150 gives a ratio of about
      // 0.767.
      double ratio = bestT/pathLength;
      return epModel.createRatioParameter(ratio, theSide);
    }
    // A degenerate path has no segments to score, so the default middle parameter is returned.
    return epModel.createDefaultParameter();
  }
  
  
  
  /**
   * Only the constructor assigns model, ratio and side, because all setters are private; the
   * parameter is not changed after creation.
   */
  private static final class RatioParameter implements ILabelModelParameter , IMarkupExtensionConverter, Cloneable
  {
    private double ratio;
    
    public final double getRatio()
    {
      return this.ratio;
    }
    private final void setRatio(double value)
    {
      this.ratio = value;
    }
    
    public RatioParameter(EdgePathLabelModel model, double ratio, EdgeSides sides) {
      setModel(model);
      setRatio(ratio);
      setSides(sides);
    }
    
    private EdgeSides sides;
    
    public final EdgeSides getSides()
    {
      return this.sides;
    }
    
    private final void setSides(EdgeSides value)
    {
      this.sides = value;
    }
    
    private ILabelModel model;
    
    @Override
    public final ILabelModel getModel()
    {
      return this.model;
    }
    
    private final void setModel(ILabelModel value)
    {
      this.model = value;
    }
    
    @Override
    public final RatioParameter clone()
    {
      try {
        // super.clone gives a shallow copy that shares the model and side object with the
        // original.
        return (RatioParameter)super.clone();
      } catch (CloneNotSupportedException e) {
        throw new RuntimeException("Class doesn't implement java.lang.Cloneable");
      }
    }
    
    @Override
    public final boolean supports(ILabel label)
    {
      // Supports any label owned by an edge, regardless of which model the label currently uses.
      return label.getOwner() instanceof IEdge;
    }
    
    @Override
    public final boolean canConvert(IWriteContext context, Object value)
    {
      // Every value is accepted, so writing always goes through convert, which stores side, ratio
      // and model in the markup extension.
      return true;
    }
    
    @Override
    public final MarkupExtension convert(IWriteContext context, Object value)
    {
      return new EdgePathLabelModelParameterExtension(getSides(), getRatio(), getModel());
    }
  }
  
  
}
