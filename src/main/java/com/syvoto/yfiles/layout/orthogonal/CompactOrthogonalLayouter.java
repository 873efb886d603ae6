/*
 * Same setup as CompactOrthogonalLayout, but built on PartitionLayouter and OrthogonalLayouter.
 * The constructor installs an edge-betweenness partition finder, a core with perceived-bend
 * optimization and the NORMAL_TREE style, a component placer and a channel router, then applies
 * the aspect ratio and the grid. Neither setter checks its argument.
 */
package com.syvoto.yfiles.layout.orthogonal;

import com.syvoto.yfiles.layout.PartitionLayouter;

/**
 * A fast and intuitive orthogonal layout algorithm that tries to find compact
 * layouts, i.e., layouts with low bend count and small edge length.
 */
public class CompactOrthogonalLayouter extends PartitionLayouter
{
    int unusedCountA;

    int unusedCountB;

    double aspectRatio;

    int gridSpacing;


    public CompactOrthogonalLayouter()
    {
    	setPartitionFinder(new EdgeBetweennessPartitionFinder());
    	
    	OrthogonalLayouter coreLayouter = new OrthogonalLayouter();
    	coreLayouter.setPerceivedBendOptimizationEnabled(true);
    	coreLayouter.setLayoutStyle(LayoutStyle.NORMAL_TREE);
    	setCoreLayouter(coreLayouter);
    	
    	setPartitionPlacer(new ComponentPartitionPlacer());
    	setInterEdgeRouter(new ChannelInterEdgeRouter());
    	
    	// set defaults:
        setAspectRatio(1.0);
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
     */
    public void setGridSpacing(int grid)
    {
        // No range check is made, so zero or negative grids reach every part.
        gridSpacing = grid;
        
        if(getCoreLayouter() instanceof OrthogonalLayouter) { 
        	((OrthogonalLayouter) getCoreLayouter()).setGrid(grid);
        }
        
        if(getPartitionPlacer() instanceof ComponentPartitionPlacer) {
        	ComponentPartitionPlacer componentPlacer = (ComponentPartitionPlacer) getPartitionPlacer();
        	componentPlacer.getComponentLayouter().setComponentSpacing(2 * grid);
        	componentPlacer.getComponentLayouter().setGridSpacing(grid);
        }
        
        if(getInterEdgeRouter() instanceof OrthogonalInterEdgeRouter) {
        	OrthogonalInterEdgeRouter interEdgeRouter = (OrthogonalInterEdgeRouter) getInterEdgeRouter();
        	// Integer division gives min(20, grid/2): a grid of 20 gives 10, 50 gives 20 and 1
        	// gives 0. This branch runs only if the default channel router has been replaced.
        	interEdgeRouter.getOrthogonalEdgeRouter().setMinimumDistance(Math.min(20, grid / 2));
        }
        if(getInterEdgeRouter() instanceof ChannelInterEdgeRouter) {
            ChannelInterEdgeRouter interEdgeRouter = (ChannelInterEdgeRouter) getInterEdgeRouter();
            // The margin stays fixed at 0.125 whatever the grid size.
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
     */
    public void setAspectRatio(double aspectRatio)
    {
        this.aspectRatio = aspectRatio;
        
        if(getPartitionPlacer() instanceof ComponentPartitionPlacer) {
            ComponentPartitionPlacer placer = (ComponentPartitionPlacer) getPartitionPlacer();
            // A width of aspectRatio against a height of 1 sets the target proportions.
            placer.getComponentLayouter().setPreferredLayoutSize(aspectRatio, 1.0);
        }
        
        if(getInterEdgeRouter() instanceof ChannelInterEdgeRouter) {
            ((ChannelInterEdgeRouter) getInterEdgeRouter()).setMargin(0.125d);
        }
    }
}
