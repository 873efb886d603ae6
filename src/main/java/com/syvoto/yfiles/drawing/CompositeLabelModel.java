/*
 * Combines several child label models into one. Every parameter it hands out is a
 * CompositeModelParameter that wraps a parameter of one child. Geometry, context and candidate
 * lookups are forwarded to the wrapped parameter's own model. Parameters are gathered from every
 * child that offers a provider. A best-fit search asks each child for one candidate and lets
 * DefaultLabelModelParameterFinder choose among them. With no children, FreeLabelModel.INSTANCE
 * supplies the fallback parameter.
 */
package com.syvoto.yfiles.drawing;

import com.syvoto.util.Bridge;
import com.syvoto.util.EmptyEnumerable;
import com.syvoto.util.ILookup;
import com.syvoto.util.annotation.Obfuscation;
import com.syvoto.util.annotation.SerializationVisibility;
import com.syvoto.util.annotation.SerializationVisibilityType;
import com.syvoto.yfiles.graph.DefaultLabelModelParameterFinder;
import com.syvoto.yfiles.system.ContentProperty;

/**
 * A composite {@link com.syvoto.yfiles.graph.ILabelModel label model} that allows to combine arbitrary label models
 */
@ContentProperty("LabelModels")
@Obfuscation(stripAfterObfuscation=false, exclude=true, applyToMembers=false)
public class CompositeLabelModel implements com.syvoto.yfiles.graph.ILabelModel, com.syvoto.yfiles.graph.ILabelModelParameterProvider, com.syvoto.yfiles.graph.ILabelModelParameterFinder
{
  /**
   * Fallback used by createDefaultParameter and findBestParameter when the child list is empty.
   */
  private static final com.syvoto.yfiles.graph.ILabelModel defaultModel = FreeLabelModel.INSTANCE;
  /**
   * Children in order; the first one supplies the default parameter.
   */
  private final java.util.ArrayList<com.syvoto.yfiles.graph.ILabelModel> labelModels = new java.util.ArrayList<com.syvoto.yfiles.graph.ILabelModel>();

  /**
   * Returns the live list, so adding or removing models through it changes this model directly.
   */
  @SerializationVisibility(SerializationVisibilityType.CONTENT)
  @Obfuscation(stripAfterObfuscation=false, exclude=true)
  public final java.util.List<com.syvoto.yfiles.graph.ILabelModel> getLabelModels()
  {
    return this.labelModels;
  }

  public final <TLookup> TLookup lookup(Class<TLookup> type)
  {
    // Answers any type this class implements with itself, so lookups for
    // ILabelModelParameterProvider and ILabelModelParameterFinder yield this model; every other
    // type gives null.
    return type.isInstance(this)? (TLookup)this : null;
  }

  public final com.syvoto.yfiles.geometry.IOrientedRectangle getGeometry(com.syvoto.yfiles.graph.ILabelModelParameter parameter, com.syvoto.yfiles.graph.ILabel label)
  {
    // Only CompositeModelParameter is accepted; any other parameter type throws ClassCastException
    // here.
    CompositeModelParameter cmp = (CompositeModelParameter)parameter;
    // Delegates to the model the wrapped parameter reports rather than to a list position, so the
    // result does not depend on whether that model is still in the list.
    return cmp.getParameter().getModel().getGeometry(cmp.getParameter(), label);
  }

  public final com.syvoto.yfiles.graph.ILabelModelParameter createDefaultParameter()
  {
    if (labelModels.size() > 0)
    {
      // For example, children [A, B] give a wrapper around A's default parameter, and B is not
      // consulted.
      return new CompositeModelParameter(this, labelModels.get(0).createDefaultParameter());
    }
    return new CompositeModelParameter(this, defaultModel.createDefaultParameter());
  }

  public final ILookup getContext(com.syvoto.yfiles.graph.ILabel label, com.syvoto.yfiles.graph.ILabelModelParameter parameter)
  {
    if (parameter instanceof CompositeModelParameter)
    {
      // The returned lookup only answers ILabelCandidateDescriptor requests; parameters of other
      // types get an empty lookup rather than null.
      return new CandidateDescriptorLookup(label, (CompositeModelParameter)((parameter instanceof CompositeModelParameter) ? parameter : null));
    }
    return com.syvoto.yfiles.support.Lookups.EMPTY;
  }

  public final Iterable<com.syvoto.yfiles.graph.ILabelModelParameter> getParameters(com.syvoto.yfiles.graph.ILabel label, com.syvoto.yfiles.graph.ILabelModel model)
  {
    boolean enabled = AbstractStyleRenderer.enabled;
    // Only this exact instance is served; any other model, including another CompositeLabelModel,
    // yields an empty sequence.
    if (model == this)
    {
      java.util.ArrayList<com.syvoto.yfiles.graph.ILabelModelParameter> result = new java.util.ArrayList<com.syvoto.yfiles.graph.ILabelModelParameter>();

      outer:
      for (com.syvoto.yfiles.graph.ILabelModel current : labelModels)
      {
        // Children that offer no ILabelModelParameterProvider contribute no parameters.
        com.syvoto.yfiles.graph.ILabelModelParameterProvider provider = current.lookup(com.syvoto.yfiles.graph.ILabelModelParameterProvider.class);
        if(provider != null)
        {
          for(com.syvoto.yfiles.graph.ILabelModelParameter parameter: Bridge.wrapIterable(provider.getParameters(label, current)))
          {
            // Each child parameter is wrapped with this model as owner, so getGeometry later
            // routes it back to the child.
            result.add(new CompositeModelParameter(this, parameter));
            if(enabled) continue outer;
          }
        }
        if(enabled) break;
      }
      return result;
    }
    else
    {
      return EmptyEnumerable.getInstance();
    }
  }

  public final com.syvoto.yfiles.graph.ILabelModelParameter findBestParameter(com.syvoto.yfiles.graph.ILabel label, com.syvoto.yfiles.graph.ILabelModel model, com.syvoto.yfiles.geometry.IOrientedRectangle layout)
  {
    boolean enabled = AbstractStyleRenderer.enabled;
    // A model that is not composite is answered with its own default parameter, unwrapped.
    if (!(model instanceof CompositeLabelModel))
    {
      return model.createDefaultParameter();
    }
    CompositeLabelModel compositeLabelModel = (CompositeLabelModel)model;

    java.util.ArrayList<com.syvoto.yfiles.graph.ILabelModelParameter> candidates = new java.util.ArrayList<com.syvoto.yfiles.graph.ILabelModelParameter>();
    search:
    {
      // Candidates come from the argument's children, one per child, in list order.
      for (com.syvoto.yfiles.graph.ILabelModel current : compositeLabelModel.labelModels)
      {
        com.syvoto.yfiles.graph.ILabelModelParameterFinder finder = current.lookup(com.syvoto.yfiles.graph.ILabelModelParameterFinder.class);
        if(enabled) break search;
        if (finder != null)
        {
          candidates.add(finder.findBestParameter(label, current, layout));
          if(enabled) candidates.add(DefaultLabelModelParameterFinder.INSTANCE.findBestParameter(label, current, layout));
        }
        else
        {
          // Children without their own finder fall back to the generic
          // DefaultLabelModelParameterFinder.
          candidates.add(DefaultLabelModelParameterFinder.INSTANCE.findBestParameter(label, current, layout));
        }
      }

      // Guarantees at least one candidate, so candidates.get(0) below cannot fail on an empty
      // list.
      if (candidates.size() == 0)
      {
        candidates.add(defaultModel.createDefaultParameter());
      }
    }

    // The generic finder chooses among the collected candidates for the requested layout; a null
    // answer falls back to the first candidate.
    com.syvoto.yfiles.graph.ILabelModelParameter bestParameter = DefaultLabelModelParameterFinder.INSTANCE.findBestParameter(label, layout, candidates);
    return new CompositeModelParameter(this, (bestParameter != null)? bestParameter : candidates.get(0));
  }

  /**
   * Lookup handed out by getContext; it keeps the label and composite parameter and resolves the
   * descriptor anew on each request.
   */
  private static final class CandidateDescriptorLookup
      implements ILookup
  {
    private final com.syvoto.yfiles.graph.ILabel label;
    private final CompositeModelParameter parameter;

    public CandidateDescriptorLookup(com.syvoto.yfiles.graph.ILabel label, CompositeModelParameter parameter)
    {
      this.label = label;
      this.parameter = parameter;
    }

    public final <TLookup>TLookup lookup(Class<TLookup> type)
    {
      // Exact class comparison, so a request for any other type, even a related one, gets null.
      if (type == com.syvoto.yfiles.graph.ILabelCandidateDescriptor.class)
      {
        // Unwraps once and asks the inner model's context, so whatever descriptor the child model
        // provides is returned unchanged.
        return (TLookup)this.parameter.getParameter().getModel().getContext(this.label, this.parameter.getParameter()).lookup(com.syvoto.yfiles.graph.ILabelCandidateDescriptor.class);
      }
      return null;
    }

  }
}
