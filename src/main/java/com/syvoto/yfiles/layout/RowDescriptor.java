package com.syvoto.yfiles.layout;

/**
 * A row of a {@link PartitionGrid}: its index, the space it asks for and the position and height
 * that a layout computes for it.
 */
public class RowDescriptor {
  private final int index;
  private double minimumHeight;
  private double topInset;
  private double bottomInset;
  private double computedHeight;
  private double computedPosition;
  private double originalHeight;
  private double originalPosition;

  RowDescriptor(int index) {
    this.index = index;
  }

  public int getIndex() {
    return index;
  }

  public double getMinimumHeight() {
    return minimumHeight;
  }

  public double getTopInset() {
    return topInset;
  }

  public double getBottomInset() {
    return bottomInset;
  }

  public double getComputedHeight() {
    return computedHeight;
  }

  public void setComputedHeight(double computedHeight) {
    this.computedHeight = computedHeight;
  }

  public double getComputedPosition() {
    return computedPosition;
  }

  public void setComputedPosition(double computedPosition) {
    this.computedPosition = computedPosition;
  }

  /**
   * Returns the height of the row before the layout.
   */
  public double getOriginalHeight() {
    return originalHeight;
  }

  /**
   * Returns the position of the row before the layout.
   */
  public double getOriginalPosition() {
    return originalPosition;
  }
}
