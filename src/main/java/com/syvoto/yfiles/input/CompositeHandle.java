/*
 * Groups handles so that dragging one of them drags every handle that sits on the same sides. The
 * wrap methods make a WrappedHandle that reads location, type and cursor from an inner handle but
 * sends initializeDrag, handleMove, cancelDrag and dragFinished back to its CompositeHandle.
 * addHandles stores such wrapped handles both in the public collection and as a group keyed by an
 * owner. The four package-level ForPositions methods walk all groups and apply the drag step to
 * each handle whose positions include the requested ones. Each wrapped handle remembers its own
 * start point, so the offset of the dragged handle is replayed relative to every other handle's
 * origin.
 */
package com.syvoto.yfiles.input;

import com.syvoto.util.DefaultValue;
import com.syvoto.yfiles.canvas.ICanvasCursor;
import com.syvoto.yfiles.geometry.IPoint;
import com.syvoto.yfiles.geometry.PointD;
import com.syvoto.yfiles.model.DefaultCollectionModel;
import com.syvoto.yfiles.model.DictionaryMapper;
import com.syvoto.yfiles.model.ICollectionModel;
import com.syvoto.yfiles.model.MapperExtensions;
import com.syvoto.yfiles.support.FactoryDelegate;
import com.syvoto.yfiles.system.PointExtensions;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Composite handle implementation.
 */
public class CompositeHandle<T> {
  /**
   * Creates a new instance of this class.
   */
  public CompositeHandle() {
  }

  /**
   * Gets the collection of handles managed by this instance.
   */
  public final ICollectionModel<IHandle> getHandles() {
    // Returns the field itself, so listeners on this model see every change made by addHandles and
    // removeHandles.
    return handles;
  }

  /**
   * Adds a collection of handles to this instance's handle collection.
   * @param owner An identifier of the handle source to allow their later removal.
   * @param handles A collection of handles to be added to this instance's handle collection.
   */
  public final void addHandles(T owner, IHandle[] handles) {
    // A null or empty array is ignored, so no empty group is stored and the owner keeps any group
    // it already had.
    if (handles != null && handles.length > 0) {
      for (IHandle handle : handles) {
        this.handles.add(handle);
      }

      // Every element must be a handle made by one of the wrap methods, since the cast to
      // WrappedHandle fails for any other IHandle; only wrapped handles carry the positions and
      // drag origin the group loops need.
      WrappedHandle[] wrappedHandles = new WrappedHandle[handles.length];
      for (int i = 0; i < handles.length; i++) {
        wrappedHandles[i] = (WrappedHandle)handles[i];
      }
      HandleGroup<T> group = new HandleGroup<>(wrappedHandles);
      // organize the handles into groups in order to be able to remove them later
      MapperExtensions.setValue(groupsByOwner, owner, group);
      // The list keeps groups in insertion order, which is the order the drag loops visit them;
      // the map is read only by removeHandles.
      groups.add(group);
    }
  }

  /**
   * Removes the handles that are associated with the owner identifier.
   * @param owner The identifier that is used to associate a group of handles.
   */
  public final void removeHandles(T owner) {
    // An owner that was never added, or was already removed, yields null and the call does
    // nothing.
    HandleGroup<T> group = MapperExtensions.getValue(groupsByOwner, owner);
    if (group != null) {
      // Removes exactly the handles the group recorded, then drops the group from both the map and
      // the list so later drags no longer reach them.
      for (WrappedHandle handle : group.handles) {
        handles.remove(handle);
      }
      groupsByOwner.removeValue(owner);
      groups.remove(group);
    }
  }

  /**
   * Helper method to create a handle that is bound to the specified {@link HandlePositions}
   * @param positions The handle positions.
   * @param handle The handle that is used for dragging the created handle
   * and for initializing drag mode.
   * @return A new composite handle that returns the properties for dragging from
   * the wrapped handle and that depends on the handle position.
   */
  public final IHandle wrap(HandlePositions positions, IHandle handle) {
    // The result reads its location from handle and takes part in group drags only after it is
    // passed to addHandles, because the drag loops walk only the stored groups.
    return new WrappedHandle<>(positions, this, handle);
  }

  /**
   * Helper method to create a handle that is bound to the specified {@link HandlePositions}
   * @param positions The handle positions.
   * @param handleFactory The factory to create a custom handle for dragging.
   * @param ownerValue The value that is used by the {@code handleFactory} to
   * create the {@link IHandle}.
   * @return A new composite handle that returns the properties for dragging from
   * the wrapped handle and that depends on the handle position.
   */
  public final IHandle wrap(HandlePositions positions, FactoryDelegate<IHandle, T> handleFactory, T ownerValue) {
    // The factory is required here because no inner handle is given; the constructor calls it at
    // once to obtain one.
    if (handleFactory == null) {
      throw new NullPointerException("handleFactory");
    }
    return new WrappedHandle<>(positions, this, handleFactory, ownerValue);
  }

  /**
   * Helper method to create a handle that is bound to the specified {@link HandlePositions}
   * @param positions The handle positions.
   * @param handle The handle that is used for dragging the created handle
   * and for initializing drag mode.
   * @param handleFactory The factory to create a custom handle for dragging.
   * @param ownerValue The value that is used by the {@code handleFactory} to
   * create the {@link IHandle}.
   * @return A new composite handle that returns the properties for dragging from
   * the wrapped handle and that depends on the handle position.
   */
  public final IHandle wrap(
      HandlePositions positions, IHandle handle, FactoryDelegate<IHandle, T> handleFactory, T ownerValue) {
    // The factory is required even though handle is given: handle serves until the first drag,
    // after which startDrag replaces it with the factory's product whenever that is not null.
    if (handleFactory == null) {
      throw new NullPointerException("handleFactory");
    }
    return new WrappedHandle<>(positions, this, handle, handleFactory, ownerValue);
  }

  /**
   * Called from a wrapped handle's initializeDrag with its own positions, so an added handle
   * always matches itself. A handle matches when its positions contain every flag of the requested
   * positions: for a request for the left side, a handle on left and top matches, while one on top
   * alone does not.
   */
  void initializeDragForPositions(HandlePositions positions, IInputModeContext inputModeContext) {
    // Initialize drag for all handles in all groups of handles that match positions
    // for instance when called with Left position all handles that are on the left side from all
    // existing groups are initialized

    for (HandleGroup<T> handleGroup : groups) {
      for (WrappedHandle handle : handleGroup.handles) {
        if (handle.positions.and(positions).equals(positions)) {
          handle.startDrag(inputModeContext);
        }
      }
    }
  }

  /**
   * Turns the move into the offset newLocation minus oldLocation and hands it to every matching
   * handle, which adds it to its own drag origin. For example oldLocation (10, 10) and newLocation
   * (15, 12) give (5, 2), so a handle that started at (100, 40) is moved to (105, 42).
   */
  boolean handleMoveForPositions(
      IInputModeContext inputModeContext, HandlePositions positions, PointD oldLocation, PointD newLocation) {
    boolean modified = false;

    // Move all handles in all groups of handles that match positions
    // for instance when called with Left position all handles that are on the left side from all
    // existing groups are moved

    for (HandleGroup<T> handleGroup : groups) {
      for (WrappedHandle handle : handleGroup.handles) {
        if (handle.positions.and(positions).equals(positions)) {
          // The compound |= does not short-circuit, so every matching handle is moved even after
          // one already reported a change; the result is true if any of them did.
          modified |= handle.moveDrag(inputModeContext, PointD.subtract(newLocation, oldLocation));
        }
      }
    }

    return modified;
  }


  /**
   * originalLocation is not used: each matching handle cancels back to the origin it stored in
   * startDrag.
   */
  void cancelDragForPositions(HandlePositions positions, IInputModeContext inputModeContext, PointD originalLocation) {
    // Cancel drag for all handles in all groups of handles that match positions
    // for instance when called with Left position all handles that are on the left side from all
    // existing groups are canceled

    for (HandleGroup<T> handleGroup : groups) {
      for (WrappedHandle handle : handleGroup.handles) {
        if (handle.positions.and(positions).equals(positions)) {
          handle.cancelWrappedDrag(inputModeContext);
        }
      }
    }
  }

  /**
   * The offset is measured from originalLocation, and each matching handle adds it to its own drag
   * origin to get its final point.
   */
  void dragFinishedForPositions(HandlePositions positions, IInputModeContext inputModeContext, PointD originalLocation, PointD newLocation) {
    // Finish drag for all handles in all groups of handles that match positions
    // for instance when called with Left position all handles that are on the left side from all
    // existing groups are finished

    for (HandleGroup<T> handleGroup : groups) {
      for (WrappedHandle handle : handleGroup.handles) {
        if (handle.positions.and(positions).equals(positions)) {
          handle.finishDrag(inputModeContext, PointD.subtract(newLocation, originalLocation));
        }
      }
    }
  }


  /**
   * A handle that delegates to a wrapped handle and forwards drag operations to its owning
   * {@link CompositeHandle}, which applies them to all handles at matching positions.
   */
  private static class WrappedHandle<T> implements IHandle {
    /**
     * Flag set of sides, read directly by the enclosing class's matching loops.
     */
    final HandlePositions positions;
    private final CompositeHandle<T> owner;
    /**
     * Not final because startDrag may replace it with a fresh handle from handleFactory at the
     * start of every drag.
     */
    private IHandle handle;
    /**
     * Location of the inner handle when the current drag began; every move, cancel and finish is
     * expressed relative to it.
     */
    private PointD dragOrigin = new PointD();
    private final FactoryDelegate<IHandle, T> handleFactory;
    private final T ownerValue;

    /**
     * Creates an instance of this class.
     * @param positions A composite value that defines on which sides the wrapped handle can be found.
     * @param owner An instance of {@link CompositeHandle} that contains the handle.
     * @param handle The wrapped handle.
     */
    public WrappedHandle(HandlePositions positions, CompositeHandle<T> owner, IHandle handle) {
      // No factory is set, so the same inner handle serves for the whole life of this wrapper.
      this(positions, owner, handle, null, DefaultValue.of());
    }

    /**
     * Creates an instance of this class.
     * @param positions A composite value that defines on which sides the wrapped handle can be found.
     * @param owner An instance of {@link CompositeHandle} that contains the handle.
     * @param handleFactory The factory to create a custom handle for dragging.
     * @param ownerValue The value that is used by the {@code handleFactory} to
     * create the {@link IHandle}.
     */
    public WrappedHandle(HandlePositions positions, CompositeHandle<T> owner, FactoryDelegate<IHandle, T> handleFactory, T ownerValue) {
      this(positions, owner, null, handleFactory, ownerValue);
    }

    /**
     * Creates an instance of this class.
     * @param positions A composite value that defines on which sides the wrapped handle can be found.
     * @param owner An instance of {@link CompositeHandle} that contains the handle.
     * @param handle The wrapped handle.
     * @param handleFactory The factory to create a custom handle for dragging.
     * @param ownerValue The value that is used by the {@code handleFactory} to
     * create the {@link IHandle}.
     */
    public WrappedHandle(
        HandlePositions positions, CompositeHandle<T> owner, IHandle handle, FactoryDelegate<IHandle,
                                                                                             T> handleFactory,
        T ownerValue) {
      this.positions = positions;
      this.ownerValue = ownerValue;
      this.handleFactory = handleFactory;
      this.owner = owner;
      // When only a factory is given it is called at once, so getLocation, getType and getCursor
      // have a handle to read before any drag starts.
      if (handle == null && handleFactory != null) {
        handle = handleFactory.create(ownerValue);
      }
      this.handle = handle;
    }

    @Override
    public final IPoint getLocation() {
      return handle.getLocation();
    }

    @Override
    public final HandleType getType() {
      return handle.getType();
    }

    @Override
    public final ICanvasCursor getCursor() {
      return handle.getCursor();
    }

    @Override
    public final void initializeDrag(IInputModeContext inputModeContext) {
      // Does not start its own drag directly; the owner starts every handle in any group whose
      // positions include these, this one included once it was added.
      owner.initializeDragForPositions(positions, inputModeContext);
    }

    final void startDrag(IInputModeContext inputModeContext) {
      // A fresh handle is made for each drag; a null result keeps the previous one.
      if (handleFactory != null) {
        IHandle created = handleFactory.create(ownerValue);
        if (created != null) {
          handle = created;
        }
      }
      // The origin is read before initializeDrag, so it is the location the inner handle had when
      // the drag began.
      dragOrigin = PointExtensions.toPointD(handle.getLocation());

      handle.initializeDrag(inputModeContext);
    }

    @Override
    public final boolean handleMove(IInputModeContext inputModeContext, PointD oldLocation, PointD newLocation) {
      // The owner moves all matching handles, so this wrapper's own inner handle is moved through
      // moveDrag like the others.
      return owner.handleMoveForPositions(inputModeContext, positions, oldLocation, newLocation);
    }

    /**
     * The parameter is an offset, not a location: the inner handle is always given its drag origin
     * as old location and origin plus offset as new location, and receives dragOrigin.clone()
     * rather than the field.
     */
    final boolean moveDrag(IInputModeContext inputModeContext, PointD newLocation) {
      PointD newPoint = PointD.add(dragOrigin, newLocation);
      return handle.handleMove(inputModeContext, dragOrigin.clone(), newPoint);
    }

    @Override
    public final void cancelDrag(IInputModeContext inputModeContext, PointD originalLocation) {
      owner.cancelDragForPositions(positions, inputModeContext, originalLocation);
    }

    final void cancelWrappedDrag(IInputModeContext inputModeContext) {
      // Cancels the inner handle back to its own origin, whatever location the dragged handle
      // started from.
      handle.cancelDrag(inputModeContext, dragOrigin.clone());
    }

    @Override
    public final void dragFinished(IInputModeContext inputModeContext, PointD originalLocation, PointD newLocation) {
      owner.dragFinishedForPositions(positions, inputModeContext, originalLocation, newLocation);
    }

    /**
     * Same arithmetic as moveDrag: an offset of (5, 2) with an origin of (100, 40) finishes the
     * inner handle at (105, 42).
     */
    final void finishDrag(IInputModeContext inputModeContext, PointD finishLocation) {
      finishLocation = PointD.add(dragOrigin, finishLocation);
      handle.dragFinished(inputModeContext, dragOrigin.clone(), finishLocation);
    }
  }

  /**
   * Holds the wrapped handles of one addHandles call; the array is kept as passed so removeHandles
   * can take out exactly these handles.
   */
  private static class HandleGroup<T> {
    final WrappedHandle<T>[] handles;

    public HandleGroup(WrappedHandle<T>[] handles) {
      this.handles = handles;
    }
  }

  /**
   * Flat view of all handles from every group, as returned by getHandles.
   */
  private final ICollectionModel<IHandle> handles = new DefaultCollectionModel<>();
  /**
   * Lets removeHandles find a group by its owner key.
   */
  private final DictionaryMapper<T, HandleGroup<T>> groupsByOwner = new DictionaryMapper<>();
  /**
   * Groups in insertion order; all four drag loops walk this list.
   */
  private final ArrayList<HandleGroup<T>> groups = new ArrayList<>();
}
