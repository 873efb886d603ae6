package com.syvoto.yfiles.system;

import com.syvoto.util.annotation.Obfuscation;

import javafx.scene.paint.Color;
import javafx.scene.paint.Paint;
import javafx.scene.shape.Shape;
import javafx.scene.shape.StrokeLineCap;
import javafx.scene.shape.StrokeLineJoin;
import javafx.scene.shape.StrokeType;

/**
 * Describes how the outline of a shape is stroked. A pen can be frozen; a frozen pen cannot be changed
 * anymore and can be shared safely.
 */
@Obfuscation(exclude = true, applyToMembers = true, stripAfterObfuscation = false)
public class Pen implements Cloneable {
  private Paint paint = Color.BLACK;
  private double thickness = 1;
  private double miterLimit = 10;
  private StrokeType strokeType = StrokeType.CENTERED;
  private StrokeLineCap lineCap = StrokeLineCap.BUTT;
  private StrokeLineJoin lineJoin = StrokeLineJoin.MITER;
  private DashStyle dashStyle = DashStyles.getSolid();
  private boolean frozen;

  /**
   * Creates a black pen of thickness 1.
   */
  public Pen() {
  }

  public Pen(Paint paint) {
    this.paint = paint;
  }

  public Pen(Paint paint, double thickness) {
    this.paint = paint;
    this.thickness = thickness;
  }

  public final Paint getPaint() {
    return paint;
  }

  public final double getThickness() {
    return thickness;
  }

  public final void setThickness(double value) {
    checkMutability();
    thickness = value;
  }

  public final double getMiterLimit() {
    return miterLimit;
  }

  public final void setMiterLimit(double value) {
    checkMutability();
    miterLimit = value;
  }

  public final StrokeType getStrokeType() {
    return strokeType;
  }

  public final void setStrokeType(StrokeType value) {
    checkMutability();
    strokeType = value;
  }

  public final StrokeLineCap getLineCap() {
    return lineCap;
  }

  public final StrokeLineJoin getLineJoin() {
    return lineJoin;
  }

  public final DashStyle getDashStyle() {
    return dashStyle;
  }

  public final void setDashStyle(DashStyle value) {
    checkMutability();
    dashStyle = value;
  }

  /**
   * Freezes this pen, so that it cannot be changed anymore.
   */
  public final void freeze() {
    frozen = true;
  }

  private void checkMutability() {
    if (frozen) {
      throw new IllegalStateException("The pen is frozen.");
    }
  }

  /**
   * Returns a copy of this pen; a frozen pen is returned as it is, since it cannot change.
   */
  @Override
  public Pen clone() {
    return frozen ? this : cloneCurrentValue();
  }

  /**
   * Returns an unfrozen copy of this pen, also if this pen is frozen.
   */
  public final Pen cloneCurrentValue() {
    Pen clone = new Pen(paint, thickness);
    clone.miterLimit = miterLimit;
    clone.strokeType = strokeType;
    clone.lineCap = lineCap;
    clone.lineJoin = lineJoin;
    clone.dashStyle = dashStyle;
    return clone;
  }

  /**
   * Gives the shape the stroke this pen describes; a pen without paint removes the stroke.
   * @return the shape.
   */
  public Shape styleShape(Shape shape) {
    if (paint == null) {
      shape.setStroke(null);
      return shape;
    }
    shape.setStroke(paint);
    shape.setStrokeWidth(thickness);
    shape.setStrokeType(strokeType);
    shape.setStrokeLineJoin(lineJoin);
    shape.setStrokeMiterLimit(miterLimit);
    shape.getStrokeDashArray().clear();
    double[] dashes = dashStyle != null ? dashStyle.getDashes() : new double[0];
    if (dashes.length > 0) {
      // dash lengths are relative to the thickness
      for (double dash : dashes) {
        shape.getStrokeDashArray().add(dash * thickness);
      }
      shape.setStrokeDashOffset(dashStyle.getOffset() * thickness);
    }
    shape.setStrokeLineCap(lineCap);
    return shape;
  }
}
