/*
 * GridVisual draws plus marks for the snapping grid. updateGrid turns the grid origin into view
 * coordinates and scales both grid widths by the zoom. It then clears the old children and calls
 * buildGridPaths, which adds nine marks: one at the origin and one at each neighbouring grid
 * point. updateValues does nothing, so the marks change only when updateGrid is called again.
 */
package com.syvoto.yfiles.view.input;

import com.syvoto.yfiles.algorithms.GraphObject;
import com.syvoto.yfiles.geometry.PointD;
import com.syvoto.yfiles.view.IRenderContext;
import com.syvoto.yfiles.view.Pen;

import javafx.scene.shape.Path;

/**
 * Snap indicator that shows plus marks at the grid origin and the grid points around it.
 */
class GridVisual extends SnapIndicatorBase {
    /**
     * Grid spacing in view units; updateGrid sets it to the world width times the zoom.
     * buildGridPaths offsets its marks by these values, so updateGrid must run first.
     */
    private double verticalGridWidth;
    private double horizontalGridWidth;

    /**
     * Does nothing; the grid marks are rebuilt by {@link #updateGrid}.
     */
    @Override
    public void updateValues(IRenderContext context, SnapResult result) {
    }

    /**
     * Configures the relevant parameters for rendering an indication of the current grid.
     */
    public void updateGrid(IRenderContext context, IGridConstraintProvider gcProvider,
                           PointD gridOriginLocation) {
        PointD gridOriginViewCoordinates = context.toViewCoordinates(gridOriginLocation);
        // Example: a world grid width of 20 at zoom 1.5 places the marks 30 view pixels apart.
        this.horizontalGridWidth = gcProvider.getHorizontalGridWidth() * context.getZoom();
        this.verticalGridWidth = gcProvider.getVerticalGridWidth() * context.getZoom();

        // Clearing first keeps the group at nine marks per call instead of adding new marks on top
        // of old ones.
        this.getChildren().clear();
        buildGridPaths(context,gridOriginViewCoordinates);
    }

    /**
     * Adds plus marks at the given view location and its eight neighbouring grid points.
     */
    public void buildGridPaths(IRenderContext ctx,PointD gridOriginViewCoordinates){
        boolean hasParent;

        hasParent = MultiplexingInputMode.flowGuard;
        // createPlus returns null when no pen resolves, so a pen must be set here or in the canvas
        // properties.
        Pen snapLinePen = this.resolvePen(ctx);
        double x = gridOriginViewCoordinates.x;
        double y = gridOriginViewCoordinates.y;
        // createPlus halves this value for each arm, so the default length of 10 gives arms
        // reaching 10 from the centre.
        double l = this.getLength() * 2;
        Path left0 = createPlus(snapLinePen, new PointD(x,y), l);
        // The centres cover every mix of -1, 0 and +1 grid steps in x and y; for example, origin
        // (100,50) with both widths 30 gives corners (70,20) and (130,80).
        Path left1=createPlus(snapLinePen, new PointD(x,y+verticalGridWidth), l);
        Path left2 = createPlus(snapLinePen, new PointD(x,y-verticalGridWidth), l);

        Path right0=createPlus(snapLinePen, new PointD(x+horizontalGridWidth,y+verticalGridWidth), l);
        Path right1 = createPlus(snapLinePen, new PointD(x+horizontalGridWidth,y-verticalGridWidth), l);
        Path right2=createPlus(snapLinePen,new PointD(x+horizontalGridWidth,y), l);

        Path top0=createPlus(snapLinePen, new PointD(x-horizontalGridWidth,y+verticalGridWidth), l);
        Path top1=createPlus(snapLinePen, new PointD(x-horizontalGridWidth,y-verticalGridWidth), l);
        Path top2=createPlus(snapLinePen, new PointD(x-horizontalGridWidth,y), l);

    // Each mark gets the indicator style class (default snap-result) plus "grid", so stylesheets
    // can target grid marks apart from other snap indicators.
    left0.getStyleClass().addAll(this.getIndicatorStyleClass(), "grid");
        left1.getStyleClass().addAll(this.getIndicatorStyleClass(), "grid");
        left2.getStyleClass().addAll(this.getIndicatorStyleClass(), "grid");
        right0.getStyleClass().addAll(this.getIndicatorStyleClass(), "grid");
        right1.getStyleClass().addAll(this.getIndicatorStyleClass(), "grid");
        right2.getStyleClass().addAll(this.getIndicatorStyleClass(), "grid");
        top0.getStyleClass().addAll(this.getIndicatorStyleClass(), "grid");
        top1.getStyleClass().addAll(this.getIndicatorStyleClass(), "grid");
        top2.getStyleClass().addAll(this.getIndicatorStyleClass(), "grid");
        this.getChildren().addAll(
                left0,
                left1,
                left2,
                right0,
                right1,
                right2,
                top0,
                top1,
                top2);
        if(GraphObject.flowGuardCount != 0){
            MultiplexingInputMode.flowGuard = !hasParent;
        }
    }
}
