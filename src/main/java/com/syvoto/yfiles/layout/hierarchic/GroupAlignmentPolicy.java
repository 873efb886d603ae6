/*
 * Maps each group alignment choice to a fixed integer code. value() returns the code, and
 * fromOrdinal looks a code up by scanning all constants.
 */
package com.syvoto.yfiles.layout.hierarchic;

/**
 * Describes possible settings for the alignment of group nodes inside their parent group nodes.
 * <p>
 * The <code>TOP</code> policy aligns children nodes along their top borders,
 * </p>
 * <p>
 * The <code>BOTTOM</code> policy aligns children nodes along their bottom borders,
 * </p>
 * <p>
 * and the <code>CENTER</code> policy aligns children nodes centered.
 * </p>
 */
public enum GroupAlignmentPolicy{
  TOP (18), CENTER (66), BOTTOM (34)
  ;
  private final int numericValue;

  private GroupAlignmentPolicy(int numericValue){
    this.numericValue = numericValue;
  }

  public int value(){
    return numericValue;
  }

  /**
   * Matches codes, not ordinal positions: fromOrdinal(66) returns CENTER, while fromOrdinal(1)
   * throws IllegalArgumentException.
   */
  public static final GroupAlignmentPolicy fromOrdinal(int numericValue){
    for(GroupAlignmentPolicy e : GroupAlignmentPolicy.values())
      if(numericValue == e.numericValue)
        return e;
    throw new IllegalArgumentException("Enum has no value " + numericValue);
  }
}
