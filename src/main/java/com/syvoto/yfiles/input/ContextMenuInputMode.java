/*
 * Shows a JavaFX context menu over the canvas when a context menu is requested there. Mouse and
 * touch presses record the last pointer location and hide any open menu. A request first checks
 * that location against the hit testable, then clears and populates the menu through listeners.
 * The request handler shows the menu at the event's screen coordinates only if the request was not
 * cancelled. Hiding the menu in any way goes through the WINDOW_HIDING handler, which releases the
 * input mutex.
 */
package com.syvoto.yfiles.input;

import com.syvoto.util.AbstractDelegate;
import com.syvoto.util.CancelEventArgs;
import com.syvoto.util.EventArgs;
import com.syvoto.util.EventHandler;
import com.syvoto.util.MethodId;
import com.syvoto.yfiles.canvas.CanvasControl;
import com.syvoto.yfiles.drawing.HitTestable;
import com.syvoto.yfiles.drawing.IHitTestable;
import com.syvoto.yfiles.geometry.PointD;

import javafx.scene.control.ContextMenu;
import javafx.scene.input.ContextMenuEvent;
import javafx.stage.WindowEvent;

/**
 * Shows a {@link ContextMenu} on the canvas in response to a context menu request.
 * <p>
 * Before the menu is shown, it is cleared if {@link ContextMenuInputMode#isMenuClearingEnabled()} is <code>true</code>
 * and listeners registered via {@link ContextMenuInputMode#addPopulateContextMenuListener(EventHandler)} may fill it.
 * The menu is only shown if the location of the request is accepted by
 * {@link ContextMenuInputMode#getValidContextMenuLocationHitTestable()} and the menu contains items (or the
 * listeners explicitly requested showing it).
 * </p>
 */
public class ContextMenuInputMode extends AbstractConcurrentInputMode {
  /**
   * Multicast chain of populate listeners; it is null while no listener is registered, which
   * onPopulateContextMenu checks before firing.
   */
  private EventHandler.Delegate<PopulateContextMenuEventArgs> populateContextMenu;

  /**
   * Indicates whether to clear the menu's items before it is populated.
   * This defaults to <code>true</code>; setting a menu sets it to whether that menu has no items.
   */
  private boolean menuClearingEnabled = true;
  /**
   * Canvas location of the most recent mouse or touch press, or null before the first press;
   * context menu requests are tested and populated at this point.
   */
  private PointD lastLocation;
  /**
   * Backing field for getMenu; it stays null until a menu is set or getMenu creates one, so the
   * close paths test it rather than calling getMenu.
   */
  private ContextMenu menu;

  /**
   * Returns whether the menu's items are cleared before the menu is populated.
   * @return whether the menu is cleared
   */
  public final boolean isMenuClearingEnabled() {
    return menuClearingEnabled;
  }

  /**
   * Sets the {@link ContextMenuInputMode#isMenuClearingEnabled()} to the specified value.
   * @param value the new value
   */
  public final void setMenuClearingEnabled(boolean value) {
    menuClearingEnabled = value;
  }

  /**
   * Adds a listener that is notified while the context menu is populated.
   * Listeners may add their own items to the menu or mark the event as handled and decide whether the menu
   * should be shown.
   * @see ContextMenuInputMode#getMenu()
   * @param value the event listener to add
   */
  public final void addPopulateContextMenuListener(EventHandler<PopulateContextMenuEventArgs> value) {
    // Each call adds another entry, so adding the same handler twice makes it run twice per
    // population.
    populateContextMenu = AbstractDelegate.combine(populateContextMenu, EventHandler.Delegate.create(value));
  }

  public final void removePopulateContextMenuListener(EventHandler<PopulateContextMenuEventArgs> value) {
    populateContextMenu = AbstractDelegate.remove(populateContextMenu, EventHandler.Delegate.create(value));
  }

  /**
   * Starts as HitTestable.ALWAYS, so every location is accepted until another tester is set.
   */
  private IHitTestable validLocationHitTestable = HitTestable.ALWAYS;

  /**
   * Returns an {@link IHitTestable} that determines whether the
   * location a context menu request was made at is
   * an acceptable location for the menu to show.
   * @return the hit testable, or <code>null</code> if every location is accepted
   */
  public final IHitTestable getValidContextMenuLocationHitTestable() {
    return validLocationHitTestable;
  }

  public final void setValidContextMenuLocationHitTestable(IHitTestable value) {
    validLocationHitTestable = value;
  }

  /**
   * The menu used to display context menu items.
   * If no menu has been set, one is created lazily via {@link ContextMenuInputMode#createMenu()}.
   * @return the menu instance
   */
  public final ContextMenu getMenu() {
    if (menu == null) {
      menu = createMenu();
      // The lazily created menu gets the same hiding handler as a menu passed to setMenu, so
      // closing it always releases the mutex.
      menu.addEventHandler(WindowEvent.WINDOW_HIDING, windowHidingHandler);
    }
    return menu;
  }

  /**
   * Replaces the menu; the old menu's hiding handler is detached and the mutex released first, so
   * a menu being replaced cannot keep the mutex. Passing null leaves menuClearingEnabled unchanged
   * and makes getMenu create a fresh menu later.
   */
  public final void setMenu(ContextMenu value) {
    if (menu != null) {
      menu.removeEventHandler(WindowEvent.WINDOW_HIDING, windowHidingHandler);
      releaseMutex();
    }
    menu = value;
    if (menu != null) {
      menuClearingEnabled = menu.getItems().size() == 0;
      menu.addEventHandler(WindowEvent.WINDOW_HIDING, windowHidingHandler);
    }
  }


  private void onMenuHiding(Object sender, EventArgs eventArgs) {
    releaseMutex();
  }


  /**
   * Decides whether a context menu request may show the menu by clearing or keeping the cancel
   * flag of evt. A disabled mode, a rejected location, a population that declines or leaves the
   * menu empty, or an unavailable mutex all cancel it.
   */
  private void onContextMenuRequested(Object sender, CancelEventArgs evt) {
    if (!isInstalled()) {
      return;
    }
    if (!isEnabled()) {
      evt.setCancel(true);
      return;
    }
    // Before any press has been seen, the request is evaluated at the origin.
    PointD location = lastLocation != null ? lastLocation : PointD.getOrigin();
    if (validLocationHitTestable != null) {
      // Clones are passed here and below so that the tester and the listeners cannot change
      // lastLocation.
      if (!validLocationHitTestable.isHit(location.clone(), getCanvasContext())) {
        evt.setCancel(true);
        return;
      }
    }
    // getMenu() creates the menu if needed. Both conditions must hold: even when a listener
    // handles the event and requests showing, an empty menu still cancels the request.
    if (onPopulateContextMenu(getMenu(), location.clone()) && getMenu().getItems().size() != 0) {
      evt.setCancel(false);
      // If the mutex can be obtained, it is held while the menu is open (the hiding handler
      // releases it) and the request is left uncancelled; otherwise it falls through and is cancelled.
      if (canRequestMutex()) {
        requestMutex();
        return;
      }
    }
    evt.setCancel(true);
  }

  /**
   * Returns whether the menu should be shown. If a listener marked the event handled, its showing
   * request decides; otherwise any items do. Example: clearing disabled, two preset items and no
   * listeners gives true.
   */
  protected boolean onPopulateContextMenu(ContextMenu menu, PointD location) {
    if (isMenuClearingEnabled()) {
      menu.getItems().clear();
    }
    PopulateContextMenuEventArgs ea = new PopulateContextMenuEventArgs(createContextMenuHandlerInputModeContext(), location, menu);
    onPopulateContextMenu(ea);
    if (ea.isHandled()) {
      return ea.isShowingMenuRequested();
    }
    return menu.getItems().size() > 0;
  }

  /**
   * Notifies the listeners registered via {@link ContextMenuInputMode#addPopulateContextMenuListener(EventHandler)}.
   * @param evt The {@link PopulateContextMenuEventArgs} instance containing the event data.
   */
  protected void onPopulateContextMenu(PopulateContextMenuEventArgs evt) {
    if (populateContextMenu != null) {
      populateContextMenu.onEvent(this, evt);
    }
  }


  /**
   * Hook for the context passed to populate listeners; by default a SimpleInputModeContext for
   * this mode.
   */
  protected IInputModeContext createContextMenuHandlerInputModeContext() {
    return SimpleInputModeContext.create(this);
  }


  /**
   * Initializes a new instance of the {@link ContextMenuInputMode} class.
   */
  public ContextMenuInputMode() {
    // With no menu given, setMenu(null) changes nothing, so clearing stays enabled and a default
    // menu is created on first use.
    this(null);
  }

  /**
   * Initializes a new instance of the {@link ContextMenuInputMode} class which will use the specified {@link ContextMenu} to display menu items.
   * This instance is reused and its menu items are altered accordingly.
   * @param menu The menu used to display the menu items.
   */
  public ContextMenuInputMode(ContextMenu menu) {
    setMenu(menu);
  }

  /**
   * Factory used by getMenu when no menu has been set; subclasses can return a customized menu.
   */
  protected ContextMenu createMenu() {
    return new ContextMenu();
  }

  /**
   * Installs the mode and registers its listeners on the canvas.
   * @param inputModeContext The context for the mouse input mode.
   */
  @Override
  public void install(IInputModeContext inputModeContext) {
    super.install(inputModeContext);
    // A new set of canvas handlers is built on every install; uninstall detaches and drops them.
    mouse2DPressedHandler = createMouse2DPressedHandler(this, mouse2DPressedMethodId);
    touch2DUpHandler = createTouch2DPressedHandler(this, touch2DPressedMethodId);
    contextMenuRequestedHandler = new ContextMenuInputMode.ContextMenuRequestHandler();
    CanvasControl canvas = getCanvas();
    //Register handlers
    canvas.addEventHandler(Mouse2DEvent.PRESSED, mouse2DPressedHandler);
    canvas.addEventHandler(Touch2DEvent.UP, touch2DUpHandler);
    canvas.addEventHandler(ContextMenuEvent.CONTEXT_MENU_REQUESTED, contextMenuRequestedHandler);
  }

  /**
   * Key checked by the handler from createMouse2DPressedHandler; only this exact instance routes
   * events to onMouse2DPressed.
   */
  static final MethodId mouse2DPressedMethodId = MethodId.create("com.syvoto.yfiles.input.ContextMenuInputMode#canvas_Mouse2DPressed(java.lang.Object,com.syvoto.yfiles.input.Mouse2DEvent)");

  private javafx.event.EventHandler<Mouse2DEvent> mouse2DPressedHandler;

  /**
   * Builds a canvas handler that forwards presses to mode; any other methodId makes the handler
   * throw IllegalArgumentException when an event arrives.
   */
  static javafx.event.EventHandler<Mouse2DEvent> createMouse2DPressedHandler(final ContextMenuInputMode mode, final MethodId methodId) {
    return new javafx.event.EventHandler<Mouse2DEvent>() {
      @Override
      public void handle(Mouse2DEvent event) {
        if (methodId == ContextMenuInputMode.mouse2DPressedMethodId) {
          mode.onMouse2DPressed(event);
          return;
        }
        throw new IllegalArgumentException();
      }
    };
  }

  /**
   * Attached to the menu rather than the canvas, so it stays registered across uninstall and is
   * moved only by setMenu.
   */
  private WindowHidingHandler windowHidingHandler = new WindowHidingHandler();

  private class WindowHidingHandler implements javafx.event.EventHandler<WindowEvent>{
    @Override
    public void handle(WindowEvent windowEvent){
      onMenuHiding(windowEvent.getSource(), null);
    }
  }

  private ContextMenuRequestHandler contextMenuRequestedHandler;

  /**
   * Records the press location for the next request and closes an open menu, so pressing on the
   * canvas dismisses it.
   */
  private final void onMouse2DPressed(Mouse2DEvent args) {
    lastLocation = args.getLocation();
    if (menu != null) {
      onCloseMenu();
    }
  }

  @Override
  public void cancel() {
    // Closing the menu before the base cancel or stop runs releases the mutex through the hiding
    // handler.
    if (menu != null) {
      onCloseMenu();
    }
    super.cancel();
  }

  @Override
  public boolean stop() {
    if (menu != null) {
      onCloseMenu();
    }
    return super.stop();
  }

  protected void onCloseMenu(){
    //hiding the menu triggers the hiding handler, which releases the mutex.
    menu.hide();
  }

  /**
   * Uninstalls the mode and removes the listeners.
   * @param inputModeContext The context for the mouse input mode.
   */
  @Override
  public void uninstall(IInputModeContext inputModeContext) {
    // The null checks let uninstall run even when the handlers were never created or were already
    // removed.
    if (mouse2DPressedHandler != null) {
      getCanvas().removeEventHandler(Mouse2DEvent.PRESSED, mouse2DPressedHandler);
    }
    mouse2DPressedHandler = null;
    if (contextMenuRequestedHandler != null) {
      getCanvas().removeEventHandler(ContextMenuEvent.CONTEXT_MENU_REQUESTED, contextMenuRequestedHandler);
    }
    contextMenuRequestedHandler = null;
    if (touch2DUpHandler != null) {
      getCanvas().removeEventHandler(Touch2DEvent.UP, touch2DUpHandler);
    }
    touch2DUpHandler = null;
    super.uninstall(inputModeContext);
  }

  private class ContextMenuRequestHandler implements javafx.event.EventHandler<ContextMenuEvent>{
    @Override
    public void handle(ContextMenuEvent contextMenuEvent){
      // A fresh cancel argument is used for each request, so no earlier decision carries over.
      CancelEventArgs eventArgs = new CancelEventArgs();
      onContextMenuRequested(contextMenuEvent.getSource(),eventArgs);
      // menu can still be null here when the request was rejected before getMenu() ran.
      if(!eventArgs.isCancel() && menu != null){
        menu.show(getCanvas(), contextMenuEvent.getScreenX(), contextMenuEvent.getScreenY() );
      }
    }

  }

  /**
   * Key for createTouch2DPressedHandler, which forwards to onTouch2DPressed only for this
   * instance.
   */
  static final MethodId touch2DPressedMethodId = MethodId.create("com.syvoto.yfiles.input.ContextMenuInputMode#canvas_Touch2DPressed(java.lang.Object,com.syvoto.yfiles.input.Touch2DEvent)");

  private javafx.event.EventHandler<Touch2DEvent> touch2DUpHandler;

  static javafx.event.EventHandler<Touch2DEvent> createTouch2DPressedHandler(final ContextMenuInputMode mode, final MethodId methodId) {
    return new javafx.event.EventHandler<Touch2DEvent>() {
      @Override
      public void handle(Touch2DEvent event) {
        if (methodId == ContextMenuInputMode.touch2DPressedMethodId) {
          mode.onTouch2DPressed(event);
          return;
        }
        throw new IllegalArgumentException();
      }
    };
  }

  /**
   * Touch counterpart of onMouse2DPressed: it stores the location and hides an open menu.
   */
  private final void onTouch2DPressed(Touch2DEvent args) {
    lastLocation = args.getLocation();
    if (menu != null) {
      onCloseMenu();
    }
  }
}
