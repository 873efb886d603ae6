/*
 * Computes bends for a quasi-orthogonal shape by turning its faces into a min cost flow network.
 * setShape must be called first, because it supplies the graph and shape that computeBends uses.
 * computeBends then runs buildNetwork, which fills an auxiliary graph and the shared maps
 * expandedEdges and nodeEdgeMap. Next, solveNetwork reads the flow through those maps and writes
 * one bend string per edge. Optional face-label post-processing follows, and the strings are then
 * handed to the shape via setBends. All maps are disposed at the end.
 */
package com.syvoto.yfiles.layout.orthogonal;

import com.syvoto.yfiles.algorithms.DataProviderAdapter;
import com.syvoto.yfiles.algorithms.Edge;
import com.syvoto.yfiles.algorithms.Graph;
import com.syvoto.yfiles.algorithms.IDataProvider;
import com.syvoto.yfiles.algorithms.IEdgeCursor;
import com.syvoto.yfiles.algorithms.IEdgeMap;
import com.syvoto.yfiles.algorithms.INodeCursor;
import com.syvoto.yfiles.algorithms.INodeMap;
import com.syvoto.yfiles.algorithms.Node;

/**
 * Assigns bends to the edges of a quasi-orthogonal shape by solving a min cost flow network
 * built from the nodes and faces of the shape. The number of bends is returned by
 * {@link #getTotalLength()}.
 */
class BendCostAssigner implements RouterConfig {
  /**
   * Set together with shape in setShape; both must be set before computeBends runs.
   */
  protected Graph graph;
  protected QuasiOrthogonalShape shape;

  /**
   * Maps each edge of the shape graph to its dual edge in the auxiliary network. It is created in
   * buildNetwork, read in solveNetwork and disposed in computeBends.
   */
  private IEdgeMap expandedEdges;
  /**
   * Maps an edge of the shape graph to the network edge from the mirror node of its source to the
   * face node of its face. Entries exist only for edges whose source has in-degree below 4.
   */
  private IEdgeMap nodeEdgeMap;

  /**
   * Tolerance added before flooring a flow amount in appendRepeated, so a value just under a whole
   * number still counts as that number.
   */
  private static double EPSILON = 0.001;

  /**
   * Number of bends from the last solveNetwork call. Each bend is counted once, not once per
   * direction.
   */
  private int totalLength = 0;

  /**
   * Shared boxed values stored in the network maps: ZERO and ONE as edge flags and node values,
   * and THREE as the mirror edge capacity.
   */
  private static final Integer ZERO = Integer.valueOf(0);
  private static final Integer ONE = Integer.valueOf(1);
  private static final Integer THREE = Integer.valueOf(3);

  /**
   * Answers true for an edge if it received bends, or if the face on either side of it is marked
   * in the FACE_MARKS provider.
   */
  private static final class LabelFaceProvider
    extends DataProviderAdapter
  {
    private final IEdgeMap labelMap;
    private final IDataProvider faceData;
    private final SimplePlanarInformation planarInfo;

    public LabelFaceProvider(IEdgeMap labelMap, IDataProvider faceData, SimplePlanarInformation planarInfo) {
      this.labelMap = labelMap;
      this.faceData = faceData;
      this.planarInfo = planarInfo;
    }

    @Override
    public boolean getBool(Object dp) {
      Edge e = (Edge)dp;
      // The label map must hold a String for every edge; solveNetwork sets one for every edge,
      // including the empty string for edges without bends.
      return (((String)this.labelMap.get(e)).length() > 0) ||
        this.faceData.getBool(this.planarInfo.faceOf(e)) ||
        this.faceData.getBool(this.planarInfo.faceOf((this.planarInfo.getReverse(e))));
    }
  }

  /**
   * Off by default; when set, computeBends runs FaceLabelPostProcessor before storing the bends.
   */
  private boolean postProcess = false;

  /**
   * Creates a new instance of BendCostAssigner.
   */
  public BendCostAssigner() {
  }

  @Override
  public int getTotalLength() {
    return this.totalLength;
  }


  @Override
  public void setShape(QuasiOrthogonalShape shape) {
    this.shape = shape;
    this.graph = this.shape.getGraph();
  }


  /**
   * Computes the bends of the orthogonal layout. To achieve this, a min cost flow network is constructed
   * and solved. The route counts are then stored via
   * <code>QuasiOrthogonalShape#setRouteCount</code>, and the bends via
   * <code>QuasiOrthogonalShape#setBends</code>.
   *
   * @see QuasiOrthogonalShape#setRouteCount
   * @see QuasiOrthogonalShape#setBends
   */
  @Override
  public void computeBends() {
    // The network lives in a separate graph so that the shape graph only receives the temporary
    // edge maps, which are disposed below.
    Graph auxGraph = new Graph();
    INodeMap nodeValues = auxGraph.createNodeMap();
    IEdgeMap edgeFlags = auxGraph.createEdgeMap();
    IEdgeMap edgeCapacities = auxGraph.createEdgeMap();

    buildNetwork(auxGraph, nodeValues, edgeFlags, edgeCapacities);

    // Filled by solveNetwork with one bend string per shape edge, made of '>' and '<' characters.
    IEdgeMap edgeCosts = graph.createEdgeMap();
    solveNetwork(auxGraph, nodeValues, edgeFlags, edgeCapacities, edgeCosts);

    // Runs after solveNetwork, because LabelFaceProvider reads the bend strings to decide which
    // edges count.
    if (postProcess) {
      FaceLabelPostProcessor postProcessor = new FaceLabelPostProcessor();

      IDataProvider dataProvider = graph.getDataProvider(DataKeys.FACE_MARKS);
      SimplePlanarInformation information = shape.getPlanarInformation();
      postProcessor.process(shape, new LabelFaceProvider(edgeCosts, dataProvider, information));
    }

    // The bends are applied starting from the first edge of the graph, in direction
    // Direction2.INITIAL.
    shape.setBends(edgeCosts, graph.getEdgeCursor().edge(), Direction2.INITIAL);
    this.graph.disposeEdgeMap(edgeCosts);
    // nodeEdgeMap and expandedEdges were created in buildNetwork, so this disposal relies on
    // buildNetwork having run in this call.
    this.graph.disposeEdgeMap(this.nodeEdgeMap);
    this.graph.disposeEdgeMap(this.expandedEdges);
    auxGraph.disposeNodeMap(nodeValues);
    auxGraph.disposeEdgeMap(edgeFlags);
    auxGraph.disposeEdgeMap(edgeCapacities);
  }

  private void buildNetwork(Graph graph, INodeMap nodeValues, IEdgeMap edgeFlags, IEdgeMap edgeCapacities) {
    boolean flag = PlanarInformation.breakLoops;
    // Capacity of dual edges between unmarked faces, at four times the edge count; with 10 edges
    // it is 40.
    Integer highCapacity = Integer.valueOf(4 * this.graph.edgeCount());


    Node source = graph.createNode();
    Node sink = graph.createNode();

    Edge edge;

    this.nodeEdgeMap = this.graph.createEdgeMap();
    this.expandedEdges = this.graph.createEdgeMap();
    INodeMap nodeMirrors = graph.createNodeMap();

    FaceDataMap faceNodes = shape.getFaceDataMap();

    IDataProvider dataProvider = this.graph.getDataProvider(DataKeys.FACE_MARKS);

    INodeCursor nodeCursor;
    Node current;
    Node mirror;

    // A node with in-degree d below 4 gets a mirror node fed by the source with capacity 4 - d.
    // For example, d = 1 gives capacity 3.
    for (nodeCursor = this.graph.getNodeCursor(); nodeCursor.ok(); nodeCursor.next()) {
      current = nodeCursor.node();
      if (current.inDegree() < 4) {
        mirror = graph.createNode();
        nodeValues.set(mirror, ZERO);
        edge = graph.createEdge(source, mirror);
        edgeFlags.set(edge, ZERO);
        edgeCapacities.setInt(edge, 4 - current.inDegree());
        nodeMirrors.set(current, mirror);
      }

      if (flag) {
        break;
      }
    }


    // count first holds a face's edge count, then serves as the "face available" indicator in the
    // second loop and as the mark of an opposite face.
    int count = 0;
    boolean processFaces;

    // First pass: every face gets a node before any dual edge is built, because the dual edges
    // need the node of the opposite face.
    IFaceCursor cursor = shape.faces();
    while (true) {
      if (cursor.ok()) {
        Face face = cursor.getFace();
        current = graph.createNode();
        nodeValues.set(current, ZERO);
        count = face.edges().size();
        if (flag) {
          processFaces = true;
          break;
        }

        // An inner face with fewer than 4 edges is a supply; for example, a triangle gets capacity
        // 1 from the source.
        if (count < 4 && this.shape.getOuterFace() != face) {
          edge = graph.createEdge(source, current);
          edgeFlags.set(edge, ZERO);
          edgeCapacities.setInt(edge, 4 - face.edges().size());
        }

        // An inner face with more than 4 edges is a demand; for example, 6 edges give capacity 2
        // to the sink.
        if (face.edges().size() > 4 && this.shape.getOuterFace() != face) {
          edge = graph.createEdge(current, sink);
          edgeFlags.set(edge, ZERO);
          edgeCapacities.setInt(edge, face.edges().size() - 4);
        }

        // The outer face always drains to the sink with capacity size + 4; for example, 6 edges
        // give 10.
        if (this.shape.getOuterFace() == face) {
          edge = graph.createEdge(current, sink);
          edgeFlags.set(edge, ZERO);
          edgeCapacities.setInt(edge, face.edges().size() + 4);
        }

        faceNodes.setFaceData(face, current);
        cursor.next();
        if (!flag) {
          continue;
        }
      }
      // Resets the cursor so the second pass visits the faces again from the start.
      cursor = shape.faces();
      processFaces = false;
      break;
    }


    /* Connect each face node to the node of the face across each of its edges,
     * and the mirror nodes of low-degree nodes to the faces next to them */
    faceLoop:
    while (true) {
      // Second pass: processFaces alternates with the check at the bottom of the loop, which sets
      // count to 1 while the cursor still has a face. Once the faces are exhausted, count is 0 and
      // the branch that sets the supply is taken.
      if (processFaces) {

        if (count != 0) {
          Face face = cursor.getFace();
          current = (Node)faceNodes.get(face);
          if (!flag) {
            IEdgeCursor faceEdges = face.edges();
            while (faceEdges.ok()) {
              edge = faceEdges.edge();
              Face oppositeFace = shape.getFaceOf(shape.getReverseEdge(edge));
              // Each face edge yields a directed dual edge to the face of its reverse edge, so
              // both directions of an undirected edge get their own dual edge. Each dual edge
              // carries flag ONE.
              Edge dualEdge = graph.createEdge(current, (Node)faceNodes.get(oppositeFace));
              edgeFlags.set(dualEdge, ONE);
              this.expandedEdges.set(edge, dualEdge);
              count = dataProvider.getBool(oppositeFace) ? 1 : 0;
              if (flag) {
                processFaces = true;
                continue faceLoop;
              }
              // A dual edge into a FACE_MARKS-marked face gets capacity 0, so no flow, and thus no
              // bend, crosses into that face.
              if (count != 0) {
                edgeCapacities.set(dualEdge, ZERO);
                if (flag) {
                  edgeCapacities.set(dualEdge, highCapacity);
                }
              } else {
                edgeCapacities.set(dualEdge, highCapacity);
              }
              // If the edge's source node has a mirror, the mirror can send up to 3 units into
              // this face; the flow on that edge later sets the route count.
              mirror = (Node)nodeMirrors.get(edge.source());
              if (mirror != null) {
                Edge mirrorEdge = graph.createEdge(mirror, current);
                edgeFlags.set(mirrorEdge, ZERO);
                edgeCapacities.set(mirrorEdge, THREE);
                this.nodeEdgeMap.set(edge, mirrorEdge);
              }

              faceEdges.next();
              if (flag) {
                break;
              }
            }

            cursor.next();
            if (!flag) {
              processFaces = false;
              continue;
            }

            graph.disposeNodeMap(nodeMirrors);
          }
        } else {
          graph.disposeNodeMap(nodeMirrors);
        }

        // The source supply is the sum of its out-edge capacities, and the sink takes exactly the
        // same amount as demand. For example, capacities 3, 1 and 2 give +6 at the source and -6
        // at the sink.
        int j = 0;
        IEdgeCursor outEdgeCursor = source.getOutEdgeCursor((Edge)null);
        while (outEdgeCursor.ok()) {
          j += edgeCapacities.getInt(outEdgeCursor.edge());
          outEdgeCursor.next();
          if (flag) {
            return;
          }
          if (flag) {
            break;
          }
        }
        nodeValues.setInt(source, j);

        nodeValues.setInt(sink, -j);
        return;
      }

      count = cursor.ok() ? 1 : 0;
      processFaces = true;
    }
  }

  protected void solveNetwork(Graph graph, INodeMap nodeValues, IEdgeMap edgeFlags, IEdgeMap edgeCapacities, IEdgeMap edgeLabelsOut) {
    boolean flag = PlanarInformation.breakLoops;
    this.totalLength = 0;
    // Receives the per-edge result of NodeLabelSolver, read below as the flow on each network
    // edge.
    IEdgeMap distances = graph.createEdgeMap();

    NodeLabelSolver nodeLabelSolver = new NodeLabelSolver();
    nodeLabelSolver.solve(graph, null, edgeCapacities, edgeFlags, nodeValues, distances, null);
    
    for (IEdgeCursor edgeCursor = this.graph.getEdgeCursor(); edgeCursor.ok(); edgeCursor.next()) {
      Edge edge = edgeCursor.edge();
      StringBuilder builder = new StringBuilder();
      // i is the flow on this edge's dual edge and becomes '<' characters. The flow on the reverse
      // edge's dual edge becomes the leading '>' characters.
      int i = distances.getInt(this.expandedEdges.get(edge));
      appendRepeated(builder, distances.getInt(this.expandedEdges.get(this.shape.getReverseEdge(edge))), '>');
      appendRepeated(builder, i, '<');
      // For example, flow 2 on this dual edge and 1 on the reverse dual edge gives "><<", which is
      // 3. The reverse edge gets ">><", also 3.
      this.totalLength += builder.length();
      edgeLabelsOut.set(edge, builder.toString());
      if (flag) {
        return;
      }

      // The route count is the flow on the mirror edge plus one; for example, flow 2 gives 3
      // routes. Edges from nodes with in-degree 4 or more always get 1.
      if (edge.source().inDegree() < 4) {
        int j = distances.getInt(this.nodeEdgeMap.get(edge));
        this.shape.setRouteCount(edge, j + 1);
        if (flag) {
          this.shape.setRouteCount(edge, 1);
        }
      } else {
        this.shape.setRouteCount(edge, 1);
      }

      if (flag) {
        break;
      }
    }

    // Each bend appeared in the string of the edge and of its reverse, so halving counts it once.
    // In the example above, 3 + 3 gives 3.
    this.totalLength = this.totalLength / 2;
    graph.disposeEdgeMap(distances);
  }


  private static void appendRepeated(StringBuilder builder, double amount, char ch) {
    boolean flag = PlanarInformation.breakLoops;
    // Flooring after adding EPSILON turns 2 into 2 characters and 1.9995 into 2. Zero or negative
    // amounts append nothing.
    int i = (int)Math.floor(amount + EPSILON);
    int n = 0;
    do {
      if (n >= i) {
        break;
      }

      builder.append(ch);
      ++n;
      if (flag) {
        break;
      }
    } while(!flag);
  }


  public boolean getPostProcess() {
    return this.postProcess;
  }

  public void setPostProcess(boolean b) {
    this.postProcess = b;
  }
}
