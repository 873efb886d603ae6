/*
 * Holds the settings of a shiny plate node style: paint, pen, corner radius, insets and a shadow
 * flag, plus the renderer that turns them into visuals. Every constructor chains to one of the two
 * four-argument constructors. Those reject a null renderer, switch the shadow on and store a copy
 * of the insets. The renderer is fixed at construction and receives nodes through install. Insets
 * are copied on every read and write, so callers never hold the stored instance.
 */
package com.syvoto.yfiles.drawing;

import com.syvoto.util.ExceptionHelper;
import com.syvoto.util.annotation.DefaultValue;
import com.syvoto.util.annotation.Obfuscation;
import com.syvoto.yfiles.geometry.InsetsD;
import com.syvoto.yfiles.graph.INode;
import com.syvoto.yfiles.graphml.GraphML;
import com.syvoto.yfiles.model.IInstallerContext;
import com.syvoto.yfiles.model.IModelItem;
import com.syvoto.yfiles.system.Pen;

import javafx.scene.paint.Color;
import javafx.scene.paint.Paint;

/**
 * Node style that visually resembles a shiny metal plate.
 * It is rendered by a {@link ShinyPlateNodeStyleRenderer}.
 */
@Obfuscation(stripAfterObfuscation=false, exclude=true, applyToMembers=true)
public class ShinyPlateNodeStyle implements IShinyPlateNodeStyle, Cloneable
{
  /**
   * Stays null when the Color constructor is given the Color.TRANSPARENT constant.
   */
  private Paint paint;
  private Pen pen;
  /**
   * This initial value is always overwritten, because both four-argument constructors assign
   * radius.
   */
  private double radius = 5.0;
  private InsetsD insets = new InsetsD();
  /**
   * Never null, since both four-argument constructors reject a null renderer.
   */
  private final ShinyPlateNodeStyleRenderer renderer;
  /**
   * The field starts false, but every constructor sets it to true.
   */
  private boolean drawingShadow;

  /**
   * Creates a ShinyPlateNodeStyle with the default settings.
   * The default paint is {@link Color#BLACK}.
   * The default insets and round rect arc radius is 5 for all edges.
   */
  public ShinyPlateNodeStyle() {
    this(new ShinyPlateNodeStyleRenderer(), Color.BLACK, 5.0d, InsetsD.fromLTRB(5d, 5d, 5d, 5d));
  }

  /**
   * Creates a ShinyPlateNodeStyle with the default settings and the given renderer.
   * The default paint is {@link Color#BLACK}.
   * The default insets and round rect arc radius is 5 for all edges.
   * @param shadowRenderer the renderer for the shiny plate node
   */
  public ShinyPlateNodeStyle(ShinyPlateNodeStyleRenderer shadowRenderer) {
    this(shadowRenderer, Color.BLACK, 5.0d, InsetsD.fromLTRB(5d, 5d, 5d, 5d));
  }

  /**
   * Creates a ShinyPlateNodeStyle with the given color.
   * The default insets and round rect arc radius is 5 for all edges.
   * @param shadowPaint the color to be used as paint
   */
  public ShinyPlateNodeStyle(Color shadowPaint) {
    this(new ShinyPlateNodeStyleRenderer(), shadowPaint, 5.0d, InsetsD.fromLTRB(5d, 5d, 5d, 5d));
  }

  /**
   * Creates a ShinyPlateNodeStyle with the given paint.
   * The default insets and round rect arc radius is 5 for all edges.
   * @param shadowPaint the paint for the shiny plate node
   */
  public ShinyPlateNodeStyle(Paint shadowPaint) {
    this(new ShinyPlateNodeStyleRenderer(), shadowPaint, 5.0d, InsetsD.fromLTRB(5d, 5d, 5d, 5d));
  }

  /**
   * Creates a new instance of this class.
   * The default insets and round rect arc radius is 5 for all edges.
   * @param paint the paint of the node
   * @param pen the pen of the node
   */
  public ShinyPlateNodeStyle(Paint paint, Pen pen) {
    // Color.TRANSPARENT is a Color, so the Color overload is chosen and leaves paint unset. The
    // given pen and paint are then applied through the setters, so a null paint stays null.
    this(new ShinyPlateNodeStyleRenderer(), Color.TRANSPARENT, 5.0d, InsetsD.fromLTRB(5d, 5d, 5d, 5d));
    this.setPen(pen);
    this.setPaint(paint);
  }

  /**
   * Initializes a new instance of <code>ShinyPlateNodeStyle</code> using the given renderer, color,
   * corner radius and insets. A transparent color leaves the paint unset.
   *
   * @param renderer the renderer for the shiny plate node
   * @param shadowPaint the color to be used as paint
   * @param radius the arc radius
   * @param insets the insets; a copy is stored
   */
  public ShinyPlateNodeStyle(ShinyPlateNodeStyleRenderer renderer, Color shadowPaint, double radius,
                             InsetsD insets) {
    // Checked first, so a rejected call assigns no fields.
    if (renderer == null) {
      throw ExceptionHelper.createIllegalArgumentException("renderer", "renderer cannot be null!");
    }

    this.setDrawingShadow(true);
    this.radius = radius;
    // A null insets argument throws NullPointerException here.
    this.insets = insets.clone();
    this.renderer = renderer;

    // Compared by identity with the Color.TRANSPARENT constant; when they match, paint stays null.
    if (shadowPaint != Color.TRANSPARENT) {
      this.paint = shadowPaint;
    }
  }

  /**
   * Initializes a new instance of <code>ShinyPlateNodeStyle</code> using the given renderer, paint,
   * corner radius and insets.
   *
   * @param renderer the renderer for the shiny plate node
   * @param shadowPaint the paint to be used
   * @param radius the arc radius
   * @param insets the insets; a copy is stored
   */
  public ShinyPlateNodeStyle(ShinyPlateNodeStyleRenderer renderer, Paint shadowPaint, double radius,
                             InsetsD insets)
  {
    if (renderer == null) {
      throw ExceptionHelper.createIllegalArgumentException("renderer", "renderer cannot be null!");
    }

    this.setDrawingShadow(true);
    this.radius = radius;
    this.insets = insets.clone();
    this.renderer = renderer;
    // Unlike the Color overload, this one stores any paint, including a transparent one or null.
    this.paint = shadowPaint;
  }

  /**
   * Gets the paint.
   *
   * @see #setPaint(Paint)
   * @return the paint
   */
  @GraphML(name="Brush")
  public final Paint getPaint() {
    return paint;
  }

  /**
   * Sets the paint.
   *
   * @param paint the paint to use
   * @see #getPaint()
   */
  public final void setPaint(Paint paint) {
    this.paint = paint;
  }

  /**
   * Gets the pen.
   *
   * @see #setPen(Pen)
   * @return the pen
   */
  @DefaultValue(valueType = DefaultValue.ValueType.NULL)
  public final Pen getPen()
  {
    return this.pen;
  }

  /**
   * Sets the pen.
   *
   * @param value the pen to use
   * @see #getPen()
   */
  @DefaultValue(valueType = DefaultValue.ValueType.NULL)
  public final void setPen(Pen value)
  {
    this.pen = value;
  }

  /**
   * Gets the corner radius.
   *
   * @see #setRadius(double)
   * @return the corner radius
   */
  @DefaultValue(doubleValue = 5.0d, valueType = DefaultValue.ValueType.DOUBLE_TYPE)
  public final double getRadius() {
    return radius;
  }

  /**
   * Sets the corner radius.
   *
   * @param radius the corner radius
   * @see #getRadius()
   */
  @DefaultValue(doubleValue = 5.0d, valueType = DefaultValue.ValueType.DOUBLE_TYPE)
  public final void setRadius(double radius) {
    this.radius = radius;
  }

  /**
   * Gets a value indicating whether the shadow is rendered
   *
   * @see #setDrawingShadow(boolean)
   * @return <code>true</code> if the shadow is rendered, <code>false</code> otherwise
   */
  @DefaultValue(booleanValue = true, valueType = DefaultValue.ValueType.BOOLEAN_TYPE)
  @GraphML(name = "DrawShadow")
  public final boolean isDrawingShadow() {
    return drawingShadow;
  }

  /**
   * Sets a value indicating whether the shadow is rendered
   *
   * @see #isDrawingShadow()
   * @param drawingShadow <code>true</code> if the shadow is rendered, <code>false</code> otherwise
   */
  @DefaultValue(booleanValue = true, valueType = DefaultValue.ValueType.BOOLEAN_TYPE)
  public final void setDrawingShadow(boolean drawingShadow) {
    this.drawingShadow = drawingShadow;
  }

  /**
   * Gets a copy of the insets.
   *
   * @see #setInsets(InsetsD)
   * @return a copy of the insets
   */
  @DefaultValue(stringValue = "5,5,5,5", classValue = InsetsD.class)
  public final InsetsD getInsets() {
    // Changes made to the returned object do not affect this style.
    return insets.clone();
  }

  /**
   * Sets the insets; a copy of the given value is stored.
   *
   * @param insets the insets
   * @see #getInsets()
   */
  @DefaultValue(stringValue = "5,5,5,5", classValue = InsetsD.class)
  public final void setInsets(InsetsD insets) {
    // A null argument throws NullPointerException, and later changes to the argument do not reach
    // this style.
    this.insets = insets.clone();
  }

  /**
   * Retrieves the renderer responsible for the visualization and interaction of the node.
   * @return The renderer used to render the style
   */
  public final INodeStyleRenderer getRenderer() {
    return renderer;
  }

  /**
   * Installs the given item in the given context by means of the renderer.
   * @param context the {@link IInstallerContext context} object
   * @param item the item for this style to be associated with
   */
  public void install(IInstallerContext context, INode item) {
    // Delegates to this style's single renderer, so every item installed with this style shares
    // the same renderer.
    renderer.install( context, item );
  }

  /**
   * Returns a copy of this object.
   * @return a copy of this object.
   */
  public final ShinyPlateNodeStyle clone() {
    // A field-by-field copy: the clone shares the renderer, pen, paint and insets objects with
    // this style, while radius and the shadow flag are copied as values. Because the class
    // implements Cloneable, the catch branch is not reached.
    try {
      return (ShinyPlateNodeStyle) super.clone();
    } catch (CloneNotSupportedException e) {
      throw new RuntimeException("Class doesn't implement java.lang.Cloneable");
    }
  }
}
