/*
 * Shows a JavaFX Tooltip once the pointer has rested on the canvas, asking QueryToolTip listeners
 * for its content. install registers one handler for seven Mouse2DEvent types. onMouseEvent
 * restarts a one-second hoverTimer whenever the pointer moves at least 10 view units from
 * hoverLocation, and stops the timer for the other event types. On a tick, onHoverTimerTick checks
 * currentLocation against validHoverLocationHitTestable and calls show. show obtains the tooltip
 * through getToolTip, positions it in screen coordinates in onShow and starts a hideTimer lasting
 * hoverDuration. The fields showing, hoverLocation, currentLocation and lastToolTipArgs carry the
 * state shared by these steps; onHide, hide, onDisabled and uninstall take it down.
 */
package com.syvoto.yfiles.input;

import com.syvoto.util.AbstractDelegate;
import com.syvoto.util.EventArgs;
import com.syvoto.util.MethodId;
import com.syvoto.util.TimeSpan;
import com.syvoto.util.annotation.DefaultValue;
import com.syvoto.util.annotation.Obfuscation;
import com.syvoto.util.annotation.SerializationVisibility;
import com.syvoto.util.annotation.SerializationVisibilityType;
import com.syvoto.yfiles.canvas.CanvasControl;
import com.syvoto.yfiles.drawing.HitTestable;
import com.syvoto.yfiles.drawing.IHitTestable;
import com.syvoto.yfiles.geometry.PointD;
import com.syvoto.yfiles.geometry.SizeD;
import com.syvoto.yfiles.support.DispatcherTimer;
import com.syvoto.yfiles.system.DispatcherExtensions;

import javafx.event.EventHandler;
import javafx.geometry.Point2D;
import javafx.scene.Scene;
import javafx.scene.control.Tooltip;
import javafx.stage.Window;
import javafx.util.Duration;

/**
 * An input mode that displays a tooltip if the mouse is hovering over an item in the diagram for a short time.
 * <h3>Constructor</h3>
 * This class provides a default constructor that creates an instance of this class.
 * Furthermore, this class provides a constructor that takes an eventhandler that is called for each tooltip query
 * event. In the latter case, the event handler should set the {@link ToolTipQueryEventArgs#getToolTip()}
 * property to the actual tooltip to show.
 * <h3>Tooltips</h3>
 * This mode will automatically show tooltips during a hover operation.
 * 
 * If this mode is extended to fire events for custom items (or for itself) you may listen to the
 * {@link MouseHoverInputMode#addQueryToolTipListener(com.syvoto.util.EventHandler) QueryToolTip} event.
 * 
 * @see ToolTipQueryEventArgs
 */
@Obfuscation(stripAfterObfuscation = false, exclude = true, applyToMembers = false)
public class MouseHoverInputMode extends AbstractConcurrentInputMode {

  /*
   * The timer that is used to show or hide the tooltip after the mouse has been hovering.
   */
  private final DispatcherTimer hoverTimer = new DispatcherTimer();

  /**
   * Created in install and kept so that uninstall can remove the very same handler object from all
   * seven event types.
   */
  private EventHandler<Mouse2DEvent> mouseEventHandler;

  /**
   * Anchor from which pointer movement is measured. It is set by a large move and by show, and
   * reset to a far-away sentinel by hide.
   */
  private PointD hoverLocation = new PointD();

  /*
   * Determines whether currently a tooltip is shown.
   */
  private boolean showing;

  /*
   * Current mouse location
   */
  private PointD currentLocation = new PointD();

  /*
   * Holds the result of the last QueryToolTip query.
   */
  private ToolTipQueryEventArgs lastToolTipArgs;

  /*
   * Determines how to long to wait until the tooltip disappears.
   */
  private TimeSpan hoverDuration = TimeSpan.fromSeconds( 3 );

  /*
   * The location constraint hit testable that decides for which locations a tooltip will be shown.
   */
  private IHitTestable validHoverLocationHitTestable = HitTestable.ALWAYS;

  /**
   * createTimerTickDelegate accepts only this id. Any other id makes the tick throw
   * IllegalArgumentException.
   */
  static final MethodId ON_HOVER_TIMER_TICK_METHOD = MethodId.create("com.syvoto.yfiles.input.MouseHoverInputMode#OnHoverTimerTick(java.lang.Object,com.syvoto.util.EventArgs)System.EventArgs");

  /*
   * The timer that hides the tooltip after the hover duration.
   */
  private DispatcherTimer hideTimer;

  static final MethodId ON_MOUSE_EVENT_METHOD = MethodId.create("com.syvoto.yfiles.input.MouseHoverInputMode#OnMouseEvent(java.lang.Object,com.syvoto.yfiles.input.Mouse2DEvent)");

  /**
   * Initializes a new instance of the {@link MouseHoverInputMode} class.
   */
  public MouseHoverInputMode() {
    // Passing null means no QueryToolTip listener is added, so no tooltip appears until one is
    // registered.
    this( null );
  }

  /*
   * Creates the delegate that forwards timer ticks to the method identified by the given id.
   */
  static com.syvoto.util.EventHandler.Delegate<EventArgs> createTimerTickDelegate( MouseHoverInputMode mode, MethodId methodId ) {
    return new com.syvoto.util.EventHandler.Delegate<>( mode, methodId, new com.syvoto.util.EventHandler<EventArgs>() {
      @Override
      public void onEvent( Object sender, EventArgs eventArgs ) {
        // The id is compared by reference, so only the ON_HOVER_TIMER_TICK_METHOD constant itself
        // is dispatched. A mismatch fails only when a tick arrives, not when the delegate is
        // created.
        if ( methodId == MouseHoverInputMode.ON_HOVER_TIMER_TICK_METHOD ) {
          mode.onHoverTimerTick( sender, eventArgs );
          return;
        }
        throw new IllegalArgumentException();
      }
    } );
  }

  /**
   * Initializes a new instance of the {@link MouseHoverInputMode} class.
   * @param queryToolTip which is used to retrieve a tooltip component
   * @see MouseHoverInputMode#addQueryToolTipListener(com.syvoto.util.EventHandler)
   */
  public MouseHoverInputMode( com.syvoto.util.EventHandler<ToolTipQueryEventArgs> queryToolTip ) {
    // The tick listener is attached once in the constructor. The timer receives its one-second
    // interval and starts only in onMouseEvent.
    hoverTimer.addTickListener( createTimerTickDelegate( this, ON_HOVER_TIMER_TICK_METHOD ) );
    if ( queryToolTip != null ) {
      addQueryToolTipListener( queryToolTip );
    }
  }

  /**
   * Method that is called by the {@link MouseHoverInputMode#hoverTimer} during hovering over a point in the canvas.
   * Determines whether a tooltip has to be shown at the current location.
   */
  private void onHoverTimerTick( Object sender, EventArgs evargs ) {
    //stops timer
    DispatcherExtensions.isEnabled( hoverTimer, false );
    // A tick while a tooltip is already showing does nothing. A null hit testable accepts every
    // location, and the test uses currentLocation, the latest pointer position rather than the
    // anchor.
    if ( !showing && getCanvas() != null && ( validHoverLocationHitTestable == null || validHoverLocationHitTestable.isHit( currentLocation.clone(), getCanvasContext() ) ) ) {
      // shows tooltip if mouse position is valid
      setShowing( true );
    }
  }

  /*
   * Starts the timer that hides the tooltip after a specified time.
   */
  private void startHideTimer() {
    // Any earlier hide timer is stopped and dropped first, so only one can fire. Calling show
    // again restarts the full duration.
    stopHideTimer();
    // A zero or negative duration creates no timer. The tooltip then stays until hide, a large
    // move, disabling or uninstall.
    if ( hoverDuration.compareTo( TimeSpan.fromMilliseconds( 0 ) ) > 0 ) {
      DispatcherTimer timer = new DispatcherTimer();
      timer.setInterval( hoverDuration );
      //Set the interval to the hover duration, because when the timer expires
      //the tooltip has to disappear.
      hideTimer = timer;
      hideTimer.addTickListener( new com.syvoto.util.EventHandler<EventArgs>() {
        @Override
        public void onEvent( Object sender, EventArgs eventArgs ) {
          // Only onHide runs, so showing stays true. onHoverTimerTick then will not reopen a
          // tooltip until a move of 10 view units or more clears the flag. onHide also nulls
          // hideTimer through stopHideTimer, so the sender cast below is what stops this timer
          // object.
          onHide();
          ( (DispatcherTimer) sender ).stop();
        }
      } );
      hideTimer.start();
    }
  }

  /*
   * Stops the hide timer.
   */
  private void stopHideTimer() {
    if ( hideTimer != null ) {
      hideTimer.stop();
      hideTimer = null;
    }
  }

  /**
   * Gets or sets an {@link IHitTestable} that decides where a tooltip may be shown.
   * If the {@link MouseHoverInputMode#getValidHoverLocationHitTestable()} method returns a {@link IHitTestable} instance, a tooltip will only be shown
   * if the pointer is inside the {@link IHitTestable} for a certain time.
   * <p>
   * The default implementation accepts all pointer locations.
   * </p>
   */
  @SerializationVisibility(SerializationVisibilityType.HIDDEN)
  public final IHitTestable getValidHoverLocationHitTestable() {
    return validHoverLocationHitTestable;
  }

  @SerializationVisibility(SerializationVisibilityType.HIDDEN)
  public final void setValidHoverLocationHitTestable( IHitTestable value ) {
    this.validHoverLocationHitTestable = value;
  }

  /**
   * Shows the Tooltip at the given logical location.
   * @param location The logical location in world coordinates.
   * @see MouseHoverInputMode#hide()
   */
  public void show( PointD location ) {
    // Stops the hover timer at once so a pending tick cannot call show a second time.
    DispatcherExtensions.isEnabled( hoverTimer, false );//stop it right away.
    if ( showing ) {
      // Closes the previous tooltip first, so calling show twice leaves only the new one open.
      onHide();
    }
    showing = true;
    // Later movement is measured from this shown location.
    hoverLocation = location;
    onShow( hoverLocation.clone() );
    startHideTimer();
  }

  /**
   * Hides the tooltip if the tooltip is showing.
   * @see MouseHoverInputMode#show(PointD)
   */
  public void hide() {
    if ( showing ) {
      onHide();
      showing = false;
      // Sentinel far from any real point. On the next move, dx = x − MAX_VALUE times zoom has a
      // huge or infinite magnitude, never below 10, so the hover timer restarts immediately.
      hoverLocation = new PointD( Double.MAX_VALUE, Double.MAX_VALUE );
    }
  }

  /**
   * Gets whether this MouseHover input mode has shown a tooltip.
   */
  @SerializationVisibility(SerializationVisibilityType.HIDDEN)
  public final boolean isShowing() {
    return showing;
  }

  @SerializationVisibility(SerializationVisibilityType.HIDDEN)
  public final void setShowing( boolean value ) {
    if ( value ) {
      // Shows at the current pointer position, not at hoverLocation.
      show( currentLocation.clone() );
    } else {
      hide();
    }
  }

  /**
   * Gets called when a tooltip is shown at a specified location.
   * This method will query the tooltip event
   * after calling {@link MouseHoverInputMode#createHoverInputModeContext()}
   */
  protected void onShow( PointD logicalLocation ) {
    // getToolTip returns null when no listener handled the query, and nothing is shown. A tooltip
    // that is already showing is also left as is.
    Tooltip toolTip = getToolTip( logicalLocation.clone() );
    if ( toolTip != null && !toolTip.isShowing() ) {
      // Any failure in positioning or showing is swallowed. showing stays true and lastToolTipArgs
      // stays set, so onHide still runs its cleanup later.
      try {
        CanvasControl canvas = getCanvas();
        Scene scene = canvas.getScene();
        Window mainWindow = scene.getWindow();
        PointD viewLocation = getToolTipLocation( logicalLocation.clone() );
        Point2D p = canvas.localToScene( viewLocation.getX(), viewLocation.getY() );
        // Screen position = window origin + scene offset inside the window + canvas point in scene
        // coordinates. Example: window at (100, 50), scene at (0, 30), scene point (200, 120)
        // gives (300, 200).
        double x = mainWindow.getX() + scene.getX() + p.getX();
        double y = mainWindow.getY() + scene.getY() + p.getY();
        toolTip.setX( x );
        toolTip.setY( y );
        toolTip.show( mainWindow );
      } catch ( Exception e ) {
        //the tooltip is simply not shown in this case
      }
    }
  }

  /*
   * Holds offset for tooltip display relative to position of mouse.
   * Default is (0,0)
   */
  private PointD toolTipLocationOffset = new PointD();

  /**
   * The tooltip is shown at the mouse position + this offset.
   */
  public final PointD getToolTipLocationOffset() {
    // The stored object is returned and kept without clone(), unlike the location values elsewhere
    // in this class.
    return toolTipLocationOffset;
  }

  public final void setToolTipLocationOffset( PointD value ) {
    this.toolTipLocationOffset = value;
  }

  /**
   * Computes the view screen location where the tool tip should be shown.
   * Uses the ToolTipLocationOffset to compute the location of the tool tip relative to the mouse pointer.
   */
  protected PointD getToolTipLocation( PointD logicalLocation ) {
    //get the view coordinates of the logical mouse location and add the tooltip offset
    PointD vcPoint = getCanvas().toViewCoordinates( logicalLocation );
    // Example: a view point of (40, 60) with offset (10, 5) yields (50, 65). vcPoint is first
    // copied into a new PointD.
    return PointD.add( new PointD( vcPoint.x, vcPoint.y ), getToolTipLocationOffset() );
  }

  /**
   * The time to wait until the tooltip is hidden again.
   * The default value is 3 seconds.
   */
  @DefaultValue( stringValue = "00:00:03.0", classValue = Duration.class)
  public final Duration getDuration() {
    // hoverDuration is kept as a TimeSpan; this converts it through its total milliseconds.
    return Duration.millis( hoverDuration.getTotalMilliseconds() );
  }

  @DefaultValue( stringValue = "00:00:03.0", classValue = Duration.class)
  public final void setDuration( Duration value ) {
    this.hoverDuration = TimeSpan.fromMilliseconds( value.toMillis() );
  }

  /**
   * Gets the tooltip to be displayed at the given mouse location.
   * The default implementation will retrieve the tooltip by delegating the ({@link MouseHoverInputMode#onQueryToolTip(ToolTipQueryEventArgs)})
   * call with a {@link ToolTipQueryEventArgs} event object.
   * @param location The mouse logical location.
   * @return the tooltip object to use, or <code>null</code> if no tooltip should be shown for this start
   * @see MouseHoverInputMode#onQueryToolTip(ToolTipQueryEventArgs)
   * @see MouseHoverInputMode#addQueryToolTipListener(com.syvoto.util.EventHandler)
   */
  protected Tooltip getToolTip( PointD location ) {
    // A new args object and a new context are built for every query.
    ToolTipQueryEventArgs args = new ToolTipQueryEventArgs( createHoverInputModeContext(),
            location );
    onQueryToolTip( args );
    // Only a handled query counts. Otherwise lastToolTipArgs is cleared, so a later onHide has no
    // tooltip to close.
    if ( args.isHandled() ) {
      lastToolTipArgs = args;
      return args.getToolTip();
    } else {
      lastToolTipArgs = null;
      return null;
    }
  }

  /**
   * Calls the {@link MouseHoverInputMode#addQueryToolTipListener(com.syvoto.util.EventHandler)} event.
   * The event handler might implement any strategy to determine the tooltip to be shown by returning a value.
   * <p>
   * Override this method to refine the delegation call to the event method.
   * </p>
   * @param args The argument that provides event data
   * @see MouseHoverInputMode#addQueryToolTipListener(com.syvoto.util.EventHandler)
   */
  protected void onQueryToolTip( ToolTipQueryEventArgs args ) {
    // Without listeners the args stay unhandled and getToolTip returns null.
    if ( queryToolTipDelegate != null ) {
      queryToolTipDelegate.onEvent( this, args );
    }
  }

  /**
   * Creates a {@link IInputModeContext} to be used for the
   * {@link MouseHoverInputMode#addQueryToolTipListener(com.syvoto.util.EventHandler)} event.
   * @see MouseHoverInputMode#addQueryToolTipListener(com.syvoto.util.EventHandler)
   */
  protected IInputModeContext createHoverInputModeContext() {
    return SimpleInputModeContext.create( this );
  }

  /*
   * The event that determines the tool tip to show.
   */
  private com.syvoto.util.EventHandler.Delegate<ToolTipQueryEventArgs> queryToolTipDelegate;

  /**
   * Adds an event handler to the {@link MouseHoverInputMode#addQueryToolTipListener(com.syvoto.util.EventHandler)} event.
   * The event handler might implement any strategy to determine the tooltip to be shown by returning a value.
   * @param handler The event handler to be added.
   * @see MouseHoverInputMode#removeQueryToolTipListener
   */
  public final void addQueryToolTipListener( com.syvoto.util.EventHandler<ToolTipQueryEventArgs> handler ) {
    // Every added handler is folded into the single combined delegate that onQueryToolTip invokes.
    queryToolTipDelegate = ( AbstractDelegate.combine( queryToolTipDelegate, com.syvoto.util.EventHandler.Delegate.create( handler ) ) );
  }

  /**
   * Removes an event handler from the {@link MouseHoverInputMode#addQueryToolTipListener(com.syvoto.util.EventHandler)} event.
   * The event handler might implement any strategy to determine the tooltip to be shown by returning a value.
   * @param handler The event handler to be removed.
   * @see MouseHoverInputMode#addQueryToolTipListener
   */
  public final void removeQueryToolTipListener( com.syvoto.util.EventHandler<ToolTipQueryEventArgs> handler ) {
    queryToolTipDelegate = ( AbstractDelegate.remove( queryToolTipDelegate, com.syvoto.util.EventHandler.Delegate.create( handler ) ) );
  }

  /**
   * Prepares this input mode for use in the context of a given canvas.
   * @param context The context to install this mode into.
   */
  @Override
  public void install( IInputModeContext context ) {
    super.install( context );
    // The handler must exist before registration. One instance serves all seven types, and
    // uninstall depends on that same instance.
    mouseEventHandler = createMouseEventHandler( this, ON_MOUSE_EVENT_METHOD );
    CanvasControl canvasControl = getCanvas();
    canvasControl.addEventHandler( Mouse2DEvent.MOVED, mouseEventHandler );
    canvasControl.addEventHandler( Mouse2DEvent.EXITED, mouseEventHandler );
    canvasControl.addEventHandler( Mouse2DEvent.CLICKED, mouseEventHandler );
    canvasControl.addEventHandler( Mouse2DEvent.DRAGGED, mouseEventHandler );
    canvasControl.addEventHandler( Mouse2DEvent.PRESSED, mouseEventHandler );
    canvasControl.addEventHandler( Mouse2DEvent.RELEASED, mouseEventHandler );
    canvasControl.addEventHandler( Mouse2DEvent.LOST_CAPTURE, mouseEventHandler );
  }

  /*
   * Creates the handler that forwards mouse events to the method identified by the given id.
   */
  static EventHandler<Mouse2DEvent> createMouseEventHandler( MouseHoverInputMode mode, MethodId methodId ) {
    return new EventHandler<Mouse2DEvent>() {
      @Override
      public void handle( Mouse2DEvent evt ) {
        if ( methodId == MouseHoverInputMode.ON_MOUSE_EVENT_METHOD ) {
          mode.onMouseEvent( evt );
          return;
        }
        throw new IllegalArgumentException();
      }
    };
  }

  @Override
  protected void onDisabled() {
    super.onDisabled();
    // Stops any pending tick before hiding, so a disabled mode does not open a tooltip later.
    // onMouseEvent also returns early while the mode is disabled.
    hoverTimer.stop();
    hide();
  }

  /*
   * Starts the timer for hovering when the mouse has been moved, dragged or has entered the canvas,
   * and stops it for all other mouse events.
   */
  private void onMouseEvent( Mouse2DEvent e ) {
    if ( !isEnabled() ) {
      return;
    }
    if ( Mouse2DEvent.MOVED.equals( e.getEventType() ) || Mouse2DEvent.ENTERED.equals( e.getEventType() ) || Mouse2DEvent.DRAGGED.equals( e.getEventType() ) ) {
      // Updated on every move, even inside the threshold, so the tooltip appears at the latest
      // pointer position.
      currentLocation = e.getLocation();
      double dx = currentLocation.x - hoverLocation.x;
      double dy = currentLocation.y - hoverLocation.y;
      // Multiplying by zoom turns the logical delta into view units. At zoom 2, a logical move of
      // 4 gives 8 and keeps the timer running, while a move of 6 gives 12 and restarts it.
      dx = dx * getCanvas().getZoom();
      dy = dy * getCanvas().getZoom();

      SizeD hoverThreshold = new SizeD( 10, 10 );
      //10 pixel window-relative movement is not too much
      if ( !( Math.abs( dx ) < hoverThreshold.width ) || !( Math.abs( dy ) < hoverThreshold.height ) ) {
        if ( showing ) {
          // Clears the flag directly instead of calling hide(), because hoverLocation is
          // re-anchored just below rather than set to the sentinel.
          onHide();
          showing = false;
        }
        hoverLocation = currentLocation.clone();

        // Stop before start makes the full one-second wait begin again from this move.
        hoverTimer.stop();
        hoverTimer.setInterval( TimeSpan.fromSeconds( 1 ) );
        hoverTimer.start();
      }
    } else {
      // EXITED, CLICKED, PRESSED, RELEASED and LOST_CAPTURE only cancel a pending tick. A tooltip
      // already shown stays open.
      hoverTimer.stop();
    }
  }

  /*
   * Closes the probably open tooltip and clears its reference as well as stops the hide timer.
   */
  protected void onHide() {
    // lastToolTipArgs is non-null only after a handled query, so nothing is closed when no tooltip
    // was provided.
    if ( lastToolTipArgs != null ) {
      Tooltip toolTip = lastToolTipArgs.getToolTip();
      if ( toolTip != null && toolTip.isShowing() ) {
        toolTip.hide();
      }
      lastToolTipArgs = null;
    }
    // Also cancels a pending auto-hide, which matters when onHide is called from show or
    // onMouseEvent.
    stopHideTimer();
  }

  /**
   * Stops recognizing hovers and clears the reference to the canvas.
   * @param context The context to install this mode into.
   */
  @Override
  public void uninstall( IInputModeContext context ) {
    // The canvas is read and the stored handler removed before super.uninstall runs.
    CanvasControl canvasControl = getCanvas();
    canvasControl.removeEventHandler( Mouse2DEvent.MOVED, mouseEventHandler );
    canvasControl.removeEventHandler( Mouse2DEvent.EXITED, mouseEventHandler );
    canvasControl.removeEventHandler( Mouse2DEvent.CLICKED, mouseEventHandler );
    canvasControl.removeEventHandler( Mouse2DEvent.DRAGGED, mouseEventHandler );
    canvasControl.removeEventHandler( Mouse2DEvent.PRESSED, mouseEventHandler );
    canvasControl.removeEventHandler( Mouse2DEvent.RELEASED, mouseEventHandler );
    canvasControl.removeEventHandler( Mouse2DEvent.LOST_CAPTURE, mouseEventHandler );
    // Closes an open tooltip and its hide timer. The hover timer and the showing flag are not
    // touched here.
    onHide();
    super.uninstall( context );
  }
}
