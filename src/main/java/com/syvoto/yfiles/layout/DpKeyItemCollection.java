/*
 * An item collection that names the data provider key it is registered under, for algorithms whose
 * key can be configured.
 */
package com.syvoto.yfiles.layout;

public class DpKeyItemCollection<TItem> extends ItemCollection<TItem>
{
  private Object dpKey;

  public final Object getDpKey() {
    return dpKey;
  }

  public final void setDpKey(Object value) {
    dpKey = value;
  }
}
