/*
 * Turns a stored Position and an optional label model into an edge label parameter with nine
 * positions when markup is read. Position starts at CENTER_CENTERED and Model stays null unless
 * set. provideValue uses the stored model when it is a NinePositionsEdgeLabelModel; otherwise it
 * takes the model behind NinePositionsEdgeLabelModel.CENTER_CENTERED. It then creates a parameter
 * for the stored position.
 */
package com.syvoto.yfiles.markup.common;

import com.syvoto.yfiles.graph.ILookup;
import com.syvoto.yfiles.graph.labelmodels.ILabelModel;
import com.syvoto.yfiles.graph.labelmodels.NinePositionsEdgeLabelModel;
import com.syvoto.yfiles.graphml.DefaultValue;
import com.syvoto.yfiles.graphml.GraphML;
import com.syvoto.yfiles.graphml.MarkupExtension;
import com.syvoto.yfiles.graphml.XamlHelper;
import com.syvoto.yfiles.utils.Internal;
import com.syvoto.yfiles.utils.Obfuscation;

@Deprecated
@GraphML(name = "NinePositionsEdgeLabelModelParameter")
@Internal
@Obfuscation(applyToMembers = false, stripAfterObfuscation = false, exclude = true)
@XamlHelper
public final class NinePositionsEdgeLabelModelParameterExtension extends MarkupExtension {

  /**
   * Starting at CENTER_CENTERED keeps a fresh extension in step with the default declared on the
   * Position accessors.
   */
  private NinePositionsEdgeLabelModel.Position position = NinePositionsEdgeLabelModel.Position.CENTER_CENTERED;
  private ILabelModel model;

  @XamlHelper
  public NinePositionsEdgeLabelModelParameterExtension() {
  }

  @XamlHelper
  public NinePositionsEdgeLabelModelParameterExtension(NinePositionsEdgeLabelModel.Position position) {
    this.position = position;
  }

  @XamlHelper
  public NinePositionsEdgeLabelModelParameterExtension(NinePositionsEdgeLabelModel.Position position, ILabelModel model) {
    this.position = position;
    // Unlike the interior variants, the model is stored as given, even when it equals the model
    // behind CENTER_CENTERED. The Model property is then non-null rather than at its null default.
    this.model = model;
  }

  @DefaultValue(classValue = NinePositionsEdgeLabelModel.Position.class, valueType = DefaultValue.ValueType.ENUM_TYPE, stringValue = "CENTER_CENTERED")
  @GraphML(name = "Position")
  @Obfuscation(exclude = true, stripAfterObfuscation = false)
  @XamlHelper
  public final NinePositionsEdgeLabelModel.Position getPosition() {
    return position;
  }

  @DefaultValue(classValue = NinePositionsEdgeLabelModel.Position.class, valueType = DefaultValue.ValueType.ENUM_TYPE, stringValue = "CENTER_CENTERED")
  @GraphML(name = "Position")
  @Obfuscation(exclude = true, stripAfterObfuscation = false)
  @XamlHelper
  public final void setPosition(NinePositionsEdgeLabelModel.Position value) {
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
    // A null model or one of another type falls back to the model behind CENTER_CENTERED, so the
    // cast there guarantees the parameter comes from a NinePositionsEdgeLabelModel.
    NinePositionsEdgeLabelModel model = this.model instanceof NinePositionsEdgeLabelModel ? (NinePositionsEdgeLabelModel)this.model : null;
    if (model == null) {
      model = (NinePositionsEdgeLabelModel)NinePositionsEdgeLabelModel.CENTER_CENTERED.getModel();
    }
    return model.createParameter(position);
  }
}
