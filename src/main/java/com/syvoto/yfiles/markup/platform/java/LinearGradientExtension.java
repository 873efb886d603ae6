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
import javafx.scene.paint.LinearGradient;
import javafx.scene.paint.Stop;

/**
 * A markup extension for {@link LinearGradient}.
 */
@Deprecated
@Internal
@XamlHelper
@Obfuscation(stripAfterObfuscation = false, exclude = true, applyToMembers = true)
public class LinearGradientExtension extends MarkupExtension {
  /**
   * The defaults match the DefaultValue annotations below, giving a diagonal gradient from the
   * top-left to the bottom-right corner of the shape, with proportional coordinates and no
   * cycling.
   */
  private PointD startPoint = new PointD(0.0, 0.0);
  private PointD endPoint = new PointD(1.0, 1.0);
  private boolean proportional = true;
  private CycleMethod cycleMethod = CycleMethod.NO_CYCLE;
  private List<Stop> stops = new ArrayList<>();


  /**
   * Initialize a new instance of the {@link LinearGradientExtension} class.
   */
  public LinearGradientExtension() {
  }

  /**
   * Initialize a new instance of the {@link LinearGradientExtension} class.
   */
  public LinearGradientExtension(LinearGradient linearGradient) {
    startPoint = new PointD(linearGradient.getStartX(), linearGradient.getStartY());
    endPoint = new PointD(linearGradient.getEndX(), linearGradient.getEndY());
    proportional = linearGradient.isProportional();
    cycleMethod = linearGradient.getCycleMethod();
    // The stop list is taken from the gradient as returned, not copied into a fresh ArrayList, so
    // later changes to it through getStops depend on what the gradient handed out.
    stops = linearGradient.getStops();
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public Object provideValue(ILookup serviceProvider) {
    // The stops are passed as held, so an empty list yields whatever LinearGradient builds from no
    // stops. With proportional set, the points are fractions of the shape's bounds; for example,
    // 0,0 to 1,0 gives a horizontal gradient.
    return new LinearGradient(
            startPoint.getX(),
            startPoint.getY(),
            endPoint.getX(),
            endPoint.getY(),
            proportional,
            cycleMethod,
            stops);
  }

  /**
   * Gets or sets two-dimensional start point used in conjunction with the end point which defines the gradient axis.
   */
  @DefaultValue(classValue = PointD.class, stringValue = "0.0,0.0")
  public PointD getStartPoint() {
    return startPoint;
  }


  /**
   * Gets or sets two-dimensional start point used in conjunction with the end point which defines the gradient axis.
   */
  @DefaultValue(classValue = PointD.class, stringValue = "0.0,0.0")
  public void setStartPoint(PointD value) {
    startPoint = value;
  }

  /**
   * Gets or sets two-dimensional end point used in conjunction with the start point which defines the gradient axis.
   */
  @DefaultValue(classValue = PointD.class, stringValue = "1.0,1.0")
  public PointD getEndPoint() {
    return endPoint;
  }

  /**
   * Gets or sets two-dimensional end point used in conjunction with the start point which defines the gradient axis.
   */
  @DefaultValue(classValue = PointD.class, stringValue = "1.0,1.0")
  public void setEndPoint(PointD value) {
    endPoint = value;
  }

  /**
   * Gets or sets the boolean which specifies whether the values of the startX, startY, endX, and endY variables
   * are a proportion of the size of the Shape being filled or are absolute coordinates in the local coordinate
   * space of the Node. If <code>true</code>, values are expected to be in the range 0 to 1.
   */
  @DefaultValue(booleanValue = true, valueType = DefaultValue.ValueType.BOOLEAN_TYPE)
  public boolean isProportional() {
    return proportional;
  }

  /**
   * Gets or sets the boolean which specifies whether the values of the startX, startY, endX, and endY variables
   * are a proportion of the size of the Shape being filled or are absolute coordinates in the local coordinate
   * space of the Node. If <code>true</code>, values are expected to be in the range 0 to 1.
   */
  @DefaultValue(booleanValue = true, valueType = DefaultValue.ValueType.BOOLEAN_TYPE)
  public void setProportional(boolean value) {
    proportional = value;
  }

  /**
   * Gets or sets method that defines how the gradient color space is filled outside the primary cycle of the gradient pattern.
   *
   * @return one of NO_CYCLE, REFLECT, or REPEAT
   */
  @DefaultValue(
          valueType = DefaultValue.ValueType.ENUM_TYPE,
          classValue = CycleMethod.class,
          stringValue = "NO_CYCLE")
  public CycleMethod getCycleMethod() {
    return cycleMethod;
  }


  /**
   * Gets or sets method that defines how the gradient color space is filled outside the primary cycle of the gradient
   * pattern.
   * <p>Valid values are one of NO_CYCLE, REFLECT, or REPEAT</p>
   */
  @DefaultValue(
          valueType = DefaultValue.ValueType.ENUM_TYPE,
          classValue = CycleMethod.class,
          stringValue = "NO_CYCLE")
  public void setCycleMethod(CycleMethod value) {
    cycleMethod = value;
  }

  /**
   * Gets the list of stops for this gradient.
   */
  public List<Stop> getStops() {
    return stops;
  }

  /**
   * Sets the list of stops for this gradient.
   */
  public void setStops(List<Stop> value) {
    stops = value;
  }
}
