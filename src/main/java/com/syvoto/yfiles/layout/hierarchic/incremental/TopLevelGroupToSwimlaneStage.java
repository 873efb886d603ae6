/*
 * Lays out a grouped graph as side-by-side swim lanes, one for each top-level group node. doLayout
 * collects the top-level groups and gives each an InsetTrackingDescriptor, keyed by a
 * NodePositionKey that orders groups by their sketch center. It then hides the groups with their
 * edges and maps every remaining node to the lane of its top-level ancestor, or to one shared
 * lane. It temporarily swaps in a lane-descriptor provider and a ParentNodeIdProvider before
 * running the core layouter. Afterwards it restores the original providers, unhides the groups and
 * resizes each group to cover its computed lane, while groups that received no nodes are lined up
 * beside the lanes using the configured spacing.
 */
package com.syvoto.yfiles.layout.hierarchic.incremental;

import com.syvoto.yfiles.algorithms.Comparators;
import com.syvoto.yfiles.algorithms.DataProviderAdapter;
import com.syvoto.yfiles.algorithms.GraphHider;
import com.syvoto.yfiles.algorithms.IDataProvider;
import com.syvoto.yfiles.algorithms.IEdgeCursor;
import com.syvoto.yfiles.algorithms.INodeCursor;
import com.syvoto.yfiles.algorithms.INodeMap;
import com.syvoto.yfiles.algorithms.Node;
import com.syvoto.yfiles.algorithms.NodeList;
import com.syvoto.yfiles.algorithms.YDimension;
import com.syvoto.yfiles.algorithms.geom.Insets;
import com.syvoto.yfiles.algorithms.geom.Rectangle;
import com.syvoto.yfiles.layout.AbstractLayoutStage;
import com.syvoto.yfiles.layout.GroupingKeys;
import com.syvoto.yfiles.layout.INodeLayout;
import com.syvoto.yfiles.layout.LayoutGraph;
import com.syvoto.yfiles.layout.LayoutTool;
import com.syvoto.yfiles.layout.hierarchic.IncrementalHierarchicLayouter;

import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * A layout stage that transforms top-level group nodes into swim lanes placed side by side.
 * <p>
 * The top-level group nodes are hidden and the remaining graph is laid out by the core layouter with one
 * {@link SwimLaneDescriptor} per group node and one shared descriptor for all nodes outside of top-level groups.
 * Afterwards the group nodes are placed so that they cover their lanes.
 * </p>
 * The stage requires data providers for {@link GroupingKeys#GROUP_DPKEY}, {@link GroupingKeys#NODE_ID_DPKEY} and
 * {@link GroupingKeys#PARENT_NODE_ID_DPKEY}; if one of them is missing, the core layouter runs unchanged.
 * 
 * @see com.syvoto.yfiles.layout.hierarchic.incremental.SwimLaneDescriptor
 * @see com.syvoto.yfiles.layout.hierarchic.IncrementalHierarchicLayouter#SWIMLANE_DESCRIPTOR_DPKEY
 */
public class TopLevelGroupToSwimlaneStage extends AbstractLayoutStage {
  /**
   * When true, group nodes are ordered by their x center in the input and empty groups are placed
   * next to their sketch neighbours; when false, empty groups go after all lanes.
   */
  private boolean swimlanesFromSketchOrderingEnabled;
  /**
   * Added to each group lane's right inset during layout and used as the gap between cover nodes;
   * it is never validated, so negative values are stored unchanged.
   */
  private double spacing;

  /**
   * Gets the spacing between swimlanes and objects between swimlanes.
   * @return The space
   */
  public double getSpacing() {
    return spacing;
  }

  /**
   * Sets the spacing between swimlanes and objects between swimlanes.
   * @param spacing The new space
   */
  public void setSpacing(double spacing) {
    this.spacing = spacing;
  }

  /**
   * Gets whether the order of the swim lanes is taken from the positions of the group nodes in the sketch.
   * @return <code>true</code> iff the ordering is taken from the sketch.
   */
  public boolean isSwimlanesFromSketchOrderingEnabled() {
    return swimlanesFromSketchOrderingEnabled;
  }

  /**
   * Sets whether the order of the swim lanes is taken from the positions of the group nodes in the sketch.
   * @param value <code>true</code> to take the ordering from the sketch.
   */
  public void setSwimlanesFromSketchOrderingEnabled(boolean value) {
    this.swimlanesFromSketchOrderingEnabled = value;
  }

  /**
   * {@inheritDoc}
   */
  public boolean canLayout(LayoutGraph graph) {
    // Only the core layouter's ability matters, because this stage just partitions the graph and
    // delegates.
    return getCoreLayouter() != null && getCoreLayouter().canLayout(graph);
  }

  /**
   * {@inheritDoc}
   */
  public void doLayout(LayoutGraph graph) {
    // Read once into a local, so every check below sees the same value; when it is set, the method
    // returns partway through without finishing the layout.
    boolean earlyExit = HierarchicLayouter.earlyExit;
    if (graph.isEmpty()) {
      return;
    }
    IDataProvider groupDp = graph.getDataProvider(GroupingKeys.GROUP_DPKEY);
    IDataProvider idDp = graph.getDataProvider(GroupingKeys.NODE_ID_DPKEY);
    IDataProvider parentDp = graph.getDataProvider(GroupingKeys.PARENT_NODE_ID_DPKEY);

    // All three grouping providers are needed to find top-level groups and to walk ancestor
    // chains; otherwise control falls through to the plain core layout at the end.
    if (groupDp != null && idDp != null && parentDp != null) {

      //get ids of all valid nodes, i.e. ignore data provider entries that don't refer to real nodes
      Set validNodeIds = new HashSet();
      INodeCursor nc = graph.getNodeCursor();
      for (; nc.ok(); nc.next()) {
        // A parent id that is not in this set, for example null or an id of a removed node, marks
        // a node as having no real parent.
        validNodeIds.add(idDp.get(nc.node()));
        if (earlyExit) {
          return;
        }
      }

      NodeList grouping = new NodeList();
      Map groupMap = new HashMap();
      Map idToNodeMap = new HashMap();
      int idx = 0;

      // get group nodes and store id to node relationship
      nc = graph.getNodeCursor();
      final IDataProvider groupInsetsDp = graph.getDataProvider(GroupingKeys.GROUP_NODE_INSETS_DPKEY);
      final IDataProvider minimumNodeSizeDp = graph.getDataProvider(GroupingKeys.MINIMUM_NODE_SIZE_DPKEY);
      for (; nc.ok(); nc.next()) {
        Node node = nc.node();
        // Lets the ancestor walk and the ParentNodeIdProvider turn parent ids back into nodes.
        idToNodeMap.put(idDp.get(node), node);
        if (earlyExit) {
          return;
        }
        if (groupDp.getBool(node)) {
          // A group whose parent id does not belong to any node is top-level. The contains check
          // keeps a group from getting a second descriptor.
          if (!validNodeIds.contains(parentDp.get(node)) && !grouping.contains(node)) {
            grouping.add(node);
            // idx records the discovery order and breaks ties between groups whose sketch centers
            // are equal.
            NodePositionKey key = new NodePositionKey(graph, node, idx++);
            InsetTrackingDescriptor d = new InsetTrackingDescriptor(key);
            // Insets start at zero and are replaced by the group's insets when they are provided.
            d.setRightLaneInset(0);
            d.setLeftLaneInset(0);
            if (groupInsetsDp != null) {
              Insets insets = (Insets) groupInsetsDp.get(node);
              if (insets != null) {
                d.setLeftLaneInset(insets.left);
                d.setRightLaneInset(insets.right);
              }
            }
            if (minimumNodeSizeDp != null) {
              Object o = minimumNodeSizeDp.get(node);
              if (o instanceof YDimension) {
                YDimension size = (YDimension) o;
                // Only the width of the minimum size limits the lane; its height is applied to the
                // group's height after layout.
                d.setMinimumLaneWidth(size.getWidth());
              }
            }
            //remember original insets
            d.originalLeftInset = d.getLeftLaneInset();
            d.originalRightInset = d.getRightLaneInset();
            //we combine the specified spacing with the insets and shift nodes after the layout
            d.setRightLaneInset(d.getRightLaneInset() + spacing);
            // Lane indices stay fixed only when the order comes from the sketch; otherwise the
            // core layouter may reorder the lanes.
            d.setIndexFixed(swimlanesFromSketchOrderingEnabled);

            groupMap.put(node, d);
          }
        }
      }

      // orders the group nodes by their position in the sketch
      final DescriptorComparator comparator = new DescriptorComparator(groupMap);
      // hide groups and edges
      GraphHider gh = new GraphHider(graph);
      // Hiding the top-level groups also hides their incident edges. Those edges get their bends
      // reset, because the edges' old routes no longer match the new layout.
      gh.hide(grouping);
      for (IEdgeCursor ec = gh.hiddenEdges(); ec.ok(); ec.next()) {
        LayoutTool.resetPath(graph, ec.edge());
      }
      // Nothing besides top-level groups existed, so there is nothing to lay out: the groups are
      // shown again and lined up left to right at y = 0 with a common height.
      if (graph.isEmpty()) {
        gh.unhideAll();

        // horizontal placement
        if (swimlanesFromSketchOrderingEnabled) {
          grouping.sort(comparator);
        }
        double maxHeight = 0d;
        for (INodeCursor nc2 = grouping.nodes(); nc2.ok(); nc2.next()) {
          maxHeight = Math.max(maxHeight, graph.getLayout(nc2.node()).getHeight());
          if (earlyExit) {
            return;
          }
        }
        double left = 0d;
        for (INodeCursor nc2 = grouping.nodes(); nc2.ok(); nc2.next()) {
          INodeLayout layout = graph.getLayout(nc2.node());
          layout.setSize(layout.getWidth(), maxHeight);
          layout.setLocation(left, 0.0d);
          // For example, widths 50 and 80 with spacing 10 give x positions 0 and 60.
          left += layout.getWidth() + spacing;
          if (earlyExit) {
            return;
          }
        }
      } else {
        // one lane for all non-descendant nodes
        SwimLaneDescriptor laneForNonDescendants = new SwimLaneDescriptor(new NodePositionKey(graph, null, ++idx));
        laneForNonDescendants.setIndexFixed(false);
        laneForNonDescendants.setLeftLaneInset(0.0d);
        laneForNonDescendants.setRightLaneInset(spacing);

        // nodes inside a top-level group get the lane of that group, all other nodes the shared lane
        IDataProvider oldParentDp = parentDp;
        // While the groups are hidden, a child of a top-level group reports that group's own
        // parent id, so the core layouter treats it as top-level.
        IDataProvider groupedParentDp = new ParentNodeIdProvider(oldParentDp, idToNodeMap, grouping);
        graph.removeDataProvider(GroupingKeys.PARENT_NODE_ID_DPKEY);
        graph.addDataProvider(GroupingKeys.PARENT_NODE_ID_DPKEY, groupedParentDp);
        INodeMap map = graph.createNodeMap();
        final Set toDelete = new HashSet();
        for (INodeCursor nodes = graph.getNodeCursor(); nodes.ok(); nodes.next()) {
          Node n = nodes.node();
          Object id = oldParentDp.get(n);
          // Walks up the original parent ids until it leaves the graph, giving the shared lane, or
          // reaches a hidden top-level group, giving that group's lane. For example, node c inside
          // group g1 inside top-level group G goes c to g1 (not hidden) to G (hidden), so c is
          // placed in G's lane.
          while (true) {
            if (!validNodeIds.contains(id)) {
              map.set(n, laneForNonDescendants);
              break;
            }
            Node par = (Node) idToNodeMap.get(id);
            if (grouping.contains(par)) {
              map.set(n, (SwimLaneDescriptor) groupMap.get(par));
              // Records that the group received at least one node; groups missing from this set
              // have no lane content.
              toDelete.add(par);
              break;
            }
            id = oldParentDp.get(par);
          }
        }
        // Sorted by sketch center, empty groups before the first non-empty lane add their width
        // plus spacing to that lane's left inset, and later empty groups add to the preceding
        // non-empty lane's right inset. For example, with spacing 10 and the order E1 (width 40),
        // A, E2 (width 30), B: A's left inset grows by 50 and A's right inset by 40.
        if (toDelete.size() != grouping.size() && swimlanesFromSketchOrderingEnabled) {
          // reserve space for the group nodes without children next to the lanes of their neighbors
          grouping.sort(comparator);
          double acc = 0.0d;
          SwimLaneDescriptor prev = null;
          for (INodeCursor nc2 = grouping.nodes(); nc2.ok(); nc2.next()) {
            Node n = nc2.node();
            SwimLaneDescriptor node2lane = (SwimLaneDescriptor) groupMap.get(n);
            if (earlyExit) {
              return;
            }
            if (toDelete.contains(n)) {
              node2lane.setLeftLaneInset(node2lane.getLeftLaneInset() + acc);
              prev = node2lane;
              acc = 0.0d;
            } else {
              double w = graph.getLayout(n).getWidth();
              if (prev == null) {
                acc += w + spacing;
              } else {
                prev.setRightLaneInset(prev.getRightLaneInset() + w + spacing);
              }
            }
          }
        }

        // layout prepared graph (w/o groups and their edges, partitioned into swimlanes)
        IDataProvider oldDescriptorProvider = graph.getDataProvider(IncrementalHierarchicLayouter.SWIMLANE_DESCRIPTOR_DPKEY);
        if (oldDescriptorProvider != null) {
          graph.removeDataProvider(oldDescriptorProvider);
        }
        // The core layouter receives the node-to-descriptor map under the swim lane key for the
        // duration of this call only.
        graph.addDataProvider(IncrementalHierarchicLayouter.SWIMLANE_DESCRIPTOR_DPKEY, map);

        // The lane index, position and width read from the descriptors below are those present
        // after this call.
        getCoreLayouter().doLayout(graph);

        // Restores the caller's parent provider and any earlier lane provider, then disposes the
        // temporary map, so the graph's providers match their state before layout.
        graph.removeDataProvider(GroupingKeys.PARENT_NODE_ID_DPKEY);
        graph.addDataProvider(GroupingKeys.PARENT_NODE_ID_DPKEY, oldParentDp);
        graph.removeDataProvider(IncrementalHierarchicLayouter.SWIMLANE_DESCRIPTOR_DPKEY);
        if (oldDescriptorProvider != null) {
          graph.addDataProvider(IncrementalHierarchicLayouter.SWIMLANE_DESCRIPTOR_DPKEY, oldDescriptorProvider);
        }
        graph.disposeNodeMap(map);

        // reattach edges and position ("cover") group nodes to fit result
        final Rectangle graphBounds = graph.getBoundingBox();
        gh.unhideAll();

        // vertical placement of cover nodes
        double top = graphBounds.y;
        double bottom = graphBounds.y + graphBounds.height;
        // extend by the group insets, or by a fixed margin if there are none
        if (groupInsetsDp != null) {
          for (INodeCursor nc2 = grouping.nodes(); nc2.ok(); nc2.next()) {
            Object o = groupInsetsDp.get(nc2.node());
            if (o != null) {
              Insets insets = (Insets) o;
              top = Math.min(graphBounds.y - insets.top, top);
              bottom = Math.max(graphBounds.y + graphBounds.height + insets.bottom, bottom);
            }
          }
        } else {
          top -= 10d;
          bottom += 10d;
        }
        // Every cover node gets this one height, raised to the largest minimum height among the
        // groups, so all lanes line up from top.
        double groupHeight = bottom - top;
        if (minimumNodeSizeDp != null) {
          for (INodeCursor nc2 = grouping.nodes(); nc2.ok(); nc2.next()) {
            Object o = minimumNodeSizeDp.get(nc2.node());
            if (o instanceof YDimension) {
              YDimension size = (YDimension) o;
              double h = size.getHeight();
              if (groupHeight < h) {
                groupHeight = h;
              }
            }
          }
        }

        boolean pushRight = false;
        double lastRight = Double.NaN; // right end of the last placed cover node
        double maxRight = -Double.MAX_VALUE; // right end of all placed cover nodes
        // If no group received nodes, only the shared lane was laid out, so the empty groups start
        // to the right of its right edge.
        if (toDelete.isEmpty()) {
          // no group contains nodes: place the groups to the right of the shared lane
          pushRight = true;
          lastRight = maxRight = laneForNonDescendants.getComputedLanePosition() + laneForNonDescendants.getComputedLaneWidth();
        }
        for (INodeCursor nc2 = grouping.nodes(); nc2.ok(); nc2.next()) {
          Node n = nc2.node();
          SwimLaneDescriptor group = (SwimLaneDescriptor) groupMap.get(n);
          INodeLayout layout = graph.getNodeLayout(n);
          int laneIndex = group.getComputedLaneIndex();
          // Only groups whose lane received a computed index cover a lane; the others are placed
          // relative to their neighbours.
          if (laneIndex >= 0) {
            double inL = 0d;
            double inR = 0d;
            if (group instanceof InsetTrackingDescriptor) {
              InsetTrackingDescriptor info = (InsetTrackingDescriptor) group;
              inL = group.getLeftLaneInset() - info.originalLeftInset;
              inR = group.getRightLaneInset() - info.originalRightInset;
            }
            // inL and inR are the spacing and the reserved empty-group widths added earlier. For
            // example, a lane at 100 with width 200, original insets 5 and 5, and current insets
            // 55 and 55 gives inL = 50 and inR = 50, so the group sits at x 150 with width 100.
            layout.setSize(group.getComputedLaneWidth() - (inL + inR), groupHeight);
            layout.setLocation(group.getComputedLanePosition() + (inL), top);
            lastRight = layout.getX() + layout.getWidth();
            maxRight = Math.max(lastRight, maxRight);
            // Runs only for the first group with a lane: the empty groups that precede it in the
            // sorted list are stacked leftwards from its left edge, each separated by spacing.
            if (!pushRight && swimlanesFromSketchOrderingEnabled) {
              // move the group nodes before the first lane to its left
              INodeCursor nc3 = grouping.nodes();
              while (nc3.ok()) {
                Object node = nc3.current();
                if (node == n) {
                  break;
                }
                nc3.next();
              }
              // The cursor stops on the current group, so stepping back once starts at its nearest
              // predecessor; the loop ends when the cursor runs past the first element.
              nc3.prev();
              double pos = layout.getX();
              for (; nc3.ok(); nc3.prev()) {
                INodeLayout predLayout = graph.getNodeLayout(nc3.node());
                predLayout.setSize(predLayout.getWidth(), groupHeight);
                predLayout.setLocation(pos - predLayout.getWidth() - this.spacing, top);
                pos -= predLayout.getWidth() + this.spacing;
              }
            }
            // Later groups are no longer pushed left; empty groups after this point are placed to
            // the right of the last placed group instead.
            pushRight = true; // stop pushing beyond this element
          } else if (pushRight && swimlanesFromSketchOrderingEnabled) {
            // push right where always the last-touched node
            // determines the position of the next
            layout.setSize(layout.getWidth(), groupHeight);
            // Each empty group follows the most recently placed group at spacing distance, so
            // consecutive empty groups form a chain to the right.
            layout.setLocation(lastRight + this.spacing, top);
            lastRight = layout.getX() + layout.getWidth();
          }
        }
        // Without sketch ordering, the empty groups skipped above are appended in list order after
        // the rightmost placed group.
        if (!swimlanesFromSketchOrderingEnabled) {
          // group nodes without a lane are placed to the right of all placed nodes
          for (INodeCursor nc2 = grouping.nodes(); nc2.ok(); nc2.next()) {
            Node lastNode = nc2.node();
            SwimLaneDescriptor laneDescr = (SwimLaneDescriptor) groupMap.get(lastNode);
            if (laneDescr.getComputedLaneIndex() < 0) {
              INodeLayout layout = graph.getNodeLayout(lastNode);
              layout.setSize(layout.getWidth(), groupHeight);
              layout.setLocation(maxRight + spacing, top);
              maxRight = layout.getX() + layout.getWidth();
            }
          }
        }
      }
      // Returns here so that the core layouter is not run a second time on the graph.
      return;
    }

    // Reached only when a grouping provider is missing; the graph is laid out without any swim
    // lanes.
    getCoreLayouter().doLayout(graph);
  }

  /**
   * Lane descriptor that remembers the insets of its group node before the spacing is added.
   */
  private static class InsetTrackingDescriptor extends SwimLaneDescriptor {
    /**
     * These hold the insets that the group itself requested, before any spacing or reserved widths
     * were added; the placement step subtracts them to work out how much extra inset it added.
     */
    double originalLeftInset;
    double originalRightInset;

    public InsetTrackingDescriptor(Comparable clientObject) {
      super(clientObject);
    }
  }

  /**
   * Compares nodes by the {@link com.syvoto.yfiles.layout.hierarchic.incremental.SwimLaneDescriptor}s mapped to them.
   */
  private static final class DescriptorComparator implements Comparator {
    /**
     * Maps each group node to its descriptor; every node that is compared must be a key of this
     * map.
     */
    private final Map descriptors;

    /**
     * Creates a new instance of this class for the given set of descriptors.
     * 
     * @param descriptors the given mapping between nodes and descriptors
     */
    public DescriptorComparator(Map descriptors) {
      this.descriptors = descriptors;
    }

    @SuppressWarnings("unchecked")
    public final int compare(Object x, Object y) {
      // Sorting group nodes this way uses the descriptors' NodePositionKey order, meaning the x
      // center in the sketch and then the discovery index.
      return ((Comparable) descriptors.get(x)).compareTo(descriptors.get(y));
    }
  }

  /**
   * Helper class to facilitate top-level group node ordering of group nodes based on their current position in the
   * sketch.
   * 
   * @see com.syvoto.yfiles.layout.hierarchic.incremental.TopLevelGroupToSwimlaneStage
   * @see SwimLaneDescriptor
   */
  private static class NodePositionKey implements Comparable {

    /**
     * The layout graph of the nodes.
     */
    private final LayoutGraph layoutGraph;

    /**
     * The node associated with this key or null, if the key refers to any of the remaining nodes.
     */
    private final Node node;

    /**
     * The index of the node in some global node order.
     */
    private int index;

    /**
     * Creates a new instance.
     *
     * @param layoutGraph the layout graph
     * @param node the group node
     * @param index the index of the node in a global order
     */
    public NodePositionKey(final LayoutGraph layoutGraph, final Node node, final int index) {
      this.layoutGraph = layoutGraph;
      this.node = node;
      // Not final, but no shown code changes it after construction.
      this.index = index;
    }

    /**
     * Compares this group node to the given group node on the basis of the center of the original position in the
     * diagram. A key without node comes first; equal centers are ordered by index.
     *
     * @param o the key of the group node to compare to
     * @return a negative value, zero or a positive value if the center x coordinate of this node's bounds is smaller
     * than, equal to or greater than that of the given node's bounds
     */
    public int compareTo(final Object o) {
      final NodePositionKey n2 = (NodePositionKey) o;
      // The key without a node ranks before every group key and counts as equal only to itself or
      // to another key without a node.
      if (node == null) return (o != this && n2.node != null) ? -1 : 0;
      else if (n2.node == null) return 1;
      final INodeLayout layout = layoutGraph.getLayout(node);
      final INodeLayout layout2 = layoutGraph.getLayout(n2.node);
      // Compares the x centers of the nodes. For example, x 0 with width 100 has center 50, and x
      // 40 with width 10 has center 45, so the second node is ordered first.
      final int tmp = Comparators.compare(layout.getX() + layout.getWidth() * 0.5, layout2.getX() + layout2.getWidth() * 0.5);
      // Equal centers fall back to discovery order, so two distinct groups never compare as equal.
      return tmp == 0 ? Comparators.compare(index, n2.index) : tmp;
    }
  }

  /**
   * Parent id provider that skips the hidden group nodes, i.e. a child of such a node gets the parent id of that node.
   */
  private final static class ParentNodeIdProvider extends DataProviderAdapter {
    private final IDataProvider dataProvider;
    private final Map nodeIdToNode;
    private final NodeList hiddenNodes;

    public ParentNodeIdProvider(final IDataProvider dataProvider, final Map nodeIdToNode, final NodeList hiddenNodes) {
      this.dataProvider = dataProvider;
      this.nodeIdToNode = nodeIdToNode;
      this.hiddenNodes = hiddenNodes;
    }

    public Object get(final Object dataHolder) {
      Object original = dataProvider.get(dataHolder);
      final Object n2 = nodeIdToNode.get(original);
      // Skips one level only: a hidden group is top-level, so its own parent id already refers to
      // no node in the graph.
      if (hiddenNodes.contains(n2)) {
        return dataProvider.get(n2);
      } else {
        return original;
      }
    }
  }
}
