package com.syvoto.yfiles.graph.labelmodels;

import com.syvoto.yfiles.geometry.IOrientedRectangle;
import com.syvoto.yfiles.graph.ILabel;
import com.syvoto.yfiles.graph.ILookup;
import com.syvoto.yfiles.graph.LookupExtensions;
import com.syvoto.yfiles.graphml.GraphML;
import com.syvoto.yfiles.utils.Bridge;
import com.syvoto.yfiles.utils.IEnumerable;
import com.syvoto.yfiles.utils.Obfuscation;

import java.util.ArrayList;

/**
 * A label model that acts as a proxy for another label model and provides an {@link ILabelCandidateDescriptor descriptor for candidates} that
 * can be set on this model.
 */
@GraphML(name = "DescriptorWrapperLabelModel", contentProperty = "InnerModel")
@Obfuscation(stripAfterObfuscation = false, exclude = true, applyToMembers = false)
public class DescriptorWrapperLabelModel
    implements ILabelModel, ILabelCandidateDescriptorProvider, ILabelModelParameterProvider
{
  private ILabelModel innerModel;
  /**
   * Null means the descriptor is taken from the inner model's provider when a context is asked for
   * it.
   */
  private ILabelCandidateDescriptor descriptor;

  /**
   * Initializes a new instance of the @see DescriptorWrapperLabelModel class.
   * <p>
   * This is the default constructor.
   * It wraps {@link FreeLabelModel#INSTANCE}.
   * </p>
   */
  public DescriptorWrapperLabelModel() {
    this(FreeLabelModel.INSTANCE);
  }

  /**
   * Initializes a new instance of the @see DescriptorWrapperLabelModel class.
   * @param innerModel the wrapped inner model
   */
  public DescriptorWrapperLabelModel(ILabelModel innerModel) {
    this.innerModel = innerModel;
  }


  /**
   * The candidate descriptor that will be returned when asking to provide the descriptor.
   */
  @GraphML(name = "Descriptor")
  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  public final ILabelCandidateDescriptor getDescriptor() {
    return this.descriptor;
  }

  /**
   * The candidate descriptor that will be returned when asking to provide the descriptor.
   */
  @GraphML(name = "Descriptor")
  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  public final void setDescriptor(ILabelCandidateDescriptor value) {
    this.descriptor = value;
  }


  /**
   * The underlying inner model.
   */
  @GraphML(name = "InnerModel")
  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  public final ILabelModel getInnerModel() {
    return this.innerModel;
  }

  /**
   * The underlying inner model.
   */
  @GraphML(name = "InnerModel")
  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  public final void setInnerModel(ILabelModel value) {
    this.innerModel = value;
  }

  @Override
  public final <TLookup> TLookup lookup(Class<TLookup> type) {
    // Interfaces this class implements take precedence over delegation to the inner model.
    if (type.isInstance(this)) {
      return (TLookup) this;
    }

    if (type == ILabelModelParameterFinder.class) {
      // The inner finder is wrapped so its results are re-wrapped as parameters of this model.
      ILabelModelParameterFinder finder = LookupExtensions.lookup(ILabelModelParameterFinder.class, getInnerModel());

      if (finder != null) {
        return (TLookup) new DescriptorFinderWrapper(finder, this);
      }
    }

    return null;
  }

  /**
   * Gets the layout of a label that a model parameter describes.
   * @param label The label for which to calculate the layout.
   * @param parameter The parameter to create the layout from.
   * @return The resulting oriented rectangle as a layout for a label that is placed according to the given parameter.
   */
  @Override
  public final IOrientedRectangle getGeometry(ILabel label, ILabelModelParameter parameter) {
    // Only DescriptorWrapperLabelModelParameter is accepted; geometry is computed by the inner
    // parameter's model.
    DescriptorWrapperLabelModelParameter wmlp = (DescriptorWrapperLabelModelParameter)parameter;
    return wmlp.getInnerParameter().getModel().getGeometry(label, wmlp.getInnerParameter());
  }


  /**
   * Creates a default parameter for this model.
   * <br/>
   * The default parameter wraps the default parameter of the inner model.
   * @return the default parameter
   */
  @Override
  public final ILabelModelParameter createDefaultParameter() {
    // A null inner model throws NullPointerException here.
    return new DescriptorWrapperLabelModelParameter(this.innerModel.createDefaultParameter(), this);
  }

  /**
   * @see Specified by {@link ILabelModel#getContext(ILabel, ILabelModelParameter)}.
   */
  @Override
  public final ILookup getContext(ILabel label, ILabelModelParameter parameter) {
    if (parameter instanceof DescriptorWrapperLabelModelParameter) {
      return new DescriptorContextLookup(label, (DescriptorWrapperLabelModelParameter)parameter);
    }

    return ILookup.EMPTY;
  }

  /*
   * Provides the ILabelCandidateDescriptor of the label model which was used to position the label.
   */
  private static class DescriptorContextLookup implements ILookup {
    private final ILabel label;
    private final DescriptorWrapperLabelModelParameter wrapperParameter;

    public DescriptorContextLookup(ILabel label, DescriptorWrapperLabelModelParameter wrapperParameter) {
      this.label = label;
      this.wrapperParameter = wrapperParameter;
    }

    @Override
    public final <TLookup> TLookup lookup(Class<TLookup> type) {
      if (type == ILabelCandidateDescriptor.class) {
        DescriptorWrapperLabelModel ourModel = (DescriptorWrapperLabelModel)wrapperParameter.getModel();
        ILabelCandidateDescriptor descriptor = ourModel.getDescriptor();

        // The own descriptor wins; only when it is null is the inner model's provider asked.
        if (descriptor == null) {
          ILabelCandidateDescriptorProvider innerProvider = LookupExtensions.lookup(ILabelCandidateDescriptorProvider.class,
              wrapperParameter.getInnerParameter().getModel());
          if (innerProvider != null) {
            descriptor = innerProvider.getDescriptor(label, wrapperParameter.getInnerParameter());
          }
        }
        return (TLookup) descriptor;
      }
      if (type == ILabelModelParameterFinder.class) {
        final ILabelModelParameterFinder finder = LookupExtensions.lookup(ILabelModelParameterFinder.class,
            wrapperParameter.getInnerParameter().getModel());
        if (finder != null) {
          // The wrapper is owned by the parameter's model, which may differ from this model.
          return (TLookup) new DescriptorFinderWrapper(finder, (DescriptorWrapperLabelModel)wrapperParameter.getModel());
        }
      }
      return null;
    }
  }

  @Override
  public final ILabelCandidateDescriptor getDescriptor(ILabel label, ILabelModelParameter parameter) {
    if (parameter instanceof DescriptorWrapperLabelModelParameter) {
      // Returns the wrapper's own descriptor, possibly null, without falling back to the inner
      // model.
      return ((DescriptorWrapperLabelModelParameter)parameter).getWrapperDescriptor();
    }

    return null;
  }

  @Override
  public final IEnumerable<ILabelModelParameter> getParameters(ILabel label, ILabelModel model) {
    // Without an inner model there are no candidates.
    if (innerModel != null) {
      ILabelModelParameterProvider mlpp = LookupExtensions.lookup(ILabelModelParameterProvider.class, innerModel);

      if (mlpp != null) {
        Iterable<ILabelModelParameter> parameters = mlpp.getParameters(label, innerModel);

        ArrayList<ILabelModelParameter> wrappedParams = new ArrayList<>();
        for (ILabelModelParameter parameter : parameters) {
          // Each inner candidate is wrapped so its getModel reports this wrapper model.
          wrappedParams.add(new DescriptorWrapperLabelModelParameter(parameter, this));
        }
        return Bridge.wrapIterable(wrappedParams);
      }
    }

    return IEnumerable.EMPTY;
  }

  private static class DescriptorFinderWrapper implements ILabelModelParameterFinder {
    private final ILabelModelParameterFinder finder;
    private final DescriptorWrapperLabelModel wrapperModel;

    public DescriptorFinderWrapper(ILabelModelParameterFinder finder, DescriptorWrapperLabelModel wrapperModel) {
      this.finder = finder;
      this.wrapperModel = wrapperModel;
    }

    @Override
    public final ILabelModelParameter findBestParameter(ILabel label, ILabelModel model, IOrientedRectangle layout) {
      DescriptorWrapperLabelModel m;
      ILabelModel livingInnerModel;
      // For a wrapper model the search runs on its inner model; otherwise on the stored wrapper
      // model's inner model.
      if (model instanceof DescriptorWrapperLabelModel) {
        m = (DescriptorWrapperLabelModel)model;
        livingInnerModel = m.getInnerModel();
      } else {
        m = wrapperModel;
        livingInnerModel = m.getInnerModel();
      }

      // The found inner parameter is wrapped with the chosen wrapper as owner.
      return new DescriptorWrapperLabelModelParameter(this.finder.findBestParameter(label, livingInnerModel, layout), m);
    }
  }
}
