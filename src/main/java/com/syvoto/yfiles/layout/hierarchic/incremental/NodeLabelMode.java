/*
 * Numeric codes for node label handling. NodeLayoutDescriptor stores the chosen mode as a byte and
 * maps it back with fromOrdinal, which throws for codes outside 0 to 3.
 */
package com.syvoto.yfiles.layout.hierarchic.incremental;

public enum NodeLabelMode
{
  NEVER(0),
  CONSIDER_FOR_SELF_LOOPS(1),
  CONSIDER_FOR_DRAWING(2),
  CONSIDER_FOR_ROUTING(3);


  public int value() {
    return value;
  }

  public static final NodeLabelMode fromOrdinal(int value) {
    for (NodeLabelMode o : NodeLabelMode.values()) {
      if (value == o.value)
        return o;
    }
    throw new IllegalArgumentException("Enum has no value " + value);
  }

  private NodeLabelMode(int value) {
    this.value = value;
  }

  public final int value;
}
