/*
 * Collects arrow settings from markup and turns them into a DefaultArrow. The settings are type,
 * outline pen, fill paint, crop length and scale. The field defaults match the DefaultValue
 * annotations on the accessors: black pen and paint, crop length 0 and scale 1. Markup that omits
 * a property therefore produces the same arrow as one that states the default. provideValue reads
 * all five settings through the getters and passes them on in one call.
 */
package com.syvoto.yfiles.markup.ui;

import com.syvoto.util.ServiceProvider;
import com.syvoto.util.annotation.DefaultValue;
import com.syvoto.util.annotation.Obfuscation;
import com.syvoto.yfiles.drawing.ArrowType;
import com.syvoto.yfiles.drawing.DefaultArrow;
import com.syvoto.yfiles.drawing.Pens;
import com.syvoto.yfiles.graphml.GraphML;
import com.syvoto.yfiles.system.MarkupExtension;
import com.syvoto.yfiles.system.MarkupExtensionReturnType;
import com.syvoto.yfiles.system.Pen;

import javafx.scene.paint.Color;
import javafx.scene.paint.Paint;

/**
 * Markup extension that returns {@link com.syvoto.yfiles.drawing.DefaultArrow}.
 */
@MarkupExtensionReturnType(DefaultArrow.class)
@Obfuscation(stripAfterObfuscation = false, exclude = true, applyToMembers = true)
public class ArrowExtension extends MarkupExtension
{

  /**
   * Set by every constructor; the no-argument constructor sets it to ArrowType.NONE.
   */
  private ArrowType type;
  private Pen pen = Pens.getBlack();
  private Paint paint = Color.BLACK;

  /**
   * Shortening applied where the arrow meets the edge; the implicit 0.0 matches the declared
   * default.
   */
  private double cropLength;

  /**
   * Initialized to 1.0 explicitly, because the implicit 0.0 of a double would disagree with the
   * declared default.
   */
  private double scale = 1.0;

  /**
   * Creates an instance of {@link ArrowExtension}.
   */
  public ArrowExtension()
  {
    // Delegates so that a bare extension yields an arrow of type NONE, with every other property
    // left at its field default.
    this(ArrowType.NONE);
  }

  /**
   * Creates an instance of {@link ArrowExtension} with the given {@link ArrowType}
   * @param arrowType The arrow's type.
   */
  public ArrowExtension( final ArrowType arrowType )
  {
    // Only the type changes; pen, paint, crop length and scale keep their field defaults.
    type = arrowType;
  }

  /**
   * Creates and arrow with given {@link ArrowType}, {@link Pen}, {@link Paint}, crop length and scale.
   * @param arrowType The type of the arrow.
   * @param arrowPen The pen to draw the arrow.
   * @param arrowPaint The paint to colorize the arrow.
   * @param arrowScale The scaling factor of the arrow.
   * @param arrowCropLength The crop length represents the length the arrow may be shorten.
   */
  public ArrowExtension(final ArrowType arrowType, final Pen arrowPen, final Paint arrowPaint, final double arrowScale, final double arrowCropLength)
  {
    // The parameters take scale before crop length, while DefaultArrow.create takes crop length
    // before scale. For example, arguments (t, p, b, 2.0, 5.0) store scale 2.0 and cropLength 5.0,
    // which later reach create as (..., 5.0, 2.0).
    type = arrowType;
    pen = arrowPen;
    paint = arrowPaint;
    scale = arrowScale;
    cropLength = arrowCropLength;
  }

  /**
   * Gets the pen to be used for displaying the arrow.
   */
  @DefaultValue(stringValue = "Black", classValue = Pens.class)
  public final Pen getPen()
  {
    return pen;
  }

  /**
   * Sets the pen to be used for displaying the arrow.
   */
  @DefaultValue(stringValue = "Black", classValue = Pens.class)
  public final void setPen( final Pen pen )
  {
    this.pen = pen;
  }

  /**
   * Gets the paint to use when filling the arrow.
   */
  @DefaultValue(stringValue = "Black", classValue = Paint.class)
  @GraphML(name = "Brush")
  public final Paint getPaint()
  {
    return paint;
  }

  /**
   * Sets the paint to use when filling the arrow.
   */
  @DefaultValue(stringValue = "Black", classValue = Paint.class)
  public final void setPaint( final Paint paint )
  {
    this.paint = paint;
  }

  /**
   * The value by which the arrow will be shortened when it connects with the edge.
   * @return the crop length.
   */
  @DefaultValue(doubleValue = 0.0, valueType = DefaultValue.ValueType.DOUBLE_TYPE)
  public final double getCropLength()
  {
    return cropLength;
  }

  /**
   * The value by which the arrow will be shortened when it connects with the edge.
   * @param cropLength The new crop length.
   */
  @DefaultValue(doubleValue = 0.0, valueType = DefaultValue.ValueType.DOUBLE_TYPE)
  public final void setCropLength( final double cropLength )
  {
    this.cropLength = cropLength;
  }

  /**
   * The scaling factor of the arrow.
   * @return the scaling factor.
   */
  @DefaultValue(doubleValue = 1.0, valueType = DefaultValue.ValueType.DOUBLE_TYPE)
  public final double getScale()
  {
    return scale;
  }

  /**
   * The scaling factor of the arrow.
   * @param scale the new scaling factor for this arrow.
   */
  @DefaultValue(doubleValue = 1.0, valueType = DefaultValue.ValueType.DOUBLE_TYPE)
  public final void setScale( final double scale )
  {
    this.scale = scale;
  }

  /**
   * Gets the type of the arrow.
   * @return The type ot the arrow.
   */
  public final ArrowType getType()
  {
    return type;
  }

  /**
   * Sets the type of the arrow.
   * @param arrowType The type of the arrow.
   */
  public final void setType( final ArrowType arrowType )
  {
    type = arrowType;
  }

  public static boolean enabled;

    @Override
  public Object provideValue(final ServiceProvider serviceProvider)
  {
    // The order here must match the signature of DefaultArrow.create, that is type, pen, paint,
    // cropLength, scale, and not the order of the five-argument constructor.
    return DefaultArrow.create(getType(), getPen(), getPaint(), getCropLength(), getScale());
  }

}
