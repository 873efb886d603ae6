package com.syvoto.yfiles.graph.labelmodels;

import com.syvoto.yfiles.geometry.IOrientedRectangle;
import com.syvoto.yfiles.graph.ILabel;
import com.syvoto.yfiles.graph.ILookup;
import com.syvoto.yfiles.utils.IEnumerable;
import com.syvoto.yfiles.utils.ListEnumerable;

import java.util.ArrayList;
import java.util.List;

/**
 * A label model that offers a fixed list of parameters of other models, each with an optional
 * {@link ILabelCandidateDescriptor}. The first parameter, given to the constructor, is the default.
 */
public class GenericLabelModel implements ILabelModel, ILabelModelParameterProvider, ILabelCandidateDescriptorProvider
{
  private final List<GenericParameter> parameters = new ArrayList<GenericParameter>();

  /**
   * Creates a model whose default parameter places labels like <code>defaultParameter</code>.
   * @param defaultParameter The parameter at index 0.
   * @param defaultDescriptor Its descriptor; may be <code>null</code>.
   */
  public GenericLabelModel(ILabelModelParameter defaultParameter, ILabelCandidateDescriptor defaultDescriptor) {
    addParameter(defaultParameter, defaultDescriptor);
  }

  /**
   * Adds a parameter at the end of the list of this model.
   * @param parameter A parameter of another model.
   * @param descriptor Its descriptor; may be <code>null</code>.
   */
  public void addParameter(ILabelModelParameter parameter, ILabelCandidateDescriptor descriptor) {
    parameters.add(new GenericParameter(this, parameter, descriptor));
  }

  /**
   * Gets the parameter of this model at the given index of its list; 0 is the default parameter.
   */
  public ILabelModelParameter getParameter(int index) {
    return parameters.get(index);
  }

  public ILabelModelParameter createDefaultParameter() {
    return parameters.get(0);
  }

  /**
   * Places the label as the parameter of the other model does.
   */
  public IOrientedRectangle getGeometry(ILabel label, ILabelModelParameter parameter) {
    ILabelModelParameter inner = ((GenericParameter) parameter).inner;
    return inner.getModel().getGeometry(label, inner);
  }

  /**
   * Answers {@link ILabelCandidateDescriptor} with the descriptor of the parameter, or else as the
   * context of the other model does.
   */
  public ILookup getContext(final ILabel label, ILabelModelParameter parameter) {
    final GenericParameter genericParameter = (GenericParameter) parameter;
    final ILookup innerContext = genericParameter.inner.getModel().getContext(label, genericParameter.inner);
    return new ILookup() {
      @SuppressWarnings("unchecked")
      public <TLookup> TLookup lookup(Class<TLookup> type) {
        if (type == ILabelCandidateDescriptor.class && genericParameter.descriptor != null) {
          return (TLookup) genericParameter.descriptor;
        }
        return innerContext != null ? innerContext.lookup(type) : null;
      }
    };
  }

  @SuppressWarnings("unchecked")
  public <TLookup> TLookup lookup(Class<TLookup> type) {
    if (type == ILabelModelParameterProvider.class || type == ILabelCandidateDescriptorProvider.class) {
      return (TLookup) this;
    }
    return null;
  }

  /**
   * Returns the parameters of this model in the order they were added.
   */
  public IEnumerable<ILabelModelParameter> getParameters(ILabel label, ILabelModel model) {
    return new ListEnumerable<ILabelModelParameter>(new ArrayList<ILabelModelParameter>(((GenericLabelModel) model).parameters));
  }

  /**
   * Returns the descriptor given with the parameter, or the one the context of the other model gives.
   */
  public ILabelCandidateDescriptor getDescriptor(ILabel label, ILabelModelParameter parameter) {
    return getContext(label, parameter).lookup(ILabelCandidateDescriptor.class);
  }

  private static final class GenericParameter implements ILabelModelParameter
  {
    private final GenericLabelModel model;
    private final ILabelModelParameter inner;
    private final ILabelCandidateDescriptor descriptor;

    GenericParameter(GenericLabelModel model, ILabelModelParameter inner, ILabelCandidateDescriptor descriptor) {
      this.model = model;
      this.inner = inner;
      this.descriptor = descriptor;
    }

    public ILabelModel getModel() {
      return model;
    }

    public boolean supports(ILabel label) {
      return inner.supports(label);
    }
  }
}
