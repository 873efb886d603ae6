/*
 * Runs a list of layouters one after another on the same graph, so each later layouter works on
 * the layout left by the earlier ones. The list is filled with the append methods or replaced with
 * setLayouters, and that same list backs canLayout, doLayout and getLayouters.
 */
package com.syvoto.yfiles.layout;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * An {@link ILayouter} that applies other layouters in a sequence.
 * @see ILayouter
 */
public class SequentialLayouter implements ILayouter {

    /**
     * Starts empty in the constructor; the order of this list is the order of execution.
     */
    List<ILayouter> layouters;

    /**
     * Queries the layouters of this stage for their applicability.
     */
    @Override
    public boolean canLayout(LayoutGraph graph) {
        // Stops at the first layouter that refuses the graph; an empty list yields true.
        for (ILayouter layouter : layouters) {
            if (!layouter.canLayout(graph)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Performs the layout by calling each layouter added to this SequentialLayouter in turn.
     * @param graph the graph to be layouted
     */
    @Override
    public void doLayout(LayoutGraph graph) {
        if (layouters.size() > 0) {
            for (ILayouter layouter : layouters) {
                layouter.doLayout(graph);
            }
        }
    }

    /**
     * Appends a layouter to this SequentialLayouter.
     * @param layouter a layouter to append
     */
    public void appendLayouter(ILayouter layouter) {
        // Inserting at index size() places the layouter at the end, so it runs after all earlier
        // ones.
        layouters.add(layouters.size(), layouter);
    }

    /**
     * Appends a list of layouters to this SequentialLayouter.
     * @param layouters a list of layouters
     */
    public void appendLayouters(Collection<ILayouter> layouters) {
        for (ILayouter layouter : layouters) {
            this.layouters.add(this.layouters.size(), layouter);
        }
    }

    /**
     * Gets the layouters added to this SequentialLayouter.
     * @return the layouters added to this sequential layouter.
     */
    public List<ILayouter> getLayouters() {
        // Returns the live list, so changes made through it change what doLayout runs.
        return layouters;
    }

    public void setLayouters(List<ILayouter> layouters) {
        // The given list itself becomes the chain that later appends and clears act on.
        this.layouters = layouters;
    }

    /**
     * Clears this SequentialLayouter's list of layouters.
     */
    public void clearLayouterChain() {
        layouters.clear();
    }

    public SequentialLayouter() {
        layouters = new ArrayList<ILayouter>();
    }
}
