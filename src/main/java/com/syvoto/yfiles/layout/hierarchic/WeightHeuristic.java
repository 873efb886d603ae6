/*
 * Maps each of two weight heuristics to a fixed integer code and resolves a code back to its
 * constant.
 */
package com.syvoto.yfiles.layout.hierarchic;

public enum WeightHeuristic {
  BARYCENTER(0), MEDIAN(1);
  
  private final int heuristicValue;
  
  WeightHeuristic(int value) {
    this.heuristicValue = value;
  }
  
  public int value() {
    return this.heuristicValue;
  }
  
  /**
   * Matches against the stored code, not the ordinal, so 1 returns MEDIAN and an unmatched value
   * throws IllegalArgumentException.
   */
  public static final WeightHeuristic fromOrdinal(int value) {
    boolean loopBreak = HierarchicLayoutCore.loopBreak;
    WeightHeuristic[] vs = WeightHeuristic.values();
    for (int i = 0; i < vs.length; i++)
    {
      WeightHeuristic v = vs[i];
      try {
        if (value == v.heuristicValue)
        {
          return v;
        }
      } catch (IllegalArgumentException e) {
        throw e;
      }
      // With the shared loopBreak flag set, only the first constant is compared, so 1 would then
      // throw.
      if (loopBreak)
        break;
    }
    throw new IllegalArgumentException("Enum has no value " + value);
  }
}
