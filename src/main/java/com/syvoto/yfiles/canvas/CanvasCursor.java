/*
 * Wraps JavaFX cursors as ICanvasCursor values and keeps one shared instance per standard shape,
 * so each static getter returns the same object on every call.
 */
package com.syvoto.yfiles.canvas;

import javafx.scene.Cursor;

/**
 * The standard cursors.
 */
public final class CanvasCursor implements ICanvasCursor {
  private static final CanvasCursor ARROW = new CanvasCursor(Cursor.DEFAULT);
  private static final CanvasCursor HAND = new CanvasCursor(Cursor.HAND);
  private static final CanvasCursor SIZE_ALL = new CanvasCursor(Cursor.MOVE);
  private static final CanvasCursor SIZE_NS = new CanvasCursor(Cursor.V_RESIZE);
  private static final CanvasCursor SIZE_WE = new CanvasCursor(Cursor.H_RESIZE);
  /**
   * The diagonal shapes reuse the single corner resize cursors: NW_RESIZE serves the NW-SE axis
   * and NE_RESIZE the NE-SW axis.
   */
  private static final CanvasCursor SIZE_NWSE = new CanvasCursor(Cursor.NW_RESIZE);
  private static final CanvasCursor SIZE_NESW = new CanvasCursor(Cursor.NE_RESIZE);

  private final Cursor cursor;

  /**
   * Public so callers can wrap any other cursor; the value is stored as given, null included, and
   * getCursor returns it.
   */
  public CanvasCursor(Cursor cursor) {
    this.cursor = cursor;
  }

  @Override
  public Cursor getCursor() {
    return cursor;
  }

  public static ICanvasCursor getArrow() {
    return ARROW;
  }

  public static ICanvasCursor getHand() {
    return HAND;
  }

  public static ICanvasCursor getSizeAll() {
    return SIZE_ALL;
  }

  public static ICanvasCursor getSizeNS() {
    return SIZE_NS;
  }

  public static ICanvasCursor getSizeWE() {
    return SIZE_WE;
  }

  public static ICanvasCursor getSizeNWSE() {
    return SIZE_NWSE;
  }

  public static ICanvasCursor getSizeNESW() {
    return SIZE_NESW;
  }
}
