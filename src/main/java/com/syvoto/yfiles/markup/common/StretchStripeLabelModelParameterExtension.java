package com.syvoto.yfiles.markup.common;

import com.syvoto.yfiles.graph.ILookup;
import com.syvoto.yfiles.graph.labelmodels.ILabelModel;
import com.syvoto.yfiles.graph.labelmodels.StretchStripeLabelModel;
import com.syvoto.yfiles.graphml.DefaultValue;
import com.syvoto.yfiles.graphml.GraphML;
import com.syvoto.yfiles.graphml.MarkupExtension;
import com.syvoto.yfiles.graphml.XamlHelper;
import com.syvoto.yfiles.utils.Internal;
import com.syvoto.yfiles.utils.Obfuscation;

/**
 * Markup extension that allows creating label parameters of a {@link StretchStripeLabelModel}.
 */
@Deprecated
@GraphML(name = "StretchStripeLabelModelParameter")
@Obfuscation(stripAfterObfuscation = false, exclude = true, applyToMembers = false)
@Internal
@XamlHelper
public class StretchStripeLabelModelParameterExtension extends MarkupExtension {
  /**
   * Position defaults to NORTH, which matches the constructor without arguments.
   */
  private StretchStripeLabelModel.Position position = StretchStripeLabelModel.Position.NORTH;
  private ILabelModel model;

  /**
   * Creates a new instance of this {@link MarkupExtension} initialized with {@link StretchStripeLabelModel.Position#NORTH}.
   */
  @XamlHelper
  public StretchStripeLabelModelParameterExtension() {
  }

  /**
   * Creates a new instance of this {@link MarkupExtension} initialized with the given position.
   * @param position Specifies the initial value for the {@link #getPosition() Position} property.
   */
  @XamlHelper
  public StretchStripeLabelModelParameterExtension(final StretchStripeLabelModel.Position position) {
    this.position = position;
  }

  /**
   * Creates a new instance of this {@link MarkupExtension} initialized with the given position and model.
   * A model that is the model of {@link StretchStripeLabelModel#NORTH} is stored as <code>null</code>.
   * @param position Specifies the initial value for the {@link #getPosition() Position} property.
   * @param model Specifies the value for the {@link #setModel(ILabelModel) Model} property.
   * See that property for more explanation.
   */
  @XamlHelper
  public StretchStripeLabelModelParameterExtension(
      final StretchStripeLabelModel.Position position, final ILabelModel model) {
    this.position = position;
    // The model shared by NORTH is stored as null, since provideValue falls back to that same
    // model. Keeping it null lets the Model property stay at its null default on write.
    this.model = model == StretchStripeLabelModel.NORTH.getModel() ? null : model;
  }

  /**
   * Gets the label model the created parameters should belong to.
   * @return The model used for parameters created by this extension, or <code>null</code>.
   */
  @DefaultValue(
          valueType = DefaultValue.ValueType.NULL)
  @GraphML(name = "Model")
  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  @XamlHelper
  public final ILabelModel getModel() {
    return model;
  }

  /**
   * Sets the label model the created parameters should belong to.
   * <p>
   * When {@link #provideValue(ILookup)} is called, it tests whether or not the <em>model</em>
   * is a {@link StretchStripeLabelModel} instance. If so it creates the label parameter using it,
   * otherwise {@link StretchStripeLabelModel#NORTH}'s model is used.
   * </p>
   * @param value The model used for parameters created by this extension.
   */
  @DefaultValue(
          valueType = DefaultValue.ValueType.NULL)
  @GraphML(name = "Model")
  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  @XamlHelper
  public final void setModel(final ILabelModel value) {
    model = value;
  }

  /**
   * Gets the stripe position for the label model parameter created by this class.
   */
  @GraphML(name = "Position")
  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  @XamlHelper
  public final StretchStripeLabelModel.Position getPosition() {
    return position;
  }

  /**
   * Sets the stripe position for the label model parameter created by this class.
   */
  @GraphML(name = "Position")
  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  @XamlHelper
  public final void setPosition(final StretchStripeLabelModel.Position value) {
    position = value;
  }

  /**
   * Any model that is not a StretchStripeLabelModel, including null, is replaced by the model of
   * NORTH, so a parameter is always produced.
   */
  @Override
  @XamlHelper
  public Object provideValue(final ILookup serviceProvider) {
    final StretchStripeLabelModel slm =
        model instanceof StretchStripeLabelModel ? (StretchStripeLabelModel)model : (StretchStripeLabelModel) StretchStripeLabelModel.NORTH.getModel();
    return slm.createParameter(position);
  }
}
