/*
 * Static helpers that keep radian angles in the range [0, 2PI), either after adding two angles or
 * for a single angle of any size.
 */
package com.syvoto.yfiles.algorithms;

import com.syvoto.util.annotation.Internal;

/**
 * Provides helper methods for dealing with angles.
 * <p>
 * All angles are measured in radians.
 * </p>
 */
@Deprecated
@Internal
public class Angle {

    /**
     * Realizes the <code>(c = a + b) mod 2PI</code> operation on the given radian
     * angles, adding them and returning the normalized result.
     * @param alpha the first angle ( radian angle measure ) to be added
     * @param beta the second angle ( likewise ) to be added
     * @return the normalized sum of angles
     */
    public static final double addAngle(double alpha, double beta) {
        final double twoPI = 2 * Math.PI;
        double angle = alpha + beta;
        // Only one correction is made in each direction, so the result lands in [0, 2PI) when the
        // raw sum lies in [-2PI, 4PI), as it does for two normalized inputs. Example: 5 + 3 = 8
        // becomes 8 - 6.283 = 1.717.
        if (angle >= twoPI) {
            angle -= twoPI;
        }
        if (angle < 0) {
            angle += twoPI;
        }
        return angle;
    }

    /**
     * Normalizes the given radian angle to the range <code>[0, 2PI)</code>.
     * @param angle the angle ( in radians ) to be normalized
     * @return the normalized angle
     */
    public static final double normalizeAngle(double angle) {
        final double twoPI = 2 * Math.PI;
        // floor removes whole turns for any magnitude or sign. Example: -1 gives floor(-0.159) =
        // -1, so the result is -1 + 6.283 = 5.283.
        return angle - twoPI * Math.floor(angle / twoPI);
    }

}
