/*
 * Enumerates the kinds of family tree nodes, each with a fixed integer code; value returns the
 * code and fromOrdinal maps a code back to its constant.
 */
package com.syvoto.yfiles.layout.genealogy;

/**
 * An enum defining the types of nodes in a family tree.
 */
public enum FamilyType
{
  /**
   * A node representing a family.
   */
  FAMILY(1), 
  /**
   * A node representing a male family member.
   */
  MALE(2), 
  /**
   * A node representing a female family member.
   */
  FEMALE(3);

  private final int code;

  private FamilyType(int code) { this.code = code; }

  public int value() { return code; }

  /**
   * Matches on the code, not the Java ordinal, so 1 gives FAMILY; an unmatched value such as 0
   * throws.
   */
  public static final FamilyType fromOrdinal(int i) {
  	for (FamilyType at : values()) {
  		if (i == at.code) {
  			return at;
       }
     }
	throw new IllegalArgumentException("Enum has no value " + i);
  }
}
