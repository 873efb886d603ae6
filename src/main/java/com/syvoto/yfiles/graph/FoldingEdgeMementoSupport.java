/*
 * Captures and restores the port location parameter at one end of a folding edge view for undo:
 * getState reads the parameter of the source or target port from the manager's stored edge state,
 * and applyState writes it back through the manager.
 */
package com.syvoto.yfiles.graph;

import com.syvoto.yfiles.graph.portlocationmodels.IPortLocationModelParameter;
import java.util.Objects;

/// <summary>
/// IMementoSupport implementation for the port location parameter at one end of a folding edge.
/// </summary>
final class FoldingEdgeMementoSupport implements IMementoSupport
{
  private final FoldingManager manager;

  public FoldingEdgeMementoSupport(final FoldingManager manager) {
    this.manager = manager;
  }

  final public Object getState(final Object context) {
    FoldingEdgeView folderEdge = (FoldingEdgeView)context;
    // When the master edge is no longer among the manager's master edges, the state is null, and
    // applyState below skips such an edge the same way.
    if (! manager.masterEdges.contains(folderEdge.getStateId().getMasterEdge())) {
      return null;
    }
    FoldingEdgeState state = manager.getFoldingEdgeState(folderEdge.getStateId());
    return (folderEdge.isSourceEnd() ? state.getSourcePort() : state.getTargetPort()).getLocationParameter();
  }

  final public void applyState(final Object context, final Object state) {
    FoldingEdgeView folderEdge = (FoldingEdgeView)context;
    if (! manager.masterEdges.contains(folderEdge.getStateId().getMasterEdge())) {
      return;
    }
    IPortLocationModelParameter portParameter = (IPortLocationModelParameter)state;
    // apply the stored port location parameter
    manager.setPortLocationParameter(folderEdge, portParameter, false);
  }

  final public boolean stateEquals(final Object state0, final Object state1) {
    // Objects.equals treats two null states as equal, so repeated reads of a removed edge compare
    // equal.
    return Objects.equals(state0, state1);
  }
}
