/*
 * Turns JavaFX drag-and-drop events on the canvas into an input mode guarded by the
 * ConcurrencyController's mutex. install only stores the context and hooks the controller. When
 * the controller turns active, one DragEvent handler is added to the canvas and routes each drag
 * event type to a private handler. An accepted entry requests the mutex, may switch on all-pointer
 * capture, and watches the viewport so the world mouse position stays current while scrolling or
 * zooming. Over and drop events refresh the position and accepted transfer modes; drop and exit
 * release the mutex, undo the capture and raise listeners. Dropped data is read from the stored
 * dragboard and, when a map is set, translated through it.
 */
package com.syvoto.yfiles.view.input;

import com.syvoto.yfiles.geometry.IMutablePoint;
import com.syvoto.yfiles.geometry.IPoint;
import com.syvoto.yfiles.geometry.MutablePoint;
import com.syvoto.yfiles.geometry.PointD;
import com.syvoto.yfiles.geometry.PointExtensions;
import com.syvoto.yfiles.geometry.RectD;
import com.syvoto.yfiles.graph.ILookup;
import com.syvoto.yfiles.graphml.DefaultValue;
import com.syvoto.yfiles.utils.AbstractDelegate;
import com.syvoto.yfiles.utils.IEventArgs;
import com.syvoto.yfiles.utils.IEventHandler;
import com.syvoto.yfiles.utils.MethodId;
import com.syvoto.yfiles.utils.Obfuscation;
import com.syvoto.yfiles.view.CanvasControl;
import com.syvoto.yfiles.view.VisualGroup;

import java.util.HashMap;
import java.util.Map;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.event.EventHandler;
import javafx.scene.input.DataFormat;
import javafx.scene.input.DragEvent;
import javafx.scene.input.Dragboard;
import javafx.scene.input.TransferMode;

/**
 * An input mode for dropping data on the control that originated from drag and drop operations.
 * <p>
 * In yFiles JavaFX, this is achieved by registering an {@link javafx.event.EventHandler} for
 * the {@link javafx.scene.input.DragEvent#DRAG_ENTERED},
 * {@link javafx.scene.input.DragEvent#DRAG_OVER},
 * {@link javafx.scene.input.DragEvent#DRAG_DROPPED} and
 * {@link javafx.scene.input.DragEvent#DRAG_EXITED} events on the
 * {@link com.syvoto.yfiles.view.CanvasControl} on which this mode gets installed.
 * Subclasses usually then override
 * {@link DropInputMode#onDragEntered(javafx.scene.input.DragEvent)},
 * {@link DropInputMode#onDraggedOver(javafx.scene.input.DragEvent)},
 * {@link DropInputMode#onDragDropped(javafx.scene.input.DragEvent)} and
 * {@link DropInputMode#onDragExited(javafx.scene.input.DragEvent)}
 * to execute custom interaction or
 * {@link DropInputMode#addDragEnteredListener(com.syvoto.yfiles.utils.IEventHandler)},
 * {@link DropInputMode#addDragOverListener(com.syvoto.yfiles.utils.IEventHandler)},
 * {@link DropInputMode#addDragDroppedListener(com.syvoto.yfiles.utils.IEventHandler)}
 * and {@link DropInputMode#addDragLeftListener(com.syvoto.yfiles.utils.IEventHandler)}
 * to register for notifications.
 * </p>
 */
public class DropInputMode implements IInputMode {

  private IInputModeContext inputModeContext;
  private ConcurrencyController controller;
  private int priority;
  /**
   * Both defaults are pushed to the controller in setController and kept in sync by the setters.
   */
  private boolean exclusive = true;
  private boolean enabled = true;
  /**
   * Key that createDelegate dispatches on. The add and remove calls in setController both build
   * their delegate from this instance and this id.
   */
  final static MethodId onControllerActiveChangedMethodId = MethodId.create("com.syvoto.yfiles.view.input.DropInputMode#OnConcurrencyControllerActiveChanged(java" +
    ".lang.Object,com.syvoto.yfiles.utils.IEventArgs)System.EventArgs");
  public static final DataFormat DATA_FORMAT_DROP_ID = new DataFormat("com.syvoto.yfiles.input.DropInputMode.DATA_FORMAT_DROP_ID");

  private DataFormat dataFormat;

  /**
   * One mutable point updated in place; getMousePosition returns this object, so holders of it see
   * later moves.
   */
  private final IMutablePoint mousePosition;

  /**
   * Key that createViewportListener dispatches on.
   */
  static final MethodId viewportChangedMethodId = MethodId.create("com.syvoto.yfiles.input.DropInputMode#CanvasControl_ViewportChanged(java.lang.Object,com.syvoto.util.PropertyChangeEvent)");

  @Override
  public final int getPriority() {
    return priority;
  }

  /**
   * The controller is told only on a real change, and only once installed.
   */
  public final void setPriority(int priority) {
    if (this.priority != priority) {
      this.priority = priority;
      if (getController() != null) {
        getController().onPriorityChanged();
      }
    }
  }

  public final boolean isExclusive() {
    return exclusive;
  }

  /**
   * Forwarded to the controller so it can apply exclusivity to other modes.
   */
  public final void setExclusive(boolean exclusive) {
    if (this.exclusive != exclusive) {
      this.exclusive = exclusive;
      if (getController() != null) {
        getController().setExclusive(this.exclusive);
      }
    }
  }

  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  public boolean isEnabled() {
    return enabled;
  }

  /**
   * Can be used to en/disable the ConcurrencyController.
   */
  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  public void setEnabled(boolean enabled) {
    // Before install the flag is just stored; setController applies it on install.
    if (this.enabled != enabled) {
      this.enabled = enabled;
      if (controller != null) {
        controller.setEnabled(enabled);
      }
    }
  }

  /**
   * Refuses to stop while the mutex is held, i.e. while an accepted drag is in progress; onStopped
   * runs only on success.
   */
  @Override
  public boolean stop() {
    if (controller != null && controller.hasMutex()) {
      return false;
    }
    onStopped();
    return true;
  }

  @Override
  public final IInputModeContext getInputModeContext() {
    return inputModeContext;
  }

  /**
   * Null before install and after uninstall, which is why most callers check it.
   */
  final CanvasControl getCanvasControl() {
    return inputModeContext != null ? inputModeContext.getCanvasControl() : null;
  }

  /**
   * Wraps a private method as a listener; only onControllerActiveChangedMethodId is handled, any
   * other id throws IllegalArgumentException.
   */
  static IEventHandler.Delegate<IEventArgs> createDelegate(final DropInputMode inputMode, final MethodId methodId) {
    return new IEventHandler.Delegate<IEventArgs>(inputMode, methodId,
      new IEventHandler<IEventArgs>() {
        @Override
        public void onEvent(Object o1, IEventArgs o2) {
          try {
            if (methodId == onControllerActiveChangedMethodId) {
              inputMode.onControllerActiveChanged(o1, o2);
              return;
            }
          } catch (IllegalArgumentException e) {
            throw e;
          }
          throw new IllegalArgumentException();
        }
      }
    );
  }

  /**
   * Returns the current {@link com.syvoto.yfiles.view.input.ConcurrencyController}.
   */
  protected final ConcurrencyController getController() {
    return controller;
  }

  /**
   * The old controller is disabled and unhooked before the switch. The new one gets the listener
   * plus the current exclusive and enabled values. Passing null, as uninstall does, only detaches.
   */
  private final void setController(ConcurrencyController controller) {
    if (this.controller != controller) {
      if (this.controller != null) {
        this.controller.setEnabled(false);
        this.controller.removeActiveChangedListener(createDelegate(this, onControllerActiveChangedMethodId));
      }
      this.controller = controller;
      if (this.controller != null) {
        this.controller.addActiveChangedListener(createDelegate(this, onControllerActiveChangedMethodId));
        this.controller.setExclusive(isExclusive());
        this.controller.setEnabled(isEnabled());
      }
    }
  }

  /**
   * Activation and deactivation attach and detach the drag event handler, so drag events are
   * handled only while active.
   */
  private void onControllerActiveChanged(Object sender, IEventArgs args) {
    if (controller.isActive()) {
      onConcurrencyControllerActivated();
    } else {
      onConcurrencyControllerDeactivated();
    }
  }

  /**
   * Subclasses may override this method to add application-specific data to the event arguments.
   */
  protected DragEventArgs createInputModeEventArgs(DragEvent event) {
    // Uses the fallback context, so listeners get a context even before install.
    return new DragEventArgs(getInputModeContextOrDefault(), event);
  }

  IInputModeContext createInputModeContext() {
    // A child context with this mode as parent, used only for the valid-drop hit test.
    return IInputModeContext.create(this, inputModeContext, ILookup.EMPTY);
  }

  /**
   * Subclasses may override this method in order to perform certain action when this mode was stopped.
   */
  protected void onStopped() {
  }

  /**
   * Subclasses may override this method in order to perform certain action when this mode was canceled.
   */
  protected void onCanceled() {
  }

  /**
   * Stays null until the first listener is added; combine chains further ones onto it.
   */
  private IEventHandler.Delegate<DragEventArgs> dragEnteredHandler;

  /**
   * An event that is fired when the pointer enters the canvas during a dragging operation.
   */
  public final void addDragEnteredListener( final IEventHandler<DragEventArgs> value) {
    dragEnteredHandler = AbstractDelegate.combine(dragEnteredHandler, IEventHandler.Delegate.create( value));
  }

  /**
   * An event that is fired when the pointer enters the canvas during a dragging operation.
   */
  public final void removeDragEnteredListener( final IEventHandler<DragEventArgs> value) {
    dragEnteredHandler = AbstractDelegate.remove(dragEnteredHandler, IEventHandler.Delegate.create( value));
  }

  private IEventHandler.Delegate<DragEventArgs> dragOverHandler;

  /**
   * An event that is fired when the pointer moves over the canvas during a dragging operation.
   */
  public final void addDragOverListener( final IEventHandler<DragEventArgs> value) {
    dragOverHandler = AbstractDelegate.combine(dragOverHandler, IEventHandler.Delegate.create( value));
  }

  /**
   * An event that is fired when the pointer moves over the canvas during a dragging operation.
   */
  public final void removeDragOverListener( final IEventHandler<DragEventArgs> value) {
    dragOverHandler = AbstractDelegate.remove(dragOverHandler, IEventHandler.Delegate.create( value));
  }

  private IEventHandler.Delegate<DragEventArgs> dragLeftHandler;

  /**
   * An event that is fired when the pointer leaves the canvas during a dragging operation.
   */
  public final void addDragLeftListener( final IEventHandler<DragEventArgs> value) {
    dragLeftHandler = AbstractDelegate.combine(dragLeftHandler, IEventHandler.Delegate.create( value));
  }

  /**
   * An event that is fired when the pointer leaves the canvas during a dragging operation.
   */
  public final void removeDragLeftListener( final IEventHandler<DragEventArgs> value) {
    dragLeftHandler = AbstractDelegate.remove(dragLeftHandler, IEventHandler.Delegate.create( value));
  }

  private IEventHandler.Delegate<DragEventArgs> dragDroppedHandler;

  /**
   * An event that is fired when the dragged object is dropped over the canvas.
   */
  public final void addDragDroppedListener( final IEventHandler<DragEventArgs> value) {
    dragDroppedHandler = AbstractDelegate.combine(dragDroppedHandler, IEventHandler.Delegate.create( value));
  }

  /**
   * An event that is fired when the dragged object is dropped over the canvas.
   */
  public final void removeDragDroppedListener( final IEventHandler<DragEventArgs> value) {
    dragDroppedHandler = AbstractDelegate.remove(dragDroppedHandler, IEventHandler.Delegate.create( value));
  }

  private TransferMode[] transferModes;
  private IHitTestable validDropHitTestable;
  private boolean mouseCaptureActive;
  private boolean capturingMouseInputEnabled;

  /**
   * Constructs a new instance that accepts drops carrying data of the given {@link javafx.scene.input.DataFormat}.
   */
  public DropInputMode(DataFormat dataFormat) {
    // Defaults: only COPY is offered, every location is a valid drop, and capture during drag is
    // on.
    mousePosition = new MutablePoint(0, 0);
    dropLocation = new PointD();
    transferModes = new TransferMode[]{TransferMode.COPY};
    validDropHitTestable = IHitTestable.ALWAYS;
    capturingMouseInputEnabled = true;

    this.dataFormat = dataFormat;
    // Created once so the same handler instance can be added on activation and removed on
    // deactivation.
    dragEventHandler = createDragEventHandler(this);
  }

  /**
   * The transfer mode that is set for the {@link javafx.scene.input.DragEvent}.
   * By default this is {@link javafx.scene.input.TransferMode#COPY}.
   * See the documentation of {@link javafx.scene.input.TransferMode} to see the possible values.
   */
  public final TransferMode[] getTransferMode() {
    // Returns the stored array itself, so changing its entries changes what later events accept.
    return transferModes;
  }

  /**
   * The transfer mode that is set for the {@link javafx.scene.input.DragEvent}.
   * By default this is {@link javafx.scene.input.TransferMode#COPY}.
   * See the documentation of {@link javafx.scene.input.TransferMode} to see the possible values.
   */
  public final void setTransferMode(TransferMode... value) {
    this.transferModes = value;
  }

  /**
   * Controls whether it is a valid target of the drop operation.
   */
  public final IHitTestable getValidDropHitTestable() {
    return validDropHitTestable;
  }

  /**
   * Controls whether it is a valid target of the drop operation.
   */
  public final void setValidDropHitTestable(IHitTestable value) {
    // Hit at the current world mouse position on every accepted enter, over and drop; transfer
    // modes are accepted only where it hits.
    this.validDropHitTestable = value;
  }

  /**
   * The last received {@link DragEvent} while a drag operation is in progress.
   */
  private DragEvent lastDragEvent;

  /**
   * Set on every enter, including rejected ones, and on every over; cleared on drop and exit.
   */
  public final DragEvent getLastDragEvent() {
    return lastDragEvent;
  }

  /**
   * The current location of the mouse cursor in world coordinates.
   */
  public final IPoint getMousePosition() {
    return mousePosition;
  }

  /**
   * Starts at (0,0) and changes only on an accepted drop.
   */
  private PointD dropLocation;

  /**
   * The location where the drop occurred in world coordinates.
   */
  public final PointD getDropLocation() {
    return dropLocation;
  }

  /**
   * Kept after an accepted entry or a drop, cleared on rejection and on controller deactivation.
   */
  private Dragboard dragboard;

  /**
   * Returns the data that has been dropped on the
   * {@link com.syvoto.yfiles.view.CanvasControl}.
   */
  public Object getDropData() {
    // Reads the stored dragboard; with no dragboard the raw data is null, and that null is then
    // looked up in the map.
    return getDropData(dragboard, getDataFormat());
  }

  /**
   * Internal method to extract data from the given {@link Dragboard}.
   */
  protected Object getDropData(Dragboard board, DataFormat format) {
    // A null map returns the raw content. Otherwise the content is a key, so unmapped content
    // gives null. Example: map {"A" -> node} and content "A" gives node.
    Map dropDataMap = getDropDataMap();
    if (dropDataMap == null) {
      return getTransferData(board, format);
    }
    return dropDataMap.get(getTransferData(board, format));
  }

  /**
   * Specifies whether the drop mode tries to capture all mouse input using
   * {@link CanvasControl#isAllPointerInputCapturingEnabled()}
   * while a dragging operation is running to avoid unintended user interaction.
   * By default this flag is set to <code>true</code>.
   */
  @DefaultValue(booleanValue = true,valueType = DefaultValue.ValueType.BOOLEAN_TYPE)
  public final boolean isCapturingMouseInputDuringDragEnabled() {
    return capturingMouseInputEnabled;
  }

  /**
   * @see #isCapturingMouseInputDuringDragEnabled()
   */
  @DefaultValue(booleanValue = true,valueType = DefaultValue.ValueType.BOOLEAN_TYPE)
  public final void setCapturingMouseInputDuringDragEnabled(boolean value) {
    // A change during an accepted drag takes effect at once. Turning on captures only if capture
    // isn't already on; turning off undoes only a capture this mode switched on.
    if (value != capturingMouseInputEnabled) {
      capturingMouseInputEnabled = value;
      if (capturingMouseInputEnabled && controller != null && controller.hasMutex()
        && getCanvasControl() != null && !getCanvasControl().isAllPointerInputCapturingEnabled()) {
        getCanvasControl().setAllPointerInputCapturingEnabled(true);
        mouseCaptureActive = true;
      }
      if (!capturingMouseInputEnabled && controller != null && controller.hasMutex()) {
        resetPointerCapture();
      }
    }
  }

  /**
   * Cancels a potentially running drop operation.
   * This is done by disabling and re-enabling the {@link DropInputMode#getController() controller}.
   * In addition calling {@link DropInputMode#cancel()} triggers calling of
   * {@link DropInputMode#onCanceled()}.
   */
  @Override
  public void cancel() {
      // Toggling the controller is the cancel step; onCanceled runs only if a controller exists
      // and is enabled.
      if (controller != null && controller.isEnabled()) {
        controller.setEnabled(false);
        controller.setEnabled(true);
        onCanceled();
      }
  }

  /**
   * Same dispatch pattern as createDelegate, for viewport changes; an unknown id throws.
   */
  static ChangeListener<RectD> createViewportListener(final DropInputMode inputMode, final MethodId methodId) {
    return new ChangeListener<RectD>() {
      @Override
      public void changed(ObservableValue<? extends RectD> observableValue, RectD oldValue, RectD newValue) {
        try {
          if (methodId == viewportChangedMethodId) {
            inputMode.onViewportChanged(oldValue, newValue);
            return;
          }
        } catch (IllegalArgumentException e) {
          throw e;
        }
        throw new IllegalArgumentException();
      }
    };
  }

  @Override
  public void install(IInputModeContext context, ConcurrencyController controller) {
    // No drag handler is added here; that waits for the controller to become active.
    inputModeContext = context;
    setController(controller);
  }

  private VisualGroup getContentGroup(IInputModeContext context) {
    CanvasControl canvasControl = context.getCanvasControl();
    return canvasControl != null ? canvasControl.getContentVisualGroup() : null;
  }

  private ChangeListener<RectD> viewportListener;

  /**
   * Scrolling or zooming moves the world point under a still pointer, so the position is rebuilt
   * from the last event's view coordinates.
   */
  private void onViewportChanged(RectD oldValue, RectD newValue) {
    if (lastDragEvent != null) {
      updateDragLocation(lastDragEvent);
      setDragLocation(PointExtensions.toPointD(getMousePosition()));
    }
  }

  @Override
  public void uninstall(IInputModeContext context) {
    // Read before the context is cleared below, since later steps need it.
    VisualGroup contentGroup = getContentGroup(context);
    resetPointerCapture();
    if (contentGroup != null) {
      contentGroup.removeEventHandler(DragEvent.ANY, dragEventHandler);
    }
    // Detaching disables the old controller and removes the active-changed listener.
    setController((ConcurrencyController)null);
    inputModeContext = null;
  }

  protected void onConcurrencyControllerDeactivated() {
    // Drops every piece of per-drag state and listener, and gives the mutex back if a drag was
    // still in progress.
    resetPointerCapture();
    dragboard = null;
    if (getCanvasControl() != null && viewportListener != null) {
      getCanvasControl().viewportProperty().removeListener(viewportListener);
      viewportListener = null;
    }
    if (getCanvasControl() != null) {
      getCanvasControl().removeEventHandler(DragEvent.ANY, dragEventHandler);
    }

    // Release is guarded so it runs only when the mutex is actually held.
    if (controller.hasMutex()) {
      controller.releaseMutex();
    }
  }

  protected void onConcurrencyControllerActivated() {
    // With no canvas control nothing is attached, and no drag events arrive.
    if (getCanvasControl() != null) {
      getCanvasControl().addEventHandler(DragEvent.ANY, dragEventHandler);
    }
  }

  /**
   * Handles a drag entering the canvas and requests the mutex if the drag is accepted.
   */
  private void handleDragEntered(DragEvent event) {
    // Position is updated first so acceptDrag and the hit test see the entry point.
    updateDragLocation(event);
    // should store this in any case in order to simplify canceling
    this.dragboard = event.getDragboard();
    boolean acceptDrag = acceptDrag(event);
    // Only the first accepted entry takes the mutex; a second entry while held neither re-requests
    // it nor raises onDragEntered.
    if (acceptDrag && !controller.hasMutex()) {
      // Done before requesting the mutex, so the entry event already carries the accepted modes.
      updateAcceptedTransferModes(event);
      controller.requestMutex();
      this.lastDragEvent = event;
      // If capture was already on, it is left alone, and resetPointerCapture will not switch it
      // off later.
      if (isCapturingMouseInputDuringDragEnabled() && getCanvasControl() != null && !getCanvasControl().isAllPointerInputCapturingEnabled()) {
        getCanvasControl().setAllPointerInputCapturingEnabled(true);
        // restore the pointer capture flag in Drag Exit
        mouseCaptureActive = true;
      } else {
        // allPointerInputCaptureEnabled was set from the outside, so it should not be restored when we're done with possible dropping
        mouseCaptureActive = false;
      }
      // Any leftover listener is removed first so viewport changes are never handled twice.
      if (viewportListener != null) {
        getCanvasControl().viewportProperty().removeListener(viewportListener);
      }
      viewportListener = createViewportListener(this, viewportChangedMethodId);
      getCanvasControl().viewportProperty().addListener(viewportListener);
      onDragEntered(event);
      // Consumed only when accepted, so rejected drags continue to other handlers.
      event.consume();
    }
    if (!acceptDrag) {
      // Rejected drags keep no dragboard, so getDropData returns nothing for them.
      dragboard = null;
    }
  }

  /**
   * Handles a drag moving over the canvas while this mode holds the mutex.
   */
  private void handleDragOver(DragEvent event) {
    // Before install there is no controller and over events are ignored.
    if (controller == null) {
      return;
    }
    // Over events count only after an accepted entry took the mutex.
    if (controller.isActive() && controller.hasMutex()) {
      lastDragEvent = event;
      updateDragLocation(event);

      // Re-evaluated on every move, so acceptance follows the valid-drop hit test as the pointer
      // travels.
      updateAcceptedTransferModes(event);
      onDraggedOver(event);
      event.consume();
    }
  }

  /**
   * Stops the drop handling mode if successful.
   * If the drop is not accepted the mode is canceled.
   */
  private void handleDragDropped(DragEvent event) {
    // Viewport tracking ends with the drop whether or not it is accepted.
    if (viewportListener != null) {
      getCanvasControl().viewportProperty().removeListener(viewportListener);
      viewportListener = null;
    }
    lastDragEvent = null;
    if (controller.hasMutex()) {
      // Position and transfer modes are refreshed for the exact drop point before the mutex is
      // released.
      updateDragLocation(event);

      updateAcceptedTransferModes(event);
      controller.releaseMutex();
      resetPointerCapture();
      // A null accepted mode means no transfer mode was accepted, so the drag is canceled and no
      // drop event is raised.
      if (event.getAcceptedTransferMode() != null) {
        // A copy of the live mouse point, so later moves don't change the drop location.
        dropLocation = PointExtensions.toPointD(mousePosition);
        dragboard = event.getDragboard();
        resetPointerCapture();
        onDragDropped(event);
        event.consume();
      } else {
        cancel();
      }
    } else {
      // Reached for drops that were never accepted on entry.
      controller.releaseMutex();
    }
  }

  /**
   * Cleans the internal state like removal of listeners etc.
   */
  private void handleDragExited(DragEvent event) {
    if (viewportListener != null) {
      getCanvasControl().viewportProperty().removeListener(viewportListener);
      viewportListener = null;
    }
    lastDragEvent = null;
    // After an accepted drop the mutex is already released, so an exit that follows raises no
    // drag-left event.
    if (controller.hasMutex()) {
      controller.releaseMutex();
      resetPointerCapture();
      onDragExited(event);
      event.consume();
    }
  }

  /**
   * Resets Pointer capture events.
   */
  private void resetPointerCapture() {
    // Switches capture off only when this mode switched it on; the flag is always cleared, so
    // repeated calls do nothing.
    if (getCanvasControl() != null && mouseCaptureActive) {
      getCanvasControl().setAllPointerInputCapturingEnabled(false);
    }
    mouseCaptureActive = false;
  }

  /**
   * Notifies this {@link DropInputMode} about an entering drag operation
   * and allows subclasses to react to this event.
   *
   * @param event The event to process.
   */
  protected void onDragEntered(DragEvent event) {
    // Each listener call gets fresh event args, with this mode as sender.
    if (dragEnteredHandler != null) {
      dragEnteredHandler.onEvent(this, createInputModeEventArgs(event));
    }
  }

  /**
   * Notifies this {@link DropInputMode} about an ongoing drag operation
   * and allows subclasses to react to this event.
   *
   * @param event The event to process.
   */
  protected void onDraggedOver(DragEvent event) {
    if (dragOverHandler != null) {
      dragOverHandler.onEvent(this, createInputModeEventArgs(event));
    }
  }

  /**
   * Notifies this {@link DropInputMode} about an arriving drop operation
   * and allows subclasses to react to this event.
   *
   * @param event The event to process.
   */
  protected void onDragDropped(DragEvent event) {
    if (dragDroppedHandler != null) {
      dragDroppedHandler.onEvent(this, createInputModeEventArgs(event));
    }
  }

  /**
   * Notifies this {@link DropInputMode} about a drag operation leaving the canvas
   * and allows subclasses to react to this event.
   *
   * @param event The event to process.
   */
  protected void onDragExited(DragEvent event) {
    if (dragLeftHandler != null) {
      dragLeftHandler.onEvent(this, createInputModeEventArgs(event));
    }
  }

  /**
   * This method is used by {@link DropInputMode} to check
   * if it can possibly handle the data in the drag board by itself.
   * <p>
   * This method is called as soon as {@link javafx.scene.input.DragEvent#DRAG_ENTERED} is received.
   * <p>
   * Potential subtypes should override it in order to support the specific data part type
   * or apply other filter criteria.
   * </p>
   *
   * @param event The event to process.
   * @return true if this mode supports the data at the drop-location.
   */
  protected boolean acceptDrag(DragEvent event) {
    // Accepts when the controller is active and the dragboard holds content in the current data
    // format. Overrides may add rules.
    if (controller != null && controller.isActive()) {
      return hasDropData(event, getDataFormat());
    }
    return false;
  }

  private void updateDragLocation(DragEvent event) {
    lastDragEvent = event;
    // The event's x and y are relative to the canvas control the handler sits on; they are view
    // coordinates until converted.
    PointD location = new PointD(event.getX(), event.getY());
    // convert location to world coordinates before setting it
    setDragLocation(getCanvasControl().toWorldCoordinates(location));
  }

  /**
   * Set the {@link DropInputMode#getMousePosition() drag location} to the specified location.
   *
   * @param location The location to set in world coordinates.
   */
  protected void setDragLocation(PointD location) {
    // Writes into the shared point, so no new object is made.
    mousePosition.setX(location.x);
    mousePosition.setY(location.y);
  }

  /**
   * Starts as an empty map, so getDropData returns null until entries are added or the map is set
   * to null.
   */
  private Map dropDataMap = new HashMap();

  public Map getDropDataMap() {
    return dropDataMap;
  }

  /**
   * Sets the map that translates the transferred data into the drop data.
   */
  public void setDropDataMap(Map dropDataMap) {
    this.dropDataMap = dropDataMap;
  }

  /**
   * The DataFormat to be used by this drop input mode.
   */
  public DataFormat getDataFormat() {
    return dataFormat;
  }

  /**
   * The DataFormat to be used by this drop input mode.
   */
  public void setDataFormat(DataFormat dataFormat) {
    this.dataFormat = dataFormat;
  }

  /**
   * An eventhandler for different kind of drag events
   * which delegates the event to an appropriate handleXXX method.
   */
  private EventHandler<DragEvent> dragEventHandler;

  /**
   * The four event types are distinct, so each event reaches at most one handler; other drag event
   * types are ignored.
   */
  static EventHandler<DragEvent> createDragEventHandler(final DropInputMode inputMode) {
    return new EventHandler<DragEvent>() {
      @Override
      public void handle(DragEvent dragEvent) {
        if (DragEvent.DRAG_ENTERED.equals(dragEvent.getEventType())) {
          inputMode.handleDragEntered(dragEvent);
        }

        if (DragEvent.DRAG_EXITED.equals(dragEvent.getEventType())) {
          inputMode.handleDragExited(dragEvent);
        }

        if (DragEvent.DRAG_OVER.equals(dragEvent.getEventType())) {
          inputMode.handleDragOver(dragEvent);
        }

        if (DragEvent.DRAG_DROPPED.equals(dragEvent.getEventType())) {
          inputMode.handleDragDropped(dragEvent);
        }
      }
    };
  }

  private void updateAcceptedTransferModes(DragEvent event) {
    // When the hit test fails, nothing is accepted for this event and the drop stays rejected at
    // that position.
    if (validDropHitTestable.isHit(createInputModeContext(), PointExtensions.toPointD(mousePosition))) {
      event.acceptTransferModes(transferModes);
    }
  }

  /**
   * Returns whether or not there is compatible data that can be retrieved.
   */
  boolean hasDropData(DragEvent event, DataFormat dataFormat) {
    // Any non-null content in the format counts as supported data.
    final Object transferData = getTransferData(event.getDragboard(), dataFormat);
    return transferData != null;
  }

  /**
   * Returns the data from a dragboard.
   */
  protected Object getTransferData(Dragboard dragboard, DataFormat format) {
    // A null dragboard yields null, the same as missing content.
    return dragboard == null ? null : dragboard.getContent(format);
  }

  IInputModeContext getInputModeContextOrDefault() {
    // Falls back to a context built on the empty context when not installed.
    return inputModeContext != null ? inputModeContext : IInputModeContext.create(this, IInputModeContext.EMPTY, ILookup.EMPTY);
  }
}
