package com.syvoto.yfiles.view.input;

import com.syvoto.yfiles.utils.FlagsEnum;

/**
 * A selection of recognizers that decide if inertia should be activated.
 */
public final class InertiaPolicies extends FlagsEnum<InertiaPolicies> {

  @Override
  protected final InertiaPolicies[] getItems() {
    // Holds only the four named members; values created by fromOrdinal for other ordinals are not
    // in it.
    return items;
  }
  private InertiaPolicies(int ordinal, String name) {
    super(ordinal, name);
  }
  @Override
  protected final InertiaPolicies fromOrdinalImpl(int ordinal) {
    return fromOrdinal(ordinal);
  }
  /**
   * Inertia is never triggered.
   * 
   */
  public final static InertiaPolicies NEVER = new InertiaPolicies(0, "NEVER");
  /**
   * Mouse flick gestures trigger the inertia
   * 
   */
  public final static InertiaPolicies MOUSE = new InertiaPolicies(1, "MOUSE");
  /**
   * Touch flick gestures trigger the inertia
   * 
   */
  public final static InertiaPolicies TOUCH = new InertiaPolicies(2, "TOUCH");
  /**
   * Always trigger inertia when the Gesture is finished
   * 
   */
  public final static InertiaPolicies ALWAYS = new InertiaPolicies(3, "ALWAYS");
  private final static InertiaPolicies[] items = new InertiaPolicies[]{NEVER, MOUSE, TOUCH, ALWAYS};
  /**
   * Returns a member of {@link com.syvoto.yfiles.view.input.InertiaPolicies} for the specified integer.
   * @return Returns the InertiaPolicies value that corresponds to the specified integer, or a new InertiaPolicies with that ordinal if no such member exists.
   */
  public final static InertiaPolicies fromOrdinal(final int ordinal) {
    // Unknown ordinals are not rejected: a fresh unnamed instance is returned, so such values must
    // not be compared by identity with the constants.
    switch(ordinal) {
      case 0: return NEVER;
      case 1: return MOUSE;
      case 2: return TOUCH;
      case 3: return ALWAYS;
      default: return new InertiaPolicies(ordinal, null);
    }
  }
  /**
   * Returns a member of {@link com.syvoto.yfiles.view.input.InertiaPolicies} by its name.
   * @return Returns the InertiaPolicies value that corresponds to the specified name, or <code>null</code> if no such member exists.
   */
  public final static InertiaPolicies fromName(final String name) {
    // Matching ignores case, so "mouse" returns MOUSE. Unnamed values are never in items and
    // cannot be found by name.
    for (InertiaPolicies enumValue : items) { if (enumValue.toString().compareToIgnoreCase(name) == 0) { return enumValue; } }
    return null;
  }

  /**
   * The numeric value is the ordinal, NEVER 0 through ALWAYS 3.
   */
  public int value() {
    return ordinal();
  }
}
