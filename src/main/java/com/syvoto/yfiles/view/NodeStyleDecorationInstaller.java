package com.syvoto.yfiles.view;

import com.syvoto.yfiles.geometry.IRectangle;
import com.syvoto.yfiles.geometry.InsetsD;
import com.syvoto.yfiles.geometry.RectD;
import com.syvoto.yfiles.graph.IModelItem;
import com.syvoto.yfiles.graph.INode;
import com.syvoto.yfiles.graph.SimpleNode;
import com.syvoto.yfiles.graph.styles.INodeStyle;
import com.syvoto.yfiles.graph.styles.ShapeNodeStyle;
import com.syvoto.yfiles.utils.Obfuscation;

/**
 * An installer that uses an {@link INodeStyle} to decorate nodes.
 * <p>
 *   A copy of the node, enlarged by the configured margins, is rendered with the decoration style.
 * </p>
 */
@Obfuscation(stripAfterObfuscation=false, exclude=true, applyToMembers=false)
public class NodeStyleDecorationInstaller
        implements ISelectionIndicatorInstaller, IHighlightIndicatorInstaller, IFocusIndicatorInstaller {
  /**
   * Defaults: a shape node style, a margin of 5 on every side and view coordinate zooming.
   */
  public NodeStyleDecorationInstaller() {
    this.setNodeStyle(new ShapeNodeStyle());
    this.setMargins(new InsetsD(5));
    this.setZoomPolicy(StyleDecorationZoomPolicy.VIEW_COORDINATES);
  }

  /**
   * The constructor sets this again to the same value.
   */
  private StyleDecorationZoomPolicy zoomPolicy = StyleDecorationZoomPolicy.VIEW_COORDINATES;

  public final StyleDecorationZoomPolicy getZoomPolicy() {
    return this.zoomPolicy;
  }

  public final void setZoomPolicy(StyleDecorationZoomPolicy value) {
    this.zoomPolicy = value;
  }

  /**
   * The margins of the indicator relative to the node's layout.
   */
  private InsetsD margins = new InsetsD();

  public final InsetsD getMargins() {
    return this.margins;
  }

  public final void setMargins(InsetsD value) {
    this.margins = value;
  }

  /**
   * The instance used for decorating the node.
   */
  private INodeStyle nodeStyle;

  public final INodeStyle getNodeStyle() {
    return this.nodeStyle;
  }

  public final void setNodeStyle(INodeStyle value) {
    this.nodeStyle = value;
  }

  /**
   * Installs an {@link INodeStyle} to decorate the given node.
   * <p>
   *   This method returns an {@link ICanvasObject} that represent the style
   *   decoration in the given group with the given node as its user object.
   *   Only {@link INode}s can be decorated with this installer.
   * </p>
   */
  @Override
  public final ICanvasObject addCanvasObject(ICanvasContext context, ICanvasObjectGroup group, Object item) {
    if (item instanceof INode) {
      // The descriptor reads the node style once at creation, so later style changes only affect
      // nodes added afterwards; the zoom policy and margins are read from the installer on each
      // use.
      return group.addChild(item, new NodeDecorationDescriptor(this));
    }
    // Anything other than a node gets no decoration.
    return null;
  }

  /**
   * Renders a copy of the decorated node with the decoration style.
   */
  private static final class NodeDecorationDescriptor extends DecorationVisualCreator {
    public NodeDecorationDescriptor(NodeStyleDecorationInstaller owner) {
      this.style = owner.getNodeStyle();
      this.owner = owner;
      this.copy = new SimpleNode();
    }

    private final INodeStyle style;

    private final NodeStyleDecorationInstaller owner;

    /**
     * Holds the current node.
     */
    private INode node;

    /**
     * Holds the copy of the node we use to delegate particularly to the node style.
     */
    private final SimpleNode copy;

    @Override
    protected void prepare(Object item) {
      // A non-node item leaves the copy holding the previous node's data while node becomes null.
      node = item instanceof INode ? (INode) item : null;
      if (node != null) {
        // Labels, ports, style and tag come from the node; the layout is set separately in
        // prepareContext because it depends on the zoom policy.
        copy.setLabels(node.getLabels());
        copy.setPorts(node.getPorts());
        copy.setStyle(node.getStyle());
        copy.setTag(node.getTag());
      }
    }

    @Override
    protected IModelItem getModelItem() {
      return node;
    }


    @Override
    protected IVisualCreator getContentCreator() {
      // The decoration style renders the copy, never the original node, so the enlarged layout
      // does not touch the graph.
      return style.getRenderer().getVisualCreator(copy, style);
    }


    @Override
    protected IBoundsProvider getContentBounds() {
      return style.getRenderer().getBoundsProvider(copy, style);
    }


    @Override
    protected StyleDecorationZoomPolicy getZoomPolicy2() {
      return owner.getZoomPolicy();
    }

    @Override
    protected void prepareContext(ICanvasContext context) {
      // Uses the node that prepare stored, so prepare must run first.
      final IRectangle layout
              = isWorldCoordinates(context) ? node.getLayout() : toViewRectangle(context, node.getLayout());
      copy.setLayout(insetLayout(layout));
    }


    private RectD insetLayout(IRectangle layout) {
      final InsetsD margins = owner.getMargins();

      return insetRectangle(
              layout, margins.left, margins.top, margins.right, margins.bottom);
    }


    /**
     * Grows the rectangle outward; for example bounds (10, 10, 30, 20) with margins of 5 give (5,
     * 5, 40, 30). Negative margins shrink it.
     */
    private static RectD insetRectangle(IRectangle bounds,
                                        double left, double upper, double right, double lower) {

      return new RectD(
              bounds.getX() - left,
              bounds.getY() - upper,
              bounds.getWidth() + left + right,
              bounds.getHeight() + upper + lower);
    }
  }
}
