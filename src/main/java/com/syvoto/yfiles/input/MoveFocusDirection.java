/*
 * Relative directions for moving the focused item, each with a fixed integer code that fromOrdinal
 * maps back.
 */
package com.syvoto.yfiles.input;

/**
 * Enumeration that specifies possible relative directions for moving the focused item.
 */
public enum MoveFocusDirection {
    NONE(0),
    LEFT(1),
    RIGHT(2),
    UP(3),
    DOWN(4),
    PARENT(5),
    CHILD(6);

  public final int value;

  private MoveFocusDirection(int value) {
    this.value = value;
  }

  public int value(){
    return value;
  }

  /**
   * Searches the value field, not ordinal(). An unknown code such as 7 throws
   * IllegalArgumentException.
   */
  public static final MoveFocusDirection fromOrdinal(int ordinal){
      for (MoveFocusDirection value : values()){
          if(ordinal == value.value){
              return value;
          }
      }
      throw new IllegalArgumentException("Enum has no value " + ordinal);
  }

}
