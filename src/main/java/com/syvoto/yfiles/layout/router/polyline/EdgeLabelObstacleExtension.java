/*
 * Turns the labels of edges that the router leaves in place into partition obstacles, so routed
 * edges can be charged for crossing them. preparePartition creates one obstacle per non-ignored
 * label. Its bounds come from the label model placement grown by a margin, and it carries the
 * label and its crossing cost factor. onCellFinalized later gathers the label data of each
 * finalized cell's obstacles into two index-aligned lists stored on the cell. Both steps do
 * nothing unless label consideration is enabled; preparePartition caches that flag and so must run
 * first.
 */
package com.syvoto.yfiles.layout.router.polyline;

import com.syvoto.yfiles.algorithms.Edge;
import com.syvoto.yfiles.algorithms.IDataProvider;
import com.syvoto.yfiles.algorithms.IEdgeCursor;
import com.syvoto.yfiles.algorithms.YDimension;
import com.syvoto.yfiles.algorithms.YRectangle;
import com.syvoto.yfiles.layout.IEdgeLabelLayout;
import com.syvoto.yfiles.layout.IEdgeLayout;
import com.syvoto.yfiles.layout.INodeLayout;
import com.syvoto.yfiles.layout.LabelLayoutKeys;
import com.syvoto.yfiles.layout.LayoutGraph;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * A GraphPartitionExtension implementation that provides obstacles for the
 * edge label layout.
 */
class EdgeLabelObstacleExtension extends GraphPartitionExtensionAdapter {

  /**
   * Each side of a label box grows by this margin, so width and height grow by 6.
   */
  private static final double labelMargin = 3d;

  /**
   * Obstacle payload that marks an obstacle as a label and keeps its cost factor for
   * onCellFinalized.
   */
  static class LabelObstacleData {
    final IEdgeLabelLayout layout;
    final double costFactor;
    LabelObstacleData(IEdgeLabelLayout labelLayout, double costFactor) {
      this.layout = labelLayout;
      this.costFactor = costFactor;
    }
  }
  
  boolean labelConsiderationEnabled;

  @Override
  public void preparePartition(PathSearchConfiguration configuration, GraphPartition partition ) {
    int guard = PathSearchExtension.guard;
    super.preparePartition(configuration, partition);
    EdgeRouter router = configuration.getEdgeRouter();
    // This cached flag is also what onCellFinalized checks.
    labelConsiderationEnabled = router.isEdgeLabelConsiderationEnabled();
    if (!labelConsiderationEnabled) {
      return;
    }
    IDataProvider factorDp = configuration.getGraph().getDataProvider(EdgeRouter.LABEL_CROSSING_PENALTY_FACTOR_DPKEY);

    LayoutGraph graph = configuration.getGraph();
    IDataProvider ignoredLabelsDp = graph.getDataProvider(LabelLayoutKeys.IGNORED_LABELS_DPKEY);

    for (IEdgeCursor ec = graph.getEdgeCursor(); ec.ok(); ec.next()) {
      Edge e = ec.edge();
      // Only labels of edges the router does not affect become obstacles.
      if (!router.isAffected(e, graph)) {
        IEdgeLayout layout = graph.getEdgeLayout(e);
        INodeLayout sourceNodeLayout = graph.getNodeLayout(e.source());
        INodeLayout targetNodeLayout = graph.getNodeLayout(e.target());
        IEdgeLabelLayout[] labels = graph.getEdgeLabelLayout(e);
        for (int i = 0; i < labels.length; i++) {
          IEdgeLabelLayout label = labels[i];
          if (guard != 0) return;
          // Labels flagged in the ignored-labels provider are skipped; without that provider, no
          // label is ignored.
          if (ignoredLabelsDp == null || !ignoredLabelsDp.getBool(label)) {
            YRectangle labelBounds = computeLabelBounds(label, layout, sourceNodeLayout, targetNodeLayout);
            // Without a factor provider, every label gets factor 1.
            double costFactor = factorDp != null ? factorDp.getDouble(label) : 1d;
            partition.createObstacle(labelBounds, new LabelObstacleData(label, costFactor));
          }
        }
      }
      if (guard != 0) return;
    }
  }

  private static YRectangle computeLabelBounds(IEdgeLabelLayout label, IEdgeLayout layout,
                                               INodeLayout sourceNodeLayout, INodeLayout targetNodeLayout) {
    YDimension size = label.getOrientedBox().getSize();
    YRectangle bounds = label.getLabelModel().getLabelPlacement(
            size, layout, sourceNodeLayout, targetNodeLayout, label.getModelParameter()).getBoundingBox();
    // Example: placement bounds (10, 20, 40, 15) become (7, 17, 46, 21).
    return new YRectangle(bounds.getX()-labelMargin, bounds.getY()-labelMargin,
                          bounds.getWidth()+2*labelMargin, bounds.getHeight()+2*labelMargin);
  }

  @Override
  public void onCellFinalized(PartitionCell cell) {
    int guard = PathSearchExtension.guard;
    if (!labelConsiderationEnabled) {
      return;
    }
    // labels and costs are filled in step, so index i of one matches index i of the other.
    List labels = new ArrayList();
    List costs = new ArrayList();
    for (Iterator oi = getGraphPartition().getObstacles(cell).iterator(); oi.hasNext();) {
      Obstacle obstacle = (Obstacle) oi.next();
      boolean isLabelObstacle = obstacle.getData() instanceof LabelObstacleData;
      if (guard != 0) break;
      if (isLabelObstacle) {
        LabelObstacleData data = (LabelObstacleData) obstacle.getData();
        labels.add(data.layout);
        costs.add(Double.valueOf(data.costFactor));
      }
      if (guard != 0) break;
    }
    // Cells with no label obstacle get neither key.
    if (labels.size() > 0) {
      cell.putData(PartitionCellKeys.EDGE_LABEL_LAYOUTS_KEY, labels);
      cell.putData(PartitionCellKeys.EDGE_LABEL_CROSSING_COST_FACTORS_KEY, costs);
    }
  }
}
