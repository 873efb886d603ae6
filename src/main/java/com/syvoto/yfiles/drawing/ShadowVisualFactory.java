package com.syvoto.yfiles.drawing;

import com.syvoto.util.ICloneable;

/**
 * Helpers for copying the values that styles hold.
 */
final class ShadowVisualFactory {
  private ShadowVisualFactory() {
  }

  /**
   * Returns a copy of the value if it can be cloned, else the value itself.
   * @param type the type of the value
   * @param value the value, may be <code>null</code>
   * @return the copy or the value
   */
  static <T> T cloneValue(Class<T> type, T value) {
    if (value instanceof ICloneable) {
      return type.cast(((ICloneable) value).clone());
    }
    return value;
  }
}
