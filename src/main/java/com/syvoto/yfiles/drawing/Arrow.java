/*
 * Holds an arrow's settings (shape type, scale, pen, paint and crop length) and passes rendering
 * work to a DefaultArrow built from them. ensureDelegate creates that delegate lazily on the first
 * call to getLength, getVisualCreator or getBoundsProvider. Every setter that actually changes a
 * value drops the delegate, so the next call rebuilds it from the current settings. freeze makes
 * all setters throw, and clone yields an unfrozen copy without a delegate.
 */
package com.syvoto.yfiles.drawing;

import com.syvoto.util.ICloneable;
import com.syvoto.util.NumberExtensions;
import com.syvoto.util.ObjectExtensions;
import com.syvoto.util.StringExtensions;
import com.syvoto.util.annotation.DefaultValue;
import com.syvoto.yfiles.geometry.PointD;
import com.syvoto.yfiles.graph.IEdge;
import com.syvoto.yfiles.graphml.GraphML;
import com.syvoto.yfiles.system.Pen;

import javafx.scene.paint.Paint;

/**
 * Default implementation of an Arrow.
 * The rendering of Arrow is delegated to an instance of {@link DefaultArrow} that matches the predefined
 * shape as specified by {@link ArrowType}.
 * In addition to the shape which is {@link ArrowType Arrow Type}, other properties may be set such as:
 * <dl>
 * <li> The length of which the edge curve should be cropped. See {@link com.syvoto.yfiles.drawing.Arrow#getCropLength}</li>
 * <li>The overall scale, see {@link com.syvoto.yfiles.drawing.Arrow#getScale()}.</li>
 * <li>A Pen instance, see {@link com.syvoto.yfiles.drawing.Arrow#getPen}.</li>
 * <li> A Paint instance for the arrow instance see {@link com.syvoto.yfiles.drawing.Arrow#getPaint}.</li>
 * </dl>
 */
public final class Arrow implements IArrow, ICloneable, Cloneable {

  /**
   * Default shape; the delegate stays null until ensureDelegate needs it.
   */
  private ArrowType type = ArrowType.DEFAULT;
  /**
   * Lazily built from the five settings; null means it must be rebuilt on next use.
   */
  private IArrow delegate;
  private double cropLength;
  private double scale = 1.0d;

  private Pen pen;
  private Paint paint;

  /**
   * Set by freeze and never cleared on this instance; every setter checks it first.
   */
  private boolean frozen;

  /**
   * Retrieves the type of this arrow.
   * The type specifies the shape of this <code>Arrow</code>.
   * The default value is {@link ArrowType#DEFAULT}. Note that changing
   * the type will cause the underlying drawing instance to be recreated.
   * @see DefaultArrow
   */
  @DefaultValue(classValue = ArrowType.class,stringValue = "DEFAULT",valueType = DefaultValue.ValueType.ENUM_TYPE)
  public ArrowType getType() {
    return type;
  }

  @DefaultValue(classValue = ArrowType.class,stringValue = "DEFAULT",valueType = DefaultValue.ValueType.ENUM_TYPE)
  public void setType(ArrowType value) {
    // Throws on a frozen arrow before anything changes. The delegate is dropped only when the type
    // differs, so setting the same type keeps it.
    checkNotFrozen();
    if (!(type.equals(value))) {
      delegate = null;
      this.type = value;
    }
  }

  /**
   * Gets the scale of this arrow.
   * The default value for this property is <code>1.0</code>.
   */
  @DefaultValue(doubleValue = 1.0d,valueType = DefaultValue.ValueType.DOUBLE_TYPE)
  public double getScale() {
    return scale;
  }
  @DefaultValue(doubleValue = 1.0d,valueType = DefaultValue.ValueType.DOUBLE_TYPE)
  public void setScale(double value) {
    checkNotFrozen();
    // Doubles are compared exactly; only a real change drops the delegate.
    if (this.scale != value) {
      delegate = null;
      this.scale = value;
    }
  }

  /**
   * Gets the pen used for arrow outline.
   * The default is <code>null</code>.
   * @return the pen used for the arrow outline
   */
  @DefaultValue(valueType = DefaultValue.ValueType.NULL)
  public Pen getPen() {
    return pen;
  }

  @DefaultValue(valueType = DefaultValue.ValueType.NULL)
  public
  void setPen(Pen value) {
    checkNotFrozen();
    // Pens are compared by reference here, so an equal but distinct pen still forces a rebuild.
    if (pen != value) {
      this.delegate = null;
      this.pen = value;
    }
  }

  /**
   * Gets the paint used to fill the arrow.
   * @see #setPaint(Paint)
   * The default value is <code>null</code>.
   * @return the paint used to fill the arrow
   */
  @DefaultValue(valueType = DefaultValue.ValueType.NULL)
  @GraphML(name = "Brush")
  public Paint getPaint() {
    return paint;
  }

  /**
   * Sets the paint used to fill the arrow.
   * @param value the paint used to fill the arrow
   */
  @DefaultValue(valueType = DefaultValue.ValueType.NULL)
  public void setPaint(Paint value) {
    checkNotFrozen();
    if (paint != value) {
      this.delegate = null;
      this.paint = value;
    }
  }

  /**
   * Gets the crop length.
   * The crop length determines by which amount the enclosing edge should be
   * shortened at this arrow's end.
   * @return the crop length
   * @see #setCropLength(double)
   */
  @Override
  @DefaultValue(doubleValue = 0.0d,valueType = DefaultValue.ValueType.DOUBLE_TYPE)
  public double getCropLength() {
    return cropLength;
  }
  /**
   * Sets the crop length.
   * The crop length determines by which amount the enclosing edge should be
   * shortened at this arrow's end.
   * @param value the new crop length
   * @see #getCropLength()
   */
  @DefaultValue(doubleValue = 0.0d,valueType = DefaultValue.ValueType.DOUBLE_TYPE)
  public void setCropLength(double value) {
    checkNotFrozen();
    if (this.cropLength != value) {
      this.delegate = null;
      this.cropLength = value;
    }
  }

  /**
   * Freezes the state of this instance.
   * If the arrow is frozen, subsequent calls to one of the property setters will throw an UnsupportedOperationException.
   */
  void freeze() {
    // Package-private, and there is no way to unfreeze; clone is how an editable copy is obtained.
    frozen = true;
  }

  private void checkNotFrozen(){
    if (frozen){
      throw new UnsupportedOperationException("Cannot Modify a frozen instance.");
    }
  }

    /**
   * Gets the length of the arrow.
   * @return the length of the arrow
   */
  @Override
  public double getLength() {
    ensureDelegate();
    return delegate.getLength();
  }

  /**
   * Creates instance of underlying delegate, if necessary.
   */
  private void ensureDelegate() {
    if (delegate == null) {
      // All five settings are passed, so the delegate reflects the values at its first use after
      // the last change.
      delegate = DefaultArrow.create(type,pen,paint,cropLength,scale);
    }
  }

  /**
   * Returns a visual creator that can draw and update arrow visual.
   * Forwards to the backing {@link DefaultArrow DefaultArrow} instance.
   * @param edge the edge the arrow belongs to
   * @param atSource whether this arrow is at the source point
   * @param p0 point of this arrow for the context
   * @param p1 point of this arrow for the context
   * @return a visual creator to render this visual
   */
  @Override
  public IVisualCreator getVisualCreator(IEdge edge, boolean atSource, PointD p0, PointD p1) {
    ensureDelegate();
    return delegate.getVisualCreator(edge, atSource, p0, p1);
  }

    /**
   * Returns a bounds provider that provides bounds for the arrow shape.
   * Forwards to the backing {@link DefaultArrow DefaultArrow} instance.
   * @param edge the edge the arrow belongs to
   * @param atSource whether this arrow is at the source point
   * @param p0 point of this arrow for the context
   * @param p1 point of this arrow for the context
   * @return a bounds provider to check if this visual is visible
   */
  @Override
  public IBoundsProvider getBoundsProvider(IEdge edge, boolean atSource, PointD p0, PointD p1) {
    ensureDelegate();
    return delegate.getBoundsProvider(edge, atSource, p0, p1);
  }

  /**
   * Determines whether the specified Arrow is equal to <code>this</code> instance.
   * @param arrow The arrow to compare with <code>this</code> instance.
   * @return <code>true</code> if <code>arrow</code> is the same instance as <code>this</code> or
   * has equal properties; otherwise, <code>false</code>.
   */
  public boolean equals(Arrow arrow) {
    if (null == arrow) {
      return false;
    }
    if (this == arrow) {
      return true;
    }
    // Compares the five settings only. Delegate and frozen state are ignored, so a frozen arrow
    // equals an unfrozen one with the same values.
    return ObjectExtensions.equals(arrow.type, this.type) &&
           arrow.cropLength == this.cropLength &&
           arrow.scale == this.scale &&
           ObjectExtensions.equals(arrow.pen, this.pen) &&
           ObjectExtensions.equals(arrow.paint, this.paint);
  }

  /**
   * Determines whether the specified <code>object</code> is equal to <code>this</code> instance.
   * @param object The object to compare with <code>this</code> instance.
   * Returns <code>true</code> if <code>object</code> is the same instance as <code>this</code> or
   * if <code>object</code> is an <code>Arrow</code> which is equal to <code>this</code>
   * instance; otherwise, <code>false</code>.
   */
  @Override
  public boolean equals(Object object) {
    if (null == object) {
      return false;
    }
    if (this == object) {
      return true;
    }
    // Requires the exact class; since Arrow is final, this only rejects objects of other types.
    if(object.getClass() != Arrow.class) {
      return false;
    }
    return equals((Arrow)object);
  }


  /**
   * Returns a hash code for this instance.
   */
  @Override
  public int hashCode() {
    // Folds the same five fields that equals compares, using multiplier 397 and XOR. A null pen or
    // paint contributes 0, so equal arrows hash alike.
    int result = type.hashCode();
    result = (397 * result) ^ NumberExtensions.hashCode(cropLength);
    result = (397 * result) ^ NumberExtensions.hashCode(scale);
    result = (397 * result) ^ (pen!= null?pen.hashCode():0);
    result = (397 * result) ^ (paint!= null?paint.hashCode():0);
    return result;
  }
  /**
   * {@inheritDoc}
   */
  @Override
  public Arrow clone() {
    try {
      // Object.clone makes a shallow copy that shares pen and paint. The delegate is cleared so
      // the copy builds its own, and frozen is cleared so the copy can be edited.
      Arrow that = (Arrow) super.clone();
      that.delegate = null;
      that.frozen = false;
      return that;
    } catch (CloneNotSupportedException ex) {
      // Arrow implements Cloneable, so super.clone does not throw here.
      throw new RuntimeException("Class doesn't implement java.lang.Cloneable");
    }
  }

  @Override
  public String toString() {
    // Only the type appears in the text.
    return StringExtensions.format("Arrow[Type: {0}]", type);
  }
}
