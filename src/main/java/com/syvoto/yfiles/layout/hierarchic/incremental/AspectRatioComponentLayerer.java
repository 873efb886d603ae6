package com.syvoto.yfiles.layout.hierarchic.incremental;

import com.syvoto.yfiles.algorithms.Comparators;
import com.syvoto.yfiles.algorithms.GraphConnectivity;
import com.syvoto.yfiles.algorithms.GraphPartitionManager;
import com.syvoto.yfiles.algorithms.ICursor;
import com.syvoto.yfiles.algorithms.IDataProvider;
import com.syvoto.yfiles.algorithms.INodeCursor;
import com.syvoto.yfiles.algorithms.INodeMap;
import com.syvoto.yfiles.algorithms.ListCell;
import com.syvoto.yfiles.algorithms.Maps;
import com.syvoto.yfiles.algorithms.Node;
import com.syvoto.yfiles.algorithms.NodeList;
import com.syvoto.yfiles.algorithms.YDimension;
import com.syvoto.yfiles.algorithms.YList;
import com.syvoto.yfiles.algorithms.geom.Insets;
import com.syvoto.yfiles.layout.GraphGrouping;
import com.syvoto.yfiles.layout.GroupingKeys;
import com.syvoto.yfiles.layout.LayoutGraph;

import java.util.Arrays;
import java.util.Comparator;

public class AspectRatioComponentLayerer implements ILayerer {
  private static final int INDEX_ZERO = 0;
  private static final int INDEX_ONE = 1;
  private final static double LAYER_SPACING = 30.0d;
  private final static double NODE_SPACING = 30.0d;
  private final static Insets EMPTY_INSETS = Insets.fromTLBR(0, 0, 0, 0);

  /**
   * The layout graph currently being processed.
   */
  private LayoutGraph layoutGraph;

  /**
   * The aspect ratio the layerer tries to achieve for the diagram.
   */
  private double desiredAspectRatio = 1.0d;

  /**
   * Whether node sizes should be considered during the layer assignment.
   */
  private boolean nodeSizeConsiderationEnabled = true;

  /**
   * The layerer that is responsible for each component.
   */
  private ILayerer singleComponentLayerer;


  /**
   * Creates a layerer with the given layerer for each component.
   */
  public AspectRatioComponentLayerer(ILayerer singleComponentLayerer) {
    this.singleComponentLayerer = singleComponentLayerer;
  }

  /**
   * Returns the single component layerer.
   * The layerer that is responsible for assigning layers to each component.
   */
  public ILayerer getSingleComponentLayerer() {
    return singleComponentLayerer;
  }

  /**
   * Sets the single component layerer.
   * The layerer that is responsible for assigning layers to each component.
   */
  public void setSingleComponentLayerer(ILayerer singleComponentLayerer) {
    if (singleComponentLayerer == null) {
      throw new NullPointerException();
    }
    this.singleComponentLayerer = singleComponentLayerer;
  }

  /**
   * Returns whether the node sizes should be considered for computing the layout.
   * If this property is set to false, every node is treated as having width and height 1.
   */
  public boolean isNodeSizeConsiderationEnabled() {
    return nodeSizeConsiderationEnabled;
  }

  /**
   * Sets whether the node sizes should be considered for computing the layout.
   * If this property is set to false, every node is treated as having width and height 1.
   */
  public void setNodeSizeConsiderationEnabled(boolean nodeSizeConsiderationEnabled) {
    this.nodeSizeConsiderationEnabled = nodeSizeConsiderationEnabled;
  }

  /**
   * Returns the aspect ratio the layerer tries to achieve for the diagram.
   * An aspect ratio of 1.0, which is also the default, means width and height of the diagram should match. Smaller
   * values approximate a thin vertical layout, larger values approximate a thin horizontal layout.
   */
  public double getDesiredAspectRatio() {
    return desiredAspectRatio;
  }

  /**
   * Sets the aspect ratio the layerer tries to achieve for the diagram.
   * An aspect ratio of 1.0, which is also the default, means width and height of the diagram should match. Smaller
   * values approximate a thin vertical layout, larger values approximate a thin horizontal layout.
   */
  public void setDesiredAspectRatio(double desiredAspectRatio) {
    this.desiredAspectRatio = desiredAspectRatio;
  }

  private final boolean isGroupingActive(LayoutGraph graph) {
    IDataProvider dp = graph.getDataProvider("AspectRatioComponentLayerer.GROUPING_SUPPORT");
    if (dp == null) {
      return false;
    }

    GroupingSupport groupingSupport = (GroupingSupport) dp.get(graph);
    return groupingSupport != null && groupingSupport.isActive();
  }

  @Override
  public void assignLayers(LayoutGraph layoutGraph,
                           ILayers layers,
                           ILayoutDataProvider layoutDataProvider) {
    this.layoutGraph = layoutGraph;

    boolean grouped = isGroupingActive(layoutGraph);

    // the layerer that assigns layers to single components
    ILayerer singleComponentLayerer = this.getSingleComponentLayerer();

    // partition the graph into separated components
    INodeMap componentIndices = layoutGraph.createNodeMap();
    int nComponents = GraphConnectivity.connectedComponents(layoutGraph, componentIndices);

    // special case: graph is connected, no optimization necessary
    if (nComponents == 1) {
      singleComponentLayerer.assignLayers(layoutGraph, layers, layoutDataProvider);
      layoutGraph.disposeNodeMap(componentIndices);
      return;
    }

    // partition the graph into components
    LayeredComponent[] components = new LayeredComponent[nComponents];
    for (INodeCursor nodeCursor = layoutGraph.getNodeCursor(); nodeCursor.ok(); nodeCursor.next()) {
      Node node = nodeCursor.node();
      int index = componentIndices.getInt(node);
      if (components[index] == null) {
        components[index] = new LayeredComponent(this, node, index);
      } else {
        components[index].addNode(node);
      }
    }

    // compute the layer assignments for each component
    GraphPartitionManager graphManager = new GraphPartitionManager(layoutGraph, componentIndices);
    for (int i = 0; i < nComponents; i++) {
      LayeredComponent component = components[i];
      graphManager.displayPartition(component.getIndex());

      // the ILayers object that will hold the layers of this component
      component.setLayers(layers.createInstance());

      // compute the layering of this component
      singleComponentLayerer.assignLayers(layoutGraph, component.getLayers(), layoutDataProvider);
    }
    graphManager.unhideAll();
    layoutGraph.disposeNodeMap(componentIndices);

    // sort components by size, large ones first
    Arrays.sort(components, new ComponentSizeComparator(this));

    // place the components one by one
    ComponentPlacer componentPlacer = new ComponentPlacer(this);
    // with grouping, the final layers are built later from this temporary layering
    ILayers tempLayers = grouped ? layers.createInstance() : layers;
    for (int i = 0; i < nComponents; i++) {
      LayeredComponent component = components[i];
      componentPlacer.placeComponent(component, tempLayers);
    }

    // handle grouping of layers
    if (grouped) {
      // record the layer index of each node in the temporary layering
      INodeMap layerIndices = Maps.createHashedNodeMap();
      for (int i = 0; i < tempLayers.size(); ++i) {
        NodeList layerNodes = tempLayers.getLayer(i).getList();
        for (INodeCursor nc = layerNodes.nodes(); nc.ok(); nc.next()) {
          Node n = nc.node();
          layerIndices.setInt(n, i);
        }
      }
      NodeList allNodes = new NodeList(layoutGraph.getNodeCursor());

      // Now we layout the group nodes and assign them layer indices as well so that they get sorted correctly
      // First, group nodes are temporarily unhidden to work on the group structure of the layout graph.
      GroupingSupport gs = (GroupingSupport) layoutGraph.getDataProvider("AspectRatioComponentLayerer.GROUPING_SUPPORT").get(layoutGraph);
      gs.unhideGroupNodes();

      // Store group nodes in a list
      GraphGrouping grouping = new GraphGrouping(layoutGraph);
      NodeList groupNodes = collectGroupNodes(grouping);

      // For each group node create a group block.
      INodeMap blockMap = Maps.createHashedNodeMap();
      for (INodeCursor nc = groupNodes.nodes(); nc.ok(); nc.next()) {
        Node groupNode = nc.node();
        GroupBlock block = new GroupBlock(this, groupNode, grouping);
        blockMap.set(groupNode, block);
      }

      // Assign group components
      GroupBlock rootBlock = new GroupBlock(this, grouping.getRoot(), grouping);
      assignComponentsToGroups(components, grouping, rootBlock, blockMap);

      // Do the group layout
      for (INodeCursor nc = groupNodes.nodes(); nc.ok(); nc.next()) {
        ((GroupBlock)blockMap.get(nc.node())).layoutGroup(layerIndices, blockMap);
      }
      rootBlock.layoutGroup(layerIndices, blockMap);

      // Sort by layer index
      allNodes.sort(new LayerIndexComparator(layerIndices));

      // Now bring it back to 0-based, continuous numbering
      int maxIndex = 0;
      int prevIndex = layerIndices.getInt(allNodes.firstNode());
      for (INodeCursor nc = allNodes.nodes(); nc.ok(); nc.next()) {
        final Node node = nc.node();
        int current = layerIndices.getInt(node);
        if (current != prevIndex) {
          prevIndex = current;
          ++maxIndex;
        }
        layerIndices.setInt(node, maxIndex);
      }

      // Finally, we assign the layer memberships in the actual graph
      // insert the new layers
      for (int i = 0; i <= maxIndex; ++i) {
        byte type = i < tempLayers.size() ? tempLayers.getLayer(i).getType().value() : LayerType.NORMAL.value();
        layers.insert(LayerType.fromOrdinal(type), i);
      }
      for (INodeCursor nc = allNodes.nodes(); nc.ok(); nc.next()) {
        Node node = nc.node();
        layers.getLayer(layerIndices.getInt(node)).add(node);
      }

      grouping.dispose();

      gs.hideGroupNodes();
    }
  }

  final Insets getGroupInsets(Node n) {
    if (n == null) {
      return EMPTY_INSETS;
    } else {
      IDataProvider idp = layoutGraph.getDataProvider(GroupingKeys.GROUP_NODE_INSETS_DPKEY);
      Insets insets = idp == null ? null : (Insets) idp.get(n);
      if (insets == null) {
        return EMPTY_INSETS;
      } else {
        return insets;
      }
    }
  }

  private final NodeList collectGroupNodes(GraphGrouping grouping) {
    NodeList ret = new NodeList();
    // reversed so that nested groups are handled before the groups containing them
    NodeList descendants = grouping.getDescendants(grouping.getRoot());
    descendants.reverse();
    for (INodeCursor nc = descendants.nodes(); nc.ok(); nc.next()) {
      Node n = nc.node();
      if (grouping.isGroupNode(n)) {
        ret.add(n);
      }
    }
    return ret;
  }

  private final void assignComponentsToGroups(LayeredComponent[] components, GraphGrouping grouping, GroupBlock rootBlock, INodeMap blockMap) {
    for (int i = 0; i < components.length; i++) {
      LayeredComponent component = components[i];
      NodeList componentNodes = component.getNodes();
      Node parent = grouping.getParent(componentNodes.firstNode());
      boolean uniformParent = true;
      for (INodeCursor nc = componentNodes.nodes(); nc.ok(); nc.next()) {
        Node node = nc.node();
        Node parentGroupNode = grouping.getParent(node);
        if (parent == null && parentGroupNode != null || parent != null && !parent.equals(parentGroupNode)) {
          uniformParent = false;
          break;
        }
      }

      // if the component is not within a single parent group node, it is not assigned to any group
      if (uniformParent) {
        if (parent == grouping.getRoot()) {
          rootBlock.addComponent(component);
        } else {
          ((GroupBlock)blockMap.get(parent)).addComponent(component);
        }
      }
    }
  }

  final double getNodeWidth(Node node) {
    if (!nodeSizeConsiderationEnabled) {
      return 1.0;
    }
    return layoutGraph.getWidth(node);
  }

  final double getNodeHeight(Node node) {
    if (!nodeSizeConsiderationEnabled) {
      return 1.0;
    }
    return layoutGraph.getHeight(node);
  }

  final boolean isBetterRatio(double newValue, double oldValue) {
    return getRatioFactor(newValue) < getRatioFactor(oldValue);
  }

  private double getRatioFactor(double ratio) {
    return ratio > desiredAspectRatio ? (ratio / desiredAspectRatio) : (desiredAspectRatio / ratio);
  }


  /**
   * Utility class that allows to place components relative to each other.
   */
  private static class ComponentPlacer {
    private final AspectRatioComponentLayerer owner;
    private double[] layerWidths;
    private double[] layerHeights;

    // the current width and height of the diagram
    private double height;
    private double width;
    // the current number of layers
    private int layerCount;

    public ComponentPlacer(AspectRatioComponentLayerer owner) {
      this.owner = owner;
      this.layerWidths = new double[this.owner.layoutGraph.nodeCount()];
      this.layerHeights = new double[this.owner.layoutGraph.nodeCount()];
    }

    public YDimension getDimension() {
      return new YDimension(width, height);
    }

    /**
     * Finds the layer offset for the given component that yields the best aspect ratio and adds the component's
     * nodes to the given layers at that offset.
     */
    public void placeComponent(LayeredComponent component, ILayers layers) {
      ILayers componentLayers = component.getLayers();
      if (componentLayers.size() == 0) {
        // no layers to insert
        return;
      }
      if (layers.size() == 0) {
        // first component, just append to zeroth layer
          appendLayers(componentLayers, layers, 0);
        return;
      }

      double[][] layerSizes = component.getLayerSizes();
      // register the component at each possible offset, choose best one
      double bestRatio = 0;
      int bestOffset = 0;
      for (int offset = 0; offset <= layers.size(); offset++) {
        YDimension dimension = computeDimension(layerSizes, layers, offset);
        if (dimension.width == this.width && dimension.height == this.height) {
          bestOffset = offset;
          break;
        }
        double ratio = dimension.width / dimension.height;
        if (offset == 0 || owner.isBetterRatio(ratio, bestRatio)) {
          bestRatio = ratio;
          bestOffset = offset;
        }
      }

      appendLayers(componentLayers, layers, bestOffset);
    }

    private YDimension computeDimension(double[][] componentSize, ILayers layers, int offset) {
      double newHeight = this.height;
      double newWidth = this.width;

      int diagramLayerCount = layers.size();
      for (int i = 0; i < componentSize.length; i++) {
        int diagramLayerIndex = i + offset;
        // add empty layers at the bottom until the layer exists
        while (diagramLayerCount <= diagramLayerIndex) {
          if (diagramLayerCount > 0) {
            newHeight += LAYER_SPACING;
          }
          diagramLayerCount++;
        }

        // no spacing on the left if the layer is still empty
        boolean emptyLayer = layerHeights[diagramLayerIndex] == 0 && layerWidths[diagramLayerIndex] == 0;
        double newLayerWidth = layerWidths[diagramLayerIndex] + componentSize[i][1] + (emptyLayer ? 0 : NODE_SPACING);
        newWidth = Math.max(newWidth, newLayerWidth);

        double dH = componentSize[i][0] - layerHeights[diagramLayerIndex];
        if (dH > 0) {
          newHeight += dH;
        }
      }

      return new YDimension(newWidth, newHeight);
    }

    private void appendLayers(ILayers componentLayers, ILayers layers, int offset) {
      for (int i = 0; i < componentLayers.size(); i++) {
        ILayer currentLayer = componentLayers.getLayer(i);
        int combinedIndex = offset + i;
        while (layers.size() <= combinedIndex) {
          // append a new layer at the bottom
          layers.insert(currentLayer.getType(), layers.size());

          // layer spacing for every layer after the first
          if (layerCount > 0) {
            this.height += LAYER_SPACING;
          }
          layerCount++;
        }

        ILayer combinedLayer = layers.getLayer(combinedIndex);

        double newLayerHeight = 0;
        for (ListCell currentCell = currentLayer.getList().firstCell(); currentCell != null; currentCell = currentCell.succ()) {
          Node node = (Node) currentCell.getInfo();
          newLayerHeight = Math.max(newLayerHeight, owner.getNodeHeight(node));
          if (!combinedLayer.getList().isEmpty()) {
            layerWidths[combinedIndex] += NODE_SPACING;
          }
          layerWidths[combinedIndex] += owner.getNodeWidth(node);

          combinedLayer.add(node);
        }
        double dH = newLayerHeight - layerHeights[combinedIndex];
        if (dH > 0) {
          layerHeights[combinedIndex] += dH;
          height += dH;
        }
        width = Math.max(width, layerWidths[combinedIndex]);
      }
    }
  }


  private static class ComponentSizeComparator implements Comparator {
    private final AspectRatioComponentLayerer owner;

    @Override
    public int compare(Object o, Object o1) {
      LayeredComponent c0 = (LayeredComponent) o;
      LayeredComponent c1 = (LayeredComponent) o1;

      return Comparators.compare(c1.getSize(), c0.getSize());
    }

    public ComponentSizeComparator(AspectRatioComponentLayerer aspectRatioComponentLayerer) {
      this.owner = aspectRatioComponentLayerer;
    }
  }


  /**
   * Represents a connected component in the graph.
   * There is one instance for each connected component. This class stores the layer assignment that was computed for
   * the respective component.
   */
  private static class LayeredComponent {
    private NodeList nodes;
    private ILayers layers;
    private Object index;
    private double[][] layerSizes;
    private boolean sizesDirty = true;
    private final AspectRatioComponentLayerer owner;

    public LayeredComponent(AspectRatioComponentLayerer owner, Node node, int index) {
      this.owner = owner;
      this.nodes = new NodeList(node);
      this.index = index;
    }

    public Object getIndex() {
      return index;
    }

    public ILayers getLayers() {
      return layers;
    }

    public void setLayers(ILayers layers) {
      this.layers = layers;
      this.sizesDirty = true;
    }

    public NodeList getNodes() {
      return nodes;
    }

    public void addNode(Node node) {
      nodes.add(node);
    }

    public double getSize() {
      double width = 0;
      double height = 0;

      double[][] sizes = getLayerSizes();
      if (sizes != null) {
        for (int i = 0; i < layers.size(); i++) {
          if (i > 0) {
            width += NODE_SPACING;
          }
          width += sizes[i][0];
          height = Math.max(height, sizes[i][1]);
        }
      }

      return width * width + height * height;
    }

    public double[][] getLayerSizes() {
      if (layers == null) {
        return null;
      }
      if (!sizesDirty) {
        return layerSizes;
      }
      layerSizes = new double[layers.size()][2];

      for (int i = 0; i < layers.size(); i++) {
        ILayer layer = layers.getLayer(i);

        double layerWidth = 0;
        double layerHeight = 0;

        for (ListCell currentCell = layer.getList().firstCell(); currentCell != null; currentCell = currentCell.succ()) {
          Node node = (Node) currentCell.getInfo();
          layerHeight = Math.max(layerHeight, owner.getNodeHeight(node));
          layerWidth += owner.getNodeWidth(node);
        }
        layerSizes[i][0] = layerHeight;
        layerSizes[i][1] = layerWidth + (layer.getList().size() - 1) * NODE_SPACING;
      }
      sizesDirty = false;
      return layerSizes;
    }
  }

  private static final class LayerIndexComparator implements Comparator {
    private final INodeMap layerIndices;

    public LayerIndexComparator(INodeMap layerIndices) {
      this.layerIndices = layerIndices;
    }

    @Override
    public final int compare(Object arg0, Object arg1) {
      return Comparators.compare(layerIndices.getInt(arg0), layerIndices.getInt(arg1));
    }
  }

  private static class GroupBlock {
    private Node node;
    private int minLayer, maxLayer;
    private double[][] sizes;
    private double width;
    private double height;
    private int descendantCount;
    private YList components;
    private GraphGrouping grouping;

    public GroupBlock(AspectRatioComponentLayerer owner, Node n, GraphGrouping grouping) {
      this.owner = owner;
      this.node = n;
      this.grouping = grouping;
      this.descendantCount = grouping.getDescendants(n).size();
      components = new YList();
    }

    private final AspectRatioComponentLayerer owner;


    public void addComponent(LayeredComponent component) {
      components.add(component);
    }

    private final void computeLayerRange(INodeMap layerIndices, INodeMap groups) {
      minLayer = Integer.MAX_VALUE;
      maxLayer = 0;
      for (INodeCursor nc = grouping.getChildren(node).nodes(); nc.ok(); nc.next()) {
        Node child = nc.node();

        if (grouping.isGroupNode(child)) {
          GroupBlock childBlock = (GroupBlock) groups.get(child);
          minLayer = Math.min(minLayer, childBlock.minLayer);
          maxLayer = Math.max(maxLayer, childBlock.maxLayer);
        } else {
          int i = layerIndices.getInt(child);
          minLayer = Math.min(minLayer, i);
          maxLayer = Math.max(maxLayer, i);
        }

      }
    }

    private final void fillSizes(INodeMap layerIndices, INodeMap componentNodes, INodeMap groups) {
      sizes = new double[owner.layoutGraph.nodeCount() + 1][2];
      for (INodeCursor nc = grouping.getChildren(node).nodes(); nc.ok(); nc.next()) {
        Node child = nc.node();
        final boolean isComponentNode = componentNodes.getBool(child);
        if (!isComponentNode) {
          if (grouping.isGroupNode(child)) {
            GroupBlock childBlock = (GroupBlock) groups.get(child);
            // get child block
            int offset = childBlock.minLayer - this.minLayer;
            for (int i = 0; i < childBlock.maxLayer + 1 - childBlock.minLayer; ++i) {
              this.sizes[offset + i][INDEX_ZERO] = Math.max(this.sizes[offset + i][INDEX_ZERO], childBlock.sizes[i][INDEX_ZERO]);
              this.sizes[offset + i][INDEX_ONE] += childBlock.height + (this.sizes[offset + i][INDEX_ONE] == 0 ? 0d : NODE_SPACING);
            }
          } else {
            int offset = layerIndices.getInt(child) - this.minLayer;
            this.sizes[offset][INDEX_ZERO] = Math.max(this.sizes[offset][INDEX_ZERO], owner.getNodeHeight(child));
            this.sizes[offset][INDEX_ONE] += owner.getNodeWidth(child) + (this.sizes[offset][INDEX_ONE] == 0 ? 0d : NODE_SPACING);
          }
        }
      }

      // compute group width/height
      for (int i = 0; i < maxLayer + 1 - minLayer; ++i) {
        this.height = Math.max(this.height, this.sizes[i][INDEX_ONE]);
        this.width += this.sizes[i][INDEX_ZERO] + (i == 0 ? 0d : NODE_SPACING);
      }
    }

    private final void markComponentNodes(INodeMap componentNodes) {
      for (ICursor c = this.components.cursor(); c.ok(); c.next()) {
        for (INodeCursor nc = ((LayeredComponent) c.current()).getNodes().nodes(); nc.ok(); nc.next()) {
          componentNodes.setBool(nc.node(), true);
        }
      }
    }

    public void layoutGroup(INodeMap layerIndices, INodeMap groups) {
      INodeMap componentNodes = Maps.createHashedNodeMap();

      markComponentNodes(componentNodes);

      computeLayerRange(layerIndices, groups);
      fillSizes(layerIndices, componentNodes, groups);

      if (!components.isEmpty()) {
        for (ICursor c = components.cursor(); c.ok(); c.next()) {
          LayeredComponent component = (LayeredComponent) c.current();

          double newRatio = 0;
          int bestOffset = 0;
          for (int offset = 0; offset < maxLayer + 2 - minLayer; ++offset) {
            YDimension dim = computeDimensionAt(component, offset);
            if (dim == null) {
              // the component does not fit at this or any larger offset
              break;
            }
            if (dim.width <= this.height && dim.height <= this.width) {
              // the component fits without enlarging the group
              bestOffset = offset;
              break;
            }
            double ratio = dim.width / dim.height;
            if (offset == 0 || owner.isBetterRatio(ratio, newRatio)) {
              newRatio = ratio;
              bestOffset = offset;
            }
          }
          placeComponent(component, bestOffset, layerIndices);
        }
        computeLayerRange(layerIndices, groups);
      }

      Insets insets = owner.getGroupInsets(node);
      this.height += insets.left + insets.right;
      this.width += insets.top + insets.bottom;
      this.sizes[0][INDEX_ZERO] += insets.top;
      this.sizes[maxLayer - minLayer][INDEX_ZERO] += insets.bottom;
    }

    private final void placeComponent(LayeredComponent component, int bestOffset, INodeMap layerIndices) {
      int localRange = maxLayer - minLayer;
      double[][] componentSizes = component.getLayerSizes();
      for (int i = 0; i < componentSizes.length; ++i) {
        final int offset = i + bestOffset;
        this.sizes[offset][INDEX_ONE] += componentSizes[i][INDEX_ONE] + (this.sizes[offset][INDEX_ONE] == 0 ? 0d : NODE_SPACING);
        this.height = Math.max(this.height, this.sizes[offset][INDEX_ONE]);

        double dw = componentSizes[i][INDEX_ZERO] - this.sizes[offset][INDEX_ZERO];
        if (dw > 0) {
          this.width += dw;
          this.sizes[offset][INDEX_ZERO] += dw;
        }
        if (offset > localRange) {
          this.width += NODE_SPACING;
          maxLayer++;
          localRange++;
        }
      }
      ILayers layers = component.getLayers();
      for (int i = 0; i < layers.size(); ++i) {
        ILayer layer = layers.getLayer(i);
        for (INodeCursor nc = layer.getList().nodes(); nc.ok(); nc.next()) {
          layerIndices.setInt(nc.node(), minLayer + bestOffset + i);
        }
      }
    }

    private final YDimension computeDimensionAt(LayeredComponent comp, int bestOffset) {
      int localRange = maxLayer - minLayer;
      double newWidth = this.width;
      double newHeight = this.height;
      double[][] componentSizes = comp.getLayerSizes();
      for (int i = 0; i < componentSizes.length; ++i) {
        final int offset = i + bestOffset;
        if (offset >= this.sizes.length) {
          // the offset exceeds the size table
          return null;
        }
        newHeight = Math.max(newHeight, this.sizes[offset][INDEX_ONE] + componentSizes[i][INDEX_ONE] + (this.sizes[offset][INDEX_ONE] == 0 ? 0d : NODE_SPACING));
        double dw = componentSizes[i][INDEX_ZERO] - this.sizes[offset][INDEX_ZERO];
        if (dw > 0) {
          newWidth += dw;
        }
        if (offset > localRange) {
          newWidth += NODE_SPACING;
          localRange++;
        }
      }
      return new YDimension(newHeight, newWidth);
    }
  }

}
