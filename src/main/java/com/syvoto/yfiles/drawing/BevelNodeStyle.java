/*
 * Holds the settings for a bevel-painted node: corner radius, inset, color and shadow flag.
 * Drawing is handed to a BevelNodeStyleRenderer that the style keeps for its whole life. The
 * renderer reads these values through the IBevelNodeStyle getters each time it builds or updates a
 * visual, so changes made through the setters show on the next render. Installing a node only
 * forwards to the renderer, and clone copies the settings while sharing the same renderer.
 */
package com.syvoto.yfiles.drawing;

import com.syvoto.util.annotation.DefaultValue;
import com.syvoto.util.annotation.Obfuscation;
import com.syvoto.yfiles.graph.INode;
import com.syvoto.yfiles.graphml.GraphML;
import com.syvoto.yfiles.model.IInstallerContext;
import com.syvoto.yfiles.model.IModelItem;

import javafx.scene.paint.Color;

/**
 * A node style that paints the bounds of node using a bevel effect.
 * <br/>
 * A node's bounds will be painted with a bevel effect and optionally a drop shadow.
 * This style does also support to use rounded bounds.
 */
@Obfuscation(stripAfterObfuscation = false, exclude = true, applyToMembers = true)
public class BevelNodeStyle implements IBevelNodeStyle, Cloneable {
  /**
   * Final, so every copy made by clone refers to this same renderer instance.
   */
  private final BevelNodeStyleRenderer renderer;
  /**
   * The radius defaults to 10 and the inset to 2; neither setter rejects negative values.
   */
  private double radius = 10.0d;
  private double inset = 2.0d;
  /**
   * Black unless a constructor receives another color. The constructors store the given color
   * directly, even null.
   */
  private Color color = Color.BLACK;
  /**
   * False by default, so no shadow is drawn and the renderer reports the plain layout as bounds.
   */
  private boolean drawingShadow;

  /**
   * Creates a bevel node style with the default renderer for the node and a black color.
   */
  public BevelNodeStyle() {
    // Each constructor without a renderer argument creates a new renderer, so styles built this
    // way never share one.
    this(new BevelNodeStyleRenderer(), Color.BLACK);
  }

  /**
   * Creates a bevel node style with the given renderer for the node and a black color.
   * @param renderer the given renderer.
   */
  public BevelNodeStyle(BevelNodeStyleRenderer renderer) {
    this(renderer, Color.BLACK);
  }

  /**
   * Creates a bevel node style with the given color for the node and a default renderer.
   * @param color the given color.
   */
  public BevelNodeStyle(Color color) {
    this(new BevelNodeStyleRenderer(), color);
  }

  /**
   * Creates a bevel node style with the given renderer and color for the node.
   * @param renderer the given renderer.
   * @param color the given color.
   */
  public BevelNodeStyle(BevelNodeStyleRenderer renderer, Color color) {
    // The given renderer is kept as is and is the one later returned by getRenderer and used by
    // install.
    this.renderer = renderer;
    this.color = color;
  }

  /**
   * The inset value provided by this style.
   * This is the inset between the enclosing rectangle and the rounded rectangle itself.
   * @see Specified by {@link IBevelNodeStyle#getInset()}.
   */
  @Override
  public final double getInset() {
    return inset;
  }

  /**
   * Updates {@link #getInset()} to the given inset.
   * @param inset The new value
   */
  public final void setInset(double inset) {
    this.inset = inset;
  }

  /**
   * The radius for the corners.
   * The corners will be bent rounded corners with the given radius.
   * @see Specified by {@link IBevelNodeStyle#getRadius()}.
   */
  @Override
  public final double getRadius() {
    return radius;
  }

  /**
   * Updates {@link #getRadius()} to the given radius.
   * @param radius The new value
   */
  public final void setRadius(double radius) {
    this.radius = radius;
  }

  /**
   * The color that will be used to paint the bounds.
   * @see Specified by {@link IBevelNodeStyle#getColor()}.
   * @see IBevelNodeStyle#getColor()
   */
  @Override
  @DefaultValue(classValue = Color.class, stringValue = "Black")
  public final Color getColor() {
    return color;
  }

  /**
   * Updates {@link #getColor()} to the given color.
   * @param color The new value
   */
  @DefaultValue(classValue = Color.class, stringValue = "Black")
  public final void setColor(Color color) {
    this.color = color;
  }

  /**
   * The <code>INodeStyleRenderer</code> instance that can be used to display the node.
   * @see Specified by {@link IBevelNodeStyle#getRenderer()}.
   * @see IBevelNodeStyle#getRenderer()
   */
  @Override
  public final INodeStyleRenderer getRenderer() {
    return renderer;
  }

  /**
   * Indicates whether a shadow will be drawn for each node.
   */
  @Override
  @DefaultValue(booleanValue = false, valueType = DefaultValue.ValueType.BOOLEAN_TYPE)
  @GraphML(name = "DrawShadow")
  public final boolean isDrawingShadow() {
    return drawingShadow;
  }

  /**
   * Updates {@link #isDrawingShadow()} to the given drawShadow-value.
   *
   * @param drawingShadow The new value
   */
  @Override
  @DefaultValue(booleanValue = false, valueType = DefaultValue.ValueType.BOOLEAN_TYPE)
  public final void setDrawingShadow(boolean drawingShadow) {
    this.drawingShadow = drawingShadow;
  }

  /**
   * Installs the given node in the given context.
   * This delegates to the install method of the renderer returned by {@link #getRenderer()}.
   * @param context The installer context.
   * @param item The node for which the renderer will be used.
   */
  @Override
  public void install(IInstallerContext context, INode item) {
    // The node is passed on to the renderer's install method.
    renderer.install(context, item);
  }

  /**
   * Creates a shallow copy of this style.
   * @return A copy of this object.
   */
  @Override
  public final BevelNodeStyle clone() {
    // super.clone copies fields one by one, so the copy has its own radius, inset and shadow
    // values but refers to the same renderer and Color objects.
    try {
      return (BevelNodeStyle) super.clone();
    }
    catch (CloneNotSupportedException e) {
      // Cannot occur, since the class implements Cloneable; wrapping keeps the checked exception
      // out of the signature.
      throw new RuntimeException("Class doesn't implement java.lang.Cloneable");
    }
  }
}
