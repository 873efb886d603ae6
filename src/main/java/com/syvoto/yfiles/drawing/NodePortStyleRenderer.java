/*
 * Renders a port by drawing a node style on an internal SimpleNode whose bounds are centered on
 * the port location. configure must run before the other methods: it reads the port location and
 * render size, stores the resulting bounds, and copies them and the style's node style onto
 * portNode. Visual creation, hit tests and geometry queries then delegate to the node style's
 * renderer for portNode. Box tests and bounds use the stored rectangle directly.
 */
package com.syvoto.yfiles.drawing;

import com.syvoto.yfiles.canvas.CanvasContainer;
import com.syvoto.yfiles.canvas.ICanvasContext;
import com.syvoto.yfiles.canvas.ICanvasObjectDescriptor;
import com.syvoto.yfiles.geometry.IMutableRectangle;
import com.syvoto.yfiles.geometry.IReshapeable;
import com.syvoto.yfiles.geometry.PointD;
import com.syvoto.yfiles.geometry.RectD;
import com.syvoto.yfiles.geometry.SizeD;
import com.syvoto.yfiles.graph.INode;
import com.syvoto.yfiles.graph.IPort;
import com.syvoto.yfiles.graph.SimpleNode;
import com.syvoto.yfiles.model.IModelItem;
import com.syvoto.yfiles.system.PointExtensions;
import com.syvoto.yfiles.system.RectangleExtensions;

import javafx.scene.Node;

/**
 * <code>NodePortStyleRenderer</code> that uses an <code>INodeStyle</code> instance to
 * render a port.
 * <p>
 * This simply creates an <code>INode</code> instance with its bounds centered at the location of this port and
 * assigns the node style from the associated <code>NodeStylePortStyleAdapter</code> to that node.
 * </p>
 */
class NodePortStyleRenderer extends AbstractStyleRenderer<IPort,IPortStyle,NodeStylePortStyleAdapter> implements IPortStyleRenderer,IShapeGeometry 
{

  /**
   * The internal node instance that will eventually be rendered.
   */
  private final SimpleNode portNode;

  /**
   * The port location.
   */
  private PointD location = new PointD();

  /**
   * The bounds of the visual representation.
   */
  private RectD bounds = new RectD();

  /**
   * Creates a new instance.
   */
  public NodePortStyleRenderer() {
    super(NodeStylePortStyleAdapter.class);
    this.portNode = new SimpleNode();
  }

  @Override
  public boolean isHit(PointD location, ICanvasContext context) {
    // The rectangle test with the hit radius runs first, and only points inside it are checked
    // against the outline's area or path; with no outline, the rectangle test decides alone.
    if (bounds.contains(location, context.getHitTestRadius())) {
      GeneralPath outline = getOutline();
      return (outline != null) ? (outline.areaContains(location, context.getHitTestRadius()) || outline.pathContains(location, context.getHitTestRadius())) : true;
    }
    else {
        return false;
    }
  }

  /**
   * Asks the node style's renderer for the geometry of portNode, so results follow the layout that
   * configure last set.
   */
  private static final IShapeGeometry shapeGeometryOf(INode portNode, INodeStyle nodeStyle) {
    return nodeStyle.getRenderer().getShapeGeometry(portNode, nodeStyle);
  }

  @Override
  public final PointD getIntersection(PointD inner, PointD outer) {
    return shapeGeometryOf(portNode, style.getNodeStyle()).getIntersection( inner, outer);
  }

  @Override
  public final boolean isInside(PointD location) {
    return shapeGeometryOf(portNode, style.getNodeStyle()).isInside(location);
  }

  @Override
  public final GeneralPath getOutline() {
    return shapeGeometryOf(portNode, style.getNodeStyle()).getOutline();
  }

  @Override
  public boolean isInBox(RectD box, ICanvasContext context) {
    return this.bounds.intersects(box);
  }

  @Override
  public RectD getBounds(ICanvasContext context) {
    return (this.bounds.clone());
  }

  @Override
  protected ICanvasObjectDescriptor createStyleDescriptor() {
    return PortStyleDescriptor.INSTANCE;
  }

  @Override
  protected void configure() {
    location = PointExtensions.toPointD(item.getLocation());
    SizeD size = getRenderSize();
    // Centers the rectangle on the location, e.g. a port at (10, 20) with size 6 by 4 gives x 7, y
    // 18, width 6, height 4.
    bounds = new RectD(location.x - (size.width * 0.5), location.y - (size.height * 0.5), size.width, size.height);

    portNode.setStyle(style.getNodeStyle());
    // Reshaping portNode's layout keeps the node style's geometry and visuals matched to these
    // bounds.
    RectangleExtensions.reshape((IReshapeable) (IMutableRectangle) portNode.getLayout(), bounds);
  }

  /**
   * Source of the rendered size that subclasses can override; by default it comes from the style.
   */
  protected SizeD getRenderSize() {
    return style.getRenderSize();
  }

  @Override
  public Node createVisual(IRenderContext context) {
    double h = bounds.getHeight();
    double w = bounds.getWidth();
    // A negative width or height produces no visual at all.
    if (w < 0 || h < 0) {
      return null;
    }

    INodeStyle nodeStyle = style.getNodeStyle();

    // The style's visual is wrapped so updateVisual can recognize its own output and swap the
    // single child.
    CanvasContainer group = new CanvasContainer();

    Node v = nodeStyle.getRenderer().getVisualCreator(portNode, nodeStyle).createVisual(context);
    // A null visual leaves the container empty, which makes the next updateVisual rebuild it.
    if (v != null) { group.add(v); }

    return group;
  }

  @Override
  public Node updateVisual(IRenderContext context, Node oldNode) {
    double h = bounds.getHeight();
    double w = bounds.getWidth();
    if (w < 0 || h < 0) {
      return null;
    }

    CanvasContainer group = (oldNode instanceof CanvasContainer) ? ((CanvasContainer) oldNode) : null;
    // Anything other than a container with exactly one child is rebuilt from scratch.
    if (group == null || group.getNullableChildren().size() != 1) {
      return createVisual(context);
    }

    INodeStyle nodeStyle = style.getNodeStyle();
    IVisualCreator creator = nodeStyle.getRenderer().getVisualCreator(portNode, nodeStyle);

    Node v = group.getNullableChildren().get(0);

    v = creator.updateVisual(context, v);
    // If the style returned a different node, it replaces the child at index 0 so the container
    // stays reusable.
    if (v != group.getNullableChildren().get(0)) { group.getNullableChildren().set(0, v); }

    return group;
  }
}
