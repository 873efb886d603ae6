package com.syvoto.yfiles.support;

/**
 * A value that is determined later, such as the label that an edit produces.
 * @param <T> The type of the value.
 */
public class Future<T>
{
  private T value;
  private boolean determined;

  public Future() {
  }

  /**
   * Determines the value; <code>null</code> stands for no result.
   */
  public void onValueDetermined(T value) {
    this.value = value;
    this.determined = true;
  }
}
