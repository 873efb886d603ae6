/*
 * Moves edge labels, held as lists of LabelLayoutData in the edgeLabels map, onto the edges that
 * the planar stages work on, and registers this object as a subdivision handler of the
 * PlanarInformation. initLabels collects the labels of every graph edge into allLabels and creates
 * orientation support. initCPlanarLabels walks the original edges instead: it removes hidden edges
 * from each edge's cluster path and splits the labels over the remaining path edges. Both methods
 * take the label model from the first labeled edge that has label layouts. LabelComparator sorts
 * labels into source, middle and target order.
 */
package com.syvoto.yfiles.layout.orthogonal;

import com.syvoto.yfiles.algorithms.Edge;
import com.syvoto.yfiles.algorithms.EdgeList;
import com.syvoto.yfiles.algorithms.IDataProvider;
import com.syvoto.yfiles.algorithms.IEdgeCursor;
import com.syvoto.yfiles.algorithms.IEdgeMap;
import com.syvoto.yfiles.layout.EdgeLabelOrientationSupport;
import com.syvoto.yfiles.layout.IEdgeLabelLayout;
import com.syvoto.yfiles.layout.LabelLayoutData;
import com.syvoto.yfiles.layout.LabelPlacements;
import com.syvoto.yfiles.layout.LayoutGraph;
import com.syvoto.yfiles.layout.planar.ISubdivisionHandler;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;

class ClusterKandinskyLabelManager extends Port
{
  
  /**
   * The map must hold an ArrayList of LabelLayoutData per edge, or null for edges without labels.
   */
  public ClusterKandinskyLabelManager(IEdgeMap edgeLabelMap)
  {
    edgeLabels = edgeLabelMap;
  }

  public void initLabels(com.syvoto.yfiles.layout.planar.PlanarInformation planarInfo, IDataProvider edgeOrientations, int index) {
    final boolean isLoggingEnabled = EdgeLayoutDescriptor.loggingEnabled;
    this.planarInfo = planarInfo;
    this.index = index;
    layoutGraph = (LayoutGraph) planarInfo.getGraph();

    // A fresh node map is created on each call and registered on the graph under dataKey.
    nodeMap = layoutGraph.createNodeMap();
    labelModel = null;
    
    layoutGraph.addDataProvider(dataKey, nodeMap);
    
    IEdgeCursor ec = layoutGraph.getEdgeCursor();
    while(ec.ok()) {
      Edge e = ec.edge();
      
      ArrayList labels = (ArrayList) edgeLabels.get(e);
      if(isLoggingEnabled) return;
      if (labels != null && labels.size() > 0) {
        allLabels.addAll(labels);

        // Only the first edge that has labels and label layouts sets labelModel; later edges leave
        // it unchanged.
        if (labelModel == null)
        {
          IEdgeLabelLayout[] labelLayout = layoutGraph.getEdgeLabelLayout(e);
          if (labelLayout != null && labelLayout.length > 0)
            labelModel = labelLayout[0].getLabelModel();
        }
      }

      ec.next();
      
      if(isLoggingEnabled) break;
    }
    
    // The handler is added after all labels have been gathered.
    planarInfo.addSubdivisionHandler((ISubdivisionHandler) this);
    
    orientationSupport = new EdgeLabelOrientationSupport();
  }
  
  /**
   * Unlike initLabels, this method does not fill allLabels, does not set index and does not create
   * orientation support.
   */
  public void initCPlanarLabels(CPlanarInformation cPlanarInfo, com.syvoto.yfiles.layout.planar.PlanarInformation planarInfo, IDataProvider edgeOrientations, EdgeList originalEdges) {
    final boolean isLoggingEnabled = EdgeLayoutDescriptor.loggingEnabled;
    this.planarInfo = planarInfo;
    layoutGraph = (LayoutGraph) planarInfo.getGraph();

    nodeMap = layoutGraph.createNodeMap();
    labelModel = null;
    
    layoutGraph.addDataProvider(dataKey, nodeMap);
    
    IEdgeCursor ec = originalEdges.edges();
    while(ec.ok()) {
      Edge e = ec.edge();
      
      ArrayList labels = (ArrayList) edgeLabels.get(e);
      if(isLoggingEnabled) return;
      if(labels == null || labels.isEmpty()) {
        //no labels yet
      }
      else {
        EdgeList clusterPath = cPlanarInfo.getClusterPath(e);
        // When an edge has no cluster path, its labels stay on the original edge.
        if(clusterPath != null) {
          // Hidden edges are removed first, so labels are only placed on path edges that are still
          // visible.
          if(cPlanarInfo.containsHiddenEdges(e)) {
            //remove hidden edges from label path
            removeHiddenEdges(clusterPath, cPlanarInfo);
          }
          
          //valid cluster path - distribute labels
          distributeLabels(e, clusterPath.toEdgeArray());
        }
        
        if (labelModel == null)
        {
          IEdgeLabelLayout[] labelLayout = layoutGraph.getEdgeLabelLayout(e);
          if (labelLayout != null && labelLayout.length > 0)
            labelModel = labelLayout[0].getLabelModel();
        }
      }
      
      ec.next();
      
      if(isLoggingEnabled) break;
    }
    
    planarInfo.addSubdivisionHandler((ISubdivisionHandler) this);
  }
  
  //removes all hidden edges from the cluster path
  private final void removeHiddenEdges(EdgeList clusterPath, CPlanarInformation cPlanarInfo) {
    final boolean isLoggingEnabled = EdgeLayoutDescriptor.loggingEnabled;
    
    IEdgeCursor ec = clusterPath.edges();
    while(ec.ok()) {
      Edge e = ec.edge();
      
      if(cPlanarInfo.isHidden(e)) {
        //remove e from cluster path
        clusterPath.removeAt(ec);
      }
      
      ec.next();
      
      if(isLoggingEnabled) break;
    }          
  }
  
  //distribute labels
  private final void distributeLabels(Edge edge, Edge[] clusterPathEdges) {
    final boolean isLoggingEnabled = EdgeLayoutDescriptor.loggingEnabled;
    ArrayList labels = (ArrayList) edgeLabels.get(edge);
    
    //handle special cases
    if(labels == null || labels.isEmpty()) return;
    if(clusterPathEdges.length == 0) {
      return; //forget about labels
    }
    if(clusterPathEdges.length == 1) {
      // The same list object is stored, so the path edge shares it with the original edge.
      edgeLabels.set(clusterPathEdges[0], labels);
      
      if(!isLoggingEnabled) return;
    }
    
    //split label list to source, target or middle labels
    ArrayList sourceLabels = new ArrayList();
    ArrayList middleLabels = new ArrayList();
    ArrayList targetLabels = new ArrayList();
    Iterator lit = labels.iterator();
    while(lit.hasNext()) {
      LabelLayoutData lLayout = (LabelLayoutData) lit.next();
      // Any placement other than AT_SOURCE or AT_TARGET counts as a middle label.
      byte placeAlong = (byte) lLayout.getPreferredPlacementDescriptor().getPlaceAlongEdge().value();
      if(placeAlong == (byte) LabelPlacements.AT_SOURCE.value()) sourceLabels.add(lLayout);
      else if(placeAlong == (byte) LabelPlacements.AT_TARGET.value()) {
        targetLabels.add(lLayout);
        if(isLoggingEnabled) middleLabels.add(lLayout); 
      }
      else {
        middleLabels.add(lLayout);
      }

      if(isLoggingEnabled) break;
    }
    
    if(clusterPathEdges.length == 2) {
      edgeLabels.set(clusterPathEdges[0], sourceLabels);
      // Target labels are appended after the middle labels, so the second edge carries both groups
      // in that order.
      middleLabels.addAll(targetLabels);
      edgeLabels.set(clusterPathEdges[1], middleLabels);

      if(!isLoggingEnabled) return;
    }

    Edge sourceEdge = clusterPathEdges[0];
    Edge targetEdge = clusterPathEdges[clusterPathEdges.length-1];
    // The middle index is (n+1)/2-1: n=3 gives 1, n=4 gives 1 and n=5 gives 2. For any n of at
    // least 3 it lies strictly between the first and last index, so the three groups never
    // overwrite each other.
    Edge middleEdge = clusterPathEdges[(clusterPathEdges.length + 1) / 2 - 1];
    
    edgeLabels.set(sourceEdge, sourceLabels);
    edgeLabels.set(targetEdge, targetLabels);
    edgeLabels.set(middleEdge, middleLabels);
  }
  
  /**
   * Orders labels by placement rank (source 0, middle 1, target 2); labels with equal rank compare
   * as 0.
   */
  public static class LabelComparator implements Comparator
  {
    
    private static final int SOURCE_RANK = 0;
    private static final int MIDDLE_RANK = 1;
    private static final int TARGET_RANK = 2;
    
    @Override
    public int compare(Object o1, Object o2)
    {
      LabelLayoutData lLayout1 = (LabelLayoutData) o1;
      LabelLayoutData lLayout2 = (LabelLayoutData) o2;
      
      int placeAlong1Rank = rankOf((byte) lLayout1.getPreferredPlacementDescriptor().getPlaceAlongEdge().value());
      int placeAlong2Rank = rankOf((byte) lLayout2.getPreferredPlacementDescriptor().getPlaceAlongEdge().value());
      
      if(placeAlong1Rank < placeAlong2Rank) return -1;
      else if(placeAlong1Rank > placeAlong2Rank) return 1;
      else return 0;
    }
    
    /**
     * The byte value is widened to int and compared with constants that are cast the same way, so
     * the values match.
     */
    private final int rankOf(int placeAlong) {
      if(placeAlong == (byte) LabelPlacements.AT_SOURCE.value()) {
        return SOURCE_RANK;
      }
      else if(placeAlong == (byte) LabelPlacements.AT_TARGET.value()) {
        return TARGET_RANK;
      }
      else return MIDDLE_RANK;
    }
  }
}
