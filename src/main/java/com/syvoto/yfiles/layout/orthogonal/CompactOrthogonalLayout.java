/*
 * Configures a PartitionLayout for compact orthogonal drawings. It uses an edge-betweenness
 * partition finder, an OrthogonalLayout core with perceived-bend optimization and the NORMAL_TREE
 * style, a component partition placer and a channel inter-edge router. setGridSpacing and
 * setAspectRatio store their value and pass it to each of these parts that is still of the
 * expected type. The constructor installs the parts before applying the defaults, so the defaults
 * reach them.
 */
package com.syvoto.yfiles.layout.orthogonal;

import com.syvoto.yfiles.algorithms.YDimension;
import com.syvoto.yfiles.layout.ComponentLayout;
import com.syvoto.yfiles.layout.PartitionLayout;
import com.syvoto.yfiles.layout.router.ChannelEdgeRouter;
import com.syvoto.yfiles.layout.router.polyline.Grid;

/**
 * A fast and intuitive orthogonal layout algorithm that tries to find compact
 * layouts, i.e., layouts with low bend count and small edge length.
 */
public class CompactOrthogonalLayout extends PartitionLayout
{
    int unusedCountA;

    int unusedCountB;

    double aspectRatio;

    int gridSpacing;


    public CompactOrthogonalLayout()
    {
    	setPartitionFinder(new EdgeBetweennessPartitionFinder(0, Integer.MAX_VALUE));
    	
    	OrthogonalLayout coreLayout = new OrthogonalLayout();
    	coreLayout.setPerceivedBendOptimizationEnabled(true);
    	coreLayout.setLayoutStyle(LayoutStyle.NORMAL_TREE);
    	setCoreLayout(coreLayout);
    	
    	setPartitionPlacer(new ComponentPartitionPlacer((ComponentLayout) null));
    	setInterEdgeRouter(new ChannelInterEdgeRouter((ChannelEdgeRouter) null));
    	
    	// set defaults:
        setAspectRatio(1.0);
        // The defaults are applied after all parts are installed, so the type checks in both
        // setters succeed.
        setGridSpacing(20);
    }

    /**
     * Gets the size of the grid cells for the placement of nodes and edge routing.
     */
    public int getGridSpacing()
    {
      return gridSpacing;
    }

    /**
     * Sets the size of the grid cells for the placement of nodes and edge routing.
     * @throws IllegalArgumentException If <code>grid</code> is less than 1.
     */
    public void setGridSpacing(int grid)
    {
        // Values below 1 are rejected before any part is changed.
        if(grid < 1) {
            throw new IllegalArgumentException("Illegal value for grid size: " + grid);
        }
        gridSpacing = grid;
        
        // Each part is updated only if it still has the expected type; a replaced part keeps its
        // own settings.
        if(getCoreLayout() instanceof OrthogonalLayout) { 
        	((OrthogonalLayout) getCoreLayout()).setGridSpacing(grid);
        }
        
        if(getPartitionPlacer() instanceof ComponentPartitionPlacer) {
        	ComponentPartitionPlacer componentPlacer = (ComponentPartitionPlacer) getPartitionPlacer();
        	// Component spacing is twice the grid: a grid of 20 gives 40.
        	componentPlacer.getComponentLayout().setComponentSpacing(2 * grid);
        	componentPlacer.getComponentLayout().setGridSpacing(grid);
        }
        
        IInterEdgeRouter edgeRouter = getInterEdgeRouter(); 
        if(edgeRouter instanceof PolylineInterEdgeRouter) {
        	PolylineInterEdgeRouter interEdgeRouter = (PolylineInterEdgeRouter) edgeRouter;
        	// A polyline router gets a grid with origin (0, 0) and the same spacing.
        	interEdgeRouter.getEdgeRouter().setGrid(new Grid(0, 0, grid));
        }
        else if(edgeRouter instanceof ChannelInterEdgeRouter) {
            ChannelInterEdgeRouter interEdgeRouter = (ChannelInterEdgeRouter) edgeRouter;
            // A channel router gets a fixed margin of 0.125 whatever the grid size.
            interEdgeRouter.setMargin(0.125);
        }
    }

    /**
     * Gets the ratio of the target width to the target height for the layout.
     */
    public double getAspectRatio()
    {
      return aspectRatio;
    }

    /**
     * Sets the ratio of the target width to the target height for the layout.
     * @throws IllegalArgumentException If <code>aspectRatio</code> is not greater than zero.
     */
    public void setAspectRatio(double aspectRatio)
    {
        // Zero and negative ratios are rejected before any part is changed.
        if(aspectRatio <= 0) {
            throw new IllegalArgumentException("Aspect ratio must be greater than zero: " + aspectRatio);
        }
        
        this.aspectRatio = aspectRatio;
        if(getPartitionPlacer() instanceof ComponentPartitionPlacer) {
            ComponentPartitionPlacer placer = (ComponentPartitionPlacer) getPartitionPlacer();
            // The preferred size is aspectRatio by 1: a ratio of 2.0 asks for a layout twice as
            // wide as high.
            placer.getComponentLayout().setPreferredSize(new YDimension(aspectRatio, 1.0d));
        }
        
        if(getInterEdgeRouter() instanceof ChannelInterEdgeRouter) {
            ((ChannelInterEdgeRouter) getInterEdgeRouter()).setMargin(0.125d);
        }
    }
}
