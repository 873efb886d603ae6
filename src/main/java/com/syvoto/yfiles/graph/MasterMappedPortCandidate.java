package com.syvoto.yfiles.graph;

import com.syvoto.yfiles.geometry.PointD;
import com.syvoto.yfiles.graph.portlocationmodels.IPortLocationModelParameter;
import com.syvoto.yfiles.view.CanvasControl;
import com.syvoto.yfiles.view.input.IInputMode;
import com.syvoto.yfiles.view.input.IInputModeContext;
import com.syvoto.yfiles.view.input.IPortCandidate;
import com.syvoto.yfiles.view.input.PortCandidateValidity;

/**
 * Shows a port candidate of the master graph in a folding view: its owner and port are the items
 * of the view that stand for the master owner and port, and a port it creates is created in the
 * master graph and handed back as the port of the view.
 */
final class MasterMappedPortCandidate implements IPortCandidate
{
  private final MementoSupports foldingView;
  private final IPortCandidate masterCandidate;

  MasterMappedPortCandidate(MementoSupports foldingView, IPortCandidate masterCandidate) {
    this.foldingView = foldingView;
    this.masterCandidate = masterCandidate;
  }

  @Override
  public Object getCandidateTag() {
    return masterCandidate.getCandidateTag();
  }

  @Override
  public PortCandidateValidity getValidity() {
    return masterCandidate.getValidity();
  }

  @Override
  public IPortCandidate getPortCandidateAt(IInputModeContext context, PointD location) {
    IPortCandidate candidate = masterCandidate.getPortCandidateAt(new MasterMappedInputContext(foldingView, context), location);
    return candidate != null ? new MasterMappedPortCandidate(foldingView, candidate) : null;
  }

  @Override
  public IPortLocationModelParameter getLocationParameter() {
    return masterCandidate.getLocationParameter();
  }

  /**
   * Gets the item of the view that stands for the owner of the master candidate.
   */
  @Override
  public IPortOwner getOwner() {
    IPortOwner owner = masterCandidate.getOwner();
    return owner != null ? foldingView.getViewItem(owner) : null;
  }

  /**
   * Gets the port of the view that stands for the port of the master candidate, or
   * <code>null</code>.
   */
  @Override
  public IPort getPort() {
    IPort port = masterCandidate.getPort();
    return port != null ? foldingView.getViewItem(port) : null;
  }

  /**
   * Creates the port in the master graph and gets the port of the view that stands for it.
   */
  @Override
  public IPort createPort(IInputModeContext context) {
    IPort port = masterCandidate.createPort(new MasterMappedInputContext(foldingView, context));
    return port != null ? foldingView.getViewItem(port) : null;
  }

  /**
   * An input mode context for the master graph: it answers the master graph and its grouping where
   * the context of the view answers the graph of the view.
   */
  static final class MasterMappedInputContext implements IInputModeContext
  {
    /**
     * Answers the master graph, its grouping and the manager, as the context of the older
     * generation's candidates does.
     */
    private final FoldedGraphMasterPortCandidateWrapper.WrappedContext masterContext;
    private final IInputModeContext context;

    MasterMappedInputContext(MementoSupports foldingView, IInputModeContext context) {
      this.masterContext = new FoldedGraphMasterPortCandidateWrapper.WrappedContext((FoldedGraph) foldingView, null);
      this.context = context;
    }

    @Override
    public <TLookup> TLookup lookup(Class<TLookup> type) {
      TLookup result = masterContext.lookup(type);
      if (result != null) {
        return result;
      }
      return context != null ? context.lookup(type) : null;
    }

    @Override
    public double getZoom() {
      return context != null ? context.getZoom() : 1;
    }

    @Override
    public double getHitTestRadius() {
      return context != null ? context.getHitTestRadius() : 0;
    }

    @Override
    public CanvasControl getCanvasControl() {
      return context != null ? context.getCanvasControl() : null;
    }

    @Override
    public IInputMode getParentInputMode() {
      return context != null ? context.getParentInputMode() : null;
    }
  }
}
