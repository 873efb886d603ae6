package com.syvoto.yfiles.markup.common;

import com.syvoto.yfiles.geometry.PointD;
import com.syvoto.yfiles.graph.ILookup;
import com.syvoto.yfiles.graph.labelmodels.FreeNodeLabelModel;
import com.syvoto.yfiles.graph.labelmodels.ILabelModel;
import com.syvoto.yfiles.graphml.DefaultValue;
import com.syvoto.yfiles.graphml.GraphML;
import com.syvoto.yfiles.graphml.MarkupExtension;
import com.syvoto.yfiles.graphml.XamlHelper;
import com.syvoto.yfiles.utils.Internal;
import com.syvoto.yfiles.utils.Obfuscation;

/**
 * Markup extension that can be used to parameterize a {@link FreeNodeLabelModel}.
 * @see FreeNodeLabelModel#createParameter(PointD, PointD, PointD, PointD, double)
 */
@Deprecated
@GraphML(name="RatioAnchoredLabelModelParameter")
@Internal
@Obfuscation(stripAfterObfuscation = false, exclude = true, applyToMembers = false)
@XamlHelper
public final class RatioAnchoredLabelModelParameterExtension extends MarkupExtension {
  /**
   * These four vectors must start at the value their DefaultValue annotations declare ("0,0"), so
   * markup that leaves them out reads back the same as markup that writes the default.
   */
  private PointD layoutRatio = new PointD();
  private PointD layoutOffset = new PointD();
  private PointD labelRatio = new PointD();
  private PointD labelOffset = new PointD();
  /**
   * Starts at 0.0, in step with the declared DOUBLE_TYPE default.
   */
  private double angle;
  private ILabelModel model;

  @XamlHelper
  public RatioAnchoredLabelModelParameterExtension() {}

  /**
   * The argument order follows the four PointD arguments of createParameter, then the angle. The
   * model is stored as given and only checked later in provideValue.
   */
  @XamlHelper
  public RatioAnchoredLabelModelParameterExtension(PointD _layoutRatio, PointD _layoutOffset, PointD _labelRatio, PointD _labelOffset, double _angle, ILabelModel _model) {
    layoutRatio = _layoutRatio;
    layoutOffset = _layoutOffset;
    labelRatio = _labelRatio;
    labelOffset = _labelOffset;
    angle = _angle;
    model = _model;
  }

  
  /**
   * Gets the value of the property {@link FreeNodeLabelModel#createParameter(PointD, PointD, PointD, PointD, double)}.
   */
  @DefaultValue(stringValue = "0,0", classValue = PointD.class)
  @GraphML(name="LayoutRatio")
  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  @XamlHelper
  public final PointD getLayoutRatio() {
    return layoutRatio;
  }

  /**
   * Sets the value of the property {@link FreeNodeLabelModel#createParameter(PointD, PointD, PointD, PointD, double)}.
   */
  @DefaultValue(stringValue = "0,0", classValue = PointD.class)
  @GraphML(name="LayoutRatio")
  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  @XamlHelper
  public final void setLayoutRatio(PointD value) {
    layoutRatio = value;
  }

  
  /**
   * Gets the value of the property {@link FreeNodeLabelModel#createParameter(PointD, PointD, PointD, PointD, double)}.
   */
  @DefaultValue(stringValue = "0,0", classValue = PointD.class)
  @GraphML(name="LayoutOffset")
  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  @XamlHelper
  public final PointD getLayoutOffset() {
    return layoutOffset;
  }

  /**
   * Sets the value of the property {@link FreeNodeLabelModel#createParameter(PointD, PointD, PointD, PointD, double)}.
   */
  @DefaultValue(stringValue = "0,0", classValue = PointD.class)
  @GraphML(name="LayoutOffset")
  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  @XamlHelper
  public final void setLayoutOffset(PointD value) {
    layoutOffset = value;
  }

  
  /**
   * Gets the value of the property {@link FreeNodeLabelModel#createParameter(PointD, PointD, PointD, PointD, double)}.
   */
  @DefaultValue(stringValue = "0,0", classValue = PointD.class)
  @GraphML(name="LabelRatio")
  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  @XamlHelper
  public final PointD getLabelRatio() {
    return labelRatio;
  }

  /**
   * Sets the value of the property {@link FreeNodeLabelModel#createParameter(PointD, PointD, PointD, PointD, double)}.
   */
  @DefaultValue(stringValue = "0,0", classValue = PointD.class)
  @GraphML(name="LabelRatio")
  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  @XamlHelper
  public final void setLabelRatio(PointD value) {
    labelRatio = value;
  }

  
  /**
   * Gets the value of the property {@link FreeNodeLabelModel#createParameter(PointD, PointD, PointD, PointD, double)}.
   */
  @DefaultValue(stringValue = "0,0", classValue = PointD.class)
  @GraphML(name="LabelOffset")
  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  @XamlHelper
  public final PointD getLabelOffset() {
    return labelOffset;
  }

  /**
   * Sets the value of the property {@link FreeNodeLabelModel#createParameter(PointD, PointD, PointD, PointD, double)}.
   */
  @DefaultValue(stringValue = "0,0", classValue = PointD.class)
  @GraphML(name="LabelOffset")
  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  @XamlHelper
  public final void setLabelOffset(PointD value) {
    labelOffset = value;
  }

  
  /**
   * Gets the value of the property {@link FreeNodeLabelModel#createParameter(PointD, PointD, PointD, PointD, double)}.
   */
  @DefaultValue(doubleValue = 0.0, valueType = DefaultValue.ValueType.DOUBLE_TYPE)
  @GraphML(name="Angle")
  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  @XamlHelper
  public final double getAngle() {
    return angle;
  }

  /**
   * Sets the value of the property {@link FreeNodeLabelModel#createParameter(PointD, PointD, PointD, PointD, double)}.
   */
  @DefaultValue(doubleValue = 0.0, valueType = DefaultValue.ValueType.DOUBLE_TYPE)
  @GraphML(name="Angle")
  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  @XamlHelper
  public final void setAngle(double value) {
    angle = value;
  }

  
  /**
   * Gets the model instance that should create the parameter's model parameter.
   */
  @DefaultValue(valueType = DefaultValue.ValueType.NULL)
  @GraphML(name="Model")
  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  @XamlHelper
  public final ILabelModel getModel() {
    return model;
  }

  /**
   * Sets the model instance that should create the parameter's model parameter.
   */
  @DefaultValue(valueType = DefaultValue.ValueType.NULL)
  @GraphML(name="Model")
  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  @XamlHelper
  public final void setModel(ILabelModel value) {
    model = value;
  }

  /**
   * The lookup sp is not consulted here. The result depends only on the six properties.
   */
  @Override
  @XamlHelper
  public Object provideValue(ILookup sp) {
    // Any model that is not a FreeNodeLabelModel, including null, is ignored rather than rejected.
    // The Model property therefore has an effect only when it holds a FreeNodeLabelModel.
    FreeNodeLabelModel fm = (model instanceof FreeNodeLabelModel) ? (FreeNodeLabelModel)model : null;

    if (fm == null) {
      // Fallback for an absent or non-FreeNodeLabelModel model.
      fm = FreeNodeLabelModel.INSTANCE;
    }

    // All four vectors share the type PointD, so mixing up their order still compiles. The order
    // must stay layoutRatio, layoutOffset, labelRatio, labelOffset, then angle.
    return fm.createParameter(layoutRatio, layoutOffset, labelRatio, labelOffset, angle);
  }
}
