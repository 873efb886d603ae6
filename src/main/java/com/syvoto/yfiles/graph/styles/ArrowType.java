package com.syvoto.yfiles.graph.styles;

import com.syvoto.yfiles.utils.Obfuscation;

/**
 * The various types of arrow heads supported by {@link Arrow}.
 */
@Obfuscation(stripAfterObfuscation = false, exclude = true, applyToMembers = false)
public enum ArrowType {
  /**
   * The default type of arrow.
   */
  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  DEFAULT(1),
  /**
   * A simple arrow type.
   */
  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  SIMPLE(2),
  /**
   * A short arrow type.
   */
  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  SHORT(3),
  /**
   * A diamond arrow type.
   */
  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  DIAMOND(4),
  /**
   * Draws no arrow.
   */
  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  NONE(5),
  /**
   * A circle arrow type.
   */
  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  CIRCLE(6),
  /**
   * A cross arrow type.
   */
  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  CROSS(7),
  /**
   * A triangle arrow type.
   */
  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  TRIANGLE(8);


  /**
   * Stable integer code used by fromOrdinal; it starts at 1 and differs from ordinal().
   */
  private final int value;

  /**
   * Constructor
   * @param value the internal value the enum represents
   */
  private ArrowType(int value) {
    this.value = value;
  }

  /**
   * Returns the integer value that the enum represents.
   */
  public int value() {
    return this.value;
  }

  /**
   * Returns the ArrowType whose integer value is the given one.
   * @param value An integer
   * @return The enum that represents the integer <code>value</code>
   * @throws IllegalArgumentException if no constant has the given value
   */
  public static final ArrowType fromOrdinal(int value) {
    // Linear scan over the eight constants; an unknown value, including 0, throws rather than
    // returning null.
    for (ArrowType arrow : ArrowType.values()) {
      if (value == arrow.value()) {
        return arrow;
      }
    }
    throw new IllegalArgumentException("Enum has no value " + value);
  }
}
