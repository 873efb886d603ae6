/*
 * Places every node center at a random point in a rectangle that is shrunk so each node stays
 * inside the layout bounds, after edge paths are reset through LayoutTool. Placement depends only
 * on the seed, the node sizes and the node order. The same seed on the same graph therefore
 * repeats the layout. Empty group nodes are configured not to be hidden during the layout.
 */
package com.syvoto.yfiles.layout.random;

import com.syvoto.yfiles.algorithms.INodeCursor;
import com.syvoto.yfiles.algorithms.Node;
import com.syvoto.yfiles.algorithms.YPoint;
import com.syvoto.yfiles.algorithms.geom.Rectangle;
import com.syvoto.yfiles.algorithms.geom.Rectangle2D;
import com.syvoto.yfiles.layout.CanonicMultiStageLayouter;
import com.syvoto.yfiles.layout.GroupNodeHider;
import com.syvoto.yfiles.layout.ILayoutStage;
import com.syvoto.yfiles.layout.LayoutGraph;
import com.syvoto.yfiles.layout.LayoutTool;

import java.util.Random;

/**
 * This layouter places the nodes randomly in a rectangular area denoted as
 * {@link #setLayoutBounds(com.syvoto.yfiles.algorithms.geom.Rectangle) the layout bounds}.
 * The component layouter is disabled.
 */
public class RandomLayouter extends CanonicMultiStageLayouter {

  /**
   * Creates a new instance of RandomLayouter.
   */
  public RandomLayouter() {
    super();
    setComponentLayouterEnabled(false);
    // The seed is taken from the clock at construction, so unless setSeed is called the layout
    // depends on when the instance was created.
    this.seed = System.currentTimeMillis();
    ILayoutStage prelayout = getGroupNodeHider();
    // Only a GroupNodeHider is reconfigured; any other stage is left as it is.
    if (prelayout instanceof GroupNodeHider) {
      GroupNodeHider groupNodeHider = (GroupNodeHider) prelayout;
      groupNodeHider.setHidingEmptyGroupNodes(false);
    }
  }

  /*
   * The following region contains configuration options and some of their defaults
   */
  private Rectangle layoutBounds = new Rectangle(0, 0, 500, 500);

  /**
   * Gets the rectangular area in which the nodes will be placed.
   * By default, this defines a 500x500 square located at the origin.
   * All nodes will be placed fully inside this rectangle.
   */
  public Rectangle getLayoutBounds() {
    return layoutBounds;
  }

  /**
   * Sets the rectangular area in which the nodes will be placed.
   * By default, this defines a 500x500 square located at the origin. All nodes will be placed fully inside this rectangle.
   */
  public void setLayoutBounds(Rectangle layoutBounds) {
    this.layoutBounds = layoutBounds;
  }

  private long seed;


  /*
   * RandomLayouter implementation part
   */

  @Override
  public boolean canLayoutCore(LayoutGraph graph) {
    // Any graph is accepted, including one with no nodes, for which both loops in doLayoutCore do
    // nothing.
    return true;
  }

  /**
   * Finds the largest node width and height, insets the bounds by half of each on every side, and
   * draws each center uniformly in that inner area.
   */
  @Override
  public void doLayoutCore(LayoutGraph graph) {
    LayoutTool.resetPaths(graph);

    double maxWidth = 0;
    double maxHeight = 0;
    for (INodeCursor niter = graph.getNodeCursor(); niter.ok(); niter.next()) {
      Node node = niter.node();
      maxWidth = Math.max(maxWidth, graph.getWidth(node));
      maxHeight = Math.max(maxHeight, graph.getHeight(node));
    }

    Rectangle2D workingLayoutBounds = new Rectangle2D.Double();
    // Example: the default 500 by 500 bounds and a largest node of 40 by 30 let centers range over
    // x from 20 to 480 and y from 15 to 485.
    workingLayoutBounds.setFrame(layoutBounds.x + maxWidth / 2,
        layoutBounds.y + maxHeight / 2,
        layoutBounds.width - maxWidth,
        layoutBounds.height - maxHeight);
    // A fresh Random built from the stored seed on every call makes repeated calls on an unchanged
    // graph return identical positions.
    Random random = new Random(seed);

    for (INodeCursor niter = graph.getNodeCursor(); niter.ok(); niter.next()) {
      YPoint p = new YPoint(
          random.nextDouble() * workingLayoutBounds.getWidth() + workingLayoutBounds.getX(),
          random.nextDouble() * workingLayoutBounds.getHeight() + workingLayoutBounds.getY());
      graph.setCenter(niter.node(), p);
    }
  }

  /**
   * Gets the seed for random placement.
   * This property can be used to generate different layouts while keeping the same layout options.
   */
  public long getSeed() {
    return seed;
  }

  /**
   * Sets the seed for random placement.
   * This property can be used to generate different layouts while keeping the same layout options.
   */
  public void setSeed(long seed) {
    this.seed = seed;
  }

}
