package com.syvoto.yfiles.graph;

import com.syvoto.yfiles.geometry.IPoint;
import com.syvoto.yfiles.geometry.PointD;

import java.util.Objects;

/**
 * Memento support for the locations of the bends of folding edge states.
 * The state of a bend is stored as a {@link PointD}; a bend that does not exist is stored as a NaN point.
 */
final class FoldingMementoSupport implements IMementoSupport
{
  private final FoldingManager foldingManager;

  public FoldingMementoSupport(FoldingManager foldingManager) {
    this.foldingManager = foldingManager;
  }

  @Override
  public final Object getState(Object memento) {
    // The memento is always a FoldingBendId; another type fails the cast with ClassCastException.
    FoldingBendId bendId = (FoldingBendId) memento;
    // A memento can outlive its edge, so a removed master edge yields null instead of touching a
    // folding state that no longer applies.
    if (!foldingManager.masterGraph.contains(bendId.edgeId.getMasterEdge())) {
      // removed edge.
      return null;
    }
    FoldingEdgeState state = foldingManager.getFoldingEdgeState(bendId.edgeId);
    // Index past the current bend count means the bend is absent; NaN marks that so applyState can
    // skip it.
    if (state.getBends().size() > bendId.bendIndex) {
      IPoint bendLocation = state.getBends().getItem(bendId.bendIndex).getLocation();
      // Copies the coordinates so the stored state does not follow later moves of the live bend.
      return new PointD(bendLocation.getX(), bendLocation.getY());
    }
    return new PointD(Double.NaN, Double.NaN);
  }

  @Override
  public final void applyState(Object memento, Object state) {
    FoldingBendId bendId = (FoldingBendId) memento;
    if (!foldingManager.masterGraph.contains(bendId.edgeId.getMasterEdge())) {
      // removed edge.
      return;
    }
    PointD location = (PointD) state;
    // NaN states describe a missing bend and are never applied.
    if (!Double.isNaN(location.x) && !Double.isNaN(location.y)) {
      // The bend list may have shrunk since the state was taken, so an out-of-range index is
      // ignored.
      if (foldingManager.getFoldingEdgeState(bendId.edgeId).getBends().size() > bendId.bendIndex) {
        foldingManager.setBendLocation(bendId, location, false);
      }
    }
  }

  @Override
  public final boolean stateEquals(Object incumbent, Object candidate) {
    return Objects.equals(incumbent, candidate);
  }
}
