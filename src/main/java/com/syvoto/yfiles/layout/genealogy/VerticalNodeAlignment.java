/*
 * Enumerates vertical placements of a node within its layer, with codes -1, 0 and 1, converting
 * between constant and code through value and fromOrdinal.
 */
package com.syvoto.yfiles.layout.genealogy;

/**
 * An enum defining the vertical alignment for the node in the layer it is located.
 */
public enum VerticalNodeAlignment
{
  /**
   * Align nodes to the top of the layer.
   */
  TOP(-1), 
  /**
   * Center nodes in the layer.
   */
  CENTER(0), 
  /**
   * Align nodes to the bottom of the layer
   */
  BOTTOM(1);

  private final int code;

  private VerticalNodeAlignment(int code) { this.code = code; }

  public int value() { return code; }

  /**
   * Looks up by code rather than by ordinal, so 0 yields CENTER, not TOP whose ordinal is 0;
   * unknown codes throw IllegalArgumentException.
   */
  public static final VerticalNodeAlignment fromOrdinal(int i) {
  	for (VerticalNodeAlignment at : values()) {
  		if (i == at.code) {
  			return at;
       }
     }
 	throw new IllegalArgumentException("Enum has no value " + i);
  }
}
