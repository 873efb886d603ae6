package com.syvoto.yfiles.graph.styles;

import com.syvoto.yfiles.utils.Obfuscation;

/** 
 Specifies the rendering order of the table background. 
 Determines in which order the column and row background will be visualized.
 @see IStripe
 @see TableNodeStyle
*/
@Obfuscation(stripAfterObfuscation = false, exclude = true, applyToMembers = false) 
public enum TableRenderingOrder
{
    @Obfuscation(exclude = true, stripAfterObfuscation = false) 
    COLUMNS_FIRST(0),
    @Obfuscation(exclude = true, stripAfterObfuscation = false) 
    ROWS_FIRST(1);

  private final int value;
  /** 
   Returns the numeric value of this constant.
  */
  public int value()
  {
    return value;
  }

  /** 
   Returns the enum constant of this type corresponding to the given numeric value.
  */
  public static final TableRenderingOrder fromOrdinal(int ordinal)
  {
    for (TableRenderingOrder e : values())
    {
      // Matches the stored numeric value, not the Java ordinal; COLUMNS_FIRST is 0 and ROWS_FIRST
      // is 1.
      if (ordinal == e.value) {return e;}
    }
    // Numbers other than 0 or 1 are rejected rather than mapped to a default.
    throw new IllegalArgumentException("Enum has no value " + ordinal);
  }

  TableRenderingOrder(int value)
  {
    this.value = value;
  }
}
