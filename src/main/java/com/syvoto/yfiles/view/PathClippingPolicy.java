/*
 * Lists the two path clipping modes, NONE and ROUGH, each with an explicit int code.
 */
package com.syvoto.yfiles.view;

import com.syvoto.yfiles.utils.Obfuscation;

/**
 * Specifies how paths should be clipped.
 */
@Obfuscation(stripAfterObfuscation=false, exclude=true, applyToMembers=true)
public enum PathClippingPolicy {
	NONE(0),
	ROUGH(1);

  private final int value;

  private PathClippingPolicy(int value) {
    this.value = value;
  }
  
  public int value() {
    return value;
  }

  /**
   * Finds the code by linear search over values(); an unknown code such as 2 throws
   * IllegalArgumentException.
   */
  public static final PathClippingPolicy fromOrdinal(int ordinal) {
    for (PathClippingPolicy v : values())
      if (ordinal == v.value)
        return v;
    throw new IllegalArgumentException("Enum has no value " + ordinal);
  }
}
