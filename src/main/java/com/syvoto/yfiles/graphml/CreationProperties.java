package com.syvoto.yfiles.graphml;

import java.util.HashMap;
import java.util.Map;

/**
 * The named values that the data of a GraphML element provides before the element's graph item is
 * created, for example its style, tag or view states; the element factory creates the item with
 * them.
 */
public class CreationProperties implements com.syvoto.yfiles.model.IMapper<String, Object> {
  private final Map<String, Object> values = new HashMap<String, Object>();

  /**
   * Gets the value of the given name.
   * @param name the name
   * @return the value, or <code>null</code> if none is set
   */
  public final Object getValue(String name) {
    return values.get(name);
  }

  /**
   * Sets the value of the given name, replacing an earlier one.
   * @param name the name
   * @param value the value
   */
  public final void setItem(String name, Object value) {
    values.put(name, value);
  }

  /**
   * Gets the value of the property of the given name, as a mapper does.
   */
  @Override
  public final Object getItem(String name) {
    return getValue(name);
  }

  /**
   * Removes the property of the given name.
   */
  @Override
  public final void removeValue(String name) {
    values.remove(name);
  }
}
