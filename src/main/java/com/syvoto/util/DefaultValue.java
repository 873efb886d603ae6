/*
 * Both lookups forward unchanged to the matching method of the newer class and return its result,
 * so the two classes answer alike.
 */
package com.syvoto.util;

/**
 * The older generation's name for {@link com.syvoto.yfiles.utils.DefaultValue}.
 */
@Deprecated
@com.syvoto.util.annotation.Internal
public class DefaultValue {

  /**
   * No instances are needed, since both methods are static.
   */
  private DefaultValue() {}

  public static <T> T of() {
    return com.syvoto.yfiles.utils.DefaultValue.of();
  }

  public static <T> T of(final Class<T> type) {
    return com.syvoto.yfiles.utils.DefaultValue.of(type);
  }
}
