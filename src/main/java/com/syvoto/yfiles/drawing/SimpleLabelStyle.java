/*
 * Holds the appearance settings of a label: text format and paint, optional background fill and
 * border, vertical alignment, auto-flip and clipping flags. A renderer reads these values from the
 * style each time it builds or updates a visual, so setter changes appear at the next update.
 * Installing the style hands the label to the renderer, which must be an AbstractStyleRenderer, or
 * a ClassCastException follows. Only the text paint and text format setters reject null. Cloning
 * is shallow.
 */
package com.syvoto.yfiles.drawing;

import com.syvoto.util.ExceptionHelper;
import com.syvoto.util.annotation.DefaultValue;
import com.syvoto.util.annotation.Obfuscation;
import com.syvoto.yfiles.graph.ILabel;
import com.syvoto.yfiles.graphml.GraphML;
import com.syvoto.yfiles.model.IInstallerContext;
import com.syvoto.yfiles.model.IModelItem;
import com.syvoto.yfiles.system.Pen;
import com.syvoto.yfiles.system.TextFormat;

import javafx.geometry.VPos;
import javafx.scene.paint.Color;
import javafx.scene.paint.Paint;
import javafx.scene.text.Font;

/**
 * An {@link com.syvoto.yfiles.graph.ILabel} style implementation that displays the label text with an optionally filled background rectangle.
 * <p>The rendering is done by the {@link com.syvoto.yfiles.drawing.ILabelStyleRenderer} passed to the constructor.</p>
 */
@Obfuscation(stripAfterObfuscation=false, exclude=true, applyToMembers=true)
public class SimpleLabelStyle  implements ISimpleLabelStyle, Cloneable 
{
  /**
   * Shared by reference: clones keep the same renderer object.
   */
  private ILabelStyleRenderer renderer;
  private Paint textPaint;
  /**
   * Defaults: auto-flip and clipping on, vertical alignment TOP, and no background paint or pen.
   */
  private boolean autoFlipping = true;
  private Paint backgroundPaint;
  /**
   * Null for both paint and pen means no background rectangle at all; SimpleLabelStyleRenderer
   * adds the rectangle when at least one of them is set.
   */
  private Pen backgroundPen;
  private boolean clippingText = true;
  /**
   * Static, so every style made by the no-argument constructor refers to this one TextFormat
   * object, which fixes Arial at 12.
   */
  static final TextFormat DEFAULT_TEXT_FORMAT = new TextFormat(Font.font("Arial", 12));
  /**
   * In SimpleLabelStyleRenderer, TOP puts the text's top edge at the top of the label box, and
   * BASELINE makes that renderer throw UnsupportedOperationException.
   */
  private VPos verticalTextAlignment = VPos.TOP;
  private TextFormat textFormat;

  /**
   * Creates a new instance of {@link com.syvoto.yfiles.drawing.SimpleLabelStyle}, setting <code>Arial</code>, <code>12pt</code> <code>Black</code> text.
   */
  public SimpleLabelStyle() {
    // Each of the shorter constructors creates its own SimpleLabelStyleRenderer, so styles built
    // separately never share a renderer, while clones do.
    this(new SimpleLabelStyleRenderer(), DEFAULT_TEXT_FORMAT, Color.BLACK);
  }

  public SimpleLabelStyle(TextFormat textFormat) {
    this(new SimpleLabelStyleRenderer(), textFormat, Color.BLACK);
  }

  public SimpleLabelStyle(TextFormat textFormat, Paint textPaint) {
    this(new SimpleLabelStyleRenderer(), textFormat, textPaint);
  }

  public SimpleLabelStyle(ILabelStyleRenderer renderer, TextFormat textFormat, Paint textPaint) {
    this.renderer = renderer;
    this.textFormat = textFormat;
    this.textPaint = textPaint;
  }

  /**
   * Gets the brush used to fill the background.
   */
  @Override
  @DefaultValue(valueType = DefaultValue.ValueType.NULL)
  @GraphML(name="BackgroundBrush")
  public final Paint getBackgroundPaint() {
    return this.backgroundPaint;
  }

  /**
   * Sets the {@link javafx.scene.paint.Paint} implementation to use for painting the background.
   * @param paint The {@link javafx.scene.paint.Paint} implementation or {@link javafx.scene.paint.Color} or
   * <code>null</code> to turn off the background painting.
   */
  @DefaultValue(valueType = DefaultValue.ValueType.NULL)
  public final void setBackgroundPaint(Paint paint) {
    // SimpleLabelStyleRenderer compares the stored paint with the current one by identity, so
    // assigning even an equal new Paint object causes a full rebuild at the next update.
    this.backgroundPaint = paint;
  }

  /**
   * Gets the vertical alignment to use for label text display.
   * <p>
   * This is used by the {@link com.syvoto.yfiles.drawing.SimpleLabelStyleRenderer} class and might be ignored by custom label renderers.
   * </p>
   */
  @Override
  @DefaultValue(valueType = DefaultValue.ValueType.ENUM_TYPE, classValue = VPos.class, stringValue = "TOP")
  public final VPos getVerticalTextAlignment() {
    return this.verticalTextAlignment;
  }

  /**
   * Sets the vertical alignment to use for label text display.
   * @see com.syvoto.yfiles.drawing.SimpleLabelStyle#getVerticalTextAlignment()
   */
  @DefaultValue(valueType = DefaultValue.ValueType.ENUM_TYPE, classValue = VPos.class, stringValue = "TOP")
  public final void setVerticalTextAlignment(VPos verticalTextAlignment) {
    this.verticalTextAlignment = verticalTextAlignment;
  }

  /**
   * Whether or not the label text is clipped to the bounds of the label before being rendered.
   * <p>
   * This might be ignored by custom label renderers.
   * </p>
   */
  @Override
  @DefaultValue(valueType = DefaultValue.ValueType.BOOLEAN_TYPE, booleanValue = true)
  @GraphML(name="ClipText")
  public final boolean isClippingText() {
    return this.clippingText;
  }

  /**
   * Sets whether or not the label text is clipped to the bounds of the label before being rendered.
   * @see com.syvoto.yfiles.drawing.SimpleLabelStyle#isClippingText()
   */
  @DefaultValue(valueType = DefaultValue.ValueType.BOOLEAN_TYPE, booleanValue = true)
  public final void setClippingText(boolean clippingText) {
    this.clippingText = clippingText;
  }

  /**
   * Gets the pen used for painting the border of the background of this style.
   */
  @Override
  @DefaultValue(valueType = DefaultValue.ValueType.NULL)
  public final Pen getBackgroundPen() {
    return this.backgroundPen;
  }

  /**
   * Sets the pen used for painting the border of the background of this style.
   * @param pen The pen to use for painting the border. <code>null</code> means that no border is drawn.
   */
  @DefaultValue(valueType = DefaultValue.ValueType.NULL)
  public final void setBackgroundPen(Pen pen) {
    this.backgroundPen = pen;
  }

  /**
   * Gets the style rendering implementation.
   */
  @Override
public final ILabelStyleRenderer getRenderer() {
    return this.renderer;
  }

  /**
   * Gets whether or not the text should automatically be rotated to be readable.
   */
  @Override
  @DefaultValue(valueType = DefaultValue.ValueType.BOOLEAN_TYPE, booleanValue = true)
  @GraphML(name="AutoFlip")
  public final boolean isAutoFlipping() {
    return this.autoFlipping;
  }

  /**
   * Sets whether or not the text should automatically be rotated to be readable.
   */
  @DefaultValue(valueType = DefaultValue.ValueType.BOOLEAN_TYPE, booleanValue = true)
  public final void setAutoFlipping(boolean autoFlipping) {
    this.autoFlipping = autoFlipping;
  }

  /**
   * Gets the brush used for drawing the text.
   */
  @Override
  @DefaultValue(stringValue = "Black", classValue = Paint.class)
  @GraphML(name="TextBrush")
  public final Paint getTextPaint() {
    return textPaint;
  }

  /**
   * Sets the brush used for drawing the text.
   */
  @DefaultValue(stringValue = "Black", classValue = Paint.class)
  public final void setTextPaint(Paint paint) {
    // The check throws before the field changes, so the previous paint stays in place on failure.
    if (paint == null) {
      throw ExceptionHelper.createIllegalArgumentException("value cannot be null!", "value");
    }
    this.textPaint = paint;
  }

  /**
   * Installs this style implementation on the given {@code label}.
   * @param context The installation context to use.
   */
  @Override
  public void install(IInstallerContext context, ILabel label) {
    ((AbstractStyleRenderer)this.renderer).install(context, (IModelItem)label);
  }

  /**
   * Creates a clone of this visualization.
   */
  @Override
public SimpleLabelStyle clone() {
    try {
      // Shallow: the clone shares the renderer and the same TextFormat, Paint and Pen objects.
      // Mutating one of those objects affects both styles, while assigning a new value through a
      // setter affects only one.
      return (SimpleLabelStyle)super.clone();
    } catch (CloneNotSupportedException ex) {
      throw new RuntimeException("Class doesn't implement java.lang.Cloneable");
    }
  }

  /**
   * Gets the {@link TextFormat} that specifies the font for the text painted by this style.
   */
  @Override
public final TextFormat getTextFormat() {
    return textFormat;
  }

  /**
   * Sets the {@link TextFormat} that specifies the font for the text painted by this style.
   */
  public final void setTextFormat(TextFormat format) {
    // Null is rejected because SimpleLabelStyleRenderer calls styleText and getTextAlignment on
    // this format without checking it.
    if (format == null) {
      throw ExceptionHelper.createIllegalArgumentException("value cannot be null!", "value");
    }
    this.textFormat = format;
  }
}
