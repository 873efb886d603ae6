/*
 * Lays out group node contents with a shuffle algorithm by putting that algorithm inside a
 * RecursiveGroupLayout, which handles nested groups and sizes groups with its bounds calculator.
 * The stage runs its own core layout first, if one is set, and then the recursive group layout
 * over the same graph. The shuffle algorithm and the bounds calculator are stored only in the
 * inner group layout, and the accessors here delegate to it.
 */
package com.syvoto.yfiles.layout.organic;

import com.syvoto.yfiles.layout.AbstractLayoutStage;
import com.syvoto.yfiles.layout.IGroupBoundsCalculator;
import com.syvoto.yfiles.layout.ILayoutAlgorithm;
import com.syvoto.yfiles.layout.LayoutGraph;
import com.syvoto.yfiles.layout.RecursiveGroupLayout;

/**
 * A layout stage that places the nodes contained in a group node by using a 
 * shuffle algorithm. The size of the group node is determined by a 
 * {@link com.syvoto.yfiles.layout.IGroupBoundsCalculator}.
 * <p>
 * This stage uses a {@link com.syvoto.yfiles.layout.RecursiveGroupLayout} for the layout of the 
 * group nodes. Therefore, nested group structures can be treated properly. For the layout of the 
 * group node contents, by default, a {@link ShuffleLayout} is used. 
 * </p>
 *
 * @see com.syvoto.yfiles.layout.RecursiveGroupLayout
 */
public class RecursiveShuffleLayout extends AbstractLayoutStage {

    /**
     * Never assigned; the shuffle algorithm actually used is the inner group layout's core.
     */
    private ILayoutAlgorithm shuffleAlgorithm;
    /**
     * Inner recursive layout that owns the shuffle algorithm and the group bounds calculator.
     */
    private RecursiveGroupLayout groupLayout;

    /**
     * Passes null so the other constructor installs a new ShuffleLayout.
     */
    public RecursiveShuffleLayout() {
        this((ILayoutAlgorithm) null);
    }

    /**
     * Creates a new instance.
     * @param shuffleAlgorithm the algorithm to use for the node placement; if <code>null</code>,
     * a new <code>ShuffleLayout</code> is used.
     */
    public RecursiveShuffleLayout(ILayoutAlgorithm shuffleAlgorithm) {
        // The stage starts with no core layout, so applyLayout skips straight to the group layout
        // unless a core layout is set later.
        super((ILayoutAlgorithm) null);
        if (shuffleAlgorithm == null) {
            shuffleAlgorithm = new ShuffleLayout();
        }
        // Created with no core layout first; the next step installs the shuffle algorithm as its
        // core.
        this.groupLayout = new RecursiveGroupLayout((ILayoutAlgorithm)null);
        setShuffleLayout(shuffleAlgorithm);
    }

    @Override
    public void applyLayout(LayoutGraph layoutGraph) {
        // The optional core layout runs before the contents are shuffled, so the group layout
        // works on the positions it produced.
        ILayoutAlgorithm coreLayout = getCoreLayout();
        if (coreLayout != null) {
            coreLayout.applyLayout(layoutGraph);
        }
        groupLayout.applyLayout(layoutGraph);
    }

    /**
     * Gets the group bounds calculator used by this algorithm.
     */
    public IGroupBoundsCalculator getGroupBoundsCalculator() {
        return groupLayout.getGroupBoundsCalculator();
    }

    /**
     * Sets the group bounds calculator used by this algorithm.
     */
    public void setGroupBoundsCalculator(IGroupBoundsCalculator groupBoundsCalculator) {
        groupLayout.setGroupBoundsCalculator(groupBoundsCalculator);
    }


    /**
     * Gets the layout algorithm used to place the group node contents.
     * By default, this is a <code>ShuffleLayout</code>.
     */
    public ILayoutAlgorithm getShuffleLayout() {
        // Reads the inner group layout's core, so a replacement made through setShuffleLayout is
        // visible here.
        return groupLayout.getCoreLayout();
    }

    /**
     * Sets the layout algorithm used to place the group node contents.
     * By default, this is a <code>ShuffleLayout</code>.
     */
    public void setShuffleLayout(ILayoutAlgorithm shuffleLayout) {
        groupLayout.setCoreLayout(shuffleLayout);
    }
}
