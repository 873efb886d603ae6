/*
 * Holds the parameters of a JavaFX radial gradient as separate read/write properties, so markup
 * can set or read them one at a time, and builds an immutable RadialGradient from them in
 * provideValue. The copying constructor takes every parameter from an existing gradient. The
 * no-argument constructor starts from the field defaults, which match the DefaultValue annotations
 * on the accessors. Fields are read only when provideValue runs, so the setters may be called in
 * any order before that.
 */
package com.syvoto.yfiles.markup.platform.java;

import com.syvoto.yfiles.geometry.PointD;
import com.syvoto.yfiles.graph.ILookup;
import com.syvoto.yfiles.graphml.DefaultValue;
import com.syvoto.yfiles.graphml.MarkupExtension;
import com.syvoto.yfiles.graphml.XamlHelper;
import com.syvoto.yfiles.utils.Internal;
import com.syvoto.yfiles.utils.Obfuscation;

import java.util.ArrayList;
import java.util.List;

import javafx.scene.paint.CycleMethod;
import javafx.scene.paint.RadialGradient;
import javafx.scene.paint.Stop;

/**
 * An extension for creating <code>javafx.scene.paint.RadialGradient</code> instances.
 */
@Deprecated
@Internal @XamlHelper @Obfuscation(stripAfterObfuscation = false, exclude = true, applyToMembers = true)
public class RadialGradientExtension extends MarkupExtension
{

  public RadialGradientExtension(RadialGradient gradient) {
    this.centerPoint = new PointD(gradient.getCenterX(), gradient.getCenterY());
    this.focusAngle = gradient.getFocusAngle();
    this.focusDistance = gradient.getFocusDistance();
    this.radius = gradient.getRadius();
    this.proportional = gradient.isProportional();
    this.cycleMethod = gradient.getCycleMethod();
    // Keeps the list reference returned by getStops instead of filling the default empty list.
    this.stops = gradient.getStops();
  }

  public RadialGradientExtension() {
  }

  /**
   * Focus angle and focus distance are not initialized, so they start at 0.0, as Java doubles do.
   */
  private PointD centerPoint = new PointD(0.0, 0.0);
  private double focusAngle;
  private double focusDistance;
  private double radius = 1.0;
  private boolean proportional = true;
  private CycleMethod cycleMethod = CycleMethod.NO_CYCLE;
  /**
   * Starts empty, so a gradient built without any stops is passed to RadialGradient with an empty
   * list.
   */
  private List<Stop> stops = new ArrayList<>();

  /**
   * The string 0.0,0.0 describes the same point as the field initializer, so a default center can
   * be left out of markup.
   */
  @DefaultValue(classValue = PointD.class, stringValue = "0.0,0.0")
  public PointD getCenterPoint() {
    return centerPoint;
  }

  @DefaultValue(classValue = PointD.class, stringValue = "0.0,0.0")
  public void setCenterPoint(PointD centerPoint) {
    this.centerPoint = centerPoint;
  }

  public double getFocusAngle() {
    return focusAngle;
  }

  public void setFocusAngle(double focusAngle) {
    this.focusAngle = focusAngle;
  }

  public double getFocusDistance() {
    return focusDistance;
  }

  public void setFocusDistance(double focusDistance) {
    this.focusDistance = focusDistance;
  }

  @DefaultValue(valueType = DefaultValue.ValueType.DOUBLE_TYPE, doubleValue = 1.0)
  public double getRadius() {
    return radius;
  }

  @DefaultValue(valueType = DefaultValue.ValueType.DOUBLE_TYPE, doubleValue = 1.0)
  public void setRadius(double radius) {
    this.radius = radius;
  }

  @DefaultValue(valueType = DefaultValue.ValueType.BOOLEAN_TYPE, booleanValue = true)
  public boolean isProportional() {
    return proportional;
  }

  @DefaultValue(valueType = DefaultValue.ValueType.BOOLEAN_TYPE, booleanValue = true)
  public void setProportional(boolean proportional) {
    this.proportional = proportional;
  }

  @DefaultValue(valueType = DefaultValue.ValueType.ENUM_TYPE, classValue = CycleMethod.class, stringValue = "NO_CYCLE")
  public CycleMethod getCycleMethod() {
    return cycleMethod;
  }

  @DefaultValue(valueType = DefaultValue.ValueType.ENUM_TYPE, classValue = CycleMethod.class, stringValue = "NO_CYCLE")
  public void setCycleMethod(CycleMethod cycleMethod) {
    this.cycleMethod = cycleMethod;
  }

  public List<Stop> getStops() {
    return stops;
  }

  public void setStops(List<Stop> stops) {
    this.stops = stops;
  }

  @Override
  public Object provideValue(ILookup serviceProvider) {
    // RadialGradient takes the focus values first and then the center x and y, so centerPoint is
    // split into its two coordinates here. A null centerPoint passed to setCenterPoint fails here
    // with a NullPointerException. With all defaults, the gradient is centered at (0,0) with
    // radius 1.0, both measured relative to the bounds of the filled shape because proportional is
    // true.
    return new RadialGradient(focusAngle, focusDistance,
        centerPoint.getX(), centerPoint.getY(),
        radius, proportional,
        cycleMethod, stops);
  }
}
