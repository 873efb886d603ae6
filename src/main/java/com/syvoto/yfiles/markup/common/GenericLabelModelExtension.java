package com.syvoto.yfiles.markup.common;

import com.syvoto.yfiles.geometry.PointD;
import com.syvoto.yfiles.graph.ILookup;
import com.syvoto.yfiles.graph.labelmodels.FreeLabelModel;
import com.syvoto.yfiles.graph.labelmodels.GenericLabelModel;
import com.syvoto.yfiles.graph.labelmodels.ILabelCandidateDescriptor;
import com.syvoto.yfiles.graph.labelmodels.ILabelModelParameter;
import com.syvoto.yfiles.graphml.DefaultValue;
import com.syvoto.yfiles.graphml.GraphML;
import com.syvoto.yfiles.graphml.GraphMLMemberVisibility;
import com.syvoto.yfiles.graphml.MarkupExtension;
import com.syvoto.yfiles.graphml.XamlHelper;
import com.syvoto.yfiles.utils.Internal;
import com.syvoto.yfiles.utils.MapExtensions;
import com.syvoto.yfiles.utils.Obfuscation;

import java.util.ArrayList;
import java.util.Map;

/**
 * Helper class for creating a {@link GenericLabelModel} from markup.
 * @see GenericLabelModel
 */
@Deprecated
@GraphML(name = "GenericLabelModel", contentProperty = "Parameters")
@Internal
@Obfuscation(stripAfterObfuscation = false, exclude = true, applyToMembers = false)
@XamlHelper
public class GenericLabelModelExtension extends MarkupExtension {
  /**
   * A single shared parameter used when no usable entry exists: an empty list, an out-of-range
   * Default, an entry of another type or a null parameter.
   */
  static final ILabelModelParameter defaultParameter = FreeLabelModel.INSTANCE.createAbsolute(PointD.ORIGIN, 0.0);
  private int defaultIndex;
  private ArrayList<Object> parameters = new ArrayList<Object>();


  /**
   * Instantiates a new model extension.
   * @see GenericLabelModelExtension(ILabelModelParameter, ArrayList&lt;ILabelModelParameter&gt;)
   */
  @XamlHelper
  public GenericLabelModelExtension() {
  }

  /**
   * Instantiates a new model extension.
   * @param parameter The first initial parameter available.
   * @see GenericLabelModelExtension(ILabelModelParameter, ArrayList&lt;ILabelModelParameter&gt;)
   */
  @XamlHelper
  public GenericLabelModelExtension(ILabelModelParameter parameter) {
    // Entries made by the constructors are map entries with a null descriptor, while markup may
    // add GenericLabelModelParameterPair or plain parameters; provideValue has to handle all of
    // them.
    parameters.add(MapExtensions.createMapEntry(parameter, null));
  }

  /**
   * Instantiates a new model extension.
   * @param parameter The first initial parameter available.
   * @param rest The rest of the available parameters.
   */
  @XamlHelper
  public GenericLabelModelExtension(ILabelModelParameter parameter, ArrayList<ILabelModelParameter> rest) {
    parameters.add(MapExtensions.createMapEntry(parameter, null));
    for (ILabelModelParameter item : rest ) {
      parameters.add(MapExtensions.createMapEntry(item, null));
    }
  }

  /**
   * Gets the list with all parameters that can be used with the generic model.
   */
  @GraphML(name = "Parameters", visibility = GraphMLMemberVisibility.CONTENT)
  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  @XamlHelper
  public final ArrayList<Object> getParameters() {
    return parameters;
  }

  /**
   * Gets the zero-based index that is the default parameter for the label model.
   * @see GenericLabelModelExtension#getParameters()
   * @see GenericLabelModelExtension#parameters
   */
  @DefaultValue(intValue = 0, valueType = DefaultValue.ValueType.INT_TYPE)
  @GraphML(name = "Default")
  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  @XamlHelper
  public final int getDefault() {
    return defaultIndex;
  }

  /**
   * Sets the zero-based index that is the default parameter for the label model.
   * @param value The intended value.
   * @see GenericLabelModelExtension#getParameters()
   * @see GenericLabelModelExtension#parameters
   */
  @DefaultValue(intValue = 0, valueType = DefaultValue.ValueType.INT_TYPE)
  @GraphML(name = "Default")
  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  @XamlHelper
  public final void setDefault(int value) {
    defaultIndex = value;
  }

  /**
   * Creates the {@link GenericLabelModel} based on the values of this extension.
   * @param serviceProvider A service provider.
   * @return The label model.
   */
  @Override
  @XamlHelper
  public Object provideValue(ILookup serviceProvider) {
    Object defaultEntry;
    // An out-of-range index is not an error: it falls back to entry 0, or to the shared default
    // parameter when the list is empty; for example, Default 5 with three entries uses entry 0.
    if(defaultIndex < parameters.size() && defaultIndex >= 0) {
      defaultEntry = parameters.get(defaultIndex);
    } else {
      defaultEntry = (parameters.size() > 0) ? parameters.get(0) : defaultParameter;
    }
    ILabelModelParameter defaultParameter;
    ILabelCandidateDescriptor defaultDescriptor;
    if(defaultEntry instanceof GenericLabelModelParameterPair) {
      defaultParameter = ((GenericLabelModelParameterPair)defaultEntry).getParameter();
      defaultDescriptor = ((GenericLabelModelParameterPair)defaultEntry).getDescriptor();
    } else if(defaultEntry instanceof Map.Entry) {
      defaultParameter = (ILabelModelParameter)((Map.Entry<?, ?>)defaultEntry).getKey();
      defaultDescriptor = (ILabelCandidateDescriptor)((Map.Entry<?, ?>)defaultEntry).getValue();
    } else {
      // An entry of another type ends up here as the shared default parameter.
      defaultParameter = defaultEntry instanceof ILabelModelParameter ? (ILabelModelParameter)defaultEntry : GenericLabelModelExtension.defaultParameter;
      defaultDescriptor = null;
    }
    // A pair whose parameter is null also gets the shared default, with any descriptor discarded.
    if(defaultParameter == null) {
      defaultParameter = GenericLabelModelExtension.defaultParameter;
      defaultDescriptor = null;
    }
    GenericLabelModel model = new GenericLabelModel(defaultParameter, defaultDescriptor);
    for (Object item : parameters ) {
      ILabelModelParameter parameter;
      ILabelCandidateDescriptor descriptor;
      if(item instanceof GenericLabelModelParameterPair) {
        parameter = ((GenericLabelModelParameterPair)item).getParameter();
        descriptor = ((GenericLabelModelParameterPair)item).getDescriptor();
      } else if(item instanceof Map.Entry) {
        parameter = (ILabelModelParameter)((Map.Entry<?, ?>)item).getKey();
        descriptor = (ILabelCandidateDescriptor)((Map.Entry<?, ?>)item).getValue();
      } else {
        parameter = item instanceof ILabelModelParameter ? (ILabelModelParameter)item : GenericLabelModelExtension.defaultParameter;
        descriptor = null;
      }
      // The default is passed to the constructor, so it is skipped here by reference to avoid
      // adding it twice; entries that fall back to the shared default are skipped the same way
      // when it is the default.
      if(defaultParameter != parameter && parameter != null) {
        model.addParameter(parameter, descriptor);
      }
    }
    return model;
  }
}
