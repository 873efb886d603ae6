package com.syvoto.yfiles.markup.common;

import com.syvoto.yfiles.graph.ILookup;
import com.syvoto.yfiles.graph.portlocationmodels.GenericPortLocationModel;
import com.syvoto.yfiles.graph.portlocationmodels.IPortLocationModelParameter;
import com.syvoto.yfiles.graphml.GraphML;
import com.syvoto.yfiles.graphml.GraphMLMemberVisibility;
import com.syvoto.yfiles.graphml.MarkupExtension;
import com.syvoto.yfiles.graphml.XamlHelper;
import com.syvoto.yfiles.utils.CollectionExtensions;
import com.syvoto.yfiles.utils.Internal;
import com.syvoto.yfiles.utils.Obfuscation;

import java.util.ArrayList;

/**
 * Helper class for creating a {@link GenericPortLocationModel} from markup.
 */
@Deprecated
@GraphML(name = "GenericPortLocationModel", contentProperty = "LocationParameters")
@Internal
@Obfuscation(stripAfterObfuscation = false, exclude = true, applyToMembers = false)
@XamlHelper
public class GenericPortLocationModelExtension extends MarkupExtension {
  private final ArrayList<IPortLocationModelParameter> locationParameters = new ArrayList<IPortLocationModelParameter>();


  /**
   * Instantiates a new model extension.
   * @see GenericPortLocationModelExtension(Iterable&lt;IPortLocationModelParameter&gt;)
   */
  @XamlHelper
  public GenericPortLocationModelExtension() {
  }

  /**
   * Instantiates a new model extension.
   * @param parameters The initial set of parameters available.
   */
  @XamlHelper
  public GenericPortLocationModelExtension(Iterable<IPortLocationModelParameter> parameters) {
    // The given parameters are copied into this extension's own list, so later changes to the
    // source do not affect it.
    CollectionExtensions.addAll(locationParameters, parameters);
  }

  /**
   * Gets the collection of possible parameters for this model.
   */
  @GraphML(name = "LocationParameters", visibility = GraphMLMemberVisibility.CONTENT)
  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  @XamlHelper
  public final ArrayList<IPortLocationModelParameter> getLocationParameters() {
    // The live list is returned so the markup reader can add content children to it directly;
    // parameters added after provideValue do not reach a model already created.
    return locationParameters;
  }

  /**
   * Creates the {@link GenericPortLocationModel} based on the values of this extension.
   * @param serviceProvider A service provider.
   * @return The port location model.
   */
  @Override
  @XamlHelper
  public Object provideValue(ILookup serviceProvider) {
    // Each call builds a new model, so providing the value twice gives two separate models with
    // the same parameters.
    GenericPortLocationModel result = new GenericPortLocationModel();
    for (IPortLocationModelParameter parameter : locationParameters ) {
      // Parameters are added in list order, which fixes the indices that
      // GenericPortLocationParameterExtension later uses to look them up.
      result.addParameter(parameter);
    }
    return result;
  }
}
