/*
 * A reshape handle whose dragged location is snapped to a grid for a fixed handle value.
 * initializeDrag looks up a grid constraint provider for the drag, handleMove lets that provider
 * snap the proposed point before passing it to set, and cancelDrag or dragFinished drops the
 * provider again.
 */
package com.syvoto.yfiles.input;

import com.syvoto.yfiles.geometry.IPoint;
import com.syvoto.yfiles.geometry.IRectangle;
import com.syvoto.yfiles.geometry.IReshapeable;
import com.syvoto.yfiles.geometry.ISize;
import com.syvoto.yfiles.geometry.ImmutableSize;
import com.syvoto.yfiles.geometry.Point;
import com.syvoto.yfiles.geometry.PointD;
import com.syvoto.yfiles.system.RectangleExtensions;

/**
 *
 * Variation on {@link com.syvoto.yfiles.input.ReshapeableHandle} that constrains the handle location to a grid.
 * While dragging, the <see cref="com.syvoto.yfiles.input.IGridConstraintProvider{T}"/> of the input mode context
 * snaps the new location for the associated handle value, and the reshapeable is resized accordingly.
 */
class ConstrainedHandle2<T> extends ReshapeableHandle {

    /**
     * The value passed to the grid provider when snapping; when it is null, no snapping happens.
     */
    private final T handleValue;
    private IGridConstraintProvider<T> gridConstraintProvider;

    protected ConstrainedHandle2(
            final HandlePositions position,
            IPoint location,
            IRectangle layout,
            final IReshapeable reshapeable,
            ISize minimumSize,
            ISize maximumSize,
            T handleValue) {
        super(position, location, layout, reshapeable, minimumSize, maximumSize);
        this.handleValue = handleValue;
    }

    //creates a handle without size constraints at the given position of the layout
    public static final <T> ConstrainedHandle2<T> create2(HandlePositions position, IRectangle layout, IReshapeable layoutable, T handleValue) {
        // The handle's location is the layout's dynamic point for the given position, so it
        // follows the layout as the layout changes.
        return new ConstrainedHandle2<T>(position, RectangleExtensions.getDynamicPoint(layout, position), layout, layoutable,
                ImmutableSize.EMPTY, ImmutableSize.UNBOUND, handleValue);
    }

    @Override
    public void initializeDrag(IInputModeContext context) {
        // Looked up once per drag; a context without a provider leaves the field null, and moves
        // then pass through unsnapped.
        this.gridConstraintProvider = context.lookup(IGridConstraintProvider.class);
        super.initializeDrag(context);
    }

    @Override
    public boolean handleMove(IInputModeContext context, PointD originalLocation, PointD newLocation) {
        if(this.gridConstraintProvider == null || handleValue == null) {
            return set(newLocation.x, newLocation.y);
        }

        // A mutable copy is snapped so that newLocation stays untouched. With a 10-unit grid, a
        // provider snapping to the nearest point could turn (23, 47) into (20, 50), and a failed
        // snap falls back to the raw point.
        Point tempPoint = new Point(newLocation.x, newLocation.y);
        if (this.gridConstraintProvider.snapToGrid(context, handleValue, tempPoint, SnapPolicy.TO_NEAREST, SnapPolicy.TO_NEAREST)) {
            return set(tempPoint.getX(), tempPoint.getY());
        } else {
            return set(newLocation.x, newLocation.y);
        }
    }

    @Override
    public void cancelDrag(IInputModeContext context, PointD originalLocation) {
        super.cancelDrag(context, originalLocation);
        // Cleared after the base class has run, so the next drag must look the provider up again.
        gridConstraintProvider = null;
    }

    @Override
    public void dragFinished(IInputModeContext context, PointD originalLocation, PointD newLocation) {
        super.dragFinished(context, originalLocation, newLocation);
        gridConstraintProvider = null;
    }
}
