/*
 * Holds the edges an OrganicEdgeRouter should handle and an abort handler, and apply registers
 * both with the layout graph adapter under their data provider keys for a layout run. Each getter
 * creates its value on first use, so callers can fill the collection or configure the handler
 * without building them first.
 */
package com.syvoto.yfiles.layout.router;

import com.syvoto.yfiles.algorithms.AbortHandler;
import com.syvoto.yfiles.graph.IEdge;
import com.syvoto.yfiles.layout.CopiedLayoutGraph;
import com.syvoto.yfiles.layout.ILayoutAlgorithm;
import com.syvoto.yfiles.layout.ItemCollection;
import com.syvoto.yfiles.layout.LayoutData;
import com.syvoto.yfiles.layout.LayoutGraphAdapter;

/**
 * Allows to explicitly specify data for an input graph to the {@link OrganicEdgeRouter}.
 *
 * @see LayoutData
 */
public class OrganicEdgeRouterData extends LayoutData {

    private ItemCollection<IEdge> affectedEdges;
    private AbortHandler abortHandler;

    public final ItemCollection<IEdge> getAffectedEdges()
    {
        // The collection is created on the first call and then reused, so edges added through the
        // returned object are kept.
        if (affectedEdges != null)
        {
            return affectedEdges;
        }
        else
        {
            affectedEdges = new ItemCollection<IEdge>();
            return affectedEdges;
        }
    }

    public final void setAffectedEdges(ItemCollection<IEdge> value)
    {
        // Replaces any lazily created collection; passing null makes the next getter call create a
        // fresh one.
        affectedEdges = value;
    }

    public final AbortHandler getAbortHandler()
    {
        // The handler is also created on first access, so later calls return the same instance.
        if (abortHandler != null)
        {
            return abortHandler;
        }
        else
        {
            abortHandler = new AbortHandler();
            return abortHandler;
        }
    }

    public final void setAbortHandler(AbortHandler value)
    {
        abortHandler = value;
    }

    /**
     * Registers the affected edges and the abort handler with the graph adapter.
     * @param adapter underlying layout graph adapter
     * @param current layout algorithm instance that this data instance is registered with
     * @param graph copy of the original graph, used during the layout run
     */
    @Override
    public void apply(LayoutGraphAdapter adapter, ILayoutAlgorithm current, CopiedLayoutGraph graph) {
        // Reads the field rather than the getter, so it passes the collection only if a setter or
        // an earlier getter call supplied one; otherwise the field is still null.
        addCollection(adapter, current, OrganicEdgeRouter.AFFECTED_EDGES_DPKEY, affectedEdges);
        // The handler is registered as one constant value for the whole graph, not per item.
        addConstant(adapter, AbortHandler.ABORT_HANDLER_DPKEY, abortHandler);
    }
}
