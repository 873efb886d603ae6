package com.syvoto.yfiles.view.input;

import com.syvoto.yfiles.geometry.IMutablePoint;
import com.syvoto.yfiles.geometry.IPoint;
import com.syvoto.yfiles.geometry.PointD;
import com.syvoto.yfiles.geometry.PointExtensions;
import com.syvoto.yfiles.graph.ILookup;
import com.syvoto.yfiles.graph.Mapper;
import com.syvoto.yfiles.utils.CollectionExtensions;
import com.syvoto.yfiles.utils.GenericYList;
import com.syvoto.yfiles.utils.Internal;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

/**
 * Position handler that moves the position handlers, handles and points registered for items together.
 */
@Deprecated
@Internal()
public class CompositePositionHandler<T> implements IPositionHandler {
  /**
   * @deprecated internal use only
   */
  private final Collection<IPositionHandler> handlers;
  /**
   * @deprecated internal use only
   */
  private final Mapper<T, IPositionHandler> handlerMapper;
  /**
   * @deprecated internal use only
   */
  private PointD location = new PointD();
  /**
   * @deprecated internal use only
   */
  private final ArrayList<IPositionHandler> activeHandlers = new ArrayList();
  /**
   * @deprecated internal use only
   */
  private final Map<T, IPositionHandler> handlersByItem;

  /**
   * Creates a new instance of this class.
   */
  public  CompositePositionHandler() {
    // handlers keeps the registration order, and drags are forwarded in that order.
    handlers = new GenericYList<IPositionHandler>();
    handlersByItem = new HashMap<T, IPositionHandler>();
    // getMovedItems reads handlersByItem directly while every write goes through handlerMapper, so
    // the mapper must be built over this same map.
    handlerMapper = new Mapper<T, IPositionHandler>(handlersByItem);
  }

  /**
   * Returns all items that are known by this instance.
   * @deprecated internal use only
   */
  public final Iterable<T> getMovedItems() {
    return this.handlersByItem.keySet();
  }

  /**
   * Creates a new position handler for the provided item.
   * This instance will pick an appropriate position handler for the provided item and create it.
   * @deprecated internal use only
   */
  public IPositionHandler addPositionHandler(T item, ILookup lookup) {
    // Lookup order is fixed: a position handler wins over a handle, which wins over a mutable
    // point. If none is found, nothing is registered and null is returned.
    IPositionHandler positionHandler = lookup.lookup(IPositionHandler.class);
    if (positionHandler != null) {
      return addPositionHandler(item, positionHandler);
    }
    IHandle handle = lookup.lookup(IHandle.class);
    if (handle != null) {
      return addHandle(item, handle);
    }
    IMutablePoint mutablePoint = lookup.lookup(IMutablePoint.class);
    if (mutablePoint != null) {
      return addMutablePoint(item, mutablePoint);
    }
    return null;
  }

  /**
   * This method adds or sets
   * the provided position handler for the provided item and moves it relative to this instance's position handler.
   * @deprecated internal use only
   */
  public final IPositionHandler addPositionHandler(T item, IPositionHandler handler) {
    // The wrapper is what gets stored and returned, not the given handler; getPositionHandler
    // unwraps it again.
    RelativePositionHandler<T> handler2 = new RelativePositionHandler<T>(handler);
    handlers.add(handler2);
    handlerMapper.setValue(item, handler2);
    return handler2;
  }

  /**
   * Gets the position handler registered for the provided item.
   * @deprecated internal use only
   */
  public final IPositionHandler getPositionHandler(T item) {
    IPositionHandler value;
    // Only registrations made through addPositionHandler yield a result here; items registered as
    // a handle or mutable point give null.
    RelativePositionHandler<T> relativePositionHandler1 = 
        ((value = this.handlerMapper.getValue(item)) instanceof RelativePositionHandler<?>)
        ?(RelativePositionHandler<T>)value
        :(RelativePositionHandler<T>)null;
    if (relativePositionHandler1 != null) {
      return relativePositionHandler1.getHandler();
    }
    return null;
  }

  /**
   * Adds the provided handle for the provided item.
   * This class supports resizing or moving the handle instances.
   * The default implementation will create and return an instance that already implements this.
   * @deprecated internal use only
   */
  public final IPositionHandler addHandle(T item, IHandle handle) {
    HandlePositionHandler<T> handler = new HandlePositionHandler<T>(handle);
    handlers.add(handler);
    handlerMapper.setValue(item, handler);
    return handler;
  }

  /**
   * Returns the handle that was registered for the given item using
   * {@link CompositePositionHandler#addHandle(Object,IHandle)}.
   * @deprecated internal use only
   */
  public final IHandle getHandle(T item) {
    IPositionHandler value;
    // Returns null for unknown items and for items registered as a position handler or mutable
    // point.
    HandlePositionHandler<T> handlePositionHandler1 = 
        ((value = this.handlerMapper.getValue(item)) instanceof HandlePositionHandler<?>)
        ?(HandlePositionHandler<T>)value
        :(HandlePositionHandler<T>)null;
    if (handlePositionHandler1 != null) {
      return handlePositionHandler1.getHandle();
    }
    return null;
  }

  /**
   * Adds the provided point for the provided item.
   * This class supports moving the mutable points.
   * The default implementation will create and return an instance that already implements this.
   * @deprecated internal use only
   */
  public final IPositionHandler addMutablePoint(T item, IMutablePoint mutablePoint) {
    MutablePointPositionHandler<T> handler = new MutablePointPositionHandler<T>(mutablePoint);
    handlers.add(handler);
    handlerMapper.setValue(item, handler);
    return handler;
  }

  /**
   * Returns the mutable point that was registered for the given item using
   * {@link CompositePositionHandler#addMutablePoint(Object,IMutablePoint)}.
   * @deprecated internal use only
   */
  public final IMutablePoint getMutablePoint(T item) {
    IPositionHandler value;
    MutablePointPositionHandler<T> mutablePointPositionHandler1 = 
        ((value = this.handlerMapper.getValue(item)) instanceof MutablePointPositionHandler<?>)
        ?(MutablePointPositionHandler<T>)value
        :(MutablePointPositionHandler<T>)null;
    if (mutablePointPositionHandler1 != null) {
      // MutablePointPositionHandler.getLocation returns the wrapped point itself, so this cast
      // gives back the registered IMutablePoint.
      return (IMutablePoint)mutablePointPositionHandler1.getLocation();
    }
    return null;
  }

  /**
   * Removes a handler for the provided item if a known handler was added previously.
   * @deprecated internal use only
   */
  public final void removePositionHandler(T item) {
    // Unknown items are tolerated: handlers is left alone and only the mapper entry is removed.
    IPositionHandler handler = this.handlerMapper.getValue(item);
    if (handler != null) {
      this.handlers.remove(handler);
    }
    this.handlerMapper.removeValue(item);
  }

  /**
   * Returns the location of the composite position handler as provided to the last drag operation.
   * For mutable points and handles, you can access the actual location by querying
   * these instances themselves via {@link CompositePositionHandler#getMutablePoint} and
   * {@link CompositePositionHandler#getHandle}.
   * 
   * @deprecated internal use only
   */
  public final IPoint getLocation() {
    return this.location;
  }

  /**
   * Initializes a drag operation.
   * 
   * @deprecated internal use only
   */
  public void initializeDrag(IInputModeContext context) {
    // This static flag comes from MultiplexingInputMode; when it is set, only the first active
    // handler is driven, here and in the other drag methods.
    boolean breakLoops = MultiplexingInputMode.breakLoops;
    this.activeHandlers.clear();
    // activeHandlers is a snapshot taken at drag start, so handlers added, removed or cleared
    // mid-drag do not change which handlers this drag moves.
    CollectionExtensions.addAll(this.activeHandlers, this.handlers);
    for (IPositionHandler handler : this.activeHandlers) {
      handler.initializeDrag(context);
      if (breakLoops) {
        break;
      }
    }
  }

  /**
   * This method will be called when the user is dragging the handle of this.
   * 
   * @deprecated internal use only
   */
  public void handleMove(IInputModeContext context, PointD originalLocation, PointD newLocation) {
    boolean breakLoops = MultiplexingInputMode.breakLoops;
    // The composite location is updated before delegating, so getLocation reflects the latest drag
    // position even if a delegate throws.
    this.location = newLocation;
    for (IPositionHandler handler : this.activeHandlers) {
      handler.handleMove(context, originalLocation, newLocation);
      if (breakLoops) {
        break;
      }
    }
  }

  /**
   * This method will be called when the gesture is canceled programmatically by the user or the framework.
   * 
   * @deprecated internal use only
   */
  public void cancelDrag(IInputModeContext context, PointD originalLocation) {
    boolean breakLoops = MultiplexingInputMode.breakLoops;
    // Cancelling resets the reported location to where the drag started.
    this.location = originalLocation;
    try {
      for (IPositionHandler handler : this.activeHandlers) {
        handler.cancelDrag(context, originalLocation);
        if (breakLoops) {
          return;
        }
      }
    }
    catch (Throwable e) {
      // The snapshot is emptied on the exceptional path as well, before the exception is rethrown.
      this.activeHandlers.clear();
      throw e;
    }
    this.activeHandlers.clear();
  }

  /**
   * This method will be called when dragging has been finished successfully.
   * 
   * @deprecated internal use only
   */
  public void dragFinished(IInputModeContext context, PointD originalLocation, PointD newLocation) {
    boolean breakLoops = MultiplexingInputMode.breakLoops;
    // The final location stays as the last drag position after the drag ends.
    this.location = newLocation;
    try {
      for (IPositionHandler handler : this.activeHandlers) {
        handler.dragFinished(context, originalLocation, newLocation);
        if (breakLoops) {
          return;
        }
      }
    }
    catch (Throwable e) {
      this.activeHandlers.clear();
      throw e;
    }
    this.activeHandlers.clear();
  }

  /**
   * Removes all registered handlers.
   * @deprecated internal use only
   */
  public void clear() {
    // activeHandlers is not touched, so a drag in progress still finishes or cancels the handlers
    // it captured.
    this.handlers.clear();
    this.handlerMapper.clear();
  }

  /**
   * Implementation of a position handler implementation that delegates most
   * of its job to another position handler after translating all positions
   * by the difference to the position taken at the time of the last call of {@link RelativePositionHandler#initializeDrag(IInputModeContext)}.
   * @deprecated internal use only
   */
  static class RelativePositionHandler<T> implements IPositionHandler {
    /**
     * @deprecated internal use only
     */
    private final IPositionHandler handler;
    /**
     * @deprecated internal use only
     */
    private PointD startLocation = new PointD();

    /**
     * Initializes a new instance of the {@link com.syvoto.yfiles.view.input.CompositePositionHandler.RelativePositionHandler} class.
     * @deprecated internal use only
     */
    public  RelativePositionHandler(IPositionHandler handler) {
      this.handler = handler;
    }

    /**
     * Gets the position handler for which all positions will be translated.
     * @deprecated internal use only
     */
    public final IPositionHandler getHandler() {
      return this.handler;
    }

    /**
     * This method will be forwarded directly to the position handler.
     * @deprecated internal use only
     */
    public final IPoint getLocation() {
      return this.handler.getLocation();
    }

    /**
     * This method will translate all subsequent calls of
     * {@link RelativePositionHandler#handleMove(IInputModeContext,PointD,PointD)}, {@link RelativePositionHandler#cancelDrag(IInputModeContext,PointD)}, and
     * {@link RelativePositionHandler#dragFinished(IInputModeContext,PointD,PointD)} according to the current position at the
     * time of the call to this method.
     * @deprecated internal use only
     */
    public final void initializeDrag(IInputModeContext context) {
      // The start location is copied before the delegate's initializeDrag, so changes the delegate
      // makes while initializing do not shift the base point.
      IPoint l = this.handler.getLocation();
      this.startLocation = new PointD(l);
      this.handler.initializeDrag(context);
    }

    /**
     * This method will forward a translated version of all vectors to the position handler.
     * @deprecated internal use only
     */
    public final void handleMove(IInputModeContext context, PointD originalLocation, PointD newLocation) {
      // The composite's drag vector is applied to this handler's own start. Example: start
      // (10,10), original (0,0), new (5,3) gives (15,13).
      PointD f = PointD.add(this.startLocation, newLocation);
      PointD shiftedNewLocation = PointD.subtract(f, originalLocation);
      this.handler.handleMove(context, this.startLocation, shiftedNewLocation);
    }

    /**
     * This method will forward the canceled drag operation using the translated current location.
     * @deprecated internal use only
     */
    public final void cancelDrag(IInputModeContext context, PointD originalLocation) {
      // The delegate is reset to its own start; the composite's originalLocation is not used.
      this.handler.cancelDrag(context, this.startLocation);
    }

    /**
     * This method will forward the finished drag operation using the translated current location.
     * @deprecated internal use only
     */
    public final void dragFinished(IInputModeContext context, PointD originalLocation, PointD newLocation) {
      // Same translation as handleMove, so the final position matches the last move.
      PointD f = PointD.add(this.startLocation, newLocation);
      PointD shiftedNewLocation = PointD.subtract(f, originalLocation);
      this.handler.dragFinished(context, this.startLocation, shiftedNewLocation);
    }
  }

  /**
   * Default implementation for a position handler that encapsulates point instances.
   */
  private static class MutablePointPositionHandler<T> implements IPositionHandler {
    /**
     * @deprecated internal use only
     */
    private final IMutablePoint point;
    /**
     * @deprecated internal use only
     */
    private PointD startLocation = new PointD();

    public  MutablePointPositionHandler(IMutablePoint point) {
      this.point = point;
    }

    public final IPoint getLocation() {
      return this.point;
    }

    public final void initializeDrag(IInputModeContext context) {
      // The start is taken as a PointD value so later relocations of the point do not alter it.
      this.startLocation = PointExtensions.toPointD(this.point);
    }

    public final void handleMove(IInputModeContext context, PointD originalLocation, PointD newLocation) {
      // Example: start (2,2), original (100,100), new (104,97) gives delta (4,-3) and a target of
      // (6,-1).
      PointD f = PointD.add(this.startLocation, PointD.subtract(newLocation, originalLocation));
      PointExtensions.relocate(this.point, f);
    }

    public final void cancelDrag(IInputModeContext context, PointD originalLocation) {
      // Cancelling puts the point back where it was when the drag began.
      PointExtensions.relocate(this.point, this.startLocation);
    }

    /**
     * Nothing to do here: handleMove has already relocated the point.
     */
    public final void dragFinished(IInputModeContext context, PointD originalLocation, PointD newLocation) {
    }
  }

  /**
   * Default implementation for a position handler that encapsulates handle instances.
   * @deprecated internal use only
   */
  private static class HandlePositionHandler<T> implements IPositionHandler {
    /**
     * @deprecated internal use only
     */
    private final IHandle handle;
    /**
     * @deprecated internal use only
     */
    private PointD startLocation = new PointD();

    public  HandlePositionHandler(IHandle handle) {
      this.handle = handle;
    }

    public final IPoint getLocation() {
      return this.handle.getLocation();
    }

    public final IHandle getHandle() {
      return this.handle;
    }

    public final void initializeDrag(IInputModeContext context) {
      // The start is read before handle.initializeDrag, so the handle's own setup cannot move the
      // base point.
      this.startLocation = PointExtensions.toPointD(this.handle.getLocation());
      this.handle.initializeDrag(context);
    }

    public final void handleMove(IInputModeContext context, PointD originalLocation, PointD newLocation) {
      // This is the drag delta; the handle receives its own start and start plus delta, not the
      // composite's coordinates.
      PointD shiftedNewLocation = PointD.subtract(newLocation, originalLocation);
      this.handle.handleMove(
        context,
        this.startLocation,
        PointD.add(this.startLocation, shiftedNewLocation));
    }

    public final void cancelDrag(IInputModeContext context, PointD originalLocation) {
      // The handle is reset to its captured start, regardless of the originalLocation passed in.
      this.handle.cancelDrag(context, this.startLocation);
    }

    public final void dragFinished(IInputModeContext context, PointD originalLocation, PointD newLocation) {
      PointD shiftedNewLocation = PointD.subtract(newLocation, originalLocation);
      this.handle.dragFinished(context, this.startLocation, PointD.add(this.startLocation, shiftedNewLocation));
    }
  }
}
