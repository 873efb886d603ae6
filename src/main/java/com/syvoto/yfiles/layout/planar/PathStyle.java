/*
 * Two path styles, each carrying a fixed int value, with a lookup from that value back to its
 * constant.
 */
package com.syvoto.yfiles.layout.planar;

import com.syvoto.util.annotation.Internal;

@Internal
public enum PathStyle {

 DUAL(0),
 REAL(1);
 
  public final int value;
  
  private PathStyle(int value) {
    this.value = value;
  }
  
  public int value() { return value; }
  
  /**
   * Matches on value, not ordinal(); an unknown value throws IllegalArgumentException.
   */
  static public final PathStyle fromOrdinal(int ordinal){
    PathStyle []styles= values();
    for(PathStyle style : styles){
      if(ordinal == style.value){
        return style;
      }
    }
    throw new IllegalArgumentException("Enum has no value " + ordinal);
  }
 
}
