package com.syvoto.yfiles.layout.tree;

import com.syvoto.util.annotation.Internal;
import com.syvoto.yfiles.algorithms.Edge;
import com.syvoto.yfiles.algorithms.EdgeList;
import com.syvoto.yfiles.algorithms.Graph;
import com.syvoto.yfiles.algorithms.IDataProvider;
import com.syvoto.yfiles.algorithms.IEdgeCursor;
import com.syvoto.yfiles.algorithms.INodeCursor;
import com.syvoto.yfiles.algorithms.INodeMap;
import com.syvoto.yfiles.algorithms.InvalidGraphStructureException;
import com.syvoto.yfiles.algorithms.Node;
import com.syvoto.yfiles.algorithms.Trees;
import com.syvoto.yfiles.algorithms.YPoint;
import com.syvoto.yfiles.layout.CanonicMultiStageLayouter;
import com.syvoto.yfiles.layout.GraphGrouping;
import com.syvoto.yfiles.layout.GroupNodeHider;
import com.syvoto.yfiles.layout.ILayoutStage;
import com.syvoto.yfiles.layout.LabelLayoutData;
import com.syvoto.yfiles.layout.LabelLayoutKeys;
import com.syvoto.yfiles.layout.LabelLayoutTranslator;
import com.syvoto.yfiles.layout.LayoutGraph;
import com.syvoto.yfiles.layout.OrientationLayouter;
import com.syvoto.yfiles.layout.RemoveCollinearBendsStage;

import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

/**
 * Tree layout that either delegates to {@link ClassicTreeLayouter} or, if the chosen options
 * require it, to a {@link GenericTreeLayouter} with node placers and port assignments per node.
 */
public class TreeLayouter extends CanonicMultiStageLayouter {
  @Deprecated @Internal
  public static final double BUS_ALIGNMENT_DEFAULT = 0.3d;
  @Deprecated @Internal
  public static final double VERTICAL_ALIGNMENT_DEFAULT = 1.0d/2.0d;

  private byte childPlacement = (byte) ChildPlacementPolicy.SIBLINGS_ON_SAME_LAYER.value();
  private Comparator comparator;
  private int portStyle;
  private int layoutStyle;
  private boolean groupingSupported = true;
  private boolean globalLayeringEnforced = true;
  private double minimalNodeDistance = 20.0d;
  private double minimalLayerDistance = 40.0d;
  private boolean integratedNodeLabeling;
  private boolean integratedEdgeLabeling;
  private double busAlignment = BUS_ALIGNMENT_DEFAULT;
  private double verticalAlignment = VERTICAL_ALIGNMENT_DEFAULT;
  private AbstractRotatableNodePlacer.Matrix modificationMatrix;

  /**
   * Creates a new instance of this class.
   */
  public TreeLayouter() {
    // Child order defaults to the x-coordinate comparator, so siblings keep the left-to-right
    // order they already have in the input drawing.
    comparator = new XCoordComparator();
    modificationMatrix = AbstractRotatableNodePlacer.Matrix.DEFAULT;
    // Group nodes are hidden only when grouping support is off. The same rule is applied again in
    // setGroupingSupported, so the two places must stay in step.
    setGroupNodeHidingEnabled(groupingSupported == false);
    ILayoutStage groupNodeHider = getGroupNodeHider();
    if (groupNodeHider instanceof com.syvoto.yfiles.layout.GroupNodeHider) {
      ((GroupNodeHider) groupNodeHider).setHidingEmptyGroupNodes(false);
    }
    // Edge labels are left out when this orientation stage transforms the graph. Integrated edge
    // labeling is done by the tree placers, not by this stage.
    OrientationLayouter ol = new OrientationLayouter();
    ol.setEdgeLabelConsiderationEnabled(false);
    setOrientationLayouter(ol);
  }

  /**
   * Returns whether the given graph can be laid out with {@link TreeLayouter}.
   *
   * @see GenericTreeLayouter#isTree(LayoutGraph, boolean)
   */
  @Override
  public boolean canLayoutCore(LayoutGraph graph) {
    return GenericTreeLayouter.isTree(graph, isGroupingSupported());
  }

  /**
   * Gets whether global layering is enforced.
   *
   * @see #setGlobalLayeringEnforcementEnabled
   */
  public boolean isGlobalLayeringEnforcementEnabled() {
    return globalLayeringEnforced;
  }

  /**
   * Sets whether global layering is enforced.
   * <p>
   * Default is <code>true</code>.
   * </p>
   *
   * @see #isGlobalLayeringEnforcementEnabled()
   */
  public void setGlobalLayeringEnforcementEnabled(boolean enable) {
    globalLayeringEnforced = enable;
  }
  
  /**
   * Gets the policy for the placement of child nodes.
   *
   * @see #setChildPlacementPolicy
   */
  public ChildPlacementPolicy getChildPlacementPolicy() {
    return ChildPlacementPolicy.fromOrdinal(childPlacement);
  }

  /**
   * Sets the policy for the placement of child nodes.
   * <p>
   * Default is {@link ChildPlacementPolicy#SIBLINGS_ON_SAME_LAYER}.
   * </p>
   *
   * @throws IllegalArgumentException if the policy is not supported
   * @see #getChildPlacementPolicy()
   */
  public void setChildPlacementPolicy(ChildPlacementPolicy policy) {
    switch (policy) {
      case LEAVES_STACKED:
      case LEAVES_STACKED_LEFT:
      case LEAVES_STACKED_RIGHT:
      case LEAVES_STACKED_LEFT_AND_RIGHT:
      case ALL_LEAVES_ON_SAME_LAYER:
      case SIBLINGS_ON_SAME_LAYER: {
        childPlacement = (byte) policy.value();
        break;
      }
      default:
        throw new IllegalArgumentException( "Invalid policy: " + ((byte) policy.value()));
    }
  }

  private byte chooseRoutingStyle() {
    // routing style depends on the chosen layout style
    return getLayoutStyle().value() == EdgeLayoutStyle.PLAIN.value() ? (byte) RoutingStyle.STRAIGHT.value() : (byte) RoutingStyle.FORK.value();
  }

  /**
   * Gets whether support for grouped graphs is enabled.
   *
   */
  public boolean isGroupingSupported() {
    return groupingSupported;
  }

  /**
   * Sets whether support for grouped graphs is enabled.
   *
   * @see #isGroupingSupported
   */
  public void setGroupingSupported(boolean value) {
    groupingSupported = value;
    setGroupNodeHidingEnabled(groupingSupported == false);
  }

  /**
   * Checks whether the tree can be layed out and lays it out.
   * @param graph the graph to be laid out
   * @throws InvalidGraphStructureException if the given graph is not a tree.
   */
  @Override
  public void doLayoutCore(LayoutGraph graph) {
    // check tree precondition

    if (!canLayoutCore(graph)) {
      // Neither delegate runs on a graph that fails the tree check, so no data providers are
      // registered and no edges are reversed.
      throw new InvalidGraphStructureException("Graph is not a tree");
    }

    // The classic layouter only covers the default settings. Any option it cannot express sends
    // the graph to the generic layouter instead.
    if(needsGenericLayout(graph)) {
      runGenericTreeLayout(graph);
    }
    else {
      runClassicTreeLayout(graph);
      //remove edge bends on collinear segments
      RemoveCollinearBendsStage bendRemover = new RemoveCollinearBendsStage();
      // Collinear bends are removed only on the classic path. The generic path never runs this
      // stage.
      bendRemover.doLayout(graph);
    }
  }

  private boolean needsGenericLayout(LayoutGraph graph) {
    // The default values are compared with != on doubles. Setting the same value back as the
    // constant (0.3 or 0.5) keeps the classic path, while any other value, however close, switches
    // to the generic one.
    return modificationMatrix != AbstractRotatableNodePlacer.Matrix.DEFAULT ||
        integratedNodeLabeling || integratedEdgeLabeling ||
        isGroupedHierarchy(graph) ||
        verticalAlignment != VERTICAL_ALIGNMENT_DEFAULT ||
        (layoutStyle  == EdgeLayoutStyle.ORTHOGONAL.value() && busAlignment != BUS_ALIGNMENT_DEFAULT)||
        childPlacement == (byte) ChildPlacementPolicy.LEAVES_STACKED_LEFT_AND_RIGHT.value() ||
        childPlacement == (byte) ChildPlacementPolicy.LEAVES_STACKED_LEFT.value() ||
        childPlacement == (byte) ChildPlacementPolicy.LEAVES_STACKED_RIGHT.value() ||
        childPlacement == (byte) ChildPlacementPolicy.LEAVES_STACKED.value() ||
        (childPlacement == (byte) ChildPlacementPolicy.SIBLINGS_ON_SAME_LAYER.value() && globalLayeringEnforced == false) ||
        (childPlacement == (byte) ChildPlacementPolicy.ALL_LEAVES_ON_SAME_LAYER.value());
  }

  private boolean isGroupedHierarchy(LayoutGraph graph) {
    // A graph that is grouped but flat does not count as a grouped hierarchy, so the classic
    // layouter may still handle it.
    return isGroupingSupported() && GraphGrouping.isGrouped(graph) && !GraphGrouping.isFlat(graph);
  }

  private void runClassicTreeLayout(LayoutGraph graph) {
    ClassicTreeLayouter l = new ClassicTreeLayouter();
    l.setChildComparator( getComparator());
    l.setLayoutStyleValue(getLayoutStyle().value());
    l.setLayerDistance(getMinimalLayerDistance());
    l.setNodeDistance( getMinimalNodeDistance());
    l.setPortStyleValue(getPortStyle().value());
    l.doLayoutCore(graph);
  }

  private void runGenericTreeLayout(LayoutGraph graph) {
    // These three maps are registered under the generic layouter's keys. They are disposed of and
    // unregistered after the layout, so the graph does not keep them.
    INodeMap npDpMap = graph.createNodeMap();
    graph.addDataProvider(GenericTreeLayouter.NODE_PLACER_DPKEY, npDpMap);
    INodeMap compDpMap = graph.createNodeMap();
    graph.addDataProvider(GenericTreeLayouter.CHILD_COMPARATOR_DPKEY, compDpMap);
    INodeMap portDpMap = graph.createNodeMap();
    graph.addDataProvider(GenericTreeLayouter.PORT_ASSIGNMENT_DPKEY, portDpMap);

    // determine NodePlacer, Comparator and PortAssignment for each node
    LayeredNodePlacer npLayered = new LayeredNodePlacer(modificationMatrix, modificationMatrix);
    npLayered.setLayerSpacing(minimalLayerDistance);
    npLayered.setSpacing(minimalNodeDistance);
    // The layout style ordinal is passed straight to the layered routing style. The two enums must
    // keep matching ordinals for this to work.
    npLayered.setRoutingStyle(LayeredRoutingStyle.fromOrdinal(layoutStyle));
    npLayered.setBusAlignment(busAlignment);
    npLayered.setVerticalAlignment(verticalAlignment);
    npLayered.setPolylineLabelingEnabled(integratedEdgeLabeling || integratedNodeLabeling);

    DefaultNodePlacer npDefault = new DefaultNodePlacer();
    npDefault.setChildPlacement(ChildPlacement.HORIZONTAL_DOWNWARD);
    npDefault.setRootAlignment(RootAlignment.MEDIAN);
    npDefault.setVerticalDistance( minimalLayerDistance);
    npDefault.setHorizontalDistance( minimalNodeDistance);
    // chooseRoutingStyle gives straight routing for the plain style and fork routing for every
    // other style.
    npDefault.setRoutingStyle(RoutingStyle.fromOrdinal(chooseRoutingStyle()));

    // The constructor arguments are overridden right away by the setters below, except for the
    // values the setters do not touch.
    DefaultNodePlacer npStackedLeft = new DefaultNodePlacer(ChildPlacement.HORIZONTAL_DOWNWARD, RootAlignment.CENTER, RoutingStyle.FORK, 20d, 80d);
    npStackedLeft.setChildPlacement(ChildPlacement.VERTICAL_TO_LEFT);
    npStackedLeft.setRootAlignment(RootAlignment.LEADING_ON_BUS);
    npStackedLeft.setRoutingStyle(RoutingStyle.FORK_AT_ROOT);
    npStackedLeft.setVerticalDistance( minimalLayerDistance);
    // The horizontal distance is set from the layer distance, not the node distance, because the
    // stacked leaves sit beside the bus one layer step apart. The right-stacked placer does the
    // same.
    npStackedLeft.setHorizontalDistance( minimalLayerDistance);

    DefaultNodePlacer npStackedRight = new DefaultNodePlacer(ChildPlacement.HORIZONTAL_DOWNWARD, RootAlignment.CENTER, RoutingStyle.FORK, 20d, 80d);
    npStackedRight.setChildPlacement(ChildPlacement.VERTICAL_TO_RIGHT);
    npStackedRight.setRootAlignment(RootAlignment.LEADING_ON_BUS);
    npStackedRight.setRoutingStyle(RoutingStyle.FORK_AT_ROOT);
    npStackedRight.setVerticalDistance( minimalLayerDistance);
    npStackedRight.setHorizontalDistance( minimalLayerDistance);

    LeftRightPlacer npLeftRight = new LeftRightPlacer();
    npLeftRight.setLastOnBottomPlacementEnabled(false);
    // The left-right placer uses half the layer distance on each side. For example, a layer
    // distance of 40 gives 20.
    npLeftRight.setHorizontalDistance(minimalLayerDistance * 0.5);
    npLeftRight.setVerticalDistance(minimalLayerDistance);

    LayeredNodePlacer npDendrogram = new LayeredNodePlacer(modificationMatrix, modificationMatrix);
    npDendrogram.setLayerSpacing(minimalLayerDistance);
    npDendrogram.setSpacing(minimalNodeDistance);
    npDendrogram.setRoutingStyle(LayeredRoutingStyle.fromOrdinal(layoutStyle));
    npDendrogram.setBusAlignment(busAlignment);
    npDendrogram.setVerticalAlignment(verticalAlignment);
    npDendrogram.setPolylineLabelingEnabled(integratedEdgeLabeling || integratedNodeLabeling);
    // This placer is the only one with the dendrogram style, which puts all leaves on one layer.
    // It is used only for the ALL_LEAVES_ON_SAME_LAYER policy.
    npDendrogram.setDendrogramStyleEnabled(true);

    PortAssigner pa = null;
    // For any port style other than the two border styles, pa stays null, and every node is given
    // a null port assignment.
    switch (getPortStyle()) {
      case BORDER_CENTER: {
        pa = new PortAssigner(PortAssigner.TOP, PortAssigner.BOTTOM);
        break;
      }
      case BORDER_DISTRIBUTED: {
        pa = new PortAssigner(PortAssigner.TOP, PortAssigner.RIGHT_SIDE);
        break;
      }
    }

    // With global layering the layered placer keeps whole tree levels aligned. Without it, each
    // subtree is placed on its own.
    Object defaultNP = isGlobalLayeringEnforcementEnabled() ? npLayered : npDefault;
    PortStyle style = getPortStyle();

    // directTree reverses some edges so that every edge points away from the root. The returned
    // list holds those edges, and they are reversed back after the layout.
    EdgeList tree = Trees.directTree(graph);
    // This cache is passed to isLargeSubtreeRoot and lives only for this one run.
    HashMap height = new HashMap();
    byte childPlacementPolicy = (byte) getChildPlacementPolicy().value();
    for (INodeCursor nc = graph.getNodeCursor(); nc.ok(); nc.next()) {
      Node n = nc.node();
      if (childPlacementPolicy == (byte) ChildPlacementPolicy.SIBLINGS_ON_SAME_LAYER.value()) {
        npDpMap.set(n, defaultNP);
        compDpMap.set(n, comparator);
      } else if(childPlacementPolicy == (byte) ChildPlacementPolicy.LEAVES_STACKED_LEFT.value() ||
          childPlacementPolicy == (byte) ChildPlacementPolicy.LEAVES_STACKED_RIGHT.value() ||
          childPlacementPolicy == (byte) ChildPlacementPolicy.LEAVES_STACKED_LEFT_AND_RIGHT.value() ||
          childPlacementPolicy == (byte) ChildPlacementPolicy.LEAVES_STACKED.value()) {

        // stack the children only if there are several and all of them are leaves
        if (countLeafChildren(n) > 1) {
          if (childPlacementPolicy == (byte) ChildPlacementPolicy.LEAVES_STACKED_LEFT.value()) {
            npDpMap.set(n, npStackedLeft);
          }
          if (childPlacementPolicy == (byte) ChildPlacementPolicy.LEAVES_STACKED_RIGHT.value()) {
            npDpMap.set(n, npStackedRight);
          }
          if (childPlacementPolicy == (byte) ChildPlacementPolicy.LEAVES_STACKED_LEFT_AND_RIGHT.value()) {
            // Splitting leaves to both sides only pays off with three or more leaves. With exactly
            // two, they are stacked on the right.
            if (countLeafChildren(n) > 2) {
              npDpMap.set(n, npLeftRight);
            } else
              npDpMap.set(n, npStackedRight);
          }
          if (childPlacementPolicy == (byte) ChildPlacementPolicy.LEAVES_STACKED.value()) {
            // With plain stacking, the left-right split is used only when this node counts as a
            // large subtree root.
            if (countLeafChildren(n) > 2 && isLargeSubtreeRoot(n, height)) {
              npDpMap.set(n, npLeftRight);
            } else
              npDpMap.set(n, npStackedRight);
          }
          // Stacked leaves get no comparator, so they keep the order of the edges.
          compDpMap.set(n, null);
        } else {
          npDpMap.set(n, defaultNP);
          compDpMap.set(n, comparator);
        }
      } else if (childPlacementPolicy == (byte) ChildPlacementPolicy.ALL_LEAVES_ON_SAME_LAYER.value()) {
        npDpMap.set(n, npDendrogram);
        compDpMap.set(n, comparator);
      } else {
        npDpMap.set(n, defaultNP);
        compDpMap.set(n, comparator);
      }

      portDpMap.set(n, pa);
    }

    // assign port constraints to some node placers if needed
    if ((PortStyle.BORDER_DISTRIBUTED == style || PortStyle.BORDER_CENTER == style)) {
      PortAssigner bls = new PortAssigner(PortAssigner.LEFT, PortAssigner.BOTTOM);
      PortAssigner brs = new PortAssigner(PortAssigner.RIGHT, PortAssigner.BOTTOM);
      PortAssigner balt = new PortAssigner(PortAssigner.ALTERNATING, PortAssigner.BOTTOM);

      PortAssigner tbrs = new PortAssigner(PortAssigner.TOP, PortAssigner.LEFT_SIDE);
      PortAssigner tbalt = new PortAssigner(PortAssigner.TOP, PortAssigner.ALTERNATING_SIDES);

      boolean distributed = PortStyle.BORDER_DISTRIBUTED == style;

      for (INodeCursor nc = graph.getNodeCursor(); nc.ok(); nc.next()) {
        Node n = nc.node();
        // Only nodes with a parent get a target port here. In a directed tree the first in-edge is
        // the parent edge.
        if (n.inDegree() > 0) {
          Edge e = n.firstInEdge();
          Node parent = e.source();
          // A labeled edge keeps its default target port, so that the label space added by
          // integrated labeling stays in line with the edge.
          boolean eLabelsExist = hasEdgeLabels(e, graph);
          Object parentPlacer = npDpMap.get(parent);
          // Placers are matched by identity. This works only because each placer instance is
          // shared by all the nodes that use it.
          if (parentPlacer == npStackedRight) {
            if (!eLabelsExist) {
              portDpMap.set(n, bls);
            }
            if (distributed) {
              // With distributed ports, a parent of right-stacked leaves spreads its outgoing
              // ports from the right, and the children enter from the left.
              portDpMap.set(parent, tbrs);
            }
          }
          if (parentPlacer == npStackedLeft) {
            if (!eLabelsExist) {
              portDpMap.set(n, brs);
            }
          }
          if (parentPlacer == npLeftRight) {
            if (!eLabelsExist) {
              portDpMap.set(n, balt);
            }
            if (distributed) {
              portDpMap.set(parent, tbalt);
            }
          }
        }
      }
    }

    // reverse the edges returned by Trees.directTree
    for (IEdgeCursor ec = tree.edges(); ec.ok(); ec.next()) {
      // This undoes the reversals made by directTree, so the caller's edge directions are
      // restored. It must run before the layout, because the layout reads the original directions.
      graph.reverseEdge(ec.edge());
    }
    
    LabelAwareTreeLayouter l = new LabelAwareTreeLayouter(this);
    l.setIntegratedEdgeLabelingEnabled(integratedEdgeLabeling);
    l.setIntegratedNodeLabelingEnabled(integratedNodeLabeling);
    l.setGroupingSupportEnabled(isGroupingSupported());
    l.setGroupNodeHider(getGroupNodeHider());
    // Orientation is already handled by this layouter's own orientation stage. Enabling it in the
    // inner layouter would apply the rotation twice.
    l.setOrientationLayouterEnabled(false);
    l.doLayoutCore(graph);
    graph.disposeNodeMap(npDpMap);
    graph.disposeNodeMap(compDpMap);
    graph.disposeNodeMap(portDpMap);
    graph.removeDataProvider(GenericTreeLayouter.NODE_PLACER_DPKEY);
    graph.removeDataProvider(GenericTreeLayouter.CHILD_COMPARATOR_DPKEY);
    graph.removeDataProvider(GenericTreeLayouter.PORT_ASSIGNMENT_DPKEY);
  }

  private boolean hasEdgeLabels(Edge e, Graph graph) {
    IDataProvider dp = graph.getDataProvider(LabelLayoutKeys.EDGE_LABEL_LAYOUT_DPKEY);
    if (isIntegratedEdgeLabelingEnabled() && dp != null) {
      // This returns false whenever integrated edge labeling is off, even if label data exists.
      LabelLayoutData[] labels = (LabelLayoutData[]) dp.get(e);
      return labels != null && labels.length > 0;
    }
    return false;
  }

  /**
   * A root always counts as large. A node with several in-edges never does.
   */
  private boolean isLargeSubtreeRoot(Node n, Map height) {
    if(n.inDegree() > 1) {
      return false;
    }
    // The result depends on comparing this node's out-degree with half of the cached maximum. For
    // example, a maximum of 6 gives 3, so a node with 4 children counts as large.
    if(n.inDegree() == 0) {
      return true;
    }
    Node parent = n.firstInEdge().source();
    int maxChildHeight = 0;
    if(height.containsKey(parent)) {
      maxChildHeight = ((Integer)height.get(parent)).intValue();
    } else {
      for(INodeCursor nc = parent.getSuccessorCursor(); nc.ok(); nc.next()) {
        Node child = nc.node();
        int childHeight = countLeafChildren(child);
        if(childHeight > maxChildHeight) {
          maxChildHeight = child.outDegree();
        }
      }
      // The value is stored under n, but it is looked up under parent, so the cache is only hit
      // when those keys match.
      height.put(n, maxChildHeight);
    }
    // Integer division is used here. A maximum of 5 gives 2, so out-degree 3 qualifies.
    if(n.outDegree() > maxChildHeight / 2) {
      return true;
    }
    return false;
  }
  
  /**
   * Returns the number of children of the given node, or -1 if any child has children of its own.
   */
  private int countLeafChildren(Node n) {
    int sum = 0;
    for(INodeCursor nc = n.getSuccessorCursor(); nc.ok(); nc.next()) {
      sum++;
      Node s = nc.node();
      if(s.outDegree() > 0) {
        return -1;
      }
    }
    return sum;
  }

  /**
   * Returns the comparator that is used to determine the ordering of
   * children of the same parent node.
   * Equals <code>null</code> if no special order is desired.
   *
   * <p>
   * Default is {@link XCoordComparator}.
   * </p>
   *
   * @see #setComparator
   */
  public Comparator getComparator() {
    return comparator;
  }

  /**
   * Registers the comparator that is used to determine the ordering of
   * children of the same parent node.
   * Set to <code>null</code> if no special order is desired.
   *
   * @see #getComparator
   */
  public void setComparator(Comparator comparator) {
    this.comparator = comparator;
  }

  /**
   * Returns the style that is used to distribute the ports on node borders.
   *
   * @see #setPortStyle
   */
  public PortStyle getPortStyle() {
    return PortStyle.fromOrdinal(portStyle);
  }

  /**
   * Specifies the style that is used to distribute the ports on node borders.
   *
   * @param portStyle the port style
   */
  public void setPortStyle(PortStyle portStyle) {
    this.portStyle = portStyle.value();
  }

  /**
   * Returns the style for edge layout.
   */
  public EdgeLayoutStyle getLayoutStyle() {
    return EdgeLayoutStyle.fromOrdinal(layoutStyle);
  }

  /**
   * Specifies the style for edge layout.
   *
   * @param layoutStyle the edge layout style
   */
  public void setLayoutStyle(EdgeLayoutStyle layoutStyle) {
    this.layoutStyle = layoutStyle.value();
  }

  /**
   * Returns the minimal distance between nodes.
   * @return the distance
   */
  public double getMinimalNodeDistance() {
    return minimalNodeDistance;
  }

  /**
    * Sets the minimal distance between nodes.
    * @param value the distance
   */
  public void setMinimalNodeDistance(double value) {
    minimalNodeDistance = value;
  }

  /**
   * Returns the minimal distance between layers of the tree.
   * @return the distance
   */
  public double getMinimalLayerDistance() {
    return minimalLayerDistance;
  }

  /**
   * Sets the minimal distance between layers of the tree.
   * @param value the distance
   */
  public void setMinimalLayerDistance(double value) {
    minimalLayerDistance = value;
  }

  /**
   * Gets whether integrated node labeling is enabled.
   *
   * @see #setIntegratedNodeLabelingEnabled
   */
  public boolean isIntegratedNodeLabelingEnabled() {
    return integratedNodeLabeling;
  }

  /**
   * Sets whether integrated node labeling is enabled.
   *
   * @see #isIntegratedNodeLabelingEnabled()
   */
  public void setIntegratedNodeLabelingEnabled(boolean value) {
    integratedNodeLabeling = value;
    updateLabelLayouter();
  }

  /**
   * Gets whether integrated edge labeling is enabled.
   *
   * @see #setIntegratedEdgeLabelingEnabled(boolean)
   */
  public boolean isIntegratedEdgeLabelingEnabled() {
    return integratedEdgeLabeling;
  }

  /**
   * Specifies whether integrated edge labeling is enabled.
   * <p>
   * Integrated labeling enables a {@link LabelLayoutTranslator} as {@link #setLabelLayouter(ILayoutStage) label layouter}.
   * </p>
   * @see #isIntegratedEdgeLabelingEnabled
   */
  public void setIntegratedEdgeLabelingEnabled(boolean value) {
    integratedEdgeLabeling = value;
    updateLabelLayouter();
  }

  /**
   * Sets and enables a {@link com.syvoto.yfiles.layout.LabelLayoutTranslator} as
   * {@link #getLabelLayouter() label layouter} if integrated node or edge labeling is enabled,
   * otherwise disables the label layouter.
   */
  private void updateLabelLayouter() {
    if (integratedEdgeLabeling || integratedNodeLabeling) {
      setLabelLayouter(new LabelLayoutTranslator());
      ILayoutStage layouter = getLabelLayouter();
      if (layouter instanceof LabelLayoutTranslator) {
        ((LabelLayoutTranslator) layouter).setEdgeLabelTranslationEnabled(integratedEdgeLabeling);
        ((LabelLayoutTranslator) layouter).setWritingBackEdgeLabelsEnabled(integratedEdgeLabeling);
        ((LabelLayoutTranslator) layouter).setNodeLabelTranslationEnabled(integratedNodeLabeling);
        setLabelLayouterEnabled(true);
      } else {
        throw new IllegalStateException("No LabelLayoutTranslator registered");
      }
    } else {
      setLabelLayouterEnabled(false);
    }
  }

  /**
   * Gets the bus alignment.
   *
   * @see #setBusAlignment
   */
  public double getBusAlignment() {
    return busAlignment;
  }

  /**
   * Sets the bus alignment.
   * <p>
   * Default is {@link #BUS_ALIGNMENT_DEFAULT}.
   * </p>
   *
   * @param value the bus alignment
   * @see #getBusAlignment
   */
  public void setBusAlignment(double value) {
    busAlignment = value;
  }

  /**
   * Gets the vertical alignment of subtrees.
   *
   * @see #setVerticalAlignment
   */
  public double getVerticalAlignment() {
    return verticalAlignment;
  }

  /**
   * Specifies the vertical alignment of subtrees.
   * <p>
   * Default is {@link #VERTICAL_ALIGNMENT_DEFAULT}.
   * </p>
   *
   * @param value the vertical alignment
   * @see #getVerticalAlignment
   */
  public void setVerticalAlignment(double value) {
    verticalAlignment = value;
  }

  /**
   * Gets the current modification matrix that is used to transform the bounding
   * boxes of the nodes.
   */
  public AbstractRotatableNodePlacer.Matrix getModificationMatrix() {
    return modificationMatrix;
  }

  /**
   * Sets the modification matrix that is used to transform the bounding
   * boxes of the nodes.
   * <p>
   * Default is {@link AbstractRotatableNodePlacer.Matrix#DEFAULT}.
   * </p>
   *
   * @param value the modification matrix
   */
  public void setModificationMatrix(AbstractRotatableNodePlacer.Matrix value) {
    modificationMatrix = value;
  }

  /**
   * GenericTreeLayouter that reserves space for edge labels between a parent
   * and its subtree root if integrated edge labeling is enabled.
   */
  private static class LabelAwareTreeLayouter extends GenericTreeLayouter {
    /**
     * This is the spacing passed to the parent connector that reserves space above the subtree for
     * edge labels.
     */
    private double connectorSpacing = 2.0d;

    final private TreeLayouter owner;

    @Override
    GenericTreeLayouter.SubtreeShape computeSubtreeShape(Node node) {
      // add space for edges between parent and its root
      GenericTreeLayouter.SubtreeShape shape = super.computeSubtreeShape(node);
      if(owner.integratedEdgeLabeling == true) {
        new ParentConnector(node, graph).addConnector(shape, ParentConnectorDirection.NORTH, connectorSpacing, getLabelContext());
      }
      return shape;
    }

    @Override
    protected GenericTreeLayouter.SubtreeShape layoutRoot(Node root) {
      if (owner.integratedEdgeLabeling == true) {
        // lay out the root with integrated edge labeling temporarily disabled
        super.setIntegratedEdgeLabelingEnabled(false);
        GenericTreeLayouter.SubtreeShape shape = super.layoutRoot(root);
        super.setIntegratedEdgeLabelingEnabled(true);
        return shape;
      } else {
        return super.layoutRoot(root);
      }
    }

    public LabelAwareTreeLayouter(TreeLayouter owner) {
      this.owner = owner;
    }
  }

  /**
   * A port assigner for layouts with the <code>TreeLayouter</code>.
   */
  private static class PortAssigner implements IPortAssignment {
    private final byte side;
    private final byte distribution;
    @Deprecated @Internal
    public static final byte TOP = 0;
    @Deprecated @Internal
    public static final byte RIGHT = 1;
    @Deprecated @Internal
    public static final byte LEFT = 2;
    @Deprecated @Internal
    public static final byte ALTERNATING = 3;
    @Deprecated @Internal
    public static final byte BOTTOM = 0;
    @Deprecated @Internal
    public static final byte RIGHT_SIDE = 1;
    @Deprecated @Internal
    public static final byte LEFT_SIDE = 2;
    @Deprecated @Internal
    public static final byte ALTERNATING_SIDES = 3;

    public PortAssigner(byte side, byte distribution) {
      this.side = side;
      this.distribution = distribution;
    }

    @Override
    public void assignPorts(LayoutGraph graph, Node child) {
      // This expects the node placer provider to be registered. runGenericTreeLayout guarantees
      // that before the layout runs.
      INodePlacer np = (INodePlacer) graph.getDataProvider(GenericTreeLayouter.NODE_PLACER_DPKEY).get(child);
      AbstractRotatableNodePlacer.Matrix m = AbstractRotatableNodePlacer.Matrix.DEFAULT;
      if (np instanceof AbstractRotatableNodePlacer) {
        m = ((AbstractRotatableNodePlacer) np).getModificationMatrix();
      }
      // The extent is taken in the placer's transformed frame, so the port offsets follow any
      // modification matrix.
      NodeExtent extent = new NodeExtent(m.getTransform(), graph.getNodeLayout(child));
      if (child.inDegree() > 0) {
        assignTargetPorts(child, graph, extent);
      }
      if (child.outDegree() > 0) {
        assignSourcePorts(child, graph, extent);
      }
    }

    protected void assignTargetPorts(Node child, LayoutGraph graph, NodeExtent extent) {
      Edge inEdge = child.firstInEdge();
      byte side2use = this.side;
      // ALTERNATING turns into RIGHT or LEFT depending on whether the child's in-edge comes at an
      // even or odd position among the parent's out-edges. Position 0 is RIGHT.
      if (ALTERNATING == side) {
        Node father = inEdge.source();
        // alternate between right and left by the position of the child among the parent's out edges
        boolean even = true;
        for (IEdgeCursor ec = father.getOutEdgeCursor(); ec.ok(); ec.next()) {
          Edge outEdge = ec.edge();
          if (outEdge.target() == child) {
            break;
          }
          even = !even;
        }
        side2use = even ? RIGHT : LEFT;
      }
      // Any other side value sets no target port and leaves the current one.
      switch (side2use) {
        case TOP: {
          graph.setTargetPointRel(inEdge, new YPoint(0, -extent.getHeight() * 0.5));
          break;
        }
        case RIGHT: {
          graph.setTargetPointRel(inEdge, new YPoint(extent.getWidth() * 0.5, 0));
          break;
        }
        case LEFT: {
          graph.setTargetPointRel(inEdge, new YPoint(-extent.getWidth() * 0.5, 0));
          break;
        }
      }
    }

    protected void assignSourcePorts(Node parent, LayoutGraph graph, NodeExtent extent) {
      // BOTTOM: all edges leave at the center of the bottom side
      if (BOTTOM == distribution ) {
        YPoint singlePortLocation = new YPoint(0, extent.getHeight() * 0.5);
        for (IEdgeCursor ec = parent.getOutEdgeCursor(); ec.ok(); ec.next()) {
          graph.setSourcePointRel(ec.edge(), singlePortLocation);
        }
        return;
      }
      if (ALTERNATING_SIDES == distribution) {
        int childCount = parent.outDegree();
        double offset = (extent.getWidth()) * 0.5;
        double startX = -offset;
        double endX = +offset;
        // The width is split into outDegree+1 gaps. For example, a width of 60 with 2 children
        // gives a step of 20, putting the ports at x=-10 and x=10.
        double step = 2.0d * offset / (childCount + 1.0d);
        double portY = (extent.getHeight() * 0.5);
        int i = 0;
        for (IEdgeCursor ec = parent.getOutEdgeCursor(); ec.ok(); i++, ec.next()) {
          // Even indices come in from the left and odd ones from the right, so consecutive edges
          // alternate ends and move toward the center. With 3 children and a step of 15, the ports
          // are at -15, +15 and 0 in edge order.
          if ((i % 2) == 0) {
            int down = (i / 2) + 1;
            graph.setSourcePointRel(ec.edge(), new YPoint(startX + (double) down * step, portY));
          } else {
            int up = ((i + 1) / 2);
            graph.setSourcePointRel(ec.edge(), new YPoint(endX - (double) up * step, portY));
          }
        }
        return;
      }
      int childCount = parent.outDegree();
      double offset = (extent.getWidth()) * 0.5;
      double startX = -offset;
      double endX = +offset;
      double step = 2.0d * offset / (childCount + 1.0d);
      double portY = (extent.getHeight() * 0.5);
      // LEFT_SIDE mirrors the walk so that ports are placed from right to left. Any other value,
      // such as RIGHT_SIDE, goes left to right.
      if (LEFT_SIDE == distribution) {
        double tmp = endX;
        endX = startX;
        startX = tmp;
        step *= -1.0d;
      }
      int i = 0;
      for (IEdgeCursor ec = parent.getOutEdgeCursor(); ec.ok(); ec.next()) {
        // The pre-increment makes the first port sit one step in from the edge, and no port ever
        // lands on a corner.
        graph.setSourcePointRel(ec.edge(), new YPoint(startX + (double) ++i * step, portY));
      }
    }
  }
}
