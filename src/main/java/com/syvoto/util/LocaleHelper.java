package com.syvoto.util;

import java.util.Locale;

/**
 * Provides locales.
 */
public final class LocaleHelper {
  private LocaleHelper() {
  }

  /**
   * Gets the locale that does not depend on the user's language and country, for reading and writing data.
   */
  public static Locale getInvariantLocale() {
    return Locale.ROOT;
  }
}
