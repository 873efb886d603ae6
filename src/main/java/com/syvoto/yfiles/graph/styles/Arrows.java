package com.syvoto.yfiles.graph.styles;

import com.syvoto.yfiles.utils.Obfuscation;

/**
 * Utility class for easy access to {@link DefaultArrow} instances.
 */
@Obfuscation(stripAfterObfuscation = false, exclude = true, applyToMembers = false)
final class Arrows {

  /**
   * No instantiation desired.
   */
  private Arrows() {
  }

  /**
   * A new instance of an arrow that draws nothing at all.
   */
  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  static final IArrow NONE() {
    // The empty arrow uses zero length and zero crop length, so an edge is not shortened for it.
    return new EmptyArrow(0.0d, 0.0d);
  }

  /**
   * A new instance of a simple arrow.
   */
  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  static final IArrow SIMPLE() {
    // Each call builds a new instance; callers never share one arrow object.
    return DefaultArrow.createBlackArrow(ArrowType.SIMPLE);
  }

  /**
   * A new instance of the default arrow.
   */
  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  static final IArrow DEFAULT() {
    return DefaultArrow.createBlackArrow(ArrowType.DEFAULT);
  }

  /**
   * A new instance of a short arrow.
   */
  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  static final IArrow SHORT() {
    return DefaultArrow.createBlackArrow(ArrowType.SHORT);
  }

  /**
   * A new instance of a diamond arrow.
   */
  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  static final IArrow DIAMOND() {
    return DefaultArrow.createBlackArrow(ArrowType.DIAMOND);
  }

  /**
   * A new instance of a cross arrow.
   */
  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  static final IArrow CROSS() {
    return DefaultArrow.createBlackArrow(ArrowType.CROSS);
  }

  /**
   * A new instance of a circle arrow.
   */
  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  static final IArrow CIRCLE() {
    return DefaultArrow.createBlackArrow(ArrowType.CIRCLE);
  }

  /**
   * A new instance of a triangle arrow.
   */
  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  static final IArrow TRIANGLE() {
    return DefaultArrow.createBlackArrow(ArrowType.TRIANGLE);
  }
}
