package com.syvoto.yfiles.utils;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * An extension on Enums.
 *
 */
@Deprecated
@Internal
public class EnumExtensions {
  /**
   * Parses a string value and returns the enum.
   * @param type The type.
   * @param value The value.
   * @param ignoreCase Whether the name is matched ignoring case if the exact match fails.
   * @param <T> The given type
   * @return The parsed value.
   */
  @SuppressWarnings("unchecked")
  public static <T extends Enum<T>> T parse(final Class<T> type, final String value, final boolean ignoreCase) {
    try {
      // Exact, case-sensitive match is tried first; any failure, including a null value, falls to
      // the case-insensitive search.
      return Enum.<T>valueOf(type, value);
    } catch (Exception ex) {
      if (ignoreCase) {
        // Returns the first constant whose name matches ignoring case, so if two names differ only
        // in case the earlier-declared one wins.
        for (Enum v : type.getEnumConstants()) {
          try {
            if (v.name().equalsIgnoreCase(value)) {
              return (T) v;
            }
          } catch (Exception e) {
            throw e;
          }
        }
      }
    }
    // Thrown when neither the exact nor the ignore-case match succeeds.
    throw new IllegalArgumentException("Unable to convert enum value " + value + " for " + type.getName());
  }

  /**
   * Parses a string value and returns the enum.
   * @param type The type.
   * @param value The value.
   * @param <T> The given type
   * @return The parsed value.
   */
  @SuppressWarnings({"unchecked"})
  public static <T extends FlagsEnum<T>> T parseFlagsEnum(final Class<T> type, final String value) {
    try {
      FlagsEnum ret = null;
      try {
        // A purely numeric string, surrounding whitespace allowed, is taken as the combined
        // ordinal.
        int ordinal = Integer.parseInt(value.trim());
        // This lookup uses the primitive int parameter, unlike the boxed lookup in DefaultValue.
        final Method fromOrdinal = type.getMethod("fromOrdinal", int.class);
        if (fromOrdinal != null) {
          ret = (FlagsEnum)fromOrdinal.invoke(null, ordinal);
        }
        // Returns whatever fromOrdinal produced, even null, without trying name parsing.
        return (T)ret;
      } catch (NumberFormatException ex) {
        //Not a number, parse the comma separated names instead
      }
      // Splits on commas with optional trailing whitespace, e.g. "A, B" yields A and B; leading
      // whitespace of a name is kept.
      String[] enumValues = value.split(",\\s*");
      for (String v : enumValues) {
        final Method fromName = type.getMethod("fromName", String.class);
        if (fromName != null) {
          FlagsEnum cur = (FlagsEnum)fromName.invoke(null, v);
          if (ret == null) {
            ret = cur;
          } else {
            // Each named item is OR-ed into the accumulated result, so "A, B" gives the union of
            // both bits.
            ret = ret.or(cur);
          }
        }
      }
      if (ret != null) {
        return (T)ret;
      }
    } catch (InvocationTargetException | NoSuchMethodException | IllegalAccessException ex) {
      //Ignore
    }
    // Also reached when reflection fails or no name produced a value.
    throw new IllegalArgumentException("Unable to convert flags enum value " + value + " for " + type.getName());
  }
}
