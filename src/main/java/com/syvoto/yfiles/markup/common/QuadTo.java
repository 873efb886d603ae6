package com.syvoto.yfiles.markup.common;

import com.syvoto.yfiles.geometry.GeneralPath;
import com.syvoto.yfiles.geometry.PointD;
import com.syvoto.yfiles.graphml.GraphML;
import com.syvoto.yfiles.graphml.XamlHelper;
import com.syvoto.yfiles.utils.Internal;
import com.syvoto.yfiles.utils.Obfuscation;

/**
 * Markup extension that can be used to add a quadratic curve segment to an
 * {@link com.syvoto.yfiles.geometry.IGeneralPath}.
 */
@Deprecated
@GraphML(name="QuadTo")
@Internal
@Obfuscation(stripAfterObfuscation = false, exclude = true, applyToMembers = false)
@XamlHelper
public final class QuadTo implements IGeneralPathBuilderSupport {
  /**
   * Both points start as a default PointD, so markup that omits Point or ControlPoint still
   * produces a segment instead of failing.
   */
  private PointD point = new PointD();
  private PointD controlPoint = new PointD();

  @XamlHelper
  public QuadTo() {}

  
  /**
   * Gets the end point of the quadratic Bezier curve.
   */
  @GraphML(name="Point")
  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  @XamlHelper
  public final PointD getPoint() {
    return point;
  }

  /**
   * Sets the end point of the quadratic Bezier curve.
   */
  @GraphML(name="Point")
  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  @XamlHelper
  public final void setPoint(PointD value) {
    point = value;
  }

  
  /**
   * Gets the control point of the quadratic Bezier curve.
   */
  @GraphML(name="ControlPoint")
  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  @XamlHelper
  public final PointD getControlPoint() {
    return controlPoint;
  }

  /**
   * Sets the control point of the quadratic Bezier curve.
   */
  @GraphML(name="ControlPoint")
  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  @XamlHelper
  public final void setControlPoint(PointD value) {
    controlPoint = value;
  }

  /**
   * quadTo takes the control point first and the end point second. Swapping them still compiles
   * but bends the curve through a different point. A point set to null through a setter makes this
   * throw a NullPointerException.
   */
  @Override
  public final void applyTo(GeneralPath path) {
    path.quadTo(controlPoint.x, controlPoint.y, point.x, point.y);
  }
}
