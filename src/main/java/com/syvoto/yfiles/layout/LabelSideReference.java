package com.syvoto.yfiles.layout;

import com.syvoto.util.FlagsEnum;

/**
 * Specifies a reference side for definition of edge label placement.
 */
public final class LabelSideReference extends FlagsEnum<LabelSideReference>
{
  /**
   * Constant indicating placement relative to the flow direction of the edge.
   */
  public static final LabelSideReference RELATIVE_TO_EDGE_FLOW = new LabelSideReference(1, "RELATIVE_TO_EDGE_FLOW");
  /**
   * Constant for absolute placement where the left side is the northern side.
   */
  public static final LabelSideReference ABSOLUTE_WITH_LEFT_IN_NORTH = new LabelSideReference(2, "ABSOLUTE_WITH_LEFT_IN_NORTH");
  /**
   * Constant for absolute placement where the right side is the northern side.
   */
  public static final LabelSideReference ABSOLUTE_WITH_RIGHT_IN_NORTH = new LabelSideReference(4, "ABSOLUTE_WITH_RIGHT_IN_NORTH");

  /**
   * fromName searches only this array, so a new constant must be added here as well as in
   * fromOrdinal.
   */
  private static final LabelSideReference[] items = {
    RELATIVE_TO_EDGE_FLOW,
    ABSOLUTE_WITH_LEFT_IN_NORTH,
    ABSOLUTE_WITH_RIGHT_IN_NORTH,
  };

  @Override
  protected final LabelSideReference[] getItems() { return items; }


  private LabelSideReference(int val, String name)
  {
      super(val, name);
  }

  @Override
  protected final LabelSideReference fromOrdinalImpl(int a) {
    return fromOrdinal(a);
  }

  /**
   * Constants are single bit flags. A value that is not one of the three constants, such as a
   * combination of flags, yields a new unnamed instance and never a shared constant.
   */
  public static final LabelSideReference fromOrdinal(int a)
  {
    switch(a)
    {
      case 0x01 : return RELATIVE_TO_EDGE_FLOW;
      case 0x02 : return ABSOLUTE_WITH_LEFT_IN_NORTH;
      case 0x04 : return ABSOLUTE_WITH_RIGHT_IN_NORTH;
    }
    return new LabelSideReference(a, null);
  }

  /**
   * Matching ignores case and returns null when no constant matches. A null name causes
   * compareToIgnoreCase to throw.
   */
  public static final LabelSideReference fromName(String name)
  {
      LabelSideReference[] items = LabelSideReference.items;
      for (int i = 0, c = items.length; i < c; i++) {
          LabelSideReference e = items[i];
          if (e.toString().compareToIgnoreCase(name) == 0) {
              return e;
          }
      }
      return null;
  }

  public int value(){ return ordinal(); }
}
