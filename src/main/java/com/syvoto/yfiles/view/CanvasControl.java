/*
 * Displays canvas objects from a CanvasModel in a JavaFX control that can be zoomed and scrolled,
 * with a CanvasRenderer drawing them. It also turns raw JavaFX mouse, touch, key and scroll events
 * into Mouse2DEvent and Touch2DEvent notifications and into navigation command calls. The view
 * state is a stored view point, which is the top-left world coordinate, together with a clamped
 * zoom. View point changes run listeners that recompute the scroll area, the viewport property and
 * the scroll bars and then call invalidate; a zoom change recenters the view point so that the
 * world point at the center stays put. invalidate merges repeated requests into one
 * Platform.runLater pass of updateImmediately, which positions the world group and renders it.
 * Navigation commands are bound once per class in the static initializer and dispatched by
 * MethodId to static handlers; many methods also read the static alternateFlow switch and take
 * extra branches when it is set.
 */
package com.syvoto.yfiles.view;

import com.syvoto.yfiles.algorithms.GraphObject;
import com.syvoto.yfiles.geometry.InsetsD;
import com.syvoto.yfiles.geometry.PointD;
import com.syvoto.yfiles.geometry.PointExtensions;
import com.syvoto.yfiles.geometry.RectD;
import com.syvoto.yfiles.geometry.RectangleExtensions;
import com.syvoto.yfiles.geometry.SizeD;
import com.syvoto.yfiles.graph.AbstractContextLookupChainLink;
import com.syvoto.yfiles.graph.CallbackLookup;
import com.syvoto.yfiles.graph.IContextLookup;
import com.syvoto.yfiles.graph.IContextLookupChainLink;
import com.syvoto.yfiles.graph.ILookup;
import com.syvoto.yfiles.graph.ILookupDecorator;
import com.syvoto.yfiles.graph.LookupChain;
import com.syvoto.yfiles.graph.LookupExtensions;
import com.syvoto.yfiles.graphml.DefaultValue;
import com.syvoto.yfiles.graphml.XmlConvert;
import com.syvoto.yfiles.utils.AbstractDelegate;
import com.syvoto.yfiles.utils.DurationExtensions;
import com.syvoto.yfiles.utils.ExceptionHelper;
import com.syvoto.yfiles.utils.FlagsEnum;
import com.syvoto.yfiles.utils.IEnumerable;
import com.syvoto.yfiles.utils.IEventArgs;
import com.syvoto.yfiles.utils.IEventHandler;
import com.syvoto.yfiles.utils.IListEnumerable;
import com.syvoto.yfiles.utils.IStruct;
import com.syvoto.yfiles.utils.Internal;
import com.syvoto.yfiles.utils.IterableExtensions;
import com.syvoto.yfiles.utils.LocaleHelper;
import com.syvoto.yfiles.utils.MethodId;
import com.syvoto.yfiles.utils.NumberExtensions;
import com.syvoto.yfiles.utils.Obfuscation;
import com.syvoto.yfiles.utils.PropertyChangedEventArgs;
import com.syvoto.yfiles.view.input.CanExecuteRoutedEventArgs;
import com.syvoto.yfiles.view.input.CommandManager;
import com.syvoto.yfiles.view.input.ConcurrencyController;
import com.syvoto.yfiles.view.input.ExecutedRoutedEventArgs;
import com.syvoto.yfiles.view.input.ICommand;
import com.syvoto.yfiles.view.input.IEventRecognizer;
import com.syvoto.yfiles.view.input.IInputMode;
import com.syvoto.yfiles.view.input.IInputModeContext;

import java.time.Duration;
import java.time.Instant;
import java.util.ArrayList;
import java.util.List;
import java.util.Stack;
import java.util.function.Predicate;

import javafx.application.Platform;
import javafx.beans.WeakListener;
import javafx.beans.binding.Bindings;
import javafx.beans.property.BooleanProperty;
import javafx.beans.property.DoubleProperty;
import javafx.beans.property.IntegerProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.ObjectPropertyBase;
import javafx.beans.property.ReadOnlyDoubleProperty;
import javafx.beans.property.ReadOnlyDoubleWrapper;
import javafx.beans.property.ReadOnlyIntegerProperty;
import javafx.beans.property.ReadOnlyIntegerWrapper;
import javafx.beans.property.ReadOnlyObjectPropertyBase;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleDoubleProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.collections.ObservableList;
import javafx.event.Event;
import javafx.event.EventHandler;
import javafx.event.EventTarget;
import javafx.geometry.NodeOrientation;
import javafx.geometry.Orientation;
import javafx.geometry.Point2D;
import javafx.scene.Cursor;
import javafx.scene.Group;
import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.control.Control;
import javafx.scene.control.ScrollBar;
import javafx.scene.control.ScrollPane;
import javafx.scene.control.Skin;
import javafx.scene.input.DragEvent;
import javafx.scene.input.KeyEvent;
import javafx.scene.input.MouseDragEvent;
import javafx.scene.input.MouseEvent;
import javafx.scene.input.ScrollEvent;
import javafx.scene.input.TouchEvent;
import javafx.scene.layout.StackPane;
import javafx.scene.paint.Color;
import javafx.scene.shape.Rectangle;
import javafx.scene.text.Font;
import javafx.scene.text.Text;
import javafx.scene.transform.Transform;
import javafx.scene.transform.Translate;

/**
 * The CanvasControl is the JavaFX control that displays {@link ICanvasObject canvas objects}
 * organized in {@link ICanvasObjectGroup groups} and provides zooming, scrolling and input handling.
 * <p>
 * The content is rendered lazily: after the content changed, the control has to be
 * {@link #invalidate() invalidated}, which schedules an update on the JavaFX application thread.
 * </p>
 * @see IInputMode
 * @see ICanvasObject
 * @see ICanvasObjectGroup
 */
@Obfuscation( stripAfterObfuscation = false, exclude = true, applyToMembers = false )
public class CanvasControl extends Control implements ILookup {

  /**
   * Whether keyboard input events that reach this control are redirected to this control.
   * @see #setAllKeyboardInputCapturingEnabled(boolean)
   * @see #isAllKeyboardInputCapturingEnabled()
   */
  private boolean allKeyboardInputCapturing;

  /**
   * Whether mouse and touch events of the content are captured by this control.
   * @see #setAllPointerInputCapturingEnabled(boolean)
   * @see #isAllPointerInputCapturingEnabled()
   */
  private boolean allPointerInputCapturing;

  /**
   * Switches the alternative control flow paths of this class.
   */
  public static boolean alternateFlow;

  /**
   * Switch the alternative control flow paths of the other classes of this package, which read
   * them under these names.
   */
  public static boolean controlFlowFlag;
  public static boolean fallThroughFlag;
  public static boolean controlFlag;
  public static boolean interrupted;

  /**
   * Each MethodId names one static command handler. The delegates built by createExecutedDelegate
   * and createCanExecuteDelegate compare the id they were given with these constants by reference
   * (==), so a delegate must be built from one of these exact instances; an equal but distinct
   * MethodId would reach the IllegalArgumentException branch when invoked.
   */
  static final MethodId fitContentId = MethodId.create(
      "com.syvoto.yfiles.view.CanvasControl#OnFitContentCommandExecuted(java.lang.Object,com.syvoto.yfiles.view.input.ExecutedRoutedEventArgs)yWorks.Controls.Input.ExecutedRoutedEventArgs");

  static final MethodId updateContentRectId = MethodId.create(
      "com.syvoto.yfiles.view.CanvasControl#OnUpdateContentRectCommandExecuted(java.lang.Object,com.syvoto.yfiles.view.input.ExecutedRoutedEventArgs)yWorks.Controls.Input.ExecutedRoutedEventArgs");

  static final MethodId increaseZoomId = MethodId.create(
      "com.syvoto.yfiles.view.CanvasControl#OnIncreaseZoomCommandExecuted(java.lang.Object,com.syvoto.yfiles.view.input.ExecutedRoutedEventArgs)yWorks.Controls.Input.ExecutedRoutedEventArgs");

  static final MethodId canExecuteNavigationId = MethodId.create(
      "com.syvoto.yfiles.view.CanvasControl#CanExecuteNavigationCommand(java.lang.Object,com.syvoto.yfiles.view.input.CanExecuteRoutedEventArgs)yWorks.Controls.Input.CanExecuteRoutedEventArgs");

  static final MethodId zoomId = MethodId.create(
      "com.syvoto.yfiles.view.CanvasControl#OnZoomCommandExecuted(java.lang.Object,com.syvoto.yfiles.view.input.ExecutedRoutedEventArgs)yWorks.Controls.Input.ExecutedRoutedEventArgs");

  static final MethodId decreaseZoomId = MethodId.create(
      "com.syvoto.yfiles.view.CanvasControl#OnDecreaseZoomCommandExecuted(java.lang.Object,com.syvoto.yfiles.view.input.ExecutedRoutedEventArgs)yWorks.Controls.Input.ExecutedRoutedEventArgs");

  /**
   * This one id serves all four page-scroll commands; onScrollCommandExecuted tells them apart by
   * comparing args.getCommand() against each scroll command.
   */
  static final MethodId scrollId = MethodId.create(
      "com.syvoto.yfiles.view.CanvasControl#OnScrollCommandExecuted(java.lang.Object,com.syvoto.yfiles.view.input.ExecutedRoutedEventArgs)yWorks.Controls.Input.ExecutedRoutedEventArgs");


  /**
   * Represents the visible portion of the {@link CanvasControl} in world
   * coordinates.
   */
  private ReadOnlyStructProperty<RectD> viewport;
  /**
   * Holds the root group and the world group and answers render-order questions. It is created in
   * the constructor before the renderer, which is built from it, and PadLookupLink also hands it
   * out for lookups.
   */
  private CanvasModel canvasModel;
  /**
   * Renders the model into the world group and answers the hit tests that every hitElementsAt
   * overload and getCanvasObjects(PointD) end in; it also exports content and maps canvas objects
   * to their visuals.
   */
  private CanvasRenderer renderer;
  /**
   * Returned by getCanvasContext and passed to bounds providers by getBounds and the ZOOM command;
   * it reads the zoom and hit test radius live from this control, so it never holds stale values.
   */
  private CanvasContext2 canvasContext;
  /**
   * Hit test radius in view coordinates.
   */
  private DoubleProperty hitTestRadius = new SimpleDoubleProperty(this, "hitTestRadius", 3.0);
  /**
   * Shared by every frame: updateImmediately overwrites its world bounds and scale with the
   * current viewport and zoom before building a render context. createRenderContext uses its own
   * separate configurator instead.
   */
  private ContextConfigurator contextConfigurator;
  /**
   * A flags value that onMouse2DWheelTurned tests with and(). It is ZOOM by default and is
   * switched to NONE by ScrollAnimationState while a scroll animation runs, then restored.
   */
  private ObjectProperty<MouseWheelBehaviors> mouseWheelBehavior = new SimpleObjectProperty<MouseWheelBehaviors>(this, "mouseWheelBehavior", MouseWheelBehaviors.ZOOM);

  /**
   * Returns the mouseWheelBehavior.
   */
  @DefaultValue(valueType = DefaultValue.ValueType.ENUM_TYPE, classValue = MouseWheelBehaviors.class, stringValue = "ZOOM")
  public final MouseWheelBehaviors getMouseWheelBehavior() {
      return mouseWheelBehavior.get();
  }

  /**
   * Sets the mouseWheelBehavior.
   */
  @DefaultValue(valueType = DefaultValue.ValueType.ENUM_TYPE, classValue = MouseWheelBehaviors.class, stringValue = "ZOOM")
  public final void setMouseWheelBehavior(MouseWheelBehaviors value) {
    mouseWheelBehavior.set(value);
  }

  /**
   * If this recognizer does not recognize a wheel event, mouseWheelZoom calls zoomAround at the
   * pointer location, so the world point under the pointer stays in place. If it does, the wheel
   * goes through INCREASE_ZOOM or DECREASE_ZOOM, which keep the view center. The constructor sets
   * SHORTCUT_PRESSED. mouseWheelZoom calls it without a null check, so it must be non-null while
   * wheel zooming is active.
   */
  private ObjectProperty<IEventRecognizer> centerZoomEventRecognizer = new SimpleObjectProperty<IEventRecognizer>(
      this, "centerZoomEventRecognizer", null);

  /**
   * Specifies the behavior of the mouse wheel: scrolling, zooming and whether this
   * only happens when the control has the focus.
   */
  @Obfuscation( stripAfterObfuscation = false, exclude = true )
  public final ObjectProperty<MouseWheelBehaviors> mouseWheelBehaviorProperty() {
    return mouseWheelBehavior;
  }

  /**
   * The recognizer that decides whether the mouse wheel zooms around the center of the view
   * instead of the mouse location.
   */
  @Obfuscation( stripAfterObfuscation = false, exclude = true )
  public final ObjectProperty<IEventRecognizer> centerZoomEventRecognizerProperty() {
    return centerZoomEventRecognizer;
  }

  /**
   * Gets the value of the {@link #centerZoomEventRecognizerProperty() CenterZoomEventRecognizer}
   * property.
   */
  @Obfuscation( stripAfterObfuscation = false, exclude = true )
  public final IEventRecognizer getCenterZoomEventRecognizer() {
    return centerZoomEventRecognizer.get();
  }

  /**
   * Sets the value of the {@link #centerZoomEventRecognizerProperty() CenterZoomEventRecognizer}
   * property.
   */
  @Obfuscation( stripAfterObfuscation = false, exclude = true )
  public final void setCenterZoomEventRecognizer( IEventRecognizer value ) {
    centerZoomEventRecognizer.set( value );
  }

  /**
   * With AS_NEEDED the bar shows only when updateScrollBarsCore finds a scrollable range that
   * leaves a thumb shorter than the track. ALWAYS shows it, disabled if there is nothing to
   * scroll. NEVER hides it. A listener registered in the constructor calls updateScrollBars on
   * each change.
   */
  private ObjectProperty<ScrollPane.ScrollBarPolicy> verticalScrollBarPolicy = new SimpleObjectProperty<ScrollPane.ScrollBarPolicy>(
      this, "verticalScrollBarPolicy", ScrollPane.ScrollBarPolicy.AS_NEEDED);

  @DefaultValue(valueType = DefaultValue.ValueType.ENUM_TYPE, classValue = ScrollPane.ScrollBarPolicy.class, stringValue = "AS_NEEDED")
  public ScrollPane.ScrollBarPolicy getVerticalScrollBarPolicy() {
    return verticalScrollBarPolicy.get();
  }

  @DefaultValue(valueType = DefaultValue.ValueType.ENUM_TYPE, classValue = ScrollPane.ScrollBarPolicy.class, stringValue = "AS_NEEDED")
  public void setVerticalScrollBarPolicy( ScrollPane.ScrollBarPolicy value) {
    verticalScrollBarPolicy.set(value);
  }

  /**
   * Same meaning as the vertical policy, for the bar at the bottom. ScrollAnimation receives this
   * policy, and ScrollAnimationState sets it to NEVER for the duration of animations.
   */
  private ObjectProperty<ScrollPane.ScrollBarPolicy> horizontalScrollBarPolicy = new SimpleObjectProperty<ScrollPane.ScrollBarPolicy>(
      this, "horizontalScrollBarPolicy", ScrollPane.ScrollBarPolicy.AS_NEEDED);

  @DefaultValue(valueType = DefaultValue.ValueType.ENUM_TYPE, classValue = ScrollPane.ScrollBarPolicy.class, stringValue = "AS_NEEDED")
  public ScrollPane.ScrollBarPolicy getHorizontalScrollBarPolicy() {
    return horizontalScrollBarPolicy.get();
  }

  @DefaultValue(valueType = DefaultValue.ValueType.ENUM_TYPE, classValue = ScrollPane.ScrollBarPolicy.class, stringValue = "AS_NEEDED")
  public void setHorizontalScrollBarPolicy(ScrollPane.ScrollBarPolicy value) {
    horizontalScrollBarPolicy.set(value);
  }


  /**
   * Registers the navigation commands for the CanvasControl.
   */
  static {
    // FIT_CONTENT and UPDATE_CONTENT_RECT are registered without a can-execute handler. The zoom
    // and page-scroll commands use canExecuteNavigationCommand, so whether they can run on a
    // control depends on isNavigationCommandsEnabled.
    CommandManager.registerClassCommandBinding(CanvasControl.class, ICommand.FIT_CONTENT,
        createExecutedDelegate(fitContentId), (IEventHandler) null);
    CommandManager.registerClassCommandBinding(CanvasControl.class, ICommand.UPDATE_CONTENT_RECT,
        createExecutedDelegate(updateContentRectId),
        (IEventHandler) null);
    CommandManager.registerClassCommandBinding(CanvasControl.class, ICommand.INCREASE_ZOOM,
        createExecutedDelegate(increaseZoomId),
        createCanExecuteDelegate(canExecuteNavigationId));
    CommandManager.registerClassCommandBinding(CanvasControl.class, ICommand.ZOOM,
        createExecutedDelegate(zoomId),
        createCanExecuteDelegate(canExecuteNavigationId));
    CommandManager.registerClassCommandBinding(CanvasControl.class, ICommand.DECREASE_ZOOM,
        createExecutedDelegate(decreaseZoomId),
        createCanExecuteDelegate(canExecuteNavigationId));
    CommandManager.registerClassCommandBinding(CanvasControl.class, ICommand.SCROLL_PAGE_DOWN,
        createExecutedDelegate(scrollId),
        createCanExecuteDelegate(canExecuteNavigationId));
    CommandManager.registerClassCommandBinding(CanvasControl.class, ICommand.SCROLL_PAGE_UP,
        createExecutedDelegate(scrollId),
        createCanExecuteDelegate(canExecuteNavigationId));
    CommandManager.registerClassCommandBinding(CanvasControl.class, ICommand.SCROLL_PAGE_LEFT,
        createExecutedDelegate(scrollId),
        createCanExecuteDelegate(canExecuteNavigationId));
    CommandManager.registerClassCommandBinding(CanvasControl.class, ICommand.SCROLL_PAGE_RIGHT,
        createExecutedDelegate(scrollId),
        createCanExecuteDelegate(canExecuteNavigationId));
  }

  /**
   * Wraps one static executed-handler in an event delegate identified by methodId. The inner
   * handler picks the target by comparing identities with the constants above. An unknown id is
   * only noticed when the delegate is invoked, and then it throws IllegalArgumentException.
   */
  static IEventHandler.Delegate<ExecutedRoutedEventArgs> createExecutedDelegate(
      final MethodId methodId) {
    return new IEventHandler.Delegate<ExecutedRoutedEventArgs>(null, methodId,
        new IEventHandler<ExecutedRoutedEventArgs>() {
          @Override
          public void onEvent(
              Object s,
              ExecutedRoutedEventArgs a) {
            if (methodId == scrollId) {
              CanvasControl.onScrollCommandExecuted(s, a);
            } else if (methodId == decreaseZoomId) {
              CanvasControl.onDecreaseZoomCommandExecuted(s, a);
            } else if (methodId == zoomId) {
              CanvasControl.onZoomCommandExecuted(s, a);
            } else if (methodId == increaseZoomId) {
              CanvasControl.onIncreaseZoomCommandExecuted(s, a);
            } else if (methodId == updateContentRectId) {
              CanvasControl.onUpdateContentRectCommandExecuted(s, a);
            } else if (methodId == fitContentId) {
              CanvasControl.onFitContentCommandExecuted(s, a);
            } else {
              throw new java.lang.IllegalArgumentException();
            }
          }
        });
  }

  /**
   * Same scheme as createExecutedDelegate. The one accepted id is canExecuteNavigationId; any
   * other id throws IllegalArgumentException on invocation.
   */
  static IEventHandler.Delegate<CanExecuteRoutedEventArgs> createCanExecuteDelegate(
      final MethodId methodId) {
    return new IEventHandler.Delegate<CanExecuteRoutedEventArgs>(null, methodId,
        new IEventHandler<CanExecuteRoutedEventArgs>
            () {
          @Override
          public void onEvent(
              Object s,
              CanExecuteRoutedEventArgs a) {
            if (methodId == canExecuteNavigationId) {
              CanvasControl.canExecuteNavigationCommand(s, a);
            } else {
              throw new java.lang.IllegalArgumentException();
            }
          }
        });
  }

  /**
   * Scrolls by pages. Each command sets a unit direction, the x part is flipped for right-to-left
   * orientation, and an optional Double or numeric String parameter scales it. The result is
   * multiplied by the visible world size. Example: SCROLL_PAGE_DOWN with parameter 0.5, available
   * height 600 and zoom 2 moves the view point down by 0.5 * 600 / 2 = 150 world units, before the
   * viewport limiter clamps it.
   */
  private static void onScrollCommandExecuted( Object sender, ExecutedRoutedEventArgs args )
  {
    Object o;
    // Finds the control through the routed event source, not through the sender. If the source is
    // not a CanvasControl, nothing happens and the command stays unhandled.
    CanvasControl canvas = ((o = args.getSource()) instanceof CanvasControl ? (CanvasControl) o : null);
    if (canvas != null) {
      double x = 0, y = 0;
      if (args.getCommand() == ICommand.SCROLL_PAGE_DOWN) {
        y = 1;
      } else if (args.getCommand() == ICommand.SCROLL_PAGE_UP) {
        y = -1;
      } else if (args.getCommand() == ICommand.SCROLL_PAGE_LEFT) {
        x = -1;
      } else if (args.getCommand() == ICommand.SCROLL_PAGE_RIGHT) {
        x = 1;
      }

      // In right-to-left layouts page left and page right swap, so that each moves the view in its
      // visual direction.
      if ( canvas.getEffectiveNodeOrientation() == NodeOrientation.RIGHT_TO_LEFT )
      {
        x *= -1;
      }

      // A Double parameter is a fraction or a multiple of a page; a negative value reverses the
      // direction.
      if ( args.getParameter() instanceof Double )
      {
        double factor = ( Double ) args.getParameter();
        x *= factor;
        y *= factor;
      }
      else if ( args.getParameter() instanceof String )
      {
        try {
          double factor = XmlConvert.toDouble( ( String ) args.getParameter() );
          x *= factor;
          y *= factor;
        } catch (Throwable ignored) {
          // an unparsable factor leaves the scroll distance unchanged
        }
      }
      // A factor of 0 leaves both directions at zero, so no scrolling happens and the command is
      // not marked handled.
      if (x != 0 || y != 0) {
        // One page in world units: the available width, which excludes a visible vertical bar,
        // divided by the zoom.
        double dx = x * (canvas.getAvailableWidth() / canvas.getZoom());
        double dy = y * (canvas.getAvailableHeight() / canvas.getZoom());
        PointD p = canvas.getViewPoint();
        PointD np = new PointD(p.x + dx, p.y + dy);
        // The animated path limits a viewport of the inner size first and derives the target zoom
        // from the limited result. The limiter may resize the viewport, and the animation then
        // changes the zoom along with the position; an unchanged size gives back the current zoom.
        if (canvas.isScrollCommandAnimationEnabled()) {
          // animate the scroll gesture
          RectD viewport = new RectD(np, SizeD.div(canvas.getInnerSize(), canvas.getZoom()));
          RectD limitedViewport = canvas.getViewportLimiter().limitViewport(canvas, viewport);
          double zoom = Math.max(
              canvas.getAvailableWidth() / limitedViewport.width,
              canvas.getAvailableHeight() / limitedViewport.height);
          // avoid small animations that are not noticeable
          if (Math.abs(zoom / canvas.getZoom() - 1) > 0.001 ||
              PointExtensions.distanceTo(limitedViewport, canvas.getViewPoint()) * canvas.getZoom() > 1) {
            // Starts an animation only if the relative zoom change exceeds 0.001, or if the
            // distance between the limited viewport and the current view point exceeds one view
            // pixel.
            canvas.animateScrollTo(limitedViewport.getTopLeft(), zoom);
          }
          // Marked handled even when the change was too small to animate, so with alternateFlow
          // unset the immediate path below is skipped.
          args.setHandled(true);
          if (!alternateFlow) {
            return;
          }
        }
        // perform scroll immediately
        RectD targetViewport = new RectD(np, canvas.getViewport().getSize());
        targetViewport = canvas.getViewportLimiter().limitViewport(canvas, targetViewport);
        canvas.setViewPoint(targetViewport.getTopLeft());
        PointD effectiveNp = canvas.getViewPoint();
        // Handled only if the view point really moved. A page scroll that the limiter clamps back
        // to the old position leaves the command unhandled.
        args.setHandled(args.isHandled() | (effectiveNp.x != p.x || effectiveNp.y != p.y));
      }
    }
  }

  /** @see #getViewportLimiter() */
  private ViewportLimiter viewportLimiter;

  /**
   * The ViewportLimiter that restricts the viewport, e.g. when scrolling or zooming.
   */
  public final ViewportLimiter getViewportLimiter() {
    return viewportLimiter;
  }

  /**
   * No null check. Every scroll and zoom path in this class calls limitViewport on this value, so
   * null makes those calls fail with a NullPointerException. The constructor installs a default
   * ViewportLimiter.
   */
  public final void setViewportLimiter(ViewportLimiter value) {
    this.viewportLimiter = value;
  }

  @Obfuscation( stripAfterObfuscation = false, exclude = true )
  public final BooleanProperty scrollCommandAnimationEnabledProperty() {
    return scrollCommandAnimationEnabled;
  }

  @DefaultValue(booleanValue = true, valueType = DefaultValue.ValueType.BOOLEAN_TYPE)
  @Obfuscation( stripAfterObfuscation = false, exclude = true )
  public final boolean isScrollCommandAnimationEnabled() {
    return scrollCommandAnimationEnabled.get();
  }

  @DefaultValue(booleanValue = true, valueType = DefaultValue.ValueType.BOOLEAN_TYPE)
  @Obfuscation( stripAfterObfuscation = false, exclude = true )
  public final void setScrollCommandAnimationEnabled(boolean value) {
    scrollCommandAnimationEnabled.setValue(value);
  }

  /**
   * Performs a scroll animation towards the destination.
   */
  public void animateScrollTo(PointD topLeft, double newZoom) {
    // Uses the zoom animation duration, so page-scroll animations and zoom animations share one
    // timing setting. Only the horizontal scroll bar policy is given to the animation.
    ScrollAnimation animation = new ScrollAnimation(this, topLeft, newZoom, getZoomAnimationDuration());
    animation.setScrollBarPolicy(getHorizontalScrollBarPolicy());
    // The shared state object disables the scroll bars and wheel handling until the last
    // overlapping animation ends.
    scrollAnimationState.animateScroll(this, animation);
  }

  /**
   * One per control. It counts overlapping animations so that the saved user settings are captured
   * once, when the first starts, and restored once, when the last ends.
   */
  private final ScrollAnimationState scrollAnimationState = new ScrollAnimationState();

  /**
   * Read by the page-scroll command and by makeVisible. When it is true these animate instead of
   * jumping. It defaults to true and the constructor sets true again.
   */
  private BooleanProperty scrollCommandAnimationEnabled = new SimpleBooleanProperty(
      this, "scrollCommandAnimationEnabled", true);


  /**
   * Runs the scroll animations and disables the scroll bars and the mouse wheel while any of them runs.
   */
  private final static class ScrollAnimationState {
    /**
     * Policies and wheel behavior as they were before the first of a run of overlapping
     * animations; finishAnimation restores them when the count falls back to zero.
     */
    private ScrollPane.ScrollBarPolicy savedHorizontalPolicy = ScrollPane.ScrollBarPolicy.NEVER;
    private ScrollPane.ScrollBarPolicy savedVerticalPolicy = ScrollPane.ScrollBarPolicy.NEVER;
    private MouseWheelBehaviors savedWheelBehavior = MouseWheelBehaviors.NONE;
    /**
     * Number of animations started but not yet finished. animateScroll and finishAnimation both
     * change it while holding this object's monitor.
     */
    private int activeCount;
    /**
     * Created when the count goes from zero to one and cleared when it returns to zero, so
     * overlapping animations share one Animator.
     */
    private Animator animator;
    /**
     * The most recently started animation. A newer one stops it, so only the latest scroll target
     * keeps moving.
     */
    private ScrollAnimation currentAnimation;
    private static final ScrollPane.ScrollBarPolicy disabledPolicy = ScrollPane.ScrollBarPolicy.NEVER;

    /**
     * The user settings are saved only when no animation is active. A second call during an
     * animation would otherwise save the disabled NEVER and NONE values and restore those at the
     * end.
     */
    public final void animateScroll(final CanvasControl canvasControl, ScrollAnimation animation) {
      synchronized(this) {
        if (this.activeCount == 0) {
          this.animator = new Animator(canvasControl);
          this.savedHorizontalPolicy = canvasControl.getHorizontalScrollBarPolicy();
          this.savedVerticalPolicy = canvasControl.getVerticalScrollBarPolicy();
          this.savedWheelBehavior = canvasControl.getMouseWheelBehavior();
          canvasControl.setHorizontalScrollBarPolicy(disabledPolicy);
          canvasControl.setMouseWheelBehavior(MouseWheelBehaviors.NONE);
          canvasControl.setVerticalScrollBarPolicy(disabledPolicy);
        }
        this.activeCount++;
        // Eases in and out with equal halves of 0.5. The end callback calls finishAnimation to
        // decrement the counter.
        this.animator.animate(
            IAnimation.createEasedAnimation(animation, 0.5, 0.5),
            new IEventHandler<IEventArgs>() {
              @Override
              public void onEvent(
                  Object sender,
                  IEventArgs args
              ) {
                finishAnimation(canvasControl);
              }
            });
        // Stops the previously current animation after the new one has been handed to the
        // animator, so that two targets do not compete.
        if (this.currentAnimation != null) {
          this.currentAnimation.stop();
        }
        this.currentAnimation = animation;
      }
    }

    /**
     * Restores only saved values that differ from the disabled ones. If the user had already set
     * NEVER or NONE before the first animation, the current values are already correct.
     */
    private void finishAnimation(
        final CanvasControl canvasControl
    ) {
      synchronized(this) {
        this.activeCount--;
        if (this.activeCount == 0) {
          if (disabledPolicy != this.savedHorizontalPolicy) {
            canvasControl.setHorizontalScrollBarPolicy(this.savedHorizontalPolicy);
          }
          if (disabledPolicy != this.savedVerticalPolicy) {
            canvasControl.setVerticalScrollBarPolicy(this.savedVerticalPolicy);
          }
          if (!MouseWheelBehaviors.NONE.equals(this.savedWheelBehavior)) {
            canvasControl.setMouseWheelBehavior(this.savedWheelBehavior);
          }
          this.animator = null;
        }
      }
    }
  }

  /**
   * World-space bounds of the content, which together with the viewport make up the scroll area.
   * The default is 0,0,100,100 and the constructor replaces it with 0,0,400,400. Its listener
   * refreshes the scroll state and invalidates.
   */
  private final ObjectProperty<RectD> contentRect = new StructProperty<RectD>(
      this, "contentRect", new RectD( 0.0, 0.0, 100.0, 100.0 ));

  /**
   * The union of the content rect and the visible world area, recomputed by updateScrollArea.
   * updateScrollBarsCore derives the scroll bar ranges from it.
   */
  private RectD scrollArea = new RectD( 0.0, 0.0, 100.0, 100.0 );

  /**
   * The top-left world coordinate of the visible area. The override rejects NaN and infinite
   * coordinates with IllegalArgumentException before StructProperty's equality check, and equal
   * points are not stored, so listeners run only on a real move.
   */
  private final ObjectProperty<PointD> viewPoint = new StructProperty<PointD>(this, "viewPoint", PointD.ORIGIN) {
    @Override
    public void set(PointD value) {
      double x = value.x;
      double y = value.y;
      // the view point must be finite
      if (Double.isNaN(x) || Double.isNaN(y) || Double.isInfinite(x) || Double.isInfinite(y)) {
        throw new IllegalArgumentException();
      }
      super.set(value);
    }
  };

  /**
   * ZoomProperty clamps every value set on it to the current minimum and maximum zoom. Nothing in
   * this class clamps the stored zoom again when the limits change later.
   */
  private final DoubleProperty zoom = new ZoomProperty(this, "zoom", 1.0);

  @DefaultValue(stringValue = "0,0,100,100", classValue = RectD.class)
  @Obfuscation( stripAfterObfuscation = false, exclude = true )
  public final RectD getContentRect() {
    return contentRect.get();
  }

  @DefaultValue(stringValue = "0,0,100,100", classValue = RectD.class)
  @Obfuscation( stripAfterObfuscation = false, exclude = true )
  public final void setContentRect(RectD value) {
    contentRectProperty().set(value);
  }

  /**
   * This convenience overload constructs the {@link #setContentRect(RectD) assigned}
   * rectangle from its coordinates. Negative sizes are replaced by zero.
   * @param x The new x coordinate of the content rect.
   * @param y The new y coordinate of the content rect.
   * @param width The new width of the content rect.
   * @param height The new height of the content rect.
   */
  public final void setContentRect(double x, double y, double width, double height) {
    // Compares the raw arguments, not the clamped ones, so a negative width passes this test even
    // when the stored width is already 0. The StructProperty equality check then keeps the equal
    // rectangle from firing a change.
    RectD contentRectBackingField = contentRect.get();
    // only set a new value if anything changed
    if (contentRectBackingField.x != x ||
            contentRectBackingField.y != y ||
            contentRectBackingField.width != width ||
            contentRectBackingField.height != height) {
      contentRectProperty().set(new RectD(x, y, Math.max(0, width), Math.max(0, height)));
    }
  }

  @Obfuscation( stripAfterObfuscation = false, exclude = true )
  public final ObjectProperty<RectD> contentRectProperty() {
    return contentRect;
  }

  @Obfuscation( stripAfterObfuscation = false, exclude = true )
  public final ObjectProperty<PointD> viewPointProperty() {
    return viewPoint;
  }

  @Obfuscation( stripAfterObfuscation = false, exclude = true )
  public final DoubleProperty zoomProperty() {
    return zoom;
  }

  @Obfuscation( stripAfterObfuscation = false, exclude = true )
  public final DoubleProperty maximumZoomProperty() {
    return maximumZoom;
  }

  @Obfuscation( stripAfterObfuscation = false, exclude = true )
  public final DoubleProperty minimumZoomProperty() {
    return minimumZoom;
  }

  @Obfuscation( stripAfterObfuscation = false, exclude = true )
  public final ObjectProperty<ScrollPane.ScrollBarPolicy> verticalScrollBarPolicyProperty() {
    return verticalScrollBarPolicy;
  }

  @Obfuscation( stripAfterObfuscation = false, exclude = true )
  public final ObjectProperty<ScrollPane.ScrollBarPolicy> horizontalScrollBarPolicyProperty() {
    return horizontalScrollBarPolicy;
  }

  @Obfuscation( stripAfterObfuscation = false, exclude = true )
  public final ReadOnlyDoubleProperty maximumVerticalOffsetProperty() { return maximumVerticalOffset.getReadOnlyProperty(); }

  @Obfuscation( stripAfterObfuscation = false, exclude = true )
  public final ReadOnlyDoubleProperty minimumVerticalOffsetProperty() { return minimumVerticalOffset.getReadOnlyProperty(); }

  @Obfuscation( stripAfterObfuscation = false, exclude = true )
  public final ReadOnlyDoubleProperty largeVerticalChangeProperty() { return largeVerticalChange.getReadOnlyProperty(); }

  @Obfuscation( stripAfterObfuscation = false, exclude = true )
  public final ReadOnlyDoubleProperty smallVerticalChangeProperty() { return smallVerticalChange.getReadOnlyProperty(); }

  @Obfuscation( stripAfterObfuscation = false, exclude = true )
  public final DoubleProperty verticalOffsetProperty() { return verticalOffset; }

  @Obfuscation( stripAfterObfuscation = false, exclude = true )
  public final ReadOnlyDoubleProperty maximumHorizontalOffsetProperty() { return maximumHorizontalOffset.getReadOnlyProperty(); }

  @Obfuscation( stripAfterObfuscation = false, exclude = true )
  public final ReadOnlyDoubleProperty minimumHorizontalOffsetProperty() { return minimumHorizontalOffset.getReadOnlyProperty(); }

  @Obfuscation( stripAfterObfuscation = false, exclude = true )
  public final ReadOnlyDoubleProperty largeHorizontalChangeProperty() { return largeHorizontalChange.getReadOnlyProperty(); }

  @Obfuscation( stripAfterObfuscation = false, exclude = true )
  public final ReadOnlyDoubleProperty smallHorizontalChangeProperty() { return smallHorizontalChange.getReadOnlyProperty(); }

  @Obfuscation( stripAfterObfuscation = false, exclude = true )
  public final DoubleProperty horizontalOffsetProperty() { return horizontalOffset; }

  @Obfuscation( stripAfterObfuscation = false, exclude = true )
  public final ReadOnlyDoubleProperty viewportHeightProperty() { return viewportHeight.getReadOnlyProperty(); }

  @Obfuscation( stripAfterObfuscation = false, exclude = true )
  public final ReadOnlyDoubleProperty viewportWidthProperty() { return viewportWidth.getReadOnlyProperty(); }

  /**
   * The state value that the constructor compares against to decide frameRenderingFallback.
   */
  private static final int invalidPortState = PortState.State.INVALID.getValue();
  /**
   * When true, updateImmediately does not call the renderer and only calls showWatermark. The
   * constructor sets it once from the port state info.
   */
  private boolean frameRenderingFallback;
  /**
   * Text drawn by addDebugLabel at the top-left of the content; null means no label is added.
   */
  private Object debugLabelText;

  /**
   * Keeps dispatching the events of a pressed node after it has been removed from the scene.
   */
  private final EventHandler<MouseEvent> targetMouseFilter = new EventHandler<MouseEvent>() {
    @Override
    public void handle(
        MouseEvent mouseEvent
    ) {
      // A node that has lost its scene no longer bubbles events up to the content group, so this
      // filter on the pressed node forwards them directly. While the node is still in a scene, the
      // normal handler path delivers them and the filter does nothing.
      if ( mouseEvent.getTarget() instanceof Node && ((Node)mouseEvent.getTarget()).getScene() == null ) {
        dispatchMouseEvent( mouseEvent );
      }
    }
  };

  /**
   * Receives view coordinates while a button is held during moves and during drag-over. It is
   * stopped when all buttons are released, when a plain move arrives, or when a drag exits or
   * drops.
   */
  private DragTracker dragTracker;
  private BooleanProperty autoDragEnabled = new SimpleBooleanProperty(this, "autoDragEnabled", true);

  @Obfuscation( stripAfterObfuscation = false, exclude = true )
  public final BooleanProperty autoDragEnabledProperty() {
    return autoDragEnabled;
  }

  @DefaultValue(booleanValue = true, valueType = DefaultValue.ValueType.BOOLEAN_TYPE)
  @Obfuscation( stripAfterObfuscation = false, exclude = true )
  public final boolean isAutoDragEnabled() {
    return autoDragEnabled.get();
  }

  @DefaultValue(booleanValue = true, valueType = DefaultValue.ValueType.BOOLEAN_TYPE)
  @Obfuscation( stripAfterObfuscation = false, exclude = true )
  public final void setAutoDragEnabled(boolean value) {
    autoDragEnabled.set(value);
  }

  private VisualCachingPolicy visualCaching = VisualCachingPolicy.NEVER;

  public final VisualCachingPolicy getVisualCaching() {
    return visualCaching;
  }

  public final void setVisualCaching(VisualCachingPolicy value) {
    this.visualCaching = value;
  }

  /**
   * Set by invalidate and cleared at the start of updateImmediately. It starts as true so that the
   * first deferred pass renders.
   */
  private boolean updatePending = true;
  /**
   * Keeps at most one runLater pass queued. It is cleared when that pass starts, so invalidations
   * made while rendering queue a new pass.
   */
  private boolean updateScheduled;

  /**
   * Called from resize only when the size really changed. The scroll area and bars depend on the
   * new size, and the viewport depends on which bars are visible, so updateViewport runs last.
   */
  protected final void onSizeChanged(IEventArgs e) {
    invalidate();
    refreshScrollState();
    updateViewport();
  }

  /*package*/ void requestUpdateIfNeeded() {
    // Runs a pending update right away instead of waiting for the queued pass; runDeferredUpdate
    // still renders only on the FX application thread.
    if (updatePending) {
      runDeferredUpdate(this, IEventArgs.EMPTY);
    }
  }

  /**
   * Cheap to call many times: repeated calls before the queued pass runs only set the pending flag
   * again and schedule nothing more.
   */
  public void invalidate() {
    synchronized( this ) {
      updatePending = true;
    }
    if (!updateScheduled) {
      updateScheduled = true;
      // The deferred pass runs on the JavaFX application thread, which updates to the scene graph
      // require.
      Platform.runLater( new Runnable() {
        @Override
        public void run() {
          runDeferredUpdate( null, null );
        }
      } );
    }
  }

  /*package*/ final void runDeferredUpdate( Object s, IEventArgs a) {
    // Clears the scheduled flag first, so that invalidations made during rendering queue a fresh
    // pass. It renders only if something is pending and the caller is on the FX thread; otherwise
    // the pending flag stays set for a later pass.
    synchronized( this ) {
      if (updateScheduled) {
          updateScheduled = false;
      }
    }
    if (updatePending && Platform.isFxApplicationThread()) {
      updateImmediately();
    }
  }

  /**
   * Renders one frame. It clears the pending flag first, so that invalidations from listeners
   * queue another pass, then fires UPDATING and places the world group with the view transform.
   * Next it configures a render context for the current viewport and zoom, lets listeners replace
   * that context through a RenderContextEvent, renders it and fires UPDATED.
   */
  public void updateImmediately()
  {
    updatePending = false;
    raiseUpdatingEvent();
    // Built from the stored view point, the same value that computeViewport uses, so the transform
    // and the viewport given to the configurator agree.
    Transform worldTransform = createViewTransform( currentViewPoint() );

    Node visualGroup = canvasModel.getWorldGroup();
    // The world group carries exactly one transform; clearing it first keeps the transforms of
    // successive frames from stacking.
    visualGroup.getTransforms().clear();
    visualGroup.getTransforms().add(worldTransform);

    contextConfigurator.setWorldBounds(getViewport());
    contextConfigurator.setScale(getZoom());
    IRenderContext currentRenderContext = contextConfigurator.createRenderContext(this);

    // let listeners adjust the render context before rendering
    RenderContextEvent e = new RenderContextEvent( currentRenderContext );
    onPrepareRenderContextEvent( e );

    if (!frameRenderingFallback) {
      // Renders with the context read back from the event, which a listener may have replaced
      // during onPrepareRenderContextEvent.
      renderer.render(e.getContext());
      if ( alternateFlow ) {
        showWatermark();
      }
    } else {
      showWatermark();
    }
    raiseUpdatedEvent();
  }

  /**
   * Builds a context with infinite world bounds at the current zoom, so it is not tied to the
   * visible area; the configurator used for frames is left untouched.
   */
  public IRenderContext createRenderContext() {
    ContextConfigurator contextConfigurator = new ContextConfigurator(RectD.INFINITE, getZoom());
    return contextConfigurator.createRenderContext(this);
  }

  protected void raiseUpdatedEvent() {
    fireEvent(new CanvasEvent(this, Event.NULL_SOURCE_TARGET, CanvasEvent.UPDATED));
  }

  protected void raiseUpdatingEvent() {
    fireEvent(new CanvasEvent(this, Event.NULL_SOURCE_TARGET, CanvasEvent.UPDATING));
  }

  /**
   * Renders the content with the given context into a new node.
   */
  public Node exportContent(IRenderContext context) {
    // Fires the same prepare event as a frame, so listeners can adjust export contexts in the same
    // way.
    RenderContextEvent e = new RenderContextEvent( context );
    onPrepareRenderContextEvent( e );
    return renderer.exportContent(e.getContext());
  }

  /**
   * Subclasses that override this should keep the fireEvent call, because updateImmediately and
   * exportContent read the context back from the event afterwards.
   */
  protected void onPrepareRenderContextEvent(RenderContextEvent e) {
    fireEvent(e);
  }

  // region Groups

  /**
   * Gets all objects of the root group.
   * @see #getCanvasObjects(ICanvasObjectGroup)
   */
  public final IEnumerable<ICanvasObject> getCanvasObjects() {
    return canvasModel.getCanvasObjects(getRootGroup());
  }

  /**
   * Gets all objects that are direct or indirect children of the given group.
   * @see #getRootGroup()
   * @see ICanvasObjectGroup
   */
  public final IEnumerable<ICanvasObject> getCanvasObjects(ICanvasObjectGroup group) {
    return canvasModel.getCanvasObjects(group);
  }

  /**
   * Gets all objects of the given group that are hit at the given location.
   * @param location The point of the hit test in world coordinates.
   * @param canvasObjectGroup The group to restrict the result to, or {@code null} for the root group.
   */
  public final IEnumerable<ICanvasObject> hitElementsAt(PointD location, ICanvasObjectGroup canvasObjectGroup) {
    return hitElementsAt(location, canvasObjectGroup, null);
  }

  /**
   * Gets all objects that are hit at the given location.
   */
  public final IEnumerable<ICanvasObject> hitElementsAt(PointD location) {
    return hitElementsAt(location, null, null);
  }

  /**
   * Gets all objects at a certain location that satisfy a given predicate.
   * @param location The point of the hit test in world coordinates.
   * @param canvasObjectGroup The group to restrict the result to, or {@code null} for the root group.
   * @param filter An optional predicate that determines which objects match the search criteria.
   * @return The items satisfying the search criteria.
   */
  public final IEnumerable<ICanvasObject> hitElementsAt(PointD location, ICanvasObjectGroup canvasObjectGroup, Predicate<ICanvasObject> filter) {
    if (canvasObjectGroup == null) {
      canvasObjectGroup = getRootGroup();
    }
    // Uses the control's own input mode context, which getInputModeContext creates on first use.
    return hitElementsAt(getInputModeContext(), location, canvasObjectGroup, filter);
  }

  /**
   * Gets all objects of the given group that are hit at the given location.
   * @param context The context to use for the hit test.
   * @param location The point of the hit test in world coordinates.
   * @param canvasObjectGroup The group to restrict the result to, or {@code null} for the root group.
   */
  public final IEnumerable<ICanvasObject> hitElementsAt(IInputModeContext context, PointD location,
      ICanvasObjectGroup canvasObjectGroup) {
    return hitElementsAt(context, location, canvasObjectGroup, null);
  }

  /**
   * Gets all objects that are hit at the given location.
   * @param context The context to use for the hit test.
   * @param location The point of the hit test in world coordinates.
   */
  public final IEnumerable<ICanvasObject> hitElementsAt(IInputModeContext context, PointD location) {
    return hitElementsAt(context, location, null, null);
  }

  /**
   * Gets all objects at a certain location that satisfy a given predicate.
   * @param context The context to use for the hit test.
   * @param location The point of the hit test in world coordinates.
   * @param canvasObjectGroup The group to restrict the result to, or {@code null} for the root group.
   * @param filter An optional predicate that determines which objects match the search criteria.
   * @return The items satisfying the search criteria.
   */
  public final IEnumerable<ICanvasObject> hitElementsAt(IInputModeContext context, PointD location,
      ICanvasObjectGroup canvasObjectGroup, Predicate<ICanvasObject> filter) {
    if (canvasObjectGroup == null) {
      canvasObjectGroup = getRootGroup();
    }
    // The renderer receives the world location, the context whose hit radius it applies, the group
    // to search and the optional filter.
    return renderer.hitElementsAt(location, context, canvasObjectGroup, filter);
  }

  public final ICanvasObjectGroup getRootGroup() {
    return canvasModel.getRootGroup();
  }

  /**
   * The group that contains the content.
   * @see ICanvasObjectGroup
   */
  private ICanvasObjectGroup contentGroup;
  /**
   * The combined delegate of all registered listeners, or null when none is registered; add and
   * remove replace it through AbstractDelegate.
   */
  private IEventHandler.Delegate contentGroupChanged;

  /**
   * Creates the group on first access. The assignment inside the argument list stores the new
   * group before listeners are notified, so a listener that reads the getter gets the new group.
   */
  @Obfuscation( stripAfterObfuscation = false, exclude = true )
  public final ICanvasObjectGroup getContentGroup() {
    if (contentGroup == null) {
      ICanvasObjectGroup contentGroup2 = null;
      fireContentGroupChanged(contentGroup2, contentGroup = createContentGroup());
    }
    return contentGroup;
  }

  /**
   * Sets the ContentGroup.
   */
  @Obfuscation( stripAfterObfuscation = false, exclude = true )
  public final void setContentGroup(ICanvasObjectGroup value) {
    if (contentGroup != value) {
      ICanvasObjectGroup contentGroup2 = contentGroup;
      contentGroup = value;
      fireContentGroupChanged(contentGroup2, contentGroup);
    }
  }

  /**
   * Event for registering for changes to the ContentGroup property.
   */
  @Obfuscation( stripAfterObfuscation = false, exclude = true )
  public final void addContentGroupChangedListener(final IEventHandler value) {
    contentGroupChanged = AbstractDelegate.combine(contentGroupChanged, IEventHandler.Delegate.create(value));
  }

  /**
   * Event for unregistering from changes to the ContentGroup property.
   */
  @Obfuscation( stripAfterObfuscation = false, exclude = true )
  public final void removeContentGroupChangedListener(final IEventHandler value) {
    contentGroupChanged = AbstractDelegate.remove(contentGroupChanged, IEventHandler.Delegate.create(value));
  }

  /**
   * Notifies the listeners of the ContentGroup property.
   * @param oldValue The old value of the property.
   * @param newValue The new value of the property.
   */
  void fireContentGroupChanged(ICanvasObjectGroup oldValue, ICanvasObjectGroup newValue) {
    // The old and new values are not passed on; listeners get only the property name and have to
    // read the current group themselves.
    if (contentGroupChanged != null) {
      contentGroupChanged.onEvent(this, new PropertyChangedEventArgs("ContentGroup"));
    }
  }

  /**
   * Creates the content group.
   */
  protected ICanvasObjectGroup createContentGroup() {
    // Added to the root group without explicit ordering; createSelectionGroup later places the
    // selection group above it.
    ICanvasObjectGroup canvasRoot = getRootGroup();
    return canvasRoot.addGroup();
  }

  /**
   * This group contains the highlights.
   */
  private ICanvasObjectGroup highlightGroup;
  private IEventHandler.Delegate highlightGroupChanged;

  @Obfuscation( stripAfterObfuscation = false, exclude = true )
  public final ICanvasObjectGroup getHighlightGroup() {
    if (highlightGroup == null) {
      ICanvasObjectGroup highlightGroup2 = null;
      fireHighlightGroupChanged(highlightGroup2, highlightGroup = createHighlightGroup());
    }
    return highlightGroup;
  }

  /**
   * Sets the HighlightGroup.
   */
  @Obfuscation( stripAfterObfuscation = false, exclude = true )
  public final void setHighlightGroup(ICanvasObjectGroup value) {
    if (highlightGroup != value) {
      ICanvasObjectGroup highlightGroup2 = highlightGroup;
      highlightGroup = value;
      fireHighlightGroupChanged(highlightGroup2, highlightGroup);
    }
  }

  /**
   * This group contains the focus indicators.
   */
  private ICanvasObjectGroup focusGroup;
  private IEventHandler.Delegate focusGroupChanged;

  @Obfuscation( stripAfterObfuscation = false, exclude = true )
  public final ICanvasObjectGroup getFocusGroup() {
    if (focusGroup == null) {
      ICanvasObjectGroup focusGroup2 = null;
      fireFocusGroupChanged(focusGroup2, focusGroup = createFocusGroup());
    }
    return focusGroup;
  }

  @Obfuscation( stripAfterObfuscation = false, exclude = true )
  public final void setFocusGroup(ICanvasObjectGroup value) {
    if (focusGroup != value) {
      ICanvasObjectGroup focusGroup2 = focusGroup;
      focusGroup = value;
      fireFocusGroupChanged(focusGroup2, focusGroup);
    }
  }

  @Obfuscation( stripAfterObfuscation = false, exclude = true )
  public final void addFocusGroupChangedListener(IEventHandler value) {
    focusGroupChanged = AbstractDelegate.combine(focusGroupChanged, IEventHandler.Delegate.create(value));
  }

  @Obfuscation( stripAfterObfuscation = false, exclude = true )
  public final void removeFocusGroupChangedListener(IEventHandler value) {
    focusGroupChanged = AbstractDelegate.remove(focusGroupChanged, IEventHandler.Delegate.create(value));
  }

  void fireFocusGroupChanged(
      ICanvasObjectGroup oldValue,
      ICanvasObjectGroup newValue
  ) {
    if (focusGroupChanged != null) {
      focusGroupChanged.onEvent(this, new PropertyChangedEventArgs("FocusGroup"));
    }
  }

  @Obfuscation( stripAfterObfuscation = false, exclude = true )
  public final void addHighlightGroupChangedListener(IEventHandler value) {
    highlightGroupChanged = AbstractDelegate.combine(highlightGroupChanged, IEventHandler.Delegate.create(value));
  }

  @Obfuscation( stripAfterObfuscation = false, exclude = true )
  public final void removeHighlightGroupChangedListener(IEventHandler value) {
    highlightGroupChanged = AbstractDelegate.remove(highlightGroupChanged, IEventHandler.Delegate.create(value));
  }

  void fireHighlightGroupChanged(
      ICanvasObjectGroup oldValue,
      ICanvasObjectGroup newValue
  ) {
    if (highlightGroupChanged != null) {
      highlightGroupChanged.onEvent(this, new PropertyChangedEventArgs("HighlightGroup"));
    }
  }

  /**
   * Creates the highlight group above the selection group.
   */
  protected ICanvasObjectGroup createHighlightGroup() {
    // Reading the selection group here may create the selection and content groups first, so the
    // first highlight request alone builds the chain content, selection, highlight.
    ICanvasObjectGroup canvasRoot = getRootGroup();
    ICanvasObjectGroup canvasHighlights = canvasRoot.addGroup();
    canvasHighlights.above(getSelectionGroup());
    return canvasHighlights;
  }

  /**
   * Creates the focus group below the highlight group.
   */
  protected ICanvasObjectGroup createFocusGroup() {
    // Reading the highlight group here may create content, selection and highlight groups first;
    // the new group is then placed directly below the highlight group.
    ICanvasObjectGroup canvasRoot = getRootGroup();
    ICanvasObjectGroup canvasFocus = canvasRoot.addGroup();
    canvasFocus.below(getHighlightGroup());
    return canvasFocus;
  }

  /**
   * The group that contains the selection indicators.
   */
  private ICanvasObjectGroup selectionGroup;
  private IEventHandler.Delegate selectionGroupChanged;

  @Obfuscation( stripAfterObfuscation = false, exclude = true )
  public final ICanvasObjectGroup getSelectionGroup() {
    if (selectionGroup == null) {
      ICanvasObjectGroup selectionGroup2 = null;
      fireSelectionGroupChanged(selectionGroup2, selectionGroup = createSelectionGroup());
    }
    return selectionGroup;
  }

  /**
   * Sets the selection group.
   */
  @Obfuscation( stripAfterObfuscation = false, exclude = true )
  public final void setSelectionGroup(ICanvasObjectGroup value) {
    if (selectionGroup != value) {
      ICanvasObjectGroup selectionGroup2 = selectionGroup;
      selectionGroup = value;
      fireSelectionGroupChanged(selectionGroup2, selectionGroup);
    }
  }

  @Obfuscation( stripAfterObfuscation = false, exclude = true )
  public final void addSelectionGroupChangedListener(IEventHandler value) {
    selectionGroupChanged = AbstractDelegate.combine(selectionGroupChanged, IEventHandler.Delegate.create(value));
  }

  @Obfuscation( stripAfterObfuscation = false, exclude = true )
  public final void removeSelectionGroupChangedListener(IEventHandler value) {
    selectionGroupChanged = AbstractDelegate.remove(selectionGroupChanged, IEventHandler.Delegate.create(value));
  }

  /**
   * Gets invoked when the selection group has changed.
   * @param oldValue The old {@link #getSelectionGroup() group}.
   * @param newValue The new {@link #getSelectionGroup() group}.
   */
  void fireSelectionGroupChanged(
      ICanvasObjectGroup oldValue,
      ICanvasObjectGroup newValue
  ) {
    if (selectionGroupChanged != null) {
      selectionGroupChanged.onEvent(this, new PropertyChangedEventArgs("SelectionGroup"));
    }
  }

  /**
   * Creates the selection group above the content group.
   */
  protected ICanvasObjectGroup createSelectionGroup() {
    // Placement is relative: above() puts it over the content group, which getContentGroup creates
    // if it does not exist yet.
    ICanvasObjectGroup canvasRoot = getRootGroup();
    ICanvasObjectGroup canvasSelection = canvasRoot.addGroup();
    canvasSelection.above(getContentGroup());
    return canvasSelection;
  }

  /**
   * The group for the visuals of the input modes.
   */
  private ICanvasObjectGroup inputModeGroup;
  private IEventHandler.Delegate inputModeGroupChanged;

  @Obfuscation( stripAfterObfuscation = false, exclude = true )
  public final ICanvasObjectGroup getInputModeGroup() {
    if (inputModeGroup == null) {
      ICanvasObjectGroup inputModeGroup2 = null;
      fireInputModeGroupChanged(inputModeGroup2, inputModeGroup = createInputModeGroup());
    }
    return inputModeGroup;
  }

  /**
   * Sets the InputModeGroup.
   */
  @Obfuscation( stripAfterObfuscation = false, exclude = true )
  public final void setInputModeGroup(ICanvasObjectGroup value) {
    if (inputModeGroup != value) {
      ICanvasObjectGroup inputModeGroup2 = inputModeGroup;
      inputModeGroup = value;
      fireInputModeGroupChanged(inputModeGroup2, inputModeGroup);
    }
  }

  @Obfuscation( stripAfterObfuscation = false, exclude = true )
  public final void addInputModeGroupChangedListener(IEventHandler value) {
    inputModeGroupChanged = AbstractDelegate.combine(inputModeGroupChanged, IEventHandler.Delegate.create(value));
  }

  @Obfuscation( stripAfterObfuscation = false, exclude = true )
  public final void removeInputModeGroupChangedListener(IEventHandler value) {
    inputModeGroupChanged = AbstractDelegate.remove(inputModeGroupChanged, IEventHandler.Delegate.create(value));
  }

  void fireInputModeGroupChanged(
      ICanvasObjectGroup oldValue,
      ICanvasObjectGroup newValue
  ) {
    if (inputModeGroupChanged != null) {
      inputModeGroupChanged.onEvent(this, new PropertyChangedEventArgs("InputModeGroup"));
    }
  }

  /**
   * Creates the input mode group above the highlight group.
   */
  protected ICanvasObjectGroup createInputModeGroup() {
      // Stacked above the highlight group; reading that group may create the content, selection
      // and highlight groups first.
      ICanvasObjectGroup canvasRoot = getRootGroup();
      ICanvasObjectGroup canvasInputModeGroup = canvasRoot.addGroup();
      canvasInputModeGroup.above(getHighlightGroup());
      return canvasInputModeGroup;
  }

  /**
   * The background group.
   */
  private ICanvasObjectGroup backgroundGroup;
  private IEventHandler.Delegate backgroundGroupChanged;

  @Obfuscation( stripAfterObfuscation = false, exclude = true )
  public final ICanvasObjectGroup getBackgroundGroup() {
    if (backgroundGroup == null) {
      ICanvasObjectGroup backgroundGroup2 = null;
      fireBackgroundGroupChanged(backgroundGroup2, backgroundGroup = createBackgroundGroup());
    }
    return backgroundGroup;
  }

  /**
   * Sets the BackgroundGroup.
   */
  @Obfuscation( stripAfterObfuscation = false, exclude = true )
  public final void setBackgroundGroup(ICanvasObjectGroup value) {
    if (backgroundGroup != value) {
      ICanvasObjectGroup backgroundGroup2 = backgroundGroup;
      backgroundGroup = value;
      fireBackgroundGroupChanged(backgroundGroup2, backgroundGroup);
    }
  }

  @Obfuscation( stripAfterObfuscation = false, exclude = true )
  public final void addBackgroundGroupChangedListener(IEventHandler value) {
    backgroundGroupChanged = AbstractDelegate.combine(backgroundGroupChanged, IEventHandler.Delegate.create(value));
  }

  @Obfuscation( stripAfterObfuscation = false, exclude = true )
  public final void removeBackgroundGroupChangedListener(IEventHandler value) {
    backgroundGroupChanged = AbstractDelegate.remove(backgroundGroupChanged, IEventHandler.Delegate.create(value));
  }

  void fireBackgroundGroupChanged(
      ICanvasObjectGroup oldValue,
      ICanvasObjectGroup newValue
  ) {
    if (backgroundGroupChanged != null) {
      backgroundGroupChanged.onEvent(this, new PropertyChangedEventArgs("BackgroundGroup"));
    }
  }

  /**
   * Creates the background group behind all other groups.
   */
  protected ICanvasObjectGroup createBackgroundGroup() {
    // toBack puts the group behind all groups that exist in the root group at the time it is
    // created.
    ICanvasObjectGroup canvasRoot = getRootGroup();
    ICanvasObjectGroup canvasBackground = canvasRoot.addGroup();
    canvasBackground.toBack();
    return canvasBackground;
  }

  // endregion

  private PointD pressLocation = new PointD();
  /**
   * Becomes true when a gesture turns into a drag, either past the distance threshold, after the
   * drag time, or from the drag timer. A release then fires no click. A new first-button press
   * resets it.
   */
  private boolean dragging;

  @DefaultValue(stringValue = "0,0", classValue = PointD.class)
  @Obfuscation( stripAfterObfuscation = false, exclude = true )
  public final PointD getViewPoint() {
    return viewPointProperty().get();
  }

  @DefaultValue(stringValue = "0,0", classValue = PointD.class)
  @Obfuscation( stripAfterObfuscation = false, exclude = true )
  public final void setViewPoint(PointD value) {
    viewPointProperty().set(value);
  }

  /**
   * The visible area in view pixels, with visible scroll bars excluded; page scrolling, fitting
   * and animations use this size.
   */
  @Obfuscation( stripAfterObfuscation = false, exclude = true )
  public final SizeD getInnerSize() {
    return new SizeD( getAvailableWidth(), getAvailableHeight() );
  }

  @Obfuscation( stripAfterObfuscation = false, exclude = true )
  public final ReadOnlyObjectPropertyBase<RectD> viewportProperty() {
    return viewport;
  }

  @Obfuscation( stripAfterObfuscation = false, exclude = true )
  public final RectD getViewport() {
    return viewport.get();
  }

  /**
   * The visible world rectangle is the stored view point plus the available size divided by the
   * zoom. Example: 800x600 pixels at zoom 2 with view point (10,20) give 10,20,400,300.
   */
  private final RectD computeViewport() {
    double zoom = getZoom();
    return new RectD(
        currentViewPoint(),
        new SizeD(getAvailableWidth() / zoom, getAvailableHeight() / zoom));
  }

  /**
   * Pushes a newly computed viewport into the read-only property. The property is not bound to
   * anything, so this must run after any change of view point, zoom, size or scroll bar
   * visibility.
   */
  @Deprecated
  void updateViewport() {
    viewport.setStoredValue(computeViewport());
  }

  /**
   * The scrollable world area is the union of the content rect and the current view, so the bars
   * can always reach the view even when it lies outside the content. Example: content 0,0,400,400
   * and view point (500,0), 200x200 pixels at zoom 1: the view spans x 500 to 699, and the area
   * becomes 0,0,699,400.
   */
  private void updateScrollArea() {
    PointD topLeft = currentViewPoint();
    double viewportX = topLeft.x;
    double viewportY = topLeft.y;
    double zoom = getZoom();
    double viewportWidth = (getAvailableWidth() - 1) / zoom;
    double viewportHeight = (getAvailableHeight() - 1) / zoom;
    RectD contentRectBackingField = getContentRect();
    double x1 = Math.min(viewportX, contentRectBackingField.x);
    double y1 = Math.min(viewportY, contentRectBackingField.y);
    double x2 = Math.max(viewportX + viewportWidth, contentRectBackingField.x + contentRectBackingField.width);
    double y2 = Math.max(viewportY + viewportHeight, contentRectBackingField.y + contentRectBackingField.height);
    scrollArea = new RectD(x1, y1, x2 - x1, y2 - y1);
  }

  /**
   * Starting values of the scroll bar range properties; updateScrollBarsCore replaces them as soon
   * as it runs.
   */
  private static final double defaultMaxScrollValue = 100d;
  private static final double defaultMinScrollValue = 0d;
  private static final double defaultLargeChange = 100d;
  private static final double defaultSmallChange = 1d;
  private static final double defaultViewportValue = 1d;

  /**
   * Unmanaged bars that updateCanvasLayout places. Their range, visible amount and increments
   * follow the read-only properties through one-way bindings, and their value is bound both ways
   * to the offset properties.
   */
  private final ScrollBar horizontalScrollBar = new ScrollBar();
  private final ScrollBar verticalScrollBar = new ScrollBar();

  /**
   * The computed state of the horizontal scroll bar based on the scroll policy.
   * @see #horizontalScrollBarPolicyProperty()
   */
  private final ReadOnlyIntegerWrapper computedHorizontalScrollBarState = new ReadOnlyIntegerWrapper(
      this, "computedHorizontalScrollBarState", CanvasControl.SCROLL_BAR_ENABLED);

  public final int getComputedHorizontalScrollBarState() {
    return computedHorizontalScrollBarState.get();
  }

  /**
   * Encodes the two booleans as SCROLL_BAR flags. A listener registered in the constructor applies
   * each new value to the bar's disabled and visible state.
   */
  private void setHorizontalScrollBarState( boolean enabled, boolean visible ) {
    CanvasControl.updateScrollBarFlags( computedHorizontalScrollBarState, enabled, visible );
  }

  /**
   * Provides the state of the horizontal scroll bar as determined by the policy
   * and currently displayed content, as a combination of {@link #SCROLL_BAR_ENABLED}
   * and {@link #SCROLL_BAR_VISIBLE}.
   * @see #horizontalScrollBarPolicyProperty()
   */
  @Obfuscation( stripAfterObfuscation = false, exclude = true )
  public final ReadOnlyIntegerProperty computedHorizontalScrollBarStateProperty() {
    return computedHorizontalScrollBarState.getReadOnlyProperty();
  }

  /**
   * Tests only the VISIBLE flag, so a bar that is shown but disabled under ALWAYS also counts as
   * shown.
   */
  private boolean isHorizontalScrollBarShown() {
    return ( getComputedHorizontalScrollBarState() & CanvasControl.SCROLL_BAR_VISIBLE ) ==
        CanvasControl.SCROLL_BAR_VISIBLE;
  }

  /**
   * The computed state of the vertical scroll bar.
   * @see #verticalScrollBarPolicyProperty()
   */
  private final ReadOnlyIntegerWrapper computedVerticalScrollBarState = new ReadOnlyIntegerWrapper(
          this, "computedVerticalScrollBarState", CanvasControl.SCROLL_BAR_ENABLED);

  public final int getComputedVerticalScrollBarState() {
    return computedVerticalScrollBarState.get();
  }

  private void setVerticalScrollBarState( boolean enabled, boolean visible ) {
    CanvasControl.updateScrollBarFlags( computedVerticalScrollBarState, enabled, visible );
  }

  /**
   * Provides the state of the vertical scroll bar as determined by the policy
   * and currently displayed content, as a combination of {@link #SCROLL_BAR_ENABLED}
   * and {@link #SCROLL_BAR_VISIBLE}.
   * @see #verticalScrollBarPolicyProperty()
   */
  @Obfuscation( stripAfterObfuscation = false, exclude = true )
  public final ReadOnlyIntegerProperty computedVerticalScrollBarStateProperty() {
    return computedVerticalScrollBarState.getReadOnlyProperty();
  }

  private boolean isVerticalScrollBarShown() {
    return ( getComputedVerticalScrollBarState() & CanvasControl.SCROLL_BAR_VISIBLE ) ==
            CanvasControl.SCROLL_BAR_VISIBLE;
  }

  /**
   * The maximum of the vertical offset.
   */
  private final ReadOnlyDoubleWrapper maximumVerticalOffset =
      new ReadOnlyDoubleWrapper(this, "maximumVerticalOffset", defaultMaxScrollValue);

  @Obfuscation( stripAfterObfuscation = false, exclude = true )
  public final double getMaximumVerticalOffset() {
    return maximumVerticalOffsetProperty().get();
  }

  private void setMaximumVerticalOffset( final double value ) {
    maximumVerticalOffset.set( value );
  }

  /**
   * The minimum of the vertical offset.
   */
  private final ReadOnlyDoubleWrapper minimumVerticalOffset =
          new ReadOnlyDoubleWrapper(this, "minimumVerticalOffset", defaultMinScrollValue);

  @Obfuscation( stripAfterObfuscation = false, exclude = true )
  public final double getMinimumVerticalOffset() {
    return minimumVerticalOffsetProperty().get();
  }

  private void setMinimumVerticalOffset( final double value ) {
    minimumVerticalOffset.set( value );
  }

  /**
   * The block increment of the vertical scroll bar.
   */
  private final ReadOnlyDoubleWrapper largeVerticalChange =
          new ReadOnlyDoubleWrapper(this, "largeVerticalChange", CanvasControl.defaultLargeChange);

  @Obfuscation( stripAfterObfuscation = false, exclude = true )
  public final double getLargeVerticalChange() {
    return largeVerticalChangeProperty().get();
  }

  private void setLargeVerticalChange( final double value ) {
    largeVerticalChange.set( value );
  }

  /**
   * The unit increment of the vertical scroll bar.
   */
  private final ReadOnlyDoubleWrapper smallVerticalChange =
      new ReadOnlyDoubleWrapper(this, "smallVerticalChange", CanvasControl.defaultSmallChange);

  @Obfuscation( stripAfterObfuscation = false, exclude = true )
  public final double getSmallVerticalChange() {
    return smallVerticalChangeProperty().get();
  }

  private void setSmallVerticalChange( final double value ) {
    smallVerticalChange.set( value );
  }

  /**
   * The vertical offset, bound to the value of the vertical scroll bar.
   */
  private final DoubleProperty verticalOffset =
    new SimpleDoubleProperty(this, "verticalOffset", PointD.ORIGIN.x);

  @Obfuscation( stripAfterObfuscation = false, exclude = true )
  public final double getVerticalOffset() {
    return verticalOffsetProperty().get();
  }

  private void setVerticalOffset( final double value ) {
    verticalOffset.set( value );
  }

  /**
   * The maximum of the horizontal offset.
   */
  private final ReadOnlyDoubleWrapper maximumHorizontalOffset =
      new ReadOnlyDoubleWrapper(this, "maximumHorizontalOffset", defaultMaxScrollValue);

  @Obfuscation( stripAfterObfuscation = false, exclude = true )
  public final double getMaximumHorizontalOffset() {
    return maximumHorizontalOffsetProperty().get();
  }

  private void setMaximumHorizontalOffset( final double value ) {
    maximumHorizontalOffset.set( value );
  }

  /**
   * The minimum of the horizontal offset.
   */
  private final ReadOnlyDoubleWrapper minimumHorizontalOffset =
          new ReadOnlyDoubleWrapper(this, "minimumHorizontalOffset", defaultMinScrollValue);

  @Obfuscation( stripAfterObfuscation = false, exclude = true )
  public final double getMinimumHorizontalOffset() {
    return minimumHorizontalOffsetProperty().get();
  }

  private void setMinimumHorizontalOffset( final double value ) {
    minimumHorizontalOffset.set( value );
  }

  /**
   * The block increment of the horizontal scroll bar.
   */
  private final ReadOnlyDoubleWrapper largeHorizontalChange =
          new ReadOnlyDoubleWrapper(this, "largeHorizontalChange", CanvasControl.defaultLargeChange);

  @Obfuscation( stripAfterObfuscation = false, exclude = true )
  public final double getLargeHorizontalChange() {
    return largeHorizontalChangeProperty().get();
  }

  private void setLargeHorizontalChange( final double value ) {
    largeHorizontalChange.set( value );
  }

  /**
   * The unit increment of the horizontal scroll bar.
   */
  private final ReadOnlyDoubleWrapper smallHorizontalChange =
          new ReadOnlyDoubleWrapper(this, "smallHorizontalChange", CanvasControl.defaultSmallChange);

  @Obfuscation( stripAfterObfuscation = false, exclude = true )
  public final double getSmallHorizontalChange() {
    return smallHorizontalChangeProperty().get();
  }

  private void setSmallHorizontalChange( final double value ) {
    smallHorizontalChange.set( value );
  }

  /**
   * The horizontal offset, bound to the value of the horizontal scroll bar.
   */
  private final DoubleProperty horizontalOffset =
      new SimpleDoubleProperty(this, "horizontalOffset", PointD.ORIGIN.y);

  @Obfuscation( stripAfterObfuscation = false, exclude = true )
  public final double getHorizontalOffset() {
    return horizontalOffsetProperty().get();
  }

  private void setHorizontalOffset( final double value ) {
    horizontalOffset.set( value );
  }

  /**
   * The visible amount of the vertical scroll bar.
   */
  private final ReadOnlyDoubleWrapper viewportHeight =
          new ReadOnlyDoubleWrapper( this, "viewportHeight", 100.0 );

  @Obfuscation( stripAfterObfuscation = false, exclude = true )
  public final double getViewportHeight() {
    return viewportHeightProperty().get();
  }

  private void setViewportHeight( final double value ) {
    viewportHeight.set( value );
  }

  /**
   * The visible amount of the horizontal scroll bar.
   */
  private final ReadOnlyDoubleWrapper viewportWidth =
      new ReadOnlyDoubleWrapper( this,"viewportWidth", 100.0 );

  @Obfuscation( stripAfterObfuscation = false, exclude = true )
  public final double getViewportWidth() {
    return viewportWidthProperty().get();
  }

  private void setViewportWidth( final double value ) {
    viewportWidth.set( value );
  }

  /**
   * The width left for the content is the control width minus the vertical bar width while that
   * bar is visible. Example: a control 800 wide with a 12 pixel bar showing gives 788.
   */
  double getAvailableWidth() {
    double width = getWidth();
    if (verticalScrollBar.isVisible())  width -= verticalScrollBar.getWidth();
    return width;
  }

  double getAvailableHeight() {
    double height = getHeight();
    if (horizontalScrollBar.isVisible())  height -= horizontalScrollBar.getHeight();
    return height;
  }

  /**
   * Sets up the control in a fixed order: default settings, scroll bars with their bindings and
   * listeners, the clipped content group holding the world group, then model, renderer and canvas
   * context. After that come the initial content rect and scroll state, the lookup chains, the
   * port state and debug label, the property listeners, input handlers and filters, the viewport
   * property, the render configurator and an inline skin.
   */
  public CanvasControl() {
    super();
    setDoubleClickSize(new SizeD(10d, 10d));
    setDoubleClickTime(Duration.ofMillis(500L));
    setViewportLimiter( new ViewportLimiter() );
    setScrollCommandAnimationEnabled( true );
    setZoomAnimationEnabled(false);
    setZoomAnimationDuration(Duration.ofMillis(150));
    debugLabelText = null;
    setCenterZoomEventRecognizer( IEventRecognizer.SHORTCUT_PRESSED );

    horizontalScrollBar.setCursor( Cursor.DEFAULT );
    horizontalScrollBar.setOrientation( Orientation.HORIZONTAL );
    // If the bar reports a non-positive preferred height, defaultIfNonPositive substitutes 12
    // pixels so that layout still reserves room for the bar.
    horizontalScrollBar.resize( 100, defaultIfNonPositive( horizontalScrollBar.prefHeight( -1 ) ) );
    horizontalScrollBar.setMaxSize(Double.MAX_VALUE, -1);
    // Unmanaged, so the StackPane of the skin does not lay the bar out; updateCanvasLayout
    // positions it explicitly.
    horizontalScrollBar.setManaged( false );
    horizontalScrollBar.setVisible( false );

    // One-way bindings: the bar mirrors the read-only range properties that updateScrollBarsCore
    // writes, and code outside cannot write those properties.
    horizontalScrollBar.minProperty().bind((ObservableValue) this.minimumHorizontalOffsetProperty());
    horizontalScrollBar.maxProperty().bind((ObservableValue) this.maximumHorizontalOffsetProperty());
    horizontalScrollBar.visibleAmountProperty().bind((ObservableValue) this.viewportWidthProperty());
    horizontalScrollBar.unitIncrementProperty().bind((ObservableValue) this.smallHorizontalChangeProperty());
    horizontalScrollBar.blockIncrementProperty().bind((ObservableValue) this.largeHorizontalChangeProperty());

    // Bound both ways: dragging the thumb writes the offset, whose listener moves the view point,
    // and updateScrollBarsCore writing the offset moves the thumb.
    horizontalScrollBar.valueProperty().bindBidirectional(this.horizontalOffsetProperty());

    this.horizontalOffsetProperty().addListener(new ChangeListener<Number>() {
      @Override
      public void changed(ObservableValue<? extends Number> property, Number oldValue, Number newValue) {
        // Ignores changes that updateScrollBarsCore makes itself; otherwise every recomputation of
        // the bars would write the view point back while it is being read.
        if (!scrollBarsUpdating && newValue != null) {
          CanvasControl.this.setViewPointCoordinates( newValue.doubleValue(), currentViewPoint().y );
          invalidate();
        }
      }
    });

    verticalScrollBar.setCursor( Cursor.DEFAULT );
    verticalScrollBar.setOrientation( Orientation.VERTICAL );
    verticalScrollBar.resize( defaultIfNonPositive( verticalScrollBar.prefWidth( -1 ) ), 100 );
    verticalScrollBar.setMaxSize( -1, Double.MAX_VALUE );
    verticalScrollBar.setManaged( false );
    verticalScrollBar.setVisible( false );

    verticalScrollBar.minProperty().bind((ObservableValue) this.minimumVerticalOffsetProperty());
    verticalScrollBar.maxProperty().bind((ObservableValue) this.maximumVerticalOffsetProperty());
    verticalScrollBar.visibleAmountProperty().bind((ObservableValue) this.viewportHeightProperty());
    verticalScrollBar.unitIncrementProperty().bind ((ObservableValue)this.smallVerticalChangeProperty());
    verticalScrollBar.blockIncrementProperty().bind((ObservableValue)this.largeVerticalChangeProperty());

    verticalScrollBar.valueProperty().bindBidirectional( this.verticalOffsetProperty());
    verticalOffsetProperty().addListener(new ChangeListener<Number>() {
      @Override
      public void changed(ObservableValue<? extends Number> property, Number oldValue, Number newValue) {
        if (!scrollBarsUpdating && newValue != null) {
          CanvasControl.this.setViewPointCoordinates( currentViewPoint().x, newValue.doubleValue() );
          invalidate();
        }
      }
    });

    // A transparent rectangle as large as the visible area, added before the world group, so
    // pointer events over empty parts of the view still reach the content group.
    clipRectangle = new Rectangle();
    clipRectangle.setManaged( false );
    clipRectangle.setFill( new Color ( 0d, 0d, 0d, 0d ) );

    canvasModel = new CanvasModel( this );

    // The clipped group holds the clip rectangle, the world group and possibly the debug label.
    // updateCanvasLayout sets its clip to the visible size.
    contentVisualGroup = new ClippedVisualGroup();
    contentVisualGroup.add( clipRectangle );

    VisualGroup contentInputGroup = new VisualGroup();
    // The initial view transform; updateImmediately replaces it on every frame.
    contentInputGroup.getTransforms().add(createViewTransform( currentViewPoint() ) );
    contentVisualGroup.add( contentInputGroup );

    // The model renders into this group, so one transform on it moves and scales all canvas
    // objects together.
    canvasModel.setWorldGroup( contentInputGroup );
    renderer = new CanvasRenderer( canvasModel );
    this.canvasContext = new CanvasContext2(this);

    // Runs before the content rect listener is registered, so it triggers no refreshScrollState;
    // the explicit calls below take care of that.
    setContentRect( 0, 0, 400, 400 );

    updateCanvasLayout();
    refreshScrollState();

    // The input mode context chain falls back to the control's own lookup through
    // ParentLookupLink. The control's chain starts with PadLookupLink, which answers for the
    // control, its model, its chain and a decorator.
    inputModeContextLookupChain = new LookupChain();
    inputModeContextLookupChain.add( new ParentLookupLink(this ) );
    lookupChain = new LookupChain();
    lookupChain.add(new PadLookupLink( this ) );
    setNavigationCommandsEnabled( true );

    licenseInfo = PortState.getInfo();
    debugLabelText = licenseInfo.getLabel();
    // Decided once here and never read again; the rendering mode stays fixed for the lifetime of
    // the control.
    frameRenderingFallback = ( licenseInfo.getState().getValue() == invalidPortState );
    addDebugLabel();
    setDoubleTapSize(new SizeD(20,20));
    setDoubleTapDuration(Duration.ofMillis(500));
    setLongPressDuration(Duration.ofMillis(250));
    this.dragTracker = new DragTracker(this);

    contentRectProperty().addListener(new ChangeListener<RectD>() {
      @Override
      public void changed(ObservableValue<? extends RectD> property, RectD oldValue, RectD newValue) {
          onContentRectChanged();
      }
    });
    viewPointProperty().addListener(new ChangeListener<PointD>() {
      @Override
      public void changed(ObservableValue<? extends PointD> observableValue, PointD oldValue, PointD newValue) {
          onViewPointChanged(oldValue, newValue);
      }
    });
    zoomProperty().addListener(new ChangeListener<Number>() {
      @Override
      public void changed(ObservableValue<? extends Number> observableValue, Number oldValue, Number newValue) {
        // Passes only the old zoom; onZoomChanged reads the new value from the property.
        CanvasControl.this.onZoomChanged(oldValue.doubleValue());
      }
    });
    computedHorizontalScrollBarStateProperty().addListener( new ChangeListener<Number>() {
      @Override
      public void changed(ObservableValue<? extends Number> property, Number oldValue, Number newValue) {
          applyScrollBarState( horizontalScrollBar, newValue.intValue() );
      }
    });
    computedVerticalScrollBarStateProperty().addListener( new ChangeListener<Number>() {
      @Override
      public void changed(ObservableValue<? extends Number> property, Number oldValue, Number newValue) {
          applyScrollBarState( verticalScrollBar, newValue.intValue() );
      }
    });
    this.horizontalScrollBarPolicyProperty().addListener(new ChangeListener<ScrollPane.ScrollBarPolicy>() {
      @Override
      public void changed(ObservableValue<? extends ScrollPane.ScrollBarPolicy> observableValue, ScrollPane.ScrollBarPolicy scrollBarPolicy1, ScrollPane.ScrollBarPolicy scrollBarPolicy2) {
        // A policy change recomputes the bars without forcing layout; updateScrollBarsCore still
        // lays out again if a bar's visibility changed.
        updateScrollBars(false);
      }
    });
    this.verticalScrollBarPolicyProperty().addListener(new ChangeListener<ScrollPane.ScrollBarPolicy>() {
      @Override
      public void changed(ObservableValue<? extends ScrollPane.ScrollBarPolicy> observableValue, ScrollPane.ScrollBarPolicy scrollBarPolicy1, ScrollPane.ScrollBarPolicy scrollBarPolicy2) {
        updateScrollBars( false );
      }
    });
    // Uninstalls the old mode before installing the new one, because both use the single
    // concurrencyController field.
    inputModeProperty().addListener( new ChangeListener<IInputMode>() {
      @Override
      public void changed(ObservableValue<? extends IInputMode> property, IInputMode oldValue, IInputMode newValue) {
        if (oldValue != null) {
          uninstallInputMode(oldValue);
        }
        if (newValue != null) {
          installInputMode(newValue);
        }
        invalidate();
      }
    });
    // Pointer handlers are on the content group, so only events over the visible content area
    // reach them. Key handling is on the control itself, which holds the focus.
    contentVisualGroup.addEventHandler(TouchEvent.ANY, touchHandlerEvent );
    contentVisualGroup.addEventHandler( MouseEvent.ANY, mouseHandler );
    contentVisualGroup.addEventHandler( MouseDragEvent.ANY, mouseDragHandler );
    contentVisualGroup.addEventHandler( DragEvent.ANY, dragHandler );

    contentVisualGroup.addEventHandler( ScrollEvent.SCROLL, scrollHandler );

    this.addEventHandler( KeyEvent.ANY, keyHandler );

    // Consumes every mouse event that bubbles up to the content group unless mouse event consuming
    // is disabled; this keeps ancestors from reacting to the same input.
    contentVisualGroup.addEventHandler( MouseEvent.ANY, new EventHandler<MouseEvent>() {

      @Override
      public void handle( MouseEvent event )
      {
        if(!isMouseEventConsumingDisabled())
        {
          event.consume();
        }
      }
    } );
    // Filters run before the content nodes see an event, and they act only while pointer capturing
    // is enabled.
    contentVisualGroup.addEventFilter( MouseEvent.ANY, pointerCaptureFilter );
    contentVisualGroup.addEventFilter( MouseDragEvent.ANY, mouseDragFilter );
    contentVisualGroup.addEventFilter( TouchEvent.ANY, touchFilter );
    this.addEventFilter( KeyEvent.ANY, keyboardFilter );

    // The viewport field is null until this line, so nothing earlier in the constructor may call
    // updateViewport or getViewport.
    viewport = new ReadOnlyStructProperty<RectD>( this, "viewport", computeViewport());
    contextConfigurator = new ContextConfigurator( getViewport(), getZoom() );
    // An inline skin whose node is a StackPane holding the content group and both scroll bars. The
    // control's style, style classes and stylesheets are mirrored onto the pane.
    setSkin(new Skin<CanvasControl>() {
      private StackPane pane;

      @Override
      public CanvasControl getSkinnable() {
        return CanvasControl.this;
      }

      public Node getNode() {
        // The pane is built once per skin and dropped on dispose; a later getNode call builds a
        // new one.
        if (pane == null) {
          pane = new StackPane();
          pane.styleProperty().bind((ObservableValue) styleProperty());
          Bindings.bindContent(pane.getStyleClass(), getStyleClass());
          Bindings.bindContent(pane.getStylesheets(), getStylesheets());
          pane.getChildren().addAll(contentVisualGroup, horizontalScrollBar, verticalScrollBar);
        }
        return pane;
      }

      public void dispose() {
        pane = null;
      }
    }
                   );
    getStyleClass().add("canvas-control");
    // Copies the canvas resource map into the control's properties map.
    getProperties().putAll(CanvasResources.getResources());
    if (alternateFlow) {
        GraphObject.alternateFlowCount++;
    }
  }

  /**
   * Maps JavaFX touch events onto the touch handler: a press becomes enter followed by down, a
   * release becomes up followed by leave, a move becomes a move, and stationary points are
   * skipped. Every touch event that reaches here ends up consumed.
   */
  private void dispatchTouchEvent( final TouchEvent touchEvent )
  {
    boolean alternateFlow = CanvasControl.alternateFlow;
    if ( touchEvent.getEventType() == TouchEvent.TOUCH_PRESSED )
    {
      this.onTouchEnter( touchEvent );
      this.onTouchDown( touchEvent );
      if (!alternateFlow) {
        touchEvent.consume();
        return;
      }
    }
    // stationary touch points are ignored
    if( touchEvent.getEventType() != TouchEvent.TOUCH_STATIONARY )
    {
      if ( touchEvent.getEventType() == TouchEvent.TOUCH_RELEASED )
      {
        this.onTouchUp(touchEvent);
        this.onTouchLeave( touchEvent );
        if (!alternateFlow) {
          touchEvent.consume();
          return;
        }
      }
      if ( touchEvent.getEventType() == TouchEvent.TOUCH_MOVED )
      {
        this.onTouchMove( touchEvent );
      }
    }
    touchEvent.consume();
  }

  /**
   * Routes raw mouse events to the matching handler. Drags and plain moves both go to
   * handleMouseMoved, which tells them apart by the buttons recorded as pressed.
   */
  private void dispatchMouseEvent( final MouseEvent mouseEvent )
  {
    if ( mouseEvent.getEventType() == MouseEvent.MOUSE_ENTERED )
    {
      this.handleMouseEntered( mouseEvent );
    }
    if ( mouseEvent.getEventType() == MouseEvent.MOUSE_EXITED )
    {
      this.handleMouseExited( mouseEvent );
    }

    if ( mouseEvent.getEventType() == MouseEvent.MOUSE_DRAGGED )
    {
      this.handleMouseMoved( mouseEvent );
    }

    if ( mouseEvent.getEventType() == MouseEvent.MOUSE_MOVED )
    {
      this.handleMouseMoved( mouseEvent );
    }


    if ( mouseEvent.getEventType() == MouseEvent.MOUSE_PRESSED )
    {
      // Focus is requested before the press is handled, so key events during the gesture reach
      // this control.
      this.requestFocus();
      this.handleMousePressed( mouseEvent );
      // keep receiving the events of the pressed node, even if it is removed from the scene
      // during the gesture; the filter is removed again on mouse release
      EventTarget pressTarget = mouseEvent.getTarget();
      // Removing before adding keeps a node that is pressed twice without a release in between
      // from getting two copies of the filter.
      if ( pressTarget instanceof Node && pressTarget != contentVisualGroup )
      {
        ((Node)pressTarget).removeEventFilter( MouseEvent.ANY, targetMouseFilter );
        ((Node)pressTarget).addEventFilter( MouseEvent.ANY, targetMouseFilter );
      }
    }

    if ( mouseEvent.getEventType() == MouseEvent.MOUSE_RELEASED )
    {
      this.handleMouseReleased( mouseEvent );
      EventTarget releasedTarget = mouseEvent.getTarget();
      if ( releasedTarget instanceof Node && releasedTarget != contentVisualGroup )
      {
        ((Node)releasedTarget).removeEventFilter( MouseEvent.ANY, targetMouseFilter );
      }
    }
    if ( mouseEvent.getEventType() == MouseEvent.DRAG_DETECTED )
    {
      // Starting a full drag lets this group receive MouseDragEvents during the gesture, which
      // mouseDragHandler translates.
      this.contentVisualGroup.startFullDrag();
    }

  }

  /**
   * Sends each key event type to its own callback; with alternateFlow unset, a handled type
   * returns before the later checks.
   */
  private final EventHandler<KeyEvent> keyHandler = new EventHandler<KeyEvent>()
  {
    @Override
    public void handle( final KeyEvent keyEvent ) {
      boolean alternateFlow = CanvasControl.alternateFlow;

      if ( keyEvent.getEventType() == KeyEvent.KEY_PRESSED )
      {
        onKeyDown( keyEvent );
        if (!alternateFlow) {
          return;
        }
      }
      if( keyEvent.getEventType() == KeyEvent.KEY_RELEASED )
      {
        onKeyUp( keyEvent );
        if (!alternateFlow) {
          return;
        }
      }
      if( keyEvent.getEventType() == KeyEvent.KEY_TYPED )
      {
        onKeyPress( keyEvent );
      }
    }
  };

  /**
   * Touch-driven scroll events (touch count above zero and not inertia) are only noted and not
   * turned into wheel events. The inertia events that follow them are dropped, and the next other
   * scroll event clears the flag and is dispatched.
   */
  private final EventHandler<ScrollEvent> scrollHandler = new EventHandler<ScrollEvent>()
  {
    @Override
    public void handle( final ScrollEvent scrollEvent ) {
      if (scrollEvent.getTouchCount() > 0 && !scrollEvent.isInertia()) {
        // touch scrolling is starting or in progress
        touchScrolling = true;
        if (!CanvasControl.alternateFlow) {
          return;
        }
      }
      if (touchScrolling && scrollEvent.isInertia()) {
        // ignore all inertial scroll events after touch scrolling
      } else {
        touchScrolling = false;
        dispatchScrollEvent(scrollEvent);
      }
    }
  };
  /**
   * True from the first touch-driven scroll event until the next scroll event that is neither
   * touch-driven nor inertia.
   */
  private boolean touchScrolling = false;

  /**
   * Drag-and-drop events only drive the auto-drag tracker: drag-over updates it, and exit and drop
   * stop it.
   */
  private final EventHandler<DragEvent> dragHandler = new EventHandler<DragEvent>()
  {
    @Override
    public void handle( final DragEvent mouseEvent) {
      boolean alternateFlow = CanvasControl.alternateFlow;
      if (DragEvent.DRAG_OVER.equals(mouseEvent.getEventType()) ) {
        handleDragOver(mouseEvent);
        if (!alternateFlow) {
          return;
        }

      }
      if (DragEvent.DRAG_EXITED.equals(mouseEvent.getEventType()) ) {
        handleDragExited(mouseEvent);
        if (!alternateFlow) {
          return;
        }
      }
      if (DragEvent.DRAG_DROPPED.equals(mouseEvent.getEventType()) ) {
        handleDragDropped(mouseEvent);
      }
    }
  };

  /**
   * Events from the full drag that startFullDrag began: drag-over counts as a move and
   * drag-released as a release, so gestures continue while the press target keeps the drag.
   */
  private final EventHandler<MouseDragEvent> mouseDragHandler = new EventHandler<MouseDragEvent>()
  {
    @Override
    public void handle( final MouseDragEvent mouseEvent) {
      if (mouseEvent.getEventType() == MouseDragEvent.MOUSE_DRAG_OVER  ) {
        handleMouseMoved(mouseEvent);
        if (!CanvasControl.alternateFlow) {
          return;
        }
      }
      if (mouseEvent.getEventType() == MouseDragEvent.MOUSE_DRAG_RELEASED  ) {
        handleMouseReleased(mouseEvent);
      }
    }
  };

  /**
   * Skips synthesized mouse events, which JavaFX generates from touch input, so that touches are
   * not handled twice, once as touch and once as mouse.
   */
  private final EventHandler<MouseEvent> mouseHandler = new EventHandler<MouseEvent>()
  {
    @Override
    public void handle( final MouseEvent mouseEvent) {
      if ( !mouseEvent.isSynthesized() )
      {
        dispatchMouseEvent( mouseEvent );
      }
    }
  };

  private final EventHandler<TouchEvent> touchHandlerEvent = new EventHandler<TouchEvent>() {
    @Override
    public void handle(TouchEvent touchEvent) {
      dispatchTouchEvent( touchEvent );
    }
  };

  // handle and consume all the mouse events of the content group if pointer capturing is enabled
  private final EventHandler<MouseEvent> pointerCaptureFilter =  new EventHandler<MouseEvent>()
  {
    @Override
    public void handle(final MouseEvent mouseEvent)
    {
      // Handles the event during the capturing phase; consuming it keeps the content nodes and the
      // bubbling handlers from seeing it again.
      if (isAllPointerInputCapturingEnabled()) {
        mouseHandler.handle( mouseEvent );
        mouseEvent.consume();
      }
    }
  };

  private final EventHandler<MouseDragEvent> mouseDragFilter =  new EventHandler<MouseDragEvent>()
  {
    @Override
    public void handle(final MouseDragEvent mouseEvent)
    {
      if (isAllPointerInputCapturingEnabled()) {
        mouseDragHandler.handle(mouseEvent);
        mouseEvent.consume();
      }
    }
  };

  private final EventHandler<TouchEvent> touchFilter =  new EventHandler<TouchEvent>()
  {
    @Override
    public void handle(final TouchEvent touchEvent)
    {
      if (isAllPointerInputCapturingEnabled()) {
        touchHandlerEvent.handle( touchEvent );
        touchEvent.consume();
      }
    }
  };

  private final EventHandler<KeyEvent> keyboardFilter =  new EventHandler<KeyEvent>()
  {
    @Override
    public void handle(final KeyEvent keyEvent)
    {
      // The source and target test skips events that already belong to this control, including the
      // copy fired below, so the redirect does not loop.
      if (isAllKeyboardInputCapturingEnabled() && (keyEvent.getSource() != CanvasControl.this || keyEvent.getTarget() != CanvasControl.this)) {
        // redirect the key event to this control
        fireEvent( keyEvent.copyFor( CanvasControl.this, CanvasControl.this ) );
        keyEvent.consume();
      }
    }
  };

  /**
   * Offers the key to the command bindings first. If the modifiers changed, it redispatches a
   * synthetic mouse event so input modes see the new modifiers without waiting for the mouse to
   * move. The key event is consumed only if a command handled it.
   */
  protected void onKeyDown( final KeyEvent keyEvent )
  {
    KeyEventArgs keyEventArgs = new KeyEventArgs ( keyEvent );
    CanvasControl ctrl = this;
    ICommand.processInput( ctrl, true, keyEventArgs );


    ModifierKeys newModifierKeys = ModifierKeys.fromEvent( keyEvent );

    if ( !newModifierKeys.equals( modifierKeys ) )
    {
      redispatchMouse2DEvent( newModifierKeys );
      // Stored after redispatching, because redispatchMouse2DEvent computes the changed keys from
      // the previous value.
      modifierKeys = newModifierKeys;
    }

    if ( keyEventArgs.isHandled() ){
      keyEvent.consume();
    }
  }

  protected void onKeyPress(final KeyEvent keyEvent)
  {
  }

  protected void onKeyUp( final KeyEvent keyEvent )
  {
    ModifierKeys newModifierKeys = ModifierKeys.fromEvent( keyEvent );

    if ( !newModifierKeys.equals( modifierKeys ) )
    {
      redispatchMouse2DEvent( newModifierKeys );
      modifierKeys = newModifierKeys;
    }
  }

  /**
   * Converts the press to world coordinates and adds the new buttons to the pressed set. The first
   * button of a gesture also sets the drag origin and start time. The press is kept as
   * pendingMouse2DEvent so that a later release can be recognized as a click.
   */
  private void handleMousePressed( final MouseEvent mouseEvent )
  {

    dragTimer.reset();

    if (!isDisabled()) {
      requestFocus();
    }

    // get the location of the mouse event inside the CanvasControl
    PointD currentLocation = toWorldCoordinates( localPointOf( mouseEvent ) );
    final MouseButtons changedButtons = MouseButtons.fromEvent( mouseEvent );
    // Accumulates buttons, so pressing right while left is held gives LEFT|RIGHT.
    pressedButtons = FlagsEnum.or(pressedButtons, changedButtons);

    final ModifierKeys newKeys = ModifierKeys.fromEvent( mouseEvent );
    final ModifierKeys changedKeys = modifierKeys.xor( newKeys );

    modifierKeys = newKeys;
    pendingMouse2DEvent = new Mouse2DEvent( this, Mouse2DEvent.PRESSED,
                                            currentLocation,
                                            changedButtons,
                                            changedKeys,
                                            pressedButtons, newKeys );
    // Only the first button of a gesture (no other button already down) resets origin, clock and
    // dragging state; a second button keeps the gesture that is in progress.
    if (pressedButtons.equals(changedButtons)) {
      pressLocation = currentLocation;
      dragStartTime = Instant.now();
      dragging = false;
    }

    onMouse2DPressed( pendingMouse2DEvent );
  }

  /**
   * Converts through scene coordinates into the content group's space, which is view coordinates
   * with the origin at the top-left of the visible area.
   */
  private PointD localPointOf( final MouseEvent mouseEvent )
  {
    Point2D p = contentVisualGroup.sceneToLocal( mouseEvent.getSceneX(), mouseEvent.getSceneY() );
    return new PointD( p.getX(), p.getY() );
  }

  /**
   * First releases buttons that the event reports as up, then reports the entry at the last known
   * location, not the location of this event.
   */
  private void handleMouseEntered( final MouseEvent mouseEvent )
  {
    updateButtonsFromEvent( pressedButtons, mouseEvent );

    dragTimer.reset();
    mouseInside = true;
    final PointD currentLocation = toWorldCoordinates( lastEventLocation );

    final ModifierKeys newKeys = ModifierKeys.fromEvent( mouseEvent );
    final ModifierKeys changedKeys = modifierKeys.xor( newKeys );

    modifierKeys = newKeys;
    onMouse2DEntered( new Mouse2DEvent( this, Mouse2DEvent.ENTERED,
                                        currentLocation,
                                        MouseButtons.NONE,
                                        changedKeys,
                                        pressedButtons, newKeys ) );

  }

  /**
   * Gates redispatchMouse2DEvent: synthetic moves and drags are sent only while the pointer is
   * over the content.
   */
  private boolean mouseInside;

  /**
   * Clears a button that is recorded as pressed but is not down in the event, then passes the
   * event to handleMouseReleased.
   */
  private void releaseButtonIfUp( MouseButtons candidate, MouseButtons buttons, MouseEvent evt, boolean buttonDown) {
    if (candidate.equals(FlagsEnum.and(buttons, candidate)) && !buttonDown) {
      pressedButtons = FlagsEnum.and(pressedButtons, candidate.inverse());
      handleMouseReleased(evt);
    }
  }

  /**
   * Releases the pressed buttons that are no longer down according to the event.
   */
  private void updateButtonsFromEvent( MouseButtons buttons, MouseEvent evt) {
    releaseButtonIfUp(MouseButtons.MIDDLE, buttons, evt, evt.isMiddleButtonDown());
    releaseButtonIfUp(MouseButtons.RIGHT, buttons, evt, evt.isSecondaryButtonDown());
    releaseButtonIfUp(MouseButtons.LEFT, buttons, evt, evt.isPrimaryButtonDown());
  }

  /**
   * Reports the exit at the last location seen inside. The drag timer is reset so that no delayed
   * drag fires after leaving.
   */
  private void handleMouseExited( final MouseEvent mouseEvent )
  {

    dragTimer.reset();
    mouseInside = false;
    final PointD currentLocation  = toWorldCoordinates( lastEventLocation );

    final ModifierKeys newKeys = ModifierKeys.fromEvent( mouseEvent );
    final ModifierKeys changedKeys = modifierKeys.xor( newKeys );

    modifierKeys = newKeys;
    onMouse2DExited( new Mouse2DEvent( this, Mouse2DEvent.EXITED,
                                       currentLocation,
                                       MouseButtons.NONE,
                                       changedKeys,
                                       pressedButtons, newKeys ) );

  }

  /**
   * Gives the drag position in the event's local coordinates to the auto-drag tracker; while the
   * control is disabled, an active tracker is stopped instead.
   */
  private void handleDragOver( final DragEvent mouseEvent )
  {
    this.lastEventLocation = new PointD  ( mouseEvent.getX(), mouseEvent.getY() );
    lastEventLocation.getX();
    lastEventLocation.getY();

    if (!isDisabled()) {
      dragTracker.update(this.lastEventLocation);
      if (!alternateFlow) {
        return;
      }
    }
    if (dragTracker.isActive()) {
      dragTracker.stop();
    }
  }

  private void handleDragExited( final DragEvent mouseEvent )
  {
    if (dragTracker.isActive()) {
      dragTracker.stop();
    }
  }

  private void handleDragDropped( final DragEvent mouseEvent )
  {
    if (dragTracker.isActive()) {
      dragTracker.stop();
    }
  }

  /**
   * Handles moves and drags. Without pressed buttons it fires MOVED and stops auto-drag. With
   * buttons down it first lets the auto-drag tracker act, then decides whether the move is a drag.
   * Within the drag time a drag starts only after the pointer has moved more than half the drag
   * size in view pixels; otherwise the timer fires the pending drag when the time runs out. After
   * the drag time every move is a drag.
   */
  private void handleMouseMoved( final MouseEvent mouseEvent )
  {
    boolean alternateFlow = CanvasControl.alternateFlow;
    updateButtonsFromEvent( pressedButtons, mouseEvent );
    this.lastEventLocation = localPointOf( mouseEvent );
    lastEventLocation.getX();
    lastEventLocation.getY();

    final PointD point  = toWorldCoordinates( lastEventLocation );

    this.getAutoDragInsets();
    final ModifierKeys newKeys = ModifierKeys.fromEvent( mouseEvent );
    final ModifierKeys changedKeys = modifierKeys.xor( newKeys );
    modifierKeys = newKeys;

    // A plain move: the pending press is dropped, so a later release cannot be taken as its click.
    if (pressedButtons.equals(MouseButtons.NONE) ) {
      this.pendingMouse2DEvent = null;
      onMouse2DMoved(new Mouse2DEvent(this, Mouse2DEvent.MOVED, point, MouseButtons.NONE, changedKeys, pressedButtons, newKeys));

      if (!dragTracker.isActive()) {
        return;
      }
      dragTracker.stop();
      if (!alternateFlow) {
        return;
      }
    }

    autoDrag: {
      // While the tracker reports auto-dragging, the pending press is dropped so the release will
      // not count as a click; when it reports false, an active tracker is stopped.
      if (!isDisabled() && dragTracker.update(lastEventLocation)) {
        this.pendingMouse2DEvent = null;
        if (!alternateFlow) {
          break autoDrag;
        }
      }
      if (dragTracker.isActive()) {
        dragTracker.stop();
      }
    }

    // dragStartTime is Instant.MIN once a drag has started, which makes this duration huge and
    // sends every later move straight to the unconditional drag below.
    final Duration timeSinceMouseDown = DurationExtensions.minus(Instant.now(), this.dragStartTime);
    final Duration dragTime = this.getDragTime();
    if(timeSinceMouseDown.compareTo( dragTime ) < 0 ) {
      // within the drag time, dragging starts only if the mouse moved far enough
      this.dragTimer.canvas = this;
      final double dx = point.x-pressLocation.x;
      final double dy = point.y-pressLocation.y;
      final SizeD dragSize = this.getDragSize();
      final double zoom = getZoom();

      startDrag: {
        // The threshold is in view pixels: the world delta times the zoom, compared with half the
        // drag size. With the default 5x5, a move must exceed 2.5 pixels; at zoom 2 a world move
        // of 1.5 is 3 pixels and starts the drag.
        if(Math.abs(dx*zoom)>dragSize.width*0.5 || Math.abs(dy*zoom)>dragSize.height*0.5) {
          this.dragStartTime = Instant.MIN;
          dragTimer.reset();
          dragging = true;
          onMouse2DDragged(new Mouse2DEvent(this, Mouse2DEvent.DRAGGED, point, MouseButtons.NONE, changedKeys,  pressedButtons, newKeys));
          if (!alternateFlow) {
            break startDrag;
          }
        }
        this.dragTimer.pendingDragEvent = new Mouse2DEvent( this, Mouse2DEvent.DRAGGED, point, MouseButtons.NONE, changedKeys, pressedButtons, newKeys);
        // A timer that is already running is left alone; only its pending event is replaced by
        // this newer position.
        if (!dragTimer.isEnabled()) {
          dragTimer.pendingDragEvent = new Mouse2DEvent(this, Mouse2DEvent.DRAGGED, point, MouseButtons.NONE, changedKeys, pressedButtons, newKeys);
          // wait for the rest of the drag time, but at least for the default interval
          final Duration missingDragTime = dragTime.minus( timeSinceMouseDown );
          // The timer waits for the rest of the drag time, but at least 10 ms. With a 300 ms drag
          // time and 100 ms elapsed it waits 200 ms; with 295 ms elapsed it waits 10 ms.
          dragTimer.setInterval( DurationExtensions.greaterThan(defaultDragInterval, missingDragTime) ?
                                 defaultDragInterval :
                                 missingDragTime );
          dragTimer.restart();
        }
      }
      if (!alternateFlow) {
        return;
      }
    }
    // the drag time has elapsed
    dragTimer.reset();
    dragging = true;
    onMouse2DDragged(new Mouse2DEvent(this, Mouse2DEvent.DRAGGED, point, MouseButtons.NONE, changedKeys,  pressedButtons, newKeys));
  }

  private static final Duration defaultDragInterval = Duration.ofMillis(10);

  /**
   * Ignores releases of buttons not recorded as pressed. Otherwise it removes them from the
   * pressed set, stops auto-drag once no button is left and fires RELEASED. If the gesture did not
   * become a drag, it also fires CLICKED with a click count. The count grows while releases of the
   * same buttons come within the double-click time and within half the double-click size of the
   * previous click; otherwise it resets to 1.
   */
  private void handleMouseReleased( final MouseEvent mouseEvent )
  {
    boolean alternateFlow = CanvasControl.alternateFlow;

    final MouseButtons buttons = MouseButtons.fromEvent( mouseEvent );
    if ( pressedButtons.and( buttons ).equals( MouseButtons.NONE)){
      return;
    }
    dragTimer.reset();

    lastEventLocation = localPointOf( mouseEvent );

    final PointD currentLocation  = toWorldCoordinates( lastEventLocation );
    this.pressedButtons = FlagsEnum.and(pressedButtons, buttons.inverse());

    if(pressedButtons.equals(MouseButtons.NONE) && dragTracker.isActive()) {
      dragTracker.stop();
    }
    final ModifierKeys newKeys = ModifierKeys.fromEvent( mouseEvent );
    final ModifierKeys changedKeys = modifierKeys.xor( newKeys );
    modifierKeys = newKeys;

    final SizeD size = this.getDoubleClickSize();
    final Duration duration = this.getDoubleClickTime();

    onMouse2DReleased( new Mouse2DEvent( this, Mouse2DEvent.RELEASED, currentLocation, buttons, changedKeys, pressedButtons, newKeys ));
    if( !dragging) {
      if(pendingMouse2DEvent!=null) {
        // check if a click is recognized and fire the click event
        final double zoom = getZoom();
        // The tolerance in world units is half the double-click size divided by the zoom, so 10x10
        // at zoom 2 allows 2.5 world units in each direction.
        final double dw = size.getWidth()*0.5/zoom;
        final double dh = size.getHeight()*0.5/zoom;
        // Only a release of exactly the buttons that the pending press changed is a click; a
        // different release clears the pending press without clicking.
        if(pendingMouse2DEvent.getChangedButtons().equals(buttons)) {
          final Instant clickTime = Instant.now();
          // lastClickLocation starts at positive infinity, so the first click always gets a count
          // of 1.
          if( Math.abs( lastClickLocation.getX()-currentLocation.getX())<dw && Math.abs( lastClickLocation.getY()-currentLocation.getY())<dh ) {
            // Example with a 500 ms double-click time: left clicks at 0, 300 and 700 ms on one
            // spot give counts 1, 2 and 3, because each gap is measured from the click before it.
            if(DurationExtensions.minus(clickTime, lastClickTime).compareTo(duration)<0 && lastClickButtons.equals(buttons)) {
              clickCount++;
              if (alternateFlow) {
                clickCount = 1;
              }
            } else {
              clickCount = 1;
            }
            if (alternateFlow) {
              clickCount = 1;
            }
          } else {
            clickCount = 1;
          }
          lastClickTime = clickTime;
          lastClickButtons = buttons;
          lastClickLocation = currentLocation;
          this.pendingMouse2DEvent = null;
          onMouse2DClicked( new Mouse2DEvent( this, Mouse2DEvent.CLICKED, currentLocation, buttons, changedKeys, pressedButtons, newKeys, 0, ScrollType.LINES, 0, clickCount ));
        }
        this.pendingMouse2DEvent = null;
        if (!alternateFlow) {
          return;
        }
      }
      // release without a recorded press
      clickCount = 1;
      lastClickTime = Instant.now();
      lastClickButtons = buttons;
      onMouse2DClicked( new Mouse2DEvent( this, Mouse2DEvent.CLICKED, currentLocation, buttons, changedKeys, pressedButtons, newKeys, 0, ScrollType.LINES, 0, clickCount ));
      this.lastClickLocation = currentLocation;
    }
  }

  /**
   * Turns a JavaFX scroll into WHEEL_TURNED. The wheel delta is the vertical delta divided by its
   * multiplier, or the horizontal one if the vertical delta is 0, truncated to an int of at least
   * magnitude 1. The scroll amount comes from the text delta units: a line count, one page, or the
   * wheel delta.
   */
  private void dispatchScrollEvent( final ScrollEvent mouseEvent ){
    PointD location = toWorldCoordinates( new PointD( mouseEvent.getX(), mouseEvent.getY() ) );
    final double y = mouseEvent.getDeltaY() != 0 ?
                     (mouseEvent.getDeltaY() / mouseEvent.getMultiplierY()) :
                     (mouseEvent.getDeltaX() / mouseEvent.getMultiplierX());
    // Examples: deltaY 40 with multiplier 40 gives 1; deltaY 10 gives 0.25, raised to 1; -100
    // gives -2.5, truncated to -2. A zero delta counts as +1.
    final int wheelDelta = (int) ( y < 0 ? Math.min(y, -1) : Math.max(y, 1) );

    final ScrollType scrollType;
    final int scrollAmount;
    switch (mouseEvent.getTextDeltaYUnits()) {
    case LINES:
      scrollType = ScrollType.LINES;
      // The text delta is cast to int, so a fractional line count below 1 becomes 0 and
      // mouseWheelScroll then moves nothing.
      scrollAmount = (int) (mouseEvent.getTextDeltaY() != 0 ? mouseEvent.getTextDeltaY() : mouseEvent.getTextDeltaX());
      break;
    case PAGES:
      scrollType = ScrollType.PAGE;
      scrollAmount = 1;
      break;
    default:
      scrollType = ScrollType.LINES;
      scrollAmount = wheelDelta;
      break;
    }

    final ModifierKeys newModifierKeys = ModifierKeys.fromEvent( mouseEvent );
    final ModifierKeys changedKeys = modifierKeys.xor( newModifierKeys );
    modifierKeys = newModifierKeys;

    this.onMouse2DWheelTurned( new Mouse2DEvent( this, Mouse2DEvent.WHEEL_TURNED, location, MouseButtons.NONE, changedKeys, pressedButtons, newModifierKeys, wheelDelta, scrollType, scrollAmount, 0 ));
  }

  /**
   * Fires the event to listeners first, then applies the built-in behavior. With both ZOOM and
   * SCROLL set, the shortcut modifier selects zooming and a plain turn scrolls; with only one of
   * them set, that one applies whatever the modifiers are. ONLY_WHEN_FOCUSED turns both off while
   * the control has no focus.
   */
  protected void onMouse2DWheelTurned( final Mouse2DEvent e) {
    updateLastMouse2DEvent(e);
    fireEvent( e );
    boolean zoom = MouseWheelBehaviors.ZOOM.equals( getMouseWheelBehavior().and(MouseWheelBehaviors.ZOOM) );
    boolean scroll = MouseWheelBehaviors.SCROLL.equals( getMouseWheelBehavior().and(MouseWheelBehaviors.SCROLL) );

    if (scroll || zoom){

      final boolean processfocus = MouseWheelBehaviors.ONLY_WHEN_FOCUSED.equals( getMouseWheelBehavior().and(MouseWheelBehaviors.ONLY_WHEN_FOCUSED) );
      if(processfocus && !isFocused()){
        return;
      }

      // Equivalent to zoom && (!scroll || shortcut held).
      if (zoom && !(scroll && !ModifierKeys.SHORTCUT.equals(e.getModifiers().and(ModifierKeys.SHORTCUT)))) {
        mouseWheelZoom(e);
        if (!alternateFlow) {
          return;
        }
      }
      mouseWheelScroll(e);
    }
  }

  /**
   * Turns the wheel delta into the wheel zoom factor raised to the absolute delta; with 1.2 and a
   * delta of 2 the factor is 1.44. Positive deltas zoom in and negative deltas zoom out.
   */
  protected void mouseWheelZoom( final Mouse2DEvent e )
  {
    boolean alternateFlow = CanvasControl.alternateFlow;
    final double wheelRotation = e.getWheelDelta();

    if ( wheelRotation != 0 )
    {
      double zoomPower = getZoom();

      boolean useCenterZoom = !getCenterZoomEventRecognizer().isRecognized(CanvasControl.this, e);
      double factor;

      // zoom in
      if ( wheelRotation > 0 )
      {
        factor = Math.pow( getMouseWheelZoomFactor(), wheelRotation );
        if ( useCenterZoom )
        {
          // Zooms around the pointer: the world point under it keeps its position in the view.
          zoomAround( e.getLocation(), zoomPower * factor );
          if (alternateFlow) {
            ICommand.INCREASE_ZOOM.execute( factor, this );
          }
        } else {
          // Goes through the command, whose numeric parameter multiplies the zoom while keeping
          // the view center.
          ICommand.INCREASE_ZOOM.execute( factor, this );
        }
        if (!alternateFlow) {
          return;
        }
      }

      // zoom out
      factor = Math.pow( getMouseWheelZoomFactor(), -wheelRotation );
      if( useCenterZoom )
      {
        zoomAround( e.getLocation(), zoomPower / factor );
        if (!alternateFlow) {
          return;
        }
      }
      ICommand.DECREASE_ZOOM.execute( factor, this );
    }
  }

  /**
   * SHIFT turns wheel scrolling horizontal. Page events move by 90 percent of the visible size.
   * Line events move by the scroll amount divided by the available size, times the scroll factor
   * and the wheel delta, as a fraction of the visible size.
   */
  protected void mouseWheelScroll( final Mouse2DEvent e )
  {
    boolean alternateFlow = CanvasControl.alternateFlow;
    if ( e.getWheelDelta() != 0 )
    {
      final boolean horizontalScroll = ModifierKeys.SHIFT.equals( e.getModifiers().and(ModifierKeys.SHIFT) );
      double scrollPercent;
      // horizontal scrolling
      if ( horizontalScroll )
      {
        if (e.getScrollType() == ScrollType.PAGE) {
          scrollPercent = e.getWheelDelta() > 0 ? -0.9d : 0.9d;
          scrollByOffset( scrollPercent, 0);
          if (!alternateFlow) {
            return;
          }
        }
        // Example: amount 3, width 600 and factor 5 give 0.025 per notch, which is 15 view pixels.
        // The pixel distance is amount times factor, whatever the width.
        scrollPercent = Math.abs(e.getScrollAmount()) / getAvailableWidth() * getMouseWheelScrollFactor();
        scrollByOffset( -e.getWheelDelta() * scrollPercent, 0 );
        if (!alternateFlow) {
          return;
        }
      }
      if (e.getScrollType() == ScrollType.PAGE) {
        scrollPercent = e.getWheelDelta() > 0 ? -0.9d : 0.9d;
        scrollByOffset( 0, scrollPercent);
        if (!alternateFlow) {
          return;
        }
      }
      scrollPercent = Math.abs(e.getScrollAmount()) / getAvailableHeight() * getMouseWheelScrollFactor();
      scrollByOffset( 0, -e.getWheelDelta() * scrollPercent );
    }
  }

  /**
   * The offsets are fractions of the visible size, with x flipped for right-to-left layouts. They
   * are applied to the current viewport, which the limiter clamps before the view point is set;
   * the zoom does not change.
   */
  private void scrollByOffset( double x, double y ) {

    if ( this.getEffectiveNodeOrientation() == NodeOrientation.RIGHT_TO_LEFT )
    {
      x *= -1;
    }
    if ( x != 0 || y != 0 )
    {
      // the offsets are fractions of the visible area
      final double dx = x * ( getAvailableWidth() / getZoom() );
      final double dy = y * ( getAvailableHeight() / getZoom() );
      final RectD targetViewRect = new RectD(
          getViewPoint().x + dx, getViewPoint().y + dy,
          getViewport().width,
          getViewport().height );
      setViewPoint(getViewportLimiter().limitViewport(this, targetViewRect).getTopLeft());
    }
  }

  /**
   * Each of these hooks records the event as the last one, which also updates the last event
   * location, and then fires it from this control. Overrides should call the base method so that
   * getLastMouse2DEvent stays current.
   */
  protected void onMouse2DMoved( final Mouse2DEvent e) {
    updateLastMouse2DEvent(e);
    fireEvent( e );
  }

  protected void onMouse2DPressed( final Mouse2DEvent e){
    updateLastMouse2DEvent(e);
    fireEvent( e );
  }

  protected void onMouse2DReleased( final Mouse2DEvent e){
    updateLastMouse2DEvent(e);
    fireEvent( e );
  }

  protected void onMouse2DExited( final Mouse2DEvent e) {
    updateLastMouse2DEvent(e);
    fireEvent( e );
  }

  protected void onMouse2DEntered( final Mouse2DEvent  e) {
    updateLastMouse2DEvent(e);
    fireEvent( e );
  }

  protected void onMouse2DDragged( final Mouse2DEvent  e) {
    updateLastMouse2DEvent(e);
    fireEvent( e );
  }

  protected void onMouse2DClicked( final Mouse2DEvent  e){
    updateLastMouse2DEvent(e);
    fireEvent( e );
  }

  /**
   * Same pattern as the mouse hooks: record as the last touch event, including its location, then
   * fire.
   */
  protected void onTouch2DDown( final Touch2DEvent e)
  {
    updateLastTouch2DEvent(e);
    fireEvent( e );
  }

  protected void onTouch2DEntered( final Touch2DEvent e)
  {
    updateLastTouch2DEvent(e);
    fireEvent( e );
  }

  protected void onTouch2DLongPress( final Touch2DEvent e)
  {
    updateLastTouch2DEvent(e);
    fireEvent( e );
  }

  protected void onTouch2DExited( final Touch2DEvent e)
  {
    updateLastTouch2DEvent(e);
    fireEvent( e );
  }

  protected void onTouch2DLostCapture( final Touch2DEvent e)
  {
    updateLastTouch2DEvent(e);
    fireEvent( e );
  }

  protected void onTouch2DTapped( final Touch2DEvent  e)
  {
    updateLastTouch2DEvent(e);
    fireEvent( e );
  }

  protected void onTouch2DMoved( final Touch2DEvent e)
  {
    updateLastTouch2DEvent(e);
    fireEvent( e );
  }

  protected void onTouch2DUp( final Touch2DEvent e)
  {
    updateLastTouch2DEvent(e);
    fireEvent( e );
  }

  /**
   * Raw touch callbacks pass the event and this control to the shared TouchHandler.
   */
  protected void onTouchDown( final TouchEvent e ) {
    touchHandler.onTouchDown( e, this );
  }

  protected void onTouchMove( final TouchEvent e ) {
    touchHandler.onTouchMove( e, this );
  }

  protected void onTouchUp( final TouchEvent e ) {
    touchHandler.onTouchUp( e, this );
  }

  protected void onTouchEnter( final TouchEvent e ) {
    touchHandler.onTouchEnter( e, this );
  }

  protected void onTouchLeave( final TouchEvent e ) {
    touchHandler.onTouchLeave( e, this );
  }

  /**
   * A placeholder of type NONE at the origin, so getLastTouch2DEvent returns an event before any
   * touch has happened.
   */
  private Touch2DEvent lastTouch2DEvent = new Touch2DEvent(this, Touch2DEvent.NONE, PointD.ORIGIN, null, ModifierKeys.NONE, ModifierKeys.NONE);

  public final IListEnumerable<Touch2DPoint> getCurrentTouchDevices(){
    return touchHandler.getTouchDevices();
  }

  /**
   * True if any tracked touch point is down; false when there are no touch points.
   */
  public final boolean isTouchDeviceDown(){
    boolean alternateFlow = CanvasControl.alternateFlow;
    for (Touch2DPoint td : getCurrentTouchDevices()) {
      boolean down = td.isDown();
      if (alternateFlow) {
        return down;
      }
      if (down) {
        return true;
      }
    }
    return false;
  }

  public final Touch2DEvent getLastTouch2DEvent() {
    return lastTouch2DEvent;
  }

  /**
   * Both the last touch event and the last mouse event update lastLocation, so
   * getLastEventLocation reports whichever kind of input came last.
   */
  private final void updateLastTouch2DEvent(Touch2DEvent value) {
    lastTouch2DEvent = value;
    lastLocation=value.getLocation();
  }

  private Mouse2DEvent lastMouse2DEvent = new Mouse2DEvent(this, Mouse2DEvent.NONE, PointD.ORIGIN, MouseButtons.NONE,
                                                              ModifierKeys.NONE, MouseButtons.NONE, ModifierKeys.NONE);

  public final Mouse2DEvent getLastMouse2DEvent() {
    return lastMouse2DEvent;
  }

  private final void updateLastMouse2DEvent(Mouse2DEvent value) {
    lastMouse2DEvent = value;
    lastLocation=value.getLocation();
  }

  /**
   * The world location of the latest mouse or touch event. It is separate from lastEventLocation,
   * which holds view coordinates of mouse input only.
   */
  private PointD lastLocation=new PointD();

  public final PointD getLastEventLocation() {
    return lastLocation;
  }

  private static final InsetsD defaultFitContentMargins = new InsetsD( 10.0d );

  @Obfuscation( stripAfterObfuscation = false, exclude = true )
  public final ObjectProperty<InsetsD> fitContentViewMarginsProperty() { return fitContentViewMargins; }

  @DefaultValue(stringValue = "10", classValue = InsetsD.class)
  @Obfuscation( stripAfterObfuscation = false, exclude = true )
  public final InsetsD getFitContentViewMargins() {
    return fitContentViewMargins.get();
  }

  @DefaultValue(stringValue = "10", classValue = InsetsD.class)
  @Obfuscation( stripAfterObfuscation = false, exclude = true )
  public final void setFitContentViewMargins(InsetsD value) {
    fitContentViewMargins.setValue(value);
  }

  /**
   * Margins in view pixels that fitContent keeps free around the content, 10 on each side by
   * default.
   */
  private ObjectProperty<InsetsD> fitContentViewMargins = new SimpleObjectProperty<InsetsD>(this,
      "fitContentViewMargins", defaultFitContentMargins);
  /**
   * Its listener uninstalls the old mode, installs the new one with a fresh concurrency
   * controller, and invalidates.
   */
  private ObjectProperty<IInputMode> inputMode = new SimpleObjectProperty<IInputMode>(this, "inputMode", null);

  /**
   * Returns the current input mode.
   */
  @DefaultValue(valueType = DefaultValue.ValueType.NULL)
  @Obfuscation( stripAfterObfuscation = false, exclude = true )
  public final IInputMode getInputMode() {
    return inputMode.get();
  }

  /**
   * Sets the current input mode.
   * @param value The new input mode.
   */
  @DefaultValue(valueType = DefaultValue.ValueType.NULL)
  @Obfuscation( stripAfterObfuscation = false, exclude = true )
  public final void setInputMode(IInputMode value) {
    inputMode.set(value);
  }

  @Obfuscation( stripAfterObfuscation = false, exclude = true )
  public final ObjectProperty<IInputMode> inputModeProperty() {
    return inputMode;
  }

  @Obfuscation( stripAfterObfuscation = false, exclude = true )
  public final DoubleProperty hitTestRadiusProperty() {
    return hitTestRadius;
  }

  @DefaultValue(doubleValue = 3.0, valueType = DefaultValue.ValueType.DOUBLE_TYPE)
  public final double getHitTestRadius() {
    return hitTestRadius.get();
  }

  @DefaultValue(doubleValue = 3.0, valueType = DefaultValue.ValueType.DOUBLE_TYPE)
  public final void setHitTestRadius(final double value) {
    hitTestRadius.set(value);
  }

  /**
   * The lower bound that ZoomProperty and clampZoom apply to every later zoom change; the defaults
   * are 0.01 and 1000.
   */
  private DoubleProperty minimumZoom = new SimpleDoubleProperty(this, "minimumZoom", defaultMinimumZoom);

  @DefaultValue(doubleValue = 0.01d, valueType = DefaultValue.ValueType.DOUBLE_TYPE)
  @Obfuscation( stripAfterObfuscation = false, exclude = true )
  public final double getMinimumZoom() {
    return minimumZoom.get();
  }

  @DefaultValue(doubleValue = 0.01d, valueType = DefaultValue.ValueType.DOUBLE_TYPE)
  @Obfuscation( stripAfterObfuscation = false, exclude = true )
  public final void setMinimumZoom(final double value) {
      minimumZoom.set(value);
  }

  private DoubleProperty maximumZoom = new SimpleDoubleProperty(this, "maximumZoom", defaultMaximumZoom);

  @DefaultValue(doubleValue = 1000d, valueType = DefaultValue.ValueType.DOUBLE_TYPE)
  @Obfuscation( stripAfterObfuscation = false, exclude = true )
  public final double getMaximumZoom() {
    return maximumZoom.get();
  }

  @DefaultValue(doubleValue = 1000d, valueType = DefaultValue.ValueType.DOUBLE_TYPE)
  @Obfuscation( stripAfterObfuscation = false, exclude = true )
  public final void setMaximumZoom(final double value) {
    maximumZoom.set(value);
  }

  private static final double defaultMaximumZoom = 1000d;
  private static final double defaultMinimumZoom = 0.01d;

  /**
   * When true, mouse events that bubble up to the content group are no longer consumed there and
   * can reach ancestors.
   */
  private BooleanProperty mouseEventConsumingDisabled = new SimpleBooleanProperty(this, "mouseEventConsumingDisabled", false);

  public boolean isMouseEventConsumingDisabled() {
    return mouseEventConsumingDisabled.get();
  }

  public void setMouseEventConsumingDisabled( boolean value ) {
    mouseEventConsumingDisabled.set(value);
  }

  @Obfuscation( stripAfterObfuscation = false, exclude = true )
  public final BooleanProperty mouseEventConsumingDisabledProperty() {
    return mouseEventConsumingDisabled;
  }

  /**
   * Refreshes the bounds of the scrolling area and the scroll bars.
   */
  final void refreshScrollState()
  {
    // The bars are computed from the scroll area, so the area has to be current first.
    updateScrollArea();
    updateScrollBars( false );
  }

  @DefaultValue(doubleValue = 1.0, valueType = DefaultValue.ValueType.DOUBLE_TYPE)
  @Obfuscation( stripAfterObfuscation = false, exclude = true )
  public final double getZoom() {
    return zoom.get();
  }

  @DefaultValue(doubleValue = 1.0, valueType = DefaultValue.ValueType.DOUBLE_TYPE)
  @Obfuscation( stripAfterObfuscation = false, exclude = true )
  public final void setZoom( double zoom) {
    zoomProperty().set(zoom);
  }

  /**
   * Example with the defaults 0.01 and 1000: 0.001 becomes 0.01 and 5000 becomes 1000. If the
   * minimum exceeds the maximum, the result is the maximum.
   */
  private static double clampZoom(CanvasControl control, double newZoom) {
    return Math.min(control.getMaximumZoom(), Math.max(control.getMinimumZoom(), newZoom));
  }


  /**
   * Moves the view point so that the given world point is in the middle of the visible area at the
   * current zoom. If the available size is below one pixel in both directions, the point itself
   * becomes the view point and the scroll area and viewport are refreshed directly.
   */
  private void centerViewAt( final double centerX, final double centerY ) {

    if ( Double.isNaN( centerX ) || Double.isInfinite( centerX ) ) {
      throw ExceptionHelper.createIllegalArgumentException("centerX", centerX,
          "centerX must be a finite number.");
    }

    if (  Double.isNaN( centerY ) || Double.isInfinite( centerY ) ) {
      throw ExceptionHelper.createIllegalArgumentException("centerY", centerY,
          "centerX must be a finite number.");
    }

    if ( getAvailableWidth()<1 && getAvailableHeight()<1 )
    {
      setViewPointCoordinates(centerX,  centerY);
      updateScrollArea();
      updateViewport();
      if (!alternateFlow) {
        return;
      }
    }
    double currentZoom = getZoom();

    // Example: center (500,300) in an 800x600 view at zoom 2 gives view point (500-200, 300-150) =
    // (300,150).
    setViewPointCoordinates(centerX - getAvailableWidth() / currentZoom * 0.5,
        centerY - getAvailableHeight() / currentZoom * 0.5);
  }

  /**
   * Non-finite coordinates throw through the view point property; an equal point causes no change
   * event.
   */
  final void setViewPointCoordinates( final double x, final double y ) {
    setViewPoint(new PointD( x, y ) );
  }

  /**
   * The stored view point, i.e. the top left corner of the viewed area.
   */
  private final PointD currentViewPoint() {
    return ((StructProperty<PointD>) viewPoint).getStoredValue();
  }

  /**
   * Keeps the center of the view when the zoom has changed.
   * @param oldZoom The zoom before the change.
   */
  private void onZoomChanged( double oldZoom) {
    // Keeps the world point at the view center fixed: it computes the old center from the old zoom
    // and recenters at the new one. Example: width 800, view point x 0, zoom going from 1 to 2:
    // the old center x is 400 and the new view point x is 400 - 200 = 200. A mouse event is
    // redispatched so that hover state follows the content.
    PointD currentPoint = currentViewPoint();
    centerViewAt( getAvailableWidth() * 0.5 / oldZoom + currentPoint.x, getAvailableHeight() * 0.5 / oldZoom + currentPoint.y );
    invalidate();
    redispatchMouse2DEvent( ModifierKeys.fromEvent( lastMouse2DEvent ) );
  }

  /**
   * This method is called when the view point has changed.
   * @param oldViewPoint The old view point.
   * @param newViewPoint The new view point.
   */
  private void onViewPointChanged( PointD oldViewPoint, PointD newViewPoint) {

    updateScrollArea();
    updateViewport();
    updateScrollBars(false);

    // Movement in view pixels. A world shift of 0.04 at zoom 2 is 0.08 pixels, below the 0.1
    // threshold, so no mouse event is redispatched.
    final double dx = Math.abs(newViewPoint.x - oldViewPoint.x) * getZoom();
    final double dy = Math.abs(newViewPoint.y - oldViewPoint.y) * getZoom();
    // in case of larger changes the current mouse position is no longer valid
    if (dx > 0.1 || dy > 0.1) {
      redispatchMouse2DEvent(ModifierKeys.fromEvent(lastMouse2DEvent));
    }
    invalidate();
  }

  public final LookupChain getInputModeContextLookupChain() {
    return inputModeContextLookupChain;
  }

  /**
   * Places the clip and scroll bars from the control size and bar visibility. A shown horizontal
   * bar takes its height from the bottom of the content, and a shown vertical bar takes its width
   * from the right. AS_NEEDED reuses the decision that updateScrollBarsCore recorded. Example:
   * 800x600 with only a 12 pixel vertical bar gives content 788x600, the vertical bar at x 788,
   * height 600.
   */
  private void updateCanvasLayout() {
    boolean alternateFlow = CanvasControl.alternateFlow;

    final double availableWidth = getWidth();
    final double availableHeight = getHeight();
    final double horizontalPreferredHeight = horizontalScrollBar.getHeight();
    final double verticalPreferredWidth = verticalScrollBar.getWidth();

    final ScrollPane.ScrollBarPolicy horizontalPolicy = getHorizontalScrollBarPolicy();
    boolean horizontalScrollBarShown;

    if ( ScrollPane.ScrollBarPolicy.AS_NEEDED.equals( horizontalPolicy ) ) {
      horizontalScrollBarShown = isHorizontalScrollBarShown();
      if (alternateFlow) {
        horizontalScrollBarShown = ScrollPane.ScrollBarPolicy.ALWAYS.equals( horizontalPolicy );
      }
    } else {
      horizontalScrollBarShown = ScrollPane.ScrollBarPolicy.ALWAYS.equals( horizontalPolicy );
    }

    // the horizontal scroll bar takes space from the content height
    final double contentHeight = horizontalScrollBarShown ? availableHeight - horizontalPreferredHeight : availableHeight;


    final ScrollPane.ScrollBarPolicy verticalPolicy = getVerticalScrollBarPolicy();
    boolean verticalScrollBarShown;

    if ( ScrollPane.ScrollBarPolicy.AS_NEEDED.equals( verticalPolicy ) ) {
      verticalScrollBarShown = isVerticalScrollBarShown();
      if (alternateFlow) {
        verticalScrollBarShown = ScrollPane.ScrollBarPolicy.ALWAYS.equals( verticalPolicy );
      }
    } else {
      verticalScrollBarShown = ScrollPane.ScrollBarPolicy.ALWAYS.equals( verticalPolicy );
    }

    // the vertical scroll bar takes space from the content width
    final double contentWidth = verticalScrollBarShown ? availableWidth - verticalPreferredWidth : availableWidth;

    Rectangle clipShape = this.clipRectangle;
    clipShape.setWidth( contentWidth );
    clipShape.setHeight( contentHeight );
    // The content group's own clip follows the same size, so drawn content never covers the scroll
    // bars.
    contentVisualGroup.setClipSize(contentWidth, contentHeight );

    // horizontal scroll bar is at the bottom of the CanvasControl
    horizontalScrollBar.resizeRelocate(
        0,
        contentHeight,
        contentWidth,
        horizontalPreferredHeight);
    // vertical scroll bar is at the right of the CanvasControl
    verticalScrollBar.resizeRelocate(
        contentWidth,
        0,
        verticalPreferredWidth,
        contentHeight);
  }

  /**
   * The canvas context of this control.
   */
  @Obfuscation( stripAfterObfuscation = false, exclude = true )
  public final ICanvasContext getCanvasContext() {
    return canvasContext;
  }

  /**
   * Reentrancy guard set while updateScrollBarsCore writes the offsets. The offset listeners and
   * nested updateScrollBars calls check it to avoid feedback loops.
   */
  private boolean scrollBarsUpdating;

  /**
   * The world point in the middle of the visible area. Example: view point (100,50), 800x600
   * pixels at zoom 2 give (300,200).
   */
  @Obfuscation( stripAfterObfuscation = false, exclude = true )
  public final PointD getCenter() {
    double zoom = getZoom();
    PointD topLeftCanvas = currentViewPoint();
    double dx = getAvailableWidth()*0.5D / zoom;
    double dy = getAvailableHeight()*0.5D / zoom;
    return new PointD(dx + topLeftCanvas.x, dy + topLeftCanvas.y);
  }

  /**
   * Shifts the view point by the difference between the wanted and the current center and keeps
   * the zoom; the viewport limiter is not applied here.
   */
  @Obfuscation( stripAfterObfuscation = false, exclude = true )
  public final void setCenter( PointD value ) {
    PointD topLeft = getCenter();
    PointD delta = PointD.subtract(value, topLeft);
    PointD viewPoint = currentViewPoint();
    setViewPointCoordinates( viewPoint.x + delta.x, viewPoint.y + delta.y );
    invalidate();
  }

  /**
   * The VisualGroup for the contents.
   */
  private final ClippedVisualGroup contentVisualGroup;

  /**
   * The rectangle that covers the visible content area.
   */
  private final Rectangle clipRectangle;

  @Obfuscation( stripAfterObfuscation = false, exclude = true )
  public VisualGroup getContentVisualGroup() {
    return contentVisualGroup;
  }

  /**
   * Created only when a handler property is first requested; the getters return null before that
   * and do not create it.
   */
  private Mouse2DHandlers mouse2DHandlers;

  private Mouse2DHandlers getMouse2DHandlers() {
    if (mouse2DHandlers == null) {
      mouse2DHandlers = new Mouse2DHandlers(this);
    }
    return mouse2DHandlers;
  }

  public final void setOnMouse2DExited(EventHandler<? super Mouse2DEvent> handler) {
    onMouse2DExitedProperty().set(handler);
  }

  public final EventHandler<? super Mouse2DEvent> getOnMouse2DExited() {
    return mouse2DHandlers == null ? null : mouse2DHandlers.getOnMouse2DExited();
  }

  @Obfuscation( stripAfterObfuscation = false, exclude = true )
  public final ObjectProperty<EventHandler<? super Mouse2DEvent>> onMouse2DExitedProperty() {
    return getMouse2DHandlers().onMouse2DExitedProperty();
  }

  public final void setOnMouse2DEntered(EventHandler<? super Mouse2DEvent> handler) {
    onMouse2DEnteredProperty().set(handler);
  }

  public final EventHandler<? super Mouse2DEvent> getOnMouse2DEntered() {
    return mouse2DHandlers == null ? null : mouse2DHandlers.getOnMouse2DEntered();
  }

  @Obfuscation( stripAfterObfuscation = false, exclude = true )
  public final ObjectProperty<EventHandler<? super Mouse2DEvent>> onMouse2DEnteredProperty() {
    return getMouse2DHandlers().onMouse2DEnteredProperty();
  }

  public final void setOnMouse2DMoved(EventHandler<? super Mouse2DEvent> handler) {
    onMouse2DMovedProperty().set(handler);
  }

  public final EventHandler<? super Mouse2DEvent> getOnMouse2DMoved() {
    return mouse2DHandlers == null ? null : mouse2DHandlers.getOnMouse2DMoved();
  }

  @Obfuscation( stripAfterObfuscation = false, exclude = true )
  public final ObjectProperty<EventHandler<? super Mouse2DEvent>> onMouse2DMovedProperty() {
    return getMouse2DHandlers().onMouse2DMovedProperty();
  }

  public final void setOnMouse2DPressed(EventHandler<? super Mouse2DEvent> handler) {
    onMouse2DPressedProperty().set(handler);
  }

  public final EventHandler<? super Mouse2DEvent> getOnMouse2DPressed() {
    return mouse2DHandlers == null ? null : mouse2DHandlers.getOnMouse2DPressed();
  }

  @Obfuscation( stripAfterObfuscation = false, exclude = true )
  public final ObjectProperty<EventHandler<? super Mouse2DEvent>> onMouse2DPressedProperty() {
    return getMouse2DHandlers().onMouse2DPressedProperty();
  }

  public final void setOnMouse2DDragged(EventHandler<? super Mouse2DEvent> handler) {
    onMouse2DDraggedProperty().set(handler);
  }

  public final EventHandler<? super Mouse2DEvent> getOnMouse2DDragged() {
    return mouse2DHandlers == null ? null : mouse2DHandlers.getOnMouse2DDragged();
  }

  @Obfuscation( stripAfterObfuscation = false, exclude = true )
  public final ObjectProperty<EventHandler<? super Mouse2DEvent>> onMouse2DDraggedProperty() {
    return getMouse2DHandlers().onMouse2DDraggedProperty();
  }

  public final void setOnMouse2DReleased(EventHandler<? super Mouse2DEvent> handler) {
    onMouse2DReleasedProperty().set(handler);
  }

  public final EventHandler<? super Mouse2DEvent> getOnMouse2DReleased() {
    return mouse2DHandlers == null ? null : mouse2DHandlers.getOnMouse2DReleased();
  }

  @Obfuscation( stripAfterObfuscation = false, exclude = true )
  public final ObjectProperty<EventHandler<? super Mouse2DEvent>> onMouse2DReleasedProperty() {
    return getMouse2DHandlers().onMouse2DReleasedProperty();
  }

  public final void setOnMouse2DWheelTurned(EventHandler<? super Mouse2DEvent> handler) {
    onMouse2DWheelTurnedProperty().set(handler);
  }

  public final EventHandler<? super Mouse2DEvent> getOnMouse2DWheelTurned() {
    return mouse2DHandlers == null ? null : mouse2DHandlers.getOnMouse2DWheelTurned();
  }

  @Obfuscation( stripAfterObfuscation = false, exclude = true )
  public final ObjectProperty<EventHandler<? super Mouse2DEvent>> onMouse2DWheelTurnedProperty() {
    return getMouse2DHandlers().onMouse2DWheelTurnedProperty();
  }

  public final void setOnMouse2DClicked(EventHandler<? super Mouse2DEvent> handler) {
    onMouse2DClickedProperty().set(handler);
  }

  public final EventHandler<? super Mouse2DEvent> getOnMouse2DClicked() {
    return mouse2DHandlers == null ? null : mouse2DHandlers.getOnMouse2DClicked();
  }

  @Obfuscation( stripAfterObfuscation = false, exclude = true )
  public final ObjectProperty<EventHandler<? super Mouse2DEvent>> onMouse2DClickedProperty() {
    return getMouse2DHandlers().onMouse2DClickedProperty();
  }

  /**
   * The time of the first button press of the gesture. It is set to Instant.MIN once a drag has
   * started, so later moves skip the drag-time check.
   */
  private Instant dragStartTime = Instant.MIN;
  private final DragTimer dragTimer = new DragTimer();

  /**
   * Fires the pending drag event after the drag time has elapsed.
   */
  static private class DragTimer extends DispatcherTimer {
    public Mouse2DEvent pendingDragEvent;
    public CanvasControl canvas;

    /**
     * Stops and disables before starting again, so any countdown already running is abandoned in
     * favor of the current interval.
     */
    public final void restart () {
      setEnabled(false);
      stop();
      setEnabled(true);
      start();
    }

    @Override
    protected void onTick(final Object  sender, final IEventArgs a) {
      super.onTick(canvas, a);
      if( canvas!= null && pendingDragEvent != null ) {
        setEnabled(false);
        stop();
        canvas.dragging = true;
        canvas.onMouse2DDragged(pendingDragEvent);
        pendingDragEvent=null;
      }
    }

    /**
     * Called on press, enter, exit, release and when a drag starts, so a stale timer cannot fire a
     * drag for a finished gesture.
     */
    public final void reset () {
      stop();
      setEnabled(false);
      pendingDragEvent=null;
    }
  }

  /**
   * The drag threshold in view pixels; half of it must be exceeded on either axis.
   */
  private static final SizeD defaultDragSize = new SizeD(5,5);
  private ObjectProperty<SizeD> dragSize = new SimpleObjectProperty<SizeD>(this, "dragSize", defaultDragSize);

  @Obfuscation( stripAfterObfuscation = false, exclude = true )
  public final ObjectProperty<SizeD> dragSizeProperty() {
    return dragSize;
  }

  @Obfuscation( stripAfterObfuscation = false, exclude = true )
  public final SizeD getDragSize() {
    return dragSize.get();
  }

  @Obfuscation( stripAfterObfuscation = false, exclude = true )
  public final void setDragSize( SizeD value) {
    dragSize.set(value);
  }

  /**
   * Within this time after the press, small moves do not start a drag; once it has passed, any
   * move does.
   */
  private static final Duration defaultDragTime = Duration.ofMillis(300);
  private ObjectProperty<Duration> dragTime = new SimpleObjectProperty<Duration>(this, "dragTime", defaultDragTime);

  @Obfuscation( stripAfterObfuscation = false, exclude = true )
  public final ObjectProperty<Duration> dragTimeProperty() {
    return dragTime;
  }

  /**
   * The time after which a moved pressed mouse starts a drag.
   */
  @Obfuscation( stripAfterObfuscation = false, exclude = true )
  public final Duration getDragTime() {
    return dragTime.get();
  }

  @Obfuscation( stripAfterObfuscation = false, exclude = true )
  public final void setDragTime( Duration value) {
    // Rejects null and negative durations. Zero is allowed and makes every move after a press a
    // drag right away.
    if(value == null) {
      throw ExceptionHelper.createArgumentNullException( "value" );
    }
    if(value.toMillis() < 0) {
      throw ExceptionHelper.createIllegalArgumentException( "The time span must not be negative.", "value" );
    }
    dragTime.set(value);
  }

  private static final Duration defaultDoubleClickTime = Duration.ofMillis(500);
  private ObjectProperty<Duration> doubleClickTime = new SimpleObjectProperty<Duration>( this, "doubleClickTime", defaultDoubleClickTime);


  @Obfuscation( stripAfterObfuscation = false, exclude = true )
  public final ObjectProperty<Duration> doubleClickTimeProperty() {
    return doubleClickTime;
  }

  /**
   * The maximum time between two clicks that are counted as a multiple click.
   */
  @Obfuscation( stripAfterObfuscation = false, exclude = true )
  public final Duration getDoubleClickTime() {
    return doubleClickTime.get();
  }

  @Obfuscation( stripAfterObfuscation = false, exclude = true )
  public final void setDoubleClickTime(Duration value) {
    // Zero is accepted, and then no two clicks ever count as a multiple click, because the gap has
    // to be strictly shorter than this time.
    if(value == null) {
      throw ExceptionHelper.createArgumentNullException( "value" );
    }
    if(value.toMillis() < 0) {
      throw ExceptionHelper.createIllegalArgumentException( "The time span must not be negative.", "value" );
    }
    doubleClickTime.set(value);
  }

  private static final Duration defaultDoubleTapTime = Duration.ofMillis(500);
  private ObjectProperty<Duration> doubleTapTime = new SimpleObjectProperty<Duration>( this, "doubleTapTime", defaultDoubleTapTime);

  @Obfuscation( stripAfterObfuscation = false, exclude = true )
  public final ObjectProperty<Duration> doubleTapDurationProperty() {
    return doubleTapTime;
  }

  /**
   * The maximum time between two taps that are counted as a multiple tap.
   */
  public final Duration getDoubleTapDuration() {
    return doubleTapTime.get();
  }

  public final void setDoubleTapDuration(Duration value) {
    if(value == null) {
      throw ExceptionHelper.createArgumentNullException( "value" );
    }
    if(value.toMillis() < 0) {
      throw ExceptionHelper.createIllegalArgumentException( "The time span must not be negative.", "value" );
    }
    doubleTapTime.set(value);
  }

  /**
   * 1000 ms by default, but the constructor sets 250 ms.
   */
  private static final Duration defaultLongPressTime = Duration.ofMillis(1000);
  private ObjectProperty<Duration> longPressTime = new SimpleObjectProperty<Duration>(this, "longPressTime",defaultLongPressTime);

  @Obfuscation( stripAfterObfuscation = false, exclude = true )
  public final ObjectProperty<Duration> longPressDurationProperty() {
    return longPressTime;
  }

  /**
   * The time a touch point has to stay down to be recognized as a long press.
   */
  public final Duration getLongPressDuration() {
    return longPressTime.get();
  }

  public final void setLongPressDuration(Duration value) {
    if(value == null) {
      throw ExceptionHelper.createArgumentNullException( "value" );
    }
    if(value.toMillis() < 0) {
      throw ExceptionHelper.createIllegalArgumentException( "The time span must not be negative.", "value" );
    }
    longPressTime.set(value);
  }

  /**
   * The size of the area in which multiple clicks are counted.
   */
  private final ObjectProperty<SizeD> doubleClickSize = new SimpleObjectProperty<SizeD>( this, "doubleClickSize", SizeD.ZERO);


  @Obfuscation( stripAfterObfuscation = false, exclude = true )
  public final ObjectProperty<SizeD> doubleClickSizeProperty() {
    return doubleClickSize;
  }

  public final SizeD getDoubleClickSize() {
    return doubleClickSize.get();
  }

  /**
   * No null check; handleMouseReleased reads its width and height on every release.
   */
  public final void setDoubleClickSize( SizeD value) {
    doubleClickSize.set(value);
  }

  /**
   * The size of the area in which multiple taps are counted.
   */
  private final ObjectProperty<SizeD> doubleTapSize = new SimpleObjectProperty<SizeD>( this, "doubleTapSize", SizeD.ZERO);


  @Obfuscation( stripAfterObfuscation = false, exclude = true )
  public final ObjectProperty<SizeD> doubleTapSizeProperty() {
    return doubleTapSize;
  }

  public final SizeD getDoubleTapSize() {
    return doubleTapSize.get();
  }

  public final void setDoubleTapSize( final SizeD value) {
    doubleTapSize.set(value);
  }

  /**
   * The zoom factor per wheel notch; the setter only accepts positive values.
   */
  private DoubleProperty mouseWheelZoomFactor = new SimpleDoubleProperty(this, "mouseWheelZoomFactor", 1.2);

  @Obfuscation( stripAfterObfuscation = false, exclude = true )
  public final DoubleProperty mouseWheelZoomFactorProperty() {
    return mouseWheelZoomFactor;
  }

  @DefaultValue(doubleValue = 1.2, valueType = DefaultValue.ValueType.DOUBLE_TYPE)
  @Obfuscation( stripAfterObfuscation = false, exclude = true )
  public final double getMouseWheelZoomFactor() {
    return mouseWheelZoomFactor.get();
  }

  @DefaultValue(doubleValue = 1.2, valueType = DefaultValue.ValueType.DOUBLE_TYPE)
  @Obfuscation( stripAfterObfuscation = false, exclude = true )
  public final void setMouseWheelZoomFactor(double value) {
    // Non-positive values are rejected. A factor of 1 makes wheel zoom steps do nothing, and a
    // factor below 1 reverses the wheel direction.
    if (value <= 0) {
      throw ExceptionHelper.createArgumentNullException("value", "Factor must be positive.");
    }
    mouseWheelZoomFactor.set(value);
  }

  /**
   * Scales line scrolling: with 5 and three lines per notch the view moves 15 view pixels per
   * notch.
   */
  private DoubleProperty mouseWheelScrollFactor = new SimpleDoubleProperty(this, "mouseWheelScrollFactor", 5.0);

  @Obfuscation( stripAfterObfuscation = false, exclude = true )
  public final DoubleProperty mouseWheelScrollFactorProperty() {
    return mouseWheelScrollFactor;
  }

  @DefaultValue(doubleValue = 5.0, valueType = DefaultValue.ValueType.DOUBLE_TYPE)
  @Obfuscation( stripAfterObfuscation = false, exclude = true )
  public final double getMouseWheelScrollFactor() {
    return mouseWheelScrollFactor.get();
  }

  @DefaultValue(doubleValue = 5.0, valueType = DefaultValue.ValueType.DOUBLE_TYPE)
  @Obfuscation( stripAfterObfuscation = false, exclude = true )
  public final void setMouseWheelScrollFactor(double value) {
    if (value <= 0) {
      throw ExceptionHelper.createArgumentNullException("value", "Factor must be positive.");
    }
    mouseWheelScrollFactor.set(value);
  }

  private static final InsetsD defaultAutoDragInsets = InsetsD.fromLTRB(10.0, 10.0, 10.0, 10.0);
  private ObjectProperty<InsetsD> autoDragInsets = new SimpleObjectProperty<InsetsD>(this, "autoDragInsets", defaultAutoDragInsets);

  @Obfuscation( stripAfterObfuscation = false, exclude = true )
  public final ObjectProperty<InsetsD> autoDragInsetsProperty() {
    return autoDragInsets;
  }

  @DefaultValue(stringValue = "10", classValue = InsetsD.class)
  @Obfuscation( stripAfterObfuscation = false, exclude = true )
  public final InsetsD getAutoDragInsets() {
    return autoDragInsets.get();
  }

  @DefaultValue(stringValue = "10", classValue = InsetsD.class)
  @Obfuscation( stripAfterObfuscation = false, exclude = true )
  public final void setAutoDragInsets(InsetsD value) {
    // Stores only a value that differs, so setting equal insets fires no change event.
    if (InsetsD.notEquals(autoDragInsets.get(), value)) {
      autoDragInsets.set(value);
    }
  }

  /**
   * The location of the last mouse or drag event in view coordinates.
   */
  private PointD lastEventLocation = PointD.ORIGIN;

  /**
   * Dispatches a new moved or dragged event at the last mouse location, for example after the
   * modifier keys or the view have changed.
   * @param newModifierKeys The current modifier keys.
   */
  protected void redispatchMouse2DEvent( ModifierKeys newModifierKeys ) {
    if (mouseInside) {
      PointD location = toWorldCoordinates( lastEventLocation );
      ModifierKeys changedKeys = this.modifierKeys.xor( newModifierKeys );
      this.modifierKeys = newModifierKeys;
      // With no buttons down the synthetic event is a move, otherwise a drag, which matches what
      // real pointer movement would produce.
      if (MouseButtons.NONE.equals( pressedButtons )) {
        onMouse2DMoved( new Mouse2DEvent( this, Mouse2DEvent.MOVED, location, MouseButtons.NONE, changedKeys, pressedButtons, newModifierKeys ) );
        if (!alternateFlow) {
          touchHandler.updateModifiers( newModifierKeys );
          return;
        }
      }
      onMouse2DDragged( new Mouse2DEvent( this, Mouse2DEvent.DRAGGED, location, MouseButtons.NONE, changedKeys, pressedButtons, newModifierKeys ) );
    }
    // The touch handler gets the new modifiers even when the pointer is outside the content.
    touchHandler.updateModifiers( newModifierKeys );
  }

  /**
   * The inverse of the view transform: world = view / zoom + view point. Example: view (100,50) at
   * zoom 2 with view point (10,20) gives (60,45).
   */
  public final PointD toWorldCoordinates( PointD viewPoint ) {
    double zoom = getZoom();
    PointD topLeft = currentViewPoint();
    return new PointD( viewPoint.x / zoom + topLeft.x, viewPoint.y / zoom + topLeft.y );
  }

  /**
   * Example: with view point (10,20) and zoom 2, world (60,45) maps back to view (100,50).
   */
  public final PointD toViewCoordinates( PointD worldPoint ) {
    double zoom = getZoom();
    PointD topLeft = currentViewPoint();
    return new PointD( (worldPoint.x - topLeft.x) * zoom, (worldPoint.y - topLeft.y) * zoom );
  }

  /**
   * The first object the renderer reports at the location, or the default value if nothing is hit.
   */
  public final ICanvasObject getCanvasObject( PointD location ) {
    return IterableExtensions.firstOrDefault( getCanvasObjects( location ) );
  }

  public final IEnumerable<ICanvasObject> getCanvasObjects( PointD location ) {
    return renderer.hitElementsAt( location, getInputModeContext(), getRootGroup(), null );
  }

  public final int compareRenderOrder( ICanvasObject object1, ICanvasObject object2 ) {
    return canvasModel.compareRenderOrder( object1, object2 );
  }

  /**
   * A property for {@link IStruct} values that notifies its change listeners through a {@link WeakListenerHub}.
   */
  static final class WeakListenerHub<S extends IStruct> implements ChangeListener<S> {

    /**
     * The property this hub listens to; the hub removes itself from it once all listeners are
     * gone.
     */
    private final ObservableValue<S> owner;
    /**
     * Registered listeners in insertion order. The list is locked while changed() prunes it.
     */
    private final List<ChangeListener<? super S>> listeners;

    WeakListenerHub(ObservableValue<S> owner) {
      this.owner = owner;
      listeners = new ArrayList<ChangeListener<? super S>>(1);
    }

    /**
     * Walks the list backwards under its lock, drops weak listeners whose targets were collected
     * and copies the rest; if the list ends up empty, the hub detaches from its owner.
     * Notification runs after the lock is released, going backwards through the reversed copy, so
     * listeners are called in registration order and may add or remove listeners while being
     * called.
     */
    @Override
      public void changed(
              final ObservableValue<? extends S> property,
              final S oldValue,
              final S newValue) {
      boolean alternateFlow = CanvasControl.alternateFlow;

      // drop garbage collected weak listeners and collect the others
      List<ChangeListener<? super S>> appliedListeners = new ArrayList<ChangeListener<? super S>>(listeners.size());
      synchronized (listeners) {
        int i = listeners.size();
        boolean detach;
        while (true) {
          if (i-- > 0) {
            ChangeListener<? super S> listener = listeners.get(i);
            detach = listener instanceof WeakListener;
            if (alternateFlow) {
              break;
            }
            if (detach && ((WeakListener) listener).wasGarbageCollected()) {
              listeners.remove(i);
              if (alternateFlow) {
                appliedListeners.add(listener);
              }
            } else {
              appliedListeners.add(listener);
            }
            if (!alternateFlow) {
              continue;
            }
          }
          detach = listeners.isEmpty();
          break;
        }
        if (detach) {
          // remove the upstream listener to avoid a memory leak
          owner.removeListener(this);
        }
      }
      for (int i = appliedListeners.size(); i-- > 0; ) {
        notifyListener(appliedListeners.get(i), property, oldValue, newValue);
        if (alternateFlow) {
          break;
        }
      }
    }

    void notifyListener(ChangeListener<? super S> listener, final ObservableValue<? extends S> property,
            final S oldValue,
            final S newValue) {
      listener.changed(property, unwrap(oldValue), unwrap(newValue));
    }

    S unwrap(S value) {
      return value == null ? null : value;
    }

    void addListener2(ChangeListener<? super S> listener) {
      listeners.add(listener);
    }

    void removeListener2(ChangeListener<? super S> listener) {
      listeners.remove(listener);
    }

    boolean hasNoListeners() {
      return listeners.isEmpty();
    }
  }

  /**
   * A property for {@link IStruct} values that only notifies when the value is not equal to the stored one.
   */
  static class StructProperty<T extends IStruct> extends ObjectPropertyBase<T> {

    private final Object bean;
    private final String name;
    private final WeakListenerHub<T> hub;

    /**
     * Each property owns one hub, which is registered with the base property only while at least
     * one listener is present.
     */
    public StructProperty( Object bean, String name, T initialValue ) {
      super( initialValue );
      this.bean = bean;
      this.name = name;
      this.hub = new WeakListenerHub<T>(this);
    }

    public Object getBean() {
      return bean;
    }

    public String getName() {
      return name;
    }

    @Override
    public T get() {
      return wrapValue(getStoredValue());
    }

    /**
     * Sets the value stored in this property only if the new value is not equal to the stored one.
     *
     * @param value the new value.
     */
    @Override
    public void set(T value) {
      // Equal values are skipped, so setting an equal RectD or PointD fires neither an
      // invalidation nor a change event.
      if (!sameStruct(value, this.getStoredValue())) {
        super.set(wrapValue(value));
      }
    }

    /**
     * Returns the value stored in this property.
     *
     * @return the stored value.
     */
    T getStoredValue() {
      return super.get();
    }


    private static <T extends IStruct> boolean sameStruct(T value1, T value2) {
      if (value1 == null) {
        return value2 == null;
      }
      if (value2 == null) {
        return false;
      }
      return value1.equals(value2);
    }

    /**
     * Adds a {@link javafx.beans.value.ChangeListener} to this property.
     *
     * @param listener the {@link javafx.beans.value.ChangeListener} to add.
     */
    @Override
    public void addListener(ChangeListener<? super T> listener) {
      // The first listener registers the hub with the base class, and later ones go only into the
      // hub, so the base property holds at most one ChangeListener from this path. Null is
      // ignored.
      if (listener != null) {
        if (hub.hasNoListeners()) {
          super.addListener(hub);
        }
        hub.addListener2(listener);
      }
    }

    /**
     * Removes the given {@link javafx.beans.value.ChangeListener} from this property.
     *
     * @param listener the {@link javafx.beans.value.ChangeListener} to remove.
     */
    @Override
    public void removeListener(ChangeListener<? super T> listener) {
      // The hub is unregistered when its last listener goes. Removing a listener that was never
      // added leaves the hub registered while others remain.
      if (listener != null) {
        hub.removeListener2(listener);
        if (hub.hasNoListeners()) {
          super.removeListener(hub);
        }
      }
    }

    private T wrapValue(T value) {
      return hub.unwrap(value);
    }

  }

  /**
   * A read-only property for {@link IStruct} values.
   */
  static class ReadOnlyStructProperty<T extends IStruct> extends ReadOnlyObjectPropertyBase<T>
  {

    private final Object bean;
    private final String name;
    private final WeakListenerHub<T> hub;
    /**
     * Written only by setStoredValue, which calls fireValueChangedEvent on every store and does no
     * equality check of its own.
     */
    private T storedValue;


    public ReadOnlyStructProperty( Object bean, String name, T initialValue ) {
      this.bean = bean;
      this.name = name;
      this.hub = new WeakListenerHub<T>(this);
      setStoredValue(initialValue);
    }

    public Object getBean() {
      return bean;
    }

    public String getName() {
      return name;
    }

    @Override
    public T get() {
      return hub.unwrap(getStoredValue());
    }

    /**
     * Returns the value stored in this property.
     *
     * @return the stored value.
     */
    T getStoredValue() {
      return storedValue;
    }

   /**
    * Stores the given value and notifies the listeners.
    *
    * @param value the new value.
    */
    void setStoredValue(T value) {
      this.storedValue = hub.unwrap(value);
      fireValueChangedEvent();
    }

    private static <T extends IStruct> boolean sameStruct(T value1, T value2) {
      if (value1 == null) {
        return value2 == null;
      }
      if (value2 == null) {
        return false;
      }
      return value1.equals(value2);
    }

    /**
     * Adds a {@link javafx.beans.value.ChangeListener} to this property.
     *
     * @param listener the {@link javafx.beans.value.ChangeListener} to add.
     */
    @Override
    public void addListener(ChangeListener<? super T> listener) {
      // Same hub registration scheme as StructProperty: the base class holds the hub only while
      // listeners exist.
      if (listener != null) {
        if (hub.hasNoListeners()) {
          super.addListener(hub);
        }
        hub.addListener2(listener);
      }
    }

    /**
     * Removes the given {@link javafx.beans.value.ChangeListener} from this property.
     *
     * @param listener the {@link javafx.beans.value.ChangeListener} to remove.
     */
    @Override
    public void removeListener(ChangeListener<? super T> listener) {
      if (listener != null) {
        hub.removeListener2(listener);
        if (hub.hasNoListeners()) {
          super.removeListener(hub);
        }
      }
    }

  }

    /**
   * A zoom property that clamps its values to the zoom limits of the control.
   */
    private static final class ZoomProperty extends SimpleDoubleProperty {

        ZoomProperty(CanvasControl bean, String name, double initialValue) {
          super( bean, name, initialValue );
        }

        /**
         * Sets the value clamped to the minimum and maximum zoom.
         * @param value the new value.
         */
        @Override
      public void set(double value) {
            super.set(clamp(value));
        }

        /**
         * Reads the limits from the bean on every set; the constructor takes a CanvasControl as
         * bean, so the cast holds.
         */
        private double clamp(double value) {
          final CanvasControl canvas = (CanvasControl) this.getBean();
        return clampZoom(canvas, value);
      }
    }

  /**
   * A content group that is clipped to the visible area.
   */
  private static final class ClippedVisualGroup extends VisualGroup {
    final Rectangle clipShape;

    /**
     * Unmanaged, so the skin's StackPane does not resize it. The clip shape starts at 0x0 and
     * updateCanvasLayout sizes it.
     */
    ClippedVisualGroup() {
      setManaged( false );
      clipShape = new Rectangle();
      setClip( clipShape );
    }

    void setClipSize( double width, double height ) {
      clipShape.setWidth( width );
      clipShape.setHeight( height );
    }
  }

  /**
   * The flag of an enabled scroll bar.
   */
  public static final int SCROLL_BAR_ENABLED = 1;
  /**
   * The flag of a visible scroll bar.
   */
  public static final int SCROLL_BAR_VISIBLE = 2;

  /**
   * Examples: enabled false and visible true give 2; both true give 3; both false give 0.
   */
  private static void updateScrollBarFlags( IntegerProperty target, boolean enabled, boolean visible
                                        ) {
    int state = 0;
    if (enabled) {
      state |= SCROLL_BAR_ENABLED;
    }
    if (visible) {
      state |= SCROLL_BAR_VISIBLE;
    }
    target.set(state);
  }

  /**
   * The bar is disabled unless the ENABLED bit is set and visible only with the VISIBLE bit. State
   * 2 shows a greyed-out bar, as ALWAYS does when nothing can scroll.
   */
  private static void applyScrollBarState( ScrollBar bar, int state){
    bar.setDisable( ( state & SCROLL_BAR_ENABLED ) != SCROLL_BAR_ENABLED );
    bar.setVisible( ( state & SCROLL_BAR_VISIBLE ) == SCROLL_BAR_VISIBLE );
  }

  @Obfuscation( stripAfterObfuscation = false, exclude = true )
  public final IInputModeContext getInputModeContext() {
    // Created lazily and announced to listeners on first access. Hit tests without an explicit
    // context use it.
    if (inputModeContext == null) {
      IInputModeContext inputModeContext2 = null;
      fireInputModeContextChanged(inputModeContext2, inputModeContext = createInputModeContext());
    }
    return inputModeContext;
  }

  @Obfuscation( stripAfterObfuscation = false, exclude = true )
  public final void setInputModeContext(IInputModeContext value) {
    if (inputModeContext != value) {
      IInputModeContext inputModeContext2 = inputModeContext;
      inputModeContext = value;
      fireInputModeContextChanged(inputModeContext2, value);
    }
  }


  private IInputModeContext inputModeContext;

  /**
   * Fit the content into this CanvasControl.
   */
  public void fitContent() {
    // Fits the content rect into the inner size with the fit margins, magnifying beyond 1 only
    // when the limiter rejects the unmagnified view.
    fitRectInView(getContentRect(), getInnerSize());
  }

  /**
   * First tries the preferred zoom capped at 1, so small content is centered without
   * magnification. If the limiter changes that viewport, it retries at the uncapped preferred
   * zoom; if the limiter changes that one too, it zooms to the limited rectangle. A rect with zero
   * size is treated as 0.1 units so the scale stays finite.
   */
  private void fitRectInView( RectD fitRect, SizeD innerSize ) {

    SizeD minimumSize = new SizeD(Math.max(fitRect.width, 0.1d), Math.max(fitRect.height, 0.1d));
    RectD preferredRect = RectD.fromCenter(RectangleExtensions.getCenter( fitRect ), minimumSize);
    // Example: content 1000x500, inner size 820x620 and margins of 10 leave 800x600, so the scale
    // is min(0.8, 1.2) = 0.8.
    double preferredZoom = computeFitScale(minimumSize, innerSize, getFitContentViewMargins());
    double zoom = Math.min(1.0d, preferredZoom);
    RectD viewportWithInsets = computeFitRect( preferredRect, innerSize, getFitContentViewMargins(), zoom );
    RectD limitedRect = getViewportLimiter().limitViewport( this, viewportWithInsets );
    if (!limitedRect.equals( viewportWithInsets )){
      viewportWithInsets = computeFitRect( preferredRect, innerSize, getFitContentViewMargins(), preferredZoom );
      limitedRect = getViewportLimiter().limitViewport( this, viewportWithInsets );
      if (!limitedRect.equals( viewportWithInsets )){
        zoomTo( limitedRect );
        return;
      }
    }
    zoomTo( viewportWithInsets );
  }

  /**
   * Returns a viewport of the inner size at the given zoom, placed so the fit rect is centered in
   * the area inside the margins. Example: fit rect 1000x500 centered at (500,250), inner 820x620,
   * margins 10, zoom 0.8: the extent becomes 1000x750, the origin is (500-500-12.5, 250-375-12.5)
   * = (-12.5, -137.5), and the size is 1025x775.
   */
  final static RectD computeFitRect( final RectD fitRect, final SizeD innerSize,
      final InsetsD viewMargins, double zoom) {
    double width = Math.max(fitRect.width, ((innerSize.width - viewMargins.getHorizontalInsets() ) / zoom));
    double height = Math.max(fitRect.height, ((innerSize.height - viewMargins.getVerticalInsets()) / zoom));

    return new RectD(
        fitRect.getCenterX() - (width * 0.5d) - viewMargins.left / zoom,
        fitRect.getCenterY() - (height * 0.5d) - viewMargins.top / zoom,
        innerSize.width / zoom,
        innerSize.height / zoom);

  }

  /**
   * The largest zoom that fits fitSize into the inner size minus the margins; it is 1 if any size
   * is zero or negative.
   */
  final static double computeFitScale( final SizeD fitSize, final SizeD innerSize,
      final InsetsD viewMargins )
  {
    if ( innerSize.height > 0d && innerSize.width > 0d && fitSize.width > 0d && fitSize.height > 0d ) {
      InsetsD m = viewMargins;
      // Margins at least as large as the inner size leave 1 pixel, which gives a very small but
      // positive zoom.
      final double width = Math.max(1,innerSize.width - m.getHorizontalInsets());
      final double height = Math.max(1,innerSize.height - m.getVerticalInsets());

      return Math.min(width / fitSize.width,
                      height / fitSize.height);
    }

    return 1;
  }

  /**
   * Sets the zoom, clamped to the zoom limits, and centers the view at the given point.
   * @param newCenter The new center of the visible area.
   * @param newZoom the new zoom level.
   */
  public void zoomTo(
      PointD newCenter,
      double newZoom){
    // Clamps the zoom to the limits first, so the animated and direct paths aim at the same value;
    // the final setCenter puts newCenter in the middle of the visible area.
    newZoom = Math.max(getMinimumZoom(), Math.min(getMaximumZoom(), newZoom));
    if (isZoomAnimationEnabled()) {
      // The animation target subtracts half the visible world size at the new zoom from the world
      // center.
      PointD newViewPoint = new PointD((newCenter.getX() - getAvailableWidth() / newZoom / 2), (newCenter.getY() - getAvailableHeight() / newZoom / 2));
      animateScrollTo(newViewPoint, newZoom);
      if (alternateFlow) {
        setZoom(newZoom);
      }
    } else {
      // Setting the zoom recenters on the old center through onZoomChanged; the setCenter below
      // then moves to the requested center.
      setZoom(newZoom);
    }
    setCenter(newCenter);

  }

  /**
   * Off by default, and the constructor sets it off again. When on, zoomTo animates instead of
   * jumping.
   */
  private boolean zoomAnimationEnabled;

  @DefaultValue(booleanValue = false, valueType = DefaultValue.ValueType.BOOLEAN_TYPE)
  @Obfuscation( stripAfterObfuscation = false, exclude = true )
  public final boolean isZoomAnimationEnabled() {
     return zoomAnimationEnabled;
  }

  @DefaultValue(booleanValue = false, valueType = DefaultValue.ValueType.BOOLEAN_TYPE)
  @Obfuscation( stripAfterObfuscation = false, exclude = true )
  public final void setZoomAnimationEnabled( final boolean value) {
     this.zoomAnimationEnabled = value;
  }

  /**
   * The duration of the scroll and zoom animations.
   */
  private Duration zoomAnimationDuration;

  @Obfuscation( stripAfterObfuscation = false, exclude = true )
  public final Duration getZoomAnimationDuration() {
    return zoomAnimationDuration;
  }

  @Obfuscation( stripAfterObfuscation = false, exclude = true )
  public final void setZoomAnimationDuration( final Duration value ) {
    this.zoomAnimationDuration = value;
  }

  /**
   * Scrolls the view so that the given rectangle becomes visible, and zooms out if the
   * rectangle does not fit at the current zoom.
   */
  public void makeVisible(final RectD rect) {
    boolean alternateFlow = CanvasControl.alternateFlow;
    RectD viewport = getViewport();
    // nothing to do if the rectangle is already visible
    if (viewport.contains( rect.getTopLeft(), 0 ) && viewport.contains( rect.getBottomRight(), 0 )) {
      return;
    }
    // The largest zoom at which the whole rectangle fits. For example, 800x600 pixels and a
    // 1000x300 rectangle give min(0.8, 2) = 0.8.
    double targetZoom = Math.min(getAvailableWidth() / rect.width,
        getAvailableHeight() / rect.height
    );
    if (targetZoom < getZoom()) {
      // enlarge the viewport so that the rectangle fits
      if (viewport.width < rect.width) {
        // Widening keeps the aspect ratio: the height grows by the same factor as the width.
        viewport = new RectD(
            viewport.x,
            viewport.y,
            rect.width,
            viewport.height * (rect.width / viewport.width)
        );
      }
      if (viewport.height < rect.height) {
        viewport = new RectD(
            viewport.x,
            viewport.y,
            viewport.width * (rect.height / viewport.height),
            rect.height
        );
        if (alternateFlow) {
          targetZoom = getZoom();
        }
      }
    } else {
      // keep the current zoom
      targetZoom = getZoom();
    }
    // move the viewport by the distance the rectangle lies outside
    double dx = 0d,dy = 0d;
    // Each axis moves by how far the rectangle sticks out. If it sticks out on both sides, the
    // min-side correction wins because it is checked last.
    if (viewport.getMaxX() < rect.getMaxX() )  {
      dx = rect.getMaxX() - viewport.getMaxX();
    }
    if (viewport.getMinX() > rect.getMinX() )  {
      dx = rect.getMinX() - viewport.getMinX();
    }
    if (viewport.getMaxY() < rect.getMaxY() )  {
      dy = rect.getMaxY() - viewport.getMaxY();
    }
    if (viewport.getMinY() > rect.getMinY() )  {
      dy = rect.getMinY() - viewport.getMinY();
    }
    RectD targetViewport = viewport.getTranslated( new PointD(dx, dy) );
    if (isScrollCommandAnimationEnabled()) {
      animateScrollTo(targetViewport.getTopLeft(), targetZoom);
      if (!alternateFlow) {
        return;
      }
    }
    // Without animation the move goes through the ZOOM command with a RectD parameter, which
    // limits the viewport and then fits it.
    ICommand.ZOOM.execute( targetViewport, this );
  }

  /**
   * Changes the view so that the given rectangle fills the visible area.
   */
  public void zoomTo( RectD viewRectangle){
    boolean alternateFlow = CanvasControl.alternateFlow;
    double dx = viewRectangle.width;
    double dy = viewRectangle.height;
    double preferredZoom;
    // Empty extents are handled per axis: if both are empty nothing happens, and if one is empty
    // only the other axis is fitted. A horizontal line of width 400 in an 800 pixel view gives
    // zoom 2.
    boolean xEmpty = dx <= 0.0d;
    boolean yEmpty = dy <= 0.0d;
    computeZoom: {
      if (xEmpty) {
        if (yEmpty) {
          return;
        }
        preferredZoom = getAvailableHeight() / viewRectangle.height;
        if (!alternateFlow) {
          break computeZoom;
        }
      }
      if (yEmpty) {
        preferredZoom = getAvailableWidth() / viewRectangle.width;
        if (alternateFlow) {
          preferredZoom = Math.min(getAvailableWidth() / viewRectangle.width,
                                   getAvailableHeight() / viewRectangle.height);
        }
      } else {
        preferredZoom = Math.min(getAvailableWidth() / viewRectangle.width,
                                 getAvailableHeight() / viewRectangle.height);
      }
    }
    if (isZoomAnimationEnabled()) {
      animateScrollTo(viewRectangle.getTopLeft(), preferredZoom);
      if (!alternateFlow) {
        return;
      }
    }
    // Centering comes before zooming because onZoomChanged keeps the current center, which by then
    // is the rectangle's center.
    setCenter(viewRectangle.getCenter());
    setZoom(preferredZoom);
  }

  /**
   * Zooms so that the viewport limits of the {@link #getViewportLimiter() limiter} are met.
   */
  public void coerceViewportLimits() {
    RectD currentViewport = new RectD( getViewPoint(), SizeD.div( getInnerSize(), getZoom() ) );
    RectD limitedViewport = getViewportLimiter().limitViewport( this, currentViewport );
    // Nothing changes when the limiter accepts the current viewport as it is.
    if (RectD.notEquals( limitedViewport, currentViewport )) {
      zoomTo( limitedViewport );
    }
  }

  /**
   * Replaces all transforms of the node with one translation; a null node is ignored.
   */
  public static final void setTemplateLocation( Node node, PointD location ) {
    if (node == null) {
      return;
    }
    node.getTransforms().clear();
    node.getTransforms().add( new Translate( location.x, location.y ) );
  }

  /**
   * Uses the sender, not the event source. If the sender is not a control or navigation is
   * disabled, the event is marked unhandled with continued routing, so another target can answer.
   */
  private static void canExecuteNavigationCommand( final Object sender, final CanExecuteRoutedEventArgs args ) {
    final CanvasControl c = (sender instanceof CanvasControl ? (CanvasControl) sender : null);
    if (c != null && c.isNavigationCommandsEnabled()) {
      args.setExecutable(true);
      args.setHandled(true);
      if (!alternateFlow) {
        return;
      }
    }
    args.setContinuingRoutingEnabled(true);
    args.setHandled(false);
  }

  /**
   * A Number parameter divides the zoom by that factor, and any other parameter divides it by 1.2.
   * A PointD parameter zooms around that world point; otherwise the view center is kept. Example:
   * zoom 2 with parameter 1.44 gives about 1.39 before clamping.
   */
  private static void onDecreaseZoomCommandExecuted( final Object sender, final ExecutedRoutedEventArgs args ) {
    boolean alternateFlow = CanvasControl.alternateFlow;

    final CanvasControl c = (sender instanceof CanvasControl ? (CanvasControl) sender : null);
    if (c != null) {
      double newZoom = c.getZoom();
      if (args.getParameter() instanceof Number) {
        newZoom /= NumberExtensions.toDouble((Number) args.getParameter(), LocaleHelper.getInvariantLocale());
        if (alternateFlow) {
          newZoom /= 1.2;
        }
      } else {
        newZoom /= 1.2;
      }
      if (args.getParameter() instanceof PointD) {
        c.zoomAround( (PointD) args.getParameter(), newZoom );
        if (alternateFlow) {
          c.zoomToClamped( newZoom );
        }
      } else {
        c.zoomToClamped( newZoom );
      }
      args.setHandled(true);
    }
  }

  /**
   * Reads the parameter by type. A PointD centers the view there, and a RectD is limited and
   * fitted. An object whose lookup yields an IBoundsProvider is centered at the same zoom if its
   * bounds fit, and fitted otherwise. A Number becomes the new zoom. Any other parameter leaves
   * the command unhandled.
   */
  private static void onZoomCommandExecuted( final Object sender, final ExecutedRoutedEventArgs args ) {
    boolean alternateFlow = CanvasControl.alternateFlow;

    final CanvasControl c = (sender instanceof CanvasControl ? (CanvasControl) sender : null);
    if (c != null) {
      // The do-while(false) gives each case a break target, so every handled case ends at
      // setHandled.
      do {
        if (args.getParameter() instanceof PointD) {
          c.centerAt( (PointD) args.getParameter());
          if (!alternateFlow) {
            break;
          }
        }

        if (args.getParameter() instanceof RectD) {
          c.zoomToLimited( (RectD) args.getParameter() );
          if (!alternateFlow) {
            break;
          }
        }

        if ((args.getParameter() instanceof ILookup) && ( LookupExtensions.lookup( IBoundsProvider.class, (ILookup) args.getParameter() ) != null) ) {
          RectD b = LookupExtensions.safeLookup(IBoundsProvider.class, (ILookup) args.getParameter()).getBounds( c.getCanvasContext() );
          SizeD rectSize = b.getSize();
          // The visible size in world units, compared with the bounds to choose between only
          // centering and fitting.
          SizeD innerSize = SizeD.div( c.getInnerSize(), c.getZoom() );

          // if the bounds fit into the view, only center them and keep the zoom
          if (innerSize.width >= rectSize.width && innerSize.height >= rectSize.height) {
            c.zoomToLimited( RectD.fromCenter( b.getCenter(), innerSize ) );
            if (alternateFlow) {
              c.zoomToLimited( b );
            }
          } else {
            c.zoomToLimited( b );
          }
          if (!alternateFlow) {
            break;
          }
        }

        if (!(args.getParameter() instanceof Number)) {
          return;
        }

        c.zoomToClamped(NumberExtensions.toDouble((Number) args.getParameter(), LocaleHelper.getInvariantLocale()));
        if (alternateFlow) {
          return;
        }
      }
      while (false);
      args.setHandled(true);
    }
  }

  /**
   * Limits the rectangle before fitting, so the resulting view respects the limiter.
   */
  private void zoomToLimited( final RectD location ) {
    zoomTo( getViewportLimiter().limitViewport( this, location ) );
  }

  /**
   * Keeps the zoom if the limiter accepts a viewport centered at location; otherwise it fits the
   * limited viewport, which may change the zoom.
   */
  final void centerAt( final PointD location ) {
    final RectD targetRect = RectD.fromCenter( location, SizeD.div( new SizeD ( getAvailableWidth(), getAvailableHeight() ), getZoom() ));
    final RectD newRect = getViewportLimiter().limitViewport( this, targetRect );
    if (RectD.notEquals( newRect, targetRect )) {
      zoomTo( newRect );
      if (!alternateFlow) {
        return;
      }
    }
    setCenter( location );
  }

  /**
   * Zooms around the current center: the target is the inner size at the clamped zoom, which is
   * limited and then fitted. A value that clamps to the current zoom changes nothing. Example:
   * 800x600 centered at (400,300), zoom 1 to 2, gives the target 200,150,400,300.
   */
  final void zoomToClamped( double value ) {
    double targetZoom = clampZoom(this, value);
    final double oldZoom = getZoom();
    if (targetZoom != oldZoom) {
      final RectD targetRect = RectD.fromCenter( getCenter(), SizeD.div( new SizeD ( getAvailableWidth(), getAvailableHeight() ), targetZoom ) );
      zoomTo( getViewportLimiter().limitViewport( this, targetRect ) );
    }
  }

  /**
   * Zooms so that the given world location keeps its position in the view.
   */
  final void zoomAround( final PointD location, double value) {
    double targetZoom = clampZoom( this, value );
    double oldZoom = getZoom();
    if (targetZoom != oldZoom) {
      final PointD viewLocation = toViewCoordinates( location );

      // Chooses the view point so the location keeps its view coordinates: viewPoint = location -
      // viewLocation / newZoom. Example: location (100,100) shown at view (200,200), with the zoom
      // going to 4, gives view point (50,50).
      final PointD zoomOrigin = PointD.subtract( location, PointD.div( viewLocation, targetZoom ));
      final RectD targetRect = new RectD( zoomOrigin,
          SizeD.times( new SizeD ( getAvailableWidth(), getAvailableHeight() ), 1 / targetZoom)
      );
      final RectD newRect = getViewportLimiter().limitViewport( this, targetRect );
      // Does nothing if the new viewport size is within one view pixel of the current one in both
      // dimensions, that is, if the zoom change would not be visible.
      if (!isSameViewportSize( getViewport(), newRect )) {
        zoomTo( newRect );
      }
    }
  }

  /**
   * One view pixel of tolerance: sizes 0.4 world units apart count as equal at zoom 2 (0.8 pixels)
   * but not at zoom 3 (1.2 pixels).
   */
  private boolean isSameViewportSize( final RectD r1, final RectD r2 ) {
    final SizeD size1 = r1.getSize();
    final SizeD size2 = r2.getSize();
    if (SizeD.equals( size1, size2 )) {
      return true;
    }
    if (Math.abs(size1.width - size2.width) * getZoom() > 1) {
      return false;
    }
    if (Math.abs(size1.height - size2.height) * getZoom() > 1) {
      return false;
    }
    return true;
  }

  /**
   * The buttons this control considers held; updateButtonsFromEvent removes those that a later
   * event reports as up.
   */
  private MouseButtons pressedButtons = MouseButtons.NONE;
  /**
   * The last known modifier set. Each input handler computes the changed keys against it before
   * replacing it.
   */
  private ModifierKeys modifierKeys = ModifierKeys.NONE;

  ModifierKeys getCurrentModifierKeys() {
    return modifierKeys;
  }

  @Deprecated
  @Internal
  static public final SizeD measureVisual( final IRenderContext context, final Node visual, final SizeD constrain) {
    return constrain;
  }

  /**
   * Builds a delegate identified by the control and controllerCursorId; the install and uninstall
   * methods each build a new one.
   */
  static IEventHandler.Delegate<IEventArgs> createCursorDelegate( final CanvasControl canvasControl, final MethodId methodId) {
    return new IEventHandler.Delegate<IEventArgs>( canvasControl, methodId, new IEventHandler<IEventArgs>
        () {
      @Override
      public void onEvent(
          Object s,
          IEventArgs a) {
        if (methodId == controllerCursorId) {
          canvasControl.onControllerCursorChanged( s, a );
        } else {
          throw new java.lang.IllegalArgumentException();
        }
      }
    });
  }

  /**
   * Each installed mode gets its own ConcurrencyController. From installation on, the control
   * follows that controller's preferred cursor, starting with its current one.
   */
  void installInputMode(IInputMode inputMode) {
    concurrencyController = new ConcurrencyController( inputMode );
    inputMode.install( getInputModeContext(), concurrencyController );
    concurrencyController.addPreferredCursorChangedListener( createCursorDelegate( this, controllerCursorId ) );
    updateCursor( concurrencyController );
  }

  /**
   * Tries a graceful stop first and cancels only if the mode refuses, then uninstalls it and
   * clears the controller. The current controller must still belong to this mode.
   */
  void uninstallInputMode( IInputMode inputMode ) {
    if ( !inputMode.stop() ) {
      inputMode.cancel();
    }
    inputMode.uninstall( getInputModeContext() );
    concurrencyController.removePreferredCursorChangedListener( createCursorDelegate(  this, controllerCursorId ) );
    concurrencyController = null;
  }

  private ConcurrencyController concurrencyController;

  /**
   * The identity key that createCursorDelegate compares by reference.
   */
  static final MethodId controllerCursorId = MethodId.create(
      "com.syvoto.yfiles.canvas.CanvasControl#OnControllerPreferredCursorChanged(java.lang.Object,com.syvoto.util.IEventArgs)System.EventArgs");

  /**
   * Called when the preferred cursor of the concurrency controller has changed.
   * @param sender The controller that holds the current preferred cursor
   * @param e The event args.
   */
  private void onControllerCursorChanged( Object sender, IEventArgs e ) {
    updateCursor( ( sender instanceof ConcurrencyController ? (ConcurrencyController) sender : null ) );
  }

  private void updateCursor( ConcurrencyController sender ) {
    // A null controller, for example a sender of another type, leaves the cursor unchanged.
    if (sender != null) {
      setCursor( replaceCursor( sender.getPreferredCursor() ) );
    }
  }

  /**
   * Gets an updated cursor for the given cursor.
   * @return The parameter cursor or a mirrored equivalent for right-to-left node orientations.
   */
  protected Cursor replaceCursor( Cursor value ) {
    // In right-to-left layouts horizontal resize cursors are mirrored: east and west swap, NE
    // swaps with NW, and SE with SW. Vertical and other cursors stay the same.
    if (this.getEffectiveNodeOrientation() == NodeOrientation.RIGHT_TO_LEFT) {
      if (value == Cursor.E_RESIZE) {
        return Cursor.W_RESIZE;
      } else if (value == Cursor.W_RESIZE) {
        return Cursor.E_RESIZE;
      } else if (value == Cursor.NE_RESIZE) {
        return Cursor.NW_RESIZE;
      } else if (value == Cursor.NW_RESIZE) {
        return Cursor.NE_RESIZE;
      } else if (value == Cursor.SE_RESIZE) {
        return Cursor.SW_RESIZE;
      } else if (value == Cursor.SW_RESIZE) {
        return Cursor.SE_RESIZE;
      } else {
        return value;
      }
    } else {
      return value;
    }
  }

  /**
   * An InsetsD parameter is used as margins, a Number as equal margins on all sides, and anything
   * else as no margins. The rect is recomputed from the root group and the command is marked
   * handled.
   */
  private static void onUpdateContentRectCommandExecuted( final Object sender, final ExecutedRoutedEventArgs args )
  {
    boolean alternateFlow = CanvasControl.alternateFlow;

    final CanvasControl c = ( (sender instanceof CanvasControl) ? (CanvasControl) sender : null );
    if ( c != null )
    {
      do {
        if ( args.getParameter() instanceof InsetsD) {
          c.updateContentRect( (InsetsD) args.getParameter(), null );
          if (!alternateFlow) {
            break;
          }
        }
        if ( args.getParameter() instanceof Number )
        {
          c.updateContentRect( new InsetsD( NumberExtensions.toDouble( (Number) args.getParameter(), LocaleHelper.getInvariantLocale() ) ), null );
          if (!alternateFlow) {
            break;
          }
        }
        c.updateContentRect( new InsetsD(), null );
      }
      while ( false );
      args.setHandled( true );
    }
  }

  private static void onFitContentCommandExecuted( final Object sender, final ExecutedRoutedEventArgs args )
  {
    // Ignores the parameter; the command is handled whenever the sender is a control.
    final CanvasControl c = ( (sender instanceof CanvasControl) ? (CanvasControl) sender : null );
    if ( c != null )
    {
      c.fitContent();
      args.setHandled( true );
    }
  }

  /**
   * Mirror of the decrease handler: a Number multiplies the zoom, otherwise 1.2 is used, and a
   * PointD zooms around that point. Example: zoom 1 with no parameter becomes 1.2 and the center
   * is kept.
   */
  private static void onIncreaseZoomCommandExecuted( final Object sender, final ExecutedRoutedEventArgs args )
  {
    boolean alternateFlow = CanvasControl.alternateFlow;

    final CanvasControl c = ( (sender instanceof CanvasControl) ? (CanvasControl) sender : null );
    if ( c != null )
    {
      double p = c.getZoom();

      if ( args.getParameter() instanceof Number )
      {
        p *= NumberExtensions.toDouble((Number) args.getParameter(), LocaleHelper.getInvariantLocale());
        if (alternateFlow) {
          p *= 1.2;
        }
      }
      else
      {
        p *= 1.2;
      }

      if ( args.getParameter() instanceof PointD )
      {
        c.zoomAround( (PointD) args.getParameter(), p );
        if (alternateFlow) {
          c.zoomToClamped( p );
        }
      }
      else
      {
        c.zoomToClamped( p );
      }

      args.setHandled( true );
    }
  }

  @Obfuscation( stripAfterObfuscation = false, exclude = true )
  public final void addInputModeContextChangedListener( final IEventHandler<PropertyChangedEventArgs> value) {
    inputModeContextChanged = AbstractDelegate.combine(inputModeContextChanged, IEventHandler.Delegate.create( value));
  }

  @Obfuscation( stripAfterObfuscation = false, exclude = true )
  public final void removeInputModeContextChangedListener( final IEventHandler<PropertyChangedEventArgs> value) {
    inputModeContextChanged = AbstractDelegate.remove(inputModeContextChanged, IEventHandler.Delegate.create( value));
  }

  private IEventHandler.Delegate<PropertyChangedEventArgs> inputModeContextChanged;

  void fireInputModeContextChanged(
      IInputModeContext oldValue,
      IInputModeContext newValue
  ) {
    if (inputModeContextChanged != null)  {
      inputModeContextChanged.onEvent( this, new PropertyChangedEventArgs( "InputModeContext" ) );
    }
  }

  /**
   * The context's lookup goes through inputModeContextLookup, so overriding that method or adding
   * links to the input mode context chain changes what input modes find.
   */
  protected IInputModeContext createInputModeContext() {
    return IInputModeContext.create(this, null, new CallbackLookup(new IContextLookup() {
      @Override
      public Object lookup(
              Object context,
              Class type) {
          return CanvasControl.this.inputModeContextLookup(type);
      }
    }, null));
  }

  /**
   * Passes this control as the context, which ParentLookupLink answers from the control's own
   * lookup chain.
   */
  protected Object inputModeContextLookup(Class type) {
    return inputModeContextLookupChain.lookup( CanvasControl.this, type );
  }

  /**
   * Gets the visual that represents the given canvas object.
   */
  public final Node getVisual( final ICanvasObject element) {
    return renderer.getVisual(element);
  }

  /**
   * Determines whether the given location lies within the given item.
   * @param element The canvas object.
   * @param location The position in world coordinates that should be tested for hits of this item.
   * @return true if location lies within the given item.
   */
  public final boolean isHit( final ICanvasObject element, final PointD location) {
     // Uses the input mode context, so the hit test sees the same context, and with it the same
     // hit radius, as the input modes.
     return element.getDescriptor().getHitTestable( element.getUserObject() ).isHit( getInputModeContext(), location);
  }

  /**
   * Gets the {@link IVisualCreator visual creator} of the given canvas object.
   */
  public final IVisualCreator getVisualCreator( final ICanvasObject element)
      {
        return element.getDescriptor().getVisualCreator( element.getUserObject());
      }

  /**
   * Gets the world coordinate bounds of the given canvas object.
   */
  public final RectD getBounds( final ICanvasObject element)
      {
        return element.getDescriptor()
            .getBoundsProvider( element.getUserObject()).getBounds( getCanvasContext());
      }

  /**
   * Extends the {@link #getContentRect() current content rect} so that it also encloses the given
   * rectangle in world coordinates.
   * @param extension The rectangle to include.
   * @see #getContentRect()
   * @see #updateContentRect()
   */
  public final void growContentRect(final RectD extension)
      {
        // RectD.add forms the union; if the content rect already contains the extension, the rect
        // stays equal and no change fires.
        final RectD extendedRect = RectD.add( getContentRect(), extension );

        setContentRect( extendedRect );
      }

  /**
   * Gets a registered lookup implementation for the canvas control.
   * @param type The type of the requested lookup.
   */
  @Override
  public <TLookup> TLookup lookup(Class<TLookup> type) {
    // Answers through the control's chain, which starts with PadLookupLink and can be extended
    // through the ILookupDecorator it hands out.
    return (TLookup)lookupChain.lookup(this,type);
  }

  private LookupChain lookupChain;

  /**
   * The default lookup of the control.
   */
  private static class PadLookupLink extends AbstractContextLookupChainLink {
    private final CanvasControl control;

    /**
     * Adds lookup chain links to the lookup of a {@link CanvasControl}.
     */
    private static class LookupDecorator implements ILookupDecorator {
      private final CanvasControl target;

      public LookupDecorator(final CanvasControl target) {
        this.target = target;
      }

      /**
       * Whether this decorator can decorate instances of the given type.
       */
      @Override
      public final boolean canDecorate(final Class type) {
        // Accepts CanvasControl and its subclasses.
        return CanvasControl.class.isAssignableFrom(type);
      }

      /**
       * Adds a chain link to the lookup chain of the canvas control.
       */
      @Override
      public final void addLookup(final Class type,
          final IContextLookupChainLink
          lookupChainLink) {
        if (canDecorate(type)) {
          target.lookupChain.add(lookupChainLink);
        }
      }

      /**
       * Removes a chain link from the lookup chain of the canvas control.
       */
      @Override
      public final void removeLookup(final Class type,
          final IContextLookupChainLink lookupChainLink) {
        // Removes the link whatever the type is, whereas addLookup checks the type first.
        target.lookupChain.remove(lookupChainLink);
      }
    }

    public PadLookupLink(final CanvasControl control) {
      this.control = control;
    }

    @Override
    public Object lookup(final Object context, final Class type) {
      // Order matters: a type that the control itself implements, including ILookup, returns the
      // control before the model is checked.
      if (type.isInstance(control)) {
        return control;
      }

      if (type.isInstance(control.canvasModel)) {
        return control.canvasModel;
      }

      // Handing out the chain and a new decorator lets outside code extend this control's lookup.
      if (type == LookupChain.class) {
        return control.lookupChain;
      }

      if (type == ILookupDecorator.class) {
        return new LookupDecorator(control);
      }
      return null;
    }
  }

  /**
   * Delegates the lookup of the input mode context to the control.
   */
  private static class ParentLookupLink extends AbstractContextLookupChainLink {
    private final CanvasControl owner;

    public ParentLookupLink(final CanvasControl owner) {
      this.owner = owner;
    }

    @Override
    public Object lookup(
            final Object context,
            final Class type) {
      // Queries with the control as context go to the control's lookup; for other contexts the
      // chain itself is returned on a LookupChain request.
      if (context == owner) {
        return owner.lookup(type);
      }
      if (type == LookupChain.class) {
        return owner.inputModeContextLookupChain;
      }
      return null;
    }
  }

  /**
   * The canvas context of a control.
   */
  private static class CanvasContext2 implements ICanvasContext {
    /**
     * The context's own chain is asked first; CanvasControl and LookupChain requests then fall
     * back to the control and to the chain.
     */
    private final CanvasControl canvasControl;
    private final LookupChain lookupChain;

    public CanvasContext2(CanvasControl canvasControl) {
      this.canvasControl = canvasControl;
      lookupChain = new LookupChain();
    }

    @Override
    public final double getZoom() {
      return canvasControl.getZoom();
    }

    @Override
    public final double getHitTestRadius() {
      // Converts the view radius to world units: 3 pixels at zoom 0.5 are 6 world units.
      return canvasControl.getHitTestRadius() / canvasControl.getZoom();
    }

    @Override
    public final CanvasControl getCanvasControl() {
      return canvasControl;
    }

    @Override
    public final <TLookup> TLookup lookup(Class<TLookup> type) {
      Object result = lookupChain.lookup(this, type);
      if (result != null) {
        return (TLookup) result;
      }
      if (type == CanvasControl.class) {
        return (TLookup) canvasControl;
      }
      if (type == LookupChain.class) {
        return (TLookup) lookupChain;
      }
      return null;
    }
  }

  /**
   * Adds the debug label text, if any, to the content.
   */
  private void addDebugLabel() {
    if ( debugLabelText != null ) {
      // Draws the text twice in a group at (5,15): a white-stroked copy offset by one pixel sits
      // behind a dark gray copy, which keeps the label readable on light and dark backgrounds.
      String sb = debugLabelText.toString();
      Font textFont = Font.font( 10 );
      Group labelBorder = new Group();
      labelBorder.setLayoutX(5);
      labelBorder.setLayoutY(15);
      Text text = new Text( sb );
      text.setFont( textFont );
      text.setStroke( Color.WHITE );
      text.setLayoutX(1);
      text.setLayoutY(1);
      labelBorder.getChildren().add( text );
      text = new Text( sb );
      text.setFont( textFont );
      text.setStroke( Color.DARKGRAY );
      labelBorder.getChildren().add( text );

      this.contentVisualGroup.add( labelBorder );
    }
  }

  /**
   * Static, so the watermark is shown at most once per loaded class, shared by all controls.
   */
  private static boolean runtimeWatermarkShown;

  private void showWatermark(){
    // If the control is not in a scene yet, it returns without setting the flag, so a later frame
    // tries again.
    if (runtimeWatermarkShown) {
      return;
    }

    final Scene scene = getScene();

    if (scene == null) {
      return;
    }
    runtimeWatermarkShown = true;
    Platform.runLater( new LicenseWatermark( scene, licenseInfo.getWatermarkContent() ) );
  }

  /**
   * Set in the constructor; it also provides the debug label text and the watermark content.
   */
  private PortState.Info licenseInfo = null;

  @Obfuscation( stripAfterObfuscation = false, exclude = true )
  public final BooleanProperty navigationCommandsEnabledProperty() {
    return navigationCommandsEnabled;
  }

  @DefaultValue(booleanValue = true, valueType = DefaultValue.ValueType.BOOLEAN_TYPE)
  @Obfuscation( stripAfterObfuscation = false, exclude = true )
  public final boolean isNavigationCommandsEnabled() {
    return navigationCommandsEnabled.get();
  }

  @DefaultValue(booleanValue = true, valueType = DefaultValue.ValueType.BOOLEAN_TYPE)
  @Obfuscation( stripAfterObfuscation = false, exclude = true )
  public final void setNavigationCommandsEnabled( final boolean value ) {
    this.navigationCommandsEnabled.set(value);
  }

  /**
   * Checked by canExecuteNavigationCommand. When false, the zoom and page-scroll commands cannot
   * execute on this control; fit content and content rect updates have no such check.
   */
  private BooleanProperty navigationCommandsEnabled = new SimpleBooleanProperty(this, "navigationCommandsEnabled", true);

  /**
   * Gets whether to capture all key events within this {@link CanvasControl}.
   * @see #setAllKeyboardInputCapturingEnabled(boolean)
   */
  public final boolean isAllKeyboardInputCapturingEnabled(){
    return allKeyboardInputCapturing;
  }

  /**
   * Specifies whether key events that reach this control are redirected to this control.
   * By default this behavior is turned off.
   */
  public final void setAllKeyboardInputCapturingEnabled( final boolean value ){
    this.allKeyboardInputCapturing = value;
  }

  /**
   * Gets whether to capture all pointer events within this {@link CanvasControl}.
   * @see #setAllPointerInputCapturingEnabled(boolean)
   */
  public final boolean isAllPointerInputCapturingEnabled(){
    return allPointerInputCapturing;
  }

  /**
   * Specifies whether mouse and touch events of the content are handled and consumed
   * by this control before they reach the content nodes.
   * By default this behavior is turned off.
   */
  public final void setAllPointerInputCapturingEnabled(final boolean value){
    this.allPointerInputCapturing = value;
  }

  public static final Node createVisualFromTemplate( IVisualTemplate template, PointD location, IRenderContext context ) {
    return createVisualFromTemplate( template, location, context, null);
  }

  public static final Node createVisualFromTemplate( IVisualTemplate template, PointD location, IRenderContext context, RectD rect ) {
    return createVisualFromTemplate( template, location, context, rect, null);
  }

  /**
   * Creates a visual from the template, or returns {@code null} if there is no template.
   */
  public static final Node createVisualFromTemplate( IVisualTemplate template, PointD location, IRenderContext context, RectD constrain, Object dataContext ) {
    if (template == null) {
      return null;
    }
    // A missing constraint becomes an empty rectangle at the origin.
    RectD constrainBackingField = (constrain != null ) ? constrain : new RectD(0,0,0, 0 );
    return template.createVisual( context, constrainBackingField, dataContext );
  }

  /**
   * Recomputes the content rect from the bounds of the canvas objects of the root group.
   * @param contentMargins the margins to add to the computed content bounds.
   */
  public final void updateContentRect( InsetsD contentMargins ) {
    updateContentRect( contentMargins, null );
  }

  /**
   * Recomputes the content rect from the bounds of the canvas objects
   * in the specified group.
   * @param contentMargins the margins to add to the computed content bounds.
   * @param group The group to consider for the update, or {@code null} for the root group.
   */
  public void updateContentRect( InsetsD contentMargins, ICanvasObjectGroup group) {
    // A null group means the root group. The old rect is kept when the computed bounds are not
    // finite.
    if (group == null) {
      group = getRootGroup();
    }
    RectD bounds = computeContentBounds( group );
    if ( bounds.isFinite() ) {
      setContentRect( RectD.add( bounds, contentMargins ));
    }
  }

  /**
   * Recomputes the content rect from the bounds of the canvas objects.
   * @see #updateContentRect(InsetsD, ICanvasObjectGroup)
   */
  public final void updateContentRect() {
      updateContentRect( new InsetsD(), null );
  }

  /**
   * Computes the union of the finite bounds of the canvas objects in the given group.
   * @return The union of the bounds
   */
  final RectD computeContentBounds( ICanvasObjectGroup group) {
    boolean alternateFlow = CanvasControl.alternateFlow;

    // Objects with non-finite bounds are skipped, so a single unbounded object does not swallow
    // the union.
    RectD result = RectD.EMPTY;
    for ( Object element : getCanvasObjects( group ) ) {
      RectD r = getBounds( (ICanvasObject) element );
      if (alternateFlow) {
        return r;
      }
      if (r.isFinite()) {
        result = RectD.add( result, r );
      }
    }
    return result;
  }

  @Override
    protected void layoutChildren()
    {
      // Every layout pass recomputes the bars with layout forced, so the clip and bars match the
      // current size.
      super.layoutChildren();
      updateScrollBars(true);
    }

  @Override
    public void resize(double width, double height) {
      // Only real size changes go on to onSizeChanged, which avoids redundant invalidations during
      // repeated layout passes.
      if (widthProperty().get() != width || heightProperty().get() != height) {
        super.resize(width, height);
        onSizeChanged(IEventArgs.EMPTY);
      }
    }

    private void onContentRectChanged() {
      // The content rect changes the scroll area and ranges, and the frame is redrawn afterwards.
      refreshScrollState();
      invalidate();
    }

  private final void updateScrollBars( boolean layoutRequested ) {
    // The finally block clears the guard even if the core throws; a nested call while the guard is
    // set returns at once.
    if (!scrollBarsUpdating) {
      try {
        scrollBarsUpdating = true;
        updateScrollBarsCore( layoutRequested );
      } finally {
        scrollBarsUpdating = false;
      }
    }
  }

  /**
   * Computes the ranges and states of the scroll bars from the scroll area and the policies.
   */
  private final void updateScrollBarsCore( boolean layoutRequested ) {
    boolean alternateFlow = CanvasControl.alternateFlow;
    // First decides whether the vertical bar takes space, because that narrows the width for the
    // horizontal decision, and then decides horizontally. If any visibility flipped, it refreshes
    // the scroll area, then decides vertically with the height left by the horizontal bar. Layout
    // runs again if a visibility changed or layout was requested.
    double zoom = getZoom();
    double width = getWidth();
    ScrollPane.ScrollBarPolicy verticalPolicy = getVerticalScrollBarPolicy();
    ScrollPane.ScrollBarPolicy horizontalPolicy = getHorizontalScrollBarPolicy();
    double height = getHeight();
    double horizontalBarWidth = horizontalScrollBar.getWidth();
    double horizontalBarHeight = horizontalScrollBar.getHeight();
    double verticalBarWidth = verticalScrollBar.getWidth();
    double verticalBarHeight = verticalScrollBar.getHeight();
    // reserve the width of the vertical scroll bar if it will be shown
    reserveVertical: {
      if (ScrollPane.ScrollBarPolicy.ALWAYS.equals( verticalPolicy )) {
        width -= verticalBarWidth;
        if (!alternateFlow) {
          break reserveVertical;
        }
      }
      // AS_NEEDED estimates the vertical need, subtracting the horizontal bar only under ALWAYS.
      // The width is reserved when content extends below the visible height and the thumb would be
      // more than one pixel shorter than the track.
      if (!ScrollPane.ScrollBarPolicy.NEVER.equals( verticalPolicy )) {
        double estimatedHeight = (ScrollPane.ScrollBarPolicy.ALWAYS.equals( horizontalPolicy ) ? height - horizontalBarHeight
            : height) / zoom;
        double estimatedRatio = estimatedHeight / scrollArea.height;
        double top = scrollArea.y;
        if (scrollArea.y + scrollArea.height - estimatedHeight - top > 0.0 && (1.0 - estimatedRatio) * verticalBarHeight > 1.0) {
          width -= verticalBarWidth;
        }
      }
    }
    double visibleWidth = width / zoom;
    double widthRatio = visibleWidth / scrollArea.width;
    boolean changed = false;
    double minX = scrollArea.x;
    double maxX = scrollArea.x + scrollArea.width - visibleWidth;
    double rangeX = maxX - minX;
    horizontal: {
      if (!ScrollPane.ScrollBarPolicy.NEVER.equals( horizontalPolicy )) {
        // Scrolling is offered when there is a range, a visible area, and a thumb at least one
        // pixel shorter than the track. Example: area width 1000, visible 400 world units, bar 300
        // pixels: the ratio is 0.4, (1-0.4)*300 = 180 > 1, and the range is 600.
        if (rangeX > 0.0 && visibleWidth > 0.0 && width > 0.0 && (1.0 - widthRatio) * horizontalBarWidth > 1.0) {
          setMinimumHorizontalOffset( minX );
          setMaximumHorizontalOffset( maxX );
          // JavaFX sizes the thumb by the visible amount relative to max minus min, so widthRatio
          // times rangeX makes the thumb cover the visible fraction; in the example, 240 out of
          // 600.
          setViewportWidth( widthRatio * rangeX );
          // A unit step is 5 view pixels and a block step is 90 percent of the view, both
          // converted to world units.
          setSmallHorizontalChange( 5.0 / zoom );
          setLargeHorizontalChange( visibleWidth * 0.9 );
          // Written while the guard is set, so the offset listener does not echo the value back
          // into the view point.
          setHorizontalOffset( currentViewPoint().x );
          changed |= !isHorizontalScrollBarShown();
          setHorizontalScrollBarState( true, true );
          if (!alternateFlow) {
            break horizontal;
          }
        }
        if (ScrollPane.ScrollBarPolicy.ALWAYS.equals( horizontalPolicy )) {
          changed |= !isHorizontalScrollBarShown();
          // ALWAYS with nothing to scroll: the bar is shown but disabled.
          setHorizontalScrollBarState( false, true );
          if (!(rangeX > 0.0)) {
            break horizontal;
          }
          setMinimumHorizontalOffset( minX );
          setMaximumHorizontalOffset( maxX );
          setHorizontalOffset( minX );
          setViewportWidth( rangeX );
          if (!alternateFlow) {
            break horizontal;
          }
        }
        changed |= isHorizontalScrollBarShown();
        setHorizontalScrollBarState( false, false );
        if (alternateFlow) {
          changed |= isHorizontalScrollBarShown();
          setHorizontalScrollBarState( false, false );
        }
      } else {
        changed |= isHorizontalScrollBarShown();
        setHorizontalScrollBarState( false, false );
      }
    }
    if (changed) {
      updateScrollArea();
    }
    // The vertical pass uses the updated horizontal decision, so a newly shown horizontal bar
    // reduces the height it considers.
    double contentHeight = isHorizontalScrollBarShown() ? height - horizontalBarHeight : height;
    double visibleHeight = contentHeight / zoom;
    double heightRatio = visibleHeight / scrollArea.height;
    double minY = scrollArea.y;
    double maxY = scrollArea.y + scrollArea.height - visibleHeight;
    double rangeY = maxY - minY;
    vertical: {
      if (!ScrollPane.ScrollBarPolicy.NEVER.equals( verticalPolicy )) {
        if (rangeY > 0.0 && visibleHeight > 0.0 && contentHeight > 0.0 && (1.0 - heightRatio) * verticalBarHeight > 1.0) {
          setMinimumVerticalOffset( minY );
          setMaximumVerticalOffset( maxY );
          setViewportHeight( heightRatio * rangeY );
          setSmallVerticalChange( 5.0 / zoom );
          setLargeVerticalChange( visibleHeight * 0.9 );
          setVerticalOffset( currentViewPoint().y );
          changed |= !isVerticalScrollBarShown();
          setVerticalScrollBarState( true, true );
          if (!alternateFlow) {
            break vertical;
          }
        }
        if (ScrollPane.ScrollBarPolicy.ALWAYS.equals( verticalPolicy )) {
          changed |= !isVerticalScrollBarShown();
          setVerticalScrollBarState( false, true );
          if (!(rangeY > 0.0)) {
            break vertical;
          }
          setMinimumVerticalOffset( minY );
          setMaximumVerticalOffset( maxY );
          setVerticalOffset( minY );
          setViewportHeight( rangeY );
          if (!alternateFlow) {
            break vertical;
          }
        }
        changed |= isVerticalScrollBarShown();
        setVerticalScrollBarState( false, false );
        if (alternateFlow) {
          changed |= isVerticalScrollBarShown();
          setVerticalScrollBarState( false, false );
        }
      } else {
        changed |= isVerticalScrollBarShown();
        setVerticalScrollBarState( false, false );
      }
    }
    if (changed) {
      updateScrollArea();
    }
    if (changed || layoutRequested) {
      updateCanvasLayout();
    }
  }

  /**
   * Replaces a non-positive size by a default scroll bar size.
   */
  private static double defaultIfNonPositive( double value ) {
    return value <= 0.0 ? 12.0 : value;
  }

  /**
   * Scales by the zoom and translates by minus the view point times the zoom, the same mapping as
   * toViewCoordinates; the view point lands at (0,0).
   */
  private Transform createViewTransform( PointD topLeft ) {
    double zoom = getZoom();
    return Transform.affine( zoom, 0.0, 0.0, zoom, -topLeft.x * zoom, -topLeft.y * zoom );
  }

  /**
   * Determines whether this control or any of its descendants has the focus.
   */
  public final boolean isKeyboardFocusWithin() {
    boolean alternateFlow = CanvasControl.alternateFlow;
    if (isFocused()) {
      return true;
    }
    // Depth-first walk over the whole node tree below the control, returning on the first focused
    // descendant.
    Stack<Node> stack = new Stack<Node>();
    stack.add( this );
    while (!stack.isEmpty()) {
      Node node = stack.pop();
      boolean isParent = node instanceof Parent;
      if (alternateFlow) {
        return isParent;
      }
      if (isParent) {
        ObservableList<Node> children = ((Parent) node).getChildrenUnmodifiable();
        for (Node child : children) {
          if (child.isFocused()) {
            return true;
          }
        }
        stack.addAll( children );
      }
    }
    return false;
  }

  /**
   * Holds the touch point state behind getCurrentTouchDevices and receives modifier updates from
   * redispatchMouse2DEvent.
   */
  private TouchHandler touchHandler = new TouchHandler();

  /**
   * Starts at infinity, so the first click is never counted as a repeat.
   */
  private PointD lastClickLocation=new PointD(Double.POSITIVE_INFINITY, Double.POSITIVE_INFINITY);

  /**
   * The press waiting to become a click. It is cleared by moves without buttons, by auto-drag, and
   * by release handling.
   */
  private Mouse2DEvent pendingMouse2DEvent;
  private int clickCount = 1;
  /**
   * Starts at Instant.MIN, so no earlier click falls within the double-click time.
   */
  private Instant lastClickTime = Instant.MIN;
  private MouseButtons lastClickButtons = MouseButtons.NONE;

  /**
   * The lookup chain of the input mode context.
   */
  private LookupChain inputModeContextLookupChain;
}
