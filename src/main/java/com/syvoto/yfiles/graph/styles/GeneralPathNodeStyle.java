package com.syvoto.yfiles.graph.styles;

import com.syvoto.yfiles.geometry.GeneralPath;
import com.syvoto.yfiles.graphml.DefaultValue;
import com.syvoto.yfiles.utils.Obfuscation;
import com.syvoto.yfiles.view.Pen;

import javafx.scene.paint.Color;
import javafx.scene.paint.Paint;

/**
 * A node style implementation that relies on a given general path for visualization.
 * @see GeneralPathNodeStyleRenderer
 */
@Obfuscation(stripAfterObfuscation = false, exclude = true, applyToMembers = false)
public class GeneralPathNodeStyle implements INodeStyle, Cloneable {

  /**
   * A fresh path is built on every call, so styles made with the no-argument constructor never
   * share one path object. The outline runs through the unit-square corners (0,0), (1,0), (1,1)
   * and (0,1), and close joins it back to (0,0).
   */
  private static GeneralPath createUnitSquarePath() {
    // define default path
    GeneralPath path = new GeneralPath(4);
    path.moveTo(0, 0);
    path.lineTo(1, 0);
    path.lineTo(1, 1);
    path.lineTo(0, 1);
    path.close();
    return path;
  }

  private GeneralPath path;
  private final GeneralPathNodeStyleRenderer renderer;
  private Paint paint = Color.WHITE;
  private Pen pen = Pen.getBlack();

  /**
   * Creates a new instance of the unit-square path and the default renderer of this style using the default paint (white) and pen (black).
   */
  public GeneralPathNodeStyle() {
    // A null renderer selects the default renderer in the two-argument constructor.
    this(createUnitSquarePath(), (GeneralPathNodeStyleRenderer)null);
  }

  /**
   * Creates a new instance using the given path and the default renderer of this style using the default paint (white) and pen (black).
   * @param path The initial path.
   */
  public GeneralPathNodeStyle(final GeneralPath path) {
    this(path, (GeneralPathNodeStyleRenderer)null);
  }

  /**
   * Creates a new instance with the default paint (white) and pen (black) for rendering.
   * The default renderer is used if the renderer is null.
   * @param path The initial path.
   * @param nodeStyleRenderer The initial renderer.
   */
  public GeneralPathNodeStyle(final GeneralPath path, final GeneralPathNodeStyleRenderer nodeStyleRenderer) {
    // Falling back to a new renderer means getRenderer never returns null. Because the field is
    // final, the renderer chosen here stays for the life of the style.
    this.renderer = nodeStyleRenderer != null ? nodeStyleRenderer : new GeneralPathNodeStyleRenderer();
    // The path reference is stored without a null check or copy. Later changes made through the
    // caller's reference also change this style's outline.
    this.path = path;
  }

  /**
   * Gets the general path that will describe this node's outline.
   */
  @Obfuscation(exclude = true, stripAfterObfuscation = false)
  public GeneralPath getPath() {
    return this.path;
  }

  /**
   * Sets the general path that will describe this node's outline.
   */
  @Obfuscation(exclude = true, stripAfterObfuscation = false)
  public void setPath(GeneralPath value) {
    this.path = value;
  }

  /**
   * Returns the renderer of this style.
   * <p>
   * This property is readonly and is set upon construction.
   * </p>
   */
  @Override
  public final GeneralPathNodeStyleRenderer getRenderer() {
    return this.renderer;
  }

  /**
   * Gets the paint used for filling the node fill path.
   * @see Color#WHITE
   */
  @DefaultValue(stringValue = "White", classValue = Paint.class)
  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  public Paint getPaint() {
    return this.paint;
  }

  /**
   * Sets the paint used for filling the node fill path.
   * @see Color#WHITE
   */
  @DefaultValue(stringValue = "White", classValue = Paint.class)
  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  public void setPaint(Paint value) {
    this.paint = value;
  }

  /**
   * Gets the pen used for drawing the node fill path.
   * @see Pen#getBlack()
   */
  @DefaultValue(stringValue = "Black", classValue = Pen.class)
  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  public Pen getPen() {
    return this.pen;
  }

  /**
   * Sets the pen used for drawing the node fill path.
   * @see Pen#getBlack()
   */
  @DefaultValue(stringValue = "Black", classValue = Pen.class)
  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  public void setPen(Pen value) {
    this.pen = value;
  }

  /**
   * Returns the shallow copy of this node style.
   */
  @Override
  public GeneralPathNodeStyle clone() {
    try {
      // This is a shallow copy. The clone shares the same path and renderer objects, so editing
      // the path through either style changes both. Calling setPath on one does not affect the
      // other.
      return (GeneralPathNodeStyle)super.clone();
    } catch (CloneNotSupportedException e) {
      throw new RuntimeException("Class doesn't implement java.lang.Cloneable");
    }
  }
}
