/*
 * Runs the core layouter and then recomputes the bounds stored in `LabelLayoutData` for edge
 * labels whose preferred placement is at the source or at the target. The work is done on a
 * `CopiedLayoutGraph`. Each such label of the copy gets a `SliderEdgeLabelModel` built from its
 * `LabelLayoutData`. The labeling algorithm, guided by `SliderProfitModel`, then sets model
 * parameters. The box for each chosen parameter is written back into the `LabelLayoutData`. Both
 * passes over the edges apply the same source/target filter, so only labels given the slider model
 * are read back. The data arrays are fetched per original edge and indexed in step with the copy's
 * label layouts.
 */
package com.syvoto.yfiles.layout;

import com.syvoto.yfiles.algorithms.Edge;
import com.syvoto.yfiles.algorithms.IDataProvider;
import com.syvoto.yfiles.algorithms.IEdgeCursor;
import com.syvoto.yfiles.algorithms.ListCell;
import com.syvoto.yfiles.algorithms.YDimension;
import com.syvoto.yfiles.algorithms.YList;
import com.syvoto.yfiles.algorithms.YOrientedRectangle;
import com.syvoto.yfiles.algorithms.YPoint;
import com.syvoto.yfiles.layout.SliderEdgeLabelLayoutModel.ModelParameter;
import com.syvoto.yfiles.layout.labeling.AbstractLabelingAlgorithm;
import com.syvoto.yfiles.layout.labeling.GreedyMISLabeling;

/**
 * Layout stage that refines the bounds of edge labels described by <code>LabelLayoutData</code>.
 * <p>
 * Using this algorithm requires a <code>LabelLayoutData</code> array registered for each edge
 * with the graph's data provider for <code>EDGE_LABEL_LAYOUT_DPKEY</code>.
 * </p>
 * <p>
 * The algorithm uses the positions computed by the core layouter as well as a label placement algorithm for the
 * actual label placement. Only edge labels whose preferred placement is at the source or at the target are
 * refined.
 * </p>
 * @see LabelLayoutKeys#EDGE_LABEL_LAYOUT_DPKEY
 */
public class LabelLayoutDataRefinement extends AbstractLayoutStage {
  /**
   * Algorithm run over the copied graph; whatever instance is set gets its profit model replaced
   * by a new `SliderProfitModel` on every layout run.
   */
  private AbstractLabelingAlgorithm labelingAlgorithm;

  public LabelLayoutDataRefinement() {
    labelingAlgorithm = new GreedyMISLabeling();
    // Edge and node overlap removal is switched on only for the default instance; an algorithm
    // passed to the setter keeps its own settings.
    labelingAlgorithm.setEdgeOverlapsRemovalEnabled(true);
    labelingAlgorithm.setNodeOverlapsRemovalEnabled(true);
  }

  /**
   * Gets the labeling algorithm used internally.
   * <p>
   * The default value is an instance of <code>GreedyMISLabeling</code>.
   * </p>
   */
  public AbstractLabelingAlgorithm getInternalLabelingAlgorithm() {
    return labelingAlgorithm;
  }

  /**
   * Sets the labeling algorithm used internally.
   * <p>
   * The default value is an instance of <code>GreedyMISLabeling</code>.
   * </p>
   */
  public void setInternalLabelingAlgorithm(AbstractLabelingAlgorithm value) {
    labelingAlgorithm = value;
  }

  /**
   * Every graph is accepted; a missing `LabelLayoutData` provider is only detected later in
   * `doLayout`, after the core layouter has already run.
   */
  public boolean canLayout(LayoutGraph graph) {
    return true;
  }

  public void doLayout(LayoutGraph graph) {
    ILayouter coreLayouter = getCoreLayouter();
    // The core layouter is optional; labels are refined against whatever geometry the graph has
    // once it has run, so it must come first.
    if (coreLayouter != null) {
      coreLayouter.doLayout(graph);
    }
    labelEdges(graph);
  }

  private void labelEdges(LayoutGraph graph) {
    // Labels are rewired with new models on this copy; results reach the caller only through
    // `setBounds` on the `LabelLayoutData` objects.
    CopiedLayoutGraph clg = new CopiedLayoutGraph(graph);
    YList labelCandidates = new YList();

    // collect the edge labels placed at source or at target
    IDataProvider dp = graph.getDataProvider(LabelLayoutKeys.EDGE_LABEL_LAYOUT_DPKEY);
    if (dp == null) {
      throw new IllegalStateException("No LabelLayoutData registered with graph!");
    }
    IEdgeCursor ec = clg.getEdgeCursor();
    for (; ec.ok(); ec.next()) {
      Edge e = ec.edge();
      Edge le = (Edge)clg.getOriginalEdge(e);
      IEdgeLabelLayout[] edgeLabels = clg.getLabelLayout(e);
      // This array is indexed in parallel with the copy's label layouts, so it needs at least as
      // many entries as the edge has labels.
      LabelLayoutData[] edgeLabelsData = (LabelLayoutData[])dp.get(le);
      for (int i = 0; i < edgeLabels.length; i++) {
        LabelLayoutData labelData = edgeLabelsData[i];
        PreferredPlacementDescriptor ppd = labelData.getPreferredPlacementDescriptor();
        if (!ppd.isAtSource() && !ppd.isAtTarget()) {
          // label is neither at source nor at target
          continue;
        }
        // The cast requires the copy's label layouts to be `EdgeLabelLayoutImpl` instances.
        EdgeLabelLayoutImpl edgeLabel = (EdgeLabelLayoutImpl)edgeLabels[i];
        edgeLabel.setEdgeLabelModel(new SliderEdgeLabelModel(labelData, e));
        // The default parameter is derived from the label's current `LabelLayoutData` bounds, so
        // the label starts out at its existing placement.
        edgeLabel.setModelParameter(edgeLabel.getLabelModel().getDefaultParameter());
        edgeLabel.setPreferredPlacementDescriptor(labelData.getPreferredPlacementDescriptor());
        labelCandidates.add(edgeLabel);
      }
    }
    // With no source or target labels, labeling is skipped and no `LabelLayoutData` is changed.
    if (labelCandidates.isEmpty()) {
      return;
    }
    labelingAlgorithm.setProfitModel(new SliderProfitModel());
    // The empty list means no node labels are passed; only the collected edge labels take part.
    labelingAlgorithm.label(clg, new YList(), labelCandidates);

    // place edge labels
    for (ec = clg.getEdgeCursor(); ec.ok(); ec.next()) {
      Edge e = ec.edge();
      Edge le = (Edge)clg.getOriginalEdge(e);
      // The labels and the geometry are both read from the copy, whose labels hold the parameters
      // the labeling chose.
      IEdgeLabelLayout[] edgeLabels = clg.getLabelLayout(e);
      LabelLayoutData[] edgeLabelsData = (LabelLayoutData[])dp.get(le);
      for (int i = 0; i < edgeLabels.length; i++) {
        LabelLayoutData labelData = edgeLabelsData[i];
        PreferredPlacementDescriptor ppd = labelData.getPreferredPlacementDescriptor();
        if (!ppd.isAtSource() && !ppd.isAtTarget()) {
          // label is neither at source nor at target
          continue;
        }
        IEdgeLabelLayout edgeLabel = edgeLabels[i];
        // The original label size from the data is placed with the parameter the labeling left on
        // the copy's label, using the copy's edge and node geometry.
        YOrientedRectangle box = edgeLabel.getLabelModel().getLabelPlacement(
            labelData.getBounds().getSize(), clg.getEdgeLayout(e),
            clg.getNodeLayout(e.source()), clg.getNodeLayout(e.target()),
            edgeLabel.getModelParameter());
        labelData.setBounds(box);
      }
    }
  }

  /**
   * Profit rewards candidates near the preferred end: at source, ratio 0.2 gives 0.8; at target,
   * ratio 0.2 gives 0.2; otherwise ratio 0.3 gives 0.7. Owners that are not edge labels get 1, and
   * parameters from other models get 0.9.
   */
  static class SliderProfitModel implements IProfitModel {

    public double getProfit(LabelCandidate candidate) {
      if (!(candidate.getOwner() instanceof IEdgeLabelLayout)) {
        return 1;
      }
      PreferredPlacementDescriptor ppd = ((IEdgeLabelLayout)candidate.getOwner()).getPreferredPlacementDescriptor();

      Object parameter = candidate.getParameter();
      if (parameter instanceof ModelParameter) {
        ModelParameter mp = (ModelParameter)parameter;
        if (ppd.isAtSource()) {
          return 1 - mp.getAbsRatio();
        } else if (ppd.isAtTarget()) {
          return mp.getAbsRatio();
        } else {
          return 0.5 + Math.abs(0.5 - mp.getAbsRatio());
        }
      } else { // unknown model parameter
        return 0.9;
      }
    }
  }

  /**
   * Wraps a slider model in `SIDE` mode for left/right preferences or `CENTER` mode otherwise.
   * Candidates are narrowed to those nearer the preferred end than the current placement, plus the
   * current placement itself.
   */
  private static class SliderEdgeLabelModel implements IEdgeLabelModel {

    SliderEdgeLabelLayoutModel sliderModel;
    LabelLayoutData layoutData;
    Edge edge;

    public SliderEdgeLabelModel(LabelLayoutData layoutData, Edge edge) {
      this.edge = edge;
      this.layoutData = layoutData;
      if (isSidePlacement()) {
        sliderModel = new SliderEdgeLabelLayoutModel(SliderMode.SIDE);
      } else {
        sliderModel = new SliderEdgeLabelLayoutModel(SliderMode.CENTER);
      }
    }

    boolean isSidePlacement() {
      PreferredPlacementDescriptor ppd = layoutData.getPreferredPlacementDescriptor();
      return ppd.isLeftOfEdge() || ppd.isRightOfEdge();
    }

    public Object createModelParameter(YOrientedRectangle labelBox, IEdgeLayout el, INodeLayout nl1, INodeLayout nl2) {
      throw new UnsupportedOperationException();
    }

    public Object getDefaultParameter() {
      // The edge belongs to the copied graph, so the geometry used here is the copy's.
      LayoutGraph gr = (LayoutGraph)edge.getGraph();
      IEdgeLayout el = gr.getLayout(edge);
      INodeLayout nl1 = gr.getLayout(edge.source());
      INodeLayout nl2 = gr.getLayout(edge.target());
      return sliderModel.createModelParameter(layoutData.getBounds(), el, nl1, nl2);
    }

    public YList getLabelCandidates(IEdgeLabelLayout label, IEdgeLayout el, INodeLayout nl1, INodeLayout nl2) {
      // `pd` is the parameter of the current bounds and serves as the reference ratio for
      // filtering.
      ModelParameter pd = (ModelParameter)sliderModel.createModelParameter(layoutData.getBounds(), el, nl1, nl2);

      PreferredPlacementDescriptor ppd = layoutData.getPreferredPlacementDescriptor();
      byte placeAlongEdge = (byte)ppd.getPlaceAlongEdge().value();

      EdgeLabelCandidate candidate;
      YList labelCandidates = sliderModel.getLabelCandidates(label, el, nl1, nl2);
      for (ListCell c = labelCandidates.firstCell(); c != null; c = c.succ()) {
        candidate = (EdgeLabelCandidate)c.getInfo();
        ModelParameter parameter = (ModelParameter)candidate.getParameter();
        // At source, candidates whose ratio is not below the current one are dropped; at target,
        // those not above it. For example, with a current ratio of 0.4 and an at-source
        // preference, 0.3 is kept while 0.4 and 0.6 are removed.
        if ((placeAlongEdge == (byte)LabelPlacements.AT_SOURCE.value() && parameter.getAbsRatio() >= pd.getAbsRatio()) ||
            (placeAlongEdge == (byte)LabelPlacements.AT_TARGET.value() && parameter.getAbsRatio() <= pd.getAbsRatio()))   {
          labelCandidates.removeCell(c);
        } else if (ppd.isLeftOfEdge() && parameter.getLabelPosition() == (byte)SliderRatio.RIGHT.value()) {
          labelCandidates.removeCell(c);
        } else if (ppd.isRightOfEdge() && parameter.getLabelPosition() == (byte)SliderRatio.LEFT.value()) {
          labelCandidates.removeCell(c);
        }
      }
      // A candidate at the current position and size is always added, so the labeling can keep the
      // existing placement.
      candidate = new EdgeLabelCandidate(new YPoint(layoutData.getX(), layoutData.getY()),
          new YDimension(layoutData.getWidth(), layoutData.getHeight()),
          pd, label, !isSidePlacement());

      labelCandidates.add(candidate);
      return labelCandidates;
    }

    public YOrientedRectangle getLabelPlacement(YDimension labelSize, IEdgeLayout el, INodeLayout nl1, INodeLayout nl2, Object parameter) {
      return sliderModel.getLabelPlacement(labelSize, el, nl1, nl2, parameter);
    }


  }
}
