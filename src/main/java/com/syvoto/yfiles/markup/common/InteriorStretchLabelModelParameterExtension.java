/*
 * Turns a stored Position and an optional label model into an interior stretch label model
 * parameter when markup is read. Position starts at NORTH and Model stays null unless set.
 * provideValue uses the stored model only when it is an InteriorStretchLabelModel; otherwise it
 * uses the model behind InteriorStretchLabelModel.CENTER. It then creates a parameter at the
 * stored position from whichever model was chosen.
 */
package com.syvoto.yfiles.markup.common;

import com.syvoto.yfiles.graph.ILookup;
import com.syvoto.yfiles.graph.labelmodels.ILabelModel;
import com.syvoto.yfiles.graph.labelmodels.InteriorStretchLabelModel;
import com.syvoto.yfiles.graphml.DefaultValue;
import com.syvoto.yfiles.graphml.GraphML;
import com.syvoto.yfiles.graphml.MarkupExtension;
import com.syvoto.yfiles.graphml.XamlHelper;
import com.syvoto.yfiles.utils.Internal;
import com.syvoto.yfiles.utils.Obfuscation;

@Deprecated
@GraphML(name = "InteriorStretchLabelModelParameter")
@Internal
@Obfuscation(applyToMembers = false, stripAfterObfuscation = false, exclude = true)
@XamlHelper
public class InteriorStretchLabelModelParameterExtension extends MarkupExtension {

  /**
   * Starting at NORTH keeps a fresh extension in step with the NORTH default declared on the
   * Position accessors.
   */
  private InteriorStretchLabelModel.Position position = InteriorStretchLabelModel.Position.NORTH;
  private ILabelModel model;

  @XamlHelper
  public InteriorStretchLabelModelParameterExtension() {
  }

  @XamlHelper
  public InteriorStretchLabelModelParameterExtension(InteriorStretchLabelModel.Position position) {
    this.position = position;
  }

  @XamlHelper
  public InteriorStretchLabelModelParameterExtension(InteriorStretchLabelModel.Position position, ILabelModel model) {
    this.position = position;
    // Passing the same model that backs CENTER stores null, which leaves Model at its declared
    // null default. provideValue falls back to exactly that model, so the resulting parameter does
    // not change.
    this.model = model == InteriorStretchLabelModel.CENTER.getModel() ? null : model;
  }

  @DefaultValue(classValue = InteriorStretchLabelModel.Position.class, valueType = DefaultValue.ValueType.ENUM_TYPE, stringValue = "NORTH")
  @GraphML(name = "Position")
  @Obfuscation(exclude = true, stripAfterObfuscation = false)
  @XamlHelper
  public final InteriorStretchLabelModel.Position getPosition() {
    return position;
  }

  @DefaultValue(classValue = InteriorStretchLabelModel.Position.class, valueType = DefaultValue.ValueType.ENUM_TYPE, stringValue = "NORTH")
  @GraphML(name = "Position")
  @Obfuscation(exclude = true, stripAfterObfuscation = false)
  @XamlHelper
  public final void setPosition(InteriorStretchLabelModel.Position value) {
    position = value;
  }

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

  @Override
  @XamlHelper
  public Object provideValue(ILookup serviceProvider) {
    // Anything that is not an InteriorStretchLabelModel, including null, yields null here, so the
    // fallback below decides the model.
    InteriorStretchLabelModel model = this.model instanceof InteriorStretchLabelModel ? (InteriorStretchLabelModel)this.model : null;
    if (model == null) {
      model = (InteriorStretchLabelModel)InteriorStretchLabelModel.CENTER.getModel();
    }
    return model.createParameter(position);
  }
}
