/*
 * Event arguments that carry an item together with whether it became selected or deselected; the
 * flag is fixed when the arguments are constructed.
 */
package com.syvoto.yfiles.view;

import com.syvoto.yfiles.utils.ItemEventArgs;

public final class ItemSelectionChangedEventArgs<T> extends ItemEventArgs<T> {
  public ItemSelectionChangedEventArgs(T item, boolean selected) {
    super(item);
    setSelected(selected);
  }

  /**
   * Gets a value indicating whether the item is selected.
   * 
   */
  public final boolean isItemSelected() {
    return selected;
  }

  private boolean selected;
  private void setSelected(boolean value) {
    selected = value;
  }
}
