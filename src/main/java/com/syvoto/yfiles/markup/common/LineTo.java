/*
 * A path step that draws a straight line from the builder's current point to the stored point when
 * applied. The point starts as a new default PointD until the Point property sets it.
 */
package com.syvoto.yfiles.markup.common;

import com.syvoto.yfiles.geometry.GeneralPath;
import com.syvoto.yfiles.geometry.PointD;
import com.syvoto.yfiles.graphml.GraphML;
import com.syvoto.yfiles.graphml.XamlHelper;
import com.syvoto.yfiles.utils.Internal;
import com.syvoto.yfiles.utils.Obfuscation;

@Deprecated
@GraphML(name = "LineTo")
@Internal
@Obfuscation(applyToMembers = false, stripAfterObfuscation = false, exclude = true)
@XamlHelper
public final class LineTo implements IGeneralPathBuilderSupport {

  private PointD point;

  @XamlHelper
  public LineTo() {
    point = new PointD();
  }

  @GraphML(name = "Point")
  @Obfuscation(exclude = true, stripAfterObfuscation = false)
  @XamlHelper
  public final PointD getPoint() {
    return point;
  }

  @GraphML(name = "Point")
  @Obfuscation(exclude = true, stripAfterObfuscation = false)
  @XamlHelper
  public final void setPoint(PointD value) {
    point = value;
  }

  @Override
  public final void applyTo(GeneralPath builder) {
    // x and y are read at apply time, so the point most recently given to setPoint is the one
    // drawn to.
    builder.lineTo(point.x, point.y);
  }
}
