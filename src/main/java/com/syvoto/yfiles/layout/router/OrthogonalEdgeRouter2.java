package com.syvoto.yfiles.layout.router;

/**
 * The orthogonal edge router under the names of the newer API generation: the scope and the
 * affected edges and nodes keys stand for the sphere of action and the selected edges and nodes
 * keys of {@link OrthogonalEdgeRouter}.
 */
public class OrthogonalEdgeRouter2 extends OrthogonalEdgeRouter {

  public OrthogonalEdgeRouter2() {
  }

  /**
   * Returns which edges are routed.
   */
  public Scope getScope() {
    switch (getSphereOfAction()) {
      case ROUTE_SELECTED_EDGES:
        return Scope.ROUTE_AFFECTED_EDGES;
      case ROUTE_EDGES_AT_SELECTED_NODES:
        return Scope.ROUTE_EDGES_AT_AFFECTED_NODES;
      default:
        return Scope.ROUTE_ALL_EDGES;
    }
  }

  /**
   * Sets which edges are routed.
   */
  public void setScope(Scope scope) {
    switch (scope) {
      case ROUTE_AFFECTED_EDGES:
        setSphereOfAction(SphereOfAction.ROUTE_SELECTED_EDGES);
        break;
      case ROUTE_EDGES_AT_AFFECTED_NODES:
        setSphereOfAction(SphereOfAction.ROUTE_EDGES_AT_SELECTED_NODES);
        break;
      default:
        setSphereOfAction(SphereOfAction.ROUTE_ALL_EDGES);
        break;
    }
  }

  /**
   * Returns the key under which the edges to route are marked.
   */
  public Object getAffectedEdgesDpKey() {
    return getSelectedEdgesDpKey();
  }

  public void setAffectedEdgesDpKey(Object key) {
    setSelectedEdgesDpKey(key);
  }

  /**
   * Returns the key under which the nodes whose edges are routed are marked.
   */
  public Object getAffectedNodesDpKey() {
    return getSelectedNodesDpKey();
  }
}
