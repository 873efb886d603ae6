package com.syvoto.yfiles.graph;

import com.syvoto.yfiles.utils.ItemEventArgs;

/**
 * Stores information about label related events: the label and the item that owned it.
 */
public final class LabelEventArgs extends ItemEventArgs<ILabel> {
  private final ILabelOwner owner;

  public LabelEventArgs(ILabel label, ILabelOwner owner) {
    super(label);
    this.owner = owner;
  }

  public final ILabelOwner getOwner() {
    return owner;
  }
}
