package com.syvoto.yfiles.markup.common;

import com.syvoto.yfiles.graph.ILookup;
import com.syvoto.yfiles.graph.labelmodels.GenericLabelModel;
import com.syvoto.yfiles.graphml.DefaultValue;
import com.syvoto.yfiles.graphml.GraphML;
import com.syvoto.yfiles.graphml.MarkupExtension;
import com.syvoto.yfiles.graphml.XamlHelper;
import com.syvoto.yfiles.utils.Internal;
import com.syvoto.yfiles.utils.Obfuscation;

/**
 * Helper class for creating the parameter of a generic label model.
 */
@Deprecated
@GraphML(name = "GenericLabelModelParameter")
@Internal
@Obfuscation(stripAfterObfuscation = false, exclude = true, applyToMembers = false)
@XamlHelper
public final class GenericLabelModelParameterExtension extends MarkupExtension {
  /**
   * Defaults to 0, matching the declared GraphML default, so the first parameter is chosen when
   * Index is left out.
   */
  private int index;
  private GenericLabelModel model;


  /**
   * Instantiates a new parameter extension.
   * @see GenericLabelModelParameterExtension(int, GenericLabelModel)
   */
  @XamlHelper
  public GenericLabelModelParameterExtension() {
  }

  /**
   * Instantiates a new parameter extension for the specified model and index.
   * @param index the zero-based index of the parameter to retrieve.
   * @param model The generic model that has the parameter.
   */
  @XamlHelper
  public GenericLabelModelParameterExtension(int index, GenericLabelModel model) {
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
  public final GenericLabelModel getModel() {
    return model;
  }

  /**
   * Sets the generic model that has the parameter.
   * @param value The desired model.
   */
  @GraphML(name = "Model")
  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  @XamlHelper
  public final void setModel(GenericLabelModel value) {
    model = value;
  }

  /**
   * Retrieves the parameter based on the properties of this instance.
   * @param serviceProvider A service provider.
   * @return The retrieved parameter; or the {@link GenericLabelModelExtension#defaultParameter} if a model wasn't specified.
   */
  @Override
  @XamlHelper
  public Object provideValue(ILookup serviceProvider) {
    // With no model this returns the shared default from GenericLabelModelExtension instead of
    // failing, which lets markup leave out the Model attribute.
    if(model == null) {
      return GenericLabelModelExtension.defaultParameter;
    }
    // The index is not checked here; an index the model does not have is handled by
    // GenericLabelModel itself.
    return model.getParameter(index);
  }
}
