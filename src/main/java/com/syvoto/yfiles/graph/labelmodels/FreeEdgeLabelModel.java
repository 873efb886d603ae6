package com.syvoto.yfiles.graph.labelmodels;

import com.syvoto.yfiles.geometry.IMutableOrientedRectangle;
import com.syvoto.yfiles.geometry.IOrientedRectangle;
import com.syvoto.yfiles.geometry.OrientedRectangle;
import com.syvoto.yfiles.geometry.OrientedRectangleExtensions;
import com.syvoto.yfiles.geometry.PointD;
import com.syvoto.yfiles.graph.GraphExtensions;
import com.syvoto.yfiles.graph.IEdge;
import com.syvoto.yfiles.graph.ILabel;
import com.syvoto.yfiles.graph.ILabelOwner;
import com.syvoto.yfiles.graph.ILookup;
import com.syvoto.yfiles.graphml.DefaultValue;
import com.syvoto.yfiles.graphml.GraphML;
import com.syvoto.yfiles.graphml.IMarkupExtensionConverter;
import com.syvoto.yfiles.graphml.IWriteContext;
import com.syvoto.yfiles.graphml.MarkupExtension;
import com.syvoto.yfiles.markup.common.FreeEdgeLabelModelParameterExtension;
import com.syvoto.yfiles.utils.ExceptionHelper;
import com.syvoto.yfiles.utils.Obfuscation;
import com.syvoto.yfiles.view.input.ILabelSnapContextHelper;
import com.syvoto.yfiles.view.input.LabelSnapContextHelper;

/**
 * This model places the label close to an edge at a slider position along the edge that is given as a ratio of
 * the edge length. The distance of the label to the edge line is constant and can be specified as an
 * additional offset value. In this way, the edge line is always tangent to a circle centered around the label
 * position.
 * <p>
 * Unless the relative angle is enabled, the orientation of the label does not depend on the edge geometry.
 * </p>
 */
@GraphML(name = "FreeEdgeLabelModel")
@Obfuscation(stripAfterObfuscation = false, exclude = true, applyToMembers = false)
public class FreeEdgeLabelModel implements ILabelModelParameterFinder, ILabelModel
{
//////////////////////////////////////////////////////////////////////////
// Model properties
//////////////////////////////////////////////////////////////////////////

  /**
   * A flag that determines whether the angle is added to the edge segment's angle.
   * When <code>true</code>, the label is rotated by the edge segment's angle in addition
   * to the angle specified in the label model parameter. When <code>false</code>, the angle specified in the label
   * model parameter defines the final angle of the label and the edge segment's angle is ignored. Default is <code>false</code>.
   */
  @DefaultValue(booleanValue = false, valueType = DefaultValue.ValueType.BOOLEAN_TYPE)
  @GraphML(name = "EdgeRelativeAngle")
  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  public boolean isRelativeAngleEnabled()
  {
    return relativeAngleEnabled;
  }

  /**
   * A flag that determines whether the angle is added to the edge segment's angle.
   * When <code>true</code>, the label is rotated by the edge segment's angle in addition
   * to the angle specified in the label model parameter. When <code>false</code>, the angle specified in the label
   * model parameter defines the final angle of the label and the edge segment's angle is ignored. Default is <code>false</code>.
   */
  @DefaultValue(booleanValue = false, valueType = DefaultValue.ValueType.BOOLEAN_TYPE)
  @GraphML(name = "EdgeRelativeAngle")
  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  public void setRelativeAngleEnabled(boolean value)
  {
    relativeAngleEnabled = value;
  }

  private boolean relativeAngleEnabled;

//////////////////////////////////////////////////////////////////////////
// Model implementation
//////////////////////////////////////////////////////////////////////////

  public final IOrientedRectangle getGeometry(ILabel label, ILabelModelParameter parameter)
  {
    // Start rectangle with an up vector (0, -1); positionLabel replaces size, up vector and
    // centre, so the 10x10 size only remains if it returns early.
    final OrientedRectangle rectangle = new OrientedRectangle(0.0, 0.0, 10, 10, 0, -1);
    ((ShadowVisualFactory) parameter).positionLabel(this, label, rectangle);
    return rectangle;
  }

  /**
   * Creates a default parameter.
   * <p/>
   * This implementation returns <code>createEdgeAnchored(0.5, 0, 0)</code>.
   * @return the default parameter
   */
  public final ILabelModelParameter createDefaultParameter()
  {
    return createEdgeAnchored(0.5, 0, 0);
  }

  public ILookup getContext(ILabel label, ILabelModelParameter parameter)
  {
    return ILookup.EMPTY;
  }

//////////////////////////////////////////////////////////////////////////
// Handling of labelmodel parameters
//////////////////////////////////////////////////////////////////////////

  /**
   * Creates a new instance of a {@link com.syvoto.yfiles.graph.labelmodels.ILabelModelParameter} that can be used to configure the
   * {@link com.syvoto.yfiles.graph.labelmodels.FreeEdgeLabelModel}.
   * @param angle the angle of the label's up vector.
   * @param distance the distance of the label to the edge.
   * @param ratio the slider position relative to the source port location. The distance of the source port to the target
   * port is taken as the unit.
   * @return a new instance of a <see cref="ILabelModelParameter"/>
   */
  public final ILabelModelParameter createEdgeAnchored(
      double ratio,
      double distance,
      double angle)
  {
    return new EdgeAnchoredLabelModelParameter(this, ratio, distance, angle);
  }

  /**
   * Returns this instance if the given
   * <code>type</code> is ILabelModelParameterFinder.class
   */
  @SuppressWarnings("unchecked")
  public <TLookup> TLookup lookup(Class<TLookup> type)
  {
    if (type == ILabelModelParameterFinder.class) {
      return (TLookup)this;
    }
    if (type == ILabelSnapContextHelper.class) {
      return (TLookup) LabelSnapContextHelper.INSTANCE;
    }
    return null;
  }

  /**
   * Finds a {@link com.syvoto.yfiles.graph.labelmodels.ILabelModelParameter} that places the label as close to the given layout as possible.
   * @param label the label to provide a parameter for.
   * @param model the model to create the parameter for.
   * @param layout the desired layout of the label.
   * @return A label model parameter that lays the given label out as close to the given layout as possible.
   */
  public final ILabelModelParameter findBestParameter(
      ILabel label,
      ILabelModel model,
      IOrientedRectangle layout)
  {
    ILabelOwner owner = label.getOwner();
    IEdge edge = owner instanceof IEdge ? (IEdge) owner : null;
    if(edge == null) {
      throw ExceptionHelper.createIllegalArgumentException("The owner of the label needs to be an edge.", "label");
    }
    PointD sourceLoc = GraphExtensions.getLocation(edge.getSourcePort());
    PointD targetLoc = GraphExtensions.getLocation(edge.getTargetPort());
    double x = sourceLoc.x;
    double dx = targetLoc.x - x;
    double y = sourceLoc.y;
    double dy = targetLoc.y - y;

    FreeEdgeLabelModel model1 = ((FreeEdgeLabelModel)model);

    // Coincident ports would give a zero direction and divide by zero below; a unit step along x
    // is used instead, matching the zero-length case in positionLabel.
    if(dx == 0 && dy == 0){
      dx = 1;
    }
    final PointD layoutCenter = OrientedRectangleExtensions.getCenter(layout);
    PointD lptp = new PointD(dx, dy);
    PointD linepoint = layoutCenter.getProjectionOnLine(sourceLoc, lptp);

    // Divides by the larger component for numerical stability. Example: source (0,0), target
    // (100,10), projected point (50,5) gives 50/100 = 0.5.
    double edgeRatio = (Math.abs(dx) > Math.abs(dy)) ? ((linepoint.x - x) / dx) : ((linepoint.y - y) / dy);
    // Inverts the up vector (sin a, -cos a) built in positionLabel: for up (0,-1) atan2(0, 1)
    // gives 0.
    double angle = Math.atan2(layout.getUpX(), -layout.getUpY());
    if (isRelativeAngleEnabled()) {
      // Subtracts the edge angle again, since positionLabel adds it back when relative angles are
      // on.
      angle -= Math.atan2(dy, dx);
    }

    // determine the edge side on which the label layout is located
    double len = PointD.subtract(linepoint, layoutCenter).getVectorLength();
    // The sign of this cross product tells which side of the edge the centre lies on; the distance
    // is negated for that side so the normal offset in positionLabel puts the label back on the
    // same side.
    len = ((layoutCenter.x - linepoint.x) * lptp.y - lptp.x * (layoutCenter.y - linepoint.y) > 0) ? -len : len;
    return model1.createEdgeAnchored(edgeRatio, len, angle);
  }

//////////////////////////////////////////////////////////////////////////
// Internal parameter implementation
//////////////////////////////////////////////////////////////////////////

  /**
   * Parameter used by the <see cref="FreeEdgeLabelModel"/>.
   * <p/>
   * The position of the label will be calculated depending on the edge the
   * label is attached to. An instance of this class can be obtained using the
   * method <see cref="FreeEdgeLabelModel.createEdgeAnchored(double,double,double)"/>.
   */
  private static class EdgeAnchoredLabelModelParameter extends ShadowVisualFactory<FreeEdgeLabelModel>
                                                       implements IMarkupExtensionConverter
  {
    private final double offset;
    private final double angle;
    private final double edgeRatio;

    public EdgeAnchoredLabelModelParameter(FreeEdgeLabelModel owner, double edgeRatio, double offset, double angle)
    {
      super(owner);
      this.offset = offset;
      this.angle = angle;
      this.edgeRatio = edgeRatio;
    }

    @Override
    public void positionLabel(FreeEdgeLabelModel freeEdgeLabelModel, ILabel label, IMutableOrientedRectangle layout)
    {
      ILabelOwner owner = label.getOwner();

      IEdge edge = owner instanceof IEdge ? (IEdge) owner : null;
      if (edge == null) {
        // A negative size marks the geometry as invalid for labels not owned by an edge.
        layout.setWidth(-1.0);
        layout.setHeight(-1.0);
        return;
      }



      // the coordinates of the edge endpoints and the diffs
      PointD p1 = GraphExtensions.getLocation(edge.getSourcePort());
      PointD p2 = GraphExtensions.getLocation(edge.getTargetPort());
      double x = p1.x;
      double dx = p2.x - x;
      double y = p1.y;
      double dy = p2.y - y;
      double edgeLen = Math.sqrt(dx*dx+dy*dy);

      // The ratio is not clamped, so values below 0 or above 1 place the label beyond the ports
      // along the extended line.
      double px = x + dx * edgeRatio;
      double py = y + dy * edgeRatio;

      // normalized vector along the edge path to the target port
      // and the normal vector
      double dpx, dpy, npx, npy;
      if (edgeLen > 0) {
        dpx = dx/edgeLen;
        dpy = dy/edgeLen;
      }
      else {
        // zero-length edge: use the horizontal direction
        dpx = 1;
        // With no direction the ratio is used as an absolute x offset in units, since the edge
        // length is zero.
        px = x + edgeRatio;
        dpy = 0;
      }
      // add offset in normal direction
      npx = -dpy;
      npy = dpx;
      px += npx*offset;
      py += npy*offset;

      double upAngle = angle;
      if (freeEdgeLabelModel.isRelativeAngleEnabled()) {
        // add angle of edge segment for angle computation
        upAngle += Math.atan2(dpy, dpx);
      }
      // The up vector for angle 0 points to negative y, which is upward on screen.
      layout.setUpVector(Math.sin(upAngle), -Math.cos(upAngle));
      layout.setWidth(label.getPreferredSize().width);
      layout.setHeight(label.getPreferredSize().height);
      // The centre is set after width and height, so the label is centred on the point with its
      // final size.
      OrientedRectangleExtensions.setCenter(layout,new PointD(px,py));
    }

    public boolean supports(ILabel label)
    {
      return (label.getOwner() instanceof IEdge);
    }

    public EdgeAnchoredLabelModelParameter clone()
    {
      return this;
    }

    public final boolean canConvert(IWriteContext context, Object value)
    {
      return true;
    }

    public final MarkupExtension convert(IWriteContext context, Object value)
    {
      // The shared INSTANCE is written as null so reading it back can use the default model
      // instead of storing a copy.
      return new FreeEdgeLabelModelParameterExtension(edgeRatio, offset, angle, getModel()==INSTANCE?null:getModel());
    }
  }

  /**
   * Default instance that cannot be modified.
   */
  @GraphML(name = "Instance")
  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  public static final FreeEdgeLabelModel INSTANCE = new UnmodifiableFreeEdgeLabelModel();

  @GraphML(name = "FreeEdgeLabelModel", singletonContainers = FreeEdgeLabelModel.class)
  private static class UnmodifiableFreeEdgeLabelModel extends FreeEdgeLabelModel
  {
    public UnmodifiableFreeEdgeLabelModel()
    {
    }

    public boolean isRelativeAngleEnabled()
    {
      return super.isRelativeAngleEnabled();
    }

    public void setRelativeAngleEnabled(boolean value)
    {
      // Setting this flag on the shared INSTANCE throws, because every parameter that refers to it
      // would change.
      throw new UnsupportedOperationException("Cannot change the value for the unmodifiable shared instance.");
    }
  }
}
