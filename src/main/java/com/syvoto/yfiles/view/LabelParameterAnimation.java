/*
 * Moves a label from its current layout parameter to a target parameter by giving it a temporary
 * free parameter during playback. If the target differs, initialize captures the current parameter
 * and installs a dynamic FreeLabelModel parameter built from a private OrientedRectangle shaped
 * like the label. Each animate call then mutates that rectangle's width, height, up vector and
 * center, blended between the geometries of the start and target parameters. animate at progress 1
 * and cleanup put the target parameter itself on the label. initialize must run before animate,
 * which reads currentParameter and orientedRectangle.
 */
package com.syvoto.yfiles.view;

import com.syvoto.yfiles.geometry.IOrientedRectangle;
import com.syvoto.yfiles.geometry.OrientedRectangle;
import com.syvoto.yfiles.geometry.OrientedRectangleExtensions;
import com.syvoto.yfiles.geometry.PointD;
import com.syvoto.yfiles.graph.GraphExtensions;
import com.syvoto.yfiles.graph.IGraph;
import com.syvoto.yfiles.graph.ILabel;
import com.syvoto.yfiles.graph.labelmodels.FreeLabelModel;
import com.syvoto.yfiles.graph.labelmodels.ILabelModelParameter;

import java.time.Duration;

/**
 * Interpolates between the current <code>LabelParameter</code> of a label and a target parameter.
 */
final class LabelParameterAnimation implements IAnimation {
  /**
   * Store the duration.
   */
  private final Duration duration;
  /**
   * Store the graph.
   */
  private final IGraph graph;
  /**
   * Helper field to change the label while animation is running.
   */
  private OrientedRectangle orientedRectangle;
  /**
   * Store the label whose <code>LabelParameter</code> should be animated between.
   */
  private final ILabel label;
  /**
   * Store the target parameter.
   */
  private final ILabelModelParameter targetParameter;
  /**
   * Store the original parameter.
   */
  private ILabelModelParameter currentParameter;

  /**
   * Creates a new instance of this class that animates the specified label to the specified layoutParameter.
   * @param graph The graph.
   * @param label The label to animate.
   * @param targetParameter The target layoutParameter.
   * @param duration The duration of the animation.
   */
  public LabelParameterAnimation(final IGraph graph, ILabel label, ILabelModelParameter targetParameter,
                                 Duration duration) {
    this.duration = duration;
    this.graph = graph;
    this.label = label;
    this.targetParameter = targetParameter;
  }

  /**
   * Prepares the animation and stores the original parameter.
   */
  @Override
  public final void initialize() {
    currentParameter = label.getLayoutParameter();
    // Parameters are compared by reference, so an equal but distinct target still animates. When
    // both are the same instance, nothing is replaced and animate and cleanup also do nothing.
    if (currentParameter != targetParameter) {
      //helper rectangle that starts at the current label layout
      orientedRectangle = new OrientedRectangle(0, 0, 10, 10, 0, -1);
      // reshape sets the rectangle to the label's current layout, so the free parameter first
      // places the label exactly where it already is.
      orientedRectangle.reshape(GraphExtensions.getLayout(label));
      //create a free parameter
      graph.setLabelLayoutParameter(label, FreeLabelModel.INSTANCE.createDynamic(orientedRectangle));
    }
  }


  /**
   * Blends with t as the weight of end and t2 = 1 - t as the weight of start; equal values are
   * returned unchanged.
   */
  private static double interpolate(double t, double t2, double start, double end) {
    if (start != end) {
      return start * t2 + end * t;
    } else {
      return start;
    }
  }

  /**
   * Interpolates the <code>LabelParameter</code> using the stored start and end values.
   * @param progress The ratio of the animation's progress, that is a value between <em>0.0</em> and
   *                 <em>1.0</em>.
   */
  @Override
  public final void animate(double progress) {
    boolean controlFlag = CanvasControl.controlFlag;
    if (targetParameter != currentParameter) {
      // At progress 1 or beyond the label receives the target parameter. Unless the flag is set,
      // no interpolation follows in that frame.
      if (progress >= 1.0) {
        //set the target parameter
        graph.setLabelLayoutParameter(label, targetParameter);
        if (!controlFlag)
          return;
      }

      //geometries of the start and target parameters
      IOrientedRectangle startRectangle = currentParameter.getModel().getGeometry(label, currentParameter);
      IOrientedRectangle endRectangle = targetParameter.getModel().getGeometry(label, targetParameter);
      double t2 = 1.0 - progress;
      //interpolate between start and end for all "relevant" values
      //The interpolation is done by using a rectangle whose infos are incrementally varied.
      orientedRectangle.setWidth(interpolate(progress, t2, startRectangle.getWidth(), endRectangle.getWidth()));
      orientedRectangle.setHeight(interpolate(progress, t2, startRectangle.getHeight(), endRectangle.getHeight()));

      // Exactly matching up vectors are copied straight over; the angle blending below then runs
      // only when the flag is set.
      boolean sameUpVector = endRectangle.getUpX() == startRectangle.getUpX()
          && endRectangle.getUpY() == startRectangle.getUpY();
      if (sameUpVector) {
        orientedRectangle.setUpVector(endRectangle.getUpX(), endRectangle.getUpY());
      }
      if (!sameUpVector || controlFlag) {
        //rough approximation via angles

        double directionOfStart = Math.atan2(startRectangle.getUpY(), startRectangle.getUpX());
        double directionOfEnd = Math.atan2(endRectangle.getUpY(), endRectangle.getUpX());
        double ds = directionOfStart + 2 * Math.PI;
        double de = directionOfEnd + 2 * Math.PI;
        double delta = Math.abs(ds - de);
        // Example: up angles of about 170° and -170° give ds ≈ 9.25 and de ≈ 3.32 radians, a gap
        // of ≈ 5.93 that exceeds π. So de becomes ≈ 9.60 and the blend turns 20° across 180°
        // instead of 340° the other way.
        if (delta > Math.PI) {
          //if the angles are more than 180 deg apart, shift the smaller one by a full turn
          if (ds < de) {
            ds += 2 * Math.PI;
            if (controlFlag)
              de += 2 * Math.PI;
          } else
            de += 2 * Math.PI;
        }
        //interpolate the angle
        double dirCur = ds * (1 - progress) + de * progress;
        //set the interpolated up vector
        orientedRectangle.setUpVector(Math.cos(dirCur), Math.sin(dirCur));
      }

      // The center is blended on its own and set last, after width, height and up vector, so the
      // rectangle is placed by its final center for this frame.
      PointD startC = OrientedRectangleExtensions.getCenter(startRectangle);
      PointD endC = OrientedRectangleExtensions.getCenter(endRectangle);
      OrientedRectangleExtensions.setCenter(orientedRectangle,
                                            new PointD(interpolate(progress, t2, startC.x, endC.x),
                                                        interpolate(progress, t2, startC.y, endC.y)));
    }
  }

  /**
   * Cleans up and ensures that the final value has been set on the <code>LabelParameter</code>.
   */
  @Override
  public final void cleanup() {
    // Ensures the label ends with the exact target parameter rather than the free one, even if
    // animate never reached progress 1. Skipped when initialize replaced nothing.
    if (targetParameter != currentParameter) {
      //set the target parameter
      graph.setLabelLayoutParameter(label, targetParameter);
    }
  }

  /**
   * Returns the duration the animation takes. This returns the value that was given in the constructor.
   * @return The duration the animation takes.
   */
  @Override
  public final Duration getPreferredDuration() {
    return duration;
  }

}
