package com.syvoto.yfiles.graph;

import com.syvoto.util.IListEnumerable;

/**
 * Convenience class for implementing {@link com.syvoto.yfiles.model.IModelItem}
 * and {@link com.syvoto.yfiles.graph.ILabeledItem}
 * at the same time.
 * <p>
 * This class provides basic implementations for all methods of both interfaces.
 * </p>
 */
public class AbstractLabeledItem extends AbstractModelItem implements ILabeledItem {
  private IListEnumerable<ILabel> labels;

  /**
   * Initializes a new instance of the {@link AbstractLabeledItem} class and sets
   * the label collection to the given collection.
   * @param labelCollection The labels owner that belongs to this item.
   */
  public AbstractLabeledItem(IListEnumerable<ILabel> labelCollection) {
    this(null, labelCollection);
  }

  /**
   * Initializes a new instance of the {@link AbstractLabeledItem} class using an
   * existing lookup and sets the label collection to the given collection.
   * @param lookupImplementation An existing lookup implementation that is delegated to.
   * @param labelCollection The labels owner that belongs to this item.
   */
  public AbstractLabeledItem(com.syvoto.util.ILookup lookupImplementation, IListEnumerable<ILabel> labelCollection) {
    super(lookupImplementation);
    // The label collection must never be null, because getLabels returns it directly and callers
    // may use it without checking.
    if (labelCollection == null) {
      throw new NullPointerException("labelCollection");
    }
    labels = labelCollection;
  }

  /**
   * Gets the labels of this labeled item object.
   */
  @Override
  public final IListEnumerable<ILabel> getLabels() {
    return this.labels;
  }

  /**
   * Sets the labels of this labeled item object.
   */
  public final void setLabels(IListEnumerable<ILabel> value) {
    // Same non-null rule as the constructor, so getLabels never returns null.
    if (value == null) {
      throw new NullPointerException();
    }
    labels = value;
  }
}
