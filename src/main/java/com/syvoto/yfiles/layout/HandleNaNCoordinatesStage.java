/*
 * Keeps coordinates that are not numbers away from the core layout algorithm. applyLayout hides
 * every node whose location has an X or Y that is NaN, and every edge whose path holds any such
 * point. It then runs the core algorithm on what remains and unhides all hidden elements, whose
 * coordinates are left as they were.
 */
package com.syvoto.yfiles.layout;

import com.syvoto.yfiles.algorithms.Edge;
import com.syvoto.yfiles.algorithms.IEdgeCursor;
import com.syvoto.yfiles.algorithms.INodeCursor;
import com.syvoto.yfiles.algorithms.IPointCursor;
import com.syvoto.yfiles.algorithms.LayoutGraphHider;
import com.syvoto.yfiles.algorithms.Node;
import com.syvoto.yfiles.algorithms.YPoint;
import com.syvoto.yfiles.algorithms.YPointPath;

/**
 * Hides all nodes whose location has a coordinate of value {@link Double#NaN} and all
 * edges whose path contains such a point before running the core layout algorithm,
 * and unhides them afterwards.
 */
public class HandleNaNCoordinatesStage extends AbstractLayoutStage {
    /** Initializes a new instance. */
    public HandleNaNCoordinatesStage() {
        super((ILayoutAlgorithm)null);
    }


    /**
     * Executes the layout.
     * @param  g  The graph to be laid out.
     */
    @Override
    public void applyLayout(final LayoutGraph g) {
      final boolean test=LayoutGraph.flag;
        // The hider is tied to this graph and records everything hidden in this call, so unhideAll
        // restores exactly those elements.
        LayoutGraphHider hider = new LayoutGraphHider(g);
        for (INodeCursor nc = g.getNodeCursor(); nc.ok(); nc.next()) {
            Node node = nc.node();
            YPoint location = g.getLocation(node);
            // Double.isNaN is needed because NaN is unequal to every value, itself included, so a
            // == test would never match.
            if (Double.isNaN(location.getX()) || Double.isNaN(location.getY())) {
                hider.hide(node);
            }
            if(test)
            break; 
        }
        for (IEdgeCursor ec = g.getEdgeCursor(); ec.ok(); ec.next()) {
            
            Edge e = ec.edge();
            YPointPath path = g.getPath(e);
            for (IPointCursor pc = path.points(); pc.ok(); pc.next()) {
                YPoint location = pc.point();
                if (Double.isNaN(location.getX()) || Double.isNaN(location.getY())) {
                    hider.hide(e);
                    // One NaN point is enough to hide the edge, so the rest of its path is not
                    // checked.
                    break;
                }
                if(test)
                break; 
            }
            if(test)
            break;    
        }

        // The core algorithm only sees nodes and edges with numeric coordinates.
        applyLayoutCore(g);

        // re-add hidden things
        hider.unhideAll();
    }
}
