/*
 * Selects the north or south parameter of a sandwich label model from a handle position when
 * markup is read. provideValue takes the stored model if it is a SandwichLabelModel, and otherwise
 * the model behind the shared SOUTH parameter. It then returns that model's north parameter for
 * NORTH and its south parameter for every other position.
 */
package com.syvoto.yfiles.markup.ui;

import com.syvoto.util.ServiceProvider;
import com.syvoto.util.annotation.DefaultValue;
import com.syvoto.util.annotation.Obfuscation;
import com.syvoto.yfiles.drawing.SandwichLabelModel;
import com.syvoto.yfiles.graph.ILabelModel;
import com.syvoto.yfiles.graph.ILabelModelParameter;
import com.syvoto.yfiles.input.HandlePositions;
import com.syvoto.yfiles.system.MarkupExtension;
import com.syvoto.yfiles.system.MarkupExtensionReturnType;

@MarkupExtensionReturnType(ILabelModelParameter.class)
@Obfuscation(stripAfterObfuscation = false, exclude = true, applyToMembers = true)
public class SandwichParameterExtension extends MarkupExtension {
  /**
   * NORTH by default, matching the declared default of the position accessors.
   */
  private HandlePositions position = HandlePositions.NORTH;
  private ILabelModel model;

  public SandwichParameterExtension() {
  }

  public SandwichParameterExtension(HandlePositions position) {
    this.position = position;
  }

  public SandwichParameterExtension(HandlePositions position, ILabelModel model) {
    this.position = position;
    this.model = model;
  }

  @DefaultValue(valueType = DefaultValue.ValueType.ENUM_TYPE, classValue = HandlePositions.class, stringValue = "North")
  public final HandlePositions getPosition() {
    return position;
  }

  @DefaultValue(valueType = DefaultValue.ValueType.ENUM_TYPE, classValue = HandlePositions.class, stringValue = "North")
  public final void setPosition(HandlePositions position) {
    this.position = position;
  }

  @DefaultValue(valueType = DefaultValue.ValueType.NULL)
  public final ILabelModel getModel() {
    return model;
  }

  @DefaultValue(valueType = DefaultValue.ValueType.NULL)
  public final void setModel(ILabelModel model) {
    this.model = model;
  }


  @Override
  public Object provideValue(ServiceProvider provider) {
    // A model of any other type, or null, counts as unset and leads to the shared fallback below.
    SandwichLabelModel sandwichModel = this.model instanceof SandwichLabelModel ? (SandwichLabelModel) this.model : null;
    if (sandwichModel == null) {
      sandwichModel = (SandwichLabelModel) SandwichLabelModel.SOUTH.getModel();
    }

    // Only NORTH is tested. Every other position value yields the south parameter, and so does a
    // null position, since NORTH.equals(null) is false.
    if (HandlePositions.NORTH.equals(position)) {
      return sandwichModel.createNorthParameter();
    } else {
      return sandwichModel.createSouthParameter();
    }
  }
}
