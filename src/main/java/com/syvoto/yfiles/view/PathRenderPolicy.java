package com.syvoto.yfiles.view;

import com.syvoto.yfiles.utils.Obfuscation;

/**
 * Specifies whether paths should be rendered as a path or as individual lines.
 */
@Obfuscation(stripAfterObfuscation=false, exclude=true, applyToMembers=true)
public enum PathRenderPolicy {
	PATH(0),
	LINES(1);

  private final int value;

  private PathRenderPolicy(int value) {
    this.value = value;
  }
  
  public int value() {
    return value;
  }

  /**
   * Matches against the stored value, not the Java ordinal; values other than 0 or 1 throw
   * IllegalArgumentException.
   */
  public static final PathRenderPolicy fromOrdinal(int ordinal) {
    for (PathRenderPolicy v : values())
      if (ordinal == v.value)
        return v;
    throw new IllegalArgumentException("Enum has no value " + ordinal);
  }
}
