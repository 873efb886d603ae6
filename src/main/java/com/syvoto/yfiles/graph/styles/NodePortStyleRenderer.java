/*
 * Renders a port by drawing a node style over a box centred on the port, so any node style can
 * serve as a port style. Each of the getVisualCreator, getBoundsProvider, getHitTestable,
 * getMarqueeTestable, getVisibilityTestable and getContext calls stores the adapter and port in
 * this renderer and returns the renderer itself, so every answer it gives follows the port set
 * most recently. updateBounds turns the port location and the adapter's render size into the
 * cached bounds, and reshapes a hidden layout node that the shape-geometry queries pass to the
 * node style. createVisual wraps the node style's visual in a group that keeps its own dummy node,
 * and updateVisual reuses that group.
 */
package com.syvoto.yfiles.graph.styles;

import com.syvoto.yfiles.geometry.GeneralPath;
import com.syvoto.yfiles.geometry.IMutableRectangle;
import com.syvoto.yfiles.geometry.MutableRectangle;
import com.syvoto.yfiles.geometry.PointD;
import com.syvoto.yfiles.geometry.RectD;
import com.syvoto.yfiles.geometry.RectangleExtensions;
import com.syvoto.yfiles.geometry.SizeD;
import com.syvoto.yfiles.graph.GraphExtensions;
import com.syvoto.yfiles.graph.ILookup;
import com.syvoto.yfiles.graph.INode;
import com.syvoto.yfiles.graph.IPort;
import com.syvoto.yfiles.graph.SimpleNode;
import com.syvoto.yfiles.utils.MethodId;
import com.syvoto.yfiles.utils.Obfuscation;
import com.syvoto.yfiles.view.IBoundsProvider;
import com.syvoto.yfiles.view.ICanvasContext;
import com.syvoto.yfiles.view.IDisposeVisualCallback;
import com.syvoto.yfiles.view.IRenderContext;
import com.syvoto.yfiles.view.IVisibilityTestable;
import com.syvoto.yfiles.view.IVisualCreator;
import com.syvoto.yfiles.view.RenderContextExtensions;
import com.syvoto.yfiles.view.VisualGroup;
import com.syvoto.yfiles.view.VoidVisualCreator;
import com.syvoto.yfiles.view.input.IHitTestable;
import com.syvoto.yfiles.view.input.IInputModeContext;
import com.syvoto.yfiles.view.input.IMarqueeTestable;

import javafx.scene.Node;

/**
 * Creates displays for ports that use a {@link NodeStylePortStyleAdapter}
 * by delegating the rendering to a
 * {@link INodeStyle} instance.
 */
class NodePortStyleRenderer implements  IPortStyleRenderer, IShapeGeometry, IBoundsProvider, IVisibilityTestable, IMarqueeTestable, IHitTestable, ILookup, IVisualCreator {
  // The adapter that is the data model for this renderer.
  private NodeStylePortStyleAdapter adapter;
  // The port this renderer renders.
  private IPort port;
  // The node with the node style.
  private final SimpleNode layoutNode;
  // The cached port bounds.
  private RectD bounds = new RectD();

  /**
   * The layout must be a MutableRectangle because updateBounds casts it to IMutableRectangle
   * before reshaping it.
   */
  NodePortStyleRenderer() {
    SimpleNode tmpDummyNode = new SimpleNode();
    tmpDummyNode.setLayout(new MutableRectangle());
    this.layoutNode = tmpDummyNode;
  }

  /**
   * Gets the {@link NodeStylePortStyleAdapter} set with {@link #setAdapter(NodeStylePortStyleAdapter) setAdapter}.
   */
  protected final NodeStylePortStyleAdapter getAdapter() {
    return this.adapter;
  }

  /**
   * Sets the {@link NodeStylePortStyleAdapter} as backing data storage.
   */
  protected final void setAdapter(NodeStylePortStyleAdapter value) {
    this.adapter = value;
  }

  /**
   * Gets the {@link IPort} currently associated with this renderer.
   */
  protected final IPort getPort() {
    return this.port;
  }

  /**
   * Sets the {@link IPort} to associate with this renderer.
   */
  protected final void setPort(IPort value) {
    this.port = value;
  }

  /**
   * Returns this if style is a {@link NodeStylePortStyleAdapter}, otherwise returns the default implementation.
   */
  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  public IVisualCreator getVisualCreator(IPort port, IPortStyle style) {
    // Bounds are refreshed before returning so that createVisual and updateVisual see the box of
    // this port; any other style gets the creator that draws nothing.
    NodeStylePortStyleAdapter tmpAdapter = (style instanceof NodeStylePortStyleAdapter ? (NodeStylePortStyleAdapter) style : null);
    if (tmpAdapter != null) {
      setAdapter(tmpAdapter);
      setPort(port);
      this.updateBounds();
      return this;
    }
    else {
      return VoidVisualCreator.INSTANCE;
    }
  }

  /**
   * Returns this if style is a {@link NodeStylePortStyleAdapter}, otherwise returns the default implementation.
   */
  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  public IBoundsProvider getBoundsProvider(IPort port, IPortStyle style) {
    NodeStylePortStyleAdapter tmpAdapter = (style instanceof NodeStylePortStyleAdapter ? (NodeStylePortStyleAdapter) style : null);
    if (tmpAdapter != null) {
      setAdapter(tmpAdapter);
      setPort(port);
      this.updateBounds();
      return this;
    }
    else {
      return IBoundsProvider.EMPTY;
    }
  }

  /**
   * Returns this if style is a {@link NodeStylePortStyleAdapter}, otherwise returns the default implementation.
   */
  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  public IHitTestable getHitTestable(IPort port, IPortStyle style) {
    NodeStylePortStyleAdapter tmpAdapter = (style instanceof NodeStylePortStyleAdapter ? (NodeStylePortStyleAdapter) style : null);
    if (tmpAdapter != null) {
      setAdapter(tmpAdapter);
      setPort(port);
      this.updateBounds();
      return this;
    }
    else {
      return IHitTestable.NEVER;
    }
  }

  /**
   * Returns this if style is a {@link NodeStylePortStyleAdapter}, otherwise returns the default implementation.
   */
  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  public IMarqueeTestable getMarqueeTestable(IPort port, IPortStyle style) {
    NodeStylePortStyleAdapter tmpAdapter = (style instanceof NodeStylePortStyleAdapter ? (NodeStylePortStyleAdapter) style : null);
    if (tmpAdapter != null) {
      setAdapter(tmpAdapter);
      setPort(port);
      this.updateBounds();
      return this;
    }
    else {
      return IMarqueeTestable.NEVER;
    }
  }

  /**
   * Returns this if style is a {@link NodeStylePortStyleAdapter}, otherwise returns the default implementation.
   */
  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  public IVisibilityTestable getVisibilityTestable(IPort port, IPortStyle style) {
    // Unlike the other getters this one does not refresh bounds, because isVisible calls
    // updateBounds itself.
    NodeStylePortStyleAdapter tmpAdapter = (style instanceof NodeStylePortStyleAdapter ? (NodeStylePortStyleAdapter) style : null);
    if (tmpAdapter != null) {
      setAdapter(tmpAdapter);
      setPort(port);
      return this;
    }
    else {
      return IVisibilityTestable.NEVER;
    }
  }

  /**
   * Returns this if style is a {@link NodeStylePortStyleAdapter}, otherwise returns the default implementation.
   */
  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  public ILookup getContext(IPort port, IPortStyle style) {
    // Bounds are not refreshed here; each successful lookup on the returned object refreshes them.
    NodeStylePortStyleAdapter tmpAdapter = (style instanceof NodeStylePortStyleAdapter ? (NodeStylePortStyleAdapter) style : null);
    if (tmpAdapter != null) {
      setAdapter(tmpAdapter);
      setPort(port);
      return this;
    }
    else {
      return ILookup.EMPTY;
    }
  }

  /**
   * Any type this class implements, such as IShapeGeometry, resolves to this renderer after a
   * bounds refresh; every other type gives null.
   */
  public <TLookup> TLookup lookup(Class<TLookup> type) {
    if (type.isInstance(this)) {
      this.updateBounds();
      return type.cast(this);
    }
    return null;
  }

  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  public boolean isVisible(ICanvasContext context, RectD clip) {
    this.updateBounds();
    RectD portBounds = getBounds(context);
    return clip.intersects(portBounds);
  }

  /**
   * The bounding box, widened by the hit-test radius, is checked first; inside it the node style's
   * outline decides, and a style without an outline counts the whole box as hit.
   */
  public final boolean isHit(IInputModeContext context, PointD location) {
    if (this.bounds.contains(location, context.getHitTestRadius())) {
      GeneralPath tmpPath = this.getOutline();
      if (tmpPath != null) {
        return tmpPath.areaContains(location, context.getHitTestRadius()) || tmpPath.pathContains(location, context.getHitTestRadius());
      }
      return true;
    }
    return false;
  }

  /**
   * Shape questions go to the node style's own renderer, asked about the hidden layout node that
   * updateBounds fitted to the port box.
   */
  private static IShapeGeometry nodeShapeGeometry(INode node, INodeStyle style){
    return style.getRenderer().getShapeGeometry(node, style);
  }

  public final PointD getIntersection(PointD inner, PointD outer) {
    return nodeShapeGeometry(this.layoutNode, this.adapter.getNodeStyle()).getIntersection(inner, outer);
  }

  public final boolean isInside(PointD location) {
    return nodeShapeGeometry(this.layoutNode, this.adapter.getNodeStyle()).isInside(location);
  }

  public final GeneralPath getOutline() {
    return nodeShapeGeometry(this.layoutNode, this.adapter.getNodeStyle()).getOutline();
  }

  /**
   * Partial overlap is enough: the marquee only has to intersect the port box, not contain it.
   */
  public final boolean isInBox(IInputModeContext context, RectD rectangle) {
    return this.bounds.intersects(rectangle);
  }

  public final RectD getBounds(ICanvasContext canvas) {
    return this.bounds;
  }

  /**
   * Updates the bounds and the internal dummy node that is used for hit testing.
   */
  protected final void updateBounds() {
    // The box is centred on the port; for example a port at (100, 50) with render size 10×6 gives
    // RectD(95, 47, 10, 6).
    PointD location = GraphExtensions.getLocation(this.port);
    SizeD size = getPortSize();
    this.bounds = new RectD(
         location.getX() - size.width * 0.5,
         location.getY() - size.height * 0.5,
         size.width,
         size.height); 
    // Style and layout of the hidden node must follow the box so that getOutline, isInside and
    // getIntersection answer for this port.
    this.layoutNode.setStyle(this.adapter.getNodeStyle());
    RectangleExtensions.reshape((IMutableRectangle)this.layoutNode.getLayout(), this.bounds);
  }

  /**
   * Not final, so a subclass can supply another size; the default is the adapter's render size.
   */
  protected SizeD getPortSize() {
    return this.adapter.getRenderSize();
  }

  /**
   * Creates the visual for port.
   * This implementation delegates the rendering to a {@link INodeStyle}
   * super-imposed over the port location.
   */
  public final Node createVisual(final IRenderContext context) {
    // A negative width or height gives no visual, while a zero size still renders.
    if (!(this.bounds.width < 0) && !(this.bounds.height < 0)) {
      INodeStyle s = this.adapter.getNodeStyle();
      StyledNodeGroup container = new StyledNodeGroup();
      // Each visual gets its own dummy node rather than the shared layout node, so that later
      // updateBounds calls for other ports cannot move it.
      SimpleNode dummyNode = new SimpleNode();
      dummyNode.setLayout(new MutableRectangle());
      dummyNode.setStyle(this.adapter.getNodeStyle());
      SimpleNode parameterNode = dummyNode;
      RectangleExtensions.reshape((IMutableRectangle)parameterNode.getLayout(), this.bounds);
        // A null result from the node style leaves the group without children, which makes
        // updateVisual rebuild it next time.
        Node container_children = s.getRenderer().getVisualCreator(parameterNode, s).createVisual(context);
      if (container_children != null) {
          container.add(container_children);
      }

      // Kept on the group so updateVisual can reshape and restyle the same node.
      container.setNode(parameterNode);
      // Register a callback that propagates disposing and reuse to all child visuals.
      RenderContextExtensions.registerForChildrenIfNecessary(context, container, createDisposeCallback(container, disposeChildrenMethod));
      return container;
    }
    return null;
  }
  /**
   * The returned callback only understands disposeChildrenMethod and throws
   * IllegalArgumentException for any other method id.
   */
  static IDisposeVisualCallback createDisposeCallback(final VisualGroup group, final MethodId method) {
    return new IDisposeVisualCallback() {
      public Node dispose(IRenderContext context, Node visual, boolean keep) {
        if (method == disposeChildrenMethod) {
          return group.disposeChildren(context, visual, keep);
        }
        throw new IllegalArgumentException();
      }
    };
  }

  /**
   * Group type by which updateVisual recognises its own visuals; it holds one node-style child and
   * the dummy node that child was drawn for.
   */
  private static final class StyledNodeGroup extends VisualGroup {
    private SimpleNode node;

    public SimpleNode getNode() {
      return this.node;
    }

    public void setNode(SimpleNode value) {
      this.node = value;
    }

  }
  
  /**
   * Identifier compared by reference in the dispose callback to pick the child-disposal path.
   */
  static final MethodId disposeChildrenMethod = MethodId.create("com.syvoto.yfiles.view.VisualGroup#DisposeChildren(com.syvoto.yfiles.view.IRenderContext,javafx.scene.Node,boolean)");


  /**
   * Updates the visual for port.
   */
  public final Node updateVisual(IRenderContext context, Node oldVisual) {
    // Same size guard as createVisual; the negative case is handled at the end.
    if (!(this.bounds.width < 0) && !(this.bounds.height < 0)) {
      StyledNodeGroup container = oldVisual instanceof StyledNodeGroup ? (StyledNodeGroup) oldVisual : null;
      // Reuse needs exactly one child; an empty or foreign visual falls through to be reported
      // removed and recreated.
      if ((container != null) && (container.getNullableChildren().size() == 1)) {
        SimpleNode dummyNode = container.getNode();
        if (dummyNode != null) {
          INodeStyle s = this.adapter.getNodeStyle();
          RectangleExtensions.reshape((IMutableRectangle)dummyNode.getLayout(), this.bounds);

          IVisualCreator creator = s.getRenderer().getVisualCreator(dummyNode, s);
          
          Node oldVisual_children = container.getNullableChildren().get(0);
          // The style is compared by reference; a different style instance gets a freshly created
          // child, since the old child came from another style's renderer.
          if (dummyNode.getStyle() != s) {
            dummyNode.setStyle(s);

            oldVisual_children = creator.createVisual(context);
          } else {
                oldVisual_children = creator.updateVisual(context, oldVisual_children);
          }

          // When the style returned a different child, slot 0 is replaced, or the group emptied if
          // the child is null, and the old child is reported removed.
          Node previousChild = container.getNullableChildren().get(0);
          if (oldVisual_children != previousChild) {
                  if(oldVisual_children != null) {
                          container.getNullableChildren().set(0, oldVisual_children);
                  }
                  else {
                          container.getNullableChildren().clear();
                  }
                  RenderContextExtensions.childVisualRemoved(context, previousChild);
          }

          // Registered again on every update so disposal keeps reaching the current children.
          RenderContextExtensions.registerForChildrenIfNecessary(context, container, createDisposeCallback(container, disposeChildrenMethod));
          return container;
        }
      }
      RenderContextExtensions.childVisualRemoved(context, oldVisual);
      return this.createVisual(context);
    }
    // With a negative size the old visual is reported removed and nothing is shown.
    if (oldVisual != null) { RenderContextExtensions.childVisualRemoved(context, oldVisual); }
    return null;
  }
}
