/*
 * Writes node positions from the organic layout engine back into a graph's node layouts, choosing
 * the original graph and layout when the given graph is a CopiedLayoutGraph. The abstract base
 * holds the engine and the graph, and each subclass reads target centers from the engine's
 * per-node LayoutNode objects. InstantLocationTransfer places each node exactly on its target.
 * SmoothLocationTransfer moves each node only part of the way and reports the largest step it
 * took.
 */
package com.syvoto.yfiles.layout.organic;

import com.syvoto.yfiles.algorithms.IGraphInterface;
import com.syvoto.yfiles.layout.CopiedLayoutGraph;
import com.syvoto.yfiles.layout.IGraphLayout;
import com.syvoto.yfiles.layout.INodeLayout;
import com.syvoto.yfiles.layout.LayoutGraph;

import java.util.Iterator;

/**
 * This abstract base class provides utility methods for transferring
 * the node locations computed by the layout engine to the
 * <code>LayoutGraph</code>, or to the original graph if it is a <code>CopiedLayoutGraph</code>.
 */
abstract class LocationTransfer {

    /**
     * Engine queried for each node's target center; the constructor guarantees it is non-null.
     */
    protected OrganicLayoutEngine layouter;
    /**
     * Graph whose node layouts are updated, or whose original graph and layout are updated when it
     * is a CopiedLayoutGraph; never null after construction.
     */
    protected LayoutGraph layoutGraph;


    /**
     * Protected constructor for internal use only.
     */
    protected LocationTransfer(OrganicLayoutEngine layouter, LayoutGraph lg) {
        // Both arguments are checked before any field is assigned, so a failed construction leaves
        // no partly set state behind.
        if (lg == null){
            throw new IllegalArgumentException("LayoutGraph must not be null");
        }

        if (layouter == null){
            throw new IllegalArgumentException("Layouter must not be null");
        }
        this.layouter = layouter;
        this.layoutGraph = lg;
    }


    /**
     * Location transferrer for the case that the nodes get moved directly
     * to their desired location.
     */
    public static class InstantLocationTransfer extends LocationTransfer {

        /**
         * Create the location transferrer.
         */
        public InstantLocationTransfer (OrganicLayoutEngine layouter, LayoutGraph lg) {
            super(layouter, lg);
        }


        /**
         * Instantly moves all nodes to the center coordinates computed by the layout engine.
         */
        public void commitPositions() {
            //set node locations to those computed by the layouter
            IGraphInterface g = layoutGraph;
            IGraphLayout gl = layoutGraph;
            // For a copy, both the node set and the layouts are taken from the original, so
            // positions are written to the source graph rather than the copy.
            if (layoutGraph instanceof CopiedLayoutGraph) {
                CopiedLayoutGraph clg = (CopiedLayoutGraph)layoutGraph;
                g = clg.getOriginalGraph();
                gl = clg.getOriginalLayout();
            }
            for (Iterator nodes = g.nodeObjects(); nodes.hasNext();) {
                Object node = nodes.next();
                LayoutNode ln = layouter.getLayoutNode(node);
                // Nodes the engine has no LayoutNode for keep their current location.
                if(ln == null) continue;
                INodeLayout nl = gl.getNodeLayout(node);

                double h = nl.getHeight();
                double w = nl.getWidth();
                // Converts the target center into the top-left corner; e.g. width 20, height 10
                // and center (100, 50) give location (90, 45).
                nl.setLocation(ln.getCenterX() - w / 2, ln.getCenterY() - h / 2);
            }
        }

    }


    /**
     * Location transferrer for the case that the nodes approach their desired location smoothly.
     */
    public static class SmoothLocationTransfer extends LocationTransfer {

        /**
         * Create the location transferrer.
         */
        public SmoothLocationTransfer (OrganicLayoutEngine layouter, LayoutGraph lg) {
            super(layouter, lg);
        }


        /**
         * Moves the nodes to their intermediate coordinates while ensuring
         * a transformation factor and a maximum displacement, i.e. a node
         * approaches its desired location only that far that it doesn't
         * surpass the maximum displacement and moves only a fraction of the
         * distance to that location. The maximum displacement of the nodes is returned.
         */
        public double commitPositions(double maxOffDist, double offFactor){
            //set node locations towards those computed by the layouter
            IGraphInterface g = layoutGraph;
            IGraphLayout gl = layoutGraph;
            // Same source choice as the instant variant: with a copy, the original graph and
            // layout are read and moved.
            if (layoutGraph instanceof CopiedLayoutGraph) {
                CopiedLayoutGraph clg = (CopiedLayoutGraph)layoutGraph;
                g = clg.getOriginalGraph();
                gl = clg.getOriginalLayout();
            }

            //ensure that no node will surpass maxOffDist
            double maxOff=0;
            for (Iterator nodes = g.nodeObjects(); nodes.hasNext();) {
                final Object node = nodes.next();
                LayoutNode ln = layouter.getLayoutNode(node);
                if(ln == null) continue;
                final INodeLayout nl = gl.getNodeLayout(node);
                // The current center comes from the node layout's own corner and size, so the step
                // is measured from where the node actually is now.
                double centerX = nl.getX()+nl.getWidth()/2.0;
                double centerY = nl.getY()+nl.getHeight()/2.0;
                double off_dx = ln.getCenterX() - centerX;
                double off_dy = ln.getCenterY() - centerY;

                double dist = Math.sqrt(off_dx*off_dx+off_dy*off_dy);
                // Nodes within 1.5 of their target are left unmoved and do not count toward the
                // returned maximum.
                if (dist > 1.5) {
                    // The step is a fraction of the distance capped at maxOffDist; e.g. center (0,
                    // 0), target (30, 40), dist 50, offFactor 0.5 gives 25, and a cap of 10 makes
                    // it 10, moving the center along the unit direction to (6, 8).
                    final double factor = Math.min(maxOffDist, dist*offFactor);
                    maxOff = Math.max(maxOff, factor);
                    nl.setLocation(
                            centerX+factor*off_dx/dist-nl.getWidth()/2.0,
                            centerY+factor*off_dy/dist-nl.getHeight()/2.0);
                }
            }

            // Largest step taken in this call, or 0 when no node was moved.
            return maxOff;
        }

    }

}
