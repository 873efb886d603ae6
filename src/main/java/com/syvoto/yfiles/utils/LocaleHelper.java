package com.syvoto.yfiles.utils;

import java.util.Locale;

/**
 * Helpers for locales.
 */
@Deprecated
@Internal
public final class LocaleHelper {
  private LocaleHelper() {
  }

  /**
   * Gets the locale that does not depend on the user's settings, used for reading and writing
   * values.
   * @return the invariant locale
   */
  public static Locale getInvariantLocale() {
    return Locale.ROOT;
  }
}
