package com.syvoto.yfiles.layout.labeling;

import com.syvoto.yfiles.algorithms.Edge;
import com.syvoto.yfiles.algorithms.EdgeList;
import com.syvoto.yfiles.algorithms.Graph;
import com.syvoto.yfiles.algorithms.GraphConnectivity;
import com.syvoto.yfiles.algorithms.ICursor;
import com.syvoto.yfiles.algorithms.IDataProvider;
import com.syvoto.yfiles.algorithms.IEdgeCursor;
import com.syvoto.yfiles.algorithms.IEdgeMap;
import com.syvoto.yfiles.algorithms.INodeCursor;
import com.syvoto.yfiles.algorithms.INodeMap;
import com.syvoto.yfiles.algorithms.IPlaneObject;
import com.syvoto.yfiles.algorithms.IntersectionAlgorithm;
import com.syvoto.yfiles.algorithms.LineSegment;
import com.syvoto.yfiles.algorithms.LoggingUtil;
import com.syvoto.yfiles.algorithms.Maps;
import com.syvoto.yfiles.algorithms.Node;
import com.syvoto.yfiles.algorithms.NodeList;
import com.syvoto.yfiles.algorithms.Timer;
import com.syvoto.yfiles.algorithms.YList;
import com.syvoto.yfiles.algorithms.YOrientedRectangle;
import com.syvoto.yfiles.algorithms.YPoint;
import com.syvoto.yfiles.algorithms.YRectangle;
import com.syvoto.yfiles.layout.GraphGrouping;
import com.syvoto.yfiles.layout.IEdgeLabelLayout;
import com.syvoto.yfiles.layout.ILabelLayout;
import com.syvoto.yfiles.layout.INodeLabelLayout;
import com.syvoto.yfiles.layout.IProfitModel;
import com.syvoto.yfiles.layout.LabelCandidate;
import com.syvoto.yfiles.layout.LayoutGraph;

import java.util.HashMap;
import java.util.Map;

/**
 * Abstract base class for labeling algorithms that compute a MIS of a <em>conflict graph</em> for finding the final placement.
 * <p>
 * The conflict graph contains a node for each label candidate. Edges in the conflict graph connect candidates
 * that overlap each other, i.e., they cannot be selected both.
 * Subclasses differ in the way how the nodes of the independent set are selected.
 * </p>
 * @see com.syvoto.yfiles.layout.IProfitModel
 */
public abstract class MISLabelingAlgorithm extends AbstractLabelingAlgorithm {
  /**
   * Overlap weights of the edges in the conflict graph.
   */
  IEdgeMap edgeWeights;

  /**
   * Cost values for the profit model. Rows are indexed by the optimization strategy, columns by the cost kind.
   */
  private static final double[][] profitTable = new double[][]{
      {5d, 1d, 1d, 8d, 3d, 5d, 2d, 5d},
      {5d, 1d, 1d, 1d, 1d, 1d, 1d, 5d},
      {1d, 1d, 1d, 8d, 3d, 1d, 1d, 5d},
      {1d, 5d, 1d, 1d, 1d, 1d, 0d, 5d}
  };
  // column indices into profitTable
  private static final byte columnZero = 0;
  private static final byte columnOne = 1;
  private static final byte columnTwo = 2;
  private static final byte columnThree = 3;
  private static final byte columnFour = 4;
  private static final byte columnFive = 5;
  private static final byte columnSix = 6;
  private static final byte columnSeven = 7;
  /**
   * Selects the optimization strategy for profit assignment.
   */
  private byte optimizationStrategy = (byte) OptimizationStrategy.BALANCED.value();

  private boolean optimizing = true;

  private GraphGrouping grouping = null;
  private double customProfitModelRatio = 0.1;

  protected LayoutGraph graph;
  /**
   * The conflict graph containing a node for each label candidate and an edge for each pair of overlapping candidates.
   */
  protected Graph conflictGraph;

  /**
   * Node map associating <b>conflictGraph</b> nodes with the corresponding label candidates.
   */
  protected INodeMap nodesToBoxes;
  /**
   * A map for association of label candidates to nodes in the conflict graph.
   */
  protected Map boxesToNodes;
  /**
   * A map associating the nodes of the conflict graph with the index of the label their candidate belongs to.
   */
  protected INodeMap nodesToID;

  /**
   * Returns the custom profit model ratio.
   * <p>
   * The custom profit model ratio defines what fraction of the final profit will be delivered by
   * the registered profit model.
   * </p>
   * @return the ratio of the profit derived from the registered profit model.
   */
  public double getCustomProfitModelRatio() {
    return customProfitModelRatio;
  }

  /**
   * Sets the custom profit model ratio.
   * <b>Values outside of the interval [0, 1] are clamped to it.</b>
   * @param value the new ratio value.
   * @see #getCustomProfitModelRatio()
   */
  public void setCustomProfitModelRatio(double value) {
    // The value is clamped, so a ratio of 1.5 becomes 1 and -0.2 becomes 0.
    if (value > 1) {
      customProfitModelRatio = 1;
    } else if (value < 0) {
      customProfitModelRatio = 0;
    } else {
      customProfitModelRatio = value;
    }
  }

  public OptimizationStrategy getOptimizationStrategy() {
    return OptimizationStrategy.fromOrdinal(optimizationStrategy);
  }

  public void setOptimizationStrategy(OptimizationStrategy value) {
    this.optimizationStrategy = (byte) value.value();
    // Strategy NONE turns off component partitioning and profit model installation.
    if ((byte) value.value() == (byte) OptimizationStrategy.NONE.value()) {
      optimizing = false;
    } else {
      optimizing = true;
    }
  }

  /**
   * Places the labels using independent set computations on the conflict graph.
   * @param layoutGraph the input graph of this algorithm to use
   * @param labelItems the items to place
   */
  @Override
  void placeLabels(LayoutGraph layoutGraph, LabelItem[] labelItems) {
    this.graph = layoutGraph;
    this.boxesToNodes = new HashMap();
    this.grouping = new GraphGrouping(layoutGraph);

    IProfitModel profitModel = getProfitModel();

    // The hasProfitModel flag is saved here and restored in the finally block, so the caller's setting
    // survives even if placement throws.
    boolean hasProfitModel = this.hasProfitModel;
    try {
      //Install the strategy's profit model unless no optimization strategy is set.
      if (optimizationStrategy != (byte) OptimizationStrategy.NONE.value()) {
        // The strategy's profit model replaces the caller's model for the whole run.
        // createProfitModel reads getProfitModel() before this replacement, so the original model
        // can still be mixed in. The finally block puts the original back.
        setProfitModel(createProfitModel(labelItems));
      }

      buildConflictGraph(labelItems);

      if (optimizing) {
        //all connected components of the conflict graph are handled separately
        MISLabelingAlgorithm.Component[] components = partitionIntoComponents(labelItems);

        for (int i = 0; i < components.length; i++) {
          // The hide step must come first: selectNodes works on the conflict graph, so every node
          // outside this component has to be hidden before it runs.
          components[i].showComponentOnly();
          // The indices are renumbered per component, so that nodesToID matches positions in the
          // array from getLabels, which assignLabels indexes with.
          components[i].assignIndices();

          LabelItem[] componentLabels = components[i].getLabels();
          NodeList nodes = selectNodes(componentLabels);

          //Place all labels according the computed node selection.

          assignLabels(componentLabels, nodes);
        }
      } else {
        //No optimization necessary, simply place all labels.
        assignLabels(labelItems, selectNodes(labelItems));
      }

      //clear the delegating datastructures
      conflictGraph.clear();
      this.graph = null;
    } finally {
      //undo changes and clean up datastructures
      setProfitModel(profitModel);
      this.hasProfitModel = hasProfitModel;
      grouping.dispose();
    }
  }


  /**
   * Applies post processing to the placed labels.
   * <p>
   * The spacing used depends on the total number of nodes, edges and the given count.
   * </p>
   */
  @Override
  void postprocessLabels(LayoutGraph g, IDataProvider override, int labelCandidateCount) {
    LabelingPostprocessing pre = new LabelingPostprocessing();
    pre.setSearchRadius(35.0);
    pre.setMaxShift(5.0);
    pre.setShrinkSideLabels(true);
    pre.setAvoidOnEdge(true);
    pre.setShiftEnabled(optimizationStrategy == (byte) OptimizationStrategy.BALANCED.value()
        || optimizationStrategy == (byte) OptimizationStrategy.NONE.value());

    int edgeCount = g.nodeCount()+g.edgeCount()+labelCandidateCount;
    // The grid spacing grows with problem size, measured as nodes plus edges plus candidates:
    // above 5000 it is 20, above 1000 it is 10, otherwise 5.
    if(edgeCount>5000){
      pre.setSpacing(20.0);
    }else if(edgeCount>1000){
      pre.setSpacing(10.0);
    }else{
      pre.setSpacing(5.0);
    }

    pre.apply(g,override);
  }

  /**
   * Builds the conflict graph, used as basis of the independent set computation.
   * <p>
   * Creates a node for each candidate of each label and inserts edges between overlapping candidates
   * (cf. {@link #createEdges()}).
   * </p>
   * @param labelItems the labels to add for independent set computation
   */
  void buildConflictGraph(LabelItem[] labelItems) {
    conflictGraph = new Graph();
    edgeWeights = conflictGraph.createEdgeMap();
    nodesToBoxes = conflictGraph.createNodeMap();
    nodesToID = conflictGraph.createNodeMap();

    //Create nodes for each candidate position
    createConflictNodes(labelItems);

    //insert edges into the conflict graph for each overlap
    createEdges();
  }

  /**
   * Partitions the conflict graph into its connected components. The candidates of one label always belong
   * to the same component.
   * @return the components together with their nodes, edges and labels
   */
  private MISLabelingAlgorithm.Component[] partitionIntoComponents(LabelItem[] items) {
    //marks the temporary representative nodes created for each label
    INodeMap nodeToParentIndex = conflictGraph.createNodeMap();

    // we remember the nodes we remove
    Node[] removed = new Node[items.length];
    for (int i = 0; i < items.length; i++) {
      // One representative node per label item, flagged in nodeToParentIndex so the later loops
      // can tell it apart from candidate nodes. Its position in removed equals the label's index
      // in items.
      Node candidateNode = removed[i] = conflictGraph.createNode();
      nodeToParentIndex.setBool(candidateNode, true);
    }

    //connect each candidate node to the representative node of its label,
    //so that all candidates of a label end up in the same component
    int nodeCount;
    // The cursor advances by hand, after the edge is created. The representative nodes were
    // created before this loop starts, so they are visited too and skipped by the flag test.
    for (INodeCursor nc = conflictGraph.getNodeCursor(); nc.ok();) {
      Node current = nc.node();
      if (!nodeToParentIndex.getBool(current)) {
        int labelID = nodesToID.getInt(current);
        // Every candidate node gets an edge to its label's representative node, so all candidates
        // of one label fall into one connected component even when they do not overlap each other.
        // The label index from nodesToID is also the position of that label in the removed array.
        conflictGraph.createEdge(removed[labelID], current);
      }
      nc.next();
    }

    nodeCount = conflictGraph.nodeCount();



    //compute components
    INodeMap indexMap = Maps.createIndexNodeMap(new int[nodeCount]);
    int componentCount = GraphConnectivity.connectedComponents(conflictGraph, indexMap);

    //create components
    MISLabelingAlgorithm.Component[] components = new MISLabelingAlgorithm.Component[componentCount];
    for (int i = 0; i < componentCount; i++) {
      components[i] = new MISLabelingAlgorithm.Component(this);
    }

    //build components and set respective index to each item
    int[] labelIDToComponentIndex = new int[items.length];
    boolean hasLabelNode;
    for (INodeCursor nc = conflictGraph.getNodeCursor(); nc.ok(); nc.next()) {
      Node current = nc.node();

      hasLabelNode = nodeToParentIndex.getBool(current);
      if (!hasLabelNode) {
        int index = indexMap.getInt(current);
        labelIDToComponentIndex[nodesToID.getInt(current)] = index;
        components[index].addNode(current);

        for (IEdgeCursor ec = current.getOutEdgeCursor(); ec.ok(); ec.next()) {
          Edge e = ec.edge();
          int oppositeIndex = indexMap.getInt(e.target());
          // Only edges whose target lies in the same component are kept. Edges to the
          // representative nodes also pass this test and are recorded here, but they disappear
          // when those nodes are removed below.
          if (oppositeIndex == index) {
            //local edge
            components[index].addEdge(e);
          }
        }
      }
    }

    conflictGraph.disposeNodeMap(nodeToParentIndex);

    //assign the items to their respective components
    for (int itemIndex = 0; itemIndex < items.length; itemIndex++) {
      LabelItem item = items[itemIndex];
      // A label whose candidate list was null or empty has no candidate node, so its entry keeps
      // the default 0 and the label is put into the first component.
      int componentIndex = labelIDToComponentIndex[itemIndex];
      components[componentIndex].addLabel(item);
    }

    //remove the representative nodes, we have no use for them anymore
    for (int i = 0; i < removed.length; i++) {
      // Removing the representative nodes also deletes their connecting edges, leaving only the
      // true overlap edges between candidates.
      conflictGraph.removeNode(removed[i]);
    }

    return components;
  }

  /**
   * Selects and returns the nodes/ label-candidates that form the MIS in the conflict graph.
   * <p>
   * Each subclass provides here its implementation of label selection according to its strategy.
   * </p>
   * @param labels the labels to solve
   * @return the selected nodes
   */
  abstract NodeList selectNodes(LabelItem[] labels);

  /**
   * Applies the candidates associated with the selected nodes to their labels.
   * Labels without a selected candidate are handled separately.
   * @param currentLabel The labels to place
   * @param nodes The selected candidate nodes
   */
  void assignLabels(LabelItem[] currentLabel, NodeList nodes) {

    INodeCursor cursor = nodes.nodes();

    while (cursor.ok()) {
      Node currentNode = cursor.node();
      // nodesToID must index into currentLabel. With optimization on, this holds because
      // assignIndices renumbers per component. Without it, the ids come from the position in
      // labelItems.
      LabelItem ll = currentLabel[nodesToID.getInt(currentNode)];

      LabelCandidate c = (LabelCandidate) nodesToBoxes.get(currentNode);
      // Applying the candidate happens before the label is marked, so the loop below does not
      // handle that label again.
      c.propagate();
      ll.setPlaced(true);

      cursor.next();
    }

    for (int j = 0; j < currentLabel.length; j++) {
      // A label whose flag was not set by a selected candidate is given to c(). This covers labels
      // with no candidates at all.
      if (!currentLabel[j].isPlaced()) {
        currentLabel[j].placeAtFirstCandidate();
      }


    }
  }

  /**
   * Creates a node in the conflict graph for each candidate of each label.
   * @param labelItems the items to create nodes for
   */
  void createConflictNodes(LabelItem[] labelItems) {
    for (int i = 0; i < labelItems.length; i++) {
      YList boxes = labelItems[i].getCandidates();
      // A label with no candidate list gets no nodes and is skipped.
      if (boxes == null) {
        continue;
      }

      for (ICursor c = boxes.cursor(); c.ok(); c.next()) {
        LabelCandidate candidate = (LabelCandidate) c.current();
        Node newNode = conflictGraph.createNode();
        nodesToBoxes.set(newNode, candidate);
        boxesToNodes.put(candidate, newNode);
        nodesToID.setInt(newNode, i);
      }
    }
  }

  /**
   * Inserts edges between the conflict graph nodes of overlapping candidates and records overlaps of candidates
   * with nodes and edges of the graph.
   */
  protected void createEdges() {
    Timer timer = new Timer();
    LoggingUtil.log(this, "create edges in conflict graph");

    collectConflictItems(graph);

    LoggingUtil.log(this, "Time: " + timer);
  }


  /**
   * Sets weights for each candidate node in the conflict graph.
   * @return a node map associating the nodes of the conflict graph with the amount of profit they deliver
   * if they are selected in an independent set.
   */
  protected INodeMap assignProfit() {
    INodeMap map = conflictGraph.createNodeMap();

    //set nominal profit
    for (INodeCursor nc = conflictGraph.getNodeCursor(); nc.ok(); nc.next()) {
      Node current = nc.node();
      LabelCandidate c = (LabelCandidate) nodesToBoxes.get(current);
      double prof = getProfit(c);
      double pen = c.getOverlapPenalty();
      // Node profit is the candidate's profit minus its overlap penalty. For example, a profit of
      // 0.8 with a penalty of 0.3 gives 0.5. A result can be negative.
      map.setDouble(current, prof - pen);
    }
    return map;
  }

  /**
   * Collects the node boxes, edge segments and label candidates of the graph and computes their intersections.
   * @param g the graph whose elements are collected
   */
  private final void collectConflictItems(LayoutGraph g) {

    YList list = new YList();

    for (INodeCursor nc = g.getNodeCursor(); nc.ok(); nc.next()) {
      Node current = nc.node();
      list.add(new ConflictItem(current, g.getRectangle(current), ConflictItem.KIND_NODE));
    }

    for (IEdgeCursor ec = g.getEdgeCursor(); ec.ok(); ec.next()) {
      Edge e = ec.edge();

      LineSegment ls;
      ICursor cur = g.getPath(e).cursor();
      // The first path point starts the first segment. Each later point closes one segment and
      // starts the next, so a path with k points yields k-1 segments.
      YPoint a = (YPoint) cur.current();
      cur.next();

      ICursor c = cur;
      while (c.ok()) {
        YPoint b = (YPoint) cur.current();

        ls = new LineSegment(a, b);
        list.add(new ConflictItem(e, ls, ConflictItem.KIND_SEGMENT));

        a = b;
        cur.next();
      }
    }

    //add labels
    for (INodeCursor nc = conflictGraph.getNodeCursor(); nc.ok(); nc.next()) {

      //Retrieve the associated label candidate to query for the label's owner
      LabelCandidate c = (LabelCandidate) nodesToBoxes.get(nc.node());
      ILabelLayout ll = c.getOwner();

      if (ll instanceof IEdgeLabelLayout) {
        Edge e = g.getFeature((IEdgeLabelLayout) ll);
        list.add(new ConflictItem(e, c, ConflictItem.KIND_LABEL));

      } else if (ll instanceof INodeLabelLayout){
        Node n = g.getFeature((INodeLabelLayout) ll);
        list.add(new ConflictItem(n, c, ConflictItem.KIND_LABEL));
      }
      else {
        // A label whose owner is neither an edge label nor a node label gets a null feature. Node
        // overlaps are never recorded for such a label.
        list.add(new ConflictItem(null, c, ConflictItem.KIND_LABEL));
      }
    }

    IntersectionAlgorithm.intersect(list, new MISLabelingAlgorithm.OverlapHandler(this));
  }

  /**
   * Returns the penalty weight of the current optimization strategy.
   * @return the penalty weight
   */
  double getPenaltyWeight() {
    return profitTable[optimizationStrategy][columnTwo];
  }

  IProfitModel createProfitModel(LabelItem[] labels) {
    StrategyProfitModel plm = new StrategyProfitModel(labels, graph);
    plm.setEdgeLabelPlacementWeight(profitTable[optimizationStrategy][columnZero]);
    plm.setNodeLabelNodeOverlapWeight(profitTable[optimizationStrategy][columnOne]);
    plm.setOwnEdgeOverlapWeight(profitTable[optimizationStrategy][columnFour]);
    plm.setEdgeOverlapWeight(profitTable[optimizationStrategy][columnThree]);

    plm.setNodeLabelPlacementWeight(profitTable[optimizationStrategy][columnFive]);
    plm.setEdgeLabelNodeOverlapWeight(profitTable[optimizationStrategy][columnSix]);
    plm.setPenaltyCap(profitTable[optimizationStrategy][columnSeven]);

    // Only when hasProfitModel is set is the previously registered profit model blended in, weighted by
    // customProfitModelRatio.
    if (hasProfitModel) {
      plm.setCustomProfitModel(getProfitModel());
      plm.setCustomProfitModelRatio(customProfitModelRatio);
    }

    return plm;
  }

  void setConflictEdgeWeight(LabelCandidate c1, LabelCandidate c2, Edge e) {
    //store the overlap of the two candidates as weight of the conflict edge
    if (optimizationStrategy != (byte) OptimizationStrategy.NONE.value()) {
      YOrientedRectangle p1 = c1.getBox();
      YOrientedRectangle p2 = c2.getBox();

      double overlap = LabelBoxOverlap.getIntersectionArea(p1,
          p2);
      edgeWeights.setDouble(e, overlap);
    }
  }

  /**
   * Records the overlap of the candidate with a node in the profit model.
   * @param c the candidate to record overlap for
   * @param n the overlapped node
   * @param b the bounds of the node
   */
  void recordNodeOverlap(LabelCandidate c, Node n, YRectangle b) {
    if (optimizationStrategy != (byte) OptimizationStrategy.NONE.value()) {
      //We exclude group nodes.
      if (grouping == null || !grouping.isGroupNode(n)) {
        // An overlap is recorded only if the oriented box really intersects the node bounds, with
        // tolerance 1E-3. The sweep only reported overlapping bounding boxes.
        if (YOrientedRectangle.intersects(c.getBox(), b, 1E-3)) {
          StrategyProfitModel plm = (StrategyProfitModel) getProfitModel();
          plm.addNodeOverlap(c, n, b);
        }
      }
    }
  }


  /**
   * Records the overlap of the candidate with an edge segment in the profit model.
   * @param c the candidate to record overlap for
   * @param e the overlapped edge
   * @param b the overlapped segment of the edge
   */
  void recordEdgeOverlap(LabelCandidate c, Edge e, LineSegment b) {
    if (optimizationStrategy != (byte) OptimizationStrategy.NONE.value() && YOrientedRectangle.intersects(c.getBox(), b, 1E-3)) {
      StrategyProfitModel plm = (StrategyProfitModel) getProfitModel();
      plm.addEdgeOverlap(c, e, b);
    }
  }

  /**
   * Handles intersections between conflict items: connects overlapping candidates in the conflict graph and records
   * overlaps of candidates with nodes and edges.
   */
  static class OverlapHandler implements IntersectionAlgorithm.IIntersectionHandler {
    private final MISLabelingAlgorithm algorithm;

    @Override
    public void checkIntersection(Object o, Object o1) {
      MISLabelingAlgorithm.ConflictItem i1 = (MISLabelingAlgorithm.ConflictItem) o;
      MISLabelingAlgorithm.ConflictItem i2 = (MISLabelingAlgorithm.ConflictItem) o1;

      MISLabelingAlgorithm.ConflictItem iLabel = null;
      MISLabelingAlgorithm.ConflictItem iOther = null;

      if (i1.getKind() == MISLabelingAlgorithm.ConflictItem.KIND_LABEL) {
        iLabel = i1;
        iOther = i2;
      } else if (i2.getKind() == MISLabelingAlgorithm.ConflictItem.KIND_LABEL) {
        iLabel = i2;
        iOther = i1;
      }


      if (iLabel != null) {
        LabelCandidate candidate = iLabel.getCandidate();

        //Label occurs together with a node --> Check for self-overlap
        if (iOther.getKind() == MISLabelingAlgorithm.ConflictItem.KIND_NODE) {
          // A label that overlaps its own owner node is not penalized. Feature-less labels are
          // skipped as well.
          if (iLabel.getFeature() == null || iLabel.getFeature() == iOther.getFeature()) {
            return;
          }
          algorithm.recordNodeOverlap(candidate, (Node) iOther.getFeature(), iOther.getBoundingBox());
          return;
        }

        //Label and Label overlap -> neighbour
        if (iOther.getKind() == MISLabelingAlgorithm.ConflictItem.KIND_LABEL) {
          //link both candidates..
          LabelCandidate otherCandidate = iOther.getCandidate();

          Node n1 = (Node) algorithm.boxesToNodes.get(candidate); //Node equivalent to candidate 1
          Node n2 = (Node) algorithm.boxesToNodes.get(otherCandidate); //Node equivalent to candidate 2

          // Each overlapping pair of candidates gets one undirected conflict edge. Candidates of
          // the same label can also be linked here.
          Edge e = algorithm.conflictGraph.createEdge(n1, n2);
          algorithm.setConflictEdgeWeight(candidate, otherCandidate, e);
          return;
        }

        // The remaining kind is a segment, so the feature is an Edge and the shape is a
        // LineSegment. A label that overlaps its own edge's segment is still recorded.
        algorithm.recordEdgeOverlap(candidate, (Edge) iOther.getFeature(), (LineSegment) iOther.getShape());

      }
      //No label involved -> nothing to do

    }

    public OverlapHandler(MISLabelingAlgorithm algorithm) {
      this.algorithm = algorithm;
    }
  }

  /**
   * A node box, edge segment or label candidate that is tested for intersections.
   */
  static class ConflictItem implements IPlaneObject {
    public static final byte KIND_NODE = 0;
    public static final byte KIND_SEGMENT = 1;
    public static final byte KIND_LABEL = 2;

    private LabelCandidate candidate;
    private Object feature;
    private IPlaneObject shape;
    private byte kind;

    public ConflictItem(Object feature, IPlaneObject shape, byte kind) {
      this.feature = feature;
      this.shape = shape;
      this.kind = kind;
      candidate = null;
    }


    public ConflictItem(Object feature, LabelCandidate c, byte kind) {
      this.feature = feature;
      this.candidate = c;
      this.shape = c.getBoundingBox();
      this.kind = kind;
    }

    public Object getFeature() {
      return feature;
    }

    public IPlaneObject getShape() {
      return shape;
    }

    public byte getKind() {
      return kind;
    }

    public LabelCandidate getCandidate() {
      return candidate;
    }

    @Override
    public YRectangle getBoundingBox() {
      return shape.getBoundingBox();
    }
  }

  /**
   * A connected component of the conflict graph together with the labels whose candidates it contains.
   */
  static class Component {
    private NodeList nodes;
    private EdgeList edges;
    private YList labels;
    private final MISLabelingAlgorithm owner;

    public Component(MISLabelingAlgorithm owner){
      this.owner = owner;
      nodes = new NodeList();
      edges = new EdgeList();
      labels = new YList();
    }
    public void addNode(Node n)
    {
      nodes.add(n);
    }
    public void addEdge(Edge e)
    {
      edges.add(e);
    }
    public void addLabel(LabelItem n)
    {
      labels.add(n);
    }

    @Override
    public String toString() {
      LabelItem[] ll = getLabels();
      StringBuilder sb = new StringBuilder();
      for (int i = 0; i < ll.length; i++) {
        sb.append(ll[i].toString() + "\n");
      }
      return sb.toString();
    }

    public LabelItem[] getLabels() {
      LabelItem[] result = new LabelItem[labels.size()];

      int i = 0;
      for (ICursor cursor = labels.cursor(); cursor.ok(); cursor.next()) {
        result[i++] = (LabelItem) cursor.current();
      }
      return result;
    }
    /**
     * Assigns for each candidate a unique index (with respect to this component)
     * and stores these indices in {@link MISLabelingAlgorithm#nodesToID}. The given
     * indices can be used for identifying the label the corresponding candidate
     * belongs to.
     */
    public void assignIndices(){
      int labelID=0;
      for(ICursor c=labels.cursor();c.ok();c.next()){
        LabelItem l = (LabelItem)c.current();
        // A label with a null candidate list reaches a component through the default index 0 and
        // has no candidate nodes to number, but it still takes up an index.
        if(l.getCandidates()!=null){
          for(ICursor dc=l.getCandidates().cursor();dc.ok();dc.next()){
            LabelCandidate b = (LabelCandidate)dc.current();
            Node candidateNode = (Node)owner.boxesToNodes.get(b);
            owner.nodesToID.setInt(candidateNode,labelID);
          }
        }
        labelID++;
      }
    }

    /**
     * Hides all nodes of the conflict graph, except for the nodes of this component,
     * and unhides the edges of this component.
     */
    public void showComponentOnly(){
      for(INodeCursor nc = owner.conflictGraph.getNodeCursor(); nc.ok();nc.next()){
        Node current = nc.node();
        // First every node is hidden, which also hides the edges attached to them.
        owner.conflictGraph.hide(current);
      }

      for(INodeCursor nc = nodes.nodes(); nc.ok();nc.next()){
        owner.conflictGraph.unhide(nc.node());
      }

      //Edges were hidden together with their nodes, so restore the edges of this component.
      for(IEdgeCursor ec = edges.edges();ec.ok();ec.next()){
        owner.conflictGraph.unhide(ec.edge());
      }
    }
  }
}
