/*
 * Lists the points of a node that can serve as its fix point, each paired with a fixed integer
 * code.
 */
package com.syvoto.yfiles.layout;

/** 
 Determines a fix point of a node.
*/
public enum FixPointPolicy
{
  /** 
   The centerpoint of the node.
  */
  CENTER(1),
  /** 
   The upper left corner of the node.
  */
  UPPER_LEFT(2),
  /** 
   The upper right corner of the node.
  */
  UPPER_RIGHT(3),
  /** 
   The lower right corner of the node.
  */
  LOWER_RIGHT(4),
  /** 
   The lower left corner of the node.
  */
  LOWER_LEFT(5);

  /**
   * The integer codes run from 1 to 5 and are independent of the Java ordinal, which starts at 0.
   */
  public int value() {return value;}
  private final int value;

  FixPointPolicy(int value)
  {
    this.value = value;
  }

  /**
   * Despite the name, this matches the integer code, not the ordinal: fromOrdinal(1) returns
   * CENTER, whose ordinal is 0.
   */
  public static final FixPointPolicy fromOrdinal(int value)
  {
    for (FixPointPolicy enumValue : FixPointPolicy.values()) {
      if (value == enumValue.value) {
        return enumValue;
      }
    }
    // Any code outside 1 to 5, including 0, ends in this exception instead of a null result.
    throw new IllegalArgumentException("Enum has no value " + value);
  }
}
