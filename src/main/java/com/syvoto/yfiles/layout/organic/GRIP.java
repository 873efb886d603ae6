package com.syvoto.yfiles.layout.organic;

import com.syvoto.yfiles.algorithms.BoundedQueue;
import com.syvoto.yfiles.algorithms.Edge;
import com.syvoto.yfiles.algorithms.INodeCursor;
import com.syvoto.yfiles.algorithms.Node;
import com.syvoto.yfiles.algorithms.Sorting;
import com.syvoto.yfiles.algorithms.YRandom;
import com.syvoto.yfiles.layout.CanonicMultiStageLayouter;
import com.syvoto.yfiles.layout.LayoutGraph;
import com.syvoto.yfiles.layout.LayoutTool;

import java.util.Arrays;

/**
 * Implementation of the GRIP graph layout algorithm.
 * This algorithm is able to quickly calculate layouts of very large graphs.
 *
 * This layout algorithm consists of different phases:
 * First, the graph is divided into levels of similar importance. For that the nodes are
 * sorted by their degree, and then the levels are formed by breadth-first searches
 * with a radius of 2^i steps for level i.
 * This makes the nodes in the last level the most important ones of the graph.
 *
 * Second, the most important nodes are placed evenly on a circle and are laid out
 * using nearly the same algorithm as the one for the other nodes (see below).
 *
 * Third, the nodes of the next less important level are added to the drawing.
 * Each of them is placed near three anchor nodes of a more important level, and
 * then moved along the forces between the node and its anchors.
 *
 * Fourth, all nodes placed so far are moved iteratively along the forces to their
 * neighbors. This is repeated for every level.
 *
 * Last, the layout is improved by multiple iterations over all nodes which also
 * consider the edges.
 *
 * If {@link #isSmartInitialPlacementEnabled() smart initial placement} is disabled, all nodes
 * are placed at the center of the anchor points initially. This is much faster but typically
 * leads to small crossings near the anchor nodes.
 */
public class GRIP extends CanonicMultiStageLayouter {
  /** holds the number of nodes in the graph */
  private int nodeCount;
  /** holds the number of levels in the level assignment */
  private int levelCount;
  /** holds an array with the node starting indices for the levels */
  private int[] levelBounds;
  /** holds an array with all nodes in order of their level */
  private Node[] nodes;
  /** holds an array with the maximum level for each node */
  private int[] maxLevels;
  /** holds the level assignment of the graph */
  private LevelAssignment levels;
  /** holds the anchor nodes */
  private Node[] anchors;
  /** holds the anchor levels */
  private int[] anchorLevels;
  /** holds the graph to layout */
  private LayoutGraph graph;
  /** holds the node array of the graph */
  private Node[] graphNodes;
  /** the average radius of all nodes */
  private double averageNodeRadius;
  /** holds the temperatures during the layout process */
  private double[] temperatures;
  /** holds the lengths of the computed force in the previous step */
  private double[] prevForceLength;
  /** holds the lengths of the computed force in the current step */
  private double[] forceLength;
  /** holds the x component of the total forces */
  private double[] forceX;
  /** holds the y component of the total forces */
  private double[] forceY;
  /** holds the x component of the previous forces */
  private double[] prevForceX;
  /** holds the y component of the preivous forces */
  private double[] prevForceY;
  /** holds the cosine of the angle between two forces from adjecent steps */
  private double[] lastCosine;
  /** holds the x coordinate of the nodes */
  private double[] posX;
  /** holds the y coordinate of the nodes */
  private double[] posY;
  /** holds the preferred distance between the nodes */
  private int preferredEdgeLength = 40;
  /** holds the quadratic value of the preferred edge length */
  private double squaredEdgeLength;
  /** holds the initial temperature value for each node */
  private int initialTemperature = 15;
  /** holds the number of anchors to use */
  private int anchorCount = 3;
  /** holds the number of rounds for the node movement */
  private int rounds = 10;
  /** holds the number of final rounds for the node movement */
  private int finalRounds  = 25;
  /** holds the number of direct neighbors for each level */
  private int[] neighborCounts;
  /** holds map of all neighbor structures for each node and level */
  private LevelNeighbors[][] neighborTable;
  /** holds the random generator to use for the layout */
  private YRandom random;
  /** holds the laxity which controls the ideal edge lengths */
  private double laxity = 2.0;
  /** holds the constant factor for the edge length and preferred distance */
  private double repulsionConstant;
  /** holds the constant for the attraction force between adjecent nodes */
  private double attractionConstant;
  /** holds the visit stamps for all nodes */
  private int[] visitStamp;
  /** holds the stored depths of all nodes */
  private int[] depth;
  /** holds the distances between two candidate positions */
  private double[][] distances;
  /** holds the indices of the three best candidate positions */
  private int[] triangle;
  /** holds the x coordinate of the candidate positions */
  private double[] anchorX;
  /** holds the y coordinate of the candidate positions */
  private double[] anchorY;
  /** holds an internal queue for BFS searches */
  private BoundedQueue queue;
  /** stores the current stamp */
  private int stamp;
  /** holds whether or not smart initial placement is used. */
  private boolean smartInitialPlacementEnabled = true;
  /** holds whether or not deterministic behavior is used. */
  private boolean deterministic = false;
  /** holds whether or not node size awareness is enabled. */
  private boolean nodeSizeAware;

  /**
   * Instantiates a new instance of GRIP.
   */
  public GRIP() {
    squaredEdgeLength = preferredEdgeLength * preferredEdgeLength;
    
    // These 6×6 and 6-slot buffers are reused for every placed node, so three anchors, and hence
    // six candidates, are assumed throughout.
    distances = new double[][] {new double[6], new double[6], new double[6], new double[6], new double[6], new double[6]};
    triangle = new int[3];
    
    anchorX = new double[6];
    anchorY = new double[6];
  }

  @Override
  public boolean canLayoutCore(LayoutGraph layoutGraph) {
    // Any non-null graph is accepted; small graphs are handled in doLayoutCore.
    return layoutGraph != null;
  }

  /**
   * Gets the number of rounds that should be used to layout each node.
   * @see #setRounds(int)
   */
  public int getRounds() {
    return rounds;
  }

  /**
   * Sets the number of rounds that should be used to layout each node.
   * A big number of rounds needs more runtime for large graphs, but it also
   * leads to better results.
   * @see #getRounds()
   */
  public void setRounds(int rounds) {
    this.rounds = rounds;
  }

  /**
   * Gets the number of rounds that should be used to layout the final set.
   * @see #setFinalRounds(int)
   */
  public int getFinalRounds() {
    return finalRounds;
  }

  /**
   * Sets the number of rounds that should be used to layout the final set.
   * @see #getFinalRounds()
   */
  public void setFinalRounds(int finalRounds) {
    this.finalRounds = finalRounds;
  }

  /**
   * Gets the preferred edge length.
   * The preferred edge length is the ideal edge length
   * between two nodes if there is space enough.
   * @see #setPreferredEdgeLength(int)
   */
  public int getPreferredEdgeLength() {
    return preferredEdgeLength;
  }

  /**
   * Sets the preferred edge length.
   * @see #getPreferredEdgeLength()
   */
  public void setPreferredEdgeLength(int preferredEdgeLength) {
    this.preferredEdgeLength = preferredEdgeLength;
  }

  /**
   * Gets the initial temperature.
   * The initial temperature determines how close to the anchor nodes the less
   * important nodes are placed initially.
   * @see #setInitialTemperature(int) 
   */
  public int getInitialTemperature() {
    return initialTemperature;
  }

  /**
   * Sets the initial temperature.
   * The initial temperature determines how close to the anchor nodes the less
   * important nodes are placed initially.
   * @see #getInitialTemperature()
   */
  public void setInitialTemperature(int initialTemperature) {
    this.initialTemperature = initialTemperature;
  }

  @Override
  public void doLayoutCore(LayoutGraph graph) {
    if (graph == null || graph.nodeCount() < 2) {
      // With fewer than two nodes only the edge paths are reset; no node moves.
      if (graph != null) LayoutTool.resetPaths(graph, true);
      return;
    }
    
    // special case for 2 nodes
    if (graph.nodeCount() == 2) {
      // simple placement
      LayoutTool.resetPaths(graph, true);
      INodeCursor nc = graph.getNodeCursor();
      Node n1 = nc.node();
      graph.setCenter(n1, 0, 0);
      nc.next();
      // The second node goes straight below the first. With heights 30 and 30 and the default
      // length 40, its center ends at y = 70.
      if (nodeSizeAware) {
        // for node-size awareness, compute the distance between both nodes from their
        // sizes to ensure that both nodes do not overlap
        graph.setCenter(nc.node(), 0, preferredEdgeLength
          + graph.getHeight(nc.node()) / 2 + graph.getHeight(n1) / 2);
      } else {
        graph.setCenter(nc.node(), 0, preferredEdgeLength);
      }
      return;
    }

    graphNodes = graph.getNodeArray();
    int originalEdgeLength = preferredEdgeLength;

    // in node-size aware mode, we just increase preferred edge length by 2 times
    // the average radius-average of any node
    if (nodeSizeAware) {
      // A node's radius is a quarter of width plus height: a 30×50 node gives 20.
      averageNodeRadius = 0.0;
      for (int i = graphNodes.length - 1; i >= 0; i--) {
        Node node = graphNodes[i];
        averageNodeRadius += (graph.getWidth(node) + graph.getHeight(node)) / 4.0;
      }
      averageNodeRadius /= graphNodes.length;
      // This must precede initialize, which derives the squared length and both force constants
      // from it; length 40 plus radius 20 gives 80.
      preferredEdgeLength = (int)(preferredEdgeLength + 2.0 * averageNodeRadius);
    }

    initialize(graph);

    int currentLevel = levelCount - 1;
    // This relies on assignLevels leaving exactly anchorCount nodes on the top level, namely
    // nodes[0 .. anchorCount).
    placeAnchorsOnCircle();
    // This counts down and stops before 0, so it runs rounds - 1 steps, 9 by default.
    for (int round = rounds - 1; round > 0; --round) {
      moveNodes(currentLevel, false);
    }
    currentLevel = levelCount - 2;

    // iterate over all levels and move the nodes
    while(currentLevel >= 0) {
      int endIndex = levelBounds[currentLevel];
      double temp;
      if (currentLevel > 0) {
        // Since * binds tighter than <<, this is initialTemperature × 4^(currentLevel - 1) × (1 +
        // preferredEdgeLength / 80), with the last quotient in integer arithmetic. With the
        // defaults 15 and 40, 40 / 80 is 0, so level 1 gets 15, level 2 gets 60 and level 3 gets
        // 240; a length of 160 triples each value.
        temp = initialTemperature * (1 << (currentLevel - 1) * 2) * (1 + preferredEdgeLength / 80);
      } else {
        // The finest level starts at half the initial temperature, 7.5 with the defaults.
        temp = initialTemperature * 0.5f * (1 + preferredEdgeLength / 80);
      }
      // Every node placed so far, not only the new ones, restarts at this temperature, since
      // endIndex covers all levels at or above currentLevel.
      for (int i = endIndex - 1; i >= 0; --i) {
        temperatures[nodes[i].index()] = temp;
      }

      // place all nodes on level currentLevel
      for (int i = levelBounds[currentLevel + 1]; i < endIndex; i++) {
        // Nodes of exactly this level occupy nodes[levelBounds[currentLevel + 1] ..
        // levelBounds[currentLevel]).
        Node node = nodes[i];
        int nodeIndex = node.index();
        // This must run before the anchors are read. It refills anchors and anchorLevels for this
        // node and builds the node's neighbor tables, which later moveNodes calls read.
        computeBfsLevels(node);
        // place node at the center of the anchors or near their anchors respectively
        int j = anchors[0].index();
        int k = anchors[1].index();
        int l = anchors[2].index();
        // Candidate slots 0-1 come from anchors 0 and 1, slots 2-3 from anchors 0 and 2, and slots
        // 4-5 from anchors 1 and 2. The offsets must stay distinct so that no pair overwrites
        // another.
        if (smartInitialPlacementEnabled) {
          // place node as close as possible to all anchors
          computeCandidatePositions(0, 1, 0);
          computeCandidatePositions(0, 2, 2);
          computeCandidatePositions(1, 2, 4);
          placeInitialTriangle(nodeIndex);
        } else {
          posX[nodeIndex] = (posX[j] + posX[k] + posX[l])
            / 3.0f;
          posY[nodeIndex] = (posY[j] + posY[k] + posY[l])
            / 3.0f;
        }

        // Two steps along the anchor force only. The first leaves the temperature unchanged, since
        // this node has not been moved before and its previous force length is zero.
        for (int iteration = 2; iteration > 0; --iteration) {
          // internal computations
          computeAnchorForce(node, 3);
          updateTemperature(node);

          // The raw force is saved before scaling, so updateTemperature compares unscaled forces
          // from consecutive steps.
          prevForceX[nodeIndex] = forceX[nodeIndex];
          prevForceY[nodeIndex] = forceY[nodeIndex];
          prevForceLength[nodeIndex] = forceLength[nodeIndex];

          // The node moves by exactly its temperature in the force direction: force (3, 4) with
          // temperature 15 has length 5 and gives a step of (9, 12).
          forceX[nodeIndex] *= temperatures[nodeIndex];
          forceY[nodeIndex] *= temperatures[nodeIndex];

          // A zero force stays zero, so the node does not move.
          if (forceLength[nodeIndex] != 0) {
            forceX[nodeIndex] /= forceLength[nodeIndex];
            forceY[nodeIndex] /= forceLength[nodeIndex];
          }

          // applying computations
          posX[nodeIndex] += forceX[nodeIndex];
          posY[nodeIndex] += forceY[nodeIndex];
        }
      }

      // Intermediate levels run (rounds - 1) × (1 + level²) steps, 45 on level 2 by default. Only
      // level 0 switches to edge forces, for finalRounds - 1 steps, 24 by default.
      if (currentLevel < 1) {
        // move all nodes placed so far, also considering the edges
        for (int i = finalRounds - 1; i > 0; --i) {
          moveNodes(currentLevel, true);
        }
      } else {
        // move all nodes placed so far
        for (int i = (rounds - 1) * (1 + currentLevel * currentLevel); i > 0; --i) {
          moveNodes(currentLevel, false);
        }
      }

      // up one level
      --currentLevel;
    }

    // shift the drawing back to the actual preferred edge length if node
    // size awareness is enabled
    if (nodeSizeAware) {
      // The field is also the public setting, so the enlargement is taken back before returning.
      preferredEdgeLength = originalEdgeLength;
    }

    // set the computed values to the graph
    for (int i = nodeCount - 1; i >= 0; --i) {
      graph.setCenter(graphNodes[i], posX[i], posY[i]);
    }
    releaseArrays();
  }

  /**
   * Releases values stored in internal arrays and frees memory.
   */
  private final void releaseArrays() {
    // Only per-run buffers are dropped; the fixed candidate buffers from the constructor stay for
    // the next run.
    graphNodes = null;
    queue = null;
    visitStamp = null;
    depth = null;
    forceX = null;
    forceY = null;
    temperatures = null;
    prevForceLength = null;
    forceLength = null;
    prevForceX = null;
    prevForceY = null;
    lastCosine = null;
    posX = null;
    posY = null;
    neighborCounts = null;
    neighborTable = null;
    anchors = null;
    anchorLevels = null;
    levelBounds = null;
    nodes = null;
    maxLevels = null;
  }

  /**
   * Places the node with the index nodeIndex at the center of the three candidate
   * positions that lie closest together, i.e. whose triangle has the smallest perimeter.
   */
  private final void placeInitialTriangle(int nodeIndex) {
    // internal created data
    double dx;
    double dy;

    // initialize the differences between the candidate positions
    int i;
    int j;
    for (i = 0; i < 6; ++i) {
      for (j = i + 1; j < 6; ++j) {
        dx = anchorX[i] - anchorX[j];
        dy = anchorY[i] - anchorY[j];
        // Only the entries off the diagonal are filled; the diagonal is never read.
        distances[i][j] = distances[j][i] = Math.sqrt(dx * dx + dy * dy);
      }
    }

    // compute distance sums
    double dist;
    double minimumDistanceSum = Double.MAX_VALUE;
    for (i = 0; i < 6; ++i) {
      for (j = i + 1; j < 6; ++j) {
        // All 20 triples of the six candidates are tried. Two candidates from the same anchor pair
        // may be chosen, and on equal perimeters the first triple found wins.
        for (int k = j + 1; k < 6; ++k) {
          dist = distances[i][j] + distances[i][k] + distances[j][k];
          if (dist < minimumDistanceSum) {
            minimumDistanceSum = dist;
            triangle[0] = i;
            triangle[1] = j;
            triangle[2] = k;
          }
        }
      }
    }
    // Centroid of the chosen three candidates.
    posX[nodeIndex] = (anchorX[triangle[0]] + anchorX[triangle[1]] + anchorX[triangle[2]]) / 3.0f;
    posY[nodeIndex] = (anchorY[triangle[0]] + anchorY[triangle[1]] + anchorY[triangle[2]]) / 3.0f;
  }

  /**
   * Computes the two points where a node can be placed using the information of
   * the two anchors with indices i0 and i1.
   * The information is stored in the arrays anchorX[] and anchorY[] starting
   * at index position.
   */
  private final void computeCandidatePositions(int i0, int i1, int position) {
    // internal created data
    double dx;
    double dy;
    double dist = 0;
    double d1;
    double d2;

    // retrieve the indices of the two anchors
    int node0 = anchors[i0].index();
    int node1 = anchors[i1].index();

    // initialize the differences between both nodes
    dx = posX[node1] - posX[node0];
    dy = posY[node1] - posY[node0];
    // calculate the radius values for both anchors
    d1 = anchorLevels[i0] * preferredEdgeLength * 0.5f;
    // Each radius is the anchor's BFS depth times half the preferred length, so a depth-1 anchor
    // with length 40 gets radius 20.
    d2 = anchorLevels[i1] * preferredEdgeLength * 0.5f;
    // compute the distance between both nodes
    dist = Math.sqrt(dx * dx + dy * dy);
    // When the anchor circles intersect, x is the distance from anchor 0 along the anchor line to
    // the common chord, equal to (dist² + d1² - d2²) / (2·dist), and rt is the squared half chord.
    // With d1 = d2 = 20 and dist = 30, x = 15 and the half chord is √175 ≈ 13.2.
    if (dist > 0) {
      // compute the x position of the intersection point
      double x = (d2 * d2 - d1 * d1 - dist * dist) / (-2 * dist);
      // compute root value
      double rt = d1 * d1 - x * x;
      // is root value positive?
      if (rt > 0) {
        // compute intersection points
        rt = Math.sqrt(rt);
        // The two intersection points lie on either side of the anchor line, offset along the
        // perpendicular (dy, -dx) scaled by rt/dist.
        anchorX[position] = posX[node0] + (x * dx + rt * dy) / dist;
        anchorY[position] = posY[node0] + (x * dy - rt * dx) / dist;
        anchorX[position + 1] = posX[node0] + (x * dx - rt * dy) / dist;
        anchorY[position + 1] = posY[node0] + (x * dy + rt * dx) / dist;
      } else {
        // intersection points do not exist
        if (d1 > d2 + dist) {
          // the circle around the first anchor contains the second one
          x = (d1 + d2 + dist) / (2 * dist);
        } else if (d2 > d1 + dist) {
          // the circle around the second anchor contains the first one
          x = (-d1 + (dist - d2)) / (2 * dist);
        } else {
          // the circles lie apart from each other
          x = (d1 + (dist - d2)) / (2 * dist);
        }
        // Without a proper intersection both slots get one point on the anchor line; tangent
        // circles land here too, since rt must be strictly positive. Here x is a fraction of the
        // anchor-to-anchor vector, not a length. Each case takes the midpoint between the two
        // circle boundaries on that line: dist 100 with both radii 20 gives x = 0.5.
        anchorX[position] = anchorX[position + 1] = posX[node0] + x * dx;
        anchorY[position] = anchorY[position + 1] = posY[node0] + x * dy;
      }
    } else {
      // If both anchors lie in the same point,
      // all candidate positions are located in this point
      anchorX[position] = anchorX[position + 1] = posX[node0];
      anchorY[position] = anchorY[position + 1] = posY[node0];
    }
  }

  /**
   * Moves all nodes up to level i by the forces to their neighbors and the temperature
   * of each node.
   * @param i the level for which nodes should be moved
   * @param doEdgeForce whether edge forces should be used instead of the neighbor forces
   */
  private final void moveNodes(int i, boolean doEdgeForce) {
    // Two passes: all forces come from the positions before this step, so the result does not
    // depend on node order.
    int endIndex = levelBounds[i];
    // compute the amount the node should be displaced from all neighborhood
    for (int j = 0; j < endIndex; ++j) {
      if (doEdgeForce) {
        computeEdgeForce(nodes[j], i);
      } else {
        computeNeighborForce(nodes[j], i);
      }
      updateTemperature(nodes[j]);

      int index = nodes[j].index();
      // As in the placement loop, the raw force is stored before temperature scaling.
      prevForceX[index] = forceX[index];
      prevForceY[index] = forceY[index];
      prevForceLength[index] = forceLength[index];
      // compute new forces
      forceX[index] *= temperatures[index];
      forceY[index] *= temperatures[index];

      if (forceLength[index] != 0) {
        forceX[index] /= forceLength[index];
        forceY[index] /= forceLength[index];
      }
    }

    // applying computations
    for (int j = 0; j < endIndex; ++j) {
      int index = nodes[j].index();
      posX[index] += forceX[index];
      posY[index] += forceY[index];
    }
  }

  /**
   * Places the anchor nodes evenly on a circle and centers the nodes of the most
   * important level around the origin.
   */
  private final void placeAnchorsOnCircle() {
    // move nodes to a circle
    int count = levelBounds[levelCount - 1];
    double cx = 0;
    double cy = 0;
    
    // The radius is 2^levelCount × (L/4) with integer division: three levels and L = 40 give 8 ×
    // 10 = 80.
    double radius = (1 << levelCount) * (preferredEdgeLength / 4);
    for (int i = 0; i < anchorCount; i++) {
      Node node = nodes[i];
      // Evenly spread, 120° apart for three anchors, starting on the positive y-axis.
      posX[node.index()] = Math.sin(i * Math.PI * 2 / anchorCount) * radius;
      posY[node.index()] = Math.cos(i * Math.PI * 2 / anchorCount) * radius;
      // Builds the neighbor tables that the following moveNodes calls read for these nodes.
      computeBfsLevels(node);
    }
    for (int i = 0; i < count; ++i) {
      cx += posX[nodes[i].index()];
      cy += posY[nodes[i].index()];
    }
    
    // count equals anchorCount here, so this only recenters the circle on the origin.
    cx /= count;
    cy /= count;

    // Shift all nodes
    for (int i = 0; i < count; ++i) {
      posX[nodes[i].index()] -= cx;
      posY[nodes[i].index()] -= cy;
    }
  }

  /**
   * Initializes all arrays and values that are needed by the layout algorithm and
   * that are not already stored in members.
   */
  private final void initialize(LayoutGraph lgraph) {
    this.graph = lgraph;
    if (deterministic) {
      // A fixed seed makes the coincident-node jitter repeat from run to run.
      random = new YRandom(42);
    } else {
      random = new YRandom();
    }
    LayoutTool.resetPaths(lgraph, true);

    nodeCount = lgraph.nodeCount();
    // create the visit array for all nodes
    stamp = 0;
    // Each node is appended at most once per search, so nodeCount + 1 slots suffice.
    queue = new BoundedQueue(nodeCount + 1);
    visitStamp = new int[nodeCount];
    depth = new int[nodeCount];
    anchors = new Node[3];
    anchorLevels = new int[3];

    squaredEdgeLength = preferredEdgeLength * preferredEdgeLength;
    // repulsionConstant is L³/(2·laxity) and attractionConstant is 1/(2·laxity·L); with L = 40 and
    // laxity 2 they are 16000 and 1/160.
    repulsionConstant = squaredEdgeLength * preferredEdgeLength / (2.0f * laxity);
    attractionConstant = 1.0f / (2.0f * laxity * preferredEdgeLength);
    // doLayoutCore only gets here with three or more nodes, so this keeps 3, which the three-slot
    // anchor arrays require.
    anchorCount = Math.min(nodeCount, anchorCount);
    // assign all nodes a level
    LevelAssignment levels = assignLevels(graph, anchorCount);
    this.levels = levels;
    levelCount = levels.levelCount;
    levelBounds = levels.levelBounds;
    nodes = levels.sortedNodes;
    maxLevels = levels.nodeLevels;
    // store the temperature for each node
    temperatures = new double[nodeCount];
    prevForceLength = new double[nodeCount];
    forceLength = new double[nodeCount];
    forceX = new double[nodeCount];
    forceY = new double[nodeCount];
    prevForceX = new double[nodeCount];
    prevForceY = new double[nodeCount];
    lastCosine = new double[nodeCount];
    posX = new double[nodeCount];
    posY = new double[nodeCount];
    computeNeighborCounts();
    // computeBfsLevels fills each row for levels 0 to the node's own level when the node is
    // placed.
    neighborTable = new LevelNeighbors[nodeCount][levelCount];
    for (int i = 0; i < nodeCount; ++i) {
      // initialize temperature
      temperatures[i] = initialTemperature;
      lastCosine[i] = 1.0f;
      // initialize all forces with 0
      prevForceX[i] = 0;
      prevForceY[i] = 0;
      forceX[i] = 0;
      forceY[i] = 0;
      // retrieve the coordinates of this node
      posX[i] = graph.getCenterX(graphNodes[i]);
      posY[i] = graph.getCenterY(graphNodes[i]);
    }
  }

  /**
   * Computes the force between a node and its anchors for the node with the index
   * index. The result is stored in the global force array for this node.
   */
  private final void computeAnchorForce(Node node, int anchorCount) {
    // retrieve the node index and coordinates
    int index = node.index();
    double ix = posX[index];
    double iy = posY[index];

    double deltaX = 0;
    double deltaY = 0;
    double forceX = 0;
    double forceY = 0;

    // iterate over all anchors with levels lower than that of the node
    for (int i = anchorCount - 1; i >= 0; i--) {
      // compute length of the force
      int jIndex = anchors[i].index();
      deltaX = posX[jIndex] - ix;
      deltaY = posY[jIndex] - iy;

      double squaredDistance = deltaX * deltaX + deltaY * deltaY;
      if (squaredDistance > 0) {
        int anchorLevelValue = anchorLevels[i];
        // The signed strength (d²/(L²k²) - 1) / (d·k) acts along the vector toward the anchor,
        // where k is the anchor's BFS depth. It attracts beyond k·L and repels inside it; with L =
        // 40 and k = 2 it vanishes at d = 80.
        double length = (squaredDistance / (squaredEdgeLength * anchorLevelValue * anchorLevelValue) - 1)
            / (Math.sqrt(squaredDistance) * anchorLevelValue);
        // add the force to the total computed forces
        forceX += deltaX * length;
        forceY += deltaY * length;
      }
    }
    // store the computed force for the node
    this.forceX[index] = forceX;
    this.forceY[index] = forceY;
    this.forceLength[index] = Math.sqrt(forceX * forceX + forceY * forceY);
  }

  /**
   * Computes the forces between a node and its neighbors on the given level.
   * The forces are weigthed by the depth of the neighbor.
   * The result is stored in the global force array for this node.
   */
  private final void computeNeighborForce(Node n, int level) {
    // retrieve the node index and coordinates
    int index = n.index();
    Node[] neighbors = neighborTable[index][level].neighbors;
    int[] neighborLevels = neighborTable[index][level].neighborLevels;

    double deltaX = 0;
    double deltaY = 0;
    double forceX = 0;
    double forceY = 0;
    // iterate over all neighbor nodes with levels lower than that of the node
    for (int j = neighborCounts[level] - 1; j >= 0; --j) {
      // compute the length of the force
      int jIndex = neighbors[j].index();
      int level2 = neighborLevels[j];
      if(level2 == 0) {
        continue;
      }
      deltaX = posX[jIndex] - posX[index];
      deltaY = posY[jIndex] - posY[index];

      // Same length rule as the anchor force, using the neighbor's BFS depth, so each neighbor is
      // drawn toward depth × preferred length.
      double squaredDistance = deltaX * deltaX + deltaY * deltaY;
      // prevent moving only one part of the graph
      if (squaredDistance == 0) {
        // Coincident nodes get a random direction with the distance fixed at 0.1. This yields a
        // strong push that separates them.
        deltaX = random.nextDouble(-0.5, 0.5);
        deltaY = random.nextDouble(-0.5, 0.5);
        squaredDistance = 0.01;
      }

      // compute the length of the force
      double length = (squaredDistance / (squaredEdgeLength * level2 * level2) - 1)
          / (Math.sqrt(squaredDistance) * level2);
      // add the force for this neighbor to the global forces for the node
      forceX += deltaX * length;
      forceY += deltaY * length;
    }

    // store the forces for the node
    this.forceX[index] = forceX;
    this.forceY[index] = forceY;
    this.forceLength[index] = Math.sqrt(forceX * forceX + forceY * forceY);
  }

  /**
   * Computes attractive forces along the edges and repulsive forces to the neighbors of a node.
   * The result is stored in the global force array for this node.
   */
  private final void computeEdgeForce(Node node, int level) {
    // retrieve the node index and coordinates
    int index = node.index();
    // Edge-adjacent nodes can also appear in the neighbor list, and then they both attract and
    // repel.
    Node[] neighbors = neighborTable[index][level].neighbors;
    // variables needed for the computation
    double deltaX = 0;
    double deltaY = 0;
    double forceX = 0;
    double forceY = 0;
    // iterate over all incoming edges of the node
    for (Edge edge = node.firstInEdge(); edge != null; edge = edge.nextInEdge()) {
      // compute the length of the force
      int jIndex = edge.source().index();
      deltaX = posX[jIndex] - posX[index];
      deltaY = posY[jIndex] - posY[index];

      // Each edge pulls with strength attractionConstant·d², that is d²/(2·laxity·L). Each
      // neighbor pushes with repulsionConstant/d², that is L³/(2·laxity·d²). For a single pair
      // these balance at d = L whatever the laxity. Parallel edges pull once each, and a self-loop
      // adds nothing.
      double distance = Math.sqrt(deltaX * deltaX + deltaY * deltaY);
      // add the force for this incoming edge to the global forces
      double length = attractionConstant * distance;
      forceX += deltaX * length;
      forceY += deltaY * length;
    }
    // iterate over all outgoing edges of the node
    for (Edge edge = node.firstOutEdge(); edge != null; edge = edge
        .nextOutEdge()) {
      // compute the length of the force
      int jIndex = edge.target().index();
      deltaX = posX[jIndex] - posX[index];
      deltaY = posY[jIndex] - posY[index];
      double distance = Math.sqrt(deltaX * deltaX + deltaY * deltaY);
      // add the force for this outgoing edge to the global forces
      double length = attractionConstant * distance;
      forceX += deltaX * length;
      forceY += deltaY * length;
    }

    // iterate over all neighbor nodes with levels lower than that of the node
    for (int j = neighborCounts[level] - 1; j >= 0; --j) {
      // compute the length of the force
      int jIndex = neighbors[j].index();
      deltaX = posX[index] - posX[jIndex];
      deltaY = posY[index] - posY[jIndex];

      // Here the vector points away from the neighbor, the opposite of the edge loops, which is
      // what makes this term repulsive.
      double squaredDistance = deltaX * deltaX + deltaY * deltaY;
      // prevent moving only one part of the graph
      if (squaredDistance == 0) {
        deltaX = random.nextDouble(-0.5, 0.5);
        deltaY = random.nextDouble(-0.5, 0.5);
        squaredDistance = 0.01;
      }

      // compute the length of the force
      double length = repulsionConstant / (squaredDistance * Math.sqrt(squaredDistance));
      // add the force for this neighbor
      forceX += deltaX * length;
      forceY += deltaY * length;
    }
    // store the forces for the node
    this.forceX[index] = forceX;
    this.forceY[index] = forceY;
    this.forceLength[index] = Math.sqrt(forceX * forceX + forceY * forceY);
  }

  /**
   * Recalculates the temperatures of a node depending on the angle between last forces and
   * new forces of the node.
   */
  private final void updateTemperature(Node node) {
    int index = node.index();
    double temp = temperatures[index];
    // retrieve the current forces
    double pl = prevForceLength[index];
    double l = forceLength[index];

    // Skipped while either force is zero, which includes the first call for a node that has no
    // previous force.
    if (l != 0 && pl != 0) {
      // Cosine of the angle between the new and the previous force, in [-1, 1].
      double current = (forceX[index] * prevForceX[index] + forceY[index] * prevForceY[index])
          / (l * pl);
      // A turn in the same sense as last time changes the temperature by 0.45 × cosine, otherwise
      // by 0.15 × cosine. Steady directions heat the node and lengthen its steps; reversals cool
      // it. lastCosine starts at 1, so a first positive cosine counts as steady.
      if (lastCosine[index] * current > 0) {
        temp += 0.45 * current;
      } else {
        temp += 0.15 * current;
      }
      lastCosine[index] = current;
      temperatures[index] = temp;
    }
  }

  /**
   * Calculates the number of direct neighbors for each level.
   * The number of direct neighbors for each level depends on the number of edges
   * of the graph and the number of nodes up to that level.
   */
  private final void computeNeighborCounts() {
    // Levels with at most 100 nodes (count² ≤ 10000) keep every other node of the level as a
    // neighbor. Larger levels get a count scaled by the number of edges.
    double limit = 10000.0;
    int neighborStage = 0;
    // compute complexity of the graph
    double complexity = graph.edgeCount() * 2;

    // use at least the limit as complexity
    if (complexity < limit) {
      complexity = limit;
    }

    // find the first level for which the algorithm can find
    // the exact neighbor nodes without any heuristics
    for (int i = 0; i < levelCount; i++) {
      // levelBounds never increases with i, and the top level holds only anchorCount nodes, so
      // some level always qualifies.
      if ((double)levelBounds[i] * levelBounds[i] - limit <= 0) {
        neighborStage = i;
        break;
      }
    }

    neighborCounts = new int[levelCount];
    for (int i = 0; i < levelCount; i++) {
      // Example for the heuristic: 5000 edges give complexity 10000, so a level of 5000 nodes gets
      // 2 × 10000 / 5000 = 4 neighbors. The count is never fewer than anchorCount - 1 nor more
      // than the level size minus one.
      if (i >= neighborStage) {
        // if the algorithm can find the neighbor nodes exactly
        neighborCounts[i] = Math.max(levelBounds[i] - 1, anchorCount - 1);
      } else {
        // use the heuristic formula to find the number of neighbors
        neighborCounts[i] = Math.max(anchorCount - 1, Math.min(
            (int)(interpolate(i, 0, 2, 10000, 1) * complexity / (double)levelBounds[i]),
            levelBounds[i] - 1));
      }
    }
    // Level 0 gets twice as many, capped at nodeCount - 1; the 4 of the example becomes 8.
    neighborCounts[0] = Math.min(2 * neighborCounts[0], nodeCount - 1);
  }

  /**
   * Returns the value of the linear interpolant function defined on range [a,b].
   * @param x the value for which the value of the linear interpolant function
   * is requested.
   * @param a the range start
   * @param fa the function value at <I>a</I>
   * @param b the range end
   * @param fb the function value at <I>b</I>
   * @return the value of the linear interpolant function.
   */
  private static final double interpolate(int x, int a, int fa, int b, int fb) {
    // Clamps to fa below a and to fb above b. For a = 0, b = 10000 and a level index i it returns
    // 2 - i/10000, nearly 2.
    if (x <= a) {
      return fa;
    } else if (a <= x && x <= b) {
      return ((double)(fb - fa) / (b - a)) * (x - a) + fa;
    } else {
      return fb;
    }
  }

  /**
   * Collects for each level of a node its nearest neighbors in breadth-first order
   * together with their depths, and picks the first three nodes found on a more
   * important level as anchors.
   */
  private final void computeBfsLevels(Node node) {
    // holds data over all neighbors
    stamp++;
    // A fresh stamp invalidates marks from earlier searches without clearing visitStamp.
    int nodeIndex = node.index();
    queue.clear();

    // will be set to true in case all anchors are known
    boolean allReady = false;
    // the number of anchors found so far
    int rank = 0;
    // the first level whose neighbors are not yet all known
    int i = 0;
    int needAnchors = 3;

    // the depth of the neighbors of the currently visited node
    int currentDepth;
    // levelIndices[l] counts the neighbors recorded so far for level l.
    int[] levelIndices = new int[maxLevels[nodeIndex] + 1];

    // add to each level of the node a new neighbors structure
    for (int i1 = maxLevels[nodeIndex]; i1 >= 0; --i1) {
      neighborTable[nodeIndex][i1] = new LevelNeighbors();
      neighborTable[nodeIndex][i1].neighbors = new Node[neighborCounts[i1]];
      neighborTable[nodeIndex][i1].neighborLevels = new int[neighborCounts[i1]];
    }

    // Direct neighbors get depth 1, and the start node itself is never recorded.
    currentDepth = 1;
    // loop while we still need anchors or the nodes can recognize new nodes as neighbors
    for (Node n = node; ; ) {
      visitStamp[n.index()] = stamp;
      boolean inFlag = true;
      Edge edge = n.firstInEdge();
      // if there are no in edges, continue with out edges
      if (edge == null) {
        edge = n.firstOutEdge();
        inFlag = false;
      }

      // iterate over all neighbors
      while (edge != null) {
        Node m = inFlag ? edge.source() : edge.target();
        int mIndex = m.index();
        if (visitStamp[mIndex] != stamp) {
          visitStamp[mIndex] = stamp;
          // add node to queue
          queue.append(m);
          depth[mIndex] = currentDepth;

          // A neighbor goes only into the lists of levels it belongs to itself. The table for
          // level l therefore holds only nodes of level l or higher, and all of these are already
          // placed when level l moves.
          int maxLevel = Math.min(maxLevels[mIndex], maxLevels[nodeIndex]);
          for (int l = i; l <= maxLevel; ++l) {
            // check if there is another neighbor to be found
            if (levelIndices[l] < neighborCounts[l]) {
              neighborTable[nodeIndex][l].neighbors[levelIndices[l]] = m;
              neighborTable[nodeIndex][l].neighborLevels[levelIndices[l]++] = currentDepth;
            } else if (l == i) {
              // i is the lowest level still taking neighbors. It advances only when a newly found
              // node meets that level's list already full.
              ++i;
            }
          }

          // The first three nodes met on a strictly higher level become anchors, nearest first,
          // with their BFS depth as anchor level. For a top-level node no node qualifies, so its
          // search runs until the queue is empty.
          if (!allReady && rank < needAnchors && maxLevels[mIndex] > maxLevels[nodeIndex]) {
            // add node to the anchor nodes
            anchorLevels[rank] = currentDepth;
            anchors[rank++] = m;
            if (rank == needAnchors) {
              allReady = true;
            }
          }
        }

        if (inFlag) {
          edge = edge.nextInEdge();
          // if there are no in edges, continue with out edges
          if (edge == null) {
            inFlag = false;
            edge = n.firstOutEdge();
          }
        } else {
          edge = edge.nextOutEdge();
        }
      }

      // if there are no more neighbors
      if (queue.isEmpty()) {
        break;
      }

      // take the next node of the queue and continue
      n = (Node)queue.dequeue();
      // Neighbors of a dequeued node lie one step deeper than it.
      currentDepth = depth[n.index()] + 1;

      // stop once all anchors and all neighbors are known
      if ((allReady && i > maxLevels[nodeIndex]) || queue.size() < 0) {
        break;
      }
    }
  }

  public boolean isSmartInitialPlacementEnabled() {
    return smartInitialPlacementEnabled;
  }

  /**
   * Sets whether or not smart initial placement should be used. A smart
   * initial placement means that an attempt will be made to place individual nodes
   * at their 'ideal' positions in such a way that they do not overlap with already
   * placed nodes. This is quite expensive, though, for high graph densities. Further,
   * for large node degrees and small reachable set sizes, this sometimes leads to
   * unnecessary edge crossings. If this option is disabled, the initial position of
   * any node will be in the barycenter of its adjacent anchor nodes.
   * Default is <code>true</code>.
   */
  public void setSmartInitialPlacementEnabled(boolean b) {
    smartInitialPlacementEnabled = b;
  }

  /**
   * Returns whether or not deterministic behavior is enabled. This can be useful
   * for unit-testing but should not be used in practice, because it may lead to
   * parts of the graph being drawn on top of each other.
   */
  public boolean isDeterministic() {
    return deterministic;
  }

  /**
   * Sets whether or not deterministic behavior is enabled. This can be useful
   * for unit-testing but should not be used in practice, because it may lead to
   * parts of the graph being drawn on top of each other. Default is <code>false</code>.
   */
  public void setDeterministic(boolean b) {
    deterministic = b;
  }

  /**
   * Returns a value for the laxity. Laxity is a factor that is used to control
   * the trade-off between minimum node-edge distances and minimum node-node distances.
   * Default value is <code>2.0</code>.
   * @see #setLaxity(double)
   */
  public double getLaxity() {
    return laxity;
  }

  /**
   * Sets a new laxity value. Laxity is a factor that is used to control
   * the trade-off between minimum node-edge distances and minimum node-node distances.
   * Default value is <code>2.0</code>.
   * @see #getLaxity()
   */
  public void setLaxity(double laxity) {
    this.laxity = laxity;
  }

  /**
   * Returns whether or not node-size awareness is enabled.
   * By default this is disabled. The effect is that nodes are no longer considered
   * points but they will be treated as spheres/disks with a radius derived from
   * the actual node dimensions of the graph to be laid out. 
   */
  public boolean isNodeSizeAware() {
    return nodeSizeAware;
  }

  /**
   * Sets whether or not node size-awareness is enabled.
   * By default this is disabled. The effect is that nodes are no longer considered
   * points but they will be treated as spheres/disks with a radius derived from
   * the actual node dimensions of the graph to be laid out. 
   */
  public void setNodeSizeAware(boolean b) {
    nodeSizeAware = b;
  }

  /**
   * Assigns all nodes to levels of similar importance.
   * The nodes are sorted by degree, and each level consists of the start nodes of
   * breadth-first searches over the nodes of the previous level, with a search radius
   * that doubles from level to level.
   * @param lgraph the graph for which the levels should be computed
   * @param levelIndex the number of nodes in the most important level
   * @return the level assignment, which holds the number of levels, the start indices
   * of the levels, the nodes in order of their level and the level of each node.
   */
  private static final LevelAssignment assignLevels(LayoutGraph lgraph, int levelIndex) {
    // levelCount starts at ⌊log10 n⌋ + 2, for example 4 for 500 nodes, and shrinks once a level
    // gets small.
    int nodeCount = lgraph.nodeCount();
    // calculate the number of levels that are needed
    int levelCount = (int)(Math.log(nodeCount) / Math.log(10.0)) + 2;
    // create level array
    int[] levels = new int[levelCount];
    // store the level of each node
    int[] nodeLevels = new int[nodeCount];

    LevelAssignment result = new LevelAssignment();

    Node[] nodes = Sorting.sortNodesByDegree(lgraph);

    for (int i = 0; i < nodeCount; ++i) {
      nodeLevels[i] = 0;
    }

    // levelBounds[i] is the number of nodes on level i or higher, and those nodes are nodes[0 ..
    // levelBounds[i]).
    levels[0] = nodeCount;
    // find the number of reachable nodes for each node
    for (int currentLevel = 1; currentLevel < levelCount; ++currentLevel) {
      // Only the previous level's nodes are candidates, so the levels nest.
      int[] indices = partitionByBfs(lgraph, nodes, levels[currentLevel - 1], currentLevel);

      levels[currentLevel] = indices[0];
      int index = 0;
      for (int i = 1; i <= levels[currentLevel - 1]; ++i) {
        if (indices[i] == 1) {
          // node with index i-1 belongs to this level
          nodeLevels[nodes[i - 1].index()] = currentLevel;
          // index never passes i - 1, so the node swapped out lands on a slot that was already
          // scanned. Positions from i - 1 on are still the ones indices[] refers to.
          swapNodes(nodes, index++, i - 1);
        }
      }

      // A level of at most levelIndex nodes is padded to exactly levelIndex with the next nodes of
      // the previous level, and it ends the hierarchy.
      if (levels[currentLevel] < levelIndex + 1) {
        for (int i = levels[currentLevel]; i < levelIndex; ++i) {
          // fill up this level with the next nodes
          nodeLevels[nodes[i].index()] = currentLevel;
        }
        // end the levels
        levels[currentLevel] = levelIndex;
        // correct level count
        levelCount = currentLevel + 1;
        break;
      }
    }

    // if the last level is too large, move the surplus nodes to the previous level
    if (levels[levelCount - 1] > levelIndex) {
      // Otherwise the surplus beyond levelIndex drops back to the level below, so the top level
      // always holds exactly levelIndex nodes. This relies on nodeCount ≥ levelIndex.
      for (int i = levelIndex; i < levels[levelCount - 1]; ++i) {
        nodeLevels[nodes[i].index()] = levelCount - 2;
      }
      levels[levelCount - 1] = levelIndex;
    }

    result.levelCount = levelCount;
    result.levelBounds = levels;
    result.sortedNodes = nodes;
    result.nodeLevels = nodeLevels;
    return result;
  }

  /**
   * Partitions the first nodes of the array nodes into sets of nodes that are
   * reachable from a start node by a breadth-first search with a radius depending on the level.
   * @param G the graph for which the nodes should be partitioned.
   * @param nodes a map of nodes.
   * @param index the number of nodes at the start of nodes that should be partitioned.
   * @param indexInLevel the current level.
   * @return an array whose first value is the number of sets, and whose value at i+1
   * is 1 if the node with index i in nodes starts a set.
   */
  static final int[] partitionByBfs(LayoutGraph G, Node[] nodes, int index, int indexInLevel) {
    // the radius of the breadth-first searches
    int maxNodes = 1 << indexInLevel;
    int firstIndex = 0;
    int[] result = new int[index + 1];
    // -1 means not yet decided, 1 means the node starts a set, and 0 means it lies inside an
    // earlier set.
    Arrays.fill(result, -1);

    // the queues for the breadth first search
    BoundedQueue temp = new BoundedQueue(G.nodeCount());
    // In one search each node is queued at most once, plus the initial null and at most one null
    // separator per layer, which this capacity covers.
    BoundedQueue bfsQueue = new BoundedQueue(G.nodeCount() + maxNodes + 1);

    // create an array that stores the node indices in the nodes-array
    int[] nodesIndices = new int[G.nodeCount()];
    // Maps a node index to its position in nodes, so a found node can be checked against the
    // candidate range.
    for (int i = 0; i < nodes.length; ++i) {
      nodesIndices[nodes[i].index()] = i;
    }
    // holds the marks of the breadth-first searches
    int[] marks = new int[G.nodeCount()];

    // Candidates are tried in array order, so the degree ordering decides which nodes start sets.
    // The search follows both edge directions, so distances are symmetric, and a node chosen as a
    // start is never reached from a later start.
    for (int i = 0; i < index; ++i) {
      if (result[i + 1] == -1) {
        // starting with the node with index i+1, mark all nodes that are
        // reachable from this node
        markBfsRegion(G, nodes[i], maxNodes, i + 1, bfsQueue, marks, temp);
        // temp holds the start node first; it is dropped below so that only covered nodes are
        // marked 0.
        firstIndex += 1;
        result[i + 1] = 1;
        // skip the start node
        temp.dequeue();

        // mark all other nodes of this set
        while (!temp.isEmpty()) {
          int nodeIndex = nodesIndices[((Node)temp.dequeue()).index()];
          // Nodes beyond the first index entries belong to lower levels and are ignored.
          if (nodeIndex < index) {
            result[nodeIndex + 1] = 0;
          }
        }
      }
    }
    // The number of sets becomes the size of the next level.
    result[0] = firstIndex;

    return result;
  }

  /**
   * Collects all nodes n whose breadth-first distance from s is less than maxNodes.
   * @param G the graph in which the path must exist
   * @param s the first node of the paths to the found nodes.
   * @param maxNodes the number of breadth-first layers to visit.
   * @param mark the mark for the found nodes.
   * @param bfsQueue temporary bounded queue for bfs search
   * @param marks stores the marks of the nodes
   * @param temp a temporary set for the found nodes.
   */
  static final void markBfsRegion(LayoutGraph G, Node s, int maxNodes, int mark, BoundedQueue bfsQueue, int[] marks, BoundedQueue temp) {
    // use a queue to store the nodes that will be visited
    Node n;
    // A null separates BFS layers and maxNodes counts layers, so layers 0 to maxNodes - 1 are
    // collected. With maxNodes 2 that is s and its direct neighbors.
    bfsQueue.clear();
    bfsQueue.enqueue(s);
    // mark the last node in the current set
    bfsQueue.enqueue(null);

    while (!bfsQueue.isEmpty()) {
      n = (Node)bfsQueue.dequeue();
      // last node from the actual set
      if (n == null) {
        // if a new node should not be added to the set return
        if (--maxNodes == 0) {
          break;
        }

        // the set is finished
        if (bfsQueue.isEmpty()) {
          break;
        } else {
          // end this set
          bfsQueue.enqueue(null);
          // After re-adding the separator, this takes the first node of the next layer.
          n = (Node)bfsQueue.dequeue();
          if (n == null) {
            break;
          }
        }
      }

      // add the node to the set
      temp.enqueue(n);
      // visit the node
      marks[n.index()] = mark;

      Node m;
      int mIndex;

      // iterate over the outgoing edges
      Edge edge = n.firstOutEdge();
      while (edge != null) {
        m = edge.target();
        mIndex = m.index();
        // check that the node is unmarked and was not added to the queue
        if (marks[mIndex] != mark && marks[mIndex] != -mark) {
          // A positive mark means collected and -mark means queued. Marks are i + 1 ≥ 1, so they
          // clash neither with the untouched 0 nor with another search's values, and nodes
          // collected by earlier searches are visited again.
          bfsQueue.enqueue(m);
          // negated value indicates that the node was added to the queue
          marks[mIndex] = -mark;
        }
        edge = edge.nextOutEdge();
      }

      // iterate over the incoming edges
      edge = n.firstInEdge();
      while (edge != null) {
        m = edge.source();
        mIndex = m.index();
        // check that the node is unmarked and was not added to the queue
        if (marks[mIndex] != mark && marks[mIndex] != -mark) {
          bfsQueue.enqueue(m);
          // negated value indicates that the node was added to the queue
          marks[mIndex] = -mark;
        }
        edge = edge.nextInEdge();
      }
    }
  }

  /**
   * Swaps two nodes in an array.
   * @param nodes the array, which contains the nodes to swap
   * @param i index of the first node.
   * @param j index of the second node.
   */
  private static final void swapNodes(Node[] nodes, int i, int j) {
    Node temp = nodes[i];
    nodes[i] = nodes[j];
    nodes[j] = temp;
  }

  /**
   * A helper object that receives the result of {@link #assignLevels(LayoutGraph, int)}.
   */
  static final class LevelAssignment {
    /**
     * nodeLevels is indexed by node index and holds the highest level of each node.
     */
    public int levelCount;
    public int[] levelBounds;
    public Node[] sortedNodes;
    public int[] nodeLevels;
  }

  /**
   * A helper object that is used to store the direct neighbor nodes for a node and level.
   */ 
  static final class LevelNeighbors
  {
    /**
     * Neighbors appear nearest first in BFS order, and neighborLevels holds their BFS depths.
     */
    public Node[] neighbors;
    public int[] neighborLevels;
  }
}
