/*
 * Builds an edge label parameter for one of nine fixed positions when markup is read. The position
 * and an optional model are set through the constructors or the bean-style properties.
 * provideValue turns them into a parameter: it uses the stored model only if it is a
 * NinePositionsEdgeLabelModel and otherwise takes the model behind the shared CENTER_CENTERED
 * parameter. It then asks that model for a parameter at the stored position. Nothing is cached, so
 * each call works from the current property values.
 */
package com.syvoto.yfiles.markup.ui;

import com.syvoto.util.ServiceProvider;
import com.syvoto.util.annotation.DefaultValue;
import com.syvoto.util.annotation.Obfuscation;
import com.syvoto.yfiles.drawing.NinePositionsEdgeLabelModel;
import com.syvoto.yfiles.graph.ILabelModel;
import com.syvoto.yfiles.graph.ILabelModelParameter;
import com.syvoto.yfiles.system.MarkupExtension;
import com.syvoto.yfiles.system.MarkupExtensionReturnType;

@MarkupExtensionReturnType(ILabelModelParameter.class)
@Obfuscation(stripAfterObfuscation = false, exclude = true, applyToMembers = true)
public final class NinePositionsEdgeLabelParameterExtension extends MarkupExtension {

  /**
   * Starts at CENTER_CENTERED, matching the default declared on the position accessors, so an
   * extension with no position set yields the centered parameter.
   */
  private NinePositionsEdgeLabelModel.Position position = NinePositionsEdgeLabelModel.Position.CENTER_CENTERED;
  private ILabelModel model;

  public NinePositionsEdgeLabelParameterExtension() {
  }

  public NinePositionsEdgeLabelParameterExtension(NinePositionsEdgeLabelModel.Position position) {
    this.position = position;
  }

  public NinePositionsEdgeLabelParameterExtension(NinePositionsEdgeLabelModel.Position position, ILabelModel model) {
    this.position = position;
    this.model = model;
  }

  @DefaultValue(valueType = DefaultValue.ValueType.ENUM_TYPE, classValue = NinePositionsEdgeLabelModel.Position.class, stringValue = "CenterCentered")
  public final NinePositionsEdgeLabelModel.Position getPosition() {
    return position;
  }

  @DefaultValue(valueType = DefaultValue.ValueType.ENUM_TYPE, classValue = NinePositionsEdgeLabelModel.Position.class, stringValue = "CenterCentered")
  public final void setPosition(NinePositionsEdgeLabelModel.Position position) {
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
    // A model of any other label type, or null, is ignored rather than rejected, and the fallback
    // below then applies.
    NinePositionsEdgeLabelModel model = this.model instanceof NinePositionsEdgeLabelModel ? (NinePositionsEdgeLabelModel) this.model : null;
    if (model == null) {
      model = (NinePositionsEdgeLabelModel) NinePositionsEdgeLabelModel.CENTER_CENTERED.getModel();
    }
    return model.createParameter(position);
  }
}
