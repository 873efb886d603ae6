package com.syvoto.yfiles.layout.router.polyline;

/**
 * How an entrance changed when the path search notifies its {@link EntranceUpdateListener}s.
 */
public enum EntranceChange {
  ADDED(0), CHANGED(1), REMOVED(2);

  private final int value;

  private EntranceChange(int value) {
    this.value = value;
  }

  public int value() {
    return this.value;
  }

  public int getValue() {
    return this.value;
  }
}
