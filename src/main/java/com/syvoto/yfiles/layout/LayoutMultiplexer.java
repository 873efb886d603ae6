/*
 * Chooses which layout algorithm to run from per-node data. The first node in cursor order whose
 * LAYOUT_DPKEY value is non-null decides, and the stage's own core layout is used only when no
 * node supplies one. If neither exists, applyLayout does nothing.
 */
package com.syvoto.yfiles.layout;

import com.syvoto.yfiles.algorithms.IDataProvider;
import com.syvoto.yfiles.algorithms.INodeCursor;
import com.syvoto.yfiles.algorithms.Node;
import com.syvoto.yfiles.algorithms.NodeDpKey;

/**
 * A special stage that selects the core layout for the layout graph
 * from the values of the {@link #LAYOUT_DPKEY}.
 */
public class LayoutMultiplexer extends AbstractLayoutStage
  {
    /**
     * A data provider key that provides layout algorithms on a per node basis.
     */
    public final static NodeDpKey<ILayoutAlgorithm> LAYOUT_DPKEY = new NodeDpKey<ILayoutAlgorithm>(LayoutMultiplexer.class, "LayoutDpKey");

    public LayoutMultiplexer()
    {
      // Starts without a core layout, so the fallback is null unless one is set later.
      super((ILayoutAlgorithm) null);
    }

    public void applyLayout(LayoutGraph graph)
    {
      ILayoutAlgorithm coreLayout = getCoreLayout(graph);
      if (coreLayout != null) {
        coreLayout.applyLayout(graph);
      }
    }

    protected ILayoutAlgorithm getCoreLayout(LayoutGraph currentGraph)
    {
      ILayoutAlgorithm coreLayout = null;
      IDataProvider laydp = currentGraph.getDataProvider(LAYOUT_DPKEY);
      if (laydp != null) {
        // the first node that provides a layout algorithm decides
        for (INodeCursor nc = currentGraph.getNodeCursor(); nc.ok(); nc.next())
        {
          Node node = nc.node();
          coreLayout = (ILayoutAlgorithm) laydp.get(node);
          // Later nodes are never consulted: if the first node maps to algorithm A and the second
          // to B, A lays out the whole graph.
          if (coreLayout != null) {
            break;
          }
        }
      }
      if (coreLayout == null) {
        coreLayout = getCoreLayout();
      }
      return coreLayout;
    }
  }
