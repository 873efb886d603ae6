package com.syvoto.yfiles.drawing;

import com.syvoto.util.ILookup;
import com.syvoto.yfiles.model.IModelItem;

/**
 * Reads and writes the user tag that a template shows as the content of an item.
 */
public interface IUserTagProvider {
  /**
   * Returns the user tag of the item.
   * @param item the item
   * @param context the context of the call
   * @return the user tag, or <code>null</code>
   */
  Object getUserTag(IModelItem item, ILookup context);

  /**
   * Sets the user tag of the item.
   * @param item the item
   * @param value the new user tag
   * @param context the context of the call
   * @return whether the tag has been set
   */
  boolean setUserTag(IModelItem item, Object value, ILookup context);
}
