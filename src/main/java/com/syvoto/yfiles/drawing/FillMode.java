package com.syvoto.yfiles.drawing;

/**
 * A specification for the desired fill mode for paths.
 * @see GeneralPath#updatePath
 */
public enum FillMode {
  /**
   * The path should not be filled.
   */
  NEVER(0),
  /**
   * The path should always be filled.
   */
  ALWAYS(1),
  /**
   * Only closed figures of the path should be filled.
   */
  FILL_CLOSED_FIGURES(2);
  /**
   * The value is stable and matches the declaration order: 0, 1 and 2.
   */
  public final int value;

  FillMode(final int value) {
    this.value = value;
  }

  /**
   * Returns the integer value of this enum constant.
   * @return the value
   */
  public int value() {
    return value;
  }

  /**
   * Looks up a constant by its value. For example, 2 gives FILL_CLOSED_FIGURES, and 3 throws
   * IllegalArgumentException.
   */
  public static final FillMode fromOrdinal(int i) {
    boolean rendererLibraryActiviation = AbstractStyleRenderer.enabled;
    FillMode[] enumArray = values();
    int j = 0;
    for (final int length = enumArray.length; j < length; j += 1) {
      FillMode e = enumArray[j];
      if (i == e.value) {
        return e;
      }
      if (rendererLibraryActiviation) {
        continue;
      }
    }
    throw new IllegalArgumentException("Enum has no value " + i);
  }
}
