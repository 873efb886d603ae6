package com.syvoto.yfiles.view.input;

import com.syvoto.yfiles.geometry.PointD;
import com.syvoto.yfiles.geometry.SizeD;
import com.syvoto.yfiles.graph.ILookup;
import com.syvoto.yfiles.graphml.DefaultValue;
import com.syvoto.yfiles.utils.AbstractDelegate;
import com.syvoto.yfiles.utils.IEventArgs;
import com.syvoto.yfiles.utils.IEventHandler;
import com.syvoto.yfiles.utils.MethodId;
import com.syvoto.yfiles.utils.Obfuscation;
import com.syvoto.yfiles.view.CanvasControl;
import com.syvoto.yfiles.view.DispatcherTimer;
import com.syvoto.yfiles.view.Mouse2DEvent;

import java.time.Duration;

import javafx.event.EventHandler;
import javafx.geometry.Point2D;
import javafx.scene.Scene;
import javafx.scene.control.Tooltip;
import javafx.stage.Window;

/**
 * This input mode listens for mouse hover gestures over the {@link CanvasControl} by handling
 * {@link Mouse2DEvent Mouse2DEvents} and displays a tool tip at the location where the
 * hover occurred. The tool tip to show for a specified location is obtained via {@link #getToolTip},
 * which by default queries the listeners registered with {@link #addQueryToolTipListener(IEventHandler)}.
 * The exact location where the tool tip is displayed is defined by the
 * {@link #getToolTipLocation(PointD)} method.
 * <br/>
 * You can specify a duration for which the tool tip is shown using the {@link #setDuration(Duration)}.
 * If this property is set to {@link Duration#ZERO}, the tool tip is displayed until the mouse is moved.
 */
@Obfuscation(stripAfterObfuscation=false, exclude=true, applyToMembers=false)
public class MouseHoverInputMode implements IInputMode {

  /**
   * The context this mode is installed in, or <code>null</code> if it is not installed.
   */
  private IInputModeContext inputModeContext;

  /**
   * {@link ConcurrencyController} that is passed to
   * {@link #install(IInputModeContext, ConcurrencyController)}.
   */
  private ConcurrencyController controller;

  /**
   * The priority of this <code>IInputMode</code>.
   * Modes with smaller priority are preferred over modes with higher priority
   * values.
   */
  private int priority;

  /**
   * Gets the value whether this input mode has exclusive token semantics.
   * If true, this instance must obtain the token which the {@link ConcurrencyController} manages
   * to get active.
   * <br>
   * If false, the ConcurrencyController is in pass-through mode and can't stop concurrency.
   * This input mode will always be active - without ever getting the token.
   * </p>
   * This property sets the default value for the exclusive token semantics of the <code>ConcurrencyController</code>.
   */
  private boolean exclusive = true;

  /**
   * Gets whether this <code>IInputMode</code> is currently enabled.
   * Provides concurrency control for several <code>IInputMode</code>s.
   * An <code>IInputMode</code> can only be active, if this property returns true.
   */
  private boolean enabled = true;

  @Override
  public final int getPriority() {
    return priority;
  }

  /**
   * Sets the priority of this <code>IInputMode</code>.
   * Modes with smaller priority are preferred over modes with higher priority
   * values.
   */
  public final void setPriority(int value) {
    // Listeners are notified only on a real change, so setting the same priority again costs
    // nothing.
    if (priority != value) {
      priority = value;
      if (getController() != null) {
        getController().onPriorityChanged();
      }
    }
  }

  /**
   * Gets the value whether this input mode has exclusive token semantics.
   * If true, this instance must obtain the token which the {@link ConcurrencyController} manages
   * to get active.
   * <br>
   * If false, the ConcurrencyController is in pass-through mode and can't stop concurrency.
   * This input mode will always be active - without ever getting the token.
   * </p>
   * This property sets the default value for the exclusive token semantics of the <code>ConcurrencyController</code>.
   */
  public final boolean isExclusive() {
    return exclusive;
  }

  /**
   * Sets the value whether this input mode has exclusive token semantics.
   * If true, this instance must obtain the token which the {@link ConcurrencyController} manages
   * to get active.
   * <br>
   * If false, the ConcurrencyController is in pass-through mode and can't stop concurrency.
   * This input mode will always be active - without ever getting the token.
   * </p>
   * This property sets the default value for the exclusive token semantics of the <code>ConcurrencyController</code>.
   */
  public final void setExclusive(boolean value) {
    // The new value is pushed to an installed controller; before install, setController copies it
    // over instead.
    if (exclusive != value) {
      exclusive = value;
      if (getController() != null) {
        getController().setExclusive(exclusive);
      }
    }
  }

  /**
   * Gets whether this <code>IInputMode</code> is currently enabled.
   * Provides concurrency control for several <code>IInputMode</code>s.
   * An <code>IInputMode</code> can only be active, if this property returns true.
   */
  @Obfuscation(stripAfterObfuscation=false, exclude=true)
  public boolean isEnabled() {
    return enabled;
  }

  /**
   * Sets whether this <code>IInputMode</code> is currently enabled.
   * Provides concurrency control for several <code>IInputMode</code>s.
   * An <code>IInputMode</code> can only be active, if this property returns true.
   */
  @Obfuscation(stripAfterObfuscation=false, exclude=true)
  public void setEnabled(boolean enabled) {
    // Uses the field directly and does not call isEnabled(), because this method is itself the
    // setter that subclasses may override.
    if (this.enabled != enabled) {
      this.enabled = enabled;
      if (controller != null) {
        controller.setEnabled(enabled);
      }
    }
  }

  /**
   * Stops the input mode. Stopping is not allowed while the {@link #controller controller} holds the mutex.
   * @return true if stopping was allowed, false if the controller holds the mutex.
   */
  @Override
  public boolean stop() {
    // While this mode holds the controller's mutex it refuses to stop, and onStopped is not
    // called.
    if (controller != null && controller.hasMutex()) {
      return false;
    } else {
      onStopped();
      return true;
    }
  }

  /**
   * Cancels the input mode's interaction between the user and the application.
   * If the controller is enabled, it is disabled and enabled again and {@link #onCanceled()} is called.
   */
  @Override
  public void cancel() {
    // Disabling and then re-enabling the controller makes it deactivate, which runs
    // onConcurrencyControllerDeactivated (timer stop and hide). After that the enabled state is
    // the same as before.
    if (getController().isEnabled()) {
      // this will cancel the gesture
      getController().setEnabled(false);
      getController().setEnabled(true);
      onCanceled();
    }
  }

  /**
   * Gets the current input mode context.
   * If the input mode is not installed, this will return <code>null</code>.
   */
  @Override
  public final IInputModeContext getInputModeContext() {
    return inputModeContext;
  }

  /**
   * Gets the canvas control.
   * @return The canvas control.
   */
  final CanvasControl getCanvasControl() {
    return inputModeContext != null ? inputModeContext.getCanvasControl() : null;
  }

  /**
   * Creates a new event handler for the given mode and method ID.
   * @param mode the mode that contains the method that will be
   * invoked via the event handler
   * @param methodId the id of the callback method.
   * @return a new event handler
   */
  static IEventHandler.Delegate<IEventArgs> createEventHandler(final MouseHoverInputMode mode, final MethodId methodId) {
    return new IEventHandler.Delegate<>(mode, methodId, new IEventHandler<IEventArgs>() {
      @Override
      public void onEvent(final Object sender, final IEventArgs eventArgs) {
        // Dispatch compares the shared static MethodId instances by identity. Any other id is a
        // programming error and throws.
        if (methodId == MouseHoverInputMode.hoverTimerTickMethodId) {
          mode.onHoverTimerTick(sender, eventArgs);
          return;
        }
        if (methodId == MouseHoverInputMode.activeChangedMethodId) {
          mode.onControllerActiveChanged(sender, eventArgs);
          return;
        }
        throw new IllegalArgumentException();
      }
    });
  }

  /**
   * Gets the controller that was passed to {@link #install(IInputModeContext, ConcurrencyController)},
   * or <code>null</code> if this mode is not installed.
   */
  protected final ConcurrencyController getController() {
    return controller;
  }

  /**
   * Sets the controller.
   */
  private final void setController(final ConcurrencyController value) {
    if (controller != value) {
      if (controller != null) {
        // The outgoing controller is disabled before it is detached, so it does not stay active
        // for a mode that no longer listens to it.
        controller.setEnabled(false);
        controller.removeActiveChangedListener(MouseHoverInputMode.createEventHandler(this, MouseHoverInputMode.activeChangedMethodId));
      }
      controller = value;
      if (controller != null) {
        // A newly attached controller takes over this mode's current exclusive and enabled
        // settings. Settings made before install are not lost.
        controller.addActiveChangedListener(MouseHoverInputMode.createEventHandler(this, MouseHoverInputMode.activeChangedMethodId));
        controller.setExclusive(isExclusive());
        controller.setEnabled(isEnabled());
      }
    }
  }

  /**
   * Called when the active state of the {@link #getController() controller} changes.
   */
  private void onControllerActiveChanged(final Object sender, final IEventArgs eventArgs) {
    // Called only through the listener added in setController, so controller is not null here.
    if (controller.isActive()) {
      onConcurrencyControllerActivated();
    } else {
      onConcurrencyControllerDeactivated();
    }
  }

  /**
   * Creates a new <code>IInputModeContext</code> given the current state.
   * This instance is local by nature, so any changes done to the return value will not
   * affect input mode functionality.
   */
  private IInputModeContext createInputModeContext() {
    // Wraps the installed context with an empty lookup. It is used only for the hover hit test.
    return IInputModeContext.create(this, this.inputModeContext, ILookup.EMPTY);
  }

  /**
   * Called when {@link #getController() controller} is activated, that is, this mode is ready to do something.
   * For subclasses only.
   */
  protected void onConcurrencyControllerActivated() {
  }

  /**
   * Called when {@link #getController() controller} is deactivated, that is, this mode may not change any state.
   * For subclasses only.
   */
  protected void onConcurrencyControllerDeactivated() {
    // The mutex is released first, so a deactivated mode never keeps other modes locked out. Then
    // any pending hover tick and the visible tip are cleared.
    if (controller != null && controller.hasMutex()) {
      controller.releaseMutex();
    }
    hoverTimer.stop();
    hide();
  }

  /**
   * Called when {@link #stop() stop} is called.
   * For subclasses only.
   */
  protected void onStopped() {
  }

  /**
   * Called after {@link #cancel() cancel} is called.
   * For subclasses only.
   */
  protected void onCanceled() {
  }

  private EventHandler<Mouse2DEvent> mouseEventHandler;
  /**
   * Starts at (0,0). Each accepted move resets it, and hide() sets it to an unreachable point.
   */
  private PointD hoverLocation = new PointD();
  private final DispatcherTimer hoverTimer = new DispatcherTimer();

  /**
   * Creates an instance of the class.
   */
  public MouseHoverInputMode() {
    this(null);
  }

  /**
   * Creates an instance of the class.
   * @param toolTipQueryHandler handler used to query for tool tips, may be <code>null</code>
   */
  public MouseHoverInputMode(IEventHandler<ToolTipQueryEventArgs> toolTipQueryHandler) {
    // Registered once per instance. The hover timer keeps this listener across install/uninstall
    // cycles.
    hoverTimer.addTickListener(createEventHandler(this, MouseHoverInputMode.hoverTimerTickMethodId));
    if (toolTipQueryHandler != null) {
      addQueryToolTipListener(toolTipQueryHandler);
    }
  }

  static final MethodId hoverTimerTickMethodId = MethodId.create(
      "com.syvoto.yfiles.view.input.MouseHoverInputMode#OnHoverTimerTick(java.lang.Object,com.syvoto.yfiles.utils.IEventArgs)System.EventArgs");

  static final MethodId activeChangedMethodId = MethodId.create(
      "com.syvoto.yfiles.view.input.MouseHoverInputMode#OnConcurrencyControllerActiveChanged(java.lang.Object,com.syvoto.yfiles.utils.IEventArgs)System.EventArgs");

  private boolean showing;
  private PointD currentLocation = new PointD();

  /**
   * Called when the underlying timer ticked and a hover occurred.
   */
  private void onHoverTimerTick(Object sender, IEventArgs args) {
    // One hover shows at most one tip. The timer is re-armed only when the mouse moves far enough
    // in onMouseEvent.
    hoverTimer.setEnabled(false);
    // A null hit testable counts as a hit everywhere. No tip is shown while the mode is not
    // installed.
    if (!showing && getCanvasControl() != null && (hoverHitTestable == null || hoverHitTestable.isHit(createInputModeContext(), currentLocation))) {
      setShowing(true);
    }
  }

  private Duration duration = Duration.ofSeconds(3);
  private Duration delay;
  private DispatcherTimer delayTimer;

  /**
   * Starts the hide timer if {@link #getDuration() duration} is set.
   */
  private void startHideTimer() {
    stopHideTimer();
    // Zero or negative durations start no timer, so the tip stays until the mouse moves far enough
    // or it is hidden.
    if (duration.compareTo(Duration.ofMillis(0)) > 0) {
      // Each start creates a fresh timer. stopHideTimer has already stopped and dropped the
      // previous one, so no old tick can fire.
      final DispatcherTimer timer = new DispatcherTimer();
      timer.setInterval(duration);
      delayTimer = timer;

      delayTimer.addTickListener(new IEventHandler<IEventArgs>() {
        @Override
        public void onEvent(Object s, IEventArgs e) {
          // onHide clears delayTimer, so the timer is stopped through the sender instead of the
          // field.
          onHide();
          ((DispatcherTimer) s).stop();
        }
      });
      delayTimer.start();
    }
  }

  /**
   * Stops the hide timer.
   */
  private void stopHideTimer() {
    if (delayTimer != null) {
      delayTimer.stop();
      delayTimer = null;
    }
  }

  private IHitTestable hoverHitTestable = IHitTestable.ALWAYS;

  /**
   * Returns a {@link IHitTestable} which decides
   * if the current mouse location allows a call
   * to {@link #getToolTip(PointD)}.
   * <p>
   * The default implementation is {@link IHitTestable#ALWAYS} and
   * allows every location.
   * </p>
   */
  public final IHitTestable getValidHoverLocationHitTestable() {
    return hoverHitTestable;
  }

  /**
   * Sets a {@link IHitTestable} which decides
   * if the current mouse location allows a call
   * to {@link #getToolTip(PointD)}.
   * <p>
   * A <code>null</code> value allows every location.
   * </p>
   */
  public final void setValidHoverLocationHitTestable(IHitTestable value) {
    hoverHitTestable = value;
  }

  /**
   * Shows a tool tip at the specified location, after hiding any currently displayed tool tip.
   */
  public void show(PointD location) {
    // Disabling the hover timer keeps a pending tick from showing a second tip for this same show.
    hoverTimer.setEnabled(false);
    if (showing) {
      // The previous tip is hidden and its args are dropped before getToolTip replaces them in
      // onShow.
      onHide();
    }
    showing = true;
    hoverLocation = location;
    onShow(hoverLocation);
    startHideTimer();
  }

  /**
   * Hides the tool tip if it is currently showing.
   */
  public void hide() {
    if (showing) {
      onHide();
      showing = false;
      // A far-off point makes the next move exceed the 10-unit threshold on any axis, so the hover
      // timer restarts at once.
      hoverLocation = new PointD(Double.MAX_VALUE, Double.MAX_VALUE);
    }
  }

  /**
   * Gets the value whether the tool tip is currently showing.
   */
  public final boolean isShowing() {
    return showing;
  }

  /**
   * Sets the value whether the tool tip is currently showing.
   */
  public final void setShowing(boolean value) {
    if (value) {
      // Shows at the last mouse position that was tracked, not at the position of the last hover.
      show(currentLocation);
    } else {
      hide();
    }
  }

  /**
   * Displays the <code>ToolTip</code> when the mouse hovers over the canvas.
   * @param location The last hover mouse location.
   */
  protected void onShow(PointD location) {
    Tooltip toolTip = getToolTip(location);
    // A tip that is already visible is not shown again. This also avoids re-anchoring it.
    if (toolTip != null && !toolTip.isShowing()) {
      try {
        CanvasControl canvas = getCanvasControl();
        Scene parent = canvas.getScene();
        Window window = parent.getWindow();
        PointD loca = getToolTipLocation(location);
        // World coordinates become view coordinates (in getToolTipLocation), then scene, then
        // screen: window origin plus scene offset plus scene point. Example: window at (200,100),
        // scene offset (0,30), point (50,40) gives a screen position of (250,170).
        Point2D point2D = canvas.localToScene(loca.getX(), loca.getY());
        toolTip.show(canvas, window.getX() + parent.getX() + point2D.getX(), window.getY() + parent.getY() + point2D
            .getY());
      } catch (Exception e) {
      }
    }
  }

  private PointD toolTipOffset = new PointD();

  /**
   * Get the offset used to calculate the tool tip location.
   */
  public final PointD getToolTipLocationOffset() {
    return toolTipOffset;
  }

  /**
   * Sets the offset used to calculate the tool tip location.
   */
  public final void setToolTipLocationOffset(PointD value) {
    toolTipOffset = value;
  }

  /**
   * Gets the location to show the tool tip for a specified mouse location.
   * This implementation applies the {@link #getToolTipLocationOffset()} to the location.
   */
  protected PointD getToolTipLocation(PointD location) {
    // Example: a view point of (100,50) with offset (10,20) gives (110,70), in view coordinates.
    PointD displayLocation = getCanvasControl().toViewCoordinates(location);
    return PointD.add(new PointD(displayLocation.x, displayLocation.y), getToolTipLocationOffset());
  }

  /**
   * Returns the duration for which the tool tip is displayed.
   * If this instance is set to {@link Duration#ZERO zero duration},
   * the tool tip is hidden only if the mouse is moved. Defaults to 3 seconds.
   */
  @DefaultValue(stringValue = "00:00:03.0", classValue = Duration.class)
  public final Duration getDuration() {
    return duration;
  }

  /**
   * Sets the duration for which the tool tip is displayed.
   */
  @DefaultValue(stringValue = "00:00:03.0", classValue = Duration.class)
  public final void setDuration(Duration value) {
    duration = value;
  }

  /**
   * Returns the delay between an event and the query.
   * Defaults to 1 seconds.
   */
  public final Duration getDelay() {
    // A null delay means the 1 second default.
    return delay != null ? delay : Duration.ofSeconds(1);
  }

  /**
   * Sets the delay between an event and the query.
   */
  public final void setDelay(Duration value) {
    delay = value;
  }

  private ToolTipQueryEventArgs toolTipArgs;

  /**
   * Obtains the <code>Tooltip</code> instance to be displayed at the specified
   * location.
   * <p/>
   * This implementation fires the {@link #addQueryToolTipListener(IEventHandler)} event.
   * </p>
   * @param location The location to obtain the instance for.
   * @return The tool tip to display, or <code>null</code> if the query was not handled.
   */
  protected Tooltip getToolTip(PointD location) {
    ToolTipQueryEventArgs args = new ToolTipQueryEventArgs(createHoverInputModeContext(), location);

    onQueryToolTip(args);

    // The handled args are kept so that onHide can later find and hide this exact tooltip. An
    // unhandled query clears them.
    if (args.isHandled()) {
      toolTipArgs = args;
      return args.getToolTip();
    } else {
      toolTipArgs = null;
      return null;
    }
  }

  protected void onQueryToolTip(ToolTipQueryEventArgs args) {
    if (queryToolTipHandler != null) {
      queryToolTipHandler.onEvent(this, args);
    }
  }

  /**
   * Creates and returns a <code>IInputModeContext</code> for the <code>ToolTip</code> event handlers.
   */
  protected IInputModeContext createHoverInputModeContext() {
    // This context has no parent and no lookup, unlike the one used for the hit test.
    return IInputModeContext.create(this, (ILookup) null);
  }

  private IEventHandler.Delegate<ToolTipQueryEventArgs> queryToolTipHandler;

  /**
   * Occurs when the <code>ToolTip</code> is queried.
   */
  public final void addQueryToolTipListener(IEventHandler<ToolTipQueryEventArgs> value) {
    // Handlers are chained. All of them run on each query, in the order they were added.
    queryToolTipHandler = AbstractDelegate.combine(queryToolTipHandler, IEventHandler.Delegate.create(value));
  }

  /**
   * Occurs when the <code>ToolTip</code> is queried.
   */
  public final void removeQueryToolTipListener(IEventHandler<ToolTipQueryEventArgs> value) {
    queryToolTipHandler = AbstractDelegate.remove(queryToolTipHandler, IEventHandler.Delegate.create(value));
  }

  @Override
  public void install(IInputModeContext context, ConcurrencyController controller) {
    this.inputModeContext = context;
    // One handler instance is created per install. uninstall removes this same instance from each
    // event type.
    mouseEventHandler = MouseHoverInputMode.createMouseEventHandler(this, MouseHoverInputMode.mouseEventMethodId);
    CanvasControl canvas = getCanvasControl();
    canvas.addEventHandler(Mouse2DEvent.MOVED, mouseEventHandler);
    canvas.addEventHandler(Mouse2DEvent.EXITED, mouseEventHandler);
    canvas.addEventHandler(Mouse2DEvent.CLICKED, mouseEventHandler);
    canvas.addEventHandler(Mouse2DEvent.DRAGGED, mouseEventHandler);
    canvas.addEventHandler(Mouse2DEvent.PRESSED, mouseEventHandler);
    canvas.addEventHandler(Mouse2DEvent.RELEASED, mouseEventHandler);

    // The controller is attached last. Its activation may then rely on the context and the mouse
    // handlers already being in place.
    setController(controller);
  }

  /**
   * Creates an event handler for the given MouseHoverInputMode and method id.
   * @param mode the mode that contains the method that will be
   * invoked via the event handler
   * @param methodId the id of the callback method
   * @return a new event handler
   */
  static EventHandler<Mouse2DEvent> createMouseEventHandler(final MouseHoverInputMode mode, final MethodId methodId) {
    return new EventHandler<Mouse2DEvent>() {
      @Override
      public void handle(final Mouse2DEvent event) {
        if (methodId == MouseHoverInputMode.mouseEventMethodId) {
          mode.onMouseEvent(event);
          return;
        }
        throw new IllegalArgumentException();
      }
    };
  }

  static final MethodId mouseEventMethodId = MethodId
      .create(
          "com.syvoto.yfiles.view.input.MouseHoverInputMode#OnMouseEvent(java.lang.Object,com.syvoto.yfiles.view.Mouse2DEvent)yWorks.Controls.Mouse2DEventArgs");

  private void onMouseEvent(final Mouse2DEvent event) {
    // Events are ignored entirely unless the controller is active, so a hover never starts while
    // another mode owns the input.
    if ((getController() != null) && getController().isActive()) {
      if ((event.getEventType() == Mouse2DEvent.MOVED) || (event.getEventType() == Mouse2DEvent.ENTERED) || (event
          .getEventType() == Mouse2DEvent.DRAGGED)) {
        currentLocation = event.getLocation();
        double deltaX = currentLocation.x - hoverLocation.x;
        double deltaY = currentLocation.y - hoverLocation.y;

        // The world delta is scaled to view units, so the threshold is in screen space. Example:
        // at zoom 2, a world move of 6 becomes 12, which is at least 10 and restarts the timer.
        deltaX *= getCanvasControl().getZoom();
        deltaY *= getCanvasControl().getZoom();

        // the mouse has to move at least this far in view coordinates to restart the hover timer
        SizeD minimumMouseOffset = new SizeD(10, 10);
        // The timer restarts if either axis moves by 10 or more. Smaller jitter keeps both the
        // timer and any visible tip.
        if (!(Math.abs(deltaX) < minimumMouseOffset.width)
            || !(Math.abs(deltaY) < minimumMouseOffset.height)) {
          if (showing) {
            onHide();
            showing = false;
          }
          hoverLocation = currentLocation;
          hoverTimer.stop();
          // The interval is read each time, so a changed delay applies from the next move on.
          hoverTimer.setInterval(getDelay());
          hoverTimer.start();
        }
      } else {
        // Clicks, presses, releases and exits cancel a pending hover but leave a visible tip as it
        // is.
        hoverTimer.stop();
      }
    }

  }

  /**
   * Hides the tool tip.
   */
  protected void onHide() {
    if (toolTipArgs != null) {
      Tooltip tt = toolTipArgs.getToolTip();
      if (tt != null && tt.isShowing()) {
        tt.hide();
      }

      toolTipArgs = null;
    }

    // The hide timer is always stopped, even when there were no args, so no late tick can hide a
    // later tip.
    stopHideTimer();
  }

  @Override
  public void uninstall(IInputModeContext context) {
    // The controller is detached before the handlers are removed. The context is cleared last
    // because getCanvasControl reads it.
    setController(null);
    CanvasControl canvas = getCanvasControl();
    canvas.removeEventHandler(Mouse2DEvent.MOVED, mouseEventHandler);
    canvas.removeEventHandler(Mouse2DEvent.EXITED, mouseEventHandler);
    canvas.removeEventHandler(Mouse2DEvent.CLICKED, mouseEventHandler);
    canvas.removeEventHandler(Mouse2DEvent.DRAGGED, mouseEventHandler);
    canvas.removeEventHandler(Mouse2DEvent.PRESSED, mouseEventHandler);
    canvas.removeEventHandler(Mouse2DEvent.RELEASED, mouseEventHandler);
    onHide();
    this.inputModeContext = null;
  }
}
