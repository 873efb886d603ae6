package com.syvoto.yfiles.view.input;

import com.syvoto.yfiles.geometry.PointD;
import com.syvoto.yfiles.graph.GraphItemTypes;
import com.syvoto.yfiles.graph.ILookup;
import com.syvoto.yfiles.graph.IModelItem;
import com.syvoto.yfiles.graph.LookupExtensions;
import com.syvoto.yfiles.utils.CollectionExtensions;
import com.syvoto.yfiles.utils.IEnumerable;
import com.syvoto.yfiles.utils.IEnumerator;
import com.syvoto.yfiles.utils.IEventArgs;
import com.syvoto.yfiles.utils.IEventHandler;
import com.syvoto.yfiles.utils.MethodId;
import com.syvoto.yfiles.utils.Obfuscation;
import com.syvoto.yfiles.view.CanvasControl;
import com.syvoto.yfiles.view.Mouse2DEvent;
import com.syvoto.yfiles.view.MouseButtons;

import javafx.event.EventHandler;
import javafx.scene.Cursor;

/**
 An {@link IInputMode} providing hover feedback for graph elements.
 <b>Configuration of this mode:</b>
 This mode might need to be configured to detect hovering for specific {@link GraphItemTypes graph items}.
 You can enable hover de-/hover events per item type via {@link ItemHoverInputMode#setHoverItems HoverItems}.
 If a new item just starts/stops being hovered can be determined via {@link ItemHoverInputMode#addHoveredItemChangedListener HoveredItemChanged}.
 **/
public class ItemHoverInputMode implements IInputMode {
  /**
   Creates a new instance of the {@link ItemHoverInputMode}.
  **/
  public ItemHoverInputMode() {
    // The field defaults to NONE, and the constructor widens it to ALL. Discarding is on by
    // default, so the search for a hover item stops at the first hit that is not valid.
    setInvalidItemsDiscardingEnabled(true);
    setHoverItems(GraphItemTypes.ALL);
  }

  private int priority;

  /**
   The priority of this input mode. The default priority is 0.
   Changing it notifies the {@link ConcurrencyController}.
  **/
  @Override
  public final int getPriority() {
    return priority;
  }

  /**
   Setter to
   {@link ItemHoverInputMode#getPriority()}
  */
  public final void setPriority(int value) {
    // The controller is told about the change only when the value actually changes and only while
    // the mode is installed.
    if (this.priority != value) {
      this.priority = value;
      if (getController() != null) {
        getController().onPriorityChanged();
      }
    }
  }

  private boolean exclusive = true;

  /**
   Gets or sets whether only one instance of this input mode is allowed to be active at any given time.
   @return By default, this property returns <code>true</code>.
  **/
  public final boolean isExclusive() {
    return exclusive;
  }

  /**
   Setter to
   {@link ItemHoverInputMode#isExclusive()}
  */
  public final void setExclusive(boolean value) {
    if (this.exclusive != value) {
      this.exclusive = value;
      if (getController() != null) {
        getController().setExclusive(exclusive);
      }
    }
  }

  private boolean enabled = true;

  /**
   Indicates whether the mode is enabled.
   @return <code><b>true</b></code> if the mode is enabled; <code><b>false</b></code> otherwise.
  **/
  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  public boolean isEnabled() {
    return enabled;
  }

  /**
   Setter to
   {@link ItemHoverInputMode#isEnabled()}
  */
  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  public void setEnabled(boolean value) {
    if (enabled != value) {
      enabled = value;
      if (controller != null) {
        // The controller is enabled only while the mode is installed and enabled.
        controller.setEnabled(inputModeContext != null && value);
      }
    }
  }

  /**
   Tries to stop the mode.
   @return false if the mode currently holds the mutex, true otherwise.
   @see IInputMode#stop()
  **/
  @Override
  public boolean stop() {
    // A mode that holds the mutex refuses to stop, and onStopped is then not called.
    if ((controller != null && controller.hasMutex())) {
      return false;
    } else {
      onStopped();
      return true;
    }
  }

  /**
   Cancels the mode by disabling and re-enabling its controller.
   @see IInputMode#cancel()
  **/
  @Override
  public void cancel() {
    // This requires an installed mode, because getController() is null otherwise. Toggling the
    // controller off and on resets its state before onCanceled runs.
    if (getController().isEnabled()) {
      getController().setEnabled(false);
      getController().setEnabled(true);
      onCanceled();
    }
  }

  private IInputModeContext inputModeContext;

  /**
   This method returns the {@link IInputModeContext} this {@link IInputMode} is currently installed in,
   or <code>null</code> if the mode is currently not {@link IInputMode#install installed}.
  **/
  @Override
  public final IInputModeContext getInputModeContext() {
    return inputModeContext;
  }

  /**
   Gets the canvas that this input mode is installed in.
  **/
  final CanvasControl getCanvasControl() {
    return inputModeContext != null ? inputModeContext.getCanvasControl() : null;
  }

  static final MethodId onConcurrencyControllerActiveChangedId = MethodId.create("com.syvoto.yfiles.view.input.ItemHoverInputMode#OnConcurrencyControllerActiveChanged(java.lang.Object,com.syvoto.yfiles.utils.IEventArgs)System.EventArgs");

  static IEventHandler.Delegate<IEventArgs> createActiveChangedListener(final ItemHoverInputMode mode, final MethodId method) {
    return new IEventHandler.Delegate<IEventArgs>(mode, method, new IEventHandler<IEventArgs>() {
      public void onEvent(Object sender, IEventArgs args) {
        // Only onConcurrencyControllerActiveChangedId is dispatched. Any other id throws.
        if (method == ItemHoverInputMode.onConcurrencyControllerActiveChangedId) {
          mode.onConcurrencyControllerActiveChanged(sender, args);
          return;
        }
        throw new IllegalArgumentException();
      }
    });
  }

  private com.syvoto.yfiles.view.input.ConcurrencyController controller;

  /**
   Gets the concurrency controller.
  **/
  protected final com.syvoto.yfiles.view.input.ConcurrencyController getController() {
    return controller;
  }

  /**
   Sets the controller to control this {@link IInputMode}
  **/
  private void setController(com.syvoto.yfiles.view.input.ConcurrencyController value) {
    if (controller != value) {
      if (controller != null) {
        controller.setEnabled(false);
        // The removal works because the listener built from this mode and the same id compares
        // equal to the one that was added.
        controller.removeActiveChangedListener(createActiveChangedListener(this, onConcurrencyControllerActiveChangedId));
      }
      controller = value;
      if (controller != null) {
        controller.addActiveChangedListener(createActiveChangedListener(this, onConcurrencyControllerActiveChangedId));
        controller.setExclusive(isExclusive());
        // A new controller picks up the current exclusive and enabled settings of the mode.
        controller.setEnabled(isEnabled());
      }
    }
  }

  /**
   Called whenever the active state of the {@link ConcurrencyController} changes.
  **/
  private void onConcurrencyControllerActiveChanged(Object sender, IEventArgs evt) {
    // When the controller is active, only onConcurrencyControllerActivated runs. Otherwise the
    // deactivation path runs.
    if (controller.isActive()) {
      onConcurrencyControllerActivated();
      if (!MultiplexingInputMode.fallThrough) {
        return;
      }
    }
    onConcurrencyControllerDeactivated();
  }

  /**
   Called when the mode becomes active.
  **/
  protected void onConcurrencyControllerActivated() {
  }

  /**
   Called when the mode becomes inactive.
   If this mode currently has an active mutex, it is released and the preferred cursor of the controller is reset to <code>null</code>.
   Overriding implementations need to call the super method.
  **/
  protected void onConcurrencyControllerDeactivated() {
    if ((controller != null && controller.hasMutex())) {
      controller.releaseMutex();
    }
    // The hover cursor is cleared even when no mutex was held, so a deactivated mode never keeps
    // its cursor.
    getController().setPreferredCursor(null);
  }

  /**
   Called when the mode has been stopped.
  **/
  protected void onStopped() {
  }

  /**
   Called when the mode has been canceled.
  **/
  protected void onCanceled() {
  }

  private IEventHandler.Delegate<HoveredItemChangedEventArgs> hoveredItemChangedListeners;

  /**
   Registers the given listener for the {@link ItemHoverInputMode#addHoveredItemChangedListener HoveredItemChanged} event.
   @param listener The listener to be registered
  **/
  public final void addHoveredItemChangedListener(IEventHandler<HoveredItemChangedEventArgs> listener) {
    hoveredItemChangedListeners = com.syvoto.yfiles.utils.AbstractDelegate.combine(hoveredItemChangedListeners, IEventHandler.Delegate.create(listener));
  }

  /**
   Removes the given listener from the {@link ItemHoverInputMode#addHoveredItemChangedListener HoveredItemChanged} event.
   @param listener The listener to be removed
  **/
  public final void removeHoveredItemChangedListener(IEventHandler<HoveredItemChangedEventArgs> listener) {
    hoveredItemChangedListeners = com.syvoto.yfiles.utils.AbstractDelegate.remove(hoveredItemChangedListeners, IEventHandler.Delegate.create(listener));
  }

  private IModelItem currentHoverItem;

  /**
   Gets the currently hovered item.
  **/
  public final IModelItem getCurrentHoverItem() {
    return currentHoverItem;
  }

  private com.syvoto.yfiles.graph.GraphItemTypes hoverItems = GraphItemTypes.NONE;

  /**
   Gets or sets all item types that are allowed to be hovered.
  **/
  public final com.syvoto.yfiles.graph.GraphItemTypes getHoverItems() {
    return hoverItems;
  }

  /**
   Setter to
   {@link ItemHoverInputMode#getHoverItems()}
  */
  public final void setHoverItems(com.syvoto.yfiles.graph.GraphItemTypes value) {
    hoverItems = value;
  }

  private com.syvoto.yfiles.geometry.PointD lastMouseLocation = com.syvoto.yfiles.geometry.PointD.ORIGIN;

  @Override
  public void install(IInputModeContext context, ConcurrencyController controler) {
    inputModeContext = context;
    currentHoverItem = null;
    mouseMovedHandler = createMouseMovedHandler(this, onMouseMoveId);
    // Install needs a context that provides a canvas, because the mouse handler is attached to it
    // right away.
    getCanvasControl().addEventHandler(Mouse2DEvent.MOVED, mouseMovedHandler);
    setController(controler);
  }

  static final MethodId onMouseMoveId = MethodId.create("com.syvoto.yfiles.view.input.ItemHoverInputMode#OnMouseMove(java.lang.Object,com.syvoto.yfiles.view.Mouse2DEvent)yWorks.Controls.Mouse2DEventArgs");

  static EventHandler<Mouse2DEvent> createMouseMovedHandler(final ItemHoverInputMode mode, final MethodId method) {
    return new EventHandler<Mouse2DEvent>() {
      public void handle(Mouse2DEvent event) {
        if (method == ItemHoverInputMode.onMouseMoveId) {
          mode.onMouseMove(event);
          return;
        }
        throw new IllegalArgumentException();
      }
    };
  }

  @Override
  public void uninstall(IInputModeContext context) {
    if (mouseMovedHandler != null) {
      getCanvasControl().removeEventHandler(Mouse2DEvent.MOVED, mouseMovedHandler);
    }
    mouseMovedHandler = null;
    // The hover item is cleared while the controller is still set, because setCurrentHoverItem
    // uses it to reset the cursor.
    setCurrentHoverItem(null);
    setController(null);
    inputModeContext = null;
  }

  /**
   Gets all hit items of the current hit test at the given location.
   @param location The world coordinate location under test.
   @return an {@link IEnumerable IEnumerable<IModelItem>} containing all found items
  **/
  protected Iterable<IModelItem> getHitItemsAt(PointD location) {
    // Hit testing gets a child context of the current one with an empty lookup. Without an
    // IHitTester, nothing is hovered.
    IInputModeContext context = IInputModeContext.create(this, getInputModeContext(), ILookup.EMPTY);
    IHitTester tester = LookupExtensions.lookup(IHitTester.class, getInputModeContext());
    return tester == null ? IEnumerable.EMPTY : tester.enumerateHits(context, location);
  }

  private EventHandler<Mouse2DEvent> mouseMovedHandler;

  private void onMouseMove(com.syvoto.yfiles.view.Mouse2DEvent evt) {
    boolean multiplexing = MultiplexingInputMode.fallThrough;
    if (controller == null) {
      return;
    }

    // While the mode is inactive, or while no item types are allowed, only the location is
    // recorded. This lets a later updateHover() start from the latest position.
    if (!getController().isActive() || GraphItemTypes.NONE.equals(getHoverItems())) {
      lastMouseLocation = evt.getLocation();
      if (!multiplexing) {
        return;
      }
    }

    // Hovering is evaluated only while no mouse button is pressed. During a drag with a button
    // held down, the hover item is cleared below.
    if (MouseButtons.NONE.equals(evt.getButtons())) {
      lastMouseLocation = evt.getLocation();
      updateHover(lastMouseLocation);
      if (!multiplexing) {
        return;
      }
    }

    setCurrentHoverItem(null);
  }

  /**
   Update the hover state at the last known mouse location.
   This method will call the {@link ItemHoverInputMode#updateHover} overload passing
   <b>null</b> as the argument.
  **/
  public final void updateHover() {
    updateHover((PointD) null);
  }

  /**
   Update the hover state at the given mouse location.
   @param location World coordinate location to use for initializing the hit testing, or <b>null</b> to
   use the last known mouse location instead.
  **/
  public final void updateHover(PointD location) {
    boolean multiplexing = MultiplexingInputMode.fallThrough;
    if (location == null) {
      // initialize with the last known mouse location
      location = lastMouseLocation;
    }
    IEnumerator itemIter = CollectionExtensions.getEnumerator(getHitItemsAt(location));
    IModelItem candidate = null;
    // The loop ends at the first valid item. With discarding on, the first invalid hit also ends
    // it, leaving no candidate. For example, if the hits are an invalid label and then a valid
    // node, discarding on yields nothing and discarding off yields the node.
    while (itemIter.moveNext() && candidate == null) {
      IModelItem item = (IModelItem) itemIter.current();
      check: {
        if (isValidHoverItem(item)) {
          candidate = item;
          if (!multiplexing) {
            break check;
          }
        }
        if (isInvalidItemsDiscardingEnabled()) {
          break;
        }
      }
      if ((multiplexing)) {
        break;
      }
    }
    // A null candidate clears the hover, which fires the change event if something was hovered
    // before.
    setCurrentHoverItem(candidate);
  }

  private void setCurrentHoverItem(com.syvoto.yfiles.graph.IModelItem value) {
    if (value != currentHoverItem) {
      // The cursor is set before listeners are notified. The field is updated after the event, so
      // during onHoveredItemChanged getCurrentHoverItem still returns the previous item, and the
      // event arguments carry both the new and the old item.
      getController().setPreferredCursor(value != null ? getHoverCursor() : null);
      onHoveredItemChanged(new HoveredItemChangedEventArgs(value, currentHoverItem));
      currentHoverItem = value;
    }
  }

  private javafx.scene.Cursor hoverCursor;

  /**
   Gets the {@link Cursor} to use for the current {@link ItemHoverInputMode#getCurrentHoverItem hovered item}.
  **/
  public final javafx.scene.Cursor getHoverCursor() {
    return hoverCursor;
  }

  /**
   Setter to
   {@link ItemHoverInputMode#getHoverCursor()}
  */
  public final void setHoverCursor(javafx.scene.Cursor value) {
    hoverCursor = value;
  }

  private boolean invalidItemsDiscardingEnabled;

  /**
   Gets or sets whether the mode discards the hit when a candidate is not a valid hover item.
   @return By default it is set to <code>true</code>, that is the search for an item to hover ends at the first
   hit item that is not a valid hover item. Setting it to false allows to discover further targets in
   case an item is found but it is not marked valid. In this case the input mode continues to check for a possible next hit.
  **/
  public final boolean isInvalidItemsDiscardingEnabled() {
    return invalidItemsDiscardingEnabled;
  }

  /**
   Setter to
   {@link ItemHoverInputMode#isInvalidItemsDiscardingEnabled()}
  */
  public final void setInvalidItemsDiscardingEnabled(boolean value) {
    invalidItemsDiscardingEnabled = value;
  }

  /**
   This is used to decide whether the given candidate is a valid hover item.
   By default it returns true for all items of type {@link ItemHoverInputMode#getHoverItems HoverItems}.
   @param candidate The item to be checked
   @return Returns whether the item is a valid hover item.
  **/
  protected boolean isValidHoverItem(IModelItem candidate) {
    // getHoverItems().is checks whether the candidate belongs to one of the allowed item types.
    // Overrides can narrow this further per item.
    return getHoverItems().is(candidate);
  }

  /**
   Called when the current hover item changed.
   Raises the {@link ItemHoverInputMode#addHoveredItemChangedListener HoveredItemChanged} event.
   @param evt The event arguments describing the item that is hovered now and the item that was hovered before.
  **/
  protected void onHoveredItemChanged(HoveredItemChangedEventArgs evt) {
    if (hoveredItemChangedListeners != null) {
      hoveredItemChangedListeners.onEvent(this, evt);
    }
  }
}
