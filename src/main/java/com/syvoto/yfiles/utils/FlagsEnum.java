package com.syvoto.yfiles.utils;

/**
 * Base class for flags enum.
 *
 * A class derived from {@link FlagsEnum} can support a set of simple bitwise operations such as
 * {@link #or(FlagsEnum)}, {@link #and(FlagsEnum)} and the inverse operator {@link #inverse()}.
 * In addition, two flags can be tested if the contain other flags ({@link #containsAll(FlagsEnum)}).
 * You must implement the following methods:
 * <ol>
 *   <li>Create and initialize your own items in the <code>public static final</code> fields of
 *   your inheriting class.</li>
 *   <li>Implement {@link #getItems()} and {@link #fromOrdinalImpl(int)}.</li>
 *   <li>Provide a <code>public static T fromOrdinal(int ordinal);</code></li>
 *   <li>Optionally, provide a <code>public static T fromName(String name)</code> method
 *   for parsing by name.</li>
 * </ol>
 * @param <T> the flags enum type.
 */
public abstract class FlagsEnum<T extends FlagsEnum> extends Number {
  private final int ordinalValue;
  private String cachedName;

  /**
   * Initializes a new {@link FlagsEnum} item.
   * @param ordinal the ordinal of this item.
   * @param name the unique name of this item.
   */
  protected FlagsEnum(final int ordinal, String name) {
    this.ordinalValue = ordinal;
    this.cachedName = name;
  }

  /**
   * The ordinal value of this flag.
   * @return the ordinal value of this flag.
   */
  public final int ordinal() {
    return this.ordinalValue;
  }

  @Override
  public int intValue() {
    return this.ordinalValue;
  }

  @Override
  public long longValue() {
    return this.ordinalValue;
  }

  @Override
  public float floatValue() {
    return this.ordinalValue;
  }

  @Override
  public double doubleValue() {
    return this.ordinalValue;
  }

  /**
   * Internal factory method that creates items based on the provided ordinal.
   * @param ordinal the ordinal number valid for <code>this</code> specific flags enum.
   * @return a flag for the specific ordinal number.
   */
  protected abstract T fromOrdinalImpl(final int ordinal);

  /**
   * Logical OR of the two items of this flags enum.
   * @param other the other flag to be or-combined with.
   * @return A flag with the combined ordinal values. Will return either this or the other instance
   * iff these instances are already equal to the resulting flag. Otherwise, creates a new item via
   * {@link #fromOrdinalImpl(int)}.
   */
  public final T or(T other) {
    final int thisOrd = ordinal();
    final int otherOrd = other.ordinal();
    // e.g. 0b0101 | 0b0011 gives 0b0111; when one operand already equals the result, that instance
    // is returned and no new item is created.
    final int newOrd = thisOrd | otherOrd;
    if (thisOrd == newOrd) {
      return (T)this;
    } else if (otherOrd == newOrd) {
      return other;
    } else {
      return fromOrdinalImpl(newOrd);
    }
  }

  /**
   * Logical AND of the two items of this flags enum.
   * @param other the other flag to be and-combined with.
   * @return A flag with the combined ordinal values. Will return either this or the other instance
   * iff these instances are already equal to the resulting flag. Otherwise, creates a new item via
   * {@link #fromOrdinalImpl(int)}.
   */
  public final T and(T other) {
    final int thisOrd = ordinal();
    final int otherOrd = other.ordinal();
    // e.g. 0b0110 & 0b0011 gives 0b0010, which equals neither operand, so fromOrdinalImpl is
    // called.
    final int newOrd = thisOrd & otherOrd;
    if (thisOrd == newOrd) {
      return (T)this;
    } else if (otherOrd == newOrd) {
      return other;
    } else {
      return fromOrdinalImpl(newOrd);
    }
  }

  /**
   * Logical XOR of the two items of this flags enum.
   * @param other the other flag to be xor-combined with.
   * @return A flag with the combined ordinal values. Will return either this or the other instance
   * iff these instances are already equal to the resulting flag. Otherwise, creates a new item via
   * {@link #fromOrdinalImpl(int)}.
   */
  public final T xor(T other) {
    final int thisOrd = ordinal();
    final int otherOrd = other.ordinal();
    // XOR with a zero ordinal returns the other operand unchanged.
    final int newOrd = thisOrd ^ otherOrd;
    if (thisOrd == newOrd) {
      return (T)this;
    } else if (otherOrd == newOrd) {
      return other;
    } else {
      return fromOrdinalImpl(newOrd);
    }
  }

  /**
   * Inverse of the flag, that is, the flag with the bitwise complement of this flag's ordinal.
   * @return the inverse flag of this flag.
   */
  public final T inverse() {
    // Complements all 32 bits, so fromOrdinalImpl must accept values with bits beyond the declared
    // items, e.g. ~1 is -2.
    return fromOrdinalImpl(~ordinal());
  }

  /**
   * Checks if all the item in the given flag are also set in this flag.
   * @param other the flag to test
   * @return <code>true</code> iff this flag contains all the other flag's flags, <code>false</code> otherwise.
   *
   * @see #notContains(FlagsEnum)
   * @see #contains(FlagsEnum)
   */
  public final boolean containsAll(FlagsEnum<T> other) {
    // An other flag with ordinal 0 is always contained.
    return ((ordinalValue & other.ordinalValue) == other.ordinalValue);
  }

  /**
   * Checks if any item in the given flag is set in this flag.
   * @param other the flag to test
   * @return <code>true</code> iff this flag contains any of other flag's items, <code>false</code> otherwise.
   *
   * @see #notContains(FlagsEnum)
   * @see #containsAll(FlagsEnum)
   */
  public final boolean contains(FlagsEnum<T> other) {
    // Always false when either ordinal is 0.
    return ((ordinalValue & other.ordinalValue) != 0);
  }

  /**
   * Checks if no item of the given flag is set in this flag.
   * @param other the flag to test
   * @return <code>false</code> iff this flag contains any of other flag's items, <code>true</code> otherwise.
   *
   * @see #containsAll(FlagsEnum)
   */
  public final boolean notContains(FlagsEnum<T> other) {
    return ((ordinalValue & other.ordinalValue) == 0);
  }

  /**
   * Performs a null-safe {@link #or(FlagsEnum)} operation.
   * @param f0 One of the values to be combined by the null-safe or operation
   * @param f1 One of the values to be combined by the null-safe or operation
   * @param <T> Type of the FlagsEnum
   * @return <code>(T)null</code> iff both of the given flags are null, otherwise the non-null
   * flag or the non-null OR-ed flags.
   */
  public static final <T extends FlagsEnum<T>> T or(T f0, T f1) {
    // Unlike and, a single null operand yields the other operand rather than null.
    if (f0 == null) {
      return f1;
    } else if (f1 == null) {
      return f0;
    } else {
      return f0.or(f1);
    }
  }

  /***
   * Performs a null-safe {@link #and(FlagsEnum)} operation.
   * @param f0 One of the values to be combined by the null-safe and operation
   * @param f1 One of the values to be combined by the null-safe and operation
   * @param <T> Type of the FlagsEnum
   * @return <code>(T)null</code> iff either of the given flags are null, otherwise the AND-ed
   * flag from {@link #and(FlagsEnum)}.
   */
  public static final <T extends FlagsEnum<T>> T and(T f0, T f1) {
    if (f0 == null || f1 == null) {
      return null;
    } else {
      return f0.and(f1);
    }
  }

  /**
   * Performs a {@link #xor(FlagsEnum)} operation.
   * @param f0 One of the values to be combined by the xor operation
   * @param f1 One of the values to be combined by the xor operation
   * @param <T> Type of the FlagsEnum
   * @return the XOR-ed flag from {@link #xor(FlagsEnum)}.
   */
  public static final <T extends FlagsEnum<T>> T xor(T f0, T f1) {
    return f0.xor(f1);
  }

  /**
   * Performs an {@link #inverse()} operation.
   * @param f0 One of the values to inverse
   * @param <T> Type of the FlagsEnum
   * @return the inverse of the flag.
   */
  public static final <T extends FlagsEnum<T>> T inverse(T f0) {
    return f0.inverse();
  }

  /**
   * Performs a null-safe {@link #equals(Object)} comparison.
   * @param f0 one of the values to compare
   * @param f1 one of the values to compare
   * @param <T> Type of the FlagsEnum
   * @return <code>true</code> iff both given flags are <code>null</code> <em>or</em> the given
   * flags are instance-wise equal.
   */
  public static final <T extends FlagsEnum<T>> boolean equals(T f0, T f1) {
    // Both null gives true; otherwise equals compares class and ordinal, not identity.
    return (f0 == f1) || f0 != null && f0.equals(f1);
  }

  /**
   * Performs a null-safe not equal operation.
   * @param f0 one of the values to compare
   * @param f1 one of the values to compare
   * @param <T> Type of the FlagsEnum
   * @return <code>false</code> iff both given flags are <code>null</code> <em>or</em> the given
   * flags are instance-wise equal.
   */
  public static final <T extends FlagsEnum<T>> boolean notEquals(T f0, T f1) {
    return !equals(f0, f1);
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj) {
      return true;
    }
    // Exact class check, so items of different flags enums with equal ordinals are never equal.
    if (obj == null || getClass() != obj.getClass()) {
      return false;
    }
    FlagsEnum<?> flagsEnum = (FlagsEnum<?>) obj;
    return ordinalValue == flagsEnum.ordinalValue;
  }

  @Override
  public int hashCode() {
    int result = ordinal();
    // Mixing in the class name hash spreads equal ordinals of different enums; ordinal 0 always
    // hashes to 0.
    result *= getClass().getName().hashCode();
    return result;
  }

  @Override
  public String toString() {
    // The name is computed lazily once and then reused; the instance keeps it for its lifetime.
    if (null == cachedName) {
      cachedName = buildString();
    }
    return cachedName;
  }

  /**
   * Gets all the items that make up the flags enumeration.
   * @return all the items that make up the flags enumeration.
   */
  protected abstract T[] getItems();

  /**
   * Finds a name for this flag via a search in the items table.
   * @return the name of this flag.
   *
   * @see #getItems()
   * @see #toString()
   */
  private String buildString() {
    String result = "";
    int thisOrdinal = ordinal();
    int found = 0;

    T[] items = getItems();
    StringBuffer sb = new StringBuffer();
    for (int i = 0; i < items.length; ++i) {
      T item = items[i];
      int curOrdinal = item.ordinal();
      // An exact item match wins, which also names a zero ordinal if an item for 0 exists.
      if (curOrdinal == thisOrdinal) {
        //If this matches our ordinal value directly we're done and return the associated string value
        //This is also true for the special case of a "zero" value was set on the flag
        return item.toString();
      }
      // Zero items are skipped, otherwise they would match every combination.
      if (curOrdinal != 0 && ((curOrdinal & thisOrdinal) == curOrdinal)) {
        //Otherwise, if this item is included in the combined ordinal value sum it up
        if (sb.length() > 0) {
          sb.append(", ");
        }
        sb.append(item.toString());
        found |= curOrdinal;
      }
    }

    // Only when the matched items cover every set bit is the joined name used; e.g. items 1 and 2
    // for ordinal 7 leave bit 4 uncovered, giving "7".
    if (thisOrdinal == found) {
      result = sb.toString();
    } else {
      //The items do not cover all bits: return the ordinal value
      result = Integer.toString(ordinal());
    }

    return result;
  }
}
