/*
 * Node style that describes the node shape by a GeneralPath and keeps the outline pen and fill
 * paint used to draw it. Construction always ends in the four-argument constructor: with no
 * arguments a closed unit-square path is used, and a black pen with white fill fills in when no
 * pen or paint is given. The renderer is fixed at construction, and install passes the node to it,
 * while path, pen and paint may be replaced later.
 */
package com.syvoto.yfiles.drawing;

import com.syvoto.util.annotation.DefaultValue;
import com.syvoto.util.annotation.Obfuscation;
import com.syvoto.yfiles.graph.INode;
import com.syvoto.yfiles.graphml.FrameworkDefaultValueConverterHolder;
import com.syvoto.yfiles.graphml.GraphML;
import com.syvoto.yfiles.model.IInstallerContext;
import com.syvoto.yfiles.model.IModelItem;
import com.syvoto.yfiles.system.Pen;

import javafx.scene.paint.Color;
import javafx.scene.paint.Paint;

/**
 * A style implementation for nodes that uses a GeneralPath to render the node.
 * The default constructor uses a unit-square GeneralPath.
 */
@Obfuscation(stripAfterObfuscation = false, exclude = true, applyToMembers = true)
public class GeneralPathNodeStyle implements IGeneralPathNodeStyle, Cloneable {
  /**
   * The path reference is stored and returned as is, so changes to the path object show in this
   * style.
   */
  private GeneralPath path;
  /**
   * Final, so a style keeps its renderer for life; each constructor without a renderer argument
   * makes a fresh one.
   */
  private final GeneralPathNodeStyleRenderer renderer;

  private Paint paint;
  private Pen pen;

  /**
   * Creates a closed unit-square path.
   */
  private static final GeneralPath createUnitSquare() {
    // Capacity 5 matches the five commands: one move, three lines and the close.
    GeneralPath path = new GeneralPath(5);
    path.moveTo(0, 0); path.lineTo(1, 0); path.lineTo(1, 1); path.lineTo(0, 1); path.close();
    return path;
  }

  /**
   * Creates a new node style instance with default style (black pen and white color) and a unit shape.
   */
  public GeneralPathNodeStyle() {this(createUnitSquare());}

  /**
   * Creates a new node style instance with default style (black pen and white color).
   *
   * @param path The shape to render in the node's layout.
   */
  public GeneralPathNodeStyle(GeneralPath path) {this(path, new GeneralPathNodeStyleRenderer());}

  /**
   * Creates a new node style instance with a certain style.
   *
   * @param path  The shape to render in the node's layout.
   * @param pen   The pen used to draw the outline.
   * @param paint The fill.
   */
  public GeneralPathNodeStyle(GeneralPath path, Pen pen, Paint paint) {this(new GeneralPathNodeStyleRenderer(), path, pen, paint);}

  /**
   * Creates a new node style instance with default style (black pen and white color) and the given renderer.
   *
   * @param path     The shape to render in the node's layout.
   * @param renderer The renderer to use.
   */
  public GeneralPathNodeStyle(GeneralPath path, GeneralPathNodeStyleRenderer renderer) {this(renderer, path, Pens.getBlack(), Color.WHITE);}

  /**
   * Creates a new node style instance with a certain style.
   *
   * @param renderer The renderer to use for this style.
   * @param path     The shape to render in the node's layout.
   * @param pen      The pen used to draw the outline.
   * @param paint    The fill.
   */
  public GeneralPathNodeStyle(GeneralPathNodeStyleRenderer renderer, GeneralPath path, Pen pen, Paint paint) {
    // No argument is checked; null values are stored as they are.
    this.renderer = renderer;
    this.path = path;
    this.pen = pen;
    this.paint = paint;
  }

  /**
   * Returns the current shape that is rendered by this instance.
   */
  @Override
  public GeneralPath getPath() {return path;}

  /**
   * Sets the current shape.
   *
   * @param newShape The new shape to set.
   * @see #getPath()
   */
  public void setPath(GeneralPath newShape) {path = newShape;}

  @Override
  public final INodeStyleRenderer getRenderer() {return renderer;}

  /**
   * Returns the current fill that is used for the shape when rendering.
   */
  @Override
  @DefaultValue(stringValue = "javafx.scene.paint.Color.WHITE", classValue = FrameworkDefaultValueConverterHolder.class)
  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  @GraphML(name = "Brush")
  public Paint getPaint() {return paint;}

  /**
   * Sets the current fill that is used for the shape when rendering.
   */
  @DefaultValue(stringValue = "javafx.scene.paint.Color.WHITE", classValue = FrameworkDefaultValueConverterHolder.class)
  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  public void setPaint(Paint newValue) {paint = newValue;}

  /**
   * Returns the current pen that is used for the shape outline when rendering.
   */
  @Override
  @DefaultValue(stringValue = "System.Drawing.Pens.Black", classValue = FrameworkDefaultValueConverterHolder.class)
  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  public Pen getPen() {return pen;}

  /**
   * Sets the current pen that is used for the shape outline when rendering.
   */
  @DefaultValue(stringValue = "System.Drawing.Pens.Black", classValue = FrameworkDefaultValueConverterHolder.class)
  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  public void setPen(Pen newValue) {pen = newValue;}

  @Override
  public final void install(IInstallerContext context, INode owner) {
    // Installation is left wholly to the renderer, which receives the node as its model item.
    renderer.install(context, owner);
  }

  /**
   * Returns a clone of this instance.
   */
  @Override
  public GeneralPathNodeStyle clone() {
    try {
      // Object.clone copies fields shallowly, so the clone shares its path, pen, paint and
      // renderer with this style.
      return (GeneralPathNodeStyle)super.clone();
    }
    catch (CloneNotSupportedException ignored) {
      // Unreachable while the class implements Cloneable; it is turned into an unchecked exception
      // so callers need not handle it.
      throw new RuntimeException("Class doesn't implement java.lang.Cloneable");
    }
  }

}
