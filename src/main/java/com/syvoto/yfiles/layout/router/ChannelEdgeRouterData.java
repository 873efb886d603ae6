/*
 * Holds the set of edges a channel edge router should route and, when the layout runs, registers
 * it with the layout graph under the router's affected-edges key.
 */
package com.syvoto.yfiles.layout.router;

import com.syvoto.yfiles.graph.IEdge;
import com.syvoto.yfiles.layout.CopiedLayoutGraph;
import com.syvoto.yfiles.layout.ILayoutAlgorithm;
import com.syvoto.yfiles.layout.ItemCollection;
import com.syvoto.yfiles.layout.LayoutData;
import com.syvoto.yfiles.layout.LayoutGraphAdapter;

public class ChannelEdgeRouterData extends LayoutData
{
  private ItemCollection<IEdge> affectedEdges;

  public final ItemCollection<IEdge> getAffectedEdges()
  {
    // Created empty on first access and kept, so items added to the returned collection are the
    // ones apply registers.
    return this.affectedEdges != null ? this.affectedEdges : (this.affectedEdges = new ItemCollection());
  }

  public final void setAffectedEdges(ItemCollection<IEdge> value)
  {
    this.affectedEdges = value;
  }

  public void apply(LayoutGraphAdapter adapter, ILayoutAlgorithm layout, CopiedLayoutGraph clonedGraph)
  {
    addCollection(adapter, layout, ChannelEdgeRouter.AFFECTED_EDGES_DPKEY, this.affectedEdges);
  }
}
