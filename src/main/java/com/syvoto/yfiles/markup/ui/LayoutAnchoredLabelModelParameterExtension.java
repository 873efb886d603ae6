/*
 * Builds a label parameter that places a node label relative to the top-left corner of the node's
 * layout, using an offset and a rotation angle. The offset is copied on every entry and exit.
 * provideValue uses the given model only if it is a FreeNodeLabelModel and otherwise uses that
 * type's shared instance.
 */
package com.syvoto.yfiles.markup.ui;

import com.syvoto.util.ServiceProvider;
import com.syvoto.util.annotation.DefaultValue;
import com.syvoto.util.annotation.Obfuscation;
import com.syvoto.yfiles.drawing.FreeNodeLabelModel;
import com.syvoto.yfiles.geometry.PointD;
import com.syvoto.yfiles.graph.ILabelModel;
import com.syvoto.yfiles.graph.ILabelModelParameter;
import com.syvoto.yfiles.system.MarkupExtension;
import com.syvoto.yfiles.system.MarkupExtensionReturnType;

@MarkupExtensionReturnType(ILabelModelParameter.class)
@Obfuscation(stripAfterObfuscation = false, exclude = true, applyToMembers = true)
public final class LayoutAnchoredLabelModelParameterExtension extends MarkupExtension
{

  /**
   * A default-constructed offset, which is what the declared markup default "0,0" describes.
   */
  private PointD offset = new PointD();
  private double angle;
  private ILabelModel model;

  /**
   * Creates a new instance of {@link LayoutAnchoredLabelModelParameterExtension}.
   */
  public LayoutAnchoredLabelModelParameterExtension()
  {
  }

  /**
   * Creates a new instance of <code>LayoutAnchoredLabelModelParameterExtension</code>.
   * @param offset the <code>offset</code> to set.
   * @param angle the <code>angle</code> to set.
   * @param model the <code>model</code> to set.
   */
  public LayoutAnchoredLabelModelParameterExtension(final PointD offset, final double angle, final ILabelModel model)
  {
    // The offset argument must be non-null, because it is cloned; angle and model are stored as
    // given.
    this.offset = offset.clone();
    this.angle = angle;
    this.model = model;
  }

  @DefaultValue(classValue = PointD.class, stringValue = "0,0")
  public final PointD getOffset()
  {
    // Returns a copy, so callers cannot modify the stored offset through it.
    return offset.clone();
  }

  @DefaultValue(classValue = PointD.class, stringValue = "0,0")
  public final void setOffset(final PointD offset)
  {
    this.offset = offset.clone();
  }

  @DefaultValue(doubleValue = 0.0, valueType = DefaultValue.ValueType.DOUBLE_TYPE)
  public final double getAngle()
  {
    return angle;
  }

  @DefaultValue(doubleValue = 0.0, valueType = DefaultValue.ValueType.DOUBLE_TYPE)
  public final void setAngle(final double angle)
  {
    this.angle = angle;
  }

  @DefaultValue(valueType = DefaultValue.ValueType.NULL)
  public final ILabelModel getModel()
  {
    return model;
  }

  @DefaultValue(valueType = DefaultValue.ValueType.NULL)
  public final void setModel(final ILabelModel model)
  {
    this.model = model;
  }

  @Override
  public Object provideValue(final ServiceProvider serviceProvider)
  {
    // A model of any other type is ignored just as null is, because only FreeNodeLabelModel
    // provides createNodeLayoutAnchored.
    FreeNodeLabelModel labelModel = null;
    if (model instanceof FreeNodeLabelModel) {
        labelModel =  (FreeNodeLabelModel)model;
    }

    if (labelModel == null) {
      labelModel = FreeNodeLabelModel.INSTANCE;
    }
    // For example, an offset of (5,10) with angle 0 puts the label's upper-left corner 5 units
    // right of and 10 units below the node's top-left corner.
    return labelModel.createNodeLayoutAnchored(offset.clone(), angle);
  }
}
