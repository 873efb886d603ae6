/*
 * Lets a user drag a single point: the handle reads its position from an IPoint and writes changes
 * through a separate IPointSetter, which may be the same object. During a drag, handleMove writes
 * the pointer location and cancelDrag writes the original location back through the shared set
 * routine. The cursor and handle type are kept as mutable fields and can be changed after
 * creation.
 */
package com.syvoto.yfiles.input;

import com.syvoto.yfiles.canvas.CanvasCursor;
import com.syvoto.yfiles.canvas.ICanvasCursor;
import com.syvoto.yfiles.geometry.IMutablePoint;
import com.syvoto.yfiles.geometry.IPoint;
import com.syvoto.yfiles.geometry.IPointSetter;
import com.syvoto.yfiles.geometry.Point;
import com.syvoto.yfiles.geometry.PointD;

public class PointHandle implements IHandle {
    /**
     * Uses the arrow cursor and a MOVE handle; the point must also implement IPointSetter, or the
     * cast throws ClassCastException.
     */
    public static final PointHandle create(IMutablePoint point) {
        return new PointHandle(CanvasCursor.getArrow(), point, (IPointSetter) point, HandleType.MOVE);
    }
    public static final PointHandle create(IMutablePoint point, ICanvasCursor cursor, HandleType type) {
        return new PointHandle(cursor, point, (IPointSetter) point, type);
    }
    /**
     * Use this overload when reading and writing go to different objects, such as a read-only view
     * and a separate writer.
     */
    public static final PointHandle create(IPoint point, IPointSetter setter, ICanvasCursor cursor, HandleType type) {
        return new PointHandle(cursor, point, setter, type);
    }

    private final IPointSetter setter;
    private final IPoint point;
    private ICanvasCursor cursor;
    private HandleType type;

    protected PointHandle(final ICanvasCursor cursor, final IPoint point, final IPointSetter setter, final HandleType type) {
        this.type = HandleType.INVISIBLE;
        this.setter = setter;
        this.point = point;
        this.cursor = cursor;
        this.type = type;
    }

    @Override
    public IPoint getLocation() {
        return this.point;
    }

    @Override
    public ICanvasCursor getCursor() {
        return this.cursor;
    }

    public void setCursor(ICanvasCursor cursor) {
        this.cursor = cursor;
    }

    /**
     * No state is captured when a drag starts, because every move receives the absolute target
     * location.
     */
    @Override
    public void initializeDrag(IInputModeContext context) {
    }

    public IMutablePoint getPoint() {
        // Returns a new mutable point built from the location and the setter, rather than the raw
        // location object, so that writes to it still go through the setter.
        return Point.createDynamic(this.point, this.setter);
    }

    /**
     * Writes both coordinates only if at least one differs, so an unchanged location causes no
     * setter calls and returns false; for example, moving (10,5) to (10,7) calls setX(10) and
     * setY(7) and returns true.
     */
    protected boolean set(PointD newLocation) {
        final double newX = newLocation.x;
        final double newY = newLocation.y;
        boolean flag;
        if (this.point.getX() != newX || this.point.getY() != newY) {
            this.setter.setX(newX);
            this.setter.setY(newY);
            flag = true;
        } else {
            flag = false;
        }
        return flag;
    }

    @Override
    public boolean handleMove(IInputModeContext context, PointD originalLocation, PointD newLocation) {
        return this.set(newLocation);
    }

    @Override
    public void cancelDrag(IInputModeContext context, PointD originalLocation) {
        // Restores the location recorded when the drag started; the result is ignored because
        // cancelling has nothing to report.
        this.set(originalLocation);
    }

    @Override
    public void dragFinished(IInputModeContext context, PointD originalLocation, PointD newLocation) {
    }

    @Override
    public HandleType getType() {
        return this.type;
    }

    public void setType(HandleType type) {
        this.type = type;
    }
}
