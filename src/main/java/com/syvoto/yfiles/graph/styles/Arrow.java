package com.syvoto.yfiles.graph.styles;

import com.syvoto.yfiles.geometry.PointD;
import com.syvoto.yfiles.graph.IEdge;
import com.syvoto.yfiles.graphml.DefaultValue;
import com.syvoto.yfiles.utils.ICloneable;
import com.syvoto.yfiles.utils.NumberExtensions;
import com.syvoto.yfiles.utils.Obfuscation;
import com.syvoto.yfiles.utils.StringExtensions;
import com.syvoto.yfiles.view.IBoundsProvider;
import com.syvoto.yfiles.view.IVisualCreator;
import com.syvoto.yfiles.view.Pen;

import java.util.Objects;

import javafx.scene.paint.Color;
import javafx.scene.paint.Paint;

/**
 * Mutable configuration that delegates length, visuals and bounds to a frozen arrow built lazily
 * from its current settings; the frozen arrow is cached until a setter changes a value.
 */
@Obfuscation(applyToMembers = false, exclude = true, stripAfterObfuscation = false)
public final class Arrow implements IArrow, ICloneable, Cloneable {
  private ArrowType type = ArrowType.DEFAULT;
  /**
   * Cached result of ensureFrozen; every setter clears it on an actual change, so it always
   * reflects the current type, pen, paint, crop length and scale.
   */
  private IArrow frozenArrow;
  private double cropLength;
  private double scale = 1;
  private Pen pen;
  private Paint paint;

  /**
   * Creates a new arrow with default settings.
   */
  public Arrow() {
  }

  /**
   * Creates a new arrow of type {@link ArrowType#DEFAULT} with the
   * given color.
   * @param color The color used for the filling and the outline of the arrow.
   */
  public Arrow(Color color) {
    this.paint = color;
    // The outline pen shares the fill color with width 1 and is frozen so that later callers
    // cannot alter a pen this arrow hands out.
    this.pen = new Pen(this.paint, 1);
    this.pen.freeze();
  }

  /**
   * Creates a new arrow of the given {@link ArrowType}.
   * @param type The type of the arrow.
   */
  public Arrow(ArrowType type) {
    setType(type);
  }

  /**
   * Creates a new arrow of the given {@link ArrowType} and the specified color.
   * @param color The color used for the filling of the arrow.
   * @param type The type of the arrow.
   */
  public Arrow(ArrowType type, Color color) {
    // The color constructor runs first so the pen and paint exist before the type is applied.
    this(color);
    setType(type);
  }

  /**
   * Creates a new arrow of the given {@link ArrowType}.
   * @param pen The pen for drawing the outline.
   * @param paint The paint for filling the interior, if available.
   * @param type The type of the arrow
   */
  public Arrow(ArrowType type, Pen pen, Paint paint) {
    // The type is set first; paint and pen follow through the setters, which also clear the cache.
    this(type);
    setPaint(paint);
    setPen(pen);
  }

  /**
   * Creates a new arrow of the given {@link ArrowType} and the specified cropping length and scale.
   * @param cropLength The crop length of the arrow.
   * @param scale The scale of the arrow.
   * @param color The color used for the filling of the arrow.
   * @param type The type of the arrow.
   */
  public Arrow(ArrowType type, Color color, double cropLength, double scale) {
    this(type, color);
    setScale(scale);
    setCropLength(cropLength);
  }

  /**
   * Creates a new arrow of the given {@link ArrowType} and the specified cropping length and scale.
   * @param pen The pen for drawing the outline.
   * @param paint The paint for filling the interior, if available.
   * @param cropLength The crop length of the arrow.
   * @param scale The scale of the arrow.
   * @param type The type of the arrow.
   */
  public Arrow(ArrowType type, Pen pen, Paint paint, double cropLength, double scale) {
    this(type, pen, paint);
    setScale(scale);
    setCropLength(cropLength);
  }

  /**
   * The type of arrow.
   */
  @DefaultValue(valueType = DefaultValue.ValueType.ENUM_TYPE, classValue = ArrowType.class, stringValue = "DEFAULT")
  @Obfuscation(exclude = true, stripAfterObfuscation = false)
  public final ArrowType getType() {
    return type;
  }

  @DefaultValue(valueType = DefaultValue.ValueType.ENUM_TYPE, classValue = ArrowType.class, stringValue = "DEFAULT")
  @Obfuscation(exclude = true, stripAfterObfuscation = false)
  public final void setType(ArrowType value) {
    // Reference comparison: setting the same enum constant leaves the cached frozen arrow intact.
    if (type != value) {
      frozenArrow = null;
      type = value;
    }
  }

  /**
   * The scale of the arrow. The default value is 1.0.
   */
  @DefaultValue(doubleValue = 1.0, valueType = DefaultValue.ValueType.DOUBLE_TYPE)
  @Obfuscation(exclude = true, stripAfterObfuscation = false)
  public final double getScale() {
    return scale;
  }

  @DefaultValue(doubleValue = 1.0, valueType = DefaultValue.ValueType.DOUBLE_TYPE)
  @Obfuscation(exclude = true, stripAfterObfuscation = false)
  public final void setScale(double value) {
    // Exact double comparison, so only a changed value invalidates the cache; NaN never compares
    // equal and always clears it.
    if (scale != value) {
      frozenArrow = null;
      scale = value;
    }
  }

  /**
   * The pen for drawing the outline of the arrow.
   */
  @DefaultValue(valueType = DefaultValue.ValueType.NULL)
  @Obfuscation(exclude = true, stripAfterObfuscation = false)
  public final Pen getPen() {
    return pen;
  }

  @DefaultValue(valueType = DefaultValue.ValueType.NULL)
  @Obfuscation(exclude = true, stripAfterObfuscation = false)
  public final void setPen(Pen value) {
    // Identity check, not equals, so an equal but distinct pen still rebuilds the frozen arrow.
    if (pen != value) {
      frozenArrow = null;
      pen = value;
    }
  }

  /**
   * The paint for filling the interior of the arrow.
   */
  @DefaultValue(valueType = DefaultValue.ValueType.NULL)
  @Obfuscation(exclude = true, stripAfterObfuscation = false)
  public final Paint getPaint() {
    return paint;
  }

  @DefaultValue(valueType = DefaultValue.ValueType.NULL)
  @Obfuscation(exclude = true, stripAfterObfuscation = false)
  public final void setPaint(Paint value) {
    if (paint != value) {
      frozenArrow = null;
      paint = value;
    }
  }

  /**
   * The crop length of the arrow. The default value is 0.0.
   */
  @Override
  @DefaultValue(doubleValue = 0.0, valueType = DefaultValue.ValueType.DOUBLE_TYPE)
  @Obfuscation(exclude = true, stripAfterObfuscation = false)
  public final double getCropLength() {
    return cropLength;
  }

  /**
   * Setter of {@link #getCropLength() cropLength} property
   */
  @DefaultValue(doubleValue = 0.0, valueType = DefaultValue.ValueType.DOUBLE_TYPE)
  @Obfuscation(exclude = true, stripAfterObfuscation = false)
  public final void setCropLength(double value) {
    if (cropLength != value) {
      frozenArrow = null;
      cropLength = value;
    }
  }

  /**
   * The length of the arrow.
   */
  @Override
  @Obfuscation(exclude = true, stripAfterObfuscation = false)
  public final double getLength() {
    ensureFrozen();
    return frozenArrow.getLength();
  }

  /**
   * Lazily creates the frozen arrow if it does not exist yet.
   */
  private void ensureFrozen() {
    if (frozenArrow == null) {
      // Snapshot of the current settings; later changes take effect only after a setter clears the
      // cache.
      frozenArrow = DefaultArrow.createArrow(type, pen, paint, cropLength, scale);
    }
  }

  @Override
  public final IVisualCreator getVisualCreator(IEdge edge, boolean atSource, PointD portLocation, PointD opposite) {
    ensureFrozen();
    return frozenArrow.getVisualCreator(edge, atSource, portLocation, opposite);
  }

  @Override
  public final IBoundsProvider getBoundsProvider(IEdge edge, boolean atSource, PointD portLocation, PointD opposite) {
    ensureFrozen();
    return frozenArrow.getBoundsProvider(edge, atSource, portLocation, opposite);
  }

  /**
   * Compares this instance for equality with the given other instance.
   * @param other The other instance.
   * @return <code>true</code> if the given other instance is equal to this instance, <code>false</code> otherwise.
   */
  public final boolean equals(Arrow other) {
    if (null == other) {
      return false;
    }
    if (this == other) {
      return true;
    }
    // Crop length and scale are compared with ==, so NaN values make two arrows unequal while
    // hashCode still matches them.
    return (java.util.Objects.equals(other.type, type)
      && other.cropLength == cropLength
      && other.scale == scale
      && java.util.Objects.equals(other.pen, pen)
      && java.util.Objects.equals(other.paint, paint));

  }

  /**
   * Compares this instance for equality with the given other instance.
   * @param other The other instance.
   * @return <code>true</code> if the given other instance is equal to this instance, <code>false</code> otherwise.
   */
  @Override
  public boolean equals(Object other) {
    if (null == other) {
      return false;
    }
    if (this == other) {
      return true;
    }
    // Exact class check; the class is final, so this equals instanceof but stays symmetric.
    if (other.getClass() != Arrow.class) {
      return false;
    }
    return equals((Arrow)other);
  }

  /**
   * Returns the hashcode of this instance.
   * @return The hashcode of this instance.
   */
  @Override
  public int hashCode() {
    int hashCode;
    // Same 397 multiply-xor scheme over the fields used in equals; type is never null unless
    // setType(null) was called, which would throw here.
    hashCode = type.hashCode();
    hashCode = (hashCode*397) ^ NumberExtensions.hashCode(cropLength);
    hashCode = (hashCode*397) ^ NumberExtensions.hashCode(scale);
    hashCode = (hashCode*397) ^ (pen != null ? pen.hashCode() : 0);
    hashCode = (hashCode*397) ^ (paint != null ? paint.hashCode() : 0);
    return hashCode;
  }

  /**
   * Returns a shallow copy of this instance.
   * @return a shallow copy of this instance.
   */
  @Override
  public final Arrow clone() {
    try {
      // Shallow copy: the clone shares pen, paint and the cached frozen arrow with this instance.
      return (Arrow)super.clone();
    } catch (CloneNotSupportedException e) {
      throw new RuntimeException("Class doesn't implement java.lang.Cloneable");
    }
  }

  /**
   * Returns the frozen representation for this instance.
   * @return the frozen representation for this instance.
   */
  public final IArrow getAsFrozen() {
    // Returns the cached instance, so repeated calls without changes return the same object.
    ensureFrozen();
    return frozenArrow;
  }

  @Override
  public String toString() {
    // Only the type is shown; two unequal arrows can print alike.
    return StringExtensions.format("Arrow[Type: {0}]", type);
  }
}
