/*
 * Animates one node's layout linearly from its bounds at initialize time to fixed target bounds,
 * blending x, y, width and height separately. initialize must run before animate: it captures both
 * rectangles and decides whether anything changes. Until then m_hasChange is false and animate
 * does nothing. Each frame writes a new RectD to the graph through setNodeLayout.
 */
package com.syvoto.yfiles.view;

import com.syvoto.yfiles.geometry.IRectangle;
import com.syvoto.yfiles.geometry.RectD;
import com.syvoto.yfiles.geometry.RectangleExtensions;
import com.syvoto.yfiles.graph.IGraph;
import com.syvoto.yfiles.graph.INode;

import java.time.Duration;

/**
 * Changes the bounds of a node to the given values.
 */
final class NodeBoundsAnimation implements IAnimation {
  /**
   * Creates a new instance of this class that animates the specified node to the specified bounds.
   * @param graph The graph.
   * @param node The node to animate.
   * @param targetBounds The target bounds.
   * @param duration The duration of the animation.
   */
  public NodeBoundsAnimation(IGraph graph, INode node, IRectangle targetBounds, Duration duration) {
    this.node = node;
    this.graph = graph;
    this.targetBounds = targetBounds;
    this.duration = duration;
    m_hasChange = false;
  }

  /**
   * Store the animated node.
   */
  private final INode node;
  /**
   * Store the graph.
   */
  private final IGraph graph;
  /**
   * Store the start bounds.
   */
  private RectD startBounds = new RectD();
  /**
   * Store whether there are changes.
   */
  private boolean m_hasChange;
  /**
   * Store the target bounds.
   */
  private final IRectangle targetBounds;
  /**
   * Store the duration.
   */
  private final Duration duration;
  /**
   * Store the end bounds.
   */
  private RectD endBounds = new RectD();

  /**
   * Prepares the animation and stores the start and end bounds.
   */
  @Override
  public final void initialize() {
    // Start bounds are read here rather than in the constructor, so the animation begins from
    // wherever the node is when playback starts. When start and end are equal, m_hasChange stays
    // false and every animate call, including the last, leaves the node untouched.
    startBounds = RectangleExtensions.toRectD(node.getLayout());
    endBounds = RectangleExtensions.toRectD(targetBounds);
    m_hasChange = RectD.notEquals(startBounds, endBounds);
  }

  /**
   * Does nothing.
   */
  @Override
  public final void cleanup() {
  }

  /**
   * Interpolates the position and size of the node using the stored start and end values.
   * @param progress The ratio of the animation's progress, that is a value between <em>0.0</em> and
   *                 <em>1.0</em>.
   */
  @Override
  public final void animate(double progress) {
    if (m_hasChange) {
      // At progress 1 or beyond, the exact target bounds are written. With
      // CanvasControl.controlFlag false the method stops there; when it is set, execution
      // continues and the interpolated rectangle below is written as well.
      if (progress >= 1.0d) {
        graph.setNodeLayout(node, endBounds);
        if (!CanvasControl.controlFlag)
          return;
      }
      //interpolate
      double remainingProgress = 1.0 - progress;
      // Example: with start x 0 and end x 100, progress 0.25 gives 0 * 0.75 + 100 * 0.25 = 25.
      double width = interpolate(progress, remainingProgress, startBounds.width, endBounds.width);
      double height = interpolate(progress, remainingProgress, startBounds.height, endBounds.height);
      double x = interpolate(progress, remainingProgress, startBounds.x, endBounds.x);
      double y = interpolate(progress, remainingProgress, startBounds.y, endBounds.y);
      RectD rd = new RectD(x, y, width, height);
      graph.setNodeLayout(node, rd);
    }
  }

  /**
   * Interpolates between start and end value. Start is the value for t=0.
   * @param t The ratio of the animation's progress, that is a value between <em>0.0</em> and
   *          <em>1.0</em>.
   * @param tRemaining The ratio of the animation's progress subtracted from 1, that is 1-t.
   * @param start The start value.
   * @param end The end value.
   * @return The interpolated value for t.
   */
  private static double interpolate(double t, double tRemaining, double start, double end) {
    // Equal values are returned as they are instead of going through the blend, so a coordinate
    // that does not change picks up no floating-point rounding.
    if (start != end) {
      return start * tRemaining + end * t;
    } else {
      return start;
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
