/*
 * Adapts an older-style layerer, which fills an integer layer map, to the incremental ILayerer
 * contract. assignLayers runs the old layerer on a temporary node map and inserts one NORMAL layer
 * per reported layer. It then adds each node to the layer named by its id, turns back every edge
 * the old layerer reported as reversed, and disposes of the map.
 */
package com.syvoto.yfiles.layout.hierarchic.incremental;

import com.syvoto.yfiles.algorithms.Edge;
import com.syvoto.yfiles.algorithms.EdgeList;
import com.syvoto.yfiles.algorithms.INodeCursor;
import com.syvoto.yfiles.algorithms.INodeMap;
import com.syvoto.yfiles.algorithms.ListCell;
import com.syvoto.yfiles.algorithms.Node;
import com.syvoto.yfiles.layout.LayoutGraph;

/**
 * Wraps the old interface ILayerer to the new version.
 */
public class OldLayererWrapper implements ILayerer {
  private com.syvoto.yfiles.layout.hierarchic.ILayerer layerer;

  public OldLayererWrapper(com.syvoto.yfiles.layout.hierarchic.ILayerer layerer) {
    if(layerer==null) throw new NullPointerException();
    this.layerer = layerer;
  }
  
  public void assignLayers( LayoutGraph graph, ILayers layers, ILayoutDataProvider dataProvider ) {
    EdgeList backloops = new EdgeList();
    INodeMap layerIds = graph.createNodeMap();
    
    int layerCount = layerer.assignNodeLayer(graph, layerIds, backloops);
    for(int i=0; i<layerCount; i++) {
      layers.insert(LayerType.NORMAL, i);
    }
    
    INodeCursor nodes = graph.getNodeCursor();
    while(nodes.ok()) {
      Node node = nodes.node();
      // Each id must lie between 0 and layerCount-1, the layers inserted just above.
      layers.getLayer(layerIds.getInt(node)).add(node);
      nodes.next();
    }
    
    // The old layerer reversed these edges in the graph, so reversing them again restores the
    // caller's edge directions.
    for(ListCell cell = backloops.firstCell(); cell!=null; cell=cell.succ()) {
      Edge edge = (Edge)cell.getInfo();
      graph.reverseEdge(edge);
    }
    
    graph.disposeNodeMap(layerIds);
  }

  public com.syvoto.yfiles.layout.hierarchic.ILayerer getOldLayerer() {
    return layerer;
  }

  public void setOldLayerer( com.syvoto.yfiles.layout.hierarchic.ILayerer layerer ) {
    if(layerer==null) throw new NullPointerException();
    this.layerer = layerer;
  }

}
