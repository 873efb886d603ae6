package com.syvoto.yfiles.layout.organic;

import com.syvoto.yfiles.algorithms.BoundedQueue;
import com.syvoto.yfiles.algorithms.Edge;
import com.syvoto.yfiles.algorithms.Graph;
import com.syvoto.yfiles.algorithms.IEdgeCursor;
import com.syvoto.yfiles.algorithms.IEdgeMap;
import com.syvoto.yfiles.algorithms.INodeMap;
import com.syvoto.yfiles.algorithms.IPlaneObject;
import com.syvoto.yfiles.algorithms.IntersectionAlgorithm;
import com.syvoto.yfiles.algorithms.ListCell;
import com.syvoto.yfiles.algorithms.Node;
import com.syvoto.yfiles.algorithms.YList;
import com.syvoto.yfiles.algorithms.YRandom;
import com.syvoto.yfiles.algorithms.YRectangle;
import com.syvoto.yfiles.layout.ILayoutStage;
import com.syvoto.yfiles.layout.ILayouter;
import com.syvoto.yfiles.layout.INodeLayout;
import com.syvoto.yfiles.layout.LayoutGraph;

import java.util.ArrayList;

/** 
 * Layout stage that runs the core layouter and then removes node overlaps by repeatedly
 * applying a shuffle layouter, rescaling the layout around its centroid while the nodes
 * are moved too far.
*/
public class RemoveOverlapsLayoutStage implements ILayoutStage {

  private ILayouter coreLayouter;

  /**
   * Creates a new instance of RemoveOverlapsLayoutStage.
   * @param aMinimalNodeDistance the minimal node distance
   */
  public RemoveOverlapsLayoutStage(double aMinimalNodeDistance) {
    this(new YRandom(42L), aMinimalNodeDistance);
  }

  /**
   * Creates a new instance of RemoveOverlapsLayoutStage with a
   * given minimal node distance and an random number generator.
   * @param aRandom The generator for the random jitter for coincident nodes.
   * @param aMinimalNodeDistance the minimal distance.
   */
  public RemoveOverlapsLayoutStage(YRandom aRandom, double aMinimalNodeDistance) {
    // A null generator is replaced by an unseeded one rather than rejected.
    if (aRandom == null) {
      aRandom = new YRandom();
    }
    random = aRandom;
    minimalNodeDistance = aMinimalNodeDistance;
  }

  public boolean canLayout(LayoutGraph graph) {
    // Without a core layouter this stage only moves existing positions, so it accepts any graph.
    return coreLayouter == null || coreLayouter.canLayout(graph);
  }

  public void doLayout(LayoutGraph aGraph) {
    if (coreLayouter != null) {
      coreLayouter.doLayout(aGraph);
    }

    //short-circuit trivial cases, early return
    if (aGraph.nodeCount() < 1) {
      // An empty graph returns before any arrays are built; the averages below divide by the node
      // count.
      return;
    }

    graph = aGraph;
    nodes = graph.getNodeArray();
    //initialize data structures
    x = new double[nodes.length];
    y = new double[nodes.length];
    w = new double[nodes.length];
    h = new double[nodes.length];

    { //initialize properties and global area of graph
      double averageCoordinateX = 0;
      double averageCoordinateY = 0;

      double globalMinX = java.lang.Double.MAX_VALUE;
      double globalMinY = java.lang.Double.MAX_VALUE;
      double globalMaxX = -java.lang.Double.MAX_VALUE;
      double globalMaxY = -java.lang.Double.MAX_VALUE;

      // Never read below.
      double distanceToolarge = 2*minimalNodeDistance;

      for (int i = nodes.length - 1; i >= 0; --i) {
        INodeLayout nodeLayout = graph.getNodeLayout(nodes[i]);

        // The minimal distance is added to each box size only when it is positive; zero or
        // negative leaves boxes at node size.
        if (minimalNodeDistance > 0) {
          w[i] = nodeLayout.getWidth() + minimalNodeDistance;
          h[i] = nodeLayout.getHeight() + minimalNodeDistance;
        } else {
          w[i] = nodeLayout.getWidth();
          h[i] = nodeLayout.getHeight();
        }
        //center position
        double tmpx = nodeLayout.getX() + nodeLayout.getWidth() / 2;
        double tmpy = nodeLayout.getY() + nodeLayout.getHeight() / 2;

        x[i] = tmpx;
        averageCoordinateX += tmpx;
        y[i] = tmpy;
        averageCoordinateY += tmpy;

        //size
        double rw2 = 0.5 * nodeLayout.getWidth();
        double rh2 = 0.5 * nodeLayout.getHeight();

        if (tmpx + rw2 > globalMaxX) {
          globalMaxX = tmpx + rw2;
        }
        if (tmpy + rh2 > globalMaxY) {
          globalMaxY = tmpy + rh2;
        }
        if (tmpx - rw2 < globalMinX) {
          globalMinX = tmpx - rw2;
        }
        if (tmpy - rh2 < globalMinY) {
          globalMinY = tmpy - rh2;
        }
      }

      // The extent comes from the core layout's node bounds. Example: bounds 0..100 by 0..50 give
      // area 5000.
      double area = (globalMaxX - globalMinX) * (globalMaxY - globalMinY);

      //heuristic constants
      double desiredDensity = 0.025;
      //area must be positive
      area = Math.max(area, 1);

      //measure amount of overlaps
      ShuffleLayouter layouter = new ShuffleLayouter();
      layouter.setMinimalNodeDistance(minimalNodeDistance);

      layouter.setSimpleModeActive(false);
      layouter.setBarycenterModeActive(true);
      layouter.setHorizontalOverlapCriterium(HorizontalOverlapCriterion.LESS_MOVEMENT);

      //measure overlaps
      int nrOfIts = 10;
      // Each pass shuffles, measures how far nodes moved from x/y, and either spreads the saved
      // positions out and repeats or returns.
      while (true) {
        layouter.doLayout(aGraph);

        double actualDistance = 0;
        double largestDistance = 0;
        for (int i = nodes.length - 1; i >= 0; --i) {
          // x and y still hold positions from before this shuffle pass, so the difference is the
          // movement caused by it.
          double xDiff = (x[i] - graph.getCenterX(nodes[i]));
          double yDiff = (y[i] - graph.getCenterY(nodes[i]));
          actualDistance += xDiff * xDiff + yDiff * yDiff;
          largestDistance = Math.max(largestDistance,
                                     xDiff * xDiff + yDiff * yDiff);
        }
        actualDistance /= nodes.length;

        // Root-mean-square movement relative to 2.5% of the layout's diagonal scale. Example: area
        // 10000 gives a divisor of 100 * 0.025 = 2.5, so an RMS move of 5 gives density 2.
        double density = Math.sqrt(actualDistance)
            / (Math.sqrt(area) * desiredDensity);

        //recursive call to reduce amount of overlaps necessary?
        boolean proceedLayout =
            (density > 1.01 && nrOfIts-- > 0) 
            && (Math.sqrt(largestDistance) >= minimalNodeDistance);

        if (proceedLayout) {
          //heuristic scaling of nodes to reduce overlaps quickly
          //currently the positions are rescaled w.r.t. the center of gravity

          double centroidXOff = averageCoordinateX / nodes.length;
          double centroidYOff = averageCoordinateY / nodes.length;
          averageCoordinateX = 0;
          averageCoordinateY = 0;

          // The growth factor lies between 1.05 and 2. Example: density 4 gives 1.05 + 2 * 0.05 =
          // 1.15.
          double factor = Math.min(2, 1.05 + Math.sqrt(density) * 0.05);
          // Area scales with the square of the linear factor, so density falls as the layout
          // spreads.
          area *= factor * factor;

          for (int i = nodes.length - 1; i >= 0; --i) {
            double newX = centroidXOff + (x[i] - centroidXOff) * factor;
            double newY = centroidYOff + (y[i] - centroidYOff) * factor;

            x[i] = newX;
            averageCoordinateX += newX;
            y[i] = newY;
            averageCoordinateY += newY;

            // The shuffle result is discarded: every node is reset to its scaled pre-shuffle
            // position before the next pass.
            graph.setCenter(
                nodes[i], newX, newY);
          }
        }

        if (!proceedLayout) {
          return;
        }
      }
    }
  }

  /*
   * Rescales the current layout by look at the edge distances and scaling the
   * whole sub-graph until the distances are large enough.
   */
  private final void scaleOverlappingComponents(IEdgeMap edgeDistance) {
    // A new epoch marks all nodes unvisited without clearing visitStamps; stamps from earlier runs
    // never equal it.
    visitEpoch++;
    for (int i = sortedNodes.length - 1; i >= 0; --i) {
      Node currentNode = sortedNodes[i];
      int currentIndex = currentNode.index();
      // Isolated nodes are never queued, so they only move as part of another component's scaling.
      if ( visitStamps[currentIndex] != visitEpoch && currentNode.degree() != 0 &&
          currentNode.degree() != 0) {
        nodeQueue.append(currentNode);
        visitStamps[currentIndex] = visitEpoch;

        // The bounds are center points only; node sizes are ignored here.
        double connectedComponentMinX = x[currentIndex];
        double connectedComponentMinY = y[currentIndex];
        double connectedComponentMaxX = connectedComponentMinX;
        double connectedComponentMaxY = connectedComponentMinY;

        double expansion = 1;

        while (!nodeQueue.isEmpty()) {
          Node act = (Node) nodeQueue.pop();
          int actIndex = act.index();
          double actX = x[actIndex];
          double actY = y[actIndex];

          if (actX > connectedComponentMaxX) {
            connectedComponentMaxX = actX;
          } else if (actX < connectedComponentMinX) {
            connectedComponentMinX = actX;
          }

          if (actY > connectedComponentMaxY) {
            connectedComponentMaxY = actY;
          } else if (actY < connectedComponentMinY) {
            connectedComponentMinY = actY;
          }

          // In-edges and out-edges are both followed, so components ignore edge direction.
          for (Edge adj = act.firstInEdge(); adj != null; adj = adj.nextInEdge())
          {
            Node neighbour = adj.source();
            int neighbourIndex = neighbour.index();
            if (visitStamps[neighbourIndex] != visitEpoch) {
              visitStamps[neighbourIndex] = visitEpoch;

              nodeQueue.append(neighbour);

              // Only the first edge reaching each neighbour contributes its factor; edges between
              // already visited nodes are not considered.
              double expantionFactor = edgeDistance.getDouble(adj);
              if (expantionFactor > expansion) {
                expansion = expantionFactor;
              }
            }

          }
          for (Edge adj = act.firstOutEdge(); adj != null; adj = adj.nextOutEdge())
          {
            Node neighbour = adj.target();
            int neighbourIndex = neighbour.index();
            if (visitStamps[neighbourIndex] != visitEpoch) {
              visitStamps[neighbourIndex] = visitEpoch;
              nodeQueue.append(neighbour);

              double expantionFactor = edgeDistance.getDouble(adj);
              if (expantionFactor > expansion) {
                expansion = expantionFactor;
              }
            }

          }

        }
        if (expansion > 1.0) {
          // Widens near-degenerate extents by 0.5 so the aspect ratio below does not divide by
          // zero or become extreme.
          if (connectedComponentMaxX - connectedComponentMinX < 5) {
            connectedComponentMaxX += 0.25;
            connectedComponentMinX -= 0.25;
          }
          if (connectedComponentMaxY - connectedComponentMinY < 5) {
            connectedComponentMaxY += 0.25;
            connectedComponentMinY -= 0.25;
          }

          double dist = 0.5 * Math.sqrt((connectedComponentMaxX -
                                         connectedComponentMinX) *
                                        (connectedComponentMaxX -
                                         connectedComponentMinX) +
                                        (connectedComponentMaxY -
                                         connectedComponentMinY) *
                                        (connectedComponentMaxY -
                                         connectedComponentMinY));

          // The ratio is clamped to 0.2..5, so very thin components are still scaled in a roughly
          // oval region.
          double aspectRatio = Math.min(5, Math.max( ( connectedComponentMaxY -
              connectedComponentMinY) /
              (connectedComponentMaxX - connectedComponentMinX), 0.2));
            //we need to scale the component but not much more than that...
            double maxExpansion = Math.min(1.5 * dist, dist * 1.05 + dist + 20 +
              minimalNodeDistance * 2);

            expansion *= 1.01;

            double centerX = (connectedComponentMaxX +
                              connectedComponentMinX) * 0.5;
            double centerY = (connectedComponentMaxY +
                              connectedComponentMinY) * 0.5;
            System.out.println("scaling " + centerX + " " + centerY + " " +
                               expansion);

            //area preserving rescaling...
            double scalingArea = (expansion - 1) * (0.5 * (dist + maxExpansion));

            // Chosen so the quadratic term brings full expansion down smoothly between dist and
            // maxExpansion.
            double cExp = (expansion - 1) / (2 * (maxExpansion - dist));

            double distExp = Math.sqrt(scalingArea / cExp);

            double cCon = scalingArea / distExp;
            double slopeMaxDist = 0.975;

            //end of the outer parabolic region and its quadratic factor
            double paraEnd;
            double paraFactor;

            if (cCon > 1 - slopeMaxDist) {
              //according to this criterium we can approximate the linear
              //region using a second parabolic: we need to sub-divide one of
              //them by placing the linera-parabolic border at (1-slopeMaxDist)
              double newEndParaExp = (1 - slopeMaxDist) / (2 * cExp);
              double paraExpLeft = 2 * (scalingArea - cExp * newEndParaExp) / (1 -
                  slopeMaxDist);
              maxExpansion += newEndParaExp;
              paraEnd = maxExpansion + paraExpLeft;
              paraFactor = (1 - slopeMaxDist) / (2 * paraExpLeft);
            } else {
              paraEnd = maxExpansion + distExp;
              maxExpansion += distExp / 2.0;
              paraFactor = cExp;
            }

            double linearTo = 0.975;

            double linearConst = expansion * maxExpansion -
                                 cExp * (maxExpansion - dist) *
                                 (maxExpansion - dist);

            // All nodes are reshaped, not just the component's: offsets inside dist scale by
            // expansion, farther ones by a blended curve, and those past paraEnd stay put.
            for (int i2 = x.length - 1; i2 >= 0; --i2) {
              double offX = x[i2] - centerX;
              // The vertical offset is divided by the aspect ratio, so distances are measured in
              // an ellipse fitted to the component.
              double offY = (y[i2] - centerY) / aspectRatio;
              double distToCenter = Math.sqrt(offX * offX + offY * offY);

              // A node exactly at the center has no direction to move along and is left in place.
              if (distToCenter == 0) {
                continue;
              }
              if (distToCenter < dist) {
                double newDist = distToCenter * expansion;
                x[i2] = centerX+offX * newDist / distToCenter;
                y[i2] = centerY +
                             aspectRatio * offY * newDist / distToCenter;
                continue;
              }
              if (distToCenter < maxExpansion) {
                double newDist = distToCenter * expansion -
                                 (distToCenter - dist) * (distToCenter - dist) *
                                 cExp;
                x[i2] = centerX+offX * newDist / distToCenter;
                y[i2] = centerY +
                             aspectRatio * offY * newDist / distToCenter;

                continue;
              }
              if (distToCenter < paraEnd) {
                double newDist = linearTo * (distToCenter - maxExpansion) +
                                 linearConst +
                                 (distToCenter - maxExpansion) *
                                 (distToCenter - maxExpansion) * paraFactor;
                x[i2] = centerX + offX * newDist / distToCenter;
                y[i2] = centerY +
                             aspectRatio * offY * newDist / distToCenter;
                continue;
              }
              else {
                continue;
              }
            }
        }
      }
    }
  }

  /**
   * Saves the current node locations in the coordinate arrays.
   */
  protected void updatePos() {
    // Overwrites the stored centers with the graph's current ones; x and y are indexed like nodes.
    for (int i = nodes.length - 1; i >= 0; --i) {
      x[i] = graph.getCenterX(
          nodes[i]);
      y[i] = graph.getCenterY(
          nodes[i]);
    }
  }

  /**
   * Jitters the coordinates of nodes that lie exactly on top of each other.
   */
  private final void jitterCoincidentNodes() {
    // Keeps looping until no two nodes share a center, since jitter can create new coincidences.
    ArrayList<Node> coincidentNodes = new ArrayList<>(nodes.length / 8 + 10);
    do {
      coincidentNodes.clear();
      //detect overlaps
      for (int i = nodes.length - 1; i >= 0; --i) {
        for (int j = i - 1; j >= 0; --j) {
          double difx = x[i] - x[j];
          double dify = y[i] - y[j];
          double dist = Math.sqrt(difx * difx + dify * dify);
          // Only exact coincidence counts; each node i is added once, at its first match with a
          // lower index.
          if (dist <= 0) {
            coincidentNodes.add(nodes[i]);
            break;
          }
        }
      }
      //jitter detected nodes
      for (int j = coincidentNodes.size() - 1; j >= 0; --j) {
        // Uses the node's graph index as the array index, which assumes nodes[k].index() == k.
        int nodeIdx = coincidentNodes.get(j).index();
          // Each coordinate moves by a random amount in -1..1.
          x[nodeIdx] += random.nextDouble( -1.0, 1.0);
          y[nodeIdx] += random.nextDouble( -1.0, 1.0);
      }
    } while (!coincidentNodes.isEmpty());
  }

  /**
   * Returns the coreLayouter.
   * @return ILayouter
   */
  public ILayouter getCoreLayouter() {
    return coreLayouter;
  }

  /**
   * Sets the coreLayouter.
   * @param coreLayouter the coreLayouter to set
   */
  public void setCoreLayouter(ILayouter coreLayouter) {
    this.coreLayouter = coreLayouter;
  }
  /**
   * The graph, current applied to the algorithm.
   */
  protected LayoutGraph graph;

  /**
   * The pseudorandom generator if needed.
   */
  protected YRandom random;

  /**
   * The x coordinates of the node centers.
   */
  protected double[] x;

  /**
   * The y coordinates of the node centers.
   */
  protected double[] y;

  /**
   * The width of a node in x-direction.
   */
  protected double[] w;

  /**
   * The height of a node in y-direction.
   */
  protected double[] h;

  /**
   * The node array used throughout the layout. Index the node using the node index.
   */
  protected Node[] nodes;

  /**
   * A graph storing adjacencies of overlapping or nearly overlapping nodes.
   */
  private Graph overlapGraph;

  /**
   * Nodes traversed when scaling overlapping components.
   */
  private Node[] sortedNodes;

  /**
   * Visit stamps per node index for bfs traversals; a node counts as visited in the
   * current run if its stamp equals visitEpoch.
   */
  private int[] visitStamps;
  private int visitEpoch = 0;

  /**
   * The fifo queue for handling recursions.
   */
  private BoundedQueue nodeQueue;

  private Node[] pendingNodes;

  private double[] savedCoords;

  /*
   * =============================================================================================
   * Options
   */

  /**
   * The minimum distance between any two boxes.
   */
  private double minimalNodeDistance;

  /**
   * Turn on a flag.
   */
  private static final boolean FLAG_ON = true;

  /**
   * Turn off a flag.
   */
  private static final boolean FLAG_OFF = false;

  /*
   * =============================================================
   * Helper classes
   * ===========================================================
   */

  static class IndexedBox
      implements IPlaneObject {
    public int index;
    public YRectangle boundingBox;

    public IndexedBox(int idx, YRectangle box) {
      index = idx;
      boundingBox = box;
    }

    @Override
    public YRectangle getBoundingBox() {
      return boundingBox;
    }
  }

  static class OverlapEdgeHandler implements IntersectionAlgorithm.IIntersectionHandler {
    //visual boxes corresponding to given nodes
    public Graph edgeGraph;
    public Node[] nodes;
    public YList boxes;
    public INodeMap nodeCapacities;
    public IEdgeMap edgeDistances;
    public double maxScale;
    
    /**
     * Initialized with size and boxes representing the available space that
     * the nodes need.
     */
    public OverlapEdgeHandler(RemoveOverlapsLayoutStage algo, 
        Graph edgeGraph, Node[] nodes, INodeMap nodeCapacities, IEdgeMap edgeDistances) {
      this.algo = algo;
      boxes = new YList();
      this.edgeDistances = edgeDistances;
      for (int i = this.algo.x.length - 1; i >= 0; --i) {
        YRectangle rect = new YRectangle(this.algo.x[i] -
                                        this.algo.w[i] / 2.0,
                                        this.algo.y[i] -
                                        this.algo.h[i] / 2.0,
                                        this.algo.w[i],
                                        this.algo.h[i]);
        // addFirst while counting down leaves boxes in ascending index order, which syncBoxes
        // relies on by pairing the i-th cell with index i.
        boxes.addFirst(new IndexedBox(i, rect));
      }
      this.nodes = nodes;
      this.nodeCapacities = nodeCapacities;
      this.edgeGraph = edgeGraph;
    }

    public void syncBoxes() {
      int i = 0;
      for (ListCell cell = boxes.firstCell(); cell != null; cell = cell.
           succ(), ++i) {
        YRectangle rect = new YRectangle(algo.x[i] -
                                        algo.w[i] / 2.0,
                                        algo.y[i] -
                                        algo.h[i] / 2.0,
                                        algo.w[i],
                                        algo.h[i]);
        ( (IndexedBox) cell.getInfo()).boundingBox = rect;
      }
    }

    public void detectOverlaps() {
      // Every capacity is reset to 1 and old edges removed, so results reflect only the current
      // overlaps.
      maxScale = 1;
      if (this.edgeGraph.edgeCount() > 0) {
        //remove the edges of a previous run
        for (IEdgeCursor edgeCursor = this.edgeGraph.getEdgeCursor();
            edgeCursor.ok(); edgeCursor.next()) {
          this.edgeGraph.removeEdge(edgeCursor.
                                    edge());
        }
      }
      for (int i = nodes.length - 1; i >= 0; --i) {
        nodeCapacities.setDouble(nodes[i], 1.0);
      }
      IntersectionAlgorithm.
          intersect(this.boxes, this);
    }
    public double getMaxScale(){
      return maxScale;
    }
    @Override
    public void checkIntersection(Object nodeA, Object nodeB) {
      IndexedBox boxA = (IndexedBox) nodeA;
      IndexedBox boxB = (IndexedBox) nodeB;
      Edge edge = this.edgeGraph.createEdge(
          this.nodes[boxA.index], this.nodes[boxB.index]);
      int i = boxA.index;
      int j = boxB.index;
      //compute center offsets
      double difx = this.algo.x[j] -
                    this.algo.x[i];
      double dify = this.algo.y[j] -
                    this.algo.y[i];
      double wi = this.algo.w[i],
          hi = this.algo.h[i],
          wj = this.algo.w[j],
          hj = this.algo.h[j];
      double expansion;
      double distToCenter = Math.sqrt(difx * difx + dify * dify);
      // Vertically aligned centers use the summed half-heights, and horizontally aligned ones the
      // summed half-widths. Identical centers give a zero distance and an infinite factor.
      if (difx == 0) {
        expansion = (hi + hj) / (2 * distToCenter);
      }
      else if (dify == 0) {
        expansion = (wi + wj) / (2 * distToCenter);
      }
      else {
        double slope = dify / difx;
        // The x offset at which the centers' line leaves the combined box, limited by whichever
        // side it crosses first.
        double dynamicTh = Math.min(Math.abs( (hi + hj) / (2 * slope)),
                                    (wi + wj) * .5);
        double x = dynamicTh;
        double threshold = Math.sqrt(x * x + x * x * slope * slope);
        expansion = threshold / distToCenter;
      }
      // Each node keeps the largest factor over all its overlaps.
      if (nodeCapacities.getDouble(nodes[i]) < expansion) {
        nodeCapacities.setDouble(nodes[i], expansion);
      }
      if (nodeCapacities.getDouble(nodes[j]) < expansion) {
        nodeCapacities.setDouble(nodes[j], expansion);
      }
      if (expansion > maxScale) {
        maxScale = expansion;
      }
      // The factor by which the center distance must grow to separate the pair. Example: width sum
      // 20, aligned horizontally 5 apart, gives 20 / 10 = 2.
      edgeDistances.setDouble(edge, expansion);
    }
    private final RemoveOverlapsLayoutStage algo;
  }

}
