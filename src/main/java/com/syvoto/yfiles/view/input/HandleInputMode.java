/*
 * Declares the public resource keys under which handle drawings are found: one for each of seven
 * handle kinds (default, move, resize, rotate, shear, warp, invisible) in each of four variants,
 * 28 in all. Each key is built from this class and its own name, so keys of the same kind but a
 * different variant stay apart. The class has no state or behaviour beyond these constants, so its
 * fields are all that code supplying or reading the drawings relies on.
 */
package com.syvoto.yfiles.view.input;

import com.syvoto.yfiles.view.ResourceKey;

/**
 * Handles of items: the keys of the handle drawings in the canvas resources, one per handle type
 * and variant.
 */
public class HandleInputMode {
  /**
   * This key and the six after it form the base variant, one per handle kind. The later groups
   * repeat the same seven kinds in the same order, with the names given the suffix Variant2,
   * Variant3 or Variant4.
   */
  public static final ResourceKey HANDLE_DRAWING_DEFAULT_KEY = new ResourceKey(HandleInputMode.class, "HandleDrawingDefault");
  public static final ResourceKey HANDLE_DRAWING_MOVE_KEY = new ResourceKey(HandleInputMode.class, "HandleDrawingMove");
  public static final ResourceKey HANDLE_DRAWING_RESIZE_KEY = new ResourceKey(HandleInputMode.class, "HandleDrawingResize");
  public static final ResourceKey HANDLE_DRAWING_ROTATE_KEY = new ResourceKey(HandleInputMode.class, "HandleDrawingRotate");
  public static final ResourceKey HANDLE_DRAWING_SHEAR_KEY = new ResourceKey(HandleInputMode.class, "HandleDrawingShear");
  public static final ResourceKey HANDLE_DRAWING_WARP_KEY = new ResourceKey(HandleInputMode.class, "HandleDrawingWarp");
  /**
   * The invisible kind gets a key of its own here and in each later variant, just like the visible
   * kinds.
   */
  public static final ResourceKey HANDLE_DRAWING_INVISIBLE_KEY = new ResourceKey(HandleInputMode.class, "HandleDrawingInvisible");
  /**
   * Second variant: the same seven kinds in the same order, with names that differ from the base
   * group only by the Variant2 suffix. A key for a new kind would need adding to all four groups
   * to keep them parallel.
   */
  public static final ResourceKey HANDLE_DRAWING_DEFAULT_VARIANT2_KEY = new ResourceKey(HandleInputMode.class, "HandleDrawingDefaultVariant2");
  public static final ResourceKey HANDLE_DRAWING_MOVE_VARIANT2_KEY = new ResourceKey(HandleInputMode.class, "HandleDrawingMoveVariant2");
  public static final ResourceKey HANDLE_DRAWING_RESIZE_VARIANT2_KEY = new ResourceKey(HandleInputMode.class, "HandleDrawingResizeVariant2");
  public static final ResourceKey HANDLE_DRAWING_ROTATE_VARIANT2_KEY = new ResourceKey(HandleInputMode.class, "HandleDrawingRotateVariant2");
  public static final ResourceKey HANDLE_DRAWING_SHEAR_VARIANT2_KEY = new ResourceKey(HandleInputMode.class, "HandleDrawingShearVariant2");
  public static final ResourceKey HANDLE_DRAWING_WARP_VARIANT2_KEY = new ResourceKey(HandleInputMode.class, "HandleDrawingWarpVariant2");
  public static final ResourceKey HANDLE_DRAWING_INVISIBLE_VARIANT2_KEY = new ResourceKey(HandleInputMode.class, "HandleDrawingInvisibleVariant2");
  /**
   * Third variant group, named with the Variant3 suffix.
   */
  public static final ResourceKey HANDLE_DRAWING_DEFAULT_VARIANT3_KEY = new ResourceKey(HandleInputMode.class, "HandleDrawingDefaultVariant3");
  public static final ResourceKey HANDLE_DRAWING_MOVE_VARIANT3_KEY = new ResourceKey(HandleInputMode.class, "HandleDrawingMoveVariant3");
  public static final ResourceKey HANDLE_DRAWING_RESIZE_VARIANT3_KEY = new ResourceKey(HandleInputMode.class, "HandleDrawingResizeVariant3");
  public static final ResourceKey HANDLE_DRAWING_ROTATE_VARIANT3_KEY = new ResourceKey(HandleInputMode.class, "HandleDrawingRotateVariant3");
  public static final ResourceKey HANDLE_DRAWING_SHEAR_VARIANT3_KEY = new ResourceKey(HandleInputMode.class, "HandleDrawingShearVariant3");
  public static final ResourceKey HANDLE_DRAWING_WARP_VARIANT3_KEY = new ResourceKey(HandleInputMode.class, "HandleDrawingWarpVariant3");
  public static final ResourceKey HANDLE_DRAWING_INVISIBLE_VARIANT3_KEY = new ResourceKey(HandleInputMode.class, "HandleDrawingInvisibleVariant3");
  /**
   * Fourth and last variant group, named with the Variant4 suffix and ending with its invisible
   * key.
   */
  public static final ResourceKey HANDLE_DRAWING_DEFAULT_VARIANT4_KEY = new ResourceKey(HandleInputMode.class, "HandleDrawingDefaultVariant4");
  public static final ResourceKey HANDLE_DRAWING_MOVE_VARIANT4_KEY = new ResourceKey(HandleInputMode.class, "HandleDrawingMoveVariant4");
  public static final ResourceKey HANDLE_DRAWING_RESIZE_VARIANT4_KEY = new ResourceKey(HandleInputMode.class, "HandleDrawingResizeVariant4");
  public static final ResourceKey HANDLE_DRAWING_ROTATE_VARIANT4_KEY = new ResourceKey(HandleInputMode.class, "HandleDrawingRotateVariant4");
  public static final ResourceKey HANDLE_DRAWING_SHEAR_VARIANT4_KEY = new ResourceKey(HandleInputMode.class, "HandleDrawingShearVariant4");
  public static final ResourceKey HANDLE_DRAWING_WARP_VARIANT4_KEY = new ResourceKey(HandleInputMode.class, "HandleDrawingWarpVariant4");
  public static final ResourceKey HANDLE_DRAWING_INVISIBLE_VARIANT4_KEY = new ResourceKey(HandleInputMode.class, "HandleDrawingInvisibleVariant4");
}
