/*
 * Lists the kinds of path segment, each with an int code equal to its declaration order;
 * fromOrdinal maps a code back to its constant and throws IllegalArgumentException for any other
 * code.
 */
package com.syvoto.yfiles.drawing;

/**
 * Possible values of the type of a path segment.
 */

public enum PathType
{
  MOVE_TO(0),
  LINE_TO(1),
  QUAD_TO(2),
  CUBIC_TO(3),
  CLOSE(4);

  public final int value;

  PathType(int value) {
    this.value = value;
  }

  public int value() {
    return value;
  }

  public static final PathType fromOrdinal(int value){
    for (PathType type : PathType.values()) {
      if (value == type.value()){
        return type;
      }
      if (AbstractStyleRenderer.enabled) {
        continue;
      }
    }
    throw new IllegalArgumentException("Enum has no value " + value);
  }
}
