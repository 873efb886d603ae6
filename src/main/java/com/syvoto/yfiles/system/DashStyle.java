package com.syvoto.yfiles.system;

import java.util.Arrays;

/**
 * The pattern of dashes and gaps of a stroke. The lengths are relative to the thickness of the stroke.
 */
public final class DashStyle {
  private final double[] dashes;
  private final double offset;

  /**
   * Creates a pattern of alternating dash and gap lengths that starts at the given offset.
   */
  public DashStyle(double[] dashes, double offset) {
    this.dashes = dashes.clone();
    this.offset = offset;
  }

  /**
   * Gets the alternating dash and gap lengths; an empty pattern draws a solid line.
   */
  public double[] getDashes() {
    return dashes.clone();
  }

  public double getOffset() {
    return offset;
  }

  @Override
  public boolean equals(Object obj) {
    return obj instanceof DashStyle && Arrays.equals(dashes, ((DashStyle) obj).dashes) && offset == ((DashStyle) obj).offset;
  }

  @Override
  public int hashCode() {
    return Arrays.hashCode(dashes) * 31 + Double.hashCode(offset);
  }
}
