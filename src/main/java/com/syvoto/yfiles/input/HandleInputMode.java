/*
 * Draws one canvas object for every handle, whether it comes from a handle collection or was added
 * on its own, and lets the user drag those handles with mouse events from the canvas. The handle
 * objects are built in install and rebuilt in updateHandleObjects each time the collection reports
 * a change or addHandle is called. A press the recognizer accepts on a handle it hits takes the
 * mutex, records the handle's location and calls initializeDrag. Each drag event then calls
 * handleMove with that recorded location. Release or stop finishes the drag through finishDrag;
 * cancel, lost capture or uninstall goes through cancelDrag. Whether currentHandle is null is the
 * only state that tells idle from dragging.
 */
package com.syvoto.yfiles.input;

import com.syvoto.yfiles.canvas.CanvasControl;
import com.syvoto.yfiles.canvas.ICanvasObject;
import com.syvoto.yfiles.canvas.ICanvasObjectGroup;
import com.syvoto.yfiles.drawing.IRenderContext;
import com.syvoto.yfiles.drawing.IVisualCreator;
import com.syvoto.yfiles.geometry.IPoint;
import com.syvoto.yfiles.geometry.PointD;
import com.syvoto.yfiles.i18n.CanvasResources;
import com.syvoto.yfiles.model.ICanvasGroupProvider;
import com.syvoto.yfiles.model.ICollectionModel;
import com.syvoto.yfiles.model.ItemEventArgs;
import com.syvoto.yfiles.model.ItemEventHandler;
import com.syvoto.yfiles.support.DataTemplate;
import com.syvoto.yfiles.system.ResourceKey;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javafx.scene.Group;
import javafx.scene.Node;
import javafx.scene.paint.Color;
import javafx.scene.shape.Rectangle;

/**
 * Shows handles on the canvas and lets the user drag them.
 * <p>
 * The handles come from the {@link #setHandles(ICollectionModel) handle collection} and from
 * {@link #addHandle(IHandle)}. Each handle is drawn with the template that the canvas resources hold
 * for its {@link HandleType}, at a fixed size in view coordinates. Hovering a handle shows its
 * cursor; a press that the {@link #getPressedRecognizer() pressed recognizer} accepts on a handle
 * takes the mutex and starts a drag, which moves the handle until the mouse is released.
 * </p>
 */
public class HandleInputMode extends AbstractConcurrentInputMode {
  public static final ResourceKey HANDLE_DRAWING_DEFAULT_KEY = new ResourceKey("HandleInputMode.HandleDrawingDefault");
  public static final ResourceKey HANDLE_DRAWING_MOVE_KEY = new ResourceKey("HandleInputMode.HandleDrawingMove");
  public static final ResourceKey HANDLE_DRAWING_RESIZE_KEY = new ResourceKey("HandleInputMode.HandleDrawingResize");
  public static final ResourceKey HANDLE_DRAWING_ROTATE_KEY = new ResourceKey("HandleInputMode.HandleDrawingRotate");
  public static final ResourceKey HANDLE_DRAWING_SHEAR_KEY = new ResourceKey("HandleInputMode.HandleDrawingShear");
  public static final ResourceKey HANDLE_DRAWING_WARP_KEY = new ResourceKey("HandleInputMode.HandleDrawingWarp");
  public static final ResourceKey HANDLE_DRAWING_INVISIBLE_KEY = new ResourceKey("HandleInputMode.HandleDrawingInvisible");
  public static final ResourceKey HANDLE_DRAWING_DEFAULT_VARIANT2_KEY = new ResourceKey("HandleInputMode.HandleDrawingDefaultVariant2");
  public static final ResourceKey HANDLE_DRAWING_MOVE_VARIANT2_KEY = new ResourceKey("HandleInputMode.HandleDrawingMoveVariant2");
  public static final ResourceKey HANDLE_DRAWING_RESIZE_VARIANT2_KEY = new ResourceKey("HandleInputMode.HandleDrawingResizeVariant2");
  public static final ResourceKey HANDLE_DRAWING_ROTATE_VARIANT2_KEY = new ResourceKey("HandleInputMode.HandleDrawingRotateVariant2");
  public static final ResourceKey HANDLE_DRAWING_SHEAR_VARIANT2_KEY = new ResourceKey("HandleInputMode.HandleDrawingShearVariant2");
  public static final ResourceKey HANDLE_DRAWING_WARP_VARIANT2_KEY = new ResourceKey("HandleInputMode.HandleDrawingWarpVariant2");
  public static final ResourceKey HANDLE_DRAWING_INVISIBLE_VARIANT2_KEY = new ResourceKey("HandleInputMode.HandleDrawingInvisibleVariant2");
  public static final ResourceKey HANDLE_DRAWING_DEFAULT_VARIANT3_KEY = new ResourceKey("HandleInputMode.HandleDrawingDefaultVariant3");
  public static final ResourceKey HANDLE_DRAWING_MOVE_VARIANT3_KEY = new ResourceKey("HandleInputMode.HandleDrawingMoveVariant3");
  public static final ResourceKey HANDLE_DRAWING_RESIZE_VARIANT3_KEY = new ResourceKey("HandleInputMode.HandleDrawingResizeVariant3");
  public static final ResourceKey HANDLE_DRAWING_ROTATE_VARIANT3_KEY = new ResourceKey("HandleInputMode.HandleDrawingRotateVariant3");
  public static final ResourceKey HANDLE_DRAWING_SHEAR_VARIANT3_KEY = new ResourceKey("HandleInputMode.HandleDrawingShearVariant3");
  public static final ResourceKey HANDLE_DRAWING_WARP_VARIANT3_KEY = new ResourceKey("HandleInputMode.HandleDrawingWarpVariant3");
  public static final ResourceKey HANDLE_DRAWING_INVISIBLE_VARIANT3_KEY = new ResourceKey("HandleInputMode.HandleDrawingInvisibleVariant3");
  public static final ResourceKey HANDLE_DRAWING_DEFAULT_VARIANT4_KEY = new ResourceKey("HandleInputMode.HandleDrawingDefaultVariant4");
  public static final ResourceKey HANDLE_DRAWING_MOVE_VARIANT4_KEY = new ResourceKey("HandleInputMode.HandleDrawingMoveVariant4");
  public static final ResourceKey HANDLE_DRAWING_RESIZE_VARIANT4_KEY = new ResourceKey("HandleInputMode.HandleDrawingResizeVariant4");
  public static final ResourceKey HANDLE_DRAWING_ROTATE_VARIANT4_KEY = new ResourceKey("HandleInputMode.HandleDrawingRotateVariant4");
  public static final ResourceKey HANDLE_DRAWING_SHEAR_VARIANT4_KEY = new ResourceKey("HandleInputMode.HandleDrawingShearVariant4");
  public static final ResourceKey HANDLE_DRAWING_WARP_VARIANT4_KEY = new ResourceKey("HandleInputMode.HandleDrawingWarpVariant4");
  public static final ResourceKey HANDLE_DRAWING_INVISIBLE_VARIANT4_KEY = new ResourceKey("HandleInputMode.HandleDrawingInvisibleVariant4");

  /**
   * Rows are variants, chosen by the variant value in getTemplateKey, and there are four of them.
   * Columns are kinds in the order default, move, resize, rotate, shear, warp, invisible, which
   * must match the column index chosen there.
   */
  private static final ResourceKey[][] KEYS = {
      { HANDLE_DRAWING_DEFAULT_KEY, HANDLE_DRAWING_MOVE_KEY, HANDLE_DRAWING_RESIZE_KEY, HANDLE_DRAWING_ROTATE_KEY, HANDLE_DRAWING_SHEAR_KEY, HANDLE_DRAWING_WARP_KEY, HANDLE_DRAWING_INVISIBLE_KEY },
      { HANDLE_DRAWING_DEFAULT_VARIANT2_KEY, HANDLE_DRAWING_MOVE_VARIANT2_KEY, HANDLE_DRAWING_RESIZE_VARIANT2_KEY, HANDLE_DRAWING_ROTATE_VARIANT2_KEY, HANDLE_DRAWING_SHEAR_VARIANT2_KEY, HANDLE_DRAWING_WARP_VARIANT2_KEY, HANDLE_DRAWING_INVISIBLE_VARIANT2_KEY },
      { HANDLE_DRAWING_DEFAULT_VARIANT3_KEY, HANDLE_DRAWING_MOVE_VARIANT3_KEY, HANDLE_DRAWING_RESIZE_VARIANT3_KEY, HANDLE_DRAWING_ROTATE_VARIANT3_KEY, HANDLE_DRAWING_SHEAR_VARIANT3_KEY, HANDLE_DRAWING_WARP_VARIANT3_KEY, HANDLE_DRAWING_INVISIBLE_VARIANT3_KEY },
      { HANDLE_DRAWING_DEFAULT_VARIANT4_KEY, HANDLE_DRAWING_MOVE_VARIANT4_KEY, HANDLE_DRAWING_RESIZE_VARIANT4_KEY, HANDLE_DRAWING_ROTATE_VARIANT4_KEY, HANDLE_DRAWING_SHEAR_VARIANT4_KEY, HANDLE_DRAWING_WARP_VARIANT4_KEY, HANDLE_DRAWING_INVISIBLE_VARIANT4_KEY }
  };

  /**
   * The distance in view coordinates within which the mouse hits a handle.
   */
  private static final double HANDLE_RADIUS = 5;

  /**
   * May be null. setHandles attaches handlesChangedHandler to it, so its changes keep the drawn
   * handles in step.
   */
  private ICollectionModel<IHandle> handles;
  /**
   * Listed after the collection's handles in getAllHandles, so findHandle tries these first.
   */
  private final List<IHandle> addedHandles = new ArrayList<IHandle>();
  /**
   * Keyed by handle, so a handle that appears twice still gets one canvas object. After
   * updateHandleObjects runs on an installed mode, its keys are exactly the handles from
   * getAllHandles.
   */
  private final Map<IHandle, ICanvasObject> handleObjects = new LinkedHashMap<IHandle, ICanvasObject>();
  /**
   * Read only in updateHandleObjects, so a new provider affects only canvas objects created after
   * the change.
   */
  private ICanvasGroupProvider<Object> canvasGroupProvider;
  private SnapContext snapContext;
  private IEventRecognizer pressedRecognizer = Mouse2DEvents.MOUSE_LEFT_PRESSED;
  private IEventRecognizer hoverRecognizer = Mouse2DEvents.MOUSE_MOVED;
  private IEventRecognizer touchPressedRecognizer = Touch2DEvents.TOUCH_DOWN_PRIMARY;
  /**
   * Non-null exactly while a drag is running. finishDrag and cancelDrag clear it before calling
   * the handle.
   */
  private IHandle currentHandle;
  /**
   * The handle's location at the press. Every handleMove, dragFinished and cancelDrag call of that
   * drag receives it, so a handle can always work from the start point rather than from the
   * previous step.
   */
  private PointD originalLocation;
  /**
   * Stored even while the mode is disabled, so stop can finish a drag at the last place the mouse
   * was seen.
   */
  private Mouse2DEvent lastMouse2DEvent;
  /**
   * Null when the mode is not installed or the context has no canvas. updateHandleObjects and
   * onMouse2DEvent do nothing in that case.
   */
  private CanvasControl installedCanvas;

  /**
   * One instance serves added, removed and changed events, and each event triggers a full resync.
   * It is a field so that setHandles can remove the same instance it added.
   */
  private final ItemEventHandler<IHandle> handlesChangedHandler = new ItemEventHandler<IHandle>() {
    public void handle(Object source, ItemEventArgs<IHandle> args) {
      updateHandleObjects();
    }
  };

  /**
   * Kept as a field so uninstall can remove the exact instance that install registered.
   */
  private final javafx.event.EventHandler<Mouse2DEvent> mouseHandler = new javafx.event.EventHandler<Mouse2DEvent>() {
    public void handle(Mouse2DEvent event) {
      onMouse2DEvent(event);
    }
  };

  public HandleInputMode() {
  }

  /**
   * Sets the collection of handles to show; the shown handles follow its changes.
   * @param value the handles, or <code>null</code>
   */
  public final void setHandles(ICollectionModel<IHandle> value) {
    // The old collection's listeners must be detached first; otherwise its later changes would
    // keep resyncing this mode.
    if (handles != null) {
      handles.removeItemAddedListener(handlesChangedHandler);
      handles.removeItemRemovedListener(handlesChangedHandler);
      handles.removeItemChangedListener(handlesChangedHandler);
    }
    handles = value;
    if (handles != null) {
      handles.addItemAddedListener(handlesChangedHandler);
      handles.addItemRemovedListener(handlesChangedHandler);
      handles.addItemChangedListener(handlesChangedHandler);
    }
    // Removes the canvas objects of handles that were only in the old collection and adds objects
    // for the new ones.
    updateHandleObjects();
  }

  public final ICollectionModel<IHandle> getHandles() {
    return handles;
  }

  /**
   * Adds a handle that is shown besides those of the handle collection.
   * @param handle the handle
   */
  public final void addHandle(IHandle handle) {
    // While the mode is not installed, this only records the handle; install creates its object
    // later.
    addedHandles.add(handle);
    updateHandleObjects();
  }

  public final ICanvasGroupProvider<Object> getCanvasGroupProvider() {
    return canvasGroupProvider;
  }

  public final void setCanvasGroupProvider(ICanvasGroupProvider<Object> value) {
    canvasGroupProvider = value;
  }

  public final SnapContext getSnapContext() {
    return snapContext;
  }

  public final void setSnapContext(SnapContext value) {
    snapContext = value;
  }

  public final IEventRecognizer getPressedRecognizer() {
    return pressedRecognizer;
  }

  public final void setPressedRecognizer(IEventRecognizer value) {
    pressedRecognizer = value;
  }

  public final IEventRecognizer getHoverRecognizer() {
    return hoverRecognizer;
  }

  public final void setHoverRecognizer(IEventRecognizer value) {
    hoverRecognizer = value;
  }

  public final void setTouchPressedRecognizer(IEventRecognizer value) {
    touchPressedRecognizer = value;
  }

  /**
   * Returns the handle being dragged, or <code>null</code>.
   */
  public final IHandle getCurrentHandle() {
    return currentHandle;
  }

  /**
   * Returns the last mouse event this mode has seen, or <code>null</code>.
   */
  public final Mouse2DEvent getLastMouse2DEvent() {
    return lastMouse2DEvent;
  }

  @Override
  public void install(IInputModeContext context) {
    super.install(context);
    // The canvas may be null. In that case no mouse handler is registered and updateHandleObjects
    // returns at once.
    installedCanvas = context.getCanvasControl();
    if (installedCanvas != null) {
      installedCanvas.addEventHandler(Mouse2DEvent.ANY, mouseHandler);
    }
    // Handles set or added before install got no canvas object, because updateHandleObjects
    // returned early without a canvas.
    updateHandleObjects();
  }

  @Override
  public void uninstall(IInputModeContext context) {
    // The running drag is cancelled first, so the handle goes back to its original location and
    // the mutex is released while the mode is still installed. Only then are the handle objects
    // and the mouse handler removed.
    cancelDrag();
    clearHandleObjects();
    if (installedCanvas != null) {
      installedCanvas.removeEventHandler(Mouse2DEvent.ANY, mouseHandler);
      installedCanvas = null;
    }
    super.uninstall(context);
  }

  @Override
  public void cancel() {
    cancelDrag();
    super.cancel();
  }

  /**
   * A drag in progress is finished at the last location.
   */
  @Override
  public boolean stop() {
    // Without a drag, or before any mouse event, there is nothing to finish, and only the base
    // class stops.
    if (currentHandle != null && lastMouse2DEvent != null) {
      finishDrag(lastMouse2DEvent.getLocation());
    }
    return super.stop();
  }

  private List<IHandle> getAllHandles() {
    // Collection handles come first and added ones last. findHandle relies on this order to prefer
    // the handle listed last.
    List<IHandle> all = new ArrayList<IHandle>();
    if (handles != null) {
      all.addAll(handles);
    }
    all.addAll(addedHandles);
    return all;
  }

  private void clearHandleObjects() {
    for (ICanvasObject canvasObject : handleObjects.values()) {
      canvasObject.remove();
    }
    handleObjects.clear();
  }

  /**
   * Adds a canvas object for each new handle and removes those of handles that are gone.
   */
  private void updateHandleObjects() {
    if (installedCanvas == null) {
      return;
    }
    List<IHandle> all = getAllHandles();
    // Iterates over a copy because removing from handleObjects while iterating its own key set
    // would throw ConcurrentModificationException.
    for (IHandle handle : new ArrayList<IHandle>(handleObjects.keySet())) {
      if (!all.contains(handle)) {
        handleObjects.remove(handle).remove();
      }
    }
    // With no provider, the group is null and is passed to addCreator as is.
    ICanvasObjectGroup group = canvasGroupProvider != null ? canvasGroupProvider.getCanvasObjectGroup(installedCanvas, this) : null;
    for (IHandle handle : all) {
      if (!handleObjects.containsKey(handle)) {
        handleObjects.put(handle, installedCanvas.addCreator(new HandleVisualCreator(handle), group));
      }
    }
    installedCanvas.invalidate();
  }

  private IHandle findHandle(PointD location) {
    // The radius is fixed in view pixels, so it shrinks in world units as the zoom grows. At zoom
    // 2, for example, it is 2.5 world units. The test below is a square: both axis distances must
    // be at most the radius.
    double radius = HANDLE_RADIUS / installedCanvas.getZoom();
    List<IHandle> all = getAllHandles();
    // The handle added last lies on top and is found first.
    for (int i = all.size() - 1; i >= 0; i--) {
      IHandle handle = all.get(i);
      // Invisible handles still get a canvas object, but they can never be hit, pressed or
      // hovered.
      if (HandleType.INVISIBLE.equals(handle.getType().and(HandleType.TYPE_MASK))) {
        continue;
      }
      IPoint point = handle.getLocation();
      if (Math.abs(point.getX() - location.x) <= radius && Math.abs(point.getY() - location.y) <= radius) {
        return handle;
      }
    }
    return null;
  }

  private void onMouse2DEvent(Mouse2DEvent event) {
    // Recorded before the enabled check, so even ignored events update it.
    lastMouse2DEvent = event;
    if (!isEnabled() || installedCanvas == null) {
      return;
    }
    if (currentHandle == null) {
      // A press is checked before hover. A press that hits no handle, or cannot get the mutex, is
      // not consumed and falls through to other modes.
      if (pressedRecognizer != null && pressedRecognizer.isRecognized(installedCanvas, event)) {
        IHandle handle = findHandle(event.getLocation());
        if (handle != null && canRequestMutex()) {
          requestMutex();
          currentHandle = handle;
          IPoint point = handle.getLocation();
          originalLocation = new PointD(point.getX(), point.getY());
          handle.initializeDrag(getInputModeContext());
          event.consume();
        }
      } else if (hoverRecognizer != null && hoverRecognizer.isRecognized(installedCanvas, event)) {
        IHandle handle = findHandle(event.getLocation());
        // Passing null when no handle is hit clears the cursor set by an earlier hover.
        setPreferredCursor(handle != null ? handle.getCursor() : null);
      }
      return;
    }
    // During a drag, only drag, release and lost-capture events matter; any other event is ignored
    // and is not consumed.
    if (Mouse2DEvent.DRAGGED.equals(event.getEventType())) {
      currentHandle.handleMove(getInputModeContext(), originalLocation, event.getLocation());
      installedCanvas.invalidate();
    } else if (Mouse2DEvent.RELEASED.equals(event.getEventType())) {
      finishDrag(event.getLocation());
    } else if (Mouse2DEvent.LOST_CAPTURE.equals(event.getEventType())) {
      cancelDrag();
    }
  }

  private void finishDrag(PointD location) {
    // currentHandle is cleared before dragFinished runs, so a cancel or stop triggered from inside
    // that call finds no drag and cannot end it twice. The caller must ensure a drag is running.
    IHandle handle = currentHandle;
    currentHandle = null;
    handle.dragFinished(getInputModeContext(), originalLocation, location);
    releaseMutex();
    invalidate();
  }

  private void cancelDrag() {
    // Does nothing when no drag is running, so uninstall and cancel can call it at any time.
    if (currentHandle != null) {
      IHandle handle = currentHandle;
      currentHandle = null;
      handle.cancelDrag(getInputModeContext(), originalLocation);
      releaseMutex();
      invalidate();
    }
  }

  /**
   * Returns the key of the template for the given handle type.
   */
  static ResourceKey getTemplateKey(HandleType type) {
    // The variant bits, shifted right by 8, give the row. For example, a masked ordinal of 0x100
    // gives row 1, the Variant2 keys. Any kind not listed falls back to column 0, the default
    // template, so MOVE with a masked variant ordinal below 0x100 yields KEYS[0][1].
    int variant = type.and(HandleType.VARIANT_MASK).ordinal() >> 8;
    HandleType kind = type.and(HandleType.TYPE_MASK);
    int index;
    if (HandleType.MOVE.equals(kind)) {
      index = 1;
    } else if (HandleType.RESIZE.equals(kind)) {
      index = 2;
    } else if (HandleType.ROTATE.equals(kind)) {
      index = 3;
    } else if (HandleType.SHEAR.equals(kind)) {
      index = 4;
    } else if (HandleType.WARP.equals(kind)) {
      index = 5;
    } else if (HandleType.INVISIBLE.equals(kind)) {
      index = 6;
    } else {
      index = 0;
    }
    return KEYS[variant][index];
  }

  /**
   * Draws a handle at its location, at the same size whatever the zoom.
   */
  private static final class HandleVisualCreator implements IVisualCreator {
    /**
     * Read on every render, so the drawing follows the handle as it moves.
     */
    private final IHandle handle;

    HandleVisualCreator(IHandle handle) {
      this.handle = handle;
    }

    @Override
    public Node createVisual(IRenderContext context) {
      // The template is looked up each time a visual is created. If it is missing, is not a
      // DataTemplate, or creates nothing, a 6-by-6 black square with a white stroke, centred on
      // the origin, is drawn instead.
      Object template = CanvasResources.getResources().get(getTemplateKey(handle.getType()));
      Node shape = template instanceof DataTemplate ? ((DataTemplate) template).createInstance() : null;
      if (shape == null) {
        Rectangle square = new Rectangle(-3, -3, 6, 6);
        square.setFill(Color.BLACK);
        square.setStroke(Color.WHITE);
        shape = square;
      }
      Group group = new Group(shape);
      // Mouse-transparent, so the handle drawing never takes mouse events. Hits are found by
      // findHandle instead.
      group.setMouseTransparent(true);
      // Delegates to updateVisual, so position and scale are set in one place for both new and
      // reused visuals.
      return updateVisual(context, group);
    }

    @Override
    public Node updateVisual(IRenderContext context, Node oldVisual) {
      // Called again on each render with the same group, so position and scale are reapplied each
      // time. At zoom 4, the scale is 0.25: the 6-unit fallback square covers 1.5 world units,
      // which is 6 pixels on screen.
      IPoint location = handle.getLocation();
      // The shape is drawn around the origin in view units, so it is scaled down by the zoom.
      oldVisual.setLayoutX(location.getX());
      oldVisual.setLayoutY(location.getY());
      oldVisual.setScaleX(1 / context.getZoom());
      oldVisual.setScaleY(1 / context.getZoom());
      return oldVisual;
    }
  }
}
