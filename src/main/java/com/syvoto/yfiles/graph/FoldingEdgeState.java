package com.syvoto.yfiles.graph;

import com.syvoto.yfiles.drawing.IEdgeStyle;
import com.syvoto.yfiles.geometry.PointD;
import com.syvoto.yfiles.geometry.SizeD;
import com.syvoto.yfiles.graph.labelmodels.ILabelModelParameter;
import com.syvoto.yfiles.graph.styles.ILabelStyle;
import com.syvoto.yfiles.graph.styles.IPortStyle;
import com.syvoto.yfiles.utils.IListEnumerable;

import java.util.ArrayList;
import java.util.List;

/**
 * The state of a folding (dummy) edge that a {@link FoldingManager} keeps for all its views: the
 * style, labels and bends the edge shows while the master edge leads into collapsed group nodes,
 * and the ports at its ends. Changes made through the state go through the manager, so that they
 * can be undone and show in every view.
 */
public final class FoldingEdgeState extends FoldingLabelOwnerState {
  private final FoldingManager manager;
  private final FoldingEdgeStateId edgeId;
  IEdgeStyle style;
  /**
   * The tag the edge shows, or <code>null</code> to keep that of the master edge.
   */
  Object tag;
  /**
   * The labels the views show on the edge.
   */
  final List<FoldingManager.LabelInfo> labelInfos = new ArrayList<FoldingManager.LabelInfo>();
  final List<FoldingBendState> bends = new ArrayList<FoldingBendState>();
  private final EndPortState sourcePort;
  private final EndPortState targetPort;

  FoldingEdgeState(FoldingManager manager, FoldingEdgeStateId edgeId, IEdgeStyle style) {
    this.manager = manager;
    this.edgeId = edgeId;
    this.style = style;
    this.sourcePort = new EndPortState(true);
    this.targetPort = new EndPortState(false);
  }

  /**
   * Gets the manager through which the changes of this state go.
   */
  FoldingManager getView() {
    return manager;
  }

  /**
   * Gets the id of this state.
   */
  public FoldingEdgeStateId getEdgeId() {
    return edgeId;
  }

  /**
   * Gets the master edge of this state.
   */
  public IEdge getMasterEdge() {
    return edgeId.getMasterEdge();
  }

  /**
   * Gets the bends of the edge.
   */
  public IListEnumerable<FoldingBendState> getBends() {
    return IListEnumerable.create(bends);
  }

  int indexOf(FoldingBendState bend) {
    return bends.indexOf(bend);
  }

  /**
   * Gets the state of the port at the source end.
   */
  public FoldingPortState getSourcePort() {
    return sourcePort;
  }

  /**
   * Gets the state of the port at the target end.
   */
  public FoldingPortState getTargetPort() {
    return targetPort;
  }

  /**
   * Gets the dummy edge that shows this state in a view of the manager, or <code>null</code> while
   * no view shows it.
   */
  public IEdge asEdge() {
    return manager.findDummyEdge(edgeId.toDummyEdgeId());
  }

  /**
   * Adds a label of the newer generation to the state; the views of the manager show the labels
   * that the graphs of the views add.
   */
  @Override
  public FoldingLabelState addLabel(String text, ILabelModelParameter parameter, ILabelStyle style, SizeD preferredSize, Object tag) {
    addLabelState(text, parameter, style, preferredSize, tag);
    return getLabels().getItem(getLabels().size() - 1);
  }

  @Override
  public void remove(FoldingLabelState labelState) {
    for (int i = 0; i < getLabels().size(); i++) {
      if (getLabels().getItem(i) == labelState) {
        removeLabelAt(i);
        return;
      }
    }
  }

  /**
   * The port at one end of the edge: its location parameter is the one the manager keeps for that
   * end.
   */
  private final class EndPortState extends FoldingPortState {
    private final boolean source;
    private Object tag;

    EndPortState(boolean source) {
      super(null, null);
      this.source = source;
    }

    private DummyEdgePortId getId() {
      return new DummyEdgePortId(source, edgeId.toDummyEdgeId());
    }

    @Override
    public com.syvoto.yfiles.graph.portlocationmodels.IPortLocationModelParameter getLocationParameter() {
      FoldingManager.PortInfo info = manager.getDummyPortState(getId());
      return info != null && info.parameter instanceof com.syvoto.yfiles.graph.portlocationmodels.IPortLocationModelParameter
          ? (com.syvoto.yfiles.graph.portlocationmodels.IPortLocationModelParameter) info.parameter : super.getLocationParameter();
    }

    @Override
    void applyStyle(IPortStyle style) {
      assignStyle(style);
    }

    @Override
    void applyLocationParameter(com.syvoto.yfiles.graph.portlocationmodels.IPortLocationModelParameter locationParameter) {
      assignLocationParameter(locationParameter);
      manager.setPortLocationParameter(new FoldingEdgeView(edgeId, source), locationParameter, true);
    }

    @Override
    public Object getTag() {
      return tag;
    }

    @Override
    public void setTag(Object tag) {
      this.tag = tag;
    }

    @Override
    public IPort asPort() {
      IEdge edge = asEdge();
      return edge == null ? null : source ? edge.getSourcePort() : edge.getTargetPort();
    }
  }
}
