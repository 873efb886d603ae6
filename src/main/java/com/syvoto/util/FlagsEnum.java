package com.syvoto.util;

/**
 * The older generation's name for {@link com.syvoto.yfiles.utils.FlagsEnum}, the base class of
 * flags enums.
 * @param <T> the flags enum type.
 */
public abstract class FlagsEnum<T extends FlagsEnum> extends com.syvoto.yfiles.utils.FlagsEnum<T> {

  /**
   * Initializes a new {@link FlagsEnum} item.
   * @param ordinal the ordinal of this item.
   * @param name the unique name of this item.
   */
  protected FlagsEnum(final int ordinal, String name) {
    super(ordinal, name);
  }
}
