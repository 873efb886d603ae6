/*
 * Base of the labeling algorithms. As a layout stage it lets the core layouter run first and then
 * places the labels of the graph. Placing a label means choosing one of the candidates its label
 * model offers; subclasses make that choice, this class collects the candidates, drops those that
 * overlap nodes or edges where asked to, and runs the subclass's post-processing afterwards.
 */
package com.syvoto.yfiles.layout.labeling;

import com.syvoto.yfiles.algorithms.Edge;
import com.syvoto.yfiles.algorithms.ICursor;
import com.syvoto.yfiles.algorithms.IDataProvider;
import com.syvoto.yfiles.algorithms.IEdgeCursor;
import com.syvoto.yfiles.algorithms.INodeCursor;
import com.syvoto.yfiles.algorithms.LineSegment;
import com.syvoto.yfiles.algorithms.Node;
import com.syvoto.yfiles.algorithms.YList;
import com.syvoto.yfiles.algorithms.YOrientedRectangle;
import com.syvoto.yfiles.algorithms.YPoint;
import com.syvoto.yfiles.layout.AbstractLayoutStage;
import com.syvoto.yfiles.layout.IEdgeLabelLayout;
import com.syvoto.yfiles.layout.INodeLabelLayout;
import com.syvoto.yfiles.layout.IProfitModel;
import com.syvoto.yfiles.layout.LabelCandidate;
import com.syvoto.yfiles.layout.LayoutGraph;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public abstract class AbstractLabelingAlgorithm extends AbstractLayoutStage {
  /**
   * Whether a profit model is set.
   */
  boolean hasProfitModel;
  private IProfitModel profitModel;
  private boolean nodeOverlapsRemovalEnabled;
  private boolean edgeOverlapsRemovalEnabled;

  public IProfitModel getProfitModel() {
    return profitModel;
  }

  public void setProfitModel(IProfitModel profitModel) {
    this.profitModel = profitModel;
    this.hasProfitModel = profitModel != null;
  }

  /**
   * Returns the profit of the candidate by the profit model; without one every candidate is worth
   * 1.
   */
  public double getProfit(LabelCandidate candidate) {
    return profitModel != null ? profitModel.getProfit(candidate) : 1;
  }

  /**
   * Sets whether candidates that overlap nodes other than the label's own node are dropped.
   */
  public void setNodeOverlapsRemovalEnabled(boolean enabled) {
    this.nodeOverlapsRemovalEnabled = enabled;
  }

  /**
   * Sets whether candidates that overlap edges other than the label's own edge are dropped.
   */
  public void setEdgeOverlapsRemovalEnabled(boolean enabled) {
    this.edgeOverlapsRemovalEnabled = enabled;
  }

  public boolean canLayout(LayoutGraph graph) {
    return canLayoutCore(graph);
  }

  /**
   * Runs the core layouter, then places all labels of the graph.
   */
  public void doLayout(LayoutGraph graph) {
    doLayoutCore(graph);
    YList nodeLabels = new YList();
    for (INodeCursor nc = graph.getNodeCursor(); nc.ok(); nc.next()) {
      INodeLabelLayout[] labels = graph.getLabelLayout(nc.node());
      for (int k = 0; k < labels.length; k++) {
        nodeLabels.add(labels[k]);
      }
    }
    YList edgeLabels = new YList();
    for (IEdgeCursor ec = graph.getEdgeCursor(); ec.ok(); ec.next()) {
      IEdgeLabelLayout[] labels = graph.getLabelLayout(ec.edge());
      for (int k = 0; k < labels.length; k++) {
        edgeLabels.add(labels[k]);
      }
    }
    label(graph, nodeLabels, edgeLabels);
  }

  /**
   * Places the given node and edge label layouts of the graph; the other labels stay where they
   * are.
   */
  public void label(LayoutGraph graph, YList nodeLabels, YList edgeLabels) {
    LabelItem[] items = new LabelItem[nodeLabels.size() + edgeLabels.size()];
    final Set<Object> movable = new HashSet<Object>();
    int candidateCount = 0;
    int k = 0;
    for (ICursor c = nodeLabels.cursor(); c.ok(); c.next()) {
      INodeLabelLayout label = (INodeLabelLayout) c.current();
      Node node = graph.getFeature(label);
      YList candidates = label.getLabelModel().getLabelCandidates(label, graph.getLayout(node));
      candidates = removeOverlaps(graph, candidates, node, null);
      candidateCount += candidates.size();
      movable.add(label);
      items[k++] = new LabelItem(label, candidates);
    }
    for (ICursor c = edgeLabels.cursor(); c.ok(); c.next()) {
      IEdgeLabelLayout label = (IEdgeLabelLayout) c.current();
      Edge edge = graph.getFeature(label);
      YList candidates = label.getLabelModel().getLabelCandidates(label, graph.getLayout(edge),
          graph.getLayout(edge.source()), graph.getLayout(edge.target()));
      candidates = removeOverlaps(graph, candidates, null, edge);
      candidateCount += candidates.size();
      movable.add(label);
      items[k++] = new LabelItem(label, candidates);
    }
    placeLabels(graph, items);
    postprocessLabels(graph, new IDataProvider() {
      public Object get(Object dataHolder) {
        return Boolean.valueOf(movable.contains(dataHolder));
      }

      public int getInt(Object dataHolder) {
        return movable.contains(dataHolder) ? 1 : 0;
      }

      public double getDouble(Object dataHolder) {
        return movable.contains(dataHolder) ? 1 : 0;
      }

      public boolean getBool(Object dataHolder) {
        return movable.contains(dataHolder);
      }
    }, candidateCount);
  }

  /**
   * Returns the candidates that overlap no node but the owner node and no edge but the owner edge,
   * as far as the removal of such overlaps is enabled.
   */
  private YList removeOverlaps(LayoutGraph graph, YList candidates, Node ownerNode, Edge ownerEdge) {
    if (candidates == null) {
      return new YList();
    }
    if (!nodeOverlapsRemovalEnabled && !edgeOverlapsRemovalEnabled) {
      return candidates;
    }
    YList result = new YList();
    for (ICursor c = candidates.cursor(); c.ok(); c.next()) {
      LabelCandidate candidate = (LabelCandidate) c.current();
      if (!overlaps(graph, candidate.getBox(), ownerNode, ownerEdge)) {
        result.add(candidate);
      }
    }
    return result;
  }

  private boolean overlaps(LayoutGraph graph, YOrientedRectangle box, Node ownerNode, Edge ownerEdge) {
    if (nodeOverlapsRemovalEnabled) {
      for (INodeCursor nc = graph.getNodeCursor(); nc.ok(); nc.next()) {
        if (nc.node() != ownerNode
            && YOrientedRectangle.intersects(box, graph.getRectangle(nc.node()), 1E-3)) {
          return true;
        }
      }
    }
    if (edgeOverlapsRemovalEnabled) {
      for (IEdgeCursor ec = graph.getEdgeCursor(); ec.ok(); ec.next()) {
        if (ec.edge() == ownerEdge) {
          continue;
        }
        YPoint last = null;
        for (Iterator it = graph.getPathList(ec.edge()).iterator(); it.hasNext(); ) {
          YPoint p = (YPoint) it.next();
          if (last != null && YOrientedRectangle.intersects(box, new LineSegment(last, p), 1E-3)) {
            return true;
          }
          last = p;
        }
      }
    }
    return false;
  }

  /**
   * Chooses the candidates of the given labels and places them.
   */
  abstract void placeLabels(LayoutGraph graph, LabelItem[] labels);

  /**
   * Post-processes the placed labels; movable tells which labels may still move, and
   * labelCandidateCount is the number of candidates that were offered.
   */
  abstract void postprocessLabels(LayoutGraph graph, IDataProvider movable, int labelCandidateCount);
}
