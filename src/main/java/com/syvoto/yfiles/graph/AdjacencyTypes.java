package com.syvoto.yfiles.graph;

import com.syvoto.yfiles.utils.FlagsEnum;

/**
 * Specifies which of the edges adjacent to a port or node are considered.
 */
public final class AdjacencyTypes extends FlagsEnum<AdjacencyTypes> {
  /**
   * No edges.
   */
  public static final AdjacencyTypes NONE = new AdjacencyTypes(0, "NONE");
  /**
   * Incoming edges.
   */
  public static final AdjacencyTypes INCOMING = new AdjacencyTypes(1, "INCOMING");
  /**
   * Outgoing edges.
   */
  public static final AdjacencyTypes OUTGOING = new AdjacencyTypes(2, "OUTGOING");
  /**
   * All incoming and outgoing edges.
   */
  public static final AdjacencyTypes ALL = new AdjacencyTypes(3, "ALL");

  /**
   * ALL is 3, the bitwise union of INCOMING (1) and OUTGOING (2). This array lists every named
   * value and is the only set fromName searches.
   */
  private static final AdjacencyTypes[] values = { NONE, INCOMING, OUTGOING, ALL };

  @Override
  protected final AdjacencyTypes[] getItems() {
    return values;
  }

  private AdjacencyTypes(int ordinal, String name) {
    super(ordinal, name);
  }

  @Override
  protected final AdjacencyTypes fromOrdinalImpl(int ordinal) {
    return fromOrdinal(ordinal);
  }

  /**
   * Returns the enum value for the given ordinal value.
   *
   * @param ordinal Ordinal value of the requested enum value
   * @return the enum value for the given ordinal value.
   */
  public static final AdjacencyTypes fromOrdinal(int ordinal){
    switch(ordinal){
      case 0:
        return NONE;
      case 1:
        return INCOMING;
      case 2:
        return OUTGOING;
      case 3:
        return ALL;
      default:
        // Ordinals outside 0 to 3 do not fail; they yield a fresh instance that has no name.
        return new AdjacencyTypes(ordinal, null);
    }
  }

  /**
   * Returns the enum value with the given name.
   *
   * @param name Name of the requested enum value
   * @return Return the enum value with the given name otherwise null
   */
  public static final AdjacencyTypes fromName(String name) {
    // Matching ignores case and uses each value's string form. The name must not be null, since
    // compareToIgnoreCase throws on null. Null is returned when nothing matches.
    for (AdjacencyTypes type: values) {
      if (type.toString().compareToIgnoreCase(name) == 0) {
        return type;
      }
    }
    return null;
  }

  /**
   * Gets the value of the ordinal.
   * @return the value of the ordinal
   */
  public int value() {
      return this.ordinal();
  }
}
