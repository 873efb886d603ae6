package com.syvoto.yfiles.markup.common;

import com.syvoto.yfiles.graph.ILookup;
import com.syvoto.yfiles.graph.portlocationmodels.GenericPortLocationModel;
import com.syvoto.yfiles.graphml.DefaultValue;
import com.syvoto.yfiles.graphml.GraphML;
import com.syvoto.yfiles.graphml.MarkupExtension;
import com.syvoto.yfiles.graphml.XamlHelper;
import com.syvoto.yfiles.utils.Internal;
import com.syvoto.yfiles.utils.Obfuscation;

/**
 * Helper class for retrieving a port location model parameter from a {@link GenericPortLocationModel} in markup.
 */
@Deprecated
@GraphML(name = "GenericPortLocationParameter")
@Internal
@Obfuscation(stripAfterObfuscation = false, exclude = true, applyToMembers = false)
@XamlHelper
public final class GenericPortLocationParameterExtension extends MarkupExtension {
  /**
   * Defaults to 0, matching the declared GraphML default, so the first parameter of the model is
   * chosen when Index is left out.
   */
  private int index;
  private GenericPortLocationModel model;


  /**
   * Instantiates a new parameter extension.
   * @see GenericPortLocationParameterExtension(int, GenericPortLocationModel)
   */
  @XamlHelper
  public GenericPortLocationParameterExtension() {
  }

  /**
   * Instantiates a new parameter extension for the specified model and index.
   * @param index The zero-based index of the parameter to retrieve.
   * @param model The generic model that has the parameter.
   */
  @XamlHelper
  public GenericPortLocationParameterExtension(int index, GenericPortLocationModel model) {
    this.index = index;
    this.model = model;
  }

  /**
   * Gets the zero-based index of the parameter to retrieve.
   */
  @DefaultValue(intValue = 0, valueType = DefaultValue.ValueType.INT_TYPE)
  @GraphML(name = "Index")
  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  @XamlHelper
  public final int getIndex() {
    return index;
  }

  /**
   * Sets the zero-based index of the parameter to retrieve.
   * @param value The desired index.
   */
  @DefaultValue(intValue = 0, valueType = DefaultValue.ValueType.INT_TYPE)
  @GraphML(name = "Index")
  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  @XamlHelper
  public final void setIndex(int value) {
    index = value;
  }

  /**
   * Gets the generic model that has the parameter.
   */
  @GraphML(name = "Model")
  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  @XamlHelper
  public final GenericPortLocationModel getModel() {
    return model;
  }

  /**
   * Sets the generic model that has the parameter.
   * @param value The desired model.
   */
  @GraphML(name = "Model")
  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  @XamlHelper
  public final void setModel(GenericPortLocationModel value) {
    model = value;
  }

  /**
   * Retrieves the parameter based on the properties of this instance.
   * @param serviceProvider A service provider.
   * @return The retrieved parameter.
   */
  @Override
  @XamlHelper
  public Object provideValue(ILookup serviceProvider) {
    // Unlike the label model counterpart there is no fallback: a missing model throws
    // NullPointerException, and the index goes to the model unchecked.
    return model.getParameter(index);
  }
}
