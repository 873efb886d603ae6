package com.syvoto.yfiles.markup.common;

import com.syvoto.yfiles.graph.ILookup;
import com.syvoto.yfiles.graph.labelmodels.ILabelModel;
import com.syvoto.yfiles.graph.labelmodels.StripeLabelModel;
import com.syvoto.yfiles.graphml.DefaultValue;
import com.syvoto.yfiles.graphml.GraphML;
import com.syvoto.yfiles.graphml.MarkupExtension;
import com.syvoto.yfiles.graphml.XamlHelper;
import com.syvoto.yfiles.utils.Internal;
import com.syvoto.yfiles.utils.Obfuscation;

/**
 * Markup extension that allows creating label parameters of a {@link StripeLabelModel}.
 */
@Deprecated
@GraphML(name = "StripeLabelModelParameter")
@Obfuscation(stripAfterObfuscation = false, exclude = true, applyToMembers = false)
@Internal
@XamlHelper
public class StripeLabelModelParameterExtension extends MarkupExtension {
  /**
   * Position defaults to NORTH, which matches the constructor without arguments.
   */
  private StripeLabelModel.Position position = StripeLabelModel.Position.NORTH;
  private ILabelModel model;

  /**
   * Creates a new instance of this {@link MarkupExtension} initialized with {@link StripeLabelModel.Position#NORTH}.
   */
  @XamlHelper
  public StripeLabelModelParameterExtension() {
  }

  /**
   * Creates a new instance of this {@link MarkupExtension} initialized with the given position.
   * @param position Specifies the initial value for the {@link #getPosition() Position} property.
   */
  @XamlHelper
  public StripeLabelModelParameterExtension(final StripeLabelModel.Position position) {
    this.position = position;
  }

  /**
   * Creates a new instance of this {@link MarkupExtension} initialized with the given position and model.
   * A model that is the model of {@link StripeLabelModel#NORTH} is stored as <code>null</code>.
   * @param position Specifies the initial value for the {@link #getPosition() Position} property.
   * @param model Specifies the value for the {@link #setModel(ILabelModel) Model} property.
   * See that property for more explanation.
   */
  @XamlHelper
  public StripeLabelModelParameterExtension(
      final StripeLabelModel.Position position, final ILabelModel model) {
    this.position = position;
    // The model shared by NORTH is stored as null, since provideValue falls back to that same
    // model. Keeping it null lets the Model property stay at its null default on write.
    this.model = model == StripeLabelModel.NORTH.getModel() ? null : model;
  }

  /**
   * Gets the stripe position for the stripe label model parameter created by this class.
   */
  @GraphML(name = "Position")
  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  @XamlHelper
  public final StripeLabelModel.Position getPosition() {
    return position;
  }

  /**
   * Sets the stripe position for the stripe label model parameter created by this class.
   */
  @GraphML(name = "Position")
  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  @XamlHelper
  public final void setPosition(final StripeLabelModel.Position value) {
    position = value;
  }

  /**
   * Gets the label model the created parameters should belong to.
   * @return The model used for parameters created by this extension, or <code>null</code>.
   */
  @DefaultValue(valueType = DefaultValue.ValueType.NULL)
  @GraphML(name = "Model")
  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  @XamlHelper
  public final ILabelModel getModel() {
    return model;
  }

  /**
   * Sets the label model the created parameters should belong to.
   * <p>
   * When {@link #provideValue(com.syvoto.yfiles.graph.ILookup) provideValue} is called, it tests whether or not the <em>model</em>
   * is a {@link StripeLabelModel} instance. If so, it creates the stripe label parameter using it,
   * otherwise {@link StripeLabelModel#NORTH}'s model is used.
   * </p>
   * @param value The model used for parameters created by this extension.
   */
  @DefaultValue(valueType = DefaultValue.ValueType.NULL)
  @GraphML(name = "Model")
  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  @XamlHelper
  public final void setModel(final ILabelModel value) {
    model = value;
  }

  /**
   * Any model that is not a StripeLabelModel, including null, is replaced by the model of NORTH,
   * so a parameter is always produced.
   */
  @Override
  @XamlHelper
  public Object provideValue(final ILookup serviceProvider) {
    final StripeLabelModel slm =
        model instanceof StripeLabelModel ? (StripeLabelModel)model : (StripeLabelModel) StripeLabelModel.NORTH.getModel();
    return slm.createParameter(position);
  }
}
