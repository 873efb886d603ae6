/*
 * Numeric codes for the kinds of incremental hints, with fromOrdinal mapping a code back to its
 * constant.
 */
package com.syvoto.yfiles.layout.hierarchic.incremental;

/**
 * Describes how an item that carries an incremental hint is inserted into an existing layout.
 */
public enum IncrementalHintType{
  NONE (0),
  PLACE_USING_EXACT_COORDINATES (1),
  PLACE_USING_EXACT_LAYER_COORDINATES (2),
  PLACE_USING_EXACT_SEQUENCE_COORDINATES (3)
  ;
  private final int numericValue;

  private IncrementalHintType(int numericValue){
    this.numericValue = numericValue;
  }

  public int value(){
    return numericValue;
  }

  /**
   * Any code outside 0 to 3 throws IllegalArgumentException.
   */
  public static final IncrementalHintType fromOrdinal(int numericValue){
    for(IncrementalHintType e : IncrementalHintType.values())
      if(numericValue == e.numericValue)
        return e;
    throw new IllegalArgumentException("Enum has no value " + numericValue);
  }
}
