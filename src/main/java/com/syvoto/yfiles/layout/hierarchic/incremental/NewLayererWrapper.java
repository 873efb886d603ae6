/*
 * Adapts a layerer of the incremental ILayerer kind to the older ILayerer contract, which fills an
 * integer layer map and reports reversed edges. assignNodeLayer builds temporary hashed node and
 * edge maps and seeds every node with a NormalNodeData. It hands these to the wrapped layerer
 * through a DefaultLayoutDataProvider, and the layerer fills a DefaultLayers. The layer lists are
 * then read back into layerIds by index, and every edge pointing from a higher to a lower layer is
 * reversed and recorded as a backloop. DefaultLayer stores each node's layer and position in its
 * node data, so every node needs data before it is added.
 */
package com.syvoto.yfiles.layout.hierarchic.incremental;

import com.syvoto.yfiles.algorithms.BorderLine;
import com.syvoto.yfiles.algorithms.Edge;
import com.syvoto.yfiles.algorithms.EdgeList;
import com.syvoto.yfiles.algorithms.IEdgeCursor;
import com.syvoto.yfiles.algorithms.IEdgeMap;
import com.syvoto.yfiles.algorithms.INodeCursor;
import com.syvoto.yfiles.algorithms.INodeMap;
import com.syvoto.yfiles.algorithms.ListCell;
import com.syvoto.yfiles.algorithms.Maps;
import com.syvoto.yfiles.algorithms.Node;
import com.syvoto.yfiles.algorithms.NodeList;
import com.syvoto.yfiles.algorithms.YList;
import com.syvoto.yfiles.layout.INodeLayout;
import com.syvoto.yfiles.layout.LayoutGraph;

import java.util.ArrayList;
import java.util.List;

/**
 * Wraps the new ILayerer interface so it can be used as the old Layerer interface.
 */
class NewLayererWrapper implements com.syvoto.yfiles.layout.hierarchic.ILayerer {
  
  /**
   * The constructor and the setter both reject null, so assignNodeLayer can call this without a
   * check.
   */
  private ILayerer layerer;
  
  public NewLayererWrapper(ILayerer layerer) {
    if(layerer==null) throw new NullPointerException();
    this.layerer = layerer;
  }
  
  /**
   * Proxy method that wraps the new ILayerer so it can be used as an old one.
   */
  public int assignNodeLayer(LayoutGraph graph, INodeMap layerIds, EdgeList backloops) {

    // The edge map is left empty here; only node data is seeded before the wrapped layerer runs.
    final INodeMap nodeMap = Maps.createHashedNodeMap();
    final IEdgeMap edgeMap = Maps.createHashedEdgeMap();
    
    ILayoutDataProvider ldf = new DefaultLayoutDataProvider(nodeMap,edgeMap);
    
    INodeCursor nodes = graph.getNodeCursor();
    while (nodes.ok()) {
      Node node = nodes.node();
      // DefaultLayer.add casts the provider's data to IRWNodeData and writes the layer and
      // position into it, so every node must get data before layering. The descriptors and hint
      // are null, and NormalNodeData turns a null hint into IncrementalHint.NONE.
      nodeMap.set(node, new NormalNodeData(null, null, null));
      nodes.next();
    }
    
    ILayers layers = new DefaultLayers(ldf);
    // After this call only the node lists of the filled layers are read back.
    layerer.assignLayers(graph, layers, ldf);
    
    // Layer index i becomes the layer id, so ids run from 0 to layers.size()-1. A node that was
    // put in no layer keeps whatever value layerIds already held for it.
    for (int i = 0; i < layers.size(); i++) {
      ILayer layer = layers.getLayer(i);
      
      nodes = layer.getList().nodes();
      while (nodes.ok()) {
        Node node = nodes.node();
        layerIds.setInt(node,i);
        nodes.next();
      }
    }
    
    // create backloops
    backloops.clear();
    IEdgeCursor edges = graph.getEdgeCursor();
    while (edges.ok()) {
      Edge edge = edges.edge();
      // An edge whose source lies in a later layer than its target is reversed, and the edge
      // itself is recorded. For example, a source in layer 3 and a target in layer 1 gives 3 > 1,
      // so the edge is reversed and listed. Edges inside one layer (equal ids) are left alone and
      // are not listed. Anything the caller passed in backloops was cleared beforehand.
      if (layerIds.getInt(edge.source()) > layerIds.getInt(edge.target())) {
        graph.reverseEdge(edge);
        backloops.add(edge);
      }
      edges.next();
    }

    // Counts every layer, including empty ones.
    return layers.size();
  }

  public ILayerer getLayerer() {
    return layerer;
  }

  public void setLayerer( ILayerer layerer ) {
    // Unlike the constructor, which throws NullPointerException, this setter rejects null with
    // IllegalArgumentException.
    if(layerer==null) throw new IllegalArgumentException("null");
    this.layerer = layerer;
  }
  
  /**
   * Looks up data by casting the entries of the two public maps it was given, and holds no other
   * state.
   */
  public static final class DefaultLayoutDataProvider implements ILayoutDataProvider{

    public DefaultLayoutDataProvider( INodeMap nodeMap, IEdgeMap edgeMap) {
      this.nodeMap = nodeMap;
      this.edgeMap = edgeMap;
    }
    
    public INodeData getNodeData( Node node ) {
      return (INodeData) nodeMap.get(node);
    }

    public IEdgeData getEdgeData( Edge edge ) {
      return (IEdgeData) edgeMap.get(edge);
    }
    
    public INodeMap nodeMap;
    public IEdgeMap edgeMap;
  }
  
  /**
   * An ordered list of DefaultLayer objects, each caching its own index. Inserting or removing
   * anywhere but at the end sets dirty, and the cached indices are renumbered lazily the next time
   * a layer's index is read.
   */
  public static final class DefaultLayers implements ILayers{
    public final List layers = new ArrayList();
    
    public DefaultLayers(final ILayoutDataProvider dataProvider) {
      this.dataProvider = dataProvider;
    }

    /**
     * Returns an empty layers object that shares this one's data provider.
     */
    final public ILayers createInstance() {
      return new DefaultLayers(dataProvider);
    }

    final public ILayer getLayer( int index ) {
      return (ILayer) layers.get(index);
    }

    /**
     * Accepts an index from 0 to size. Inserting before the end shifts later layers, so their
     * cached indices go stale and dirty is set; appending at size needs no renumbering. With 3
     * layers, inserting at 1 sets dirty, inserting at 3 does not, and inserting at 4 throws
     * IndexOutOfBoundsException.
     */
    final public ILayer insert( LayerType layerType, int index ) {
      if(layers.size()>index) {
        // The layer type is stored as its numeric value narrowed to a byte, and getType turns it
        // back with LayerType.fromOrdinal.
        DefaultLayer layer = new DefaultLayer(this,layerType.value(), index);
        layers.add(index, layer);
        dirty = true;
        return layer;
      } else if(layers.size()==index) {
        DefaultLayer layer = new DefaultLayer(this,layerType.value(),index);
        layers.add(layer);
        return layer;
      } else {
        throw new IndexOutOfBoundsException();
      }
    }

    final public void remove( int index ) {
      // Removing the last layer leaves the other indices correct, so only removing an earlier
      // layer marks them dirty. The removed layer gets index -1, so a later DefaultLayer.remove()
      // on it throws IllegalStateException.
      if(index < layers.size()-1) {
        dirty = true;
      }
      ((DefaultLayer)layers.remove(index)).index=-1;
    }

    final public int size() {
      return layers.size();
    }

    /**
     * Renumbers every layer to its list position, but only when dirty, so repeated getIndex calls
     * after one pass cost nothing extra.
     */
    public final void updateIndices() {
      if(dirty) {
        for(int i=0, n=layers.size(); i< n; i++) {
          ((DefaultLayer)layers.get(i)).index=i;
        }
        dirty=false;
      }
    }

    public final ILayoutDataProvider dataProvider;
    public boolean dirty;

    /**
     * A single layer holding an ordered NodeList, a list of same-layer edges, a type byte and an
     * index cached by its owning DefaultLayers.
     */
    public static final class DefaultLayer implements ILayer{
      public DefaultLayer( final DefaultLayers defaultLayers, byte type, int index ) {
        this.owner = defaultLayers;
        list = new NodeList();
        sameLayerEdges = new EdgeList();
        this.index = index;
        this.type = type;
      }

      final public void add( Node node ) {
        // The node's position is the list size before appending, so positions run 0, 1, 2 in the
        // order nodes are added.
        final IRWNodeData data = (IRWNodeData)owner.dataProvider.getNodeData(node);
        data.setLayer(this);
        data.setPosition(list.size());
        list.add(node);
      }

      final public int getIndex() {
        // Refreshes all stale indices through the owner before reading this one.
        if(owner.dirty) owner.updateIndices();
        return index;
      }

      /**
       * No row descriptor is kept: getRow always returns null and setRow ignores its argument.
       */
      final public RowDescriptor getRow() {
        return null;
      }

      final public void setRow( RowDescriptor row ) {
      }

      final public NodeList getList() {
        return list;
      }

      final public LayerType getType() {
        return LayerType.fromOrdinal(type);
      }

      final public void setNodeOrder( YList nodes ) {
        // The new order must match the current list in length. The existing cells are overwritten
        // in place rather than replaced.
        if(nodes.size() != list.size()) {
          throw new IllegalArgumentException();
        }
        ListCell src = nodes.firstCell();
        ListCell tgt = list.firstCell();
        
        // Walks both lists in step, copying each node into the matching cell and storing its new
        // position. For example, the order [c, a, b] gives c position 0, a position 1 and b
        // position 2.
        for(int pos =0; src!=null; pos++) {
          Node n = (Node)src.getInfo();
          tgt.setInfo(n);
          ((IRWNodeData)owner.dataProvider.getNodeData(n)).setPosition(pos);
          src = src.succ();
          tgt = tgt.succ();
        }
      }

      /**
       * Removes the node's cell and renumbers the remaining nodes from 0. For example, removing b
       * from [a, b, c] leaves a at 0 and c at 1.
       */
      final public void remove( Node node ) {
        int pos = 0;
        for(ListCell cell = list.firstCell(); cell != null; cell = cell.succ()) {
          Node n = (Node)cell.getInfo();
          if(n==node){
            list.removeCell(cell);
          } else {
            ((IRWNodeData)owner.dataProvider.getNodeData(n)).setPosition(pos++);
          }
        }
      }

      final public YList getSameLayerEdges() {
        return sameLayerEdges;
      }

      final public void addSameLayerEdge( Edge edge ) {
        sameLayerEdges.add(edge);
      }
      
      /**
       * Throws once this layer has been removed from its owner (index -1); otherwise it removes
       * itself at its refreshed index.
       */
      public final void remove() {
        if(index < 0) throw new IllegalStateException();
        owner.remove(getIndex());
      }
      
      public int index;
      public byte type;
      public NodeList list;
      public EdgeList sameLayerEdges;      
      private final DefaultLayers owner;
    }
  }
  
  /**
   * Defines read-write operations on node data for manipulation during layout
   */
  public interface IRWNodeData extends INodeData {
    
    /**
     * The write side of INodeData, which DefaultLayer uses to record a node's layer and position.
     */
    void setLayer(ILayer layer);
    void setPosition(int position);
    void setGroupNode(Node groupNode);
    void setSwimLaneDescriptor(SwimLaneDescriptor sld);
    
    ListCell addSameLayerEdge(Edge sameLayerEdge);
    void removeSameLayerEdgeCell(ListCell sameLayerEdgeCell);
  }

  /**
   * Node data for ordinary nodes. It reports type NORMAL, keeps its incremental hint, and creates
   * its same-layer edge list and border line array only when they are first needed.
   */
  public static class NormalNodeData extends AbstractNodeData implements IRWNodeData {

    public YList sameLayerEdges;
    public BorderLine[] borderLines;
    public final HierarchicLayouter.IncrementalHint hint;
    
    public NormalNodeData(NodeLayoutDescriptor nld, SwimLaneDescriptor sld, HierarchicLayouter.IncrementalHint hint) {
      super(nld, sld);
      // Replacing null with IncrementalHint.NONE means getIncrementalHint never returns null.
      if(hint==null) {
        hint = HierarchicLayouter.IncrementalHint.NONE;
      }
      this.hint = hint;
    }

    @Override
    public HierarchicLayouter.IncrementalHint getIncrementalHint() {
      return hint;
    }

    @Override
    public NodeDataType getType() {
      return NodeDataType.NORMAL;
    }

    @Override
    public ListCell getFirstSameLayerEdgeCell() {
      // Until the first same-layer edge is added the list is null, so this returns null and
      // sameLayerEdgeCount returns 0.
      return sameLayerEdges!=null ? sameLayerEdges.firstCell() : null;
    }

    @Override
    public ListCell addSameLayerEdge(Edge sameLayerEdge) {
      if(sameLayerEdges == null) {
        sameLayerEdges = new YList();
      }
      return sameLayerEdges.addLast(sameLayerEdge);
    }

    @Override
    public void removeSameLayerEdgeCell(ListCell sameLayerEdgeCell) {
      // Works only after addSameLayerEdge has created the list; the cell is the one that call
      // returned.
      sameLayerEdges.removeCell(sameLayerEdgeCell);
    }

    @Override
    public int sameLayerEdgeCount() {
      return sameLayerEdges!=null ? sameLayerEdges.size() : 0;
    }

    @Override
    public BorderLine createBorderLine(int side, INodeLayout nodeLayout) {
      // Holds one slot per side, 0 to 3; any other side throws ArrayIndexOutOfBoundsException. A
      // line is built once per side and returned on later calls, even if a different nodeLayout is
      // passed.
      if(borderLines == null) {
        borderLines = new BorderLine[4];
      }
      if(borderLines[side] == null) {
        switch(side){
        case 0:
          // Sides 0 and 2 span the node's width and sides 1 and 3 its height. The third argument
          // is 0 for sides 0 and 3, the width for side 1 and the height for side 2. For a node 30
          // wide and 20 high, side 1 gets (0, 20, 30).
          borderLines[side] = new BorderLine(0, nodeLayout.getWidth(), 0);
          break;
        case 1:
          borderLines[side] = new BorderLine(0, nodeLayout.getHeight(), nodeLayout.getWidth());
          break;
        case 2:
          borderLines[side] = new BorderLine(0, nodeLayout.getWidth(), nodeLayout.getHeight());
          break;
        case 3:
          borderLines[side] = new BorderLine(0, nodeLayout.getHeight(), 0);
          break;
        }
      }
      return borderLines[side];
    }

    @Override
    public BorderLine getNormalizedBorderLine(int side) {
      // Returns only lines already built by createBorderLine, and null before the first one.
      return borderLines!=null ? borderLines[side] : null;
    }
  }
  
  /**
   * The shared base for node data, storing the descriptor, swim lane, group node, layer and
   * position. Associated node and edge access, adding same-layer edges and creating border lines
   * throw UnsupportedOperationException unless a subclass overrides them.
   */
  public static abstract class AbstractNodeData implements IRWNodeData {
    
    public final NodeLayoutDescriptor nld;
    
    public SwimLaneDescriptor sld;
    public Node groupNode;
    public ILayer layer;
    public int position;    

    public AbstractNodeData(NodeLayoutDescriptor nld, SwimLaneDescriptor sld) {
      this.nld = nld;
      this.sld = sld;
    }

    @Override
    public HierarchicLayouter.IncrementalHint getIncrementalHint() {
      return HierarchicLayouter.IncrementalHint.NONE;
    }
    
    @Override
    final public SwimLaneDescriptor getSwimLaneDescriptor() {
      return sld;
    }
    
    @Override
    final public NodeLayoutDescriptor getNodeLayoutDescriptor() {
      return nld;
    }

    @Override
    abstract public NodeDataType getType();
    
    @Override
    public Edge getAssociatedEdge() {
      throw new UnsupportedOperationException();
    }
     
    public void setAssociatedEdge(Edge associatedEdge) {
      throw new UnsupportedOperationException();
     }

    @Override
    public Node getAssociatedNode() {
      throw new UnsupportedOperationException();
    }
    
    public void setAssociatedNode(Node associatedNode) {
      throw new UnsupportedOperationException();
    }

    @Override
    public int getLayer() {
      // Asks the layer object, so the result reflects later insertions and removals. Throws
      // NullPointerException if setLayer was never called.
      return layer.getIndex();
    }

    @Override
    public Node getParentGroupNode() {
      return null;
    }

    @Override
    public int getPosition() {
      return position;
    }

    @Override
    public void setLayer(ILayer layer) {
      this.layer = layer;
    }

    @Override
    public void setPosition(int position) {
      this.position = position;
    }

    @Override
    public ILayers getGroupLayers() {
      return null;
    }

    @Override
    public Object getGroupId() {
      return null;
    }

    @Override
    public Node getGroupNode() {
      return this.groupNode;
    }

    @Override
    public void setGroupNode(Node groupNode) {
      this.groupNode = groupNode;
    }

    @Override
    public ListCell getFirstSameLayerEdgeCell() {
      return null;
    }

    @Override
    public ListCell addSameLayerEdge(Edge sameLayerEdge) {
      throw new UnsupportedOperationException();
    }

    @Override
    public void removeSameLayerEdgeCell(ListCell sameLayerEdgeCell) {
      throw new UnsupportedOperationException();
    }
    
    @Override
    public int sameLayerEdgeCount() {
      return 0;
    }
    
    @Override
    public BorderLine getNormalizedBorderLine(int side) {
      return null;
    }
    
    @Override
    public BorderLine createBorderLine(int side, INodeLayout nodeLayout) {
      throw new UnsupportedOperationException();
    }
    
    @Override
    public void setSwimLaneDescriptor(SwimLaneDescriptor sld) {
      this.sld = sld;
    }
  }
}
