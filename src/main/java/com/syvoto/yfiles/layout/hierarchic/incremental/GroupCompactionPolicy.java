/*
 * Pairs each group compaction choice with an integer code, here equal to its ordinal, which
 * converts both ways through value() and fromOrdinal.
 */
package com.syvoto.yfiles.layout.hierarchic.incremental;

/**
 * Describes possible settings for the compaction of groups inside their parent groups.
 */
public enum GroupCompactionPolicy{
  NONE (0), MAXIMAL (1)
  ;
  private final int numericValue;

  private GroupCompactionPolicy(int numericValue){
    this.numericValue = numericValue;
  }

  public int value(){
    return numericValue;
  }

  /**
   * Any code other than 0 or 1 throws IllegalArgumentException.
   */
  public static final GroupCompactionPolicy fromOrdinal(int numericValue){
    for(GroupCompactionPolicy e : GroupCompactionPolicy.values())
      if(numericValue == e.numericValue)
        return e;
    throw new IllegalArgumentException("Enum has no value " + numericValue);
  }
}
