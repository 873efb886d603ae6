package com.syvoto.yfiles.input;

import com.syvoto.yfiles.graph.AdjacencyTypes;
import com.syvoto.yfiles.graph.IEdge;
import com.syvoto.yfiles.graph.IGraph;
import com.syvoto.yfiles.graph.IPort;
import com.syvoto.yfiles.graph.IPortOwner;

import java.util.ArrayList;
import java.util.List;

/**
 * Offers the existing ports of an owner that no edge of the context's graph is attached to.
 * Without a graph in the context, every port of the owner is offered.
 */
public class UnoccupiedPortsCandidateProvider extends AbstractPortCandidateProvider {
  public UnoccupiedPortsCandidateProvider(IPortOwner owner) {
    this.portOwner = owner;
  }

  @Override
  protected Iterable<IPortCandidate> getPortCandidates(IInputModeContext context) {
    IGraph graph = context != null ? context.lookup(IGraph.class) : null;
    List<IPortCandidate> candidates = new ArrayList<IPortCandidate>();
    for (IPort port : portOwner.getPorts()) {
      if (graph == null || !isOccupied(graph, port)) {
        candidates.add(new DefaultPortCandidate(port));
      }
    }
    return candidates;
  }

  private boolean isOccupied(IGraph graph, IPort port) {
    for (IEdge edge : graph.edgesAt(portOwner, AdjacencyTypes.ALL)) {
      if (edge.getSourcePort() == port || edge.getTargetPort() == port) {
        return true;
      }
    }
    return false;
  }
}
