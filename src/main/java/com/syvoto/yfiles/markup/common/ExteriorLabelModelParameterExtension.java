/*
 * Reads exterior label model parameters back from markup. Position defaults to NORTH and Model to
 * null. provideValue asks a model to create the parameter for the position, falling back to a
 * model that all such parameters share when none was set.
 */
package com.syvoto.yfiles.markup.common;

import com.syvoto.yfiles.graph.ILookup;
import com.syvoto.yfiles.graph.labelmodels.ExteriorLabelModel;
import com.syvoto.yfiles.graphml.DefaultValue;
import com.syvoto.yfiles.graphml.GraphML;
import com.syvoto.yfiles.graphml.MarkupExtension;
import com.syvoto.yfiles.graphml.XamlHelper;
import com.syvoto.yfiles.utils.Internal;
import com.syvoto.yfiles.utils.Obfuscation;

/**
 * GraphML markup for a parameter of an exterior label model: the position and the model.
 */
@Deprecated
@GraphML(name = "ExteriorLabelModelParameter")
@Internal
@Obfuscation(applyToMembers = false, stripAfterObfuscation = false, exclude = true)
@XamlHelper
public class ExteriorLabelModelParameterExtension extends MarkupExtension {
  /**
   * Default side when the markup gives no Position.
   */
  private ExteriorLabelModel.Position position = ExteriorLabelModel.Position.NORTH;
  /**
   * Optional; null makes provideValue use the model behind ExteriorLabelModel.NORTH.
   */
  private ExteriorLabelModel model;

  @XamlHelper
  public ExteriorLabelModelParameterExtension() {
  }

  @XamlHelper
  public ExteriorLabelModelParameterExtension(ExteriorLabelModel.Position position, ExteriorLabelModel model) {
    this.position = position;
    this.model = model;
  }

  @GraphML(name = "Position")
  @Obfuscation(exclude = true, stripAfterObfuscation = false)
  @XamlHelper
  public final ExteriorLabelModel.Position getPosition() {
    return position;
  }

  @GraphML(name = "Position")
  @Obfuscation(exclude = true, stripAfterObfuscation = false)
  @XamlHelper
  public final void setPosition(ExteriorLabelModel.Position value) {
    position = value;
  }

  /**
   * The declared null default matches the field's starting value, so the fallback in provideValue
   * applies when Model is absent.
   */
  @DefaultValue(valueType = DefaultValue.ValueType.NULL)
  @GraphML(name = "Model")
  @Obfuscation(exclude = true, stripAfterObfuscation = false)
  @XamlHelper
  public final ExteriorLabelModel getModel() {
    return model;
  }

  @DefaultValue(valueType = DefaultValue.ValueType.NULL)
  @GraphML(name = "Model")
  @Obfuscation(exclude = true, stripAfterObfuscation = false)
  @XamlHelper
  public final void setModel(ExteriorLabelModel value) {
    model = value;
  }

  /**
   * Creates the parameter for the position; without a model the shared model of the static
   * parameters is used.
   */
  @Override
  @XamlHelper
  public Object provideValue(ILookup serviceProvider) {
    // The fallback is the model that owns the static NORTH parameter, so every parameter read
    // without a Model shares that one instance. The cast assumes that this model is an
    // ExteriorLabelModel.
    ExteriorLabelModel model = this.model != null ? this.model : (ExteriorLabelModel)ExteriorLabelModel.NORTH.getModel();
    return model.createParameter(position);
  }
}
