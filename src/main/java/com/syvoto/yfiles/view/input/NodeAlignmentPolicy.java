package com.syvoto.yfiles.view.input;

import com.syvoto.yfiles.utils.Obfuscation;

/**
 * Defines the alignment policy for nodes, that is, which point of the node's bounds is used for
 * calculating the alignment.
 */
@Obfuscation(stripAfterObfuscation = false, exclude = true)
public enum NodeAlignmentPolicy
{

  /**
   * The values 0 to 9 follow the declaration order. fromOrdinal depends on these numbers, not on
   * Java's ordinal().
   */
  @Obfuscation(exclude = true, stripAfterObfuscation = false) NONE(0),
  @Obfuscation(exclude = true, stripAfterObfuscation = false) CENTER(1),
  @Obfuscation(exclude = true, stripAfterObfuscation = false) TOP_LEFT(2),
  @Obfuscation(exclude = true, stripAfterObfuscation = false) BOTTOM_LEFT(3),
  @Obfuscation(exclude = true, stripAfterObfuscation = false) TOP_RIGHT(4),
  @Obfuscation(exclude = true, stripAfterObfuscation = false) BOTTOM_RIGHT(5),
  @Obfuscation(exclude = true, stripAfterObfuscation = false) TOP_CENTER(6),
  @Obfuscation(exclude = true, stripAfterObfuscation = false) BOTTOM_CENTER(7),
  @Obfuscation(exclude = true, stripAfterObfuscation = false) CENTER_LEFT(8),
  @Obfuscation(exclude = true, stripAfterObfuscation = false) CENTER_RIGHT(9);

  private NodeAlignmentPolicy(final int value)
  {
    this.value = value;
  }

  private final int value;

  public int value()
  {
    return value;
  }

  /**
   * Returns the enum constant for the given value.
   * @param value a value
   * @return the corresponding enum constant
   */
  public static final NodeAlignmentPolicy fromOrdinal(final int value)
  {
    // A linear search over the ten constants. The first match wins, and the values are unique.
    for (final NodeAlignmentPolicy e : NodeAlignmentPolicy.values()) {
      if (value == e.value) {
        return e;
      }
    }

    // Unlike the flag types, an unknown value is rejected here rather than mapped to a new
    // instance.
    throw new IllegalArgumentException("Enum has no value " + value);
  }
}
