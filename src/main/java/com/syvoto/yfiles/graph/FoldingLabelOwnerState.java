package com.syvoto.yfiles.graph;

import com.syvoto.yfiles.geometry.SizeD;
import com.syvoto.yfiles.graph.labelmodels.ILabelModelParameter;
import com.syvoto.yfiles.graph.styles.ILabelStyle;
import com.syvoto.yfiles.utils.CollectionExtensions;
import com.syvoto.yfiles.utils.IEnumerable;
import com.syvoto.yfiles.utils.IEnumerator;
import com.syvoto.yfiles.utils.IListEnumerable;

import java.util.ArrayList;

/**
 * Base class for states that own a list of {@link FoldingLabelState} instances.
 */
public abstract class FoldingLabelOwnerState {
  private ArrayList<FoldingLabelState> labels = new ArrayList<FoldingLabelState>();


  /**
   * Adds a label with the given properties.
   */
  public abstract FoldingLabelState addLabel(String text, ILabelModelParameter parameter, ILabelStyle style, SizeD preferredSize, Object tag);

  final void addLabelState(String text, ILabelModelParameter parameter, ILabelStyle style, SizeD preferredSize, Object tag) {
    // The list may have been set to null elsewhere, so it is recreated on demand.
    if (labels == null) {
      labels = new ArrayList<FoldingLabelState>();
    }
    labels.add(new FoldingLabelState(this, text, parameter, style, preferredSize, tag));
  }

  /**
   * Removes the given label state.
   */
  public abstract void remove(FoldingLabelState labelState);

  final void removeLabelAt(int index) {
    labels.remove(index);
  }

  /**
   * Gets a {@link IListEnumerable} view of the {@link com.syvoto.yfiles.graph.FoldingLabelState} instances
   * owned by this instance.
   */
  public final IListEnumerable<FoldingLabelState> getLabels() {
    // A new live view is returned each call; it reflects later changes to the list.
    return new LabelList(this);
  }

  /**
   * Clears the label list.
   */
  public final void clearLabels() {
    if (labels == null) { return;}
    // Each removal goes through the abstract remove so subclasses can update their views; the loop
    // assumes remove actually shrinks the list, or it never ends.
    while (labels.size() > 0) {
      remove(labels.get(0));
    }
  }

  /**
   * Read-only list view of the label states of an owner.
   */
  private static class LabelList implements IListEnumerable<FoldingLabelState>, IEnumerable<FoldingLabelState> {
    private FoldingLabelOwnerState owner;


    public LabelList(FoldingLabelOwnerState owner) {
      this.owner = owner;
    }

    @Override
    public IEnumerator<FoldingLabelState> enumerator() {
      // A null or empty list yields the shared empty enumerator.
      return owner.labels == null || owner.labels.size() == 0 ? IEnumerator.EMPTY : CollectionExtensions.getEnumerator(owner.labels);
    }

    @Override
    public int size() {
      if (owner.labels == null) {
        return 0;
      } else {
        return owner.labels.size();
      }
    }

    @Override
    public FoldingLabelState getItem(int index) {
      if (owner.labels == null) {
        // A null list is treated like an empty one, so any index is out of range.
        throw new IndexOutOfBoundsException();
      }
      return owner.labels.get(index);
    }
  }
}
