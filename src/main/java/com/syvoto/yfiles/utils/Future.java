package com.syvoto.yfiles.utils;

/**
 * A value that is determined later, for example when the user has finished an edit.
 * @param <T> the type of the value
 */
public class Future<T> {
  private T value;
  private boolean determined;

  /**
   * Creates a future whose value is not yet determined.
   */
  public Future() {
  }

  /**
   * Determines the value. Only the first call takes effect.
   * @param value the value
   */
  public void onValueDetermined(T value) {
    if (!determined) {
      this.value = value;
      this.determined = true;
    }
  }
}
