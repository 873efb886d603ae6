package com.syvoto.yfiles.graph.labelmodels;

import com.syvoto.yfiles.geometry.IOrientedRectangle;
import com.syvoto.yfiles.graph.ILabel;
import com.syvoto.yfiles.graph.ILookup;
import com.syvoto.yfiles.graph.LookupExtensions;
import com.syvoto.yfiles.graphml.GraphML;
import com.syvoto.yfiles.graphml.GraphMLMemberVisibility;
import com.syvoto.yfiles.utils.Bridge;
import com.syvoto.yfiles.utils.IEnumerable;
import com.syvoto.yfiles.utils.Obfuscation;

import java.util.ArrayList;
import java.util.List;

/**
 * A label model that supports the calculations for multiple other label models and enables the usage of
 * a different label model for each label in a graph.
 */
@GraphML(name = "CompositeLabelModel", contentProperty = "LabelModels")
@Obfuscation(stripAfterObfuscation = false, exclude = true, applyToMembers = false)
public class CompositeLabelModel
    implements ILabelModel, ILabelModelParameterProvider, ILabelModelParameterFinder
{
  /**
   * Used whenever the list of inner models is empty, so a parameter can always be created.
   */
  private static final ILabelModel fallbackModel = FreeLabelModel.INSTANCE;

  private final ArrayList<ILabelModel> labelModels = new ArrayList<>();

  /**
   * Gets a list of label models.
   */
  @GraphML(name = "LabelModels", visibility = GraphMLMemberVisibility.CONTENT)
  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  public final List<ILabelModel> getLabelModels() {
    // The live list is returned; edits by callers change which models this instance combines.
    return labelModels;
  }

  @Override
  public final <TLookup> TLookup lookup(Class<TLookup> type) {
    // Only interfaces this class implements itself are answered; everything else yields null.
    if (type.isInstance(this)) {
      return (TLookup) this;
    }
    return null;
  }

  /*
   * Provides the ILabelCandidateDescriptor of the label model which was used to position the label.
   */
  private static final class CompositeContextLookup implements ILookup
  {
    private final ILabel label;
    private final CompositeModelParameter compositeParameter;

    public CompositeContextLookup(ILabel label, CompositeModelParameter compositeParameter) {
      this.label = label;
      this.compositeParameter = compositeParameter;
    }

    @Override
    public final <TLookup> TLookup lookup(Class<TLookup> type) {
      if (type == ILabelCandidateDescriptor.class) {
        // Delegates to the context of the inner parameter's own model, so the descriptor reflects
        // the model that actually placed the label.
        return (TLookup) LookupExtensions
            .lookup(ILabelCandidateDescriptor.class, compositeParameter.getParameter().getModel()
                .getContext(label, compositeParameter.getParameter()));
      }
      return null;
    }
  }

  /**
   * Returns a {@link IOrientedRectangle} that contains the given label if it is placed according to the given {@link CompositeModelParameter}.
   */
  @Override
  public final IOrientedRectangle getGeometry(ILabel label, ILabelModelParameter parameter) {
    // Only CompositeModelParameter is accepted; any other parameter type throws
    // ClassCastException.
    CompositeModelParameter cmp = (CompositeModelParameter)parameter;
    return cmp.getParameter().getModel().getGeometry(label, cmp.getParameter());
  }


  /**
   * Returns a default ILabelModelParameter for this ILabelModel.
   * <br/>
   * This implementation simply returns <code>new CompositeModelParameter(this, labelModels[0].createDefaultParameter())</code> if possible. Otherwise
   * it returns the fallback model parameter.
   * @return An ILabelModelParameter with default settings.
   */
  @Override
  public final ILabelModelParameter createDefaultParameter() {
    // Get the model from the first label model, if present
    if (labelModels.size() > 0) {
      return new CompositeModelParameter(this, labelModels.get(0).createDefaultParameter());
    } else {
      // If not given, use a fallback, e.g. FreeLabelModel.
      return new CompositeModelParameter(this, fallbackModel.createDefaultParameter());
    }
  }

  @Override
  public final ILookup getContext(ILabel label, ILabelModelParameter parameter) {
    // Foreign parameters get an empty lookup instead of failing on a cast.
    if (parameter instanceof CompositeModelParameter) {
      return new CompositeContextLookup(label, (CompositeModelParameter)parameter);
    }
    return ILookup.EMPTY;
  }

  /**
   * Enumerates all {@link ILabelModelParameter label model parameters} that
   * this {@link ILabelModelParameterProvider} supports for the provided labelModel.
   */
  @Override
  public final IEnumerable<ILabelModelParameter> getParameters(ILabel label, ILabelModel model) {
    // Only this instance is served; for any other model the result is empty.
    if (model == this) {
      ArrayList<ILabelModelParameter> result = new ArrayList<>();

      // For every inner model, get the parameters and wrap them as
      // CompositeModelParameters.
      for (ILabelModel labelModel : labelModels) {
        ILabelModelParameterProvider provider = labelModel
            .lookup(ILabelModelParameterProvider.class);
        // Inner models without a provider contribute no candidates but do not stop the loop.
        if (provider != null) {
          IEnumerable<ILabelModelParameter> availableParameters = provider.getParameters(label, labelModel);
          for (ILabelModelParameter availableParameter : availableParameters) {
            result.add(new CompositeModelParameter(this, availableParameter));
          }
        }
      }

      return Bridge.wrapIterable(result);
    }
    return IEnumerable.EMPTY;
  }

  @Override
  public final ILabelModelParameter findBestParameter(
      ILabel label, ILabelModel model, IOrientedRectangle layout) {
    // Check whether we are the model with the parameter
    if (model instanceof CompositeLabelModel) {
      // Candidates come from the passed model's list, which may be another CompositeLabelModel
      // than this one.
      CompositeLabelModel cm = (CompositeLabelModel)model;
      ArrayList<ILabelModelParameter> parameters = new ArrayList<>();
      for (ILabelModel labelModel : cm.labelModels) {
        ILabelModelParameterFinder finder = labelModel
            .lookup(ILabelModelParameterFinder.class);
        // add a "best" parameter
        if (finder != null) {
          parameters.add(finder.findBestParameter(label, labelModel, layout));
        } else {
          // Inner models without their own finder still contribute one candidate via the default
          // finder.
          parameters.add(DefaultLabelModelParameterFinder.INSTANCE.findBestParameter(label, labelModel, layout));
        }
      }

      // With no inner models the fallback default keeps the list non-empty, so parameters.get(0)
      // below is valid.
      if (parameters.size() == 0) {
        parameters.add(fallbackModel.createDefaultParameter());
      }

      // find the best parameter from all added
      ILabelModelParameter bestParameter = DefaultLabelModelParameterFinder.INSTANCE
          .findBestParameter(label, layout, parameters);

      // Null comes back only if no metric was below Double.MAX_VALUE, e.g. all NaN; the first
      // candidate is then used.
      if (bestParameter == null) {
        bestParameter = parameters.get(0);
      }
      // The result is wrapped with this as owner, even when the candidates came from a different
      // composite model.
      return new CompositeModelParameter(this, bestParameter);
    }
    // use a default parameter
    return model.createDefaultParameter();
  }
}
