/*
 * Carries both sides of a hover change: the newly hovered item goes to the ItemEventArgs base, and
 * the previously hovered one is kept in this class.
 */
package com.syvoto.yfiles.view.input;

import com.syvoto.yfiles.graph.IModelItem;
import com.syvoto.yfiles.utils.ItemEventArgs;

/**
 * Event arguments for the event that is fired if the item
 * that is being hovered by the mouse pointer changes.
 */
public class HoveredItemChangedEventArgs extends ItemEventArgs<IModelItem> {

  private IModelItem oldItem;


  /**
   * Instantiates a new instance of the {@link HoveredItemChangedEventArgs} class with the given
   * current and old item values.
   */
  public HoveredItemChangedEventArgs(IModelItem item, IModelItem oldItem) {
    super(item);
    // oldItem is set once through the private setter and cannot change afterwards; no null check
    // is made, so null is stored as given.
    setOldItem(oldItem);
  }

  /**
   * The previously hovered item.
   * @return The previous hovered item.
   */
  public final IModelItem getOldItem() {
    return oldItem;
  }

  private void setOldItem(IModelItem value) {
    oldItem = value;
  }
}
