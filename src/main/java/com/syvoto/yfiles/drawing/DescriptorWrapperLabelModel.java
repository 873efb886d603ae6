/*
 * A label model that stands in for an inner label model and adds a candidate descriptor to it.
 * Geometry, default parameter, candidates and the best parameter come from the inner model; the
 * parameters are wrapped in DescriptorWrapperLabelModelParameter so that they report this model.
 * The descriptor set on this model is handed out for its parameters; without one, the inner
 * model's descriptor provider is asked.
 */
package com.syvoto.yfiles.drawing;

import com.syvoto.util.ILookup;
import com.syvoto.util.annotation.Obfuscation;
import com.syvoto.yfiles.geometry.IOrientedRectangle;
import com.syvoto.yfiles.graph.ILabel;
import com.syvoto.yfiles.graph.ILabelCandidateDescriptor;
import com.syvoto.yfiles.graph.ILabelCandidateDescriptorProvider;
import com.syvoto.yfiles.graph.ILabelModel;
import com.syvoto.yfiles.graph.ILabelModelParameter;
import com.syvoto.yfiles.graph.ILabelModelParameterFinder;
import com.syvoto.yfiles.graph.ILabelModelParameterProvider;

import java.util.ArrayList;

/**
 * A label model that acts as a proxy for another label model and provides a candidate descriptor
 * that can be set on this model.
 */
@Obfuscation(stripAfterObfuscation = false, exclude = true, applyToMembers = false)
public class DescriptorWrapperLabelModel implements ILabelModel, ILabelCandidateDescriptorProvider, ILabelModelParameterProvider {
  private ILabelModel innerModel;
  private ILabelCandidateDescriptor descriptor;

  /**
   * Wraps {@link FreeLabelModel#INSTANCE}.
   */
  public DescriptorWrapperLabelModel() {
    this(FreeLabelModel.INSTANCE);
  }

  public DescriptorWrapperLabelModel(ILabelModel innerModel) {
    this.innerModel = innerModel;
  }

  /**
   * Gets the descriptor handed out for the parameters of this model.
   */
  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  public final ILabelCandidateDescriptor getDescriptor() {
    return descriptor;
  }

  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  public final void setDescriptor(ILabelCandidateDescriptor value) {
    descriptor = value;
  }

  /**
   * Gets the wrapped model.
   */
  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  public final ILabelModel getInnerModel() {
    return innerModel;
  }

  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  public final void setInnerModel(ILabelModel value) {
    innerModel = value;
  }

  @Override
  public final <TLookup> TLookup lookup(Class<TLookup> type) {
    if (type.isInstance(this)) {
      return (TLookup)(Object)this;
    }
    if (type == ILabelModelParameterFinder.class && innerModel != null) {
      ILabelModelParameterFinder finder = innerModel.lookup(ILabelModelParameterFinder.class);
      if (finder != null) {
        return (TLookup)(Object)new FinderWrapper(finder, this);
      }
    }
    return null;
  }

  @Override
  public final IOrientedRectangle getGeometry(ILabelModelParameter parameter, ILabel label) {
    ILabelModelParameter inner = ((DescriptorWrapperLabelModelParameter)parameter).getInnerParameter();
    return inner.getModel().getGeometry(inner, label);
  }

  /**
   * Wraps the default parameter of the inner model.
   */
  @Override
  public final ILabelModelParameter createDefaultParameter() {
    return new DescriptorWrapperLabelModelParameter(innerModel.createDefaultParameter(), this);
  }

  @Override
  public final ILookup getContext(final ILabel label, final ILabelModelParameter parameter) {
    ILabelModelParameter inner = parameter instanceof DescriptorWrapperLabelModelParameter
        ? ((DescriptorWrapperLabelModelParameter)parameter).getInnerParameter() : null;
    final ILookup innerContext = inner != null ? inner.getModel().getContext(label, inner) : null;
    return new ILookup() {
      @Override
      public <T> T lookup(Class<T> type) {
        if (type == ILabelCandidateDescriptor.class) {
          return (T)getDescriptor(label, parameter);
        }
        return innerContext != null ? innerContext.lookup(type) : null;
      }
    };
  }

  /**
   * Returns the descriptor of this model, or, if none is set, the one that the inner model gives
   * for the wrapped parameter.
   */
  @Override
  public final ILabelCandidateDescriptor getDescriptor(ILabel label, ILabelModelParameter parameter) {
    if (!(parameter instanceof DescriptorWrapperLabelModelParameter)) {
      return null;
    }
    DescriptorWrapperLabelModelParameter p = (DescriptorWrapperLabelModelParameter)parameter;
    ILabelCandidateDescriptor result = ((DescriptorWrapperLabelModel)p.getModel()).getDescriptor();
    if (result == null && p.getInnerParameter() != null) {
      ILabelCandidateDescriptorProvider provider = p.getInnerParameter().getModel().lookup(ILabelCandidateDescriptorProvider.class);
      if (provider != null) {
        result = provider.getDescriptor(label, p.getInnerParameter());
      }
    }
    return result;
  }

  /**
   * Wraps the candidates of the inner model.
   */
  @Override
  public final Iterable<ILabelModelParameter> getParameters(ILabel label, ILabelModel model) {
    ArrayList<ILabelModelParameter> result = new ArrayList<ILabelModelParameter>();
    if (innerModel != null) {
      ILabelModelParameterProvider provider = innerModel.lookup(ILabelModelParameterProvider.class);
      if (provider != null) {
        for (ILabelModelParameter parameter : provider.getParameters(label, innerModel)) {
          result.add(new DescriptorWrapperLabelModelParameter(parameter, this));
        }
      }
    }
    return result;
  }

  /**
   * Finds the best parameter of the inner model and wraps it.
   */
  private static final class FinderWrapper implements ILabelModelParameterFinder {
    private final ILabelModelParameterFinder finder;
    private final DescriptorWrapperLabelModel wrapperModel;

    FinderWrapper(ILabelModelParameterFinder finder, DescriptorWrapperLabelModel wrapperModel) {
      this.finder = finder;
      this.wrapperModel = wrapperModel;
    }

    @Override
    public ILabelModelParameter findBestParameter(ILabel label, ILabelModel model, IOrientedRectangle layout) {
      DescriptorWrapperLabelModel m = model instanceof DescriptorWrapperLabelModel ? (DescriptorWrapperLabelModel)model : wrapperModel;
      return new DescriptorWrapperLabelModelParameter(finder.findBestParameter(label, m.getInnerModel(), layout), m);
    }
  }
}
