/*
 * Turns a stored Position and an optional label model into an interior label model parameter when
 * markup is read. Position starts at NORTH and Model stays null unless set. provideValue uses the
 * stored model only when it is an InteriorLabelModel; otherwise it falls back to the model behind
 * InteriorLabelModel.CENTER. It then asks that model for a parameter at the position.
 */
package com.syvoto.yfiles.markup.common;

import com.syvoto.yfiles.graph.ILookup;
import com.syvoto.yfiles.graph.labelmodels.ILabelModel;
import com.syvoto.yfiles.graph.labelmodels.InteriorLabelModel;
import com.syvoto.yfiles.graphml.DefaultValue;
import com.syvoto.yfiles.graphml.GraphML;
import com.syvoto.yfiles.graphml.MarkupExtension;
import com.syvoto.yfiles.graphml.XamlHelper;
import com.syvoto.yfiles.utils.Internal;
import com.syvoto.yfiles.utils.Obfuscation;

@Deprecated
@GraphML(name = "InteriorLabelModelParameter")
@Internal
@Obfuscation(applyToMembers = false, stripAfterObfuscation = false, exclude = true)
@XamlHelper
public class InteriorLabelModelParameterExtension extends MarkupExtension {

  private InteriorLabelModel.Position position = InteriorLabelModel.Position.NORTH;
  private ILabelModel model;

  @XamlHelper
  public InteriorLabelModelParameterExtension() {
  }

  @XamlHelper
  public InteriorLabelModelParameterExtension(InteriorLabelModel.Position position) {
    this.position = position;
  }

  @XamlHelper
  public InteriorLabelModelParameterExtension(InteriorLabelModel.Position position, ILabelModel model) {
    this.position = position;
    // A model identical to the one behind CENTER is stored as null, so the Model property stays at
    // its null default. provideValue later restores that same model from CENTER.
    this.model = model == InteriorLabelModel.CENTER.getModel() ? null : model;
  }

  @GraphML(name = "Position")
  @Obfuscation(exclude = true, stripAfterObfuscation = false)
  @XamlHelper
  public final InteriorLabelModel.Position getPosition() {
    return position;
  }

  @GraphML(name = "Position")
  @Obfuscation(exclude = true, stripAfterObfuscation = false)
  @XamlHelper
  public final void setPosition(InteriorLabelModel.Position value) {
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
    // A null model, or one of another label model type, fails the instanceof test and becomes null
    // here, so it leads to the fallback rather than a cast error.
    InteriorLabelModel model = this.model instanceof InteriorLabelModel ? (InteriorLabelModel)this.model : null;
    if (model == null) {
      model = (InteriorLabelModel)InteriorLabelModel.CENTER.getModel();
    }
    return model.createParameter(position);
  }
}
