package com.syvoto.yfiles.markup.common;

import com.syvoto.yfiles.graph.ILookup;
import com.syvoto.yfiles.graph.portlocationmodels.IPortLocationModel;
import com.syvoto.yfiles.graph.portlocationmodels.SegmentRatioPortLocationModel;
import com.syvoto.yfiles.graphml.DefaultValue;
import com.syvoto.yfiles.graphml.GraphML;
import com.syvoto.yfiles.graphml.MarkupExtension;
import com.syvoto.yfiles.graphml.XamlHelper;
import com.syvoto.yfiles.utils.Internal;
import com.syvoto.yfiles.utils.Obfuscation;

/**
 * Markup extension that allows creating port location parameters of a {@link SegmentRatioPortLocationModel}.
 */
@Deprecated
@GraphML(name = "SegmentRatioParameter")
@Obfuscation(stripAfterObfuscation = false, exclude = true, applyToMembers = false)
@Internal
@XamlHelper
public class SegmentRatioParameterExtension extends MarkupExtension {
  /**
   * Index and Ratio both default to 0, which puts the port at the source end of the first segment
   * when neither is set.
   */
  private int index;
  private double ratio;
  /**
   * Stays typed as the general interface so GraphML can assign any port location model; the type
   * is only checked when the value is provided.
   */
  private IPortLocationModel model;

  /**
   * Gets the port location model the created parameters should belong to.
   * @return The model used for parameters created by this extension, or <code>null</code>.
   */
  @DefaultValue(valueType = DefaultValue.ValueType.NULL)
  @GraphML(name = "Model")
  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  @XamlHelper
  public final IPortLocationModel getModel() {
    return model;
  }

  /**
   * Sets the port location model the created parameters should belong to.
   * <p></p>
   * When {@link #provideValue(com.syvoto.yfiles.graph.ILookup) provideValue} is called it tests whether or not the <em>model</em> is a
   * {@link SegmentRatioPortLocationModel} instance. If so it creates the parameter using it, otherwise
   * {@link SegmentRatioPortLocationModel#INSTANCE} is used.
   * <p></p>
   * @param value The model used for parameters created by this extension.
   */
  @DefaultValue(valueType = DefaultValue.ValueType.NULL)
  @GraphML(name = "Model")
  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  @XamlHelper
  public final void setModel(final IPortLocationModel value) {
    model = value;
  }

  /**
   * Creates a new instance of this class.
   */
  @XamlHelper
  public SegmentRatioParameterExtension() {
  }

  /**
   * Gets the index of the segment the port is placed on.
   * @return The segment index.
   */
  @DefaultValue(intValue = 0, valueType = DefaultValue.ValueType.INT_TYPE)
  @GraphML(name = "Index")
  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  @XamlHelper
  public final int getIndex() {
    return index;
  }

  /**
   * Sets the index of the segment the port is placed on.
   * @param value The segment index.
   */
  @DefaultValue(intValue = 0, valueType = DefaultValue.ValueType.INT_TYPE)
  @GraphML(name = "Index")
  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  @XamlHelper
  public final void setIndex(final int value) {
    index = value;
  }

  /**
   * Gets the ratio of the port position along the segment, measured from the source side.
   * @return The ratio.
   */
  @DefaultValue(intValue = 0, valueType = DefaultValue.ValueType.INT_TYPE)
  @GraphML(name = "Ratio")
  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  @XamlHelper
  public final double getRatio() {
    return ratio;
  }

  /**
   * Sets the ratio of the port position along the segment, measured from the source side.
   * @param value The ratio.
   */
  @DefaultValue(intValue = 0, valueType = DefaultValue.ValueType.INT_TYPE)
  @GraphML(name = "Ratio")
  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  @XamlHelper
  public final void setRatio(final double value) {
    ratio = value;
  }

  /**
   * Builds the parameter from the current Index and Ratio. A model that is null or is not a
   * SegmentRatioPortLocationModel falls back to the shared INSTANCE, so this never fails for lack
   * of a model.
   */
  @Override
  @XamlHelper
  public Object provideValue(final ILookup serviceProvider) {
    SegmentRatioPortLocationModel model = this.model instanceof SegmentRatioPortLocationModel ? 
      (SegmentRatioPortLocationModel) this.model : null;

    if (model == null) {
      model = SegmentRatioPortLocationModel.INSTANCE;
    }
    // The ratio is measured from the source side; for example Ratio 0.25 on Index 1 places the
    // port a quarter of the way along the second segment, counted from its source end.
    return model.createFromSource(getRatio(), getIndex());
  }
}
