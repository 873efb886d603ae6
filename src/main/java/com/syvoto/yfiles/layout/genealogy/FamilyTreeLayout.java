package com.syvoto.yfiles.layout.genealogy;

import com.syvoto.yfiles.algorithms.Comparators;
import com.syvoto.yfiles.algorithms.Edge;
import com.syvoto.yfiles.algorithms.EdgeList;
import com.syvoto.yfiles.algorithms.IDataMap;
import com.syvoto.yfiles.algorithms.IDataProvider;
import com.syvoto.yfiles.algorithms.IEdgeCursor;
import com.syvoto.yfiles.algorithms.IEdgeMap;
import com.syvoto.yfiles.algorithms.INodeCursor;
import com.syvoto.yfiles.algorithms.INodeMap;
import com.syvoto.yfiles.algorithms.InvalidGraphStructureException;
import com.syvoto.yfiles.algorithms.LayoutGraphHider;
import com.syvoto.yfiles.algorithms.Maps;
import com.syvoto.yfiles.algorithms.Node;
import com.syvoto.yfiles.algorithms.NodeDpKey;
import com.syvoto.yfiles.algorithms.NodeList;
import com.syvoto.yfiles.algorithms.YInsets;
import com.syvoto.yfiles.algorithms.YPoint;
import com.syvoto.yfiles.algorithms.YRectangle;
import com.syvoto.yfiles.layout.AbstractLayoutStage;
import com.syvoto.yfiles.layout.GroupingKeys;
import com.syvoto.yfiles.layout.GroupingSupport;
import com.syvoto.yfiles.layout.IEdgeLayout;
import com.syvoto.yfiles.layout.ILayoutAlgorithm;
import com.syvoto.yfiles.layout.ILayoutStage;
import com.syvoto.yfiles.layout.INodeLayout;
import com.syvoto.yfiles.layout.LayoutGraph;
import com.syvoto.yfiles.layout.LayoutMultiplexer;
import com.syvoto.yfiles.layout.MirrorModes;
import com.syvoto.yfiles.layout.MultiStageLayout;
import com.syvoto.yfiles.layout.OrientationLayout;
import com.syvoto.yfiles.layout.PortConstraint;
import com.syvoto.yfiles.layout.PortConstraintKeys;
import com.syvoto.yfiles.layout.PortSide;
import com.syvoto.yfiles.layout.RecursiveGroupLayout;
import com.syvoto.yfiles.layout.hierarchic.EdgeLayoutDescriptor;
import com.syvoto.yfiles.layout.hierarchic.EdgeRoutingStyle;
import com.syvoto.yfiles.layout.hierarchic.HierarchicLayout;
import com.syvoto.yfiles.layout.hierarchic.ISequenceConstraintFactory;
import com.syvoto.yfiles.layout.hierarchic.LayoutMode;
import com.syvoto.yfiles.layout.hierarchic.NodeLayoutDescriptor;
import com.syvoto.yfiles.layout.hierarchic.RoutingStyle;
import com.syvoto.yfiles.layout.router.ChannelEdgeRouter;
import com.syvoto.yfiles.layout.router.OrthogonalPatternEdgeRouter;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

/**
 * Nested stage classes keep an owner reference and read its fields (groupInsets,
 * targetPortConstraints, groupNodeList, the degree maps) directly, so applyLayoutCore must fill
 * those fields before the stage chain runs.
 */
public class FamilyTreeLayout extends MultiStageLayout
{
  /**
	 * The data provider key used to mark individual and family nodes.
	 * Set the member {@link FamilyType} to specify the node type.
   */
  public static final NodeDpKey<FamilyType> FAMILY_TYPE_DPKEY = new NodeDpKey<>( FamilyTreeLayout.class, "FamilyTypeDpKey");

  /**
   * Every out-edge of a family node gets the source id "CG" plus the family index, set in
   * configureEdges; the target id is set only on the first edge from that family into each
   * distinct temporary group.
   */
  private IEdgeMap sourceGroupIds;
  private IEdgeMap targetGroupIds;
  /**
   * Set to strong SOUTH and NORTH for family-to-child edges in configureEdges, loosened to ANY by
   * collectComponents for edges from partners split into another block, and cleared or reset to
   * NORTH by FamilyOrderingStage around its first pass.
   */
  private IEdgeMap sourcePortConstraints;
  private IEdgeMap targetPortConstraints;
  /**
   * Maps each member of a temporary group to the FamilyCoreLayout instance; registered under
   * LayoutMultiplexer.LAYOUT_DPKEY in createGroups.
   */
  private INodeMap coreLayoutMap;
  /**
   * Holds "n" plus the index for input nodes and the "GN..." string for each temporary group node;
   * parentNodeIds maps group members to that same string.
   */
  private INodeMap nodeIds;
  private INodeMap parentNodeIds;
  private INodeMap groupNodeFlags;
  /**
   * FamilyCoreLayout overwrites the entry of a block's first individual, and FamilyOrderingStage
   * registers this map again before its second pass.
   */
  private INodeMap groupInsets;
  /**
   * Out- and in-degree of each family node, measured before any temporary node is added; the
   * out-degree map is the tie-breaker in FamilyCoreLayout's ordering.
   */
  private INodeMap familyOutDegrees;
  private INodeMap familyInDegrees;
  private ILayoutAlgorithm topLayout;
  /**
   * Read only by usesHierarchicLayout, which returns false whenever this is false.
   */
  private boolean hierarchicSorting = true;
  private double spacingBetweenFamilyMembers = 30.0;
  private double offsetForFamilyNodes = 10.0;
  private boolean placingPartnerlessBelow = true;
  private boolean placingFamilyNodesAlwaysBelow = false;
  private VerticalNodeAlignment alignment;
  private FamilyMembersSortingPolicy familyMembersSortingPolicy;
  /**
   * Created only when a sorting policy is set and the top layout is directly a HierarchicLayout;
   * disposed in disposeMaps.
   */
  private ISequenceConstraintFactory sequenceConstraintFactory;
  /**
   * Flood-fill marks indexed by node index; sized before temporary group nodes exist, so only
   * input nodes fit.
   */
  private boolean[] visitedNodes;
  /**
   * One member list per temporary group; entry n matches entry n of groupNodeList and the n-th id
   * string built in createGroups.
   */
  private ArrayList groupList;
  private NodeList groupNodeList;

  /**
   * Instantiates a new FamilyTreeLayout with default values.
   */
  public FamilyTreeLayout()
  {
    super();

    this.alignment = VerticalNodeAlignment.CENTER;
    this.familyMembersSortingPolicy = FamilyMembersSortingPolicy.NO_SORTING;
    this.sequenceConstraintFactory = null;
    // Group nodes are not hidden by the base class stage, since applyLayoutCore hides, restores
    // and re-registers grouping itself.
    this.setHideGroupsStageEnabled(false);
    ((OrientationLayout)this.getOrientationLayout()).setMirrorMode(MirrorModes.fromOrdinal(MirrorModes.BOTTOM_TO_TOP.value() | MirrorModes.LEFT_TO_RIGHT.value()));
    this.topLayout = null;
  }

  /**
   * Gets the top layout algorithm for arranging the individuals-only graph. 
   * By default, a {@link HierarchicLayout} instance is used.
   * @see #setTopLayout(ILayoutAlgorithm)
   * @return the top layout algorithm
   */
  public ILayoutAlgorithm getTopLayout()
  {
    // Built lazily, so an alignment set before this call is applied here; later changes reach this
    // instance through setAlignment.
    if(this.topLayout == null) {
      HierarchicLayout hierarchicLayout = new HierarchicLayout();

      EdgeLayoutDescriptor layoutDescriptor = hierarchicLayout.getEdgeLayoutDescriptor();
      layoutDescriptor.setRoutingStyle(new RoutingStyle(EdgeRoutingStyle.ORTHOGONAL));
      layoutDescriptor.setMinimumFirstSegmentLength(60.0);
      layoutDescriptor.setMinimumLastSegmentLength(20.0);

      NodeLayoutDescriptor nodeLayoutDescriptor = hierarchicLayout.getNodeLayoutDescriptor();
      // Maps TOP, CENTER and BOTTOM to layer alignments 0, 0.5 and 1, the same values setAlignment
      // uses.
      switch(alignment) {

        case TOP: {
          nodeLayoutDescriptor.setLayerAlignment(0.0);
          break;
        }

        case CENTER: {
          nodeLayoutDescriptor.setLayerAlignment(0.5);
          break;
        }

        case BOTTOM: {
          nodeLayoutDescriptor.setLayerAlignment(1.0);
          break;
        }
      }
      this.topLayout = hierarchicLayout;
    }
    return this.topLayout;
  }

  /**
   * Specifies the top layout algorithm for arranging the individuals-only graph.
   * @see #getTopLayout()
   * @param value the top layout algorithm
   */
  public void setTopLayout(ILayoutAlgorithm value)
  {
    this.topLayout = value;
  }

  /**
   * Returns whether family members are not sorted and the top layout is a {@link HierarchicLayout}.
   * @return <code>true</code> if the hierarchical refinement steps are used; <code>false</code> otherwise 
   */
  final boolean usesHierarchicLayout()
  {
    // Any sorting policy turns off the hierarchical refinement, which means no port clearing,
    // mirroring or incremental second pass in FamilyOrderingStage and no from-sketch mode.
    if((!hierarchicSorting) || (familyMembersSortingPolicy != FamilyMembersSortingPolicy.NO_SORTING)) {
      return false;
    }

    // Going through getTopLayout creates the default layout if none was set. Only one wrapping
    // stage is unwrapped; deeper nesting is not looked through.
    ILayoutAlgorithm topLayout = this.getTopLayout();
    if(topLayout instanceof ILayoutStage) {
      topLayout = ((ILayoutStage)topLayout).getCoreLayout();
    }

    return topLayout instanceof HierarchicLayout;
  }

  /**
   * Gets the space between two nodes of the same family on the same horizontal level.
   * The default value is 30.
   * @return the space between the individual nodes of a family
   * @see #setSpacingBetweenFamilyMembers(double)
   */
  public double getSpacingBetweenFamilyMembers()
  {
    return this.spacingBetweenFamilyMembers;
  }

  /**
   * Specifies the space between two nodes of the same family on the same horizontal level.
   * The default value is 30.
   * @param value the space between the individual nodes of a family
   * @see #getSpacingBetweenFamilyMembers()
   */
  public void setSpacingBetweenFamilyMembers(double value)
  {
    // Negative spacing is rejected; zero is allowed.
    if(value < 0) {
      throw new IllegalArgumentException();
    }

    this.spacingBetweenFamilyMembers = value;
  }

  /**
   * Gets the vertical offset of family nodes that are placed below the individuals. The default value is 10.
   * @return the offset of the family nodes
   * @see #setOffsetForFamilyNodes(double)
   */
  public double getOffsetForFamilyNodes()
  {
    return this.offsetForFamilyNodes;
  }

  /**
   * Specifies the vertical offset of family nodes that are placed below the individuals. The default value is 10.
   * @param value the offset of the family nodes
   * @see #getOffsetForFamilyNodes()
   */
  public void setOffsetForFamilyNodes(double value)
  {
    if(value < 0) {
      throw new IllegalArgumentException();
    }

    this.offsetForFamilyNodes = value;
  }

  /**
   * Returns whether the family node of an individual without partner is placed below that individual.
   * @return <code>true</code> if the family node of a partnerless individual is placed below it; <code>false</code> otherwise 
   * @see #setPlacingPartnerlessBelowEnabled(boolean)
   */
  public boolean isPlacingPartnerlessBelowEnabled()
  {
    return this.placingPartnerlessBelow;
  }

  /**
   * Specifies whether the family node of an individual without partner is placed below that individual.
   * @see #isPlacingPartnerlessBelowEnabled()
   * @param value <code>true</code> if the family node of a partnerless individual is placed below it; <code>false</code> otherwise
   */
  public void setPlacingPartnerlessBelowEnabled(boolean value)
  {
    this.placingPartnerlessBelow = value;
  }

  /**
   * Returns whether family nodes should always be placed below their partner
   * nodes or only if their position implies crossings of edges. The default is 
   * <code>false</code>.
   * @see #setPlacingFamilyNodesAlwaysBelowEnabled(boolean)
   * @return <code>true</code> if family nodes are always placed below; <code>false</code> otherwise
   */
  public boolean isPlacingFamilyNodesAlwaysBelowEnabled()
  {
    return this.placingFamilyNodesAlwaysBelow;
  }

  /**
   * Specifies whether family nodes should always be placed below their partner
   * nodes or only if their position implies crossings of edges.
   * @see #isPlacingFamilyNodesAlwaysBelowEnabled()
   * @param value <code>true</code> if family nodes are always placed below; <code>false</code> otherwise
   */
  public void setPlacingFamilyNodesAlwaysBelowEnabled(boolean value)
  {
    this.placingFamilyNodesAlwaysBelow = value;
  }

  /**
   * Gets the vertical node alignment. The default is {@link VerticalNodeAlignment#CENTER}.
   * @return the vertical node alignment
   * @see #setAlignment(VerticalNodeAlignment)
   */
  public VerticalNodeAlignment getAlignment()
  {
    return this.alignment;
  }

  /**
   * Specifies the vertical alignment of the entire node structures.
   * @param value the vertical alignment of the node structures
   * @see #getAlignment()
   */
  public void setAlignment(VerticalNodeAlignment value)
  {
    double layerAlignment;
    // A null value throws NullPointerException from the switch before anything changes.
    switch(value) {

      case TOP: {
        layerAlignment = 0.0;
        break;
      }

      case CENTER: {
        layerAlignment = 0.5;
        break;
      }

      case BOTTOM: {
        layerAlignment = 1.0;
        break;
      }

      default: {
        throw new IllegalArgumentException("Unknown alignment.");
      }
    }
    // Only a top layout that is itself a HierarchicLayout is updated; a null top layout picks up
    // the value when getTopLayout creates it, and a wrapped one is left as it is.
    if(this.topLayout != null) {
      if(this.topLayout instanceof HierarchicLayout) {
        ((HierarchicLayout)this.topLayout).getNodeLayoutDescriptor().setLayerAlignment(layerAlignment);
      }
    }
    this.alignment = value;
  }

  @Override
  public void setParallelEdgeRouterEnabled(boolean value)
  {
    super.setParallelEdgeRouterEnabled(value);
  }

  @Override
  public void setSelfLoopRouterEnabled(boolean value)
  {
    super.setSelfLoopRouterEnabled(value);
  }

  /**
   * Gets the {@link FamilyMembersSortingPolicy}.
   * @see #setFamilyMembersSortingPolicy(FamilyMembersSortingPolicy)
   * @return the sorting policy
   */
  public FamilyMembersSortingPolicy getFamilyMembersSortingPolicy()
  {
    return this.familyMembersSortingPolicy;
  }

  /**
   * Sets the {@link FamilyMembersSortingPolicy}.
   * @see #getFamilyMembersSortingPolicy()
   * @param value the sorting policy
   */
  public void setFamilyMembersSortingPolicy(FamilyMembersSortingPolicy value)
  {
    // Only these five policies are stored; any other constant throws and the previous policy
    // stays.
    switch(value) {

      case NO_SORTING:
      case FEMALE_FIRST:
      case FEMALE_ALWAYS_FIRST:
      case MALE_FIRST:
      case MALE_ALWAYS_FIRST: {
        this.familyMembersSortingPolicy = value;
        break;
      }

      default: {
        throw new IllegalArgumentException();
      }
    }
  }

  /**
   * Collects the family out degrees. This value is required in order to determine the layout
   * structure.
   * @param graph the original unchanged graph.
   */
  private void collectFamilyOutDegrees(LayoutGraph graph)
  {
    // The map is replaced on each run and holds entries only for family nodes. This must run
    // before FamilyCoreLayout is constructed, because its comparator keeps a reference to this
    // map.
    this.familyOutDegrees = Maps.createHashedNodeMap();
    IDataProvider familyTypes = graph.getDataProvider(FamilyTreeLayout.FAMILY_TYPE_DPKEY);
    if (familyTypes != null) {
      INodeCursor nc = graph.getNodeCursor();
      while(nc.ok()) {
        Node n = nc.node();
        if (FamilyType.FAMILY.equals(familyTypes.get(n))) {
          this.familyOutDegrees.setInt(n, n.outDegree());
        }
        nc.next();
      }
    }
  }

  /**
   * Collects the family in degrees. This value is required in order to determine the layout
   * structure.
   * @param graph the original unchanged graph.
   */
  private void collectFamilyInDegrees(LayoutGraph graph)
  {
    // Read by FamilyCoreLayout's two-node case to tell a family with at most one partner from one
    // with two.
    this.familyInDegrees = Maps.createHashedNodeMap();
    IDataProvider familyTypes = graph.getDataProvider(FamilyTreeLayout.FAMILY_TYPE_DPKEY);
    if (familyTypes != null) {
      INodeCursor nc = graph.getNodeCursor();
      while(nc.ok()) {
        Node n = nc.node();
        if (FamilyType.FAMILY.equals(familyTypes.get(n))) {
          this.familyInDegrees.setInt(n, n.inDegree());
        }
        nc.next();
      }
    }
  }

  /**
   * Arranges the given graph.
   * @param graph the graph to be arranged.
   */
  @Override public void applyLayoutCore(LayoutGraph graph)
  {
    // Family types are required; without them the run stops before the graph is changed.
    if(graph.getDataProvider(FAMILY_TYPE_DPKEY) == null) {
      throw new IllegalStateException("DataProvider " + FAMILY_TYPE_DPKEY + " is not registered to the graph.");
    }

    // groupHider holds the user group nodes and any extra group nodes built below, and
    // ProviderRestoreStage shows them only while the inner layout runs; edgeHider keeps edges
    // between group and non-group nodes out of the family layout until the final routing.
    LayoutGraphHider groupHider = new LayoutGraphHider(graph);

    // input data providers
    IDataProvider groupIdMap = graph.getDataProvider(GroupingKeys.GROUP_DPKEY);
    IDataProvider parentIdMap = graph.getDataProvider(GroupingKeys.PARENT_NODE_ID_DPKEY);
    IDataProvider idMap = graph.getDataProvider(GroupingKeys.NODE_ID_DPKEY);
    IDataProvider groupNodeInsetsMap = graph.getDataProvider(GroupingKeys.GROUP_NODE_INSETS_DPKEY);
    LayoutGraphHider edgeHider = new LayoutGraphHider(graph);
    IEdgeMap forcedEdgeMask = null;
    // Local copies of the user grouping, handed to ProviderRestoreStage: group flag, parent id,
    // own id and insets per node.
    INodeMap groupFlags = Maps.createHashedNodeMap();
    INodeMap parentIdMapImpl = Maps.createHashedNodeMap();
    INodeMap idMapImpl = Maps.createHashedNodeMap();
    INodeMap groupNodeInsets = Maps.createHashedNodeMap();
    // Maps a user group's id to its node, so the code below can climb from a node to its enclosing
    // group through parentIdMap and then this map.
    IDataMap individualsMap = Maps.createHashedDataMap();
    NodeList movedGroups = null;

    // Degrees are taken before createGroups adds temporary nodes, and the FamilyCoreLayout created
    // below captures the out-degree map.
    this.collectFamilyOutDegrees(graph);
    this.collectFamilyInDegrees(graph);
    boolean hasCrossingEdges;
    if(groupIdMap != null) {
      forcedEdgeMask = graph.createEdgeMap();
      hasCrossingEdges = false;

      // hide the edges that connect grouped and ungrouped nodes
      IEdgeCursor ec = graph.getEdgeCursor();
      while(ec.ok()) {
        Edge e = ec.edge();
        // GROUP_DPKEY flags group nodes, so an edge is masked and hidden exactly when one end is a
        // group node and the other is not; edges between two group nodes or two ordinary nodes
        // stay.
        if (groupIdMap.getBool(e.source()) != groupIdMap.getBool(e.target())) {
          forcedEdgeMask.setBool(e, true);
          edgeHider.hide(e);
          hasCrossingEdges = true;
        }
        else {
          forcedEdgeMask.setBool(e, false);
        }
        ec.next();
      }

      // With no such edge the mask is dropped, which later skips the separate routing step.
      if(!hasCrossingEdges) {
        graph.disposeEdgeMap(forcedEdgeMask);
        forcedEdgeMask = null;
      }

      INodeCursor nc = graph.getNodeCursor();
      while(nc.ok()) {
        Node n = nc.node();
        // Each user group node is hidden for the family layout, and its grouping data is copied to
        // the local maps before the providers are removed from the graph.
        if (groupIdMap.getBool(n)) {
          individualsMap.set(idMap.get(n), n);
          groupHider.hide(n);
          groupFlags.setBool(n, true);
          parentIdMapImpl.set(n, parentIdMap.get(n));
          idMapImpl.set(n, idMap.get(n));
          groupNodeInsets.set(n, groupNodeInsetsMap != null ? groupNodeInsetsMap.get(n) : null);
        }
        nc.next();
      }
      // remove the grouping providers from the graph
      if(groupIdMap != null) graph.removeDataProvider(GroupingKeys.GROUP_DPKEY);
      if(parentIdMap != null) graph.removeDataProvider(GroupingKeys.PARENT_NODE_ID_DPKEY);
      if(idMap != null) graph.removeDataProvider(GroupingKeys.NODE_ID_DPKEY);
      if(groupNodeInsetsMap != null) graph.removeDataProvider(GroupingKeys.GROUP_NODE_INSETS_DPKEY);
    }
    // Built after the degree maps exist; passed to configureEdges so createGroups can map block
    // members to it.
    FamilyCoreLayout coreLayout = new FamilyCoreLayout(this);
    // Registers port constraints, port group ids and the temporary grouping; from here on the
    // grouping keys on the graph describe the temporary blocks, not the user's groups.
    this.configureEdges(graph, coreLayout);

    // create the intermediate group nodes, merge duplicate nodes

    GroupingSupport groupingSupport;
    if (groupIdMap != null) {
      // This GroupingSupport reads the temporary grouping from createGroups, so isGroupNode is
      // true only for block nodes; user group nodes are hidden and not visited.
      groupingSupport = new GroupingSupport(graph);

      INodeCursor nc = graph.getNodeCursor();
      while(nc.ok()) {
        Node n = nc.node();
        if (!groupingSupport.isGroupNode(n)) {
          // Ordinary nodes keep their user parent and id in the maps that ProviderRestoreStage
          // will register.
          groupFlags.setBool(n, false);
          parentIdMapImpl.set(n, parentIdMap.get(n));
          idMapImpl.set(n, idMap.get(n));
        }
        else {
          // Collects block members whose user parent id is non-null and differs, by reference,
          // from those already collected, giving one representative per user group the block
          // touches.
          ArrayList mergedNodes = new ArrayList();
          groupFlags.setBool(n, false);
          for (Iterator it = groupingSupport.getChildren(n).iterator(); it.hasNext();) {
            Node frontNode = (Node)it.next();
            Object frontParentId = parentIdMap.get(frontNode);

            if (frontParentId != null) {
              for (int i = 0; i < mergedNodes.size(); i++) {
                if (frontParentId == parentIdMap.get(mergedNodes.get(i))) {
                  frontParentId = null;
                  break;
                }
              }
              if (frontParentId != null) {
                mergedNodes.add(frontNode);
              }
            }
          }

          // A block with no grouped member takes the user parent and id of its first child.
          if (mergedNodes.size() == 0) {
            Node anchor = groupingSupport.getChildren(n).firstNode();
            parentIdMapImpl.set(n, parentIdMap.get(anchor));
            idMapImpl.set(n, idMap.get(anchor));
          }
          else {
            parentIdMapImpl.set(n, parentIdMap.get(mergedNodes.get(0)));
            idMapImpl.set(n, idMap.get(mergedNodes.get(0)));
          }

          // The block touches several user groups. Entries whose user group is the direct parent
          // of another entry's user group are removed; if more than one entry then remains, an
          // extra group node is built to hold them.
          if (mergedNodes.size() > 1) {
            //remove multiple ID entries for one individual
            for (int i = 0; i < mergedNodes.size(); i++) {
              Node newPartner = (Node)individualsMap.get(parentIdMap.get(mergedNodes.get(i)));
              for (int j = 0; j < mergedNodes.size(); j++) {
                if (idMap.get(individualsMap.get(parentIdMap.get(mergedNodes.get(j)))).equals(parentIdMap.get(newPartner))) {
                  mergedNodes.remove(j);
                }
              }
            }

            parentIdMapImpl.set(n, parentIdMap.get(mergedNodes.get(0)));
            idMapImpl.set(n, idMap.get(mergedNodes.get(0)));

            if (mergedNodes.size() > 1) {
              if(movedGroups == null) {
                movedGroups = new NodeList();
              }

              // The extra group node uses itself as its id and is hidden together with the user
              // groups, so it exists only while ProviderRestoreStage shows it and is deleted after
              // the layout.
              Node movedGroup = graph.createNode();
              movedGroups.add(movedGroup);
              groupFlags.setBool(movedGroup, true);
              idMapImpl.set(movedGroup, movedGroup);

              // walk up the ancestors of the first entry until one shares its parent with an ancestor of entry r
              for (int r = 1; r < mergedNodes.size(); r++) {
                // For each entry r, the climbs from entry 0 and from entry r stop where both reach
                // nodes in the same enclosing group; entries 0 to r-1 become the node on entry 0's
                // side and entry r the one on its own side. Example: member a in G1 and member b
                // in G2, with G1 and G2 both in G, end as entries G1 and G2.
                Node lastIndividual = (Node)mergedNodes.get(0);
                boolean commonParentFound = false;

                while (lastIndividual != null) {
                  Node newFamily = (Node)individualsMap.get(parentIdMap.get(lastIndividual));
                  Node candidateIndividual = (Node)mergedNodes.get(r);

                  while (candidateIndividual != null) {
                    Node candidateParent = (Node)individualsMap.get(parentIdMap.get(candidateIndividual));
                    if (candidateParent == newFamily) {
                      if (mergedNodes.get(0) != lastIndividual) {
                        for (int c = 0; c < r; c++) {
                          mergedNodes.set(c, lastIndividual);
                        }
                      }
                      mergedNodes.set(r, candidateIndividual);
                      commonParentFound = true;
                      break;
                    }
                    candidateIndividual = candidateParent;
                  }

                  if (commonParentFound) {
                    break;
                  }

                  for (int c = 0; c < r; c++) {
                    mergedNodes.set(c, lastIndividual);
                  }
                  lastIndividual = newFamily;
                }
              }

              // The representatives now hang under the extra group, which takes the place of entry
              // 0 in its enclosing group.
              for (int q = 0; q < mergedNodes.size(); q++) {
                parentIdMapImpl.set(mergedNodes.get(q), movedGroup);
              }

              parentIdMapImpl.set(movedGroup, parentIdMap.get(mergedNodes.get(0)));
              groupHider.hide(movedGroup);
            }
          }
        }
        nc.next();
      }

      groupingSupport.dispose();
    }

    // create core layout for blocks
    EdgePointStage edgePointStage = new EdgePointStage(this, this.getTopLayout());
    ProviderRestoreStage providerRestoreStage = new ProviderRestoreStage(groupHider, groupIdMap, groupFlags, parentIdMapImpl, idMapImpl, groupNodeInsets, edgePointStage);

    LayoutMultiplexer coreLayoutMux = new LayoutMultiplexer();
    coreLayoutMux.setCoreLayout(providerRestoreStage);

    RecursiveGroupLayout coreLayout2 = new RecursiveGroupLayout(coreLayoutMux);
    // From-sketch mode is on exactly when FamilyOrderingStage will make its two passes.
    coreLayout2.setFromSketchModeEnabled(this.usesHierarchicLayout());

    // Cleanup runs even if the layout throws: temporary providers, edge maps and the sequence
    // constraint factory go first, then the user's grouping providers are registered again.
    try {
      FamilyOrderingStage stage = new FamilyOrderingStage(this, coreLayout2, coreLayout, edgePointStage);
      stage.applyLayout(graph);
    }
    finally {
      // clean up the structures
      disposeMaps(graph);

      if (groupIdMap != null) graph.addDataProvider(GroupingKeys.GROUP_DPKEY, groupIdMap);
      if (parentIdMap != null) graph.addDataProvider(GroupingKeys.PARENT_NODE_ID_DPKEY, parentIdMap);
      if (idMap != null) graph.addDataProvider(GroupingKeys.NODE_ID_DPKEY, idMap);
      if (groupNodeInsetsMap != null) graph.addDataProvider(GroupingKeys.GROUP_NODE_INSETS_DPKEY, groupNodeInsetsMap);
    }

    // Brings back user group nodes and the extra group nodes; the extra ones are then deleted,
    // having existed only for the layout.
    groupHider.unhideAll();

    // remove the temporary group nodes
    if(movedGroups != null) {
      for (int i = 0; i < movedGroups.size(); i++) {
        graph.removeNode((Node)movedGroups.get(i));
      }
      movedGroups = null;
    }

    // Edges masked at the start come back only now, after all nodes are placed.
    edgeHider.unhideAll();

    // Deletes the temporary block group nodes made by createGroups; groupList and groupNodeList
    // have the same length.
    if (groupList != null) {
      for (int i = 0; i < groupList.size(); i++) {
        graph.removeNode((Node)groupNodeList.get(i));
      }
    }
    // Only the masked edges between group and non-group nodes are routed here, selected through
    // AFFECTED_EDGES_DPKEY; the key and the mask are removed even if routing fails.
    if (forcedEdgeMask != null) {
      // route the edges between groups
      graph.addDataProvider(ChannelEdgeRouter.AFFECTED_EDGES_DPKEY, forcedEdgeMask);
      OrthogonalPatternEdgeRouter router = new OrthogonalPatternEdgeRouter();
      router.setAffectedEdgesDpKey(ChannelEdgeRouter.AFFECTED_EDGES_DPKEY);
      try {
        router.applyLayout(graph);
      }
      finally {
        graph.removeDataProvider(ChannelEdgeRouter.AFFECTED_EDGES_DPKEY);
        graph.disposeEdgeMap(forcedEdgeMask);
      }
    }
  }

  /**
   * Configures the edges for the hierarchical arrangement of the graph.
   * @param graph the graph to be arranged
   * @param coreLayout the layout algorithm to be used for the layout.
   */
  private void configureEdges(LayoutGraph graph, ILayoutAlgorithm coreLayout)
  {
    IDataProvider familyTypes = graph.getDataProvider(FAMILY_TYPE_DPKEY);
    // The edge maps must exist before createGroups runs, because its call into collectComponents
    // already writes port constraints.
    sourceGroupIds = graph.createEdgeMap();
    targetGroupIds = graph.createEdgeMap();
    sourcePortConstraints = graph.createEdgeMap();
    targetPortConstraints = graph.createEdgeMap();

    // Sorting needs sequence constraints. The top layout is read through getTopLayout, so the
    // default one is created here if needed.
    if((this.getTopLayout() instanceof HierarchicLayout) && (familyMembersSortingPolicy != FamilyMembersSortingPolicy.NO_SORTING)) {
      sequenceConstraintFactory = ((HierarchicLayout)this.getTopLayout()).createSequenceConstraintFactory(graph);
    }
    // Builds parentNodeIds, which the port group loop below reads.
    this.createGroups(graph, coreLayout);

    for (INodeCursor ncRandomAccess = graph.getNodeCursor(); ncRandomAccess.ok(); ncRandomAccess.next()) {
      Node family = ncRandomAccess.node();
      if (FamilyType.FAMILY.equals(familyTypes.get(family))) {
        Node firstIndividual = null;
        // Each out-edge of a family leads to a child: it leaves the bottom center of the family
        // node and enters the child at its top center, both fixed as strong constraints.
        for (IEdgeCursor ecOut = family.getOutEdgeCursor(null); ecOut.ok(); ecOut.next()) {
            Node secondIndividual = ecOut.edge().target();
            if (firstIndividual == null) {
              firstIndividual = secondIndividual;
            }
            graph.setSourcePointRel(ecOut.edge(), new YPoint(0, graph.getNodeLayout(ecOut.edge().source()).getHeight() / 2));
            graph.setTargetPointRel(ecOut.edge(), new YPoint(0, -graph.getNodeLayout(ecOut.edge().target()).getHeight() / 2));
            sourcePortConstraints.set(ecOut.edge(), PortConstraint.create(PortSide.SOUTH, true));
            targetPortConstraints.set(ecOut.edge(), PortConstraint.create(PortSide.NORTH, true));

            // Every child after the first is ordered relative to the first child. Example with
            // MALE_FIRST: for a male child placeMaleFirst equals the male test, so it is placed
            // before the first child, while a non-male child is placed after it.
            if ((sequenceConstraintFactory != null) && (firstIndividual != secondIndividual)) {
              boolean placeMaleFirst = ((familyMembersSortingPolicy == FamilyMembersSortingPolicy.MALE_ALWAYS_FIRST) || (familyMembersSortingPolicy == FamilyMembersSortingPolicy.MALE_FIRST));
              if (placeMaleFirst != FamilyType.MALE.equals(familyTypes.get(secondIndividual))) {
                sequenceConstraintFactory.addPlaceAfterConstraint(firstIndividual, secondIndividual);
              }
              else {
                sequenceConstraintFactory.addPlaceBeforeConstraint(firstIndividual, secondIndividual);
              }
            }
          }
        // assign port group ids to the out edges of the family
        ArrayList groupEntryPoints = new ArrayList();
        // All out-edges of one family share a source port group, e.g. "CG12" for the family with
        // index 12, so they are bundled at the family node.
        String id = "CG" + family.index();

        for (IEdgeCursor outEdges = family.getOutEdgeCursor(null); outEdges.ok(); outEdges.next()) {
          Edge e = outEdges.edge();
          sourceGroupIds.set(e, id);

          Object newParentId = parentNodeIds.get(e.target());

          // Within one family, only the first edge into each temporary group gets the target group
          // id; edges to children that belong to no temporary group always get it.
          if ((newParentId != null) && groupEntryPoints.indexOf(newParentId) != -1) {
            continue;
          }
          targetGroupIds.set(e, id);
          if (newParentId != null) {
            groupEntryPoints.add(newParentId);
          }
        }
      }
    }

    graph.addDataProvider(PortConstraintKeys.SOURCE_GROUP_ID_DPKEY, sourceGroupIds);
    graph.addDataProvider(PortConstraintKeys.TARGET_GROUP_ID_DPKEY, targetGroupIds);
    graph.addDataProvider(PortConstraintKeys.SOURCE_PORT_CONSTRAINT_DPKEY, sourcePortConstraints);
    graph.addDataProvider(PortConstraintKeys.TARGET_PORT_CONSTRAINT_DPKEY, targetPortConstraints);
  }

  /**
   * Creates the group nodes for the graph.
   * @param graph the graph to be arranged.
   * @param coreLayout the core layout to be used for the layout.
   */
  private void createGroups(LayoutGraph graph, ILayoutAlgorithm coreLayout)
  {
    // visitedNodes is sized here, before any group node is created, so it covers only the input
    // nodes.
    visitedNodes = new boolean[graph.nodeCount()];
    groupList = new ArrayList();
    ArrayList tempStrings = new ArrayList();
    groupNodeList = new NodeList();
    this.nodeIds = graph.createNodeMap();
    parentNodeIds = graph.createNodeMap();
    groupNodeFlags = graph.createNodeMap();
    coreLayoutMap = graph.createNodeMap();
    groupInsets = graph.createNodeMap();

    for(INodeCursor ncRA = graph.getNodeCursor(); ncRA.ok(); ncRA.next()) {
      NodeList connectivityGroup = new NodeList();
      Node misc = ncRA.node();
      // Every input node gets an id such as "n5" for index 5.
      nodeIds.set(misc, "n" + misc.index());
      // The flood fill follows partner links only, from a family to its partners and from an
      // individual to its families. A node already visited yields an empty list, so each
      // partner-connected block is collected once.
      if (FamilyType.FAMILY.equals(graph.getDataProvider(FAMILY_TYPE_DPKEY).get(misc))) {
        //flood family: group all persons with their respective family
        this.collectParents(misc, connectivityGroup);
      }
      else {
        this.collectChildren(misc, connectivityGroup);
      }
      ArrayList connectivityGroups = new ArrayList();
      connectivityGroups.add(connectivityGroup);
      // The block is split wherever it holds both a child and that child's parent family; the
      // block list itself stays in connectivityGroups and shrinks in place.
      this.collectComponents(connectivityGroup, connectivityGroups);

      for (int i = 0, siz = connectivityGroups.size(); i < siz; i++) {
        NodeList subGraphList = (NodeList)connectivityGroups.get(i);

        // every group with more than one node gets a group node
        if (subGraphList.size() > 1) {
          // Blocks of one node get no group node. The id joins member indices, e.g. members 3, 4
          // and 7 give "GN3/4/7/".
          StringBuilder sb = new StringBuilder("GN");
          for (int g = 0; g < subGraphList.size(); g++) {
            sb.append(String.valueOf(((Node)subGraphList.get(g)).index()));
            sb.append('/');
          }
          tempStrings.add(sb.toString());
          groupList.add(subGraphList);
        }
      }
    }

    // One group node per block; the members and the group share one zero insets object, which
    // FamilyCoreLayout may replace per member.
    for (int n = 0; n < groupList.size(); n++) {
      YInsets insets = YInsets.fromTLBR(0, 0, 0, 0);

      Node group = graph.createNode();
      NodeList members = (NodeList)groupList.get(n);
      groupNodeList.add(group);

      for (int i = 0; i < members.size(); i++) {
        Node member = (Node)members.get(i);
        parentNodeIds.set(member, tempStrings.get(n));

        coreLayoutMap.set(member, coreLayout);
        groupInsets.set(member, insets);
      }

      groupInsets.set(group, insets);
      groupNodeFlags.setBool(group, true);
      nodeIds.set(group, tempStrings.get(n));
    }

    // These providers take over the grouping keys for the rest of the run; disposeMaps removes
    // them.
    graph.addDataProvider(GroupingKeys.NODE_ID_DPKEY, nodeIds);
    graph.addDataProvider(GroupingKeys.PARENT_NODE_ID_DPKEY, parentNodeIds);
    graph.addDataProvider(GroupingKeys.GROUP_DPKEY, groupNodeFlags);
    graph.addDataProvider(GroupingKeys.GROUP_NODE_INSETS_DPKEY, groupInsets);
    graph.addDataProvider(LayoutMultiplexer.LAYOUT_DPKEY, coreLayoutMap);
  }

  /**
   * Collects the parents of the given node.
   * @param sourceNode the node whose parents should be collected.
   * @param coll the list to add to
   */
  private void collectParents(Node sourceNode, NodeList coll)
  {
    // Called with the successor of an individual, so a non-family node here means two individuals
    // are linked and the graph is rejected. A family with more than two partners is rejected on
    // the third, after that partner has been flooded.
    int parentCount = 0;
    if (FamilyType.FAMILY.equals(sourceNode.getGraph().getDataProvider(FAMILY_TYPE_DPKEY).get(sourceNode))) {
      if (visitedNodes[sourceNode.index()]) {
        return;
      }

      coll.add(sourceNode);
      visitedNodes[sourceNode.index()] = true;
      for (INodeCursor ncReversed = sourceNode.getPredecessorCursor(); ncReversed.ok(); ncReversed.next()) {
        //find parent nodes
        this.collectChildren(ncReversed.node(), coll);
        parentCount++;

        if (parentCount > 2) {
          throw new InvalidGraphStructureException("Family node has more than two parent nodes");
        }
      }
    }
    else {
      throw new InvalidGraphStructureException("Direct link between two individuals");
    }
  }

  /**
   * Collects the children of the given node.
   * @param parent the node whose children should be collected.
   * @param coll the list to add to
   */
  private void collectChildren(Node parent, NodeList coll)
  {
    // Called with a starting individual or a predecessor of a family node; a family node here
    // means one family links directly to another.
    if (!FamilyType.FAMILY.equals(parent.getGraph().getDataProvider(FAMILY_TYPE_DPKEY).get(parent))) {
      if (visitedNodes[parent.index()]) {
        return;
      }

      coll.add(parent);
      visitedNodes[parent.index()] = true;
      for (INodeCursor ncReversed = parent.getSuccessorCursor(); ncReversed.ok(); ncReversed.next()) {
        this.collectParents(ncReversed.node(), coll);
      }
    }
    else {
      throw new InvalidGraphStructureException("Direct link between two family nodes");
    }
  }

  /**
   * Splits the given nodes into groups. An individual that is a child of a family node in the list is moved
   * to a new group together with the families it is a partner in; the remaining nodes and the new group are
   * processed recursively and the new group is added to the given list.
   * @param leafNodes the nodes to split
   * @param groups the list that collects the groups
   */
  private void collectComponents(NodeList leafNodes, ArrayList groups)
  {
    // root will index an individual and originalRoot the family it descends from; both stay -1
    // until a family with a child in the same list is found.
    int root = -1;
    int originalRoot = -1;

    // find a family node with a child in the list
    for (int i = 0; i < leafNodes.size(); ++i) {
      Node superNode = (Node)leafNodes.get(i);
      if (FamilyType.FAMILY.equals(superNode.getGraph().getDataProvider(FAMILY_TYPE_DPKEY).get(superNode))) {
        for (INodeCursor nc = superNode.getSuccessorCursor(); nc.ok(); nc.next()) {
          root = leafNodes.indexOf(nc.node());
          if (root > -1) {
            break;
          }
        }

        if (root > -1) {
          originalRoot = i;
          break;
        }
      }
    }

    // No parent family and child share this list, so it needs no split.
    if (root == -1) {
      return;
    }

    // Here child holds the family node and parent the individual that descends from it; parent and
    // every family it is a partner in move to nextGroup.
    NodeList nextGroup = new NodeList();
    Node child = (Node)leafNodes.get(originalRoot);
    Node parent = (Node)leafNodes.get(root);

    // families whose other partner is not conflicting
    NodeList siblings = new NodeList();

    leafNodes.remove(parent);
    nextGroup.add(parent);

    for (INodeCursor parentIterator = parent.getSuccessorCursor(); parentIterator.ok(); parentIterator.next()) {
      Node family = parentIterator.node();
      leafNodes.remove(family);
      nextGroup.add(family);

      for (INodeCursor it2 = family.getPredecessorCursor(); it2.ok(); it2.next()) {
        Node partner = it2.node();
        if (partner != parent) {
          // A partner that isConflicting reports is moved along with the family and everything
          // reachable from it; otherwise the partner stays and the family is noted in siblings.
          if(this.isConflicting(family, partner, child, parent)) {
            this.collectReachable(family, leafNodes, nextGroup);
          }
          else {
            siblings.add(family);
          }
        }
      }
    }

    // free the ports of the edges from the other partners
    for (INodeCursor nc = siblings.nodes(); nc.ok(); nc.next()) {
      // In sibling families, edges from partners other than parent lose their fixed ports: both
      // points go to node centers and both sides become ANY.
      for (IEdgeCursor itEdge = nc.node().getInEdgeCursor(null); itEdge.ok(); itEdge.next()) {
        Node source = itEdge.edge().source();
        if (source != parent) {
          LayoutGraph graph = (LayoutGraph)parent.getGraph();
          graph.setSourcePointRel(itEdge.edge(), new YPoint(0.0, 0.0));
          graph.setTargetPointRel(itEdge.edge(), new YPoint(0.0, 0.0));
          sourcePortConstraints.set(itEdge.edge(), PortConstraint.create(PortSide.ANY, true));
          targetPortConstraints.set(itEdge.edge(), PortConstraint.create(PortSide.ANY, true));
        }
      }
    }

    // Both halves may still contain a child with its parent family, so each is split again;
    // nextGroup is added after its own sub-groups.
    collectComponents(leafNodes, groups);
    collectComponents(nextGroup, groups);
    groups.add(nextGroup);
  }

  /**
   * collectComponents passes, in order, the family, its other partner, the family the individual
   * descends from, and the individual itself; a fresh set of visited pairs starts each check.
   */
  private boolean isConflicting(Node parent, Node mother, Node partner, Node child)
  {
    return this.isConflictingRec(parent, mother, partner, child, new HashSet());
  }

  /**
   * Walks from a partner to its other families and their other partners. Returns false once a
   * walked family is the argument partner or a deeper call returns false; returns true on meeting
   * the argument child as a partner, on a pair already visited, or when the walk runs out.
   */
  private boolean isConflictingRec(Node parent, Node mother, Node partner, Node child, Set<Object> joined)
  {
    NodePair candidate = new NodePair(parent, mother);
    // The visited set stops cycles through partner links; NodePair compares both nodes by
    // identity.
    if (!joined.add(candidate)) {
      // pair already visited
      return true;
    }

    for (INodeCursor nc = mother.getSuccessorCursor(); nc.ok(); nc.next()) {
      Node ancestor = nc.node();
      if (ancestor != parent) {
        if (ancestor == partner) {
          return false;
        }

        for (INodeCursor legalMum = ancestor.getPredecessorCursor(); legalMum.ok(); legalMum.next()) {
          Node mat = legalMum.node();
          if (mat == mother) {
            continue;
          }

          if (mat == child) {
            return true;
          }
          if (!this.isConflictingRec(ancestor, mat, partner, child, joined)) {
            return false;
          }
        }
      }
    }
    return true;
  }

  /**
   * Moves the predecessors of the given node that are contained in currentNodeList and, recursively,
   * their successors from currentNodeList to nextNodeList.
   * @param startNode the node to start from
   * @param currentNodeList the list to take the nodes from
   * @param nextNodeList the list to add the nodes to
   * */
  private void collectReachable(Node startNode, NodeList currentNodeList, NodeList nextNodeList)
  {
    // Only predecessors still in currentNodeList move, so each node moves once. Example: partner P
    // of family F, with another family G: P and G move, then G's other partners and their families
    // follow.
    for (INodeCursor nc = startNode.getPredecessorCursor(); nc.ok(); nc.next()) {
      Node currentFamilyNode = nc.node();
      if (currentNodeList.indexOf(currentFamilyNode) < 0) {
        continue;
      }
      currentNodeList.remove(currentFamilyNode);
      nextNodeList.add(currentFamilyNode);

      for (INodeCursor currentFamilyIt = currentFamilyNode.getSuccessorCursor(); currentFamilyIt.ok(); currentFamilyIt.next()) {
        Node currentFamily = currentFamilyIt.node();
        int pos = currentNodeList.indexOf(currentFamily);
        if (pos > -1) {
          currentNodeList.remove(currentFamily);
          nextNodeList.add(currentFamily);
          collectReachable(currentFamily, currentNodeList, nextNodeList);
        }
      }
    }
  }

  /**
   * Cleanup of the mappings and providers
   * @param graph the layout graph.
   */
  private void disposeMaps(LayoutGraph graph)
  {
    // Each map is removed from its key and disposed only if it was created, so cleanup also works
    // after a run that threw early; fields are set to null afterwards.
    if (this.sourceGroupIds != null) {
      graph.removeDataProvider(PortConstraintKeys.SOURCE_GROUP_ID_DPKEY);
      graph.disposeEdgeMap(sourceGroupIds);
      this.sourceGroupIds = null;
    }

    if (this.targetGroupIds != null) {
      graph.removeDataProvider(PortConstraintKeys.TARGET_GROUP_ID_DPKEY);
      graph.disposeEdgeMap(targetGroupIds);
      this.targetGroupIds = null;
    }

    if (this.sourcePortConstraints != null) {
      graph.removeDataProvider(PortConstraintKeys.SOURCE_PORT_CONSTRAINT_DPKEY);
      graph.disposeEdgeMap(sourcePortConstraints);
      this.sourcePortConstraints = null;
    }

    if (this.targetPortConstraints != null) {
      graph.removeDataProvider(PortConstraintKeys.TARGET_PORT_CONSTRAINT_DPKEY);
      graph.disposeEdgeMap(targetPortConstraints);
      this.targetPortConstraints = null;
    }

    if (this.groupInsets != null) {
      graph.removeDataProvider(GroupingKeys.GROUP_NODE_INSETS_DPKEY);
      graph.disposeNodeMap(groupInsets);
      this.groupInsets = null;
    }

    if (this.coreLayoutMap != null) {
      graph.removeDataProvider(LayoutMultiplexer.LAYOUT_DPKEY);
      graph.disposeNodeMap(coreLayoutMap);
      this.coreLayoutMap = null;
    }

    if (this.nodeIds != null) {
      graph.removeDataProvider(GroupingKeys.NODE_ID_DPKEY);
      graph.disposeNodeMap(nodeIds);
      this.nodeIds = null;
    }

    if (this.parentNodeIds != null) {
      graph.removeDataProvider(GroupingKeys.PARENT_NODE_ID_DPKEY);
      graph.disposeNodeMap(parentNodeIds);
      this.parentNodeIds = null;
    }

    if (this.groupNodeFlags != null) {
      graph.removeDataProvider(GroupingKeys.GROUP_DPKEY);
      graph.disposeNodeMap(groupNodeFlags);
      this.groupNodeFlags = null;
    }

    if (this.sequenceConstraintFactory != null) {
      sequenceConstraintFactory.dispose();
      this.sequenceConstraintFactory = null;
    }
  }

  /**
   * The core layout of the family tree.
   */
  static class FamilyCoreLayout implements ILayoutAlgorithm
  {
    /**
     * Set by FamilyOrderingStage for its second pass, where a block keeps its current
     * left-to-right order instead of being rebuilt.
     */
    private boolean sketchMode;
    private FamilyTreeLayout.FamilyCoreLayout.IntPairComparator nodeOrder;
    /**
     * Subtree size per family, filled in collectReachableNodes and used as the primary sort key.
     */
    private INodeMap depthMap;
    private final FamilyTreeLayout owner;

    /**
     * Instantiates a new family core layout.
     * @param owner The family tree layout
     */
    FamilyCoreLayout(FamilyTreeLayout owner)
    {
      this.owner = owner;
      this.sketchMode = false;
      this.depthMap = Maps.createHashedNodeMap();
      // Captures owner.familyOutDegrees now, so the owner must have collected the degrees before
      // this constructor runs.
      this.nodeOrder = new FamilyTreeLayout.FamilyCoreLayout.IntPairComparator(this, this.depthMap, this.owner.familyOutDegrees);
    }

    public boolean isSketchMode()
    {
      return this.sketchMode;
    }

    public void setSketchMode(boolean value)
    {
      this.sketchMode = value;
    }

    @Override
    public void applyLayout(LayoutGraph graph)
    {
      // A single node needs no arrangement. Two nodes with placingPartnerlessBelow, where neither
      // has two or more in-edges recorded as a family, are handled as one individual with its own
      // family.
      if(graph.nodeCount() == 1) {
        return;
      }
      else if(((graph.nodeCount() == 2) && (this.owner.placingPartnerlessBelow) && ((this.owner.familyInDegrees.getInt(graph.firstNode()) < 2) && (this.owner.familyInDegrees.getInt(graph.lastNode()) < 2)))) {
        //check whether we have a single partner only
        Node standingAlone = null;
        Node familyNode = null;

        INodeCursor nc = graph.getNodeCursor();
        while(nc.ok()) {
          Node n = nc.node();
          if(!FamilyType.FAMILY.equals(graph.getDataProvider(FAMILY_TYPE_DPKEY).get(n))) {
            standingAlone = n;
          }
          else {
            familyNode = n;
          }

          nc.next();
        }

        // The individual goes at (-w/2, 0) with its family centered beneath it. Example:
        // individual 60 by 40, family 10 by 10, offset 10: individual at (-30, 0), family at (-5,
        // 50).
        if(!((standingAlone == null) || (familyNode == null))) {
          INodeLayout standingAloneLayout = graph.getNodeLayout(standingAlone);
          INodeLayout familyNodeLayout = graph.getNodeLayout(familyNode);

          standingAloneLayout.setLocation(-standingAloneLayout.getWidth() / 2.0, 0.0);
          familyNodeLayout.setLocation(-familyNodeLayout.getWidth() / 2.0, standingAloneLayout.getHeight() + this.owner.offsetForFamilyNodes);

          // The edges into the family lose their bends and connect center to center.
          IEdgeCursor ec = familyNode.getInEdgeCursor(null);
          while(ec.ok()) {
            IEdgeLayout currentEdgeLayout = graph.getEdgeLayout(ec.edge());
            currentEdgeLayout.clearPoints();
            currentEdgeLayout.setSourcePoint(new YPoint(0, 0));
            currentEdgeLayout.setTargetPoint(new YPoint(0, 0));
            ec.next();
          }

          YInsets insets = (YInsets)this.owner.groupInsets.get(standingAlone);
          // The bottom inset becomes minus the offset plus the family height, truncated to int:
          // -(10 + 10) = -20 in the example above.
          YInsets groupInsets = YInsets.fromTLBR(insets.top, insets.left, (int)((-this.owner.offsetForFamilyNodes) - graph.getNodeLayout(familyNode).getHeight()), insets.right);
          this.owner.groupInsets.set(standingAlone, groupInsets);
          return;
        }
      }

      NodeList sketchLayoutNodes = new NodeList();

      NodeList partners;
      NodeList children;

      // Sketch mode keeps the order from the previous pass by sorting on center x; otherwise the
      // order is built outward from the individual with the most families.
      if(sketchMode) {
        sketchLayoutNodes.addAll(graph.getNodeCursor());
        sketchLayoutNodes.sort(new FamilyTreeLayout.FamilyCoreLayout.CenterXComparator(this, graph));

        partners = new NodeList();
        children = new NodeList();
      }
      else {
        partners = new NodeList();
        children = new NodeList();

        // In this block partners holds individuals and children holds family nodes; both are
        // replaced by new lists after ordering, and the roles swap below.
        for(INodeCursor nc = graph.getNodeCursor(); nc.ok(); nc.next()) {
          Node member = nc.node();
          if(!FamilyType.FAMILY.equals(graph.getDataProvider(FAMILY_TYPE_DPKEY).get(member))) {
            partners.add(member);
          }
          else {
            children.add(member);
          }
        }

        // root is the first individual with the highest number of families; a later tie does not
        // replace it.
        Node root = null;
        int maxDegree = 0;
        for(int part = 0; part < partners.size(); part++) {
          Node member = (Node)partners.get(part);
          if(member.getSuccessorCursor().size() > maxDegree) {
            maxDegree = member.getSuccessorCursor().size();
            root = member;
          }
        }

        partners.remove(root);
        sketchLayoutNodes.add(root);

        collectReachableNodes(partners, children, sketchLayoutNodes, root);

        partners = new NodeList();
        children = new NodeList();
      }

      // From here partners collects family nodes, with their row positions in familyMembersEntry,
      // and children collects individuals.
      ArrayList familyMembersEntry = new ArrayList();
      double maxHeight = 0.0;
      double minHeight = java.lang.Double.MAX_VALUE;

      // Nodes are laid left to right, centered on y = 0, with positionX truncated to int after
      // each step. A family node is centered in a slot of max(1.5 w, spacing): spacing 30 and
      // width 10 give x = positionX + 10 and a step of 30; individuals abut with a step of their
      // width.
      int positionX = 0;
      int pos = 0;
      //arrange all nodes
      for (int i = 0; i < sketchLayoutNodes.size(); i++) {
        Node next = (Node)sketchLayoutNodes.get(i);
        INodeLayout currentNodeLayout = graph.getNodeLayout(next);

        boolean familyNode = FamilyType.FAMILY.equals(graph.getDataProvider(FAMILY_TYPE_DPKEY).get(next));

        if(familyNode) {
          partners.add(next);
          familyMembersEntry.add(i);
          currentNodeLayout.setLocation(positionX + Math.max((this.owner.spacingBetweenFamilyMembers - currentNodeLayout.getWidth()) / 2.0, currentNodeLayout.getWidth() / 4.0), -currentNodeLayout.getHeight() / 2.0);
          positionX = (int)(positionX + Math.max(currentNodeLayout.getWidth() * 1.50, this.owner.spacingBetweenFamilyMembers));
        }
        else {
          children.add(next);
          minHeight = Math.min(currentNodeLayout.getHeight(), minHeight);
          maxHeight = Math.max(currentNodeLayout.getHeight(), maxHeight);

          currentNodeLayout.setLocation(positionX, -currentNodeLayout.getHeight() / 2.0);
          positionX = (int)(positionX + currentNodeLayout.getWidth());
        }
      }

      // For TOP and BOTTOM every individual is shifted so edges line up with the smallest
      // individual's: BOTTOM puts bottoms at minHeight/2, TOP puts tops at -minHeight/2.
      if(this.owner.alignment != VerticalNodeAlignment.CENTER) {//force to bottom/top
        for(int q = 0; q < children.size(); q++) {
          INodeLayout currentLayout = graph.getNodeLayout((Node)children.get(q));
          if(this.owner.alignment == VerticalNodeAlignment.BOTTOM) {
            currentLayout.setLocation(currentLayout.getX(), -(currentLayout.getHeight() - minHeight / 2.0));
          }
          else {
            currentLayout.setLocation(currentLayout.getX(), -minHeight / 2.0);
          }
        }
      }

      int[] nodeUsedFlags = new int[sketchLayoutNodes.size()];
      INodeLayout currentNodeLayout;

      // decide which family nodes are placed below their partners
      int lastFamilyPos = -2;
      // lastFamilyPos starts at -2 so the first family fails the adjacency test. A family goes
      // below if always-below is set, if it directly follows a family left in the row, or if some
      // partner is more than two positions away; otherwise it stays in the row.
      for (int i = 0; i < partners.size(); i++) {
        Node familyNode = (Node)partners.get(i);
        pos = ((Number)familyMembersEntry.get(i)).intValue();
        boolean legal = (this.owner.placingFamilyNodesAlwaysBelow) || (((lastFamilyPos == (pos - 1)) && (nodeUsedFlags[lastFamilyPos] == 0)));
        if(!legal) {
          for (INodeCursor predecessorIterator = familyNode.getPredecessorCursor(); predecessorIterator.ok(); predecessorIterator.next()) {
            legal = Math.abs(sketchLayoutNodes.indexOf(predecessorIterator.node()) - pos) > 2;
            if(legal) {
              break;
            }
          }
        }

        if(legal) {
          nodeUsedFlags[pos] = 1;
        }
        else {
          // A family kept in the row gets straight edges: for CENTER both ends sit at node
          // centers, for TOP and BOTTOM the source moves to the partner's center x at y = 0, the
          // row's center line.
          YPoint sourcePortLocation = new YPoint(0.0, 0.0);

          for (IEdgeCursor ec = familyNode.getInEdgeCursor(null); ec.ok(); ec.next()) {
            Edge e = ec.edge();
            IEdgeLayout currentEdgeLayout = graph.getEdgeLayout(e);
            currentEdgeLayout.clearPoints();
            if((this.owner.alignment == VerticalNodeAlignment.CENTER)) {
              currentEdgeLayout.setSourcePoint(sourcePortLocation);
            }
            else {
              currentNodeLayout = graph.getNodeLayout(e.source());

              graph.setSourcePointAbs(e, new YPoint(currentNodeLayout.getX() + currentNodeLayout.getWidth() / 2.0, 0.0));
            }
            currentEdgeLayout.setTargetPoint(sourcePortLocation);
          }

          // Removing the entry and stepping i back keeps partners and familyMembersEntry aligned.
          partners.remove(i);
          familyMembersEntry.remove(i);
          i--;
        }
        lastFamilyPos = pos;
      }

      // baselineY is the lowest individual bottom: maxHeight/2 for CENTER, minHeight/2 for BOTTOM,
      // and maxHeight - minHeight/2 for TOP.
      double baselineY = maxHeight / 2.0;
      if(this.owner.alignment == VerticalNodeAlignment.BOTTOM) {
        baselineY = minHeight / 2.0;
      }
      else if(this.owner.alignment == VerticalNodeAlignment.TOP) {
        baselineY = maxHeight - minHeight / 2.0;
      }

      double bottomTotal = baselineY;
      for (int part = 0; part < partners.size(); part++) {
        Node currentPartner = (Node)partners.get(part);
        pos = ((Number)familyMembersEntry.get(part)).intValue();
        //compute the maximum stack retrospectively
        int currentStackPos = 0;

        // The stack level is the largest count of below-placed families between this family and
        // any partner in row order, itself included, so at least 1. Example: offset 10, height 20,
        // level 2 gives y = baselineY + 10 + 30.
        for (INodeCursor predecessorIterator = currentPartner.getPredecessorCursor(); predecessorIterator.ok(); predecessorIterator.next()) {
          int otherPartner = sketchLayoutNodes.indexOf(predecessorIterator.node());
          int lower = Math.min(pos, otherPartner);
          int upper = Math.max(pos, otherPartner);
          int runningStackPos = 0;

          for (int grid = lower; grid <= upper; grid++) {
            runningStackPos += nodeUsedFlags[grid];
          }
          currentStackPos = Math.max(runningStackPos, currentStackPos);
        }

        currentNodeLayout = graph.getNodeLayout(currentPartner);
        double currentBottom = baselineY + this.owner.offsetForFamilyNodes + (currentNodeLayout.getHeight() + this.owner.offsetForFamilyNodes) * (currentStackPos - 1);

        currentNodeLayout.setLocation(currentNodeLayout.getX(), currentBottom);

        bottomTotal = Math.max(bottomTotal, currentBottom + currentNodeLayout.getHeight());
      }

      // route the edges to the family nodes placed below
      for (int part = 0; part < children.size(); part++) {
        // Edges from an individual to its families placed below leave at evenly spaced x positions
        // across the individual, run down to the family's center height, then across to its
        // center.
        Node family = (Node)children.get(part);
        int coreId = sketchLayoutNodes.indexOf(family);
        int edgeInMasterLSA = 0;
        EdgeList outEdges = new EdgeList();
        IEdgeCursor ecOut = family.getOutEdgeCursor(null);

        while(ecOut.ok()) {
          Edge e = ecOut.edge();
          // sourcePos holds the below flag of the edge's target, not a position.
          int sourcePos = nodeUsedFlags[sketchLayoutNodes.indexOf(e.target())];
          if(sourcePos > 0) {
            outEdges.add(e);
            ++edgeInMasterLSA;
          }

          ecOut.next();
        }

        if(edgeInMasterLSA <= 0) {
          continue;
        }
        INodeLayout currentLayout = graph.getNodeLayout(family);

        // For k such edges exits are width/(k+1) apart. Right-side offsets drop by twice the row
        // size, below every left-side one; each shift is spacing times one plus the number of
        // edges with larger offset. Example: width 60, families at +1 and -1 in a row of 6:
        // offsets -11 and -1, so the left family's edge leaves at -15, the right one at 0.
        double spacing = currentLayout.getWidth() / (edgeInMasterLSA + 1);

        int[] offsets = new int[outEdges.size()];
        double[] currentShifts = new double[outEdges.size()];

        for (int c = 0; c < outEdges.size(); c++) {
          offsets[c] = sketchLayoutNodes.indexOf(((Edge)outEdges.get(c)).target()) - coreId;
          if(offsets[c] > 0) {
            offsets[c] = offsets[c] - sketchLayoutNodes.size() * 2;
          }
          currentShifts[c] = spacing;
          for (int d = 0; d < c; d++) {
            if(offsets[c] > offsets[d]) {
              currentShifts[d] += spacing;
            }
            else {
              currentShifts[c] += spacing;
            }
          }
        }

        for (int c = 0; c < outEdges.size(); c++) {
          Edge outEdge = (Edge)outEdges.get(c);

          IEdgeLayout currentEdgeLayout = graph.getEdgeLayout(outEdge);
          currentEdgeLayout.clearPoints();
          currentEdgeLayout.setTargetPoint(new YPoint(0, 0));

          double xpos = currentShifts[c];

          currentLayout = graph.getNodeLayout(outEdge.target());
          double iterationPos = currentLayout.getY() + currentLayout.getHeight() / 2.0;
          INodeLayout n0 = graph.getNodeLayout(family);

          currentEdgeLayout.setSourcePoint(new YPoint(xpos - n0.getWidth() / 2, 0));
          currentEdgeLayout.addPoint(n0.getX() + xpos, iterationPos);
        }
      }

      // adjust the group insets
      YInsets insets = (YInsets)this.owner.groupInsets.get((Node)children.get(0));
      // Only the first individual's insets are replaced. CENTER sets the top inset to bottomTotal
      // - baselineY; BOTTOM sets the bottom inset to baselineY - bottomTotal, zero or negative;
      // TOP keeps both values.
      double upInset = insets.top;
      double lowInset = insets.bottom;
      if((insets != null) && (this.owner.alignment == VerticalNodeAlignment.CENTER)) {
        upInset = bottomTotal - baselineY;
        this.owner.groupInsets.set((Node)children.get(0), YInsets.fromTLBR((int)upInset, insets.left, (int)lowInset, insets.right));
        return;
      }
      else if((insets != null) && (this.owner.alignment == VerticalNodeAlignment.BOTTOM)) {
        lowInset = baselineY - bottomTotal;
      }

      this.owner.groupInsets.set((Node)children.get(0), YInsets.fromTLBR((int)upInset, insets.left, (int)lowInset, insets.right));
    }

    /**
     * Inserts root's unplaced families into alignedNodes around root, places each family's other
     * partner beside it and recurses from that partner. forwardNodes holds unplaced individuals,
     * backwardNodes unplaced families.
     */
    private void collectReachableNodes(NodeList forwardNodes, NodeList backwardNodes, NodeList alignedNodes, Node root)
    {
      NodeList rootLayerSet = new NodeList();

      for (INodeCursor nc = root.getSuccessorCursor(); nc.ok(); nc.next()) {
        Node next = nc.node();
        //remove from backward list, add to root layer set
        if(!backwardNodes.remove(next)) continue;
        int pos = countSubtree(next, root, new NodeList(root));
        depthMap.setInt(next, pos);
        rootLayerSet.add(next);
      }

      // Families sort ascending by subtree size, then by number of children.
      rootLayerSet.sort(this.nodeOrder);

      IDataProvider familyTypes = root.getGraph().getDataProvider(FAMILY_TYPE_DPKEY);

      // A single family of an individual that is currently last in the list goes to its right.
      boolean hasStraightReturn = rootLayerSet.size() == 1;
      hasStraightReturn = hasStraightReturn && alignedNodes.indexOf(root) == (alignedNodes.size() - 1);

      // The always-first policies append every family when root is MALE exactly if the policy is
      // MALE_ALWAYS_FIRST, otherwise insert it at the very front. Example: MALE_ALWAYS_FIRST with
      // a male root appends, leaving him left of his families.
      if((this.owner.familyMembersSortingPolicy == FamilyMembersSortingPolicy.FEMALE_ALWAYS_FIRST) || (this.owner.familyMembersSortingPolicy == FamilyMembersSortingPolicy.MALE_ALWAYS_FIRST)) {
        for(int k = 0; k < rootLayerSet.size(); k++) {
          boolean placeFirst = ((this.owner.familyMembersSortingPolicy == FamilyMembersSortingPolicy.MALE_ALWAYS_FIRST) == FamilyType.MALE.equals(familyTypes.get(root)));
          if(placeFirst) {
            alignedNodes.add(rootLayerSet.get(k));
          }
          else {
            alignedNodes.add(0, rootLayerSet.get(k));
          }
        }
      }
      else if((this.owner.familyMembersSortingPolicy != FamilyMembersSortingPolicy.NO_SORTING) && (alignedNodes.size() == 1) && (rootLayerSet.size() == 1)) {
        // The other sorting policies decide the side only while root is alone in the list with one
        // family.
        if((this.owner.familyMembersSortingPolicy == FamilyMembersSortingPolicy.MALE_FIRST) == FamilyType.MALE.equals(familyTypes.get(root))) {
          alignedNodes.add(rootLayerSet.get(0));
        }
        else {
          alignedNodes.add(0, rootLayerSet.get(0));
        }
      }
      else {
        //place ordered rootLayerSet around root
        int originPlacement = alignedNodes.indexOf(root);
        // Otherwise sorted families alternate left and right of root, smallest first. Example: [R]
        // with A, B, C gives [A,R], then [A,R,B], then [C,A,R,B].
        int rootPlacement = alignedNodes.indexOf(root) + 1;
        for (int i = 0; i < rootLayerSet.size(); i++) {
          if(((i % 2) == 0) && (!hasStraightReturn)) {
            alignedNodes.add(originPlacement, rootLayerSet.get(i));
          }
          else {
            alignedNodes.add(rootPlacement, rootLayerSet.get(i));
          }
          rootPlacement++;
        }
      }

      //check for all predecessors whether we have already seen them. If not, attach them to the root!
      NodeList visitQueue = new NodeList();

      for (int runningIdx = 0; runningIdx < rootLayerSet.size(); runningIdx++) {
        Node layerNode = (Node)rootLayerSet.get(runningIdx);
        // placed becomes true when the family has a partner other than root, which is then left in
        // currentParent.
        boolean placed = false;
        Node currentParent = null;
        // find a parent other than the root
        for (INodeCursor predecessorIterator = layerNode.getPredecessorCursor(); predecessorIterator.ok(); ) {
          currentParent = predecessorIterator.node();
          if(currentParent != root) {
            placed = true;
            break;
          }
          predecessorIterator.next();
        }

        // An unplaced other partner goes right beside the family on the side away from root and is
        // queued for its own recursion.
        if(forwardNodes.remove(currentParent)) {
          int positionOfCurrentLayerNode = alignedNodes.indexOf(layerNode);
          int rootPos = alignedNodes.indexOf(root);

          visitQueue.add(currentParent);
          if(rootPos > positionOfCurrentLayerNode) {
            alignedNodes.add(alignedNodes.indexOf(layerNode), currentParent);
          }
          else {
            alignedNodes.add(alignedNodes.indexOf(layerNode) + 1, currentParent);
          }
          continue;
        }

        // The other partner was placed earlier: the family is moved to directly before the
        // rightmost of its partners in the list, with partners missing from the list counting as
        // index 0.
        if(placed) {
          // move the node behind its rightmost placed parent
          int firstPlaceholder = 0;
          alignedNodes.remove(layerNode);

          for (INodeCursor predecessorIterator = layerNode.getPredecessorCursor(); predecessorIterator.ok(); predecessorIterator.next()) {
            firstPlaceholder = Math.max(alignedNodes.indexOf(predecessorIterator.node()), firstPlaceholder);
          }
          alignedNodes.add(firstPlaceholder, layerNode);
        }
      }
      // Queued partners expand only after the whole layer is placed, so the order grows layer by
      // layer.
      for (int visitIndex = 0; visitIndex < visitQueue.size(); visitIndex++) {
        Node layerNode = (Node)visitQueue.get(visitIndex);
        collectReachableNodes(forwardNodes, backwardNodes, alignedNodes, layerNode);
      }
    }

    /**
     * Counts current plus every family reachable through partners other than boundary, each
     * partner once through subTreeSet. Example: family F of root R and P, where P has one more
     * family G: countSubtree(F, R, [R]) = 1 + 1 = 2.
     */
    private int countSubtree(Node current, Node boundary, NodeList subTreeSet)
    {
      int depth = 1;
      for (INodeCursor pred = current.getPredecessorCursor(); pred.ok(); pred.next()) {
        Node childNode = pred.node();
        if((childNode == boundary) || (subTreeSet.indexOf(childNode) != -1)) continue;//never repeat...
        subTreeSet.add(childNode);
        for (INodeCursor succ = childNode.getSuccessorCursor(); succ.ok(); succ.next()) {
          if(succ.node() != current) {
            depth += countSubtree(succ.node(), childNode, subTreeSet);
          }
        }
      }
      return depth;
    }

    /**
     * Orders nodes by current center x, ascending; used to keep the previous order in sketch mode.
     */
    static class CenterXComparator implements Comparator<Object>
    {
      private LayoutGraph graph;
      private final FamilyTreeLayout.FamilyCoreLayout owner;

      CenterXComparator(FamilyTreeLayout.FamilyCoreLayout owner, LayoutGraph graph)
      {
        this.owner = owner;
        this.graph = graph;
      }

      @Override
      public int compare(Object o1, Object o2)
      {
        Node n1 = (Node)o1;
        Node n2 = (Node)o2;

        double centerX1 = this.graph.getCenterX(n1);
        double centerX2 = this.graph.getCenterX(n2);

        return Comparators.compare(centerX1, centerX2);
      }
    }

    static class IntPairComparator implements Comparator<Object>
    {
      private IDataProvider primaryKey;
      private IDataProvider secondaryKey;
      private final FamilyTreeLayout.FamilyCoreLayout owner;

      IntPairComparator(FamilyTreeLayout.FamilyCoreLayout owner, IDataProvider primaryKey, IDataProvider secondaryKey)
      {
        this.owner = owner;
        this.primaryKey = primaryKey;
        this.secondaryKey = secondaryKey;
      }

      /**
       * Compares by subtree size first and falls back to the family out-degree only on a tie.
       */
      @Override
      public int compare(Object o1, Object o2)
      {
        int primaryFirst = primaryKey.getInt(o1);
        int primarySecond = primaryKey.getInt(o2);

        int primaryComp = Comparators.compare(primaryFirst, primarySecond);
        if(primaryComp != 0) return primaryComp;

        return Comparators.compare(secondaryKey.getInt(o1), secondaryKey.getInt(o2));
      }
    }
  }

  static class EdgePointStage extends AbstractLayoutStage
  {
    private IEdgeMap edgePoints;
    private final FamilyTreeLayout owner;

    /**
     * Creates a stage that records the target points of the in-edges after the core layout.
     */
    public EdgePointStage(FamilyTreeLayout owner, ILayoutAlgorithm core)
    {
      super(core);
      this.owner = owner;
      this.edgePoints = Maps.createHashedEdgeMap();
    }

    /**
     * Gets the edge point.
     * @param e the edge
     * @return the point belonging to the edge
     */
    public YPoint getEdgePoint(Edge e)
    {
      return (YPoint)this.edgePoints.get(e);
    }

    /**
     * Applies the layout to the graph.
     * @param layoutGraph the graph
     */
    @Override
    public void applyLayout(LayoutGraph layoutGraph)
    {
      // The core runs first; only with the hierarchical refinement is every edge's absolute target
      // point then recorded, by walking all in-edges. mirrorCrossedChildren reads these points
      // after the first pass.
      this.getCoreLayout().applyLayout(layoutGraph);

      if(this.owner.usesHierarchicLayout()) {
        for (INodeCursor ncRandomAccess = layoutGraph.getNodeCursor(); ncRandomAccess.ok(); ncRandomAccess.next()) {
          Node n = ncRandomAccess.node();
          for (IEdgeCursor ecPred = n.getInEdgeCursor(null); ecPred.ok(); ecPred.next()) {
            Edge currentEdge = ecPred.edge();
            this.edgePoints.set(currentEdge, layoutGraph.getTargetPointAbs(currentEdge));
          }
        }
      }
    }
  }

  /**
   * Wraps the RecursiveGroupLayout run; with the hierarchical refinement it also adjusts ports,
   * mirrors crossed blocks and runs a second, incremental pass.
   */
  static class FamilyOrderingStage extends AbstractLayoutStage
  {
    private FamilyTreeLayout.FamilyCoreLayout sketchController;
    private FamilyTreeLayout.EdgePointStage topStage;
    private final FamilyTreeLayout owner;

    FamilyOrderingStage(FamilyTreeLayout owner, ILayoutAlgorithm core, FamilyTreeLayout.FamilyCoreLayout sketchController, FamilyTreeLayout.EdgePointStage topStage)
    {
      super(core);
      this.owner = owner;
      this.sketchController = sketchController;
      this.topStage = topStage;
    }

    // a group is simple if at most one family node has children and the individuals have two in-edges in total
    private boolean isSimpleFamily(NodeList group, IDataProvider familyDegreeFlags)
    {
      // Example: two partners, each with one parent family, sharing one family that has children:
      // parents = 1 and nonParents = 2, so the block is simple.
      int parents = 0;
      int nonParents = 0;

      for (INodeCursor nc = group.nodes(); nc.ok(); nc.next()) {
        Node next = nc.node();
        boolean isFamily = FamilyType.FAMILY.equals(familyDegreeFlags.get(next));

        if(isFamily) {
          if(next.outDegree() > 0) {
            ++parents;
          }
        }
        else {
          nonParents += next.inDegree();
        }
      }
      return (parents <= 1) && (nonParents == 2);
    }

    private void clearSimpleFamilyPorts(GroupingSupport groupingSupport, LayoutGraph filteredGraph, INodeMap alreadyCleaned)
    {
      IDataProvider familyDegrees = filteredGraph.getDataProvider(FAMILY_TYPE_DPKEY);

      // Marks simple blocks in alreadyCleaned and removes the target constraints of edges into
      // their individuals, so the first pass chooses where those edges enter.
      for (INodeCursor ncList = this.owner.groupNodeList.nodes(); ncList.ok(); ncList.next()) {
        Node group = ncList.node();
        NodeList children = groupingSupport.getChildren(group);
        if(this.isSimpleFamily(children, familyDegrees)) {
          alreadyCleaned.setBool(group, true);
          // clear the target port constraints of the individuals
          for (INodeCursor nc = children.nodes(); nc.ok(); nc.next()) {
            Node next_ = nc.node();

            if(!FamilyType.FAMILY.equals(familyDegrees.get(next_))) {
              for (IEdgeCursor ecIn = next_.getInEdgeCursor(null); ecIn.ok(); ecIn.next()) {
                this.owner.targetPortConstraints.set(ecIn.edge(), null);
              }
            }
          }
        }
      }
    }

    //flip simple family sub layouts around the vertical axis if the in-edges of the individuals cross
    private void mirrorCrossedChildren(LayoutGraph layoutGraph, GroupingSupport groupingSupport, IDataProvider alreadyFlipped, FamilyTreeLayout.EdgePointStage edgePointStage)
    {
      IDataProvider familyDegrees = layoutGraph.getDataProvider(FAMILY_TYPE_DPKEY);

      for (INodeCursor ncList = this.owner.groupNodeList.nodes(); ncList.ok(); ncList.next()) {
        Node group = ncList.node();
        // Only blocks marked simple in clearSimpleFamilyPorts are checked.
        if(!alreadyFlipped.getBool(group)) {
          continue;
        }
        NodeList children = groupingSupport.getChildren(group);

        // master and otherMaster are the first two individuals with parents; blocks with fewer are
        // skipped.
        Node master = null;
        Node otherMaster = null;
        for (INodeCursor nc = children.nodes(); nc.ok(); nc.next()) {
          Node next = nc.node();
          boolean isFamily = FamilyType.FAMILY.equals(familyDegrees.get(next));
          if(!isFamily && (next.inDegree() > 0)) {
            if(master == null) {
              master = next;
              continue;
            }
            otherMaster = next;
          }
        }
        if((otherMaster == null) || (master == null)) {
          continue;
        }

        double otherCenterX = layoutGraph.getCenterX(master);
        double centerX = layoutGraph.getCenterX(otherMaster);

        YPoint pt1 = edgePointStage.getEdgePoint(master.firstInEdge());
        YPoint pt2 = edgePointStage.getEdgePoint(otherMaster.firstInEdge());
        double startX = pt1.x;
        double endX = pt2.x;

        // The block is flipped when the x order of the two individuals disagrees with the x order
        // of their in-edge end points recorded by EdgePointStage.
        boolean emphasizeOnFirst = ((otherCenterX > centerX) && (startX < endX)) || ((otherCenterX < centerX) && (startX > endX));
        if(!emphasizeOnFirst) {
          continue;
        }
        YRectangle bounds = layoutGraph.getBoundingBox(group);

        // Each center x is mirrored inside the group bounds, y kept: with bounds at x 0 and width
        // 100, a center at 20 moves to 80.
        for (INodeCursor bundles = children.nodes(); bundles.ok(); bundles.next()) {
          Node next = bundles.node();

          layoutGraph.setCenter(next, bounds.getX() + bounds.getWidth() - (layoutGraph.getCenterX(next) - bounds.getX()), layoutGraph.getCenterY(next));
        }
      }
    }

    //sets north ports for the in-edges of the individuals in simple family groups
    private void setNorthPortsForChildren(LayoutGraph layoutGraph, GroupingSupport groupingSupport, IDataProvider alreadyFlipped)
    {
      IDataProvider familyDegrees = layoutGraph.getDataProvider(FAMILY_TYPE_DPKEY);

      for (INodeCursor ncList = this.owner.groupNodeList.nodes(); ncList.ok(); ncList.next()) {
        Node group = ncList.node();
        // Runs on the same simple blocks as the mirroring.
        if(!alreadyFlipped.getBool(group)) {
          continue;
        }
        NodeList children = groupingSupport.getChildren(group);
        for (INodeCursor nc = children.nodes(); nc.ok(); nc.next()) {
          Node next = nc.node();
          boolean isFamily = FamilyType.FAMILY.equals(familyDegrees.get(next));
          if(isFamily) {
            continue;
          }
          for (IEdgeCursor ecIn = next.getInEdgeCursor(null); ecIn.ok(); ecIn.next()) {
            Edge e = ecIn.edge();
            // Restores the strong NORTH port at the top center that was cleared before the first
            // pass.
            layoutGraph.setTargetPointRel(e, new YPoint(0.0, -layoutGraph.getNodeLayout(next).getHeight() / 2.0));
            this.owner.targetPortConstraints.set(e, PortConstraint.create(PortSide.NORTH, true));
          }
        }
      }
    }

    /**
     * Applies the layout to the passed graph.
     * @param graph the graph
     */
    @Override
    public void applyLayout(LayoutGraph graph)
    {
      // Without the refinement a single run of the core is the whole layout.
      if (!this.owner.usesHierarchicLayout())
      {
        this.getCoreLayout().applyLayout(graph);
        return;
      }

      GroupingSupport groupingSupport = new GroupingSupport(graph);
      INodeMap alreadyFlipped = Maps.createHashedNodeMap();

      // clear the ports of simple family groups
      this.clearSimpleFamilyPorts(groupingSupport, graph, alreadyFlipped);

      this.getCoreLayout().applyLayout(graph);

      // flip crossed family sub layouts
      this.mirrorCrossedChildren(graph, groupingSupport, alreadyFlipped, this.topStage);

      // restore the north ports of the simple family groups
      this.setNorthPortsForChildren(graph, groupingSupport, alreadyFlipped);

      // The insets adjusted by FamilyCoreLayout in the first pass are registered for the second.
      graph.addDataProvider(GroupingKeys.GROUP_NODE_INSETS_DPKEY, this.owner.groupInsets);

      // The same unwrapping as in usesHierarchicLayout, which already ensured that the cast holds.
      ILayoutAlgorithm topCore = this.topStage.getCoreLayout();
      if(topCore instanceof ILayoutStage) {
        topCore = ((ILayoutStage)topCore).getCoreLayout();
      }
      HierarchicLayout top = (HierarchicLayout)topCore;
      // Second pass: the top layout works incrementally while each block keeps its current order;
      // both modes are reset afterwards.
      top.setLayoutMode(LayoutMode.INCREMENTAL);
      this.sketchController.setSketchMode(true);
      this.getCoreLayout().applyLayout(graph);
      top.setLayoutMode(LayoutMode.FROM_SCRATCH);
      this.sketchController.setSketchMode(false);

      // The incremental hints key is cleared once the second pass is done.
      graph.removeDataProvider(HierarchicLayout.INCREMENTAL_HINTS_DPKEY);
      groupingSupport.dispose();
    }
  }

  /**
   * Implements a stage which restores group data providers and hidden nodes.
   */
  private static final class ProviderRestoreStage extends AbstractLayoutStage
  {
    private final LayoutGraphHider hider;
    private final IDataProvider provider;
    private final INodeMap groupMap;
    private final INodeMap parentIdMap;
    private final INodeMap nodeIdMap;
    private final INodeMap insetsMap;

    public ProviderRestoreStage(LayoutGraphHider hider, IDataProvider provider, INodeMap groupMap, INodeMap parentIdMap, INodeMap nodeIdMap, INodeMap insetsMap, FamilyTreeLayout.EdgePointStage edgePointStage)
    {
      super(edgePointStage);
      this.hider = hider;
      this.provider = provider;
      this.groupMap = groupMap;
      this.parentIdMap = parentIdMap;
      this.nodeIdMap = nodeIdMap;
      this.insetsMap = insetsMap;
    }

    @Override
    public void applyLayout(LayoutGraph graph)
    {
      // The hidden user and extra group nodes are shown only while the inner layout runs, with the
      // saved grouping registered when the input had grouping; the same nodes are hidden again
      // afterwards.
      NodeList hiddenNodes = new NodeList(this.hider.getHiddenNodeCursor());
      this.hider.unhideAll();
      // restore grouping data provider temporarily, so core components can make use of grouping
      if (this.provider != null) {
        graph.addDataProvider(GroupingKeys.GROUP_DPKEY, this.groupMap);
        graph.addDataProvider(GroupingKeys.PARENT_NODE_ID_DPKEY, this.parentIdMap);
        graph.addDataProvider(GroupingKeys.NODE_ID_DPKEY, this.nodeIdMap);
        graph.addDataProvider(GroupingKeys.GROUP_NODE_INSETS_DPKEY, this.insetsMap);
      }
      this.applyLayoutCore(graph);
      this.hider.hide(hiddenNodes);
      // remove group data provider keys again
      graph.removeDataProvider(GroupingKeys.GROUP_DPKEY);
      graph.removeDataProvider(GroupingKeys.PARENT_NODE_ID_DPKEY);
      graph.removeDataProvider(GroupingKeys.NODE_ID_DPKEY);
      graph.removeDataProvider(GroupingKeys.GROUP_NODE_INSETS_DPKEY);
    }
  }

  /**
   * A pair of nodes.
   */
  private static final class NodePair
  {
    private final Node first;
    private final Node second;

    NodePair(Node first, Node second)
    {
      this.first = first;
      this.second = second;
    }

    @Override
    public boolean equals(Object o)
    {
      if(this == o) return true;
      if((o == null) || (this.getClass() != o.getClass())) return false;

      FamilyTreeLayout.NodePair nodePair = (FamilyTreeLayout.NodePair)o;

      return this.second == nodePair.second && this.first == nodePair.first;
    }

    @Override
    public int hashCode()
    {
      // Agrees with equals, which compares both nodes by identity; order matters, so (a, b) and
      // (b, a) are different pairs.
      return 31 * this.first.hashCode() + this.second.hashCode();
    }
  }
}
