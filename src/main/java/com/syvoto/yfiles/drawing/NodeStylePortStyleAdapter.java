/*
 * Lets a port be drawn with any node style by passing the style to a NodePortStyleRenderer, which
 * is created once per adapter and used for every install. The node style can never be null, which
 * the constructor and setter both enforce. The render size starts at 5x5 and is handed out and
 * stored only as clones. Clones share the renderer with their source.
 */
package com.syvoto.yfiles.drawing;

import com.syvoto.util.annotation.DefaultValue;
import com.syvoto.util.annotation.Obfuscation;
import com.syvoto.yfiles.geometry.SizeD;
import com.syvoto.yfiles.graph.IPort;
import com.syvoto.yfiles.model.IInstallerContext;
import com.syvoto.yfiles.system.ContentProperty;

import javafx.scene.paint.Color;
import javafx.scene.paint.Paint;

/**
 * Provides an {@link IPortStyle} implementation for port indicators that uses an
 * {@link INodeStyle} as port visualization.
 */
@ContentProperty("NodeStyle")
@Obfuscation(exclude = true, applyToMembers = true, stripAfterObfuscation = false)
public class NodeStylePortStyleAdapter implements IPortStyle, Cloneable {
  /**
   * Created once in the constructor and never replaced, so a clone keeps using this same renderer
   * object.
   */
  private final NodePortStyleRenderer renderer;
  private INodeStyle nodeStyle;
  /**
   * Defaults to 5x5 in the constructor, matching the DefaultValue annotations on the accessors.
   */
  private SizeD renderSize;

  /**
   * Configures the given style with the given shape and paint.
   */
  private static ShapeNodeStyle configureShape(ShapeNodeStyle style, ShapeNodeShape shape, Paint color) {
    style.setShape(shape);
    style.setPaint(color);
    return style;
  }

  /**
   * Initializes a new instance of the {@link NodeStylePortStyleAdapter} class
   * with a suitable default style.
   */
  public NodeStylePortStyleAdapter() {
    // Default look is a black ellipse, built through configureShape so it can be passed to this().
    this(configureShape(new ShapeNodeStyle(), ShapeNodeShape.ELLIPSE, Color.BLACK));
  }

  /**
   * Initializes a new instance of the {@link NodeStylePortStyleAdapter} class
   * with the given node style as port visualization.
   * @param nodeStyle the style used to render the port
   * @see NodeStylePortStyleAdapter#NodeStylePortStyleAdapter()
   */
  public NodeStylePortStyleAdapter(INodeStyle nodeStyle) {
    this.renderSize = new SizeD(5d, 5d);
    // A null style is rejected here so that getNodeStyle can always return a non-null value.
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
   * @return this implementation always returns a valid node style.
   */
  public final INodeStyle getNodeStyle() {
    return this.nodeStyle;
  }

  /**
   * Sets the node style that defines the look of the port representation.
   * @param value the new value, must not be {@code null}.
   */
  public final void setNodeStyle(INodeStyle value) {
    // Same non-null rule as the constructor, keeping the guarantee stated on getNodeStyle.
    if (value == null) {
      throw new NullPointerException();
    }
    this.nodeStyle = value;
  }

  /**
   * Gets the rendering size for the port style.
   */
  @Obfuscation(exclude = true, stripAfterObfuscation = false)
  @DefaultValue(stringValue = "5,5", classValue = SizeD.class)
  public final SizeD getRenderSize() {
    // Hands out a clone rather than the stored field.
    return this.renderSize.clone();
  }

  /**
   * Sets the rendering size for the port style.
   */
  @Obfuscation(exclude = true, stripAfterObfuscation = false)
  @DefaultValue(stringValue = "5,5", classValue = SizeD.class)
  public final void setRenderSize(SizeD value) {
    // The field is replaced only when the value differs by SizeD.notEquals, and then by a clone of
    // the caller's value.
    if (SizeD.notEquals(this.renderSize, value)) {
      this.renderSize = value.clone();
    }
  }

  @Override
  @Obfuscation(exclude = true, stripAfterObfuscation = false)
  public void install(IInstallerContext context, IPort port) {
    // Installation is entirely delegated to the renderer, which receives the installer context and
    // the port.
    this.renderer.install(context, port);
  }

  /**
   * Creates a shallow copy of this style.
   */
  @Override
  public final NodeStylePortStyleAdapter clone() {
    try {
      // Field-by-field copy: the clone shares the renderer, node style and size objects, but
      // because the setters reassign fields instead of mutating them, later set calls on one copy
      // do not change the other's fields.
      return (NodeStylePortStyleAdapter) super.clone();
    } catch (CloneNotSupportedException e) {
      // This will not happen since this class implements Cloneable
      throw new RuntimeException("Class doesn't implement java.lang.Cloneable");
    }
  }
}
