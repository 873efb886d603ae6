package com.syvoto.yfiles.layout;

/**
 * A column of a {@link PartitionGrid}: its index, the space it asks for and the position and width
 * that a layout computes for it.
 */
public class ColumnDescriptor {
  private final int index;
  private double minimumWidth;
  private double leftInset;
  private double rightInset;
  private double computedWidth;
  private double computedPosition;
  private double originalWidth;
  private double originalPosition;

  ColumnDescriptor(int index) {
    this.index = index;
  }

  public int getIndex() {
    return index;
  }

  public double getMinimumWidth() {
    return minimumWidth;
  }

  public double getLeftInset() {
    return leftInset;
  }

  public double getRightInset() {
    return rightInset;
  }

  public double getComputedWidth() {
    return computedWidth;
  }

  public void setComputedWidth(double computedWidth) {
    this.computedWidth = computedWidth;
  }

  public double getComputedPosition() {
    return computedPosition;
  }

  public void setComputedPosition(double computedPosition) {
    this.computedPosition = computedPosition;
  }

  /**
   * Returns the width of the column before the layout.
   */
  public double getOriginalWidth() {
    return originalWidth;
  }

  /**
   * Returns the position of the column before the layout.
   */
  public double getOriginalPosition() {
    return originalPosition;
  }
}
