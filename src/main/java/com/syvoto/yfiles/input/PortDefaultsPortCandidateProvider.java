/*
 * Offers exactly one port candidate for a fixed owner, taking its location parameter and style
 * from the graph's defaults. The graph is looked up from the context on each query, so the
 * defaults in force at that moment are used.
 */
package com.syvoto.yfiles.input;

import com.syvoto.util.Bridge;
import com.syvoto.util.EmptyEnumerable;
import com.syvoto.yfiles.graph.GraphExtensions;
import com.syvoto.yfiles.graph.IGraph;
import com.syvoto.yfiles.graph.IPortOwner;

/**
 * Provides a single port candidate for the given port owner,
 * using the graph's default location model parameter and port style.
 */
public class PortDefaultsPortCandidateProvider
  extends AbstractPortCandidateProvider
{
  public PortDefaultsPortCandidateProvider(IPortOwner portOwner) {
    super();
    this.portOwner = portOwner;
  }


  @SuppressWarnings("UnnecessaryLocalVariable")
  @Override
  protected Iterable<IPortCandidate> getPortCandidates(IInputModeContext context)
  {
    // The graph may be absent from the context; this is handled at the end, where the result falls
    // back to an empty sequence.
    final IGraph graph = GraphExtensions.getGraph(context);
    // The candidate is built before the null check, so the default lookups run even when no graph
    // was found.
    final DefaultPortCandidate portCandidate = new DefaultPortCandidate(portOwner, GraphExtensions.createLocationModelParameter(graph, portOwner));
    portCandidate.setStyle(GraphExtensions.createPortStyle(graph, portOwner));
    // With a graph, the result is a one-element sequence; without one, it is empty.
    final IPortCandidate[] hit = graph != null ? new IPortCandidate[]{portCandidate} : null;
    return graph != null ? Bridge.wrapIterable(hit) : EmptyEnumerable.<IPortCandidate>getInstance();
  }
}
