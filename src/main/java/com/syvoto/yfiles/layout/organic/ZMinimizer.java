/*
 * Force calculator that pulls every node back toward the z = 0 plane, in proportion to its z
 * coordinate and scaled by the context's force scale and exponent. create returns the
 * grouping-aware subclass when grouping is requested; it multiplies the accumulated result by a
 * factor for grouped nodes.
 */
package com.syvoto.yfiles.layout.organic;

/**
 * Pulls all elements to the plane.
 *
 */
class ZMinimizer implements ForceCalculator {
  private int exponent = 1;
  public static final ZMinimizer create(boolean grouping) {
    if (grouping) {
      return new GroupedZMinimizer();
    }
    return new ZMinimizer();
  }

  @Override
  public ForceResult calculate(final LayoutNode nl, LayoutContext lc, ForceAccumulator fp) {
    //sign depending on actual zposition
    fp.addZ(-nl.getCenter().getZ() * Exponentiation.power(lc.getForceScale(), exponent));
    return fp;
  }

  public int getExponent() {
    return exponent;
  }

  public void setExponent(final int exponent) {
    this.exponent = exponent;
  }

  /**
   * Scales the force of grouped nodes by a grouping factor.
   */
  public static class GroupedZMinimizer extends ZMinimizer {
    private double groupingFactor = 1.0;

    public double getGroupingFactor() {
      return groupingFactor;
    }

    public void setGroupingFactor(final double groupingFactor) {
      this.groupingFactor = groupingFactor;
    }

    @Override
    public ForceResult calculate(final LayoutNode nl, LayoutContext lc, ForceAccumulator fp) {
      super.calculate(nl, lc, fp);
      if (nl.isGrouped()) {
        //scale the force for grouped nodes
        fp.scale(groupingFactor);
      }
      return fp;
    }
  }
}
