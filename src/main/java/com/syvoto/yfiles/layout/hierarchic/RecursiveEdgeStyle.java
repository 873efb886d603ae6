/*
 * Lists three recursive edge styles, each paired with a fixed integer code. The code is kept in a
 * final field and read back by value(). fromOrdinal maps a code back to its constant by a linear
 * scan over values(), and throws IllegalArgumentException for any code not declared.
 */
package com.syvoto.yfiles.layout.hierarchic;

  public enum RecursiveEdgeStyle {
    OFF(0),
    DIRECTED(1),
    UNDIRECTED(2);
    
    private final int value;
    
    /**
     * Initializes a new value of this enumeration with the given integer representation.
     * @param value The integer representation of the enumeration value.
     */
    RecursiveEdgeStyle(int value) { 
      this.value = value; 
    }
    
    /**
     * Gets the integer representation of the enumeration value.
     * @return the integer value
     */
    public int value() { 
      return value; 
    }
    
    /**
     * Gets an enumeration constant by its unique integer representation.
     * @param x The integer representation of the enumeration constant.
     * @return The enumeration constant which corresponds to the integer x. 
     * @throws IllegalArgumentException If there is no enumeration constant which corresponds to the integer x.
     */
    public static final RecursiveEdgeStyle fromOrdinal(int x){
      // Matches on the stored integer, not on ordinal(). The two agree here only because the codes
      // 0, 1 and 2 follow declaration order, so they would differ if the constants were reordered.
      for( RecursiveEdgeStyle y : RecursiveEdgeStyle.values()) {
        if(x == y.value) {
          return y;
        }
      }
      throw new IllegalArgumentException("Enum has no value " + x);
    }
  }
