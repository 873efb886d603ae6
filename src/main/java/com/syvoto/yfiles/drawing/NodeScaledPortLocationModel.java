/*
 * Computes a port's position from a fraction of its node's width and height, measured from the
 * center of the node's layout. Each factory method builds an immutable-style ScaledParameter that
 * holds that fraction, and getLocation multiplies it back by the node's current size, so the port
 * keeps its relative spot when the node is resized. The shared parameter constants are built
 * through INSTANCE while the class initializes, so INSTANCE must stay declared above them; static
 * fields initialize in textual order, and moving it below would make those calls fail with a
 * NullPointerException. Only INode owners are supported; other owners resolve to the center
 * parameter or the origin.
 */
package com.syvoto.yfiles.drawing;

import com.syvoto.util.ILookup;
import com.syvoto.util.annotation.Obfuscation;
import com.syvoto.util.annotation.TypeConverter;
import com.syvoto.util.typesystem.ITypeDescriptorContext;
import com.syvoto.yfiles.geometry.IRectangle;
import com.syvoto.yfiles.geometry.PointD;
import com.syvoto.yfiles.geometry.RectD;
import com.syvoto.yfiles.graph.INode;
import com.syvoto.yfiles.graph.IPort;
import com.syvoto.yfiles.graph.IPortLocationModel;
import com.syvoto.yfiles.graph.IPortLocationModelParameter;
import com.syvoto.yfiles.graph.IPortOwner;
import com.syvoto.yfiles.graphml.GraphML;
import com.syvoto.yfiles.graphml.SingletonSerialization;
import com.syvoto.yfiles.markup.ui.GenericConverter;
import com.syvoto.yfiles.markup.ui.IMarkupExtensionFactory;
import com.syvoto.yfiles.markup.ui.NodeScaledParameterExtension;
import com.syvoto.yfiles.support.Lookups;
import com.syvoto.yfiles.system.MarkupExtension;
import com.syvoto.yfiles.system.RectangleExtensions;

/**
 * A port location model that places ports relative to the center of the node layout, scaled by the node's size.
 */
@Obfuscation(exclude = true, applyToMembers = true, stripAfterObfuscation = false)
@SingletonSerialization
public final class NodeScaledPortLocationModel implements IPortLocationModel {

  /**
   * A shared instance of {@link NodeScaledPortLocationModel}.
   */
  @GraphML(name = "Instance")
  public static final NodeScaledPortLocationModel INSTANCE = new NodeScaledPortLocationModel();

  /**
   * Center anchored location parameter.
   * @see #createScaledParameter(PointD)
   */
  @GraphML(name = "NodeCenterAnchored")
  public static final IPortLocationModelParameter NODE_CENTER_ANCHORED = INSTANCE
          .createScaledParameter(PointD.getOrigin());

  /**
   * West anchored location parameter.
   * @see #createScaledParameter(PointD)
   */
  @GraphML(name = "NodeLeftAnchored")
  public static final IPortLocationModelParameter NODE_LEFT_ANCHORED = INSTANCE
          .createScaledParameter(new PointD(-0.5, 0d));

  /**
   * East anchored location parameter.
   * @see #createScaledParameter(PointD)
   */
  @GraphML(name = "NodeRightAnchored")
  public static final IPortLocationModelParameter NODE_RIGHT_ANCHORED = INSTANCE
          .createScaledParameter(new PointD(0.5, 0d));

  /**
   * North anchored location parameter.
   * @see #createScaledParameter(PointD)
   */
  @GraphML(name = "NodeTopAnchored")
  public static final IPortLocationModelParameter NODE_TOP_ANCHORED = INSTANCE
          .createScaledParameter(new PointD(0d, -0.5));

  /**
   * South anchored location parameter.
   * @see #createScaledParameter(PointD)
   */
  @GraphML(name = "NodeBottomAnchored")
  public static final IPortLocationModelParameter NODE_BOTTOM_ANCHORED = INSTANCE
          .createScaledParameter(new PointD(0d, 0.5));

  /**
   * North West anchored location parameter.
   * @see #createScaledParameter(PointD)
   */
  @GraphML(name = "NodeTopLeftAnchored")
  public static final IPortLocationModelParameter NODE_TOP_LEFT_ANCHORED = INSTANCE
          .createScaledParameter(new PointD(-0.5, -0.5));

  /**
   * North East anchored location parameter.
   * @see #createScaledParameter(PointD)
   */
  @GraphML(name = "NodeTopRightAnchored")
  public static final IPortLocationModelParameter NODE_TOP_RIGHT_ANCHORED = INSTANCE
          .createScaledParameter(new PointD(0.5, -0.5));

  /**
   * South East anchored location parameter.
   * @see #createScaledParameter(PointD)
   */
  @GraphML(name = "NodeBottomRightAnchored")
  public static final IPortLocationModelParameter NODE_BOTTOM_RIGHT_ANCHORED = INSTANCE
          .createScaledParameter(new PointD(0.5, 0.5));

  /**
   * South West anchored location parameter.
   * @see #createScaledParameter(PointD)
   */
  @GraphML(name = "NodeBottomLeftAnchored")
  public static final IPortLocationModelParameter NODE_BOTTOM_LEFT_ANCHORED = INSTANCE
          .createScaledParameter(new PointD(-0.5, 0.5));

  /**
   * Obtains the location of a port relative to the node's bounds, scaled to their size.
   */
  @Override
  @Obfuscation(exclude = false, stripAfterObfuscation = false)
  public final PointD getLocation(IPort port, IPortLocationModelParameter parameter) {
    // The parameter must be a ScaledParameter created by this model, otherwise the cast throws a
    // ClassCastException.
    PointD scaledLocation = ((ScaledParameter) parameter).relativeLocation;
    IPortOwner owner = port.getOwner();
    // Owners that are not nodes, for example edges acting as port owners, fall through to the
    // origin result below.
    INode node = owner instanceof INode ? (INode) owner : null;
    if (node != null) {
      IRectangle bounds = node.getLayout();
      // no calculation necessary when the node is empty
      double w = bounds.getWidth();
      double h = bounds.getHeight();
      double scaledWidth = w;
      double scaledHeight = h;

      // Starts at the layout center, then shifts by size times fraction; for a layout at (10,20)
      // sized 40x60 and fraction (0.5,-0.5), cx becomes 30+20=50 and cy becomes 50-30=20, the top
      // right corner.
      double cx = bounds.getX() + w / 2d;
      double cy = bounds.getY() + h / 2d;

      // A zero or negative width leaves the port on the center line instead of applying the
      // fraction.
      if (scaledWidth > 0) {
        cx += (scaledWidth * scaledLocation.x);
      }

      if (scaledHeight > 0) {
        cy += (scaledHeight * scaledLocation.y);
      }

      return new PointD(cx, cy);
    } else {
      // Any non-node owner gets the fixed origin point, whatever the parameter holds.
      return PointD.getOrigin();
    }
  }

  /**
   * Creates a new parameter instance for the given relative location.
   */
  @Obfuscation(exclude = false, stripAfterObfuscation = false)
  public final IPortLocationModelParameter createScaledParameter(PointD relativeLocation) {
    // The fraction is taken as given and is not clamped, so values outside -0.5..0.5 place the
    // port outside the node.
    return new ScaledParameter(this, relativeLocation);
  }

  /**
   * Creates a new parameter instance for the given absolute location based on the specified owner.
   * <p>
   * The location is converted to a location relative to the center of the owner bounds, scaled by
   * the owner's width and height.
   * </p>
   *
   * @param owner The port owner to which the created parameter will be applied.
   * @param absoluteLocation The absolute location of the port
   *
   * @return A parameter providing the specified absolute location.
   *
   * @throws NullPointerException if the owner is {@code null}
   */
  @Obfuscation(exclude = false, stripAfterObfuscation = false)
  public final IPortLocationModelParameter createAbsoluteParameter(INode owner, PointD absoluteLocation) {
    // The node's current layout at call time defines the scale; a later resize moves the port
    // proportionally.
    RectD layout = RectangleExtensions.toRectD(owner.getLayout());
    final double scaledWidth = layout.width;
    final double scaledHeight = layout.height;

    // Inverse of getLocation: an absolute point (50,20) on a layout at (10,20) sized 40x60 gives
    // (50-30)/40=0.5 and (20-50)/60=-0.5, while a zero-sized axis collapses to 0, the center.
    final double scaledX = scaledWidth > 0
            ? (absoluteLocation.x - layout.getCenterX()) / scaledWidth
            : 0d;
    final double scaledY = scaledHeight > 0
            ? (absoluteLocation.y - layout.getCenterY()) / scaledHeight
            : 0d;

    return new ScaledParameter(this, new PointD(scaledX, scaledY));
  }

  /**
   * Creates a new parameter instance for the given offset in the specified owner.
   * <p>
   * The offset is scaled by the owner's width and height.
   * </p>
   *
   * @param owner The port owner to which the created parameter will be applied.
   * @param offset The offset from the center of the node bounds
   *
   * @return A parameter providing the specified offset.
   *
   * @throws NullPointerException if the owner is {@code null}
   */
  @Obfuscation(exclude = false, stripAfterObfuscation = false)
  public final IPortLocationModelParameter createOffsetParameter(INode owner, PointD offset) {
    // Unlike createAbsoluteParameter, the input is already relative to the center, so only the
    // division by size is needed.
    RectD layout = RectangleExtensions.toRectD(owner.getLayout());
    final double scaledWidth = layout.width;
    final double scaledHeight = layout.height;

    // An offset (10,-15) on a 40x60 node yields (0.25,-0.25); a zero width or height yields 0 on
    // that axis.
    final double scaledX = scaledWidth > 0
            ? offset.x / scaledWidth
            : 0d;
    final double scaledY = scaledHeight > 0
            ? offset.y / scaledHeight
            : 0d;

    return new ScaledParameter(this, new PointD(scaledX, scaledY));
  }

  /**
   * Creates a new parameter instance for the given absolute location.
   */
  @Override
  @Obfuscation(exclude = false, stripAfterObfuscation = false)
  public final IPortLocationModelParameter createParameter(IPortOwner owner, PointD location) {
    // Same conversion as createAbsoluteParameter, but non-node owners are tolerated instead of
    // failing.
    INode node = owner instanceof INode ? (INode) owner : null;
    if (node != null) {
      RectD bounds = RectangleExtensions.toRectD(node.getLayout());
      double scaledWidth = bounds.width;
      double scaledHeight = bounds.height;

      double scaledX = scaledWidth > 0
              ? (location.x - bounds.getCenterX()) / scaledWidth
              : 0d;
      double scaledY = scaledHeight > 0
              ? (location.y - bounds.getCenterY()) / scaledHeight
              : 0d;

      // An exact center result reuses the shared NODE_CENTER_ANCHORED constant rather than
      // allocating a new parameter.
      return scaledX == 0d && scaledY == 0d
              ? NODE_CENTER_ANCHORED
              : new ScaledParameter(this, new PointD(scaledX, scaledY));
    } else {
      // Non-node owners always get the center parameter, although ScaledParameter.supports rejects
      // them.
      return NODE_CENTER_ANCHORED;
    }
  }

  /**
   * Returns {@code null}.
   */
  @Override
  @Obfuscation(exclude = false, stripAfterObfuscation = false)
  public final <TLookup> TLookup lookup(Class<TLookup> type) {
    // No service is exposed through this model for any requested type.
    return null;
  }

  /**
   * Returns an empty lookup.
   */
  @Override
  @Obfuscation(exclude = false, stripAfterObfuscation = false)
  public final ILookup getContext(IPort port, IPortLocationModelParameter parameter) {
    // The context is the same empty lookup for every port and parameter.
    return Lookups.EMPTY;
  }

  /**
   * Parameter type of this model; it is written through a GenericConverter and serialized in
   * relation to the outer model class.
   */
  @TypeConverter(GenericConverter.class)
  @SingletonSerialization(NodeScaledPortLocationModel.class)
  @Obfuscation(exclude = false, stripAfterObfuscation = true)
  final static class ScaledParameter implements IPortLocationModelParameter, IMarkupExtensionFactory {

    /**
     * Fraction of node width and height, measured from the layout center, that getLocation scales.
     */
    public final PointD relativeLocation;
    private final IPortLocationModel model;

    /**
     * Instantiates a parameter for the given relative location.
     */
    public ScaledParameter(IPortLocationModel model, PointD relativeLocation) {
      this.model = model;
      // Stores the result of clone() instead of the caller's reference.
      this.relativeLocation = relativeLocation.clone();
    }

    @Override
    public final ScaledParameter clone() {
      // Returns this same instance, so every holder of a "copy" shares the same relativeLocation
      // object.
      return this;
    }

    @Override
    public final IPortLocationModel getModel() {
      return this.model;
    }

    @Override
    public final boolean supports(IPortOwner owner) {
      // Only nodes can own ports placed by this parameter, matching the INode check in
      // getLocation.
      return owner instanceof INode;
    }

    @Override
    public final MarkupExtension createMarkupExtension(ITypeDescriptorContext context) {
      // Markup output records only the relative location; the model reference is not part of it.
      return new NodeScaledParameterExtension(this.relativeLocation);
    }

    @Override
    public String toString() {
      return "NodeScaled{" + this.relativeLocation + '}';
    }

  }
}
