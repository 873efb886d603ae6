package com.syvoto.yfiles.graph;

import com.syvoto.util.ICloneable;

/**
 * Copies the values of an item, such as its style, its label parameters and its tag, when the item
 * is cloned: a cloneable value is cloned, any other value is shared by the copy.
 */
public class ItemCopier
{
  /**
   * Returns the copy of the value that a clone of the given item gets.
   * @param value the value to copy
   * @param item the item the value belongs to
   */
  @SuppressWarnings("unchecked")
  public <T> T copy(T value, Object item) {
    if (value instanceof ICloneable) {
      return (T) ((ICloneable) value).clone();
    }
    if (value instanceof com.syvoto.yfiles.utils.ICloneable) {
      return (T) ((com.syvoto.yfiles.utils.ICloneable) value).clone();
    }
    return value;
  }
}
