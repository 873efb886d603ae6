/*
 * Drives an overview canvas that shows all of a second, client canvas's content and lets the user
 * navigate that client from it. Listeners on the client's content rectangle and viewport keep the
 * overview zoomed to the content. They also copy the client viewport into one shared rectangle,
 * which an indicator installer draws, a move mode hit-tests and a resize handle tracks at its
 * bottom-right corner. Clicks, drags, wheel turns and keyboard commands in the overview all become
 * zoom or scroll changes on the client. Client update events start a 300 ms timer, so a burst of
 * updates causes one repaint; install saves overview control settings that uninstall restores, so
 * the two must be paired.
 */
package com.syvoto.yfiles.input;

import com.syvoto.util.EventArgs;
import com.syvoto.util.MethodId;
import com.syvoto.util.TimeSpan;
import com.syvoto.util.annotation.DefaultValue;
import com.syvoto.util.annotation.Obfuscation;
import com.syvoto.yfiles.canvas.CanvasControl;
import com.syvoto.yfiles.canvas.CanvasCursor;
import com.syvoto.yfiles.canvas.CanvasEvent;
import com.syvoto.yfiles.canvas.ICanvasContext;
import com.syvoto.yfiles.canvas.ICanvasCursor;
import com.syvoto.yfiles.canvas.ICanvasObjectGroup;
import com.syvoto.yfiles.canvas.ScrollBarVisibility;
import com.syvoto.yfiles.drawing.HitTestable;
import com.syvoto.yfiles.drawing.HitTestableHandler;
import com.syvoto.yfiles.drawing.RectangularSelectionIndicatorInstaller;
import com.syvoto.yfiles.geometry.IPoint;
import com.syvoto.yfiles.geometry.PointD;
import com.syvoto.yfiles.geometry.RectD;
import com.syvoto.yfiles.geometry.Rectangle;
import com.syvoto.yfiles.geometry.SizeD;
import com.syvoto.yfiles.model.InstallerContext;
import com.syvoto.yfiles.support.DataTemplate;
import com.syvoto.yfiles.support.DispatcherTimer;
import com.syvoto.yfiles.system.CanExecuteRoutedEventArgs;
import com.syvoto.yfiles.system.CanExecuteRoutedEventHandler;
import com.syvoto.yfiles.system.ComponentCommands;
import com.syvoto.yfiles.system.ComponentResourceKey;
import com.syvoto.yfiles.system.ExecutedRoutedEventArgs;
import com.syvoto.yfiles.system.ExecutedRoutedEventHandler;
import com.syvoto.yfiles.system.NavigationCommands;
import com.syvoto.yfiles.system.OrientedRectangleExtensions;
import com.syvoto.yfiles.system.PointExtensions;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.event.EventHandler;

@Obfuscation(stripAfterObfuscation = false, exclude = true, applyToMembers = false)
public class OverviewInputMode extends AbstractInputMode {
  /**
   * Upper bound for the overview zoom in zoomToContent, so content smaller than the overview is
   * shown at zoom 1 and never magnified.
   */
  private static final int UNIT = 1;
  /**
   * The canvas being navigated, or null when none is attached; the drag position handler reads it
   * without a null check.
   */
  private CanvasControl clientCanvas;

  /**
   * Group added to the overview control in install and removed in uninstall; uninstall calls
   * remove on it, so install must have run first.
   */
  private ICanvasObjectGroup canvasObjectGroup;
  /**
   * Mutable rectangle in client world coordinates, reshaped in place from the client viewport; the
   * indicator, the move hit test and the resize handle all read this one instance, so it must
   * never be replaced. The start value 0,0,100,100 stays until the first viewport change that
   * arrives while the mode is installed.
   */
  private final Rectangle viewportRectangle = Rectangle.create(0d, 0d, 100d, 100d);
  /**
   * Created once in the constructor so the same instance can later be removed from an old client
   * in setClientCanvas.
   */
  private final ChangeListener<RectD> viewportListener;
  /**
   * Overview control's wheel-zoom flag from before install, written back in uninstall.
   */
  private boolean savedAutoMouseWheelZoom;
  /**
   * Scroll bar policies saved in install and restored in uninstall; NEVER is only the value held
   * before the first install.
   */
  private ScrollBarVisibility savedHorizontalScrollBarPolicy = ScrollBarVisibility.NEVER;
  private ScrollBarVisibility savedVerticalScrollBarPolicy = ScrollBarVisibility.NEVER;
  /**
   * Drags the viewport rectangle; its hit test and position handler are set in the constructor.
   */
  private final MoveInputMode moveInputMode;
  /**
   * Holds only the ResizeHandle.
   */
  private final HandleInputMode handleInputMode;
  /**
   * Overview control's auto-drag flag saved in install and restored in uninstall.
   */
  private boolean savedAutoDragEnabled;
  private final ClickInputMode clickInputMode;
  /**
   * Runs the click, handle, move and keyboard modes side by side; install, uninstall, stop and
   * cancel are forwarded to it.
   */
  private final MultiplexingInputMode multiplexingInputMode;
  /**
   * Batches overview repaints: client update events start it, and it stops on its own first tick.
   */
  private final DispatcherTimer invalidationTimer;
  /**
   * Created in install and removed from the overview control in uninstall.
   */
  private EventHandler<Mouse2DEvent> mouseWheelHandler;
  /**
   * A new instance is made each time a client is attached; the field keeps the current one so it
   * can be removed when the client changes.
   */
  private EventHandler<CanvasEvent> canvasUpdatedHandler;

  /**
   * When false, client update events no longer start the repaint timer; viewport changes still
   * invalidate directly.
   */
  private boolean autoInvalidationEnabled = true;
  public final boolean isAutoInvalidationEnabled() {
    return this.autoInvalidationEnabled;
  }
  
  public final void setAutoInvalidationEnabled(boolean value) {
    this.autoInvalidationEnabled = value;
  }

  /**
   * Updates the overview canvas when the viewport changes in the view that is represented by the overview canvas.
   */
  static ChangeListener<RectD> createViewportChangeListener(final OverviewInputMode owner, final MethodId methodId) {
    return new ChangeListener<RectD>() {
      @Override
      public void changed(ObservableValue<? extends RectD> observableValue, RectD oldValue, RectD newValue) {
        // The identity check passes only for viewportChangedMethod; any other id fails with
        // IllegalArgumentException when the event fires, not when the listener is built.
        if (methodId == viewportChangedMethod) {
          owner.onViewportChanged(oldValue, newValue);
        } else {
          throw new IllegalArgumentException();
        }
      }
    };
  }

  /**
   * Identity token compared with == in the listener, so this exact static instance must be passed
   * at construction.
   */
  static final MethodId viewportChangedMethod = MethodId.create("com.syvoto.yfiles.input.OverviewInputMode#clientCanvas_ViewPortChanged(java.lang.Object,com.syvoto.util.PropertyChangeEvent)");

  /**
   * Builds the click delegate; the same identity check as in the viewport listener guards the
   * call.
   */
  static com.syvoto.util.EventHandler.Delegate<ClickEventArgs> createClickHandler(final OverviewInputMode owner, final MethodId methodId) {
    return new com.syvoto.util.EventHandler.Delegate<ClickEventArgs>(owner, methodId, new com.syvoto.util.EventHandler<ClickEventArgs>() {
      @Override
      public void onEvent(Object sender, ClickEventArgs e) {
        if (methodId == canvasClickedMethod) {
          owner.onCanvasClicked(sender, e);
        } else {
          throw new IllegalArgumentException();
        }
      }
    });
  }

  static final MethodId canvasClickedMethod = MethodId.create("com.syvoto.yfiles.input.OverviewInputMode#canvas_Mouse2DClicked(java.lang.Object,com.syvoto.yfiles.input.ClickEventArgs)yWorks.Canvas.Input.ClickEventArgs");

  /**
   * One factory serves every keyboard command; the shared handler decides from the command itself
   * what to run on the client.
   */
  static ExecutedRoutedEventHandler.Delegate createExecutedHandler(final OverviewInputMode owner, final MethodId methodId) {
    return new ExecutedRoutedEventHandler.Delegate(owner, methodId, new ExecutedRoutedEventHandler() {
      @Override
      public void execute(Object sender, ExecutedRoutedEventArgs args) {
        if (methodId == executedMoveMethod) {
          owner.executeMove(sender, args);
        } else {
          throw new IllegalArgumentException();
        }
      }
    });
  }

  static final MethodId executedMoveMethod = MethodId.create("com.syvoto.yfiles.input.OverviewInputMode#ExecutedMoveCommand(java.lang.Object,com.syvoto.yfiles.system.ExecutedRoutedEventArgs)");

  /**
   * CanExecute counterpart of the executed handler; every command registration gets its own
   * instance, all routed to canExecuteMove.
   */
  static CanExecuteRoutedEventHandler.Delegate createCanExecuteHandler(final OverviewInputMode owner, final MethodId methodId) {
    return new CanExecuteRoutedEventHandler.Delegate(owner, methodId, new CanExecuteRoutedEventHandler() {
      @Override
      public void canExecute(Object sender, CanExecuteRoutedEventArgs args) {
        if (methodId == canExecuteMoveMethod) {
          owner.canExecuteMove(sender, args);
        } else {
          throw new IllegalArgumentException();
        }
      }
    });
  }

  static final MethodId canExecuteMoveMethod = MethodId.create("com.syvoto.yfiles.input.OverviewInputMode#CanExecuteMoveCommand(java.lang.Object,com.syvoto.yfiles.system.CanExecuteRoutedEventArgs)");

  /**
   * Answers for the client canvas instead of the overview, and marks the event handled whenever a
   * Command arrives and a client is attached, even when the answer is false.
   */
  private final void canExecuteMove(Object sender, CanExecuteRoutedEventArgs args) {
    if (args.getCommand() instanceof com.syvoto.yfiles.system.Command && this.getClientCanvas() != null) {
      com.syvoto.yfiles.system.Command command = (com.syvoto.yfiles.system.Command)args.getCommand();
      // Arrow moves become page scrolls on the client: MOVE_LEFT runs SCROLL_PAGE_LEFT, and
      // likewise for the other directions; zoom, fit, update and page-scroll commands pass through
      // unchanged.
      if (command == ComponentCommands.MOVE_LEFT_COMMAND) {
        command = ComponentCommands.SCROLL_PAGE_LEFT_COMMAND;
      }

      if (command == ComponentCommands.MOVE_DOWN_COMMAND) {
        command = ComponentCommands.SCROLL_PAGE_DOWN_COMMAND;
      }

      if (command == ComponentCommands.MOVE_RIGHT_COMMAND) {
        command = ComponentCommands.SCROLL_PAGE_RIGHT_COMMAND;
      }

      if (command == ComponentCommands.MOVE_UP_COMMAND) {
        command = ComponentCommands.SCROLL_PAGE_UP_COMMAND;
      }

      args.setExecutable(command.canExecute(args.getParameter(), this.getClientCanvas()));
      args.setHandled(true);
    }

  }

  /**
   * Same remapping as canExecuteMove, but the event is marked handled only when the client accepts
   * and runs the command, so a refused command stays unhandled.
   */
  private final void executeMove(Object sender, ExecutedRoutedEventArgs args) {
    if (args.getCommand() instanceof com.syvoto.yfiles.system.Command && this.getClientCanvas() != null) {
      com.syvoto.yfiles.system.Command command = (com.syvoto.yfiles.system.Command)args.getCommand();
      if (command == ComponentCommands.MOVE_LEFT_COMMAND) {
        command = ComponentCommands.SCROLL_PAGE_LEFT_COMMAND;
      }

      if (command == ComponentCommands.MOVE_DOWN_COMMAND) {
        command = ComponentCommands.SCROLL_PAGE_DOWN_COMMAND;
      }

      if (command == ComponentCommands.MOVE_RIGHT_COMMAND) {
        command = ComponentCommands.SCROLL_PAGE_RIGHT_COMMAND;
      }

      if (command == ComponentCommands.MOVE_UP_COMMAND) {
        command = ComponentCommands.SCROLL_PAGE_UP_COMMAND;
      }

      if (command.canExecute(args.getParameter(), this.getClientCanvas())) {
        command.execute(args.getParameter(), this.getClientCanvas());
        args.setHandled(true);
      }
    }

  }

  /**
   * Wires the sub modes and listeners; no canvas is touched until setClientCanvas and install are
   * called.
   */
  public OverviewInputMode() {
    this.viewportListener = createViewportChangeListener(this, viewportChangedMethod);
    this.moveInputMode = new MoveInputMode();
    // Hits anywhere inside the viewport rectangle widened by the context's hit-test radius; the
    // point is cloned before the contains check.
    this.moveInputMode.setHitTestable(HitTestable.create(new HitTestableHandler() {
      @Override
      public boolean isHit(PointD coordinates, ICanvasContext context) {
        return OrientedRectangleExtensions.contains(viewportRectangle, coordinates.clone(), context.getHitTestRadius());
      }
    }));
    // Dragging moves the client view rather than the rectangle itself; the rectangle follows
    // through the viewport listener.
    this.moveInputMode.setPositionHandler(new ViewportPositionHandler(this));
    this.handleInputMode = new HandleInputMode();
    this.handleInputMode.addHandle(new ResizeHandle(this));
    this.clickInputMode = new ClickInputMode();
    this.clickInputMode.addClickedListener(createClickHandler(this, canvasClickedMethod));
    // Created before any client can be set, so setClientCanvas always has an instance to add and
    // remove.
    this.contentRectListener = createContentRectListener(this, contentRectChangedMethod);
    KeyboardInputMode newKeyboardInputMode = new KeyboardInputMode();
    // Every command below shares the same two handlers; MOVE commands are remapped inside them,
    // and the rest run as they are on the client.
    newKeyboardInputMode.addCommand(ComponentCommands.MOVE_LEFT_COMMAND, createExecutedHandler(this, executedMoveMethod), createCanExecuteHandler(this, canExecuteMoveMethod));
    newKeyboardInputMode.addCommand(ComponentCommands.MOVE_RIGHT_COMMAND, createExecutedHandler(this, executedMoveMethod), createCanExecuteHandler(this, canExecuteMoveMethod));
    newKeyboardInputMode.addCommand(ComponentCommands.MOVE_UP_COMMAND, createExecutedHandler(this, executedMoveMethod), createCanExecuteHandler(this, canExecuteMoveMethod));
    newKeyboardInputMode.addCommand(ComponentCommands.MOVE_DOWN_COMMAND, createExecutedHandler(this, executedMoveMethod), createCanExecuteHandler(this, canExecuteMoveMethod));
    newKeyboardInputMode.addCommand(NavigationCommands.ZOOM_COMMAND, createExecutedHandler(this, executedMoveMethod), createCanExecuteHandler(this, canExecuteMoveMethod));
    newKeyboardInputMode.addCommand(NavigationCommands.INCREASE_ZOOM_COMMAND, createExecutedHandler(this, executedMoveMethod), createCanExecuteHandler(this, canExecuteMoveMethod));
    newKeyboardInputMode.addCommand(NavigationCommands.DECREASE_ZOOM_COMMAND, createExecutedHandler(this, executedMoveMethod), createCanExecuteHandler(this, canExecuteMoveMethod));
    newKeyboardInputMode.addCommand(ComponentCommands.SCROLL_PAGE_DOWN_COMMAND, createExecutedHandler(this, executedMoveMethod), createCanExecuteHandler(this, canExecuteMoveMethod));
    newKeyboardInputMode.addCommand(ComponentCommands.SCROLL_PAGE_UP_COMMAND, createExecutedHandler(this, executedMoveMethod), createCanExecuteHandler(this, canExecuteMoveMethod));
    newKeyboardInputMode.addCommand(ComponentCommands.SCROLL_PAGE_LEFT_COMMAND, createExecutedHandler(this, executedMoveMethod), createCanExecuteHandler(this, canExecuteMoveMethod));
    newKeyboardInputMode.addCommand(ComponentCommands.SCROLL_PAGE_RIGHT_COMMAND, createExecutedHandler(this, executedMoveMethod), createCanExecuteHandler(this, canExecuteMoveMethod));
    newKeyboardInputMode.addCommand(CanvasControl.FIT_CONTENT_COMMAND, createExecutedHandler(this, executedMoveMethod), createCanExecuteHandler(this, canExecuteMoveMethod));
    newKeyboardInputMode.addCommand(CanvasControl.UPDATE_CONTENT_RECT_COMMAND, createExecutedHandler(this, executedMoveMethod), createCanExecuteHandler(this, canExecuteMoveMethod));

    this.multiplexingInputMode = new MultiplexingInputMode();
    this.multiplexingInputMode.addConcurrent(this.clickInputMode);
    // Handle and move modes get explicit priorities 10 and 20; the click and keyboard modes use
    // the default.
    this.multiplexingInputMode.addConcurrent(this.handleInputMode, 10);
    this.multiplexingInputMode.addConcurrent(this.moveInputMode, 20);
    this.multiplexingInputMode.addConcurrent(newKeyboardInputMode);
    this.invalidationTimer = new DispatcherTimer();
    // Stopped explicitly so nothing ticks before the first client update.
    this.invalidationTimer.stop();
    // With a 300 ms interval, a burst of client updates inside that window leads to one
    // invalidation.
    this.invalidationTimer.setInterval(TimeSpan.fromMilliseconds(300d));
    this.invalidationTimer.addTickListener(createTimerTickHandler(this, timerTickMethod));
  }

  static com.syvoto.util.EventHandler.Delegate<EventArgs> createTimerTickHandler(final OverviewInputMode owner, final MethodId methodId) {
    return new com.syvoto.util.EventHandler.Delegate<EventArgs>(owner, methodId, new com.syvoto.util.EventHandler<EventArgs>() {

      @Override
      public void onEvent(Object sender, EventArgs e) {
        if (methodId == timerTickMethod) {
          owner.onInvalidationTimerTick(sender, e);
        } else {
          throw new IllegalArgumentException();
        }
      }
    });
  }

  static final MethodId timerTickMethod = MethodId.create("com.syvoto.yfiles.input.OverviewInputMode#invalidationTimer_Tick(java.lang.Object,com.syvoto.util.EventArgs)System.EventArgs");

  /**
   * Starts the timer only if it is not already running, so later updates do not push the repaint
   * back; the first update of a burst decides when the tick comes.
   */
  private final void startInvalidationTimer(CanvasEvent details) {
    if (this.autoInvalidationEnabled && !this.invalidationTimer.isEnabled()) {
      this.invalidationTimer.start();
    }

  }

  /**
   * Stops first, so each start yields a single tick; the invalidation is skipped when the mode is
   * uninstalled or the client has been removed.
   */
  private final void onInvalidationTimerTick(Object sender, EventArgs e) {
    this.invalidationTimer.stop();
    if (this.isInstalled() && this.clientCanvas != null) {
      this.invalidate();
    }

    this.invalidationTimer.stop();
  }

  static EventHandler<CanvasEvent> createCanvasUpdatedHandler(final OverviewInputMode owner) {
    return new EventHandler<CanvasEvent>() {
      @Override
      public void handle(CanvasEvent canvasEvent) {
        owner.startInvalidationTimer(canvasEvent);
      }
    };
  }

  public final CanvasControl getClientCanvas() {
    return this.clientCanvas;
  }

  /**
   * Swaps clients: listeners leave the old client before the field changes and join the new one
   * after, then both handlers run once with a null old value so the overview matches the new
   * client at once. Setting the same client again does nothing.
   */
  public final void setClientCanvas(CanvasControl value) {
    if (this.clientCanvas != value) {
      if (this.clientCanvas != null) {
        this.clientCanvas.contentRectProperty().removeListener(contentRectListener);
        this.clientCanvas.viewportProperty().removeListener(viewportListener);
        this.clientCanvas.removeEventHandler(CanvasEvent.UPDATED, canvasUpdatedHandler);
      }

      this.clientCanvas = value;
      if (this.clientCanvas != null) {
        this.clientCanvas.contentRectProperty().addListener(contentRectListener);
        this.clientCanvas.viewportProperty().addListener(viewportListener);
        canvasUpdatedHandler = createCanvasUpdatedHandler(this);
        this.clientCanvas.addEventHandler(CanvasEvent.UPDATED, canvasUpdatedHandler);
        // Content first, so the overview zoom is fitted before the viewport rectangle is copied;
        // while no overview canvas is installed both calls do nothing.
        this.onContentRectChanged(null, this.clientCanvas.getContentRect());
        this.onViewportChanged(null, this.clientCanvas.getViewport());
      }

    }
  }

  /**
   * Copies the client viewport into the shared rectangle and repaints; ignored while uninstalled,
   * so a client set before install is mirrored only after its next viewport change.
   */
  private final void onViewportChanged(RectD oldValue, RectD newValue) {
    if (this.isInstalled() && this.clientCanvas != null) {
      this.viewportRectangle.reshape(newValue);
      this.invalidate();
    }
  }

  @Override
  public void install(IInputModeContext context) {
    super.install(context);
    CanvasControl control = context.getCanvasControl();
    RectangularSelectionIndicatorInstaller installer = new RectangularSelectionIndicatorInstaller(this.viewportRectangle);
    com.syvoto.yfiles.support.DataTemplate template = this.getTemplate();
    // A template set through setTemplate wins; otherwise the one stored under
    // VIEWPORT_TEMPLATE_KEY in the control's resources is used, and without one the installer's
    // default template.
    installer.setRectangleTemplate(template != null ? template : (DataTemplate)control.tryFindResource(VIEWPORT_TEMPLATE_KEY));
    this.canvasObjectGroup = control.addGroup();
    InstallerContext context1 = new InstallerContext(control);
    context1.setCanvasObjectGroup(this.canvasObjectGroup);
    installer.install(context1, this.viewportRectangle);
    this.mouseWheelHandler = createMouseWheelHandler(this, mouseWheelMethod);
    control.addEventHandler(Mouse2DEvent.WHEEL_TURNED, this.mouseWheelHandler);
    this.savedAutoMouseWheelZoom = control.isAutoMouseWheelZoomEnabled();
    this.savedHorizontalScrollBarPolicy = control.getHorizontalScrollBarPolicy();
    this.savedVerticalScrollBarPolicy = control.getVerticalScrollBarPolicy();
    control.setHorizontalScrollBarPolicy(ScrollBarVisibility.HIDDEN);
    control.setVerticalScrollBarPolicy(ScrollBarVisibility.HIDDEN);
    control.setAutoMouseWheelZoomEnabled(false);
    this.savedAutoDragEnabled = control.isAutoDragEnabled();
    control.setAutoDragEnabled(false);
    this.multiplexingInputMode.install(context);
  }

  static EventHandler<Mouse2DEvent> createMouseWheelHandler(final OverviewInputMode owner, final MethodId methodId) {
    return new EventHandler<Mouse2DEvent>() {
      @Override
      public void handle(Mouse2DEvent mouse2DEvent) {
        if (methodId == mouseWheelMethod) {
          owner.onMouseWheel(mouse2DEvent);
        } else {
          throw new IllegalArgumentException();
        }
      }
    };
  }
  
  static final MethodId mouseWheelMethod = MethodId.create("com.syvoto.yfiles.input.OverviewInputMode#CanvasMouseWheel(java.lang.Object,com.syvoto.yfiles.input.Mouse2DEvent)");

  /**
   * One notch is 120 delta units and partial notches are truncated: a delta of 240 gives z = 2 and
   * zooms the client in by the factor squared, -120 zooms out by the factor once, and 60 gives z =
   * 0 and does nothing. It checks this mode's flag, not the overview control's, which install has
   * turned off.
   */
  private final void onMouseWheel(Mouse2DEvent e) {
    int z = (int)(e.getWheelDelta() / 120d);
    if (z != 0 && this.isAutoMouseWheelZoomEnabled() && this.getClientCanvas() != null) {
      if (z > 0) {
        double factor = Math.pow(this.getClientCanvas().getMouseWheelZoomFactor(), (double)z);
        NavigationCommands.INCREASE_ZOOM_COMMAND.execute(factor, this.getClientCanvas());
      } else {
        double factor = Math.pow(this.getClientCanvas().getMouseWheelZoomFactor(), (double)(-z));
        NavigationCommands.DECREASE_ZOOM_COMMAND.execute(factor, this.getClientCanvas());
      }
    }

  }

  /**
   * Centers the client on the clicked point; the location is in overview world coordinates, which
   * match the client's because the viewport rectangle is copied from it unchanged.
   */
  private final void onCanvasClicked(Object sender, ClickEventArgs e) {
    if (this.clientCanvas != null) {
      this.clientCanvas.setCenter(e.getLocation());
    }

  }

  @Override
  public boolean stop() {
    return this.multiplexingInputMode.stop() & super.stop();
  }

  @Override
  public void cancel() {
    // Sub modes first, then this mode.
    this.multiplexingInputMode.cancel();
    super.cancel();
  }

  /**
   * Optional visual for the viewport rectangle; it is read only in install, so a later change
   * takes effect at the next install.
   */
  private DataTemplate template;
  
  public final com.syvoto.yfiles.support.DataTemplate getTemplate() {
    return this.template;
  }
  
  public final void setTemplate(com.syvoto.yfiles.support.DataTemplate value) {
    this.template = value;
  }

  /**
   * Controls whether wheel turns over the overview zoom the client canvas.
   */
  private boolean autoMouseWheelZoomEnabled = true;
  
  @DefaultValue(booleanValue = true, valueType = DefaultValue.ValueType.BOOLEAN_TYPE)
  public final boolean isAutoMouseWheelZoomEnabled() {
    return this.autoMouseWheelZoomEnabled;
  }
  
  @DefaultValue(booleanValue = true, valueType = DefaultValue.ValueType.BOOLEAN_TYPE)
  public final void setAutoMouseWheelZoomEnabled(boolean value) {
    this.autoMouseWheelZoomEnabled = value;
  }

  /**
   * The ComponentResourceKey of the template that defines the viewport rectangle visualization.
   */
  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  public static final ComponentResourceKey VIEWPORT_TEMPLATE_KEY = new ComponentResourceKey(OverviewInputMode.class, "ViewportTemplateKey");

  @Override
  public void uninstall(IInputModeContext context) {
    this.multiplexingInputMode.uninstall(context);
    this.canvasObjectGroup.remove();
    this.canvasObjectGroup = null;
    CanvasControl control = context.getCanvasControl();
    control.setAutoMouseWheelZoomEnabled(this.savedAutoMouseWheelZoom);
    control.removeEventHandler(Mouse2DEvent.WHEEL_TURNED, this.mouseWheelHandler);
    control.setVerticalScrollBarPolicy(this.savedVerticalScrollBarPolicy);
    control.setHorizontalScrollBarPolicy(this.savedHorizontalScrollBarPolicy);
    control.setAutoDragEnabled(this.savedAutoDragEnabled);
    super.uninstall(context);
  }

  /**
   * Refits the overview to the client's content whenever that content changes; any pending repaint
   * tick is dropped.
   */
  private final void onContentRectChanged(RectD oldValue, RectD newValue) {
    if (this.getCanvas() != null && this.clientCanvas != null) {
      this.zoomToContent(newValue);
    }

    this.invalidationTimer.stop();
  }

  /**
   * Leaves a 5 unit margin on each side. Example: an overview of 210 x 110 with content 400 x 100
   * at (0, 0) gives scaleX 0.5, scaleY 1, zoom 0.5, centered on (200, 50); content of 50 x 50
   * gives zoom 1 rather than 2 because of UNIT.
   */
  private final void zoomToContent(RectD rect) {
    double scaleX = (this.getCanvas().getSize().width - 10d) / rect.width;
    double scaleY = (this.getCanvas().getSize().height - 10d) / rect.height;
    double scale = Math.min(UNIT, Math.min(scaleX, scaleY));
    this.getCanvas().setZoom(scale);
    this.getCanvas().setCenter(new PointD(rect.x + rect.width * 0.5d, rect.y + rect.height * 0.5d));
  }

  /**
   * Created in the constructor; removed from the old client and added to the new one in
   * setClientCanvas.
   */
  private ChangeListener<RectD> contentRectListener;

  static ChangeListener<RectD> createContentRectListener(final OverviewInputMode owner, final MethodId methodId) {
    return new ChangeListener<RectD>() {
      @Override
      public void changed(ObservableValue<? extends RectD> observableValue, RectD oldValue, RectD newValue) {
        if (methodId == contentRectChangedMethod) {
          owner.onContentRectChanged(oldValue, newValue);
        } else {
          throw new IllegalArgumentException();
        }
      }
    };
  }

  static final MethodId contentRectChangedMethod = MethodId.create("com.syvoto.yfiles.input.OverviewInputMode#clientCanvas_ContentRectChanged(java.lang.Object,com.syvoto.util.EventArgs)");

  /**
   * Specialized ResizeHandle for this OverviewInputMode.
   * This handle will be located in the bottom right corner of the ViewportRectangle and allows re-zooming of the
   * main canvas by dragging.
   */
  private static class ResizeHandle implements IHandle, IPoint {
    /**
     * The handle reads the viewport rectangle and the client canvas through this owner.
     */
    private final OverviewInputMode owner;

    public ResizeHandle(OverviewInputMode control) {
      this.owner = control;
    }

    /**
     * Returns itself, so its position is always recomputed from the current viewport rectangle.
     */
    @Override
    public final IPoint getLocation() {
      return this;
    }

    @Override
    public final HandleType getType() {
      return HandleType.RESIZE;
    }

    @Override
    public final ICanvasCursor getCursor() {
      return CanvasCursor.getSizeNWSE();
    }

    @Override
    public final void initializeDrag(IInputModeContext context) {
      // ignored
    }

    @Override
    public final boolean handleMove(IInputModeContext context, PointD oldLocation, PointD newLocation) {
      if(this.owner.clientCanvas != null) {
        double realWidth = Math.abs(newLocation.x - this.owner.clientCanvas.getCenter().x) * 2;
        double realHeight = Math.abs(newLocation.y - this.owner.clientCanvas.getCenter().y) * 2;
        SizeD size = this.owner.getClientCanvas().getSize();
        double minZoom = Math.min(size.width / realWidth, size.height / realHeight);
        this.owner.clientCanvas.setLimitedZoom(minZoom);
        return true;
      } else {
        return false;
      }
    }

    /**
     * Nothing is restored on cancel; the client keeps the zoom reached during the drag.
     */
    @Override
    public final void cancelDrag(IInputModeContext context, PointD originalLocation) {

    }

    @Override
    public final void dragFinished(IInputModeContext context, PointD originalLocation, PointD newLocation) {

    }

    @Override
    public final double getX() {
      // Bottom-right corner of the viewport rectangle, so the handle follows the client viewport.
      return this.owner.viewportRectangle.getX() + this.owner.viewportRectangle.getWidth();
    }

    @Override
    public final double getY() {
      return this.owner.viewportRectangle.getY() + this.owner.viewportRectangle.getHeight();
    }

    @Override
    public PointD toPointD() {
      return PointExtensions.toPointD(this);
    }
  }

  /**
   * Moves the client canvas's viewport by dragging the ViewportRectangle.
   */
  private static class ViewportPositionHandler implements IPositionHandler, IPoint {
    private final OverviewInputMode owner;

    /**
     * Client zoom, view point and center saved in initializeDrag; the center is the base for
     * moves, and the other two restore the view on cancel.
     */
    private double savedZoom;
    private PointD savedViewPoint = new PointD();
    private PointD savedCenter = new PointD();

    public ViewportPositionHandler(OverviewInputMode control) {
      this.owner = control;
    }

    @Override
    public final IPoint getLocation()
    {
      return this;
    }

    @Override
    public final void initializeDrag(IInputModeContext context)
    {
      // Assumes a client canvas is attached; nothing here checks for null.
      this.savedZoom = this.owner.clientCanvas.getZoom();
      this.savedViewPoint = this.owner.clientCanvas.getViewPoint();
      this.savedCenter = this.owner.clientCanvas.getCenter();
    }

    @Override
    public final boolean handleMove(IInputModeContext context, PointD oldLocation, PointD newLocation) {
      // Offsets the center saved at drag start by newLocation minus oldLocation, keeps the current
      // viewport size, and lets the client's viewport limiter clamp the result.
      RectD oldViewport = this.owner.clientCanvas.getViewport();
      PointD newCenter = PointD.add(savedCenter, PointD.subtract(newLocation, oldLocation));
      RectD newViewport = RectD.fromCenter(newCenter, oldViewport.getSize());
      // Given a clone so newViewport stays intact for the comparison below.
      RectD limitedViewport = this.owner.clientCanvas.getViewportLimiter().limitViewport(this.owner.clientCanvas, newViewport.clone());
      if(RectD.notEquals(limitedViewport, newViewport)) {
        // the limiter restricted the viewport, so zoom to the limited one
        this.owner.clientCanvas.zoomTo(limitedViewport.clone());
        // report a move only if the viewport actually changed
        return RectD.notEquals(oldViewport, this.owner.clientCanvas.getViewport());
      } else {
        // Nothing was clamped, so a plain recenter keeps the zoom and counts as a move.
        this.owner.clientCanvas.setCenter(newCenter);
        return true;
      }
    }

    @Override
    public final void cancelDrag(IInputModeContext context, PointD originalLocation)
    {
      // Puts back the zoom and view point saved at drag start.
      this.owner.clientCanvas.setZoom(this.savedZoom);
      this.owner.clientCanvas.setViewPoint(this.savedViewPoint.clone());
    }

    @Override
    public final void dragFinished(IInputModeContext context, PointD originalLocation, PointD newLocation)
    {

    }

    @Override
    public final void setPosition(PointD coordinates)
    {
      // Moves the client to the given point at its current zoom.
      this.owner.clientCanvas.zoomTo(coordinates, this.owner.clientCanvas.getZoom());
    }

    @Override
    public final double getX()
    {
      // The handler's location is the client center, read live on each call.
      return this.owner.clientCanvas.getCenter().x;
    }

    @Override
    public final double getY() {
      return this.owner.clientCanvas.getCenter().y;
    }

    @Override
    public PointD toPointD()
    {
      return PointExtensions.toPointD(this);
    }
  }
}
