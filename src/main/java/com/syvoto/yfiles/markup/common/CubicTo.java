package com.syvoto.yfiles.markup.common;

import com.syvoto.yfiles.geometry.GeneralPath;
import com.syvoto.yfiles.geometry.PointD;
import com.syvoto.yfiles.graphml.GraphML;
import com.syvoto.yfiles.graphml.XamlHelper;
import com.syvoto.yfiles.utils.Internal;
import com.syvoto.yfiles.utils.Obfuscation;

/**
 * Markup extension that can be used to add a cubic curve segment to an
 * {@link com.syvoto.yfiles.geometry.IGeneralPath}.
 */
@Deprecated
@GraphML(name="CubicTo")
@Internal
@Obfuscation(stripAfterObfuscation = false, exclude = true, applyToMembers = false)
@XamlHelper
public final class CubicTo implements IGeneralPathBuilderSupport {
  private PointD point = new PointD();
  private PointD controlPoint1 = new PointD();
  private PointD controlPoint2 = new PointD();

  @XamlHelper
  public CubicTo() {}

  /**
   * Gets the end point of the cubic Bezier curve.
   */
  @GraphML(name="Point")
  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  @XamlHelper
  public final PointD getPoint() {
    return point;
  }

  /**
   * Sets the end point of the cubic Bezier curve.
   */
  @GraphML(name="Point")
  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  @XamlHelper
  public final void setPoint(PointD value) {
    point = value;
  }

  /**
   * Gets the first control point of the cubic Bezier curve.
   */
  @GraphML(name="ControlPoint1")
  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  @XamlHelper
  public final PointD getControlPoint1() {
    return controlPoint1;
  }

  /**
   * Sets the first control point of the cubic Bezier curve.
   */
  @GraphML(name="ControlPoint1")
  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  @XamlHelper
  public final void setControlPoint1(PointD value) {
    controlPoint1 = value;
  }

  /**
   * Gets the second control point of the cubic Bezier curve.
   */
  @GraphML(name="ControlPoint2")
  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  @XamlHelper
  public final PointD getControlPoint2() {
    return controlPoint2;
  }

  /**
   * Sets the second control point of the cubic Bezier curve.
   */
  @GraphML(name="ControlPoint2")
  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  @XamlHelper
  public final void setControlPoint2(PointD value) {
    controlPoint2 = value;
  }

  @Override
  public final void applyTo(GeneralPath path) {
    path.cubicTo(controlPoint1.x, controlPoint1.y, controlPoint2.x, controlPoint2.y, point.x, point.y);
  }
}
