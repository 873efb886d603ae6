/*
 * Turns a stored offset into a port location parameter of the node-scaled model when markup is
 * read. The offset is copied on every way in and out, so callers never share the stored point.
 */
package com.syvoto.yfiles.markup.ui;

import com.syvoto.util.ServiceProvider;
import com.syvoto.util.annotation.DefaultValue;
import com.syvoto.util.annotation.Obfuscation;
import com.syvoto.yfiles.drawing.NodeScaledPortLocationModel;
import com.syvoto.yfiles.geometry.PointD;
import com.syvoto.yfiles.graph.IPortLocationModelParameter;
import com.syvoto.yfiles.system.MarkupExtension;
import com.syvoto.yfiles.system.MarkupExtensionReturnType;

@MarkupExtensionReturnType(IPortLocationModelParameter.class)
@Obfuscation(stripAfterObfuscation = false, exclude = true, applyToMembers = true)
public class NodeScaledParameterExtension extends MarkupExtension {

  private PointD offset = new PointD();

  public NodeScaledParameterExtension() {
  }

  public NodeScaledParameterExtension(PointD offset) {
    this.offset = offset.clone();
  }


  @DefaultValue(stringValue = "0,0", classValue = PointD.class)
  public final PointD getOffset() {
    return offset.clone();
  }

  @DefaultValue(stringValue = "0,0", classValue = PointD.class)
  public final void setOffset(PointD offset) {
    this.offset = offset.clone();
  }

  @Override
  public Object provideValue(ServiceProvider provider) {
    // An offset of 0,0, which is the default, maps to the predefined NODE_CENTER_ANCHORED constant
    // instead of a new scaled parameter. For example, a freshly constructed extension returns that
    // shared instance, while an offset of 0.5,0 yields a new parameter built from a copy of the
    // point.
    if (PointD.equals(offset, PointD.getOrigin())) {
      return NodeScaledPortLocationModel.NODE_CENTER_ANCHORED;
    } else {
      return NodeScaledPortLocationModel.INSTANCE.createScaledParameter(offset.clone());
    }
  }
}
