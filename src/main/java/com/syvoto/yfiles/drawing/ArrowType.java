/*
 * Lists the predefined arrow shapes, each tied to a GraphML name and to a fixed number from 1 to 8
 * that fromOrdinal maps back to the constant.
 */
package com.syvoto.yfiles.drawing;

import com.syvoto.util.annotation.Obfuscation;
import com.syvoto.yfiles.graphml.GraphML;

/**
 * Specifies a set of simple predefined shapes for arrows.
 * Arrows may be provided at the ends of {@link com.syvoto.yfiles.drawing.IEdgeStyle edges}.
 */
@Obfuscation(
  stripAfterObfuscation = false,
  applyToMembers = true,
  exclude = true
)
public enum ArrowType {
  /**
   * Encodes the default arrow shape.
   */
  @GraphML(name = "Default")
  DEFAULT(1),
  /**
   * Encodes a simple arrow shape.
   */
  @GraphML(name = "Simple")
  SIMPLE(2),
  /**
   * Encodes a short arrow shape.
   */
  @GraphML(name = "Short")
  SHORT(3),
  /**
   * Encodes a simple diamond shape.
   */
  @GraphML(name = "Diamond")
  DIAMOND(4),
  /**
   * Encodes no shape, i.e. a shape or edge has no arrow attached.
   */
  @GraphML(name = "None")
  NONE(5),
  /**
   * Encodes a circle shape.
   */
  @GraphML(name = "Circle")
  CIRCLE(6),
  /**
   * Encodes a cross shape.
   */
  @GraphML(name = "Cross")
  CROSS(7),
  /**
   * Encodes a triangle shape.
   */
  @GraphML(name = "Triangle")
  TRIANGLE(8);

  /**
   * Internal non-zero based enumeration value.
   */
  public final int value;

  /**
   * Creates a new ArrowType instance.
   */
  ArrowType(int value) {
    this.value = value;
  }

  public int value() {
    return value;
  }

  /**
   * Despite the name, this matches the 1-based value field, not Java's 0-based ordinal: 1 gives
   * DEFAULT and 5 gives NONE. A number with no matching constant throws IllegalArgumentException.
   */
  public static ArrowType fromOrdinal(int value) {
    boolean flag = AbstractStyleRenderer.flag;
    for (ArrowType type : ArrowType.values()) {
      if (value == type.value) {
        return type;
      }
      if (flag) { continue; }
    }
    throw new IllegalArgumentException("Enum has no value " + value);
  }
}
