package com.syvoto.yfiles.view.input;

import com.syvoto.yfiles.geometry.PointD;
import com.syvoto.yfiles.graph.ILookup;
import com.syvoto.yfiles.utils.AbstractDelegate;
import com.syvoto.yfiles.utils.IEventArgs;
import com.syvoto.yfiles.utils.IEventHandler;
import com.syvoto.yfiles.utils.MethodId;
import com.syvoto.yfiles.utils.Obfuscation;
import com.syvoto.yfiles.view.CanvasControl;

import javafx.event.EventHandler;
import javafx.scene.input.ContextMenuEvent;

/**
 * Provides common and platform-independent functionality to integrate context menus into the input mode concept.
 * <p>
 * This mode supports context menus via mouse and via keyboard.
 * </p>
 * <p>
 * To customize context menus, simply add an eventhandler for the {@link AbstractContextMenuInputMode#addPopulateMenuListener(com.syvoto.yfiles.utils.IEventHandler)} event to
 * add items to the the context menu before it is actually shown.
 * </p>
 */
public abstract class AbstractContextMenuInputMode<TContextMenu> implements IInputMode {

  // The ConcurrencyController of this class
  private ConcurrencyController controller;

  private IInputModeContext modeContext;

  /**
   * Priority.
   */
  private int priority;

  /**
   * Exclusive.
   */
  private boolean exclusive = true;

  /**
   * Enabled.
   */
  private boolean enabled = true;

  /**
   * Gets or sets the priority of this InputMode.
   * This property is used if this {@link com.syvoto.yfiles.view.input.IInputMode} is used within a {@link MultiplexingInputMode}.
   * The different modes in a {@link MultiplexingInputMode} are
   * sorted descending according to their priority; i.e. the input mode with the highest priority is asked first.
   * The default priority value is 0.
   */
  public final int getPriority() {
    return priority;
  }

  public final void setPriority(int priority) {
    if (this.priority != priority) {
      this.priority = priority;
      if ( getController() != null) {
        getController().onPriorityChanged();
      }
    }
  }

  /**
   * Gets or sets a value which indicates whether this {@link IInputMode} is able to process
   * different gestures in parallel.
   * This property is used if this {@link IInputMode} is used within a {@link MultiplexingInputMode}.
   * <p>
   * Setting this property to <code>true</code> means, if this IInputMode is activated
   * then no other EventRecognizerInputMode will be activated within the MultiplexingInputMode, if its
   * Exclusive property is set to <code>true</code>.
   * </p>
   * <p>
   * If the exclusive property is set to <code>false</code>,
   * the IInputMode allows other IInputModes
   * to be activated within the MultiplexingInputMode regardless of their exclusive property.
   * This is especially useful if two different InputModes handle different events
   * (for example, a ClickInputMode and a MouseHoverInputMode).
   * </p>
   * <p>
   * The default value of this property is <code>true</code>.
   * </p>
   */
  public final boolean isExclusive() {
    return exclusive;
  }

  public final void setExclusive(boolean exclusive) {
    if (this.exclusive != exclusive) {
      this.exclusive = exclusive;
      if ( getController() != null) {
        this.getController().setExclusive(this.exclusive);
      }
    }
  }

  /**
   * Whether or not this instance is enabled.
   */
  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  public boolean isEnabled() {
    return enabled;
  }

  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  public void setEnabled(boolean enabled) {
    if (this.enabled != enabled) {
      this.enabled = enabled;
      if (this.controller != null) {
        this.controller.setEnabled(enabled);
      }
    }
  }

  /**
   * Returns the {@link IInputModeContext} that is associated with this instance.
   * <p>
   * The {@link IInputModeContext} returned by this method is set as soon as this mode is added to an {@link IInputModeContext}
   * and reset to <code>null</code> when the mode is removed from the context again.
   * In particular it is never <code>null</code> when
   * {@link #install(IInputModeContext, ConcurrencyController)} is called until
   * {@link #uninstall(IInputModeContext)} is called.
   * </p>
   */
  public final IInputModeContext getInputModeContext() {
    return modeContext;
  }

  /**
   * Returns the canvas control from the input modes context.
   */
  final CanvasControl getCanvasControl() {
    IInputModeContext context = getInputModeContext();
    return context != null ? context.getCanvasControl() : null;
  }

  /**
   * Creates a delegate for the given mode and method id.
   * @param mode the mode the delegate is for
   * @param methodId the method identifier of the event handling method of the mode
   * @return a delegate for the event handling method of the mode with known method id
   */
  static IEventHandler.Delegate<IEventArgs> createEventDelegate(final AbstractContextMenuInputMode mode,
                                                                                   final MethodId methodId) {
    // The delegate is identified by mode and method id, so a delegate freshly created in
    // setController compares equal to the one added earlier and can be removed.
    return new IEventHandler.Delegate<IEventArgs>(mode, methodId, new IEventHandler<IEventArgs>() {

      public void onEvent(Object sender, IEventArgs event) {
        try {
          if (methodId == activeChangedMethodId) {
            mode.onControllerActiveChanged(sender, event);
            return;
          }
        } catch(IllegalArgumentException ex) {
          throw ex;
        }
        // Any method id other than the active-changed id is rejected.
        throw new IllegalArgumentException();
      }
    });
  }

  protected final ConcurrencyController getController() {
    return controller;
  }

  /**
   * The old controller is disabled and detached before the new one is attached, and the new one
   * then receives the current exclusive and enabled flags so it matches this mode's state.
   */
  private void setController(ConcurrencyController value) {
    if (this.controller != value) {
      if (this.controller != null) {
        this.controller.setEnabled(false);
        this.controller.removeActiveChangedListener(createEventDelegate(this, activeChangedMethodId));
      }
      this.controller = value;
      if (this.controller != null) {
        this.controller.addActiveChangedListener(createEventDelegate(this, activeChangedMethodId));
        this.controller.setExclusive(this.isExclusive());
        this.controller.setEnabled(this.isEnabled());
      }
    }
  }

  static final MethodId activeChangedMethodId =
      MethodId.create("com.syvoto.yfiles.view.input.AbstractContextMenuInputMode#OnConcurrencyControllerActiveChanged(java.lang.Object,com.syvoto.yfiles.utils.IEventArgs)System.EventArgs");


  /**
   * Handler that calls the activation or deactivation callback when the controller's active state changes.
   *
   * @param source the sender of the event.
   * @param eventArgs the Event arguments.
   */
  private void onControllerActiveChanged(Object source, IEventArgs eventArgs) {
    if (controller.isActive()) {
      onConcurrencyControllerActivated();
    } else {
      onConcurrencyControllerDeactivated();
    }
  }

  private IInputModeContext createContext() {
    return IInputModeContext.create(this, modeContext, ILookup.EMPTY);
  }

  /**
   * This is called as soon as the controller is activated. This is not part of the
   * IInputMode contract but is designed to ease up the customization of IInputModes
   * that implement the necessary functionality in a more modular way (e.g.
   * BaseClass.onMouseDown()/onMouseMove()/onMouseDrag()/etc.).
   */
  protected void onConcurrencyControllerActivated() {
  }

  /**
   * This is called as soon as the controller is deactivated. This is not part of the
   * IInputMode contract but is designed to ease up the customization of IInputModes
   * that implement the necessary functionality in a more modular way (e.g.
   * BaseClass.onMouseDown()/onMouseMove()/onMouseDrag()/etc.).
   */
  protected void onConcurrencyControllerDeactivated() {
    // hide the menu if it is still visible
    if(menu != null) {
      hideMenu(menu);
    }

    // Releasing the mutex on deactivation ensures a menu that closed without calling back does not
    // keep the mode holding input.
    if (controller !=null && controller.hasMutex()) {
      controller.releaseMutex();
    }
  }

  /**
   * This callback is invoked when a call to stop() on the input mode is
   * allowed. Subclasses may override this method to perform additional
   * cleanup. This is not part of the Mode
   * contract but is designed to ease up the customization of Modes
   * that implement the necessary functionality in a more modular way (e.g.
   * BaseClass.onMouseDown()/onMouseMove()/onMouseDrag()/etc.).
   */
  protected void onStopped() {
  }

  /**
   * This callback is invoked when canceling the input mode is allowed.
   * Subclasses may override this method to perform an additional cleanup. This is not
   * part of the Mode contract but is designed to ease up the customization of
   * Modes that implement the necessary functionality in a more modular way (e.g.
   * BaseClass.onMouseDown()/onMouseMove()/onMouseDrag()/etc.).
   */
  protected void onCanceled() {
  }

  /**
   * Creates an input mode without any menu.
   * <p>
   * The {@link #getMenu() menu} property creates a new menu when it is first queried.
   * That menu gets a closed callback that releases the controller's mutex.
   * </p>
   */
  public AbstractContextMenuInputMode() {
    this(null);
  }

  /**
   * Creates an input mode that uses the given menu.
   * <p>
   * The {@link #getMenu() menu} property already uses the provided
   * menu. This menu gets a closed callback that releases the controller's mutex.
   * </p>
   */
  public AbstractContextMenuInputMode(TContextMenu menu) {
    setMenu(menu);
  }

  /**
   * Gets or sets whether the context menu will be cleared whenever composers populate the menu.
   * <p>
   * The default is <code>true</code>, which does completely remove the menu items.
   * This is a sane default if this mode is using a single instance of the context menu, but not the items.
   * </p>
   * <p>
   * If this mode is used with the same menu for multiple nodes, it is also possible to use a menu
   * that does not get cleared. In this case the menu items should be modified.
   * </p>
   */
  public final boolean isMenuClearingEnabled() {
    return menuClearingEnabled;
  }

  public final void setMenuClearingEnabled(boolean menuClearingEnabled) {
    this.menuClearingEnabled = menuClearingEnabled;
  }

  private PointD menuLocation = PointD.ORIGIN;
  private IHitTestable validLocationTestable = IHitTestable.ALWAYS;
  private boolean menuClearingEnabled = true;
  private TContextMenu menu;
  private IEventHandler.Delegate<PopulateMenuEventArgs> populateMenuDelegate;
  private ContextMenuRequestHandler menuRequestHandler;

  /**
   * Occurs when an opportunity arises to populate a menu.
   * @see #onPopulateMenu(PopulateMenuEventArgs)
   * @see #isMenuClearingEnabled()
   */
  public final void addPopulateMenuListener(IEventHandler<PopulateMenuEventArgs> listener) {
    populateMenuDelegate = AbstractDelegate.combine( populateMenuDelegate,  IEventHandler.Delegate.create( listener));
  }

  /**
   * Occurs when an opportunity arises to populate a menu.
   * @see #onPopulateMenu(PopulateMenuEventArgs)
   * @see #isMenuClearingEnabled()
   */
  public final void removePopulateMenuListener(IEventHandler<PopulateMenuEventArgs> listener) {
    populateMenuDelegate =  AbstractDelegate.remove( populateMenuDelegate,  IEventHandler.Delegate.create( listener));
  }

  /**
   * Gets or sets the {@link IHitTestable} that defines where the context menu may be triggered by mouse or keyboard.
   * <p>
   * The menu can be invoked via mouse or via keyboard.
   * </p>
   * <p>
   * The default value for ValidMenuLocationHitTestable is {@link IHitTestable#ALWAYS}.
   * </p>
   */
  public final IHitTestable getValidMenuLocationHitTestable() {
    return validLocationTestable;
  }

  public final void setValidMenuLocationHitTestable(IHitTestable value) {
    this.validLocationTestable = value;
  }

  /**
   * Gets or sets the menu which is displayed in the context menu.
   * <p>
   * If no menu has been set, a new one is created via {@link #createMenu()}.
   * </p>
   */
  public final TContextMenu getMenu() {
    if (menu == null) {
      this.menu = createMenu();
      setMenuClosedCallback(menu, this::onMenuClosed);
    }
    return this.menu;
  }

  /**
   * Replacing the menu unhooks the close callback from the old menu and releases any mutex held
   * for it, so the old menu can no longer release a mutex acquired for the new one.
   */
  public final void setMenu(TContextMenu value) {
    if (this.menu != null) {
      setMenuClosedCallback(this.menu, null);
      if (controller != null) {
        controller.releaseMutex();
      }
    }
    this.menu = value;
    if (this.menu != null) {
      // A supplied menu that already has items turns off clearing, so preset items survive
      // population; an empty menu turns it on.
      this.menuClearingEnabled = isMenuEmpty(menu);
      setMenuClosedCallback(menu, this::onMenuClosed);
    }
  }

  private void onMenuClosed() {
    // A close after uninstall finds a null controller, and a close without a held mutex releases nothing.
    if (controller != null && controller.hasMutex()) {
      controller.releaseMutex();
    }
  }

  /**
   * Shows the context menu, if the current event should trigger a menu.
   */
  private void requestMenu(Object source, MenuRequestResult menuRequestResult, boolean isKeyboardTrigger) {
    IInputModeContext context = getInputModeContext();
    // Requests that arrive before install or after uninstall are ignored without being marked
    // handled.
    if (context == null || controller == null) {
      return;
    }
    EventSource eventSource = EventSource.MOUSE;
    if (isKeyboardTrigger) {
      eventSource = EventSource.KEYBOARD;
    }

    // check if the menu is enabled
    if (!isEnabled()) {
      menuRequestResult.setHandled(true);
      return;
    }

    // get the location
    PointD location = getCanvasControl().toWorldCoordinates(menuLocation);
    if (validLocationTestable != null) {
      IInputModeContext ctx = createContext();
      if (!validLocationTestable.isHit(ctx, location)) {
        menuRequestResult.setHandled(true);
        return;
      }
    }
    // request menu from event on the target
    if (onPopulateMenu(getMenu(), getCanvasControl().toWorldCoordinates(menuLocation), eventSource) && !isMenuEmpty(menu)) {
      menuRequestResult.setHandled(false);
      // The mutex is acquired while the menu is open and released by the menu's closed callback.
      // If it cannot be acquired, the request is marked handled and the menu
      // is suppressed.
      if (controller != null && controller.canRequestMutex()) {
        controller.requestMutex();
      } else {
        menuRequestResult.setHandled(true);
      }
    } else {
      menuRequestResult.setHandled(true);
    }
  }

  /**
   * Handler that populates the context menu on the given location.
   * <p>
   * The PopulateMenu event is called when a ContextMenu is requested by using mouse or
   * by keyboard.
   * </p>
   * <p>
   * Clears the menu if {@link #isMenuClearingEnabled() MenuClearingEnabled} is
   * <code>true</code> and calls {@link #onPopulateMenu(PopulateMenuEventArgs)}. If the event has been handled,
   * the value of {@link PopulateMenuEventArgs#isShowingMenuRequested() PopulateMenuEventArgs#IsShowingMenuRequested}
   * is returned, otherwise showing the menu is requested if the menu is not empty.
   * </p>
   *
   * @param menu
   *           The menu to populate.
   * @param queryLocation
   *           The query location of the menu.
   * @param eventSource
   *           Whether or not this menu population was triggered by the keyboard.
   * @return <code>true</code> if showing the menu is requested, <code>false</code> otherwise.
   */
  protected boolean onPopulateMenu(TContextMenu menu, PointD queryLocation, EventSource eventSource) {
    // Clear Menu if desired
    if (isMenuClearingEnabled()) {
      clearMenu(menu);
    }

    PopulateMenuEventArgs eventArgs = new PopulateMenuEventArgs(createPopulateMenuContext(), queryLocation, menu, eventSource);

    // Populate menu
    onPopulateMenu(eventArgs);

    // update menu location by the event args query location
    menuLocation = getCanvasControl().toViewCoordinates(eventArgs.getQueryLocation());

    if (eventArgs.isHandled()) {
      return eventArgs.isShowingMenuRequested();
    } else {
      // Only show menu if it is not empty
      return !isMenuEmpty(menu);
    }
  }

  /**
   * Raises the PopulateMenu event. Subclasses may override this to populate the menu. This
   * method is called when the context menu is about to be shown.
   */
  protected void onPopulateMenu(PopulateMenuEventArgs eventArgs) {
    if (populateMenuDelegate != null) populateMenuDelegate.onEvent(this, eventArgs);
  }

  /**
   * Creates a modified instance of the current IInputModeContext that is passed to the
   * {@link PopulateMenuEventArgs} in {@link #onPopulateMenu(PopulateMenuEventArgs)}.
   * <p>
   * Overrides of this method may return a decorated <code>IInputModeContext</code> in order to provide or
   * remove context information. This may include a subset of the <code>IInputModeContext</code>'s
   * hit tests that represent the actual assignment of tools or gestures. Modifications of the
   * returned context typically effect the data that can be looked up and might have an effect
   * on which items are visible in a context menu. However, <code>PopulateMenuContext</code> MUST
   * NOT be the only criterion for the menu-creation logic, but should rather supplement the
   * default implementation of {@link AbstractContextMenuInputMode}. The default simply creates
   * a context for this mode.
   * </p>
   *
   * @return The modified context to use for {@link PopulateMenuEventArgs}.
   */
  protected IInputModeContext createPopulateMenuContext() {
    // The context is created without a parent lookup; overrides may supply a richer one.
    return IInputModeContext.create(this, (ILookup)null);
  }

  /**
   * Installs this mode in the a context using the specified controller.
   * @param context the input mode context to use
   * @param controller the controller to use to coordinate the input between modes
   */
  public void install(IInputModeContext context, ConcurrencyController controller) {
    modeContext = context;
    menuRequestHandler = new ContextMenuRequestHandler();
    // The canvas control must be available here, since the handler is registered on it directly.
    getCanvasControl().addEventHandler(ContextMenuEvent.CONTEXT_MENU_REQUESTED, menuRequestHandler);
    setController( controller);
  }

  public void cancel() {
    // Toggling the enabled flag off and on drops any active state and mutex while leaving the mode
    // usable.
    if ( controller!=null && controller.isEnabled()) {
      controller.setEnabled(false);
      controller.setEnabled(true);
      onCanceled();
    }
  }

  public boolean stop() {
    // hide the menu if it is still visible
    if(menu != null) {
      hideMenu(menu);
    }
    // We can't end a ContextMenuInput until the menu is gone
    if ( controller !=null && controller.hasMutex()) {
      return false;
    }
    onStopped();
    return true;
  }

  public void uninstall(IInputModeContext context) {
    // The controller is detached first, while the canvas control can still be reached through the
    // context.
    setController(null);
    if (menuRequestHandler != null) {
      getCanvasControl().removeEventHandler(ContextMenuEvent.CONTEXT_MENU_REQUESTED, menuRequestHandler);
    }
    menuRequestHandler = null;
    modeContext = null;
  }

  /**
   * Creates an empty menu.
   */
  protected abstract TContextMenu createMenu();

  /**
   * Shows the context menu
   * @param menu the given menu
   * @param location the location to show the menu
   */
  protected abstract void showMenu(TContextMenu menu, PointD location);

  /**
   * Hides the context menu.
   */
  protected abstract void hideMenu(TContextMenu menu);

  /**
   * Removes all items from the context menu.
   */
  protected abstract void clearMenu(TContextMenu menu);

  /**
   * Indicates if the menu contains any items.
   */
  protected abstract boolean isMenuEmpty(TContextMenu menu);

  /**
   * Register the callback for when the menu is closed.
   * @param onMenuClosedCallback the callback to call when the menu is closed
   */
  protected abstract void setMenuClosedCallback(TContextMenu menu, Runnable onMenuClosedCallback);

  class ContextMenuRequestHandler implements EventHandler<ContextMenuEvent> {
    @Override
    public void handle(ContextMenuEvent event) {
      // The location is recorded before the consumed check, so even a consumed event updates
      // menuLocation.
      menuLocation = new PointD(event.getX(), event.getY());
      if(!event.isConsumed()) {
        MenuRequestResult menuRequestResult = new MenuRequestResult();
        requestMenu(event.getSource(), menuRequestResult, event.isKeyboardTrigger());
        // A menu is only shown if one already exists; requestMenu creates it through getMenu when
        // population runs.
        if(!menuRequestResult.isHandled() && menu != null) {
          showMenu(menu, menuLocation);
        }
      }
    }
  }

}
