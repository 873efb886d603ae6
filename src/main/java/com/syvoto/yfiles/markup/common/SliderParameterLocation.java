package com.syvoto.yfiles.markup.common;

import com.syvoto.yfiles.graphml.GraphML;
import com.syvoto.yfiles.graphml.XamlHelper;
import com.syvoto.yfiles.utils.FlagsEnum;
import com.syvoto.yfiles.utils.Internal;
import com.syvoto.yfiles.utils.Obfuscation;

/**
 * Flag values are distinct powers of two (0x01 through 0x10), so several locations can be combined
 * and tested with a bitwise and.
 */
@Deprecated
@GraphML(name = "SliderParameterLocation")
@Internal
@XamlHelper
@Obfuscation(stripAfterObfuscation = false, exclude = true, applyToMembers = false)
public final class SliderParameterLocation extends FlagsEnum<SliderParameterLocation> {
  @GraphML(name = "Left")
  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  public static final SliderParameterLocation LEFT = new SliderParameterLocation(0x01, "LEFT"); //$NON-NLS-1$
  @GraphML(name = "Right")
  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  public static final SliderParameterLocation RIGHT = new SliderParameterLocation(0x02, "RIGHT"); //$NON-NLS-1$
  @GraphML(name = "FromSource")
  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  public static final SliderParameterLocation FROM_SOURCE = new SliderParameterLocation(0x04, "FROM_SOURCE"); //$NON-NLS-1$
  @GraphML(name = "FromTarget")
  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  public static final SliderParameterLocation FROM_TARGET = new SliderParameterLocation(0x08, "FROM_TARGET"); //$NON-NLS-1$
  @GraphML(name = "Center")
  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  public static final SliderParameterLocation CENTER = new SliderParameterLocation(0x10, "CENTER"); //$NON-NLS-1$
  /**
   * The lookup table for fromName and getItems; a new constant must be added here as well as in
   * fromOrdinal, or it cannot be found by name.
   */
  private static final SliderParameterLocation[] items = {
          LEFT,
          RIGHT,
          FROM_SOURCE,
          FROM_TARGET,
          CENTER,
  };

  @Override
  protected final SliderParameterLocation[] getItems() {
    return items;
  }

    private SliderParameterLocation(int ordinal, String name) {
    super(ordinal, name);
  }

  @Override
  protected final SliderParameterLocation fromOrdinalImpl(int ordinal) {
    return fromOrdinal(ordinal);
  }

  /**
   * Returns the instance of this class for the given ordinal value.
   *
   * @param ordinal Specifies the value that will be returned.
   */
  public static final SliderParameterLocation fromOrdinal(int ordinal) {
    switch (ordinal) {
      case 0x01:
        return LEFT;
      case 0x02:
        return RIGHT;
      case 0x04:
        return FROM_SOURCE;
      case 0x08:
        return FROM_TARGET;
      case 0x10:
        return CENTER;
    }
    // An ordinal that is not a single known flag, such as the combination 0x05 (LEFT and
    // FROM_SOURCE), gets a new unnamed instance rather than one of the constants.
    return new SliderParameterLocation(ordinal, null);
  }

  /**
   * Returns an instance of this class for the given name.
   *
   * @param name The case-insensitive name that will be converted into
   * an object of this class. Returns <code>null</code> if the given name's
   * {@link Object#toString() string representation} cannot be found.
   */
  public static final SliderParameterLocation fromName(String name) {
    // Only the five named constants are searched, so a combined flag value can never be resolved
    // by name.
    for (SliderParameterLocation item : items) {
     if (item.toString().compareToIgnoreCase(name) == 0) {
       return item;
     }
    }
    return null;
  }

  /**
   * For a single flag this is its bit, for example 0x10 (16) for CENTER.
   */
  public int value() {
    return this.ordinal();
  }
}
