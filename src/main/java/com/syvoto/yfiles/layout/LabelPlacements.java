package com.syvoto.yfiles.layout;

import com.syvoto.util.FlagsEnum;

/**
 * Flags for the preferred placement of an edge label: where along the edge (AT_SOURCE, AT_CENTER,
 * AT_TARGET, or right at the source or target port, AT_SOURCE_PORT and AT_TARGET_PORT) and on which
 * side of it (ON_EDGE, LEFT_OF_EDGE, RIGHT_OF_EDGE). Flags of one kind may be combined; ANYWHERE
 * holds them all but the two port flags.
 */
public final class LabelPlacements extends FlagsEnum<LabelPlacements>
{
  public static final LabelPlacements AT_SOURCE = new LabelPlacements(1, "AT_SOURCE");
  public static final LabelPlacements AT_TARGET = new LabelPlacements(2, "AT_TARGET");
  public static final LabelPlacements AT_CENTER = new LabelPlacements(4, "AT_CENTER");
  public static final LabelPlacements ON_EDGE = new LabelPlacements(8, "ON_EDGE");
  public static final LabelPlacements LEFT_OF_EDGE = new LabelPlacements(16, "LEFT_OF_EDGE");
  public static final LabelPlacements RIGHT_OF_EDGE = new LabelPlacements(32, "RIGHT_OF_EDGE");
  public static final LabelPlacements ANYWHERE = new LabelPlacements(63, "ANYWHERE");
  public static final LabelPlacements AT_SOURCE_PORT = new LabelPlacements(64, "AT_SOURCE_PORT");
  public static final LabelPlacements AT_TARGET_PORT = new LabelPlacements(128, "AT_TARGET_PORT");

  private static final LabelPlacements[] items = {
    AT_SOURCE,
    AT_TARGET,
    AT_CENTER,
    ON_EDGE,
    LEFT_OF_EDGE,
    RIGHT_OF_EDGE,
    ANYWHERE,
    AT_SOURCE_PORT,
    AT_TARGET_PORT,
  };

  @Override
  protected final LabelPlacements[] getItems() { return items; }

  private LabelPlacements(int val, String name)
  {
      super(val, name);
  }

  @Override
  protected final LabelPlacements fromOrdinalImpl(int a) {
    return fromOrdinal(a);
  }

  /**
   * A value that is not one of the constants, such as a combination of flags, yields a new unnamed
   * instance.
   */
  public static final LabelPlacements fromOrdinal(int a)
  {
    switch(a)
    {
      case 1 : return AT_SOURCE;
      case 2 : return AT_TARGET;
      case 4 : return AT_CENTER;
      case 8 : return ON_EDGE;
      case 16 : return LEFT_OF_EDGE;
      case 32 : return RIGHT_OF_EDGE;
      case 63 : return ANYWHERE;
      case 64 : return AT_SOURCE_PORT;
      case 128 : return AT_TARGET_PORT;
    }
    return new LabelPlacements(a, null);
  }

  public int value(){ return ordinal(); }
}
