/*
 * An item collection that holds one item.
 */
package com.syvoto.yfiles.layout;

import java.util.Collections;

public class SingleItemCollection<TItem> extends ItemCollection<TItem>
{
  private TItem item;

  public final TItem getItem() {
    return item;
  }

  /**
   * Sets the one item; null leaves the collection empty.
   */
  public final void setItem(TItem value) {
    item = value;
    setSource(value != null ? Collections.singletonList(value) : null);
  }
}
