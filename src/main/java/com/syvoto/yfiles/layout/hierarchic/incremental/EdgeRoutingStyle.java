/*
 * Numeric codes for the ways an edge, or a part of it, is routed, with fromOrdinal mapping a code
 * back to its constant.
 */
package com.syvoto.yfiles.layout.hierarchic.incremental;

/**
 * Describes how the segments of an edge are routed.
 */
public enum EdgeRoutingStyle{
  POLYLINE (0),
  ORTHOGONAL (1),
  OCTILINEAR (2)
  ;
  private final int numericValue;

  private EdgeRoutingStyle(int numericValue){
    this.numericValue = numericValue;
  }

  public int value(){
    return numericValue;
  }

  /**
   * Any code outside 0 to 2 throws IllegalArgumentException.
   */
  public static final EdgeRoutingStyle fromOrdinal(int numericValue){
    for(EdgeRoutingStyle e : EdgeRoutingStyle.values())
      if(numericValue == e.numericValue)
        return e;
    throw new IllegalArgumentException("Enum has no value " + numericValue);
  }
}
