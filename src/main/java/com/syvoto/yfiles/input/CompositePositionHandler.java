/*
 * Moves a set of items together during one drag gesture. Each add method wraps one kind of movable
 * object (a position handler, a handle, a mutable point or a movable) in a private adapter that
 * implements IPositionHandler. It then appends the adapter to the handlers list and records it for
 * its item in the mapper. The composite is both the handler and its own location point.
 * initializeDrag takes a snapshot of the handlers into activeHandlers, and handleMove, cancelDrag
 * and dragFinished then pass each call to that snapshot, so they must follow initializeDrag.
 * currentPosition holds the composite's last reported drag location.
 */
package com.syvoto.yfiles.input;

import com.syvoto.util.ArrayListHelper;
import com.syvoto.util.CollectionExtensions;
import com.syvoto.util.ILookup;
import com.syvoto.yfiles.geometry.IMovable;
import com.syvoto.yfiles.geometry.IMutablePoint;
import com.syvoto.yfiles.geometry.IPoint;
import com.syvoto.yfiles.geometry.IPointSetter;
import com.syvoto.yfiles.geometry.PointD;
import com.syvoto.yfiles.model.DictionaryMapper;
import com.syvoto.yfiles.model.MapperExtensions;
import com.syvoto.yfiles.system.PointExtensions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * An implementation of the {@link IPositionHandler} interface that combines multiple <b>IPositionHandler</b>s into a
 * single entity and moves all of them together.
 */
public class CompositePositionHandler<T> implements IPositionHandler, IPoint
{
	/**
	 * Every adapter added and not yet removed; setPosition walks this list directly, while the
	 * drag calls use the activeHandlers snapshot.
	 */
	private final ArrayList<IPositionHandler> handlers;
	/**
	 * Backing map keyed by item; getMovedItems returns its key set.
	 */
	private final Map<T, IPositionHandler> itemHandlers;
	/**
	 * The add methods and removePositionHandler write through this mapper, which is built over
	 * itemHandlers.
	 */
	private final DictionaryMapper<T, IPositionHandler> handlerMapper;
	/**
	 * Starts at (0, 0) and follows the locations passed to handleMove, cancelDrag,
	 * dragFinished and setPosition; setPosition measures its delta from it.
	 */
	private PointD currentPosition = new PointD();
	/**
	 * Handlers captured at initializeDrag and emptied when the drag is canceled or finished, so a
	 * handler added mid-drag is not moved until the next drag.
	 */
	private final ArrayList<IPositionHandler> activeHandlers = new ArrayList<IPositionHandler>();

	/**
	 * Creates a new instance of <b>CompositePositionHandler</b>.
	 */
	public CompositePositionHandler()
	{
		handlers = new ArrayList<IPositionHandler>();
		itemHandlers = new HashMap<T, IPositionHandler>();
		// itemHandlers is created first because the mapper is built over it.
		handlerMapper = new DictionaryMapper<T, IPositionHandler>(itemHandlers);
	}

	/**
	 * Gets the items for which a handler has been added and not yet removed.
	 * @return The items for which a handler has been added and not yet removed.
	 */
	public final Iterable<T> getMovedItems()
	{
		// A live key view of the map, so it reflects later additions and removals.
		return itemHandlers.keySet();
	}

	/**
	 * Looks up helper objects in the given lookup and adds the first applicable one as a new handler
	 * associated with the given item.
	 * <p>
	 * Objects are looked up in the following order:
	 * <ol>
	 * <li>{@link IPositionHandler}</li>
	 * <li>{@link IHandle}</li>
	 * <li>{@link IMutablePoint}</li>
	 * <li>{@link IMovable} together with {@link IPoint}</li>
	 * <li>{@link IMovable}</li>
	 * </ol>
	 * The first applicable, if any, is added as handler.
	 * </p>
	 * @param item The item to associate the handler with.
	 * @param lookup The provider to use for looking up relevant handler objects.
	 * @return <b>true</b> if a new handler could actually be added.
	 */
	public boolean addPositionHandler(T item, ILookup lookup)
	{
		// The checks run from the most specific helper to the least; the first non-null result
		// decides, and later types are never looked up.
		IPositionHandler positionHandler = lookup.lookup(IPositionHandler.class);
		if (positionHandler != null)
		{
			addPositionHandler(item, positionHandler);
			return true;
		}
		IHandle handle = lookup.lookup(IHandle.class);
		if (handle != null)
		{
			addHandle(item, handle);
			return true;
		}
		IMutablePoint mutablePoint = lookup.lookup(IMutablePoint.class);
		if (mutablePoint != null)
		{
			addMutablePoint(item, mutablePoint);
			return true;
		}
		// A movable that also has a point gets a located wrapper, which moves it relative to that
		// point; without a point, the wrapper tracks a virtual location of its own that starts at
		// (0, 0).
		IMovable movable = lookup.lookup(IMovable.class);
		if (movable != null)
		{
			IPoint point = lookup.lookup(IPoint.class);
			if (point != null)
			{
				addLocatedMovable(item, point, movable);
				return true;
			}
			addMovable(item, movable);
			return true;
		}
		// Nothing applicable was found, so no handler is added and the item is not recorded.
		return false;
	}

	/**
	 * Adds the given <code>handler</code> for the given item. The handler is moved relative to its own
	 * {@link IPositionHandler#getLocation() location} at the start of the drag.
	 * @param item The item the handler is associated with.
	 * @param handler The handler to add to this composite position handler.
	 */
	public final void addPositionHandler(T item, IPositionHandler handler)
	{
		// The wrapper translates the composite's drag coordinates into coordinates based on the
		// wrapped handler's own location.
		OffsetPositionHandler<T> offsetPositionHandler = new OffsetPositionHandler<T>(handler);
		handlers.add(offsetPositionHandler);
		MapperExtensions.<T, IPositionHandler>setValue(handlerMapper, item, offsetPositionHandler);
	}

	/**
	 * Adapts any IPositionHandler so that it moves by the composite's drag displacement while
	 * receiving locations based on its own starting point.
	 */
	private static class OffsetPositionHandler<T> implements IPositionHandler
	{
		private final IPositionHandler wrappedHandler;
		/**
		 * The wrapped handler's location, copied at initializeDrag; every later call is expressed
		 * relative to it.
		 */
		private PointD startLocation;

		/**
		 * Creates a new instance of {@link OffsetPositionHandler}.
		 * @param wrappedHandler The wrapped handler.
		 */
		public OffsetPositionHandler(IPositionHandler wrappedHandler)
		{
			startLocation = new PointD();

			this.wrappedHandler = wrappedHandler;
		}

		/**
		 * Returns the wrapped handler's location.
		 * @return The wrapped handler's location.
		 */
		@Override
		public final IPoint getLocation()
		{
			return wrappedHandler.getLocation();
		}

		/**
		 * Sets the wrapped location's position.
		 * @param position The position to set.
		 */
		@Override
		public final void setPosition(PointD position)
		{
			wrappedHandler.setPosition(position);
		}

		/**
		 * Initializes dragging and stores the location reported by the wrapped handler at the drag's start.
		 * <p>
		 * This enables us to pass locations relative to that initial location to the wrapped handler when
		 * movement events occur.
		 * </p>
		 * @param context The <b>IInputModeContext</b> corresponding to the <b>InputMode</b> this handler belongs to.
		 */
		@Override
		public final void initializeDrag(IInputModeContext context)
		{
			IPoint point = wrappedHandler.getLocation();
			// Copied into a new PointD, so the stored start keeps the drag-start value even if the
			// returned point changes later.
			startLocation = new PointD(point);
			wrappedHandler.initializeDrag(context);
		}

		/**
		 * Modifies the <code>newLocation</code> in order to pass the correct coordinates for the wrapped handler.
		 * @param context The <b>IInputModeContext</b> corresponding to the <b>InputMode</b> this handler belongs to.
		 * @param originalLocation The original location in world coordinates.
		 * @param newLocation The new location in world coordinates.
		 * @return The result of the wrapped handler.
		 */
		@Override
		public final boolean handleMove(IInputModeContext context, PointD originalLocation, PointD newLocation)
		{
			// The target is the wrapped handler's start plus the composite's displacement: start
			// (10, 20), original (100, 100) and new (105, 98) give (15, 18). The handler receives
			// its own start as the original location.
			PointD delta = PointD.subtract(PointD.add(startLocation, newLocation), originalLocation);
			return wrappedHandler.handleMove(context, startLocation.clone(), delta.clone());
		}

		/**
		 * Cancels the drag at the <b>initial</b> location of the wrapped handler.
		 * @param context The <b>IInputModeContext</b> corresponding to the <b>InputMode</b> this handler belongs to.
		 * @param originalLocation The original location in world coordinates.
		 */
		@Override
		public final void cancelDrag(IInputModeContext context, PointD originalLocation)
		{
			// The composite's original location is ignored; the wrapped handler is told to cancel
			// back to its own start.
			wrappedHandler.cancelDrag(context, startLocation.clone());
		}


		/**
		 * Informs the wrapped handler that dragging has stopped by passing an adjusted <code>newLocation</code>.
		 * @param context The <b>IInputModeContext</b> corresponding to the <b>InputMode</b> this handler belongs to.
		 * @param originalLocation The original location in world coordinates.
		 * @param newLocation The new location in world coordinates.
		 */
		@Override
		public final void dragFinished(IInputModeContext context, PointD originalLocation, PointD newLocation)
		{

			// Uses the same offset as handleMove, so the finished position matches the last move.
			PointD delta = PointD.subtract(PointD.add(startLocation, newLocation), originalLocation);
			wrappedHandler.dragFinished(context,  startLocation.clone(), delta.clone());
		}

	}

	/**
	 * Adds the specified <code>movable</code> as handler for the specified <code>item</code>.
	 * @param item The item the handler is associated with.
	 * @param movable The handler to add to this composite position handler.
	 * @param location The location that denotes the effective center of <code>movable</code>.
	 */
	public final void addLocatedMovable(T item, IPoint location, IMovable movable)
	{
		LocatedMovableHandler<T> movableHandler = new LocatedMovableHandler<T>(movable, location);
		handlers.add(movableHandler);
		MapperExtensions.<T, IPositionHandler>setValue(handlerMapper, item, movableHandler);
	}

	/**
	 * A wrapper for an <b>IMovable</b> which considers an <b>IPoint</b> for calculating the translation.
	 */
	private static class LocatedMovableHandler<T> implements IPositionHandler
	{
		private final IMovable movable;
		private final IPoint location;
		/**
		 * The reference location at drag start, restored by cancelDrag.
		 */
		private PointD initialPosition;
		/**
		 * The reference location reached by the last handleMove, starting at the reference
		 * location; each move covers only the change since this value.
		 */
		private PointD lastPosition;

		/**
		 * Creates a new instance of {@link LocatedMovableHandler}.
		 * @param movable The movable to wrap.
		 * @param location The point providing the reference location.
		 */
		public LocatedMovableHandler(IMovable movable, IPoint location)
		{
			initialPosition = new PointD();
			lastPosition = new PointD();

			this.movable = movable;
			this.location = location;
		}


		/**
		 * Returns the reference location.
		 * @return The reference location.
		 */
		@Override
		public final IPoint getLocation()
		{
			return location;
		}

		/**
		 * Translates the reference location such that it is placed at the specified <code>position</code> in world coordinates.
		 */
		@Override
		public final void setPosition(PointD position)
		{
			// Shifts the movable by the gap between the reference point and the target: a location
			// of (4, 4) and a target of (10, 7) move it by (6, 3).
			double dx = position.x - location.getX();
			double dy = position.y - location.getY();

			movable.moveBy(new PointD(dx, dy));
		}

		/**
		 * Initializes the drag by storing the initial position of the specified <code>location</code> point.
		 */
		@Override
		public final void initializeDrag(IInputModeContext context)
		{
			// Both fields start at the reference location; initialPosition is a clone of
			// lastPosition, so the two do not share one object.
			initialPosition = (lastPosition = PointExtensions.toPointD(location)).clone();
		}

		/**
		 * Moves the movable by the delta between the last and the new location.
		 */
		@Override
		public final boolean handleMove(IInputModeContext context, PointD originalLocation, PointD newLocation)
		{
			// Moves step by step: each call moves the movable only by the change since the
			// previous call, so calls must arrive in order after initializeDrag. The target is the
			// initial reference location plus the composite's displacement.
			PointD target = PointD.add(initialPosition, PointD.subtract(newLocation, originalLocation));
			PointD delta = PointD.subtract(target, lastPosition);
			boolean moveBy = movable.moveBy(delta);
			lastPosition = target;
			return moveBy;
		}

		/**
		 * Cancels the drag restoring the specified <code>location</code>'s initial position.
		 */
		@Override
		public final void cancelDrag(IInputModeContext context, PointD originalLocation)
		{
			// Goes through setPosition, which measures the remaining gap from the reference
			// point's current coordinates, so the result does not depend on how many moves came
			// before.
			setPosition(initialPosition);
		}


		/**
		 * Does nothing.
		 * @param context The <b>IInputModeContext</b> corresponding to the <b>InputMode</b> this handler belongs to.
		 * @param originalLocation The original location in world coordinates.
		 * @param newLocation The new location in world coordinates.
		 */
		@Override
		public final void dragFinished(IInputModeContext context, PointD originalLocation, PointD newLocation)
		{
			// We can not notify movable that the drag has finished.
		}


	}

	/**
	 * Adds a {@link IMutablePoint} to the list of managed handlers that are
	 * associated with the given <code>item</code>.
	 * @param item The item to associate with <code>point</code>.
	 * @param point The <b>IMutablePoint</b> to add.
	 */
	public final void addMutablePoint(T item, IMutablePoint point)
	{
		MutablePointHandler<T> mutablePointHandler = new MutablePointHandler<T>(point);
		handlers.add(mutablePointHandler);
		MapperExtensions.<T, IPositionHandler>setValue(handlerMapper, item, mutablePointHandler);
	}

	/**
	 * A {@link IPositionHandler} that sets the coordinates of an {@link IMutablePoint}
	 * through its {@link IPointSetter} view.
	 */
	private static class MutablePointHandler<T> implements IPositionHandler
	{
		private final IMutablePoint point;
		/**
		 * The point's coordinates at drag start; handleMove adds the drag displacement to them and
		 * cancelDrag restores them.
		 */
		private PointD initialPoint;

		/**
		 * Creates a new instance of {@link MutablePointHandler}.
		 * @param point The point to wrap.
		 */
		public MutablePointHandler(IMutablePoint point)
		{
			initialPoint = new PointD();

			this.point = point;
		}

		/**
		 * The reference to the underlying <b>IMutablePoint</b>.
		 * @return The underlying point.
		 */
		@Override
		public final IPoint getLocation()
		{
			return point;
		}

		/**
		 * Sets the coordinates of the underlying point.
		 */
		@Override
		public final void setPosition(PointD position)
		{
			// The cast requires the IMutablePoint to also be an IPointSetter; otherwise a
			// ClassCastException is thrown.
			PointExtensions.set((IPointSetter) point, position);
		}

		/**
		 * Initializes the drag.
		 */
		@Override
		public final void initializeDrag(IInputModeContext context)
		{
			initialPoint = PointExtensions.toPointD(point);
		}

		/**
		 * Updates the point's location using the initial location and the
		 * specified delta.
		 * @param context The <b>IInputModeContext</b> corresponding to the <b>InputMode</b> this handler belongs to.
		 * @param originalLocation The original location in world coordinates.
		 * @param newLocation The new location in world coordinates.
		 * @return Returns <b>false</b> if the location has not changed.
		 */
		@Override
		public final boolean handleMove(IInputModeContext context, PointD originalLocation, PointD newLocation)
		{
			// Taking a snapshot before writing lets the return value tell whether the point
			// actually moved.
			PointD old = PointExtensions.toPointD(point);
			// An absolute update of initial point plus total displacement. With initial (0, 0),
			// original (50, 50) and new (52, 55), the point goes to (2, 5), however many moves
			// came before.
			newLocation = PointD.add(initialPoint, PointD.subtract(newLocation, originalLocation));
			PointExtensions.set((IPointSetter) point, newLocation);

			// Compares what the point reports after the write, not the requested value.
			return point.getX() != old.x || point.getY() != old.y;
		}

		/**
		 * Cancels the drag by restoring the underlying point's initial location.
		 */
		@Override
		public final void cancelDrag(IInputModeContext context, PointD originalLocation)
		{
			PointExtensions.set((IPointSetter) point, initialPoint);
		}

		/**
		 * Does nothing.
		 */
		@Override
		public final void dragFinished(IInputModeContext context, PointD originalLocation, PointD newLocation)
		{

		}

	}

	/**
	 * Adds the specified <code>handle</code> as handler for the specified item.
	 * <p>
	 * This method has to wrap the <b>IHandle</b> as there are no means to set the handle's position. IHandles
	 * move in relative coordinates that are independent of their actual position, so it is reasonable to
	 * create a small wrapper that implements <b>IPositionHandler</b>.
	 * </p>
	 * @param item The item to associate the <b>IHandle</b> with.
	 * @param handle The handle to add to this composite position handler.
	 */
	public final void addHandle(T item, IHandle handle)
	{
		HandleAdapter<T> handleAdapter = new HandleAdapter<T>(handle);
		handlers.add(handleAdapter);
		MapperExtensions.<T, IPositionHandler>setValue(handlerMapper, item, handleAdapter);
	}

	/**
	 * Implements the {@link IPositionHandler} view of {@link IHandle handles}.
	 */
	private static class HandleAdapter<T> implements IPositionHandler
	{
		private final IHandle handle;
		/**
		 * The handle's location at drag start; every coordinate passed to the handle is based on
		 * it rather than on the composite's location.
		 */
		private PointD initialPoint;

		/**
		 * Creates a new instance of {@link HandleAdapter}.
		 * @param handle The handle to wrap.
		 */
		public HandleAdapter(IHandle handle)
		{
			initialPoint = new PointD();

			this.handle = handle;
		}

		/**
		 * Returns the handle's location.
		 * @return The handle's location.
		 */
		@Override
		public final IPoint getLocation()
		{
			return handle.getLocation();
		}

		/**
		 * Does nothing, since there is no way to set the underlying <b>IHandle</b>'s position.
		 */
		@Override
		public final void setPosition(PointD position)
		{

		}

		/**
		 * Initializes dragging by querying the underlying handle's position and initializing
		 * the handle's drag.
		 */
		@Override
		public final void initializeDrag(IInputModeContext context)
		{
			// The start is read before the handle's own initializeDrag runs, and each later call
			// gives the handle this start as its original location.
			initialPoint = PointExtensions.toPointD(handle.getLocation());
			handle.initializeDrag(context);
		}

		/**
		 * Passes the delta of the newLocation relative to the
		 * <code>originalLocation</code> to the underlying handle's
		 * handleMove implementation.
		 */
		@Override
		public final boolean handleMove(IInputModeContext context, PointD originalLocation, PointD newLocation)
		{
			// The handle sees a drag from its own start to that start plus the composite's
			// displacement: start (3, 3), original (0, 0) and new (4, -1) give (7, 2).
			PointD delta = PointD.subtract(newLocation, originalLocation);
			return handle.handleMove(context, initialPoint.clone(), PointD.add(initialPoint, delta));
		}

		/**
		 * Cancels the drag in the wrapped handle's representation.
		 */
		@Override
		public final void cancelDrag(IInputModeContext context, PointD originalLocation)
		{
			// The composite's original location is replaced by the handle's own start.
			handle.cancelDrag(context, initialPoint.clone());
		}

		/**
		 * Notifies the wrapped handle that the drag has finished.
		 */
		@Override
		public final void dragFinished(IInputModeContext context, PointD originalLocation, PointD newLocation)
		{
			PointD delta = PointD.subtract(newLocation, originalLocation);
			// Uses the same mapping as handleMove, so the handle finishes where the last move put
			// it.
			handle.dragFinished(context, initialPoint.clone(), PointD.add(initialPoint, delta));
		}


	}

	/**
	 * Adds the specified <code>movable</code> as handler for the specified item.
	 * <p>
	 * This is a convenience method that adds a handler that moves the specified <code>movable</code> in accordance
	 * with the other handlers.
	 * </p>
	 * @param item The item the handler is associated with.
	 * @param movable The handler to add to this composite position handler.
	 */
	public final void addMovable(T item, IMovable movable)
	{
		MovableHandler<T> movableHandler = new MovableHandler<T>(movable);
		handlers.add(movableHandler);
		MapperExtensions.<T, IPositionHandler>setValue(handlerMapper, item, movableHandler);
	}

	/**
	 * An implementation of {@link IPositionHandler} that moves the movable
	 * relative to an internally tracked location.
	 */
	private static class MovableHandler<T> implements IPositionHandler, IPoint
	{
		private final IMovable movable;
		/**
		 * A virtual location that starts at (0, 0) and is not tied to any real coordinate of the
		 * movable; only its changes are applied to the movable.
		 */
		private PointD currentPosition;
		/**
		 * The virtual location at drag start, used by handleMove and cancelDrag.
		 */
		private PointD initialPosition;

		/**
		 * Creates a new instance of {@link MovableHandler}.
		 * @param movable The movable to move during a drag.
		 */
		public MovableHandler(IMovable movable)
		{
			currentPosition = new PointD();
			initialPosition = new PointD();

			this.movable = movable;
		}

		/**
		 * Returns <b>this</b> instance to help in determining the relative delta between the <b>IPoint</b> coordinates
		 * and the positions provided to {@link #handleMove(IInputModeContext, PointD, PointD) handleMove}.
		 */
		@Override
		public final IPoint getLocation()
		{
			return this;
		}

		/**
		 * Gets the x coordinate of the internally tracked location used to track the
		 * movable's position.
		 */
		@Override
		public final double getX()
		{
			return currentPosition.x;
		}

		/**
		 * Gets the y coordinate of the internally tracked location used to track the
		 * movable's position.
		 */
		@Override
		public final double getY()
		{
			return currentPosition.y;
		}

		/**
		 * Moves the movable so that the tracked location is placed at the given <code>position</code>.
		 * @param position The position to set.
		 */
		@Override
		public final void setPosition(PointD position)
		{
			// Current (3, 4) and position (10, 4) move the movable by (7, 0) and store (10, 4).
			PointD delta = PointD.subtract(position, currentPosition);
			movable.moveBy(delta);
			currentPosition = position.clone();
		}

		/**
		 * Initializes the drag by storing the current location.
		 */
		@Override
		public final void initializeDrag(IInputModeContext context)
		{
			initialPosition = currentPosition.clone();
		}

		/**
		 * Moves the internally managed location and moves the movable by the corresponding delta.
		 * @return Returns <b>false</b> when the position did not change.
		 */
		@Override
		public final boolean handleMove(IInputModeContext context, PointD originalLocation, PointD newLocation)
		{
			// The target is the start plus the total displacement, and only the part not yet
			// applied is moved. With initial (0, 0) and original (50, 50), new (53, 54) moves by
			// (3, 4), then new (55, 54) moves by (2, 0).
			PointD delta = PointD.subtract(newLocation, originalLocation);
			PointD target = PointD.add(initialPosition, delta);
			PointD part = PointD.subtract(target, currentPosition);
			movable.moveBy(part.clone());
			currentPosition = target.clone();

			// Reports a change whenever the step is non-zero, whatever moveBy returned.
			return !(part.x == 0 && part.y == 0);
		}

		/**
		 * Moves the movable back to the initial location.
		 */
		@Override
		public final void cancelDrag(IInputModeContext context, PointD originalLocation)
		{
			// Goes through setPosition, which undoes every move since initializeDrag and resets
			// the virtual location.
			setPosition(initialPosition.clone());
		}


		/**
		 * Does nothing.
		 */
		@Override
		public final void dragFinished(IInputModeContext context, PointD originalLocation, PointD newLocation)
		{
		}

		/**
		 * Gets the location as a <b>PointD</b> instance.
		 * @return The location as a <code>PointD</code>.
		 */
		@Override
		public PointD toPointD()
		{
			return PointExtensions.toPointD(this);
		}
	}

	/**
	 * Removes a <b>IPositionHandler</b> that had been added for the given <code>item</code>.
	 * @param item The item to remove the associated <b>IPositionHandler</b> for.
	 */
	public final void removePositionHandler(T item)
	{
		// If no handler was recorded for the item, only the mapper removal runs and the list is
		// unchanged. A handler already in activeHandlers still receives the calls of the current
		// drag.
		IPositionHandler ph = MapperExtensions.<T, IPositionHandler>getValue(handlerMapper, item);
		if (ph != null)
		{
			handlers.remove(ph);
		}
		handlerMapper.removeValue(item);
	}

	/**
	 * Gets the current position's x coordinate.
	 */
	@Override
	public final double getX()
	{
		return currentPosition.x;
	}

	/**
	 * Gets the current position's y coordinate.
	 */
	@Override
	public final double getY()
	{
		return currentPosition.y;
	}

	/**
	 * Moves all handlers by the delta between the given <code>position</code> and the current position,
	 * relative to each handler's location.
	 * @param position The position to set.
	 */
	@Override
	public void setPosition(PointD position)
	{
		// Each handler goes to its own location plus the delta: with the composite at (0, 0) and a
		// target of (5, 5), a handler at (20, 30) goes to (25, 35). currentPosition then takes
		// the target.
		PointD delta = PointD.subtract(position, currentPosition);
		for (IPositionHandler positionHandler : ArrayListHelper.<IPositionHandler>createArrayList(handlers))
		{
			PointD location = PointD.add(delta, PointExtensions.toPointD(positionHandler.getLocation()));
			positionHandler.setPosition(location.clone());
		}
		currentPosition = position.clone();
	}

	/**
	 * Returns <b>this</b> instance, because <b>CompositePositionHandler</b> represents a composite
	 * position.
	 */
	@Override
	public final IPoint getLocation()
	{
		return this;
	}

	/**
	 * Initializes drag, by initializing all managed {@link IPositionHandler handlers}.
	 */
	@Override
	public void initializeDrag(IInputModeContext context)
	{
		// The snapshot fixes who takes part for the whole drag; clearing it first drops handlers
		// left from a drag that never ended.
		activeHandlers.clear();
		CollectionExtensions.addAll(activeHandlers, handlers);
		for (IPositionHandler positionHandler : activeHandlers)
		{
			positionHandler.initializeDrag(context);
		}
	}

	/**
	 * Passes the move to all handlers and returns <b>true</b> if any handler reported a change.
	 * @return <b>True</b> if any handler has changed its state.
	 */
	@Override
	public boolean handleMove(IInputModeContext context, PointD originalLocation,
			PointD newLocation)
	{
		boolean changed = false;
		// Stored before the loop, so getX and getY already report the new location while the
		// handlers run.
		currentPosition = newLocation.clone();
		for (IPositionHandler positionHandler : activeHandlers)
		{
			// The non-short-circuit |= calls every handler even after one has reported a change;
			// each handler gets its own clones of the points.
			changed |= positionHandler.handleMove(context, originalLocation.clone(), newLocation.clone());
		}
		return changed;
	}

	/**
	 * Cancels the drag of all handlers.
	 */
	@Override
	public void cancelDrag(IInputModeContext context, PointD originalLocation)
	{
		// The composite's location returns to the drag's original location.
		currentPosition = originalLocation.clone();
		try
		{
			for (IPositionHandler positionHandler : activeHandlers)
			{
				positionHandler.cancelDrag(context, originalLocation.clone());
			}
		}
		finally
		{
			// The snapshot is cleared even if a handler throws, so no stale participants remain.
			activeHandlers.clear();
		}
	}

	/**
	 * Notifies all managed handlers that the drag gesture has terminated.
	 */
	@Override
	public void dragFinished(IInputModeContext context, PointD originalLocation,
			PointD newLocation)
	{
		currentPosition = newLocation.clone();
		try
		{
			for (IPositionHandler positionHandler : activeHandlers)
			{
				positionHandler.dragFinished(context, originalLocation.clone(), newLocation.clone());
			}
		}
		finally
		{
			// Cleared in finally for the same reason as in cancelDrag.
			activeHandlers.clear();
		}
	}

	/**
	 * Clears all position handlers that are currently being managed.
	 */
	public void clear()
	{
		// Also drops the per-item records; the activeHandlers of a running drag are left as they
		// are.
		handlers.clear();
		handlerMapper.clear();
	}

	/**
	 * Gets the location as a <b>PointD</b> instance.
	 * @return The location as a <code>PointD</code>.
	 */
	@Override
	public PointD toPointD()
	{
		return PointExtensions.toPointD(this);
	}
}
