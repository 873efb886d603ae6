/*
 * Reads edge path label model parameters back from markup. Sides and Ratio default to on-edge and
 * 0.5, and Model defaults to null. provideValue asks an EdgePathLabelModel to create a ratio
 * parameter from these values, so the result is built by the model rather than by this class.
 */
package com.syvoto.yfiles.markup.common;

import com.syvoto.yfiles.graph.ILookup;
import com.syvoto.yfiles.graph.labelmodels.EdgePathLabelModel;
import com.syvoto.yfiles.graph.labelmodels.EdgeSides;
import com.syvoto.yfiles.graph.labelmodels.ILabelModel;
import com.syvoto.yfiles.graphml.DefaultValue;
import com.syvoto.yfiles.graphml.GraphML;
import com.syvoto.yfiles.graphml.MarkupExtension;
import com.syvoto.yfiles.graphml.XamlHelper;
import com.syvoto.yfiles.utils.Internal;
import com.syvoto.yfiles.utils.Obfuscation;

/**
 * GraphML markup for a parameter of an edge path label model: the sides, the ratio along the path and the model.
 */
@Deprecated
@GraphML(name = "EdgePathLabelModelParameter")
@Internal
@Obfuscation(applyToMembers = false, stripAfterObfuscation = false, exclude = true)
@XamlHelper
public class EdgePathLabelModelParameterExtension extends MarkupExtension {
  /**
   * Default placement when the markup gives no Sides.
   */
  private EdgeSides sides = EdgeSides.ON_EDGE;
  /**
   * Default used when the markup gives no Ratio; the value is passed to the model without a range
   * check.
   */
  private double ratio = 0.5;
  private ILabelModel model;

  @XamlHelper
  public EdgePathLabelModelParameterExtension() {
  }

  @XamlHelper
  public EdgePathLabelModelParameterExtension(EdgeSides sides, double ratio, ILabelModel model) {
    this.sides = sides;
    this.ratio = ratio;
    this.model = model;
  }

  @GraphML(name = "Sides")
  @Obfuscation(exclude = true, stripAfterObfuscation = false)
  @XamlHelper
  public final EdgeSides getSides() {
    return sides;
  }

  @GraphML(name = "Sides")
  @Obfuscation(exclude = true, stripAfterObfuscation = false)
  @XamlHelper
  public final void setSides(EdgeSides value) {
    sides = value;
  }

  @GraphML(name = "Ratio")
  @Obfuscation(exclude = true, stripAfterObfuscation = false)
  @XamlHelper
  public final double getRatio() {
    return ratio;
  }

  @GraphML(name = "Ratio")
  @Obfuscation(exclude = true, stripAfterObfuscation = false)
  @XamlHelper
  public final void setRatio(double value) {
    ratio = value;
  }

  /**
   * The declared default of null matches the field's starting value and the fallback in
   * provideValue.
   */
  @DefaultValue(valueType = DefaultValue.ValueType.NULL)
  @GraphML(name = "Model")
  @Obfuscation(exclude = true, stripAfterObfuscation = false)
  @XamlHelper
  public final ILabelModel getModel() {
    return model;
  }

  @DefaultValue(valueType = DefaultValue.ValueType.NULL)
  @GraphML(name = "Model")
  @Obfuscation(exclude = true, stripAfterObfuscation = false)
  @XamlHelper
  public final void setModel(ILabelModel value) {
    model = value;
  }

  /**
   * Creates the ratio parameter on the model; without an edge path model a new default model is
   * used.
   */
  @Override
  @XamlHelper
  public Object provideValue(ILookup serviceProvider) {
    // A model of any other type is ignored rather than rejected. For example, a Model that is not
    // an EdgePathLabelModel still yields a parameter of a fresh default model. Because a new model
    // is made on each call, two parameters read without a Model do not share a model.
    EdgePathLabelModel model = this.model instanceof EdgePathLabelModel ? (EdgePathLabelModel)this.model : new EdgePathLabelModel();
    // The local model hides the field, so from here on only the chosen EdgePathLabelModel is used.
    return model.createRatioParameter(ratio, sides);
  }
}
