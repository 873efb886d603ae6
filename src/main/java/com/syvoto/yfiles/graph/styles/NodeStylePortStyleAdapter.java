package com.syvoto.yfiles.graph.styles;

import com.syvoto.yfiles.geometry.SizeD;
import com.syvoto.yfiles.graphml.GraphML;
import com.syvoto.yfiles.utils.Obfuscation;

/**
 * Provides an {@link IPortStyle} implementation for port indicators that uses an
 * {@link INodeStyle} as port visualization, drawn in a box of the render size (5x5) around the
 * port location.
 */
@GraphML(contentProperty = "NodeStyle")
@Obfuscation(exclude = true, applyToMembers = true, stripAfterObfuscation = false)
public class NodeStylePortStyleAdapter implements IPortStyle, Cloneable {
  /**
   * Created once in the constructor, so a clone keeps using the same renderer.
   */
  private final NodePortStyleRenderer renderer;
  private final INodeStyle nodeStyle;
  private final SizeD renderSize = new SizeD(5d, 5d);

  /**
   * Creates an adapter that draws ports with the given node style.
   * @param nodeStyle the style used to render the port, not <code>null</code>
   */
  public NodeStylePortStyleAdapter(INodeStyle nodeStyle) {
    if (nodeStyle == null) {
      throw new NullPointerException("nodeStyle");
    }
    this.nodeStyle = nodeStyle;
    this.renderer = new NodePortStyleRenderer();
  }

  /**
   * Gets the renderer that draws the port using the node style.
   */
  @Override
  public final IPortStyleRenderer getRenderer() {
    return this.renderer;
  }

  /**
   * Gets the node style that defines the look of the port representation.
   */
  @GraphML(name = "NodeStyle")
  public final INodeStyle getNodeStyle() {
    return this.nodeStyle;
  }

  /**
   * Gets the rendering size for the port style.
   */
  @GraphML(name = "RenderSize")
  public final SizeD getRenderSize() {
    return this.renderSize;
  }

  /**
   * Creates a shallow copy of this style.
   */
  @Override
  public final NodeStylePortStyleAdapter clone() {
    try {
      return (NodeStylePortStyleAdapter) super.clone();
    } catch (CloneNotSupportedException e) {
      // This will not happen since this class implements Cloneable
      throw new RuntimeException("Class doesn't implement java.lang.Cloneable");
    }
  }
}
