package com.syvoto.yfiles.graph;

import com.syvoto.util.annotation.Internal;
import com.syvoto.yfiles.geometry.IMutableOrientedRectangle;

/**
 * Abstract base class for implementing {@link com.syvoto.yfiles.graph.ILabelModel}
 * specific {@link com.syvoto.yfiles.graph.ILabelModelParameter}
 * implementations.
 * <p>
 * Custom label model parameter implementations should usually extend
 * this class.
 * </p>
 * @param <TModel> the {@link com.syvoto.yfiles.graph.ILabelModel label model} class that this parameter is
 * designed for.
 */
@Deprecated()
@Internal()
public abstract class AbstractLabelModelParameter<TModel extends ILabelModel> implements ILabelModelParameter, Cloneable  {
  /**
   * Fixed at construction and kept as the same reference in clones, so copies report the same
   * model.
   */
  private final TModel model;

  /**
   * Initializes a new instance.
   * @param model The label model for which this parameter can be used
   */
  protected AbstractLabelModelParameter(TModel model) {
    this.model = model;
  }

  /**
   * Gets the label model for which this parameter can be used
   */
  @Override
  public final ILabelModel getModel() {
    return model;
  }

  /**
   * Gets a value indicating whether this parameter is supported by the given label.
   */
  @Override
  public abstract boolean supports(ILabel label);

  /**
   * Calculates the location of a label for the given label and using this label model implementation.
   * @param geometry the current layout of the label. This info object will be modified to represent the adjusted location
   * of the label after this call. The size of the label should not be changed.
   */
  public abstract void setGeometry(TModel model, ILabel label, IMutableOrientedRectangle geometry);

  /**
   * Creates a copy of this parameter.
   * The model reference is retained in the clone.
   */
  @Override
  public AbstractLabelModelParameter<TModel> clone() {
    try {
      // Shallow copy, so subclass fields that hold references are shared with the original unless
      // the subclass copies them.
      return (AbstractLabelModelParameter) super.clone();
    } catch (CloneNotSupportedException e) {
      // Not reachable in practice because this class implements Cloneable, but the checked
      // exception still has to be handled.
      throw new RuntimeException("Class doesn't implement java.lang.Cloneable");
    }
  }
}
