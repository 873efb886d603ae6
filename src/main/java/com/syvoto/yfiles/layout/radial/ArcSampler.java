/*
 * Adds intermediate polar sample points for one segment from p0 to p1. Each point blends a
 * straight polar interpolation with a quarter-wave cosine/sine curve. The number of samples
 * follows from the approximate segment length and the spacing of the base sampler. The blend
 * weight comes either from the angles involved (automatic mode) or from the tension.
 */
package com.syvoto.yfiles.layout.radial;

import com.syvoto.yfiles.algorithms.YList;
import com.syvoto.yfiles.layout.radial.RadialLayout.RadialPoint;

/**
 * An ArcSampler is for internal use of the RadialLayout only.
 * It can sample path segments using circular arcs.
 */
class ArcSampler extends CurveSampler {

  private boolean automatic = true;

  /**
   * Read only when automatic is false; the weight becomes 1 - tension, so 0 gives a straight polar
   * line and 1 the pure cosine/sine profile.
   */
  private double tension = 0.5d;

  /**
   * Determine if the sampler is using automatic mode to compute the shape.
   *
   * @return true if the sampler supports automatic mode; false, otherwise
   */
  boolean isAutomatic() {
    return (automatic);
  }

  /**
   * Configure the sampler to calculate the appropriate optimal curve or use the set tension value.
   *
   * @param automatic specifies the automatic setting
   */
  void setAutomatic(boolean automatic) {
    this.automatic = automatic;
  }

  /**
   * Returns the tension parameter used if automatic mode is off.
   *
   * @return the current tension
   */
  double getTension() {
    return (tension);
  }

  /**
   * Sets the tension parameter used if automatic mode is off.
   *
   * @param tension the tension of the curve
   */
  void setTension(double tension) {
    this.tension = tension;
  }

  /**
   * Create a new instance, choosing the arc shape automatically.
   */
  ArcSampler() {
  }

  /**
   * Create a new instance, using a fixed tension to compute the arc shape.
   *
   * @param tension the tension for the arc sampler
   */
  ArcSampler(double tension) {
    this.automatic = false;
    this.tension = tension;
  }

  /**
   * Sample the given path segment and add the samples to the given list.
   * The samples are returned in polar coordinates.
   *
   * @param list      the list to add the samples to
   * @param p0        the starting point of the target path segment
   * @param p1        the final end point of the target path segment
   * @param incoming  true if p0 is connected to an incoming edge
   * @param outgoing  true if p1 is connected to an outgoing edge
   */
  @Override
  protected void sampleCurve(YList list, RadialPoint p0, RadialPoint p1, boolean incoming, boolean outgoing) {
    boolean oppositeSide = p0.isOppositeSide(p1);
    double radialDistance = p1.radius - p0.radius;
    double angleDifference = RadialPoint.angleDelta(p0.angle, p1.angle, oppositeSide);
    // Segments that are almost purely radial get no samples at all.
    if (Math.abs(angleDifference) < 1e-4) {
      return;
    }
    // Length is approximated as the radial distance plus the arc at the mean radius. Radii 100 and
    // 200 with an angle difference of 0.5 give 100 + 150 * 0.5 = 175, and a spacing of 20 then
    // gives 8 samples.
    double arcLength = (Math.abs(radialDistance) + (p0.radius + radialDistance / 2d) * Math.abs(angleDifference));
    double spacing = getSpacing();
    int count = Math.max(1, (int) Math.floor(arcLength / spacing));
    double da = 0;
    double step;
    int j;
    int n;

    double w;
    // Exactly one end joins an edge here, so all samples come from that end: j = count from p0
    // when incoming, otherwise n = count from p1, with da running between 1 and 2.
    if (incoming != outgoing) {
      // Leaf and incoming/outgoing edges
      step = 1.0d / (count + 1);
      j = incoming ? 0 : count;
      n = incoming ? count : 0;
      da = incoming ? 1 : 0;

      if (automatic) {
        // Example: an angle difference of pi/8 gives arc = 0.25 and w = 0.25; from pi/4 on, w is
        // 0.
        double arc = Math.min(2 * Math.abs(angleDifference) / Math.PI, 0.5);
        w = 0.5 - arc;
      } else {
        w = 1.0d - tension;
      }
    } else {
      // Normal edge (incoming == outgoing)
      step = 2.0d / (count + 1);
      j = count / 2;
      n = count - j;
      radialDistance /= 2d;
      angleDifference /= 2d;

      if (automatic) {
        if (radialDistance == 0) {
          double arc = Math.min(1.5 * Math.abs(angleDifference) / Math.PI, 1);
          w = 1 - arc;
        } else if (angleDifference == 0) {
          w = 1;
        } else {
          double a = radialDistance / ((p0.radius + radialDistance / 2d) * angleDifference);
          double alpha = Math.PI * Math.abs(a * 0.125d);
          w = Math.min(1, Math.abs(alpha / angleDifference));
        }
      } else {
        w = 1.0d - tension;
      }
    }

    // Samples relative to p0
    for (int i = 0; i < j; i++) {
      da += step;
      double a = da * Math.PI / 2d;
      // DaP is the fraction of radialDistance and DaPp the fraction of angleDifference at da; with
      // w = 1 both equal da, and at da = 1 both are 1 whatever w is.
      double DaP = 1.0d - (w * (1.0d - da) + (1.0d - w) * Math.cos(a));
      double DaPp = w * da + (1.0d - w) * Math.sin(a);
      double daP, daPp;
      // At an end that is not incoming, the two profiles swap, which changes whether the radius or
      // the angle follows the cosine term.
      if (incoming) {
        daP = DaP;
        daPp = DaPp;
      } else {
        daPp = DaP;
        daP = DaPp;
      }
      list.add(RadialPoint.of(p0.radius + daP * radialDistance, p0.angle + daPp * angleDifference));
    }
    // Mirrors the parameter so the second loop counts down toward p1. For count = 5 it runs 1,
    // 2/3, 1/3 after p0 used 1/3 and 2/3, so the sample at 1 lands on the segment's middle.
    da = 2.0 - da;

    // Samples relative to p1
    for (int i = 0; i < n; i++) {
      da -= step;
      double a = da * Math.PI / 2d;
      double DaP = 1.0d - (w * (1.0d - da) + (1.0d - w) * Math.cos(a));
      double DaPp = w * da + (1.0d - w) * Math.sin(a);
      double daP, daPp;
      if (outgoing) {
        daP = DaP;
        daPp = DaPp;
      } else {
        daPp = DaP;
        daP = DaPp;
      }
      list.add(RadialPoint.of(p1.radius - daP * radialDistance, p1.angle - daPp * angleDifference));
    }

  }

  // Shape factor of the automatic mode.
  private static final double SHAPE_FACTOR = 0.125;

}
