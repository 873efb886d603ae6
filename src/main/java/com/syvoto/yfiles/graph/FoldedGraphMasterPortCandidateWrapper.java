package com.syvoto.yfiles.graph;

import com.syvoto.yfiles.canvas.CanvasControl;
import com.syvoto.yfiles.geometry.PointD;
import com.syvoto.yfiles.input.IInputMode;
import com.syvoto.yfiles.input.IInputModeContext;
import com.syvoto.yfiles.input.IPortCandidate;
import com.syvoto.yfiles.input.PortCandidateValidity;

/**
 * Shows a port candidate of the master graph in a folded view: its owner and port are the items of
 * the view that stand for the master owner and port, and a port it creates is created in the
 * master graph and handed back as the port of the view.
 */
final class FoldedGraphMasterPortCandidateWrapper implements IPortCandidate
{
  private final FoldedGraph foldedGraph;
  private final IPortCandidate masterCandidate;

  FoldedGraphMasterPortCandidateWrapper(FoldedGraph foldedGraph, IPortCandidate masterCandidate) {
    this.foldedGraph = foldedGraph;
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
    IPortCandidate candidate = masterCandidate.getPortCandidateAt(new WrappedContext(foldedGraph, context), location);
    return candidate != null ? new FoldedGraphMasterPortCandidateWrapper(foldedGraph, candidate) : null;
  }

  @Override
  public IPortLocationModelParameter getLocationModelParameter() {
    return masterCandidate.getLocationModelParameter();
  }

  /**
   * Gets the item of the view that stands for the owner of the master candidate.
   */
  @Override
  public IPortOwner getOwner() {
    IPortOwner owner = masterCandidate.getOwner();
    return owner != null ? (IPortOwner) foldedGraph.getRepresentative(owner) : null;
  }

  /**
   * Gets the port of the view that stands for the port of the master candidate, or
   * <code>null</code>.
   */
  @Override
  public IPort getInstance() {
    IPort port = masterCandidate.getInstance();
    return port != null ? (IPort) foldedGraph.getRepresentative(port) : null;
  }

  /**
   * Creates the port in the master graph and gets the port of the view that stands for it.
   */
  @Override
  public IPort createInstance(IInputModeContext context) {
    IPort port = masterCandidate.createInstance(new WrappedContext(foldedGraph, context));
    return port != null ? (IPort) foldedGraph.getRepresentative(port) : null;
  }

  /**
   * An input mode context for the master graph: it answers the master graph and its grouping
   * where the context of the view answers the graph of the view.
   */
  static final class WrappedContext implements IInputModeContext
  {
    private final FoldedGraph foldedGraph;
    private final IInputModeContext context;

    WrappedContext(FoldedGraph foldedGraph, IInputModeContext context) {
      this.foldedGraph = foldedGraph;
      this.context = context;
    }

    @Override
    @SuppressWarnings("unchecked")
    public <TLookup> TLookup lookup(Class<TLookup> type) {
      if (type == IGraph.class) {
        return (TLookup) foldedGraph.getManager().getMasterGraph();
      } else if (type == IHierarchy.class) {
        return (TLookup) foldedGraph.getManager().getMasterHierarchy();
      } else if (type == FoldingManager.class) {
        return (TLookup) foldedGraph.getManager();
      } else if (type == IGroupedGraph.class) {
        return (TLookup) foldedGraph.getManager().getMasterGroupedGraph();
      }
      return context != null ? context.lookup(type) : null;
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
