package com.syvoto.yfiles.markup.common;

import com.syvoto.yfiles.graph.ILookup;
import com.syvoto.yfiles.graph.labelmodels.ExteriorLabelModel;
import com.syvoto.yfiles.graph.labelmodels.ILabelModel;
import com.syvoto.yfiles.graph.labelmodels.SandwichLabelModel;
import com.syvoto.yfiles.graphml.DefaultValue;
import com.syvoto.yfiles.graphml.GraphML;
import com.syvoto.yfiles.graphml.MarkupExtension;
import com.syvoto.yfiles.graphml.XamlHelper;
import com.syvoto.yfiles.utils.Internal;
import com.syvoto.yfiles.utils.Obfuscation;

/**
 * Markup extension that can be used to parameterize a {@link SandwichLabelModel}
 * for the south or north direction.
 */
@Deprecated
@GraphML(name="SandwichParameter")
@Internal
@Obfuscation(stripAfterObfuscation = false, exclude = true, applyToMembers = false)
@XamlHelper
public class SandwichParameterExtension extends MarkupExtension {
  /**
   * Starts as NORTH, matching the declared enum default.
   */
  private ExteriorLabelModel.Position position = ExteriorLabelModel.Position.NORTH;
  private ILabelModel model;

  @XamlHelper
  public SandwichParameterExtension() {}

  @XamlHelper
  public SandwichParameterExtension(ExteriorLabelModel.Position position) {
    this.position = position;
  }

  /**
   * A null or non-sandwich model here is accepted. provideValue then falls back to the model
   * behind SandwichLabelModel.SOUTH.
   */
  @XamlHelper
  public SandwichParameterExtension(ExteriorLabelModel.Position position,  ILabelModel model) {
    this.position = position;
    this.model = model;
  }

  /**
   * Gets the placement of the label, either north or south.
   */
  @DefaultValue(valueType = DefaultValue.ValueType.ENUM_TYPE, classValue = ExteriorLabelModel.Position.class, stringValue = "NORTH")
  @GraphML(name="Position")
  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  @XamlHelper
  public final ExteriorLabelModel.Position getPosition() {
    return position;
  }

  /**
   * Sets the placement of the label, either north or south.
   */
  @DefaultValue(valueType = DefaultValue.ValueType.ENUM_TYPE, classValue = ExteriorLabelModel.Position.class, stringValue = "NORTH")
  @GraphML(name="Position")
  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  @XamlHelper
  public final void setPosition(ExteriorLabelModel.Position value) {
    position = value;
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

  @Override
  @XamlHelper
  public Object provideValue(ILookup sp) {
    // Any model that is not a SandwichLabelModel, including null, is ignored.
    SandwichLabelModel sm = (model instanceof SandwichLabelModel) ? (SandwichLabelModel)model : null;

    if (sm == null) {
      // use the one of the SOUTH parameter instance
      sm = (SandwichLabelModel) SandwichLabelModel.SOUTH.getModel();
    }

    // Only NORTH yields a north parameter. Every other Position value, and null, yields a south
    // parameter.
    if (position == ExteriorLabelModel.Position.NORTH) {
      return sm.createNorthParameter();
    } else {
      // default is the south position
      return sm.createSouthParameter();
    }
  }
}
