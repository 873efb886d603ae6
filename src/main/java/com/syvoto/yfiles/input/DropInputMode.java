package com.syvoto.yfiles.input;

import com.syvoto.util.AbstractDelegate;
import com.syvoto.util.EventArgs;
import com.syvoto.util.EventHandler;
import com.syvoto.util.MethodId;
import com.syvoto.util.annotation.DefaultValue;
import com.syvoto.yfiles.canvas.CanvasContainer;
import com.syvoto.yfiles.canvas.CanvasControl;
import com.syvoto.yfiles.drawing.HitTestable;
import com.syvoto.yfiles.drawing.IHitTestable;
import com.syvoto.yfiles.geometry.IMutablePoint;
import com.syvoto.yfiles.geometry.IPoint;
import com.syvoto.yfiles.geometry.Point;
import com.syvoto.yfiles.geometry.PointD;
import com.syvoto.yfiles.geometry.RectD;
import com.syvoto.yfiles.system.PointExtensions;

import java.util.HashMap;
import java.util.Map;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.scene.Node;
import javafx.scene.input.DataFormat;
import javafx.scene.input.DragEvent;
import javafx.scene.input.Dragboard;
import javafx.scene.input.TransferMode;

/**
 * An input mode that allows items to be dropped onto the canvas.
 * To get a notification if an item is dragged over the control, the events {@link #addDragDroppedListener(EventHandler)}
 * and {@link #addDragOverListener(EventHandler)} can be used.<br/>
 * The dragboard carries an id under the {@link DataFormat} {@link #DATA_FORMAT_DROP_ID}. This id is looked up in the
 * {@link #getDropDataMap() drop data map}, and the mapped object is used as drop data if it is an instance of the
 * type given to the constructor.
 * <p>
 * This input mode handles the drag events as follows:
 * </p>
 * <ul>
 * <li> The {@code Dragboard} is exposed during the operation </li>
 * <li> The canvas' viewport is observed for changes and the drag location is
 *      properly re-translated into the canvas coordinate system. </li>
 * <li> The {@code TransferMode} is adjusted to the dragboard content </li>
 * <li> The drag's current position in world coordinates is exposed during the operation. </li>
 * </ul>
 */
public class DropInputMode extends AbstractConcurrentInputMode
{

/**
   * Data format under which the dragboard carries the id of the drop data.
   * The id is resolved to the actual drop data using the {@link #getDropDataMap() drop data map}.
   */
  public static final DataFormat DATA_FORMAT_DROP_ID = new DataFormat("com.syvoto.yfiles.input.DropInputMode.DATA_FORMAT_DROP_ID");

  private final Class dataClass;
  private final IMutablePoint mousePosition = new Point(0, 0);
  private PointD dropLocation = new PointD();
  private Dragboard dragboard;
  private TransferMode[] transferModes = { TransferMode.COPY };
  private IHitTestable validDropHitTestable = HitTestable.ALWAYS;
  private boolean dragInProgress;
  private boolean mouseCaptureEnabledByDrag;
  private boolean capturingMouseInputDuringDragEnabled = true;
  private DragEvent currentDragEvent;
  
  /**
   * Event that is fired if a drag enters the canvas. 
   */
  public final void addDragEnteredListener(EventHandler<EventArgs> value) {
    dragEnteredHandler = AbstractDelegate.combine(dragEnteredHandler, EventHandler.Delegate.create(value));
  }
  
  public final void removeDragEnteredListener(EventHandler<EventArgs> value) {
    dragEnteredHandler = AbstractDelegate.remove(dragEnteredHandler, EventHandler.Delegate.create(value));
  }
  
  private EventHandler.Delegate<EventArgs> dragEnteredHandler;
  
  /**
   * Event that is fired if a drag is moved over the canvas. 
   */
  public final void addDragOverListener(EventHandler<EventArgs> value) {
    dragOverHandler = AbstractDelegate.combine(dragOverHandler, EventHandler.Delegate.create(value));
  }
  
  public final void removeDragOverListener(EventHandler<EventArgs> value) {
    dragOverHandler = AbstractDelegate.remove(dragOverHandler, EventHandler.Delegate.create(value));
  }
  
  private EventHandler.Delegate<EventArgs> dragOverHandler;
  
  /**
   * Event that is fired if a drag leaves the canvas. 
   */
  public final void addDragLeftListener(EventHandler<EventArgs> value) {
    dragLeftHandler = AbstractDelegate.combine(dragLeftHandler, EventHandler.Delegate.create(value));
  }
  
  public final void removeDragLeftListener(EventHandler<EventArgs> value) {
    dragLeftHandler = AbstractDelegate.remove(dragLeftHandler, EventHandler.Delegate.create(value));
  }
  
  private EventHandler.Delegate<EventArgs> dragLeftHandler;

  /**
   * Event that is fired when a dragged item is dropped on the canvas. 
   */
  public final void addDragDroppedListener(EventHandler<EventArgs> value) {
    dragDroppedHandler = AbstractDelegate.combine(dragDroppedHandler, EventHandler.Delegate.create(value));
  }
  
  public final void removeDragDroppedListener(EventHandler<EventArgs> value) {
    dragDroppedHandler = AbstractDelegate.remove(dragDroppedHandler, EventHandler.Delegate.create(value));
  }
  
  private EventHandler.Delegate<EventArgs> dragDroppedHandler;
  
  private ChangeListener<RectD> viewportListener;

  static final MethodId viewportChangedId = MethodId.create("com.syvoto.yfiles.input.DropInputMode#CanvasControl_ViewportChanged(java.lang.Object,com.syvoto.util.PropertyChangeEvent)");

  private Map dropDataMap = new HashMap();
  private javafx.event.EventHandler<DragEvent> dragEventFilter;

  /**
   * Creates a new instance of {@code DropInputMode}.
   * @param dataClass the runtime type of the item that will be dropped
   */
  public DropInputMode(Class dataClass) {
    
    this.dataClass = dataClass;
    this.dragEventFilter = DropInputMode.createDragEventHandler(this);
  }

  /**
   * Returns the transfer modes that are accepted for the drop.
   *
   * @return The accepted transfer modes, like {@link TransferMode#COPY}.
   */
  public final TransferMode[] getTransferMode() {
    return transferModes;
  }

  /**
   * Sets the {@link TransferMode}s that are accepted for the drop.
   *
   * @param value The accepted transfer modes, like {@link TransferMode#COPY}.
   */
  public final void setTransferMode(TransferMode... value) {
    this.transferModes = value;
  }

  /**
   * Returns the hit testable instance which decides if a drag should be accepted or not.
   *
   * @return Default is {@link HitTestable#ALWAYS}
   */
  public final IHitTestable getValidDropHitTestable() {
    return validDropHitTestable;
  }

  /**
   * Sets the hit testable which controls whether a drag event should be accepted or not.
   *
   * @param value Default is {@link HitTestable#ALWAYS}
   */
  public final void setValidDropHitTestable(IHitTestable value) {
    this.validDropHitTestable = value;
  }

  /**
   * Gets the current drag location in world coordinates during a drag operation.
   * Outside of a drag operation, the value is not updated.
   * @see #getDropLocation
   */
  public final IPoint getMousePosition()
  {
    // This point is mutated in place on every drag update; callers holding it see later changes.
    return mousePosition;
  }

  /**
   * Gets the location of the last drop in world coordinates.
   * The position can be used when handling a dragDropped event e.g. for positioning a graph element.
   * @see #getMousePosition()
   */
  public final PointD getDropLocation()
  {
    // A copy is returned so callers cannot alter the stored drop location.
    return dropLocation.clone();
  }

  /**
   * Gets the data of the current or last dragged object.
   *
   * @return the drop data of the current dragboard if it is an instance of the type given to the constructor,
   * {@code null} otherwise
   */
  public final Object getDropData() {
    // Resolves from the dragboard of the current or last drag; after cancel the dragboard is null
    // and this returns null.
    return lookupDropData(dragboard);
  }

  private Object lookupDropData(Dragboard dragboard) {
    // Lookup yields null when there is no dragboard, no id, an id absent from the map, or a mapped
    // value that is not an instance of the data class.
    Object dropId = dragboard != null ? dragboard.getContent(DATA_FORMAT_DROP_ID) : null;
    if (dropId != null && dropDataMap.containsKey(dropId)) {
      Object value = dropDataMap.get(dropId);
      if (dataClass.isInstance(value)) {
        return value;
      }
    }
    return null;
  }

  /**
   * Gets whether or not the canvas will capture all mouse input while a drag is in progress.
   * By capturing the mouse the {@code DropInputMode} is able to update the drag location if the drag
   * leaves the bounds of the canvas and is moved over e.g. the application's toolbar.
   * By default, this property is set to <b>true</b>.
   *
   * @return whether all mouse input is captured during drag gestures.
   */
  @DefaultValue(valueType = DefaultValue.ValueType.BOOLEAN_TYPE, booleanValue = true)
  public final boolean isCapturingMouseInputDuringDragEnabled()
  {
    return capturingMouseInputDuringDragEnabled;
  }

  /**
   * Sets whether or not the canvas will capture all mouse input while a drag is in progress.
   * By capturing the mouse the {@code DropInputMode} is able to update the drag location if the drag
   * leaves the bounds of the canvas and is moved over e.g. the application's toolbar.
   * By default, this property is set to <b>true</b>.
   *
   * @param value whether all mouse input is captured during drag gestures.
   */
  @DefaultValue(valueType = DefaultValue.ValueType.BOOLEAN_TYPE, booleanValue = true)
  public final void setCapturingMouseInputDuringDragEnabled(boolean value)
  {
    if (value != capturingMouseInputDuringDragEnabled) {
      capturingMouseInputDuringDragEnabled = value;
      // Enabling the property mid-drag (while holding the mutex) starts capturing at once, but
      // only if capturing is not already on, so that ownership is recorded correctly.
      if (capturingMouseInputDuringDragEnabled && hasMutex() && getCanvas() != null &&
              !getCanvas().isAllMouseInputCapturingEnabled()) {
        getCanvas().setAllMouseInputCapturingEnabled(true);
        mouseCaptureEnabledByDrag = true;
      }
      // Disabling the property mid-drag gives up a capture this mode started.
      if (!capturingMouseInputDuringDragEnabled && hasMutex()) {
        releaseMouseCapture();
      }
    }
  }

  /**
   * Cancels the current drag: stops observing the viewport, releases the mouse capture
   * and forgets the dragboard.
   */
  @Override
  public void cancel() {
    // Cancel may run with no active drag, so the listener is removed only when one is registered.
    if (viewportListener != null) {
      this.getCanvas().viewportProperty().removeListener(viewportListener);
      viewportListener = null;
    }
    releaseMouseCapture();
    dragboard = null;
    super.cancel();
  }

  static ChangeListener<RectD> createViewportListener(final DropInputMode owner, final MethodId method) {
    return new ChangeListener<RectD>() {
      @Override
      public void changed(ObservableValue<? extends RectD> prop, RectD oldValue, RectD newValue) {
        // The method id acts as a selector; any other id given to this factory makes the listener
        // throw on the first viewport change.
        if (method == viewportChangedId) {
          owner.onViewportChanged(oldValue, newValue);
        } else {
          throw new IllegalArgumentException();
        }
      }
    };
  }

  /**
   * Installs this input mode in the given context.
   * @param context The context for this mode.
   */
  @Override
  public void install(IInputModeContext context) {
    super.install(context);
    Node canvasContainer = findCanvasContainer(context);
    // The filter is only attached when enabled at install time; onEnabled attaches it later
    // otherwise.
    if (canvasContainer != null && isEnabled()) {
      // A filter on the container sees drag events before the canvas children do, so this mode can
      // consume them first.
      canvasContainer.addEventFilter(DragEvent.ANY, dragEventFilter);
    }
  }

  private CanvasContainer findCanvasContainer(IInputModeContext context) {
    CanvasControl canvasControl = context.getCanvasControl();
    if (canvasControl != null) {
      return canvasControl.getCanvasContainer();
    }
    return null;
  }

  private void onViewportChanged(RectD oldValue, RectD newValue) {
    if (currentDragEvent != null) {
      updateDragLocation(currentDragEvent);
      // Scrolling or zooming during a drag moves the world point under a stationary pointer, so
      // the last event's view coordinates are translated again with the new viewport.
      setDragLocation(PointExtensions.toPointD(getMousePosition()));
    }
  }

  /**
   * Removes the input mode from the {@link IInputModeContext}.
   * @param context The context to remove this mode from.
   */
  @Override
  public void uninstall(IInputModeContext context) {
    Node container = findCanvasContainer(context);
    releaseMouseCapture();
    if (container != null) {
      container.removeEventFilter(DragEvent.ANY, dragEventFilter);
    }
    super.uninstall(context);
  }

  @Override
  protected void onDisabled() {
    releaseMouseCapture();
    super.onDisabled();
    // The filter is removed after the base class has handled disabling, which leaves the mode
    // inert for drag events until re-enabled.
    Node container = getCanvas() != null ? getCanvas().getCanvasContainer() : null;
    if (container != null) {
      container.removeEventFilter(DragEvent.ANY, dragEventFilter);
    }
  }

  @Override
  protected void onEnabled() {
    if (getCanvas() != null) {
      Node container = findCanvasContainer(getInputModeContext());
      if (container != null) {
        container.addEventFilter(DragEvent.ANY, dragEventFilter);
      }
    }
    super.onEnabled();
  }

  private void handleDragEntered(DragEvent event) {
    updateDragLocation(event);
    // The mutex is requested only when the dragboard carries an id that maps to an instance of the
    // data class; other drags are left to the event chain untouched.
    if (adjustTransferMode(event)) {
      requestMutex();
      currentDragEvent = event;
      // capture the mouse to track it while it is not over the canvas
      if (isCapturingMouseInputDuringDragEnabled() && getCanvas() != null && !getCanvas().isAllMouseInputCapturingEnabled()) {
        getCanvas().setAllMouseInputCapturingEnabled(true);
        mouseCaptureEnabledByDrag = true;
      } else {
        mouseCaptureEnabledByDrag = false;
      }
      dragboard = event.getDragboard();
      // A listener left from an earlier drag that never exited or dropped is removed first, so at
      // most one viewport listener is registered.
      if (viewportListener != null) {
        getCanvas().viewportProperty().removeListener(viewportListener);
      }
      viewportListener = createViewportListener(this, viewportChangedId);
      getCanvas().viewportProperty().addListener(viewportListener);
      onDragEntered(event);
      event.consume();
    }
  }

  private void handleDragOver(DragEvent event) {
    // Over events are handled only by the drag that won the mutex in the enter handler, so foreign
    // drags are not consumed.
    if (this.isEnabled() && hasMutex()) {
      currentDragEvent = event;
      // we must update the TransferMode here and consume the DragOver event to signal that we accept it
      updateDragLocation(event);
      adjustTransferMode(event);
      onDraggedOver(event);
      event.consume();
    }
  }

  private void handleDragDropped(DragEvent event) {
    // The viewport listener is removed before the mutex check so it is detached even when this
    // mode did not own the drag.
    if (viewportListener != null) {
      getCanvas().viewportProperty().removeListener(viewportListener);
      viewportListener = null;
    }
    currentDragEvent = null;
    if (hasMutex()) {
      updateDragLocation(event);
      adjustTransferMode(event);
      releaseMutex();
      releaseMouseCapture();
      // A null accepted transfer mode means the last adjustment rejected the drop, for example
      // because the location missed the valid drop hit testable; the drag is then cancelled
      // instead of reported.
      if (event.getAcceptedTransferMode() != null) {
        // The drop location is captured here so that it stays fixed after the drag ends, while the
        // mouse position keeps being updated by later drags.
        dropLocation = PointExtensions.toPointD(mousePosition);
        dragboard = event.getDragboard();
        onDragDropped(event);
        event.consume();
      } else {
        cancel();
      }
    } else {
      // Releasing without holding the mutex is relied on to be harmless here.
      releaseMutex();
    }
  }

  private void handleDragExited(DragEvent event) {
    if (viewportListener != null) {
      getCanvas().viewportProperty().removeListener(viewportListener);
      viewportListener = null;
    }
    currentDragEvent = null;
    if (hasMutex()) {
      releaseMutex();
      releaseMouseCapture();
      onDragLeft(event);
      event.consume();
    }
  }

  private void releaseMouseCapture() {
    // Capturing is only switched off if this mode switched it on, so a capture enabled by other
    // code survives the end of the drag.
    if (getCanvas() != null && mouseCaptureEnabledByDrag) {
      getCanvas().setAllMouseInputCapturingEnabled(false);
    }
    // The flag is cleared unconditionally so that a second release, as happens when drop, cancel
    // and the dropped handler all call this, never disables capturing.
    mouseCaptureEnabledByDrag = false;
  }

  /**
   * Occurs when a drag operation enters the control.
   * The default implementation fires the corresponding event
   * @param dragEvent the dragEvent argument
   */
  protected void onDragEntered(DragEvent dragEvent) {
    if (dragEnteredHandler != null) {
      dragEnteredHandler.onEvent(this, EventArgs.EMPTY);
    }
  }

  /**
   * Occurs when a drag operation is moved over the control.
   * The default implementation fires the corresponding event
   * @param dragEvent the dragEvent argument
   */
  protected void onDraggedOver(DragEvent dragEvent) {
    if (dragOverHandler != null) {
      dragOverHandler.onEvent(this, EventArgs.EMPTY);
    }
  }

  /**
   * Occurs when a drop occurs on the control.
   * The default implementation fires the corresponding event
   * @param dragEvent the drop event
   */
  protected void onDragDropped(DragEvent dragEvent) {
    releaseMouseCapture();
    if (dragDroppedHandler != null) {
      dragDroppedHandler.onEvent(this, EventArgs.EMPTY);
    }
  }

  /**
   * Occurs when a drag leaves the control.
   *  The default implementation fires the corresponding event
   * @param dragEvent the drag event
   */
  protected void onDragLeft(DragEvent dragEvent) {
    releaseMouseCapture();
    if (dragLeftHandler != null) {
      dragLeftHandler.onEvent(this, EventArgs.EMPTY);
    }
  }

  
  /**
   * Validates the actual drag location and accepts the transfer modes dependent on
   * availability of a valid data object and its location with respect to the
   * {@link #getValidDropHitTestable() valid drop hit testable}.
   *
   * @param dragEvent The drag event from the system.
   * @return true if valid drop data is available and the drop operation should be continued.
   */
  protected boolean adjustTransferMode(DragEvent dragEvent) {
    // When disabled or when the canvas is not editable no transfer mode is accepted and the drag
    // is not taken.
    if (isEnabled() && getCanvas().isEditable()) {
      // A miss still returns true: the drag keeps the mutex and keeps receiving over events, but
      // no transfer mode is accepted, so the platform shows a no-drop cursor at this location.
      boolean miss = !validDropHitTestable.isHit(PointExtensions.toPointD(mousePosition), getCanvasContext());
      Object dropData = lookupDropData(dragEvent.getDragboard());
      if (dropData != null) {
        if (!miss) {
          // Accepting transfer modes on every enter, over and drop event is what lets the platform
          // complete the drop; a drag over event that accepts nothing leaves the drop rejected.
          dragEvent.acceptTransferModes(transferModes);
        }
        return true;
      } else {
        return false;
      }
    }
    return false;
  }

  private void updateDragLocation(DragEvent event) {
    // store the event
    currentDragEvent = event;

    // convert the event position to canvas coordinates
    PointD viewPoint = new PointD(event.getX(), event.getY());
    PointD worldPoint = getCanvas().toWorldCoordinates(viewPoint);
    setDragLocation(worldPoint);
  }

  /**
   * Sets the drag location.
   * @param value The value to set for the location in world coords.
   */
  protected void setDragLocation(PointD value) {
    mousePosition.setX(value.x);
    mousePosition.setY(value.y);
  }

  /**
   * Gets the map used to resolve the id found on the dragboard to the drop data object.
   * @return the drop data map
   */
  public Map getDropDataMap() {
    return dropDataMap;
  }

  /**
   * Sets the map used to resolve the id found on the dragboard to the drop data object.
   * @param dropDataMap the drop data map; may not be {@code null}
   */
  public void setDropDataMap(Map dropDataMap) {
    // A null map is rejected because the lookup dereferences the map on every drag event.
    if (dropDataMap != null) {
      this.dropDataMap = dropDataMap;
    } else {
      throw new IllegalArgumentException("dropDataMap may not be null");
    }
  }

  static javafx.event.EventHandler<DragEvent> createDragEventHandler(final DropInputMode owner) {
    return new javafx.event.EventHandler<DragEvent>() {
      @Override
      public void handle(DragEvent event) {
        // Each event type is tested independently, so exactly one of the four handlers runs per
        // event and all other drag event types are ignored.
        if (DragEvent.DRAG_ENTERED.equals(event.getEventType())) {
          owner.handleDragEntered(event);
        }
        if (DragEvent.DRAG_EXITED.equals(event.getEventType())) {
          owner.handleDragExited(event);
        }
        if (DragEvent.DRAG_OVER.equals(event.getEventType())) {
          owner.handleDragOver(event);
        }
        if (DragEvent.DRAG_DROPPED.equals(event.getEventType())) {
          owner.handleDragDropped(event);
        }
      }
    };
  }
}
