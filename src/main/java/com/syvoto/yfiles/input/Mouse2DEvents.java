/*
 * Shared catalogue of IEventRecognizer constants that classify Mouse2DEvent instances, each one
 * backed by a small nested recognizer class. Every recognizer first checks that the EventArgs is a
 * Mouse2DEvent and then tests the exact event type. Depending on the class, it also tests the
 * changed buttons, the held-button state or the click count. The subject argument is ignored
 * throughout. The recognizers keep only final fields, so one constant can be shared by any number
 * of input modes.
 */
package com.syvoto.yfiles.input;

import com.syvoto.util.EventArgs;
import com.syvoto.yfiles.canvas.MouseButtons;

import javafx.event.EventType;

/*
  Forbid instance creation.
 */
public final class Mouse2DEvents {

  private Mouse2DEvents() {
  }

  /**
   * An {@link IEventRecognizer} that recognizes {@link Mouse2DEvent.MOVED} events.
   */
  public static final IEventRecognizer MOUSE_MOVED = new EventTypeRecognizer( Mouse2DEvent.MOVED );

  /**
   * An {@link IEventRecognizer} that recognizes {@link Mouse2DEvent.MOVED}, {@link Mouse2DEvent.DRAGGED} and {@link Mouse2DEvent.ENTERED} events.
   */
  public static final IEventRecognizer MOUSE_MOVED_OR_DRAGGED = new MovedOrDraggedRecognizer();

  /**
   * An {@link IEventRecognizer} that recognizes {@link Mouse2DEvent.PRESSED} events.
   */
  public static final IEventRecognizer MOUSE_PRESSED = new EventTypeRecognizer( Mouse2DEvent.PRESSED );

  /**
   * An {@link IEventRecognizer} that recognizes {@link Mouse2DEvent.RELEASED} events.
   */
  public static final IEventRecognizer MOUSE_RELEASED = new EventTypeRecognizer( Mouse2DEvent.RELEASED );

  /**
   * An {@link IEventRecognizer} that recognizes {@link Mouse2DEvent.LOST_CAPTURE} events.
   */
  public static final IEventRecognizer MOUSE_LOST_CAPTURE = new EventTypeRecognizer( Mouse2DEvent.LOST_CAPTURE );

  /**
   * An {@link IEventRecognizer} that recognizes {@link Mouse2DEvent.LOST_CAPTURE} events during dragging.
   */
  public static final IEventRecognizer MOUSE_LOST_CAPTURE_DURING_DRAG = new LostCaptureDuringDragRecognizer();

  /**
   * An {@link IEventRecognizer} that recognizes left clicked mouse events.
   */
  public static final IEventRecognizer MOUSE_LEFT_CLICKED = new ChangedButtonRecognizer( Mouse2DEvent.CLICKED, MouseButtons.LEFT );

  /**
   * An {@link IEventRecognizer} that recognizes clicked mouse events.
   */
  public static final IEventRecognizer MOUSE_CLICKED = new ClickCountRecognizer( 1 );

  /**
   * An {@link IEventRecognizer} that recognizes clicked mouse events with a click count of at least two.
   */
  public static final IEventRecognizer MOUSE_MULTI_CLICKED = new ClickCountRecognizer( 2 );

  /**
   * An {@link IEventRecognizer} that recognizes right clicked mouse events.
   */
  public static final IEventRecognizer MOUSE_RIGHT_CLICKED = new ChangedButtonRecognizer( Mouse2DEvent.CLICKED, MouseButtons.RIGHT );

  /**
   * An {@link IEventRecognizer} that recognizes middle clicked mouse events.
   */
  public static final IEventRecognizer MOUSE_MIDDLE_CLICKED = new ChangedButtonRecognizer( Mouse2DEvent.CLICKED, MouseButtons.MIDDLE );

  /**
   * An {@link IEventRecognizer} that recognizes left double clicked mouse events.
   */
  public static final IEventRecognizer MOUSE_LEFT_DOUBLE_CLICKED = new DoubleClickRecognizer( MouseButtons.LEFT );

  /**
   * An {@link IEventRecognizer} that recognizes right double clicked mouse events.
   */
  public static final IEventRecognizer MOUSE_RIGHT_DOUBLE_CLICKED = new DoubleClickRecognizer( MouseButtons.RIGHT );

  /**
   * An {@link IEventRecognizer} that recognizes middle double clicked mouse events.
   */
  public static final IEventRecognizer MOUSE_MIDDLE_DOUBLE_CLICKED = new DoubleClickRecognizer( MouseButtons.MIDDLE );

  /**
   * An {@link IEventRecognizer} that recognizes left pressed mouse events.
   */
  public static final IEventRecognizer MOUSE_LEFT_PRESSED = new ChangedButtonRecognizer( Mouse2DEvent.PRESSED, MouseButtons.LEFT );

  /**
   * An {@link IEventRecognizer} that recognizes left released mouse events.
   */
  public static final IEventRecognizer MOUSE_LEFT_RELEASED = new ChangedButtonRecognizer( Mouse2DEvent.RELEASED, MouseButtons.LEFT );

  /**
   * An {@link IEventRecognizer} that recognizes right pressed mouse events.
   */
  public static final IEventRecognizer MOUSE_RIGHT_PRESSED = new ChangedButtonRecognizer( Mouse2DEvent.PRESSED, MouseButtons.RIGHT );

  /**
   * An {@link IEventRecognizer} that recognizes right released mouse events.
   */
  public static final IEventRecognizer MOUSE_RIGHT_RELEASED = new ChangedButtonRecognizer( Mouse2DEvent.RELEASED, MouseButtons.RIGHT );

  /**
   * An {@link IEventRecognizer} that recognizes dragged mouse events.
   */
  public static final IEventRecognizer MOUSE_DRAGGED = new EventTypeRecognizer( Mouse2DEvent.DRAGGED );

  /**
   * An {@link IEventRecognizer} that recognizes left dragged mouse events.
   */
  public static final IEventRecognizer MOUSE_LEFT_DRAGGED = new ButtonPressedRecognizer( Mouse2DEvent.DRAGGED, MouseButtons.LEFT );

  /**
   * An {@link IEventRecognizer} that recognizes exited mouse events.
   */
  public static final IEventRecognizer MOUSE_EXITED = new EventTypeRecognizer( Mouse2DEvent.EXITED );

  /**
   * An {@link IEventRecognizer} that recognizes entered mouse events.
   */
  public static final IEventRecognizer MOUSE_ENTERED = new EventTypeRecognizer( Mouse2DEvent.ENTERED );

  /**
   * An {@link IEventRecognizer} that recognizes right dragged mouse events.
   */
  public static final IEventRecognizer MOUSE_RIGHT_DRAGGED = new ButtonPressedRecognizer( Mouse2DEvent.DRAGGED, MouseButtons.RIGHT );

  /**
   * An {@link IEventRecognizer} that recognizes middle dragged mouse events.
   */
  public static final IEventRecognizer MOUSE_MIDDLE_DRAGGED = new ButtonPressedRecognizer( Mouse2DEvent.DRAGGED, MouseButtons.MIDDLE );

  /**
   * A simple {@link IEventRecognizer} that compares the event's {@link Mouse2DEvent#getEventType()} property with a
   * given value.
   */
  static class EventTypeRecognizer implements IEventRecognizer {
    /**
     * Initializes a new instance of the {@link EventTypeRecognizer} class.
     */
    public EventTypeRecognizer( EventType<Mouse2DEvent> eventType ) {
      this.eventType = eventType;
    }

    /**
     * Compared with equals, not through the JavaFX type hierarchy, so a recognizer built for ANY
     * would not match a MOVED event.
     */
    private final EventType<Mouse2DEvent> eventType;

    /**
     * Returns whether {@link Mouse2DEvent#getEventType()} equals the given value.
     */
    public final boolean matches( Mouse2DEvent evt ) {
      // The NONE guard runs first. A recognizer configured with NONE returns false for every
      // event, including one whose type is NONE.
      return !Mouse2DEvent.NONE.equals( eventType ) && evt.getEventType().equals( eventType );
    }

    /**
     * Calls {@link EventTypeRecognizer#matches(Mouse2DEvent)} for the given event if it's a Mouse2DEvent.
     */
    @Override
    public final boolean isRecognized( Object subject, EventArgs eventArgs ) {
      // Null and any EventArgs that is not a Mouse2DEvent fail the instanceof test and yield false
      // without calling matches.
      return eventArgs instanceof Mouse2DEvent && matches( (Mouse2DEvent) eventArgs );
    }
  }

  /**
   * A simple {@link IEventRecognizer} that checks the event's {@link Mouse2DEvent#getButtonPressedState()} to contain a requiredButtons flag and to not contain a excludedButtons flag.
   */
  private static class ButtonPressedRecognizer implements IEventRecognizer {
    private final MouseButtons requiredButtons;
    private final MouseButtons excludedButtons;
    private final EventType<Mouse2DEvent> eventType;

    /**
     * Initializes a new instance of the {@link ButtonPressedRecognizer} class.
     */
    public ButtonPressedRecognizer( EventType<Mouse2DEvent> eventType, MouseButtons requiredButtons ) {
      // Delegates with MouseButtons.NONE as the excluded flags.
      this( eventType, requiredButtons, MouseButtons.NONE );
    }

    /**
     * Initializes a new instance of the {@link ButtonPressedRecognizer} class.
     */
    public ButtonPressedRecognizer( EventType<Mouse2DEvent> eventType, MouseButtons requiredButtons, MouseButtons excludedButtons ) {
      this.eventType = eventType;
      this.requiredButtons = requiredButtons;
      this.excludedButtons = excludedButtons;
    }

    /**
     * Returns whether {@link Mouse2DEvent#getButtonPressedState()} contains the required and does not contain the excluded button flags and  whether <code>type</code> equals the event's {@link Mouse2DEvent#getEventType()}.
     */
    public final boolean matches( Mouse2DEvent evt ) {
      // The type check short-circuits first. Example: held state LEFT|MIDDLE, required LEFT,
      // excluded MIDDLE; the first and() gives LEFT, which equals required, but the second gives
      // MIDDLE with a nonzero value, so the result is false.
      return evt.getEventType().equals( eventType ) && evt.getButtonPressedState().and( requiredButtons ).equals( requiredButtons ) && evt.getButtonPressedState().and( excludedButtons ).value() == 0;
    }

    @Override
    public final boolean isRecognized( Object subject, EventArgs eventArgs ) {
      return eventArgs instanceof Mouse2DEvent && matches( (Mouse2DEvent) eventArgs );
    }
  }

  /**
   * A simple {@link IEventRecognizer} that checks the event's {@link Mouse2DEvent#getChangedButtons()} to contain a requiredButtons flag and to not contain a excludedButtons flag.
   */
  private static class ChangedButtonRecognizer implements IEventRecognizer {
    private final MouseButtons requiredButtons;
    private final MouseButtons excludedButtons;
    private final EventType<Mouse2DEvent> eventType;

    /**
     * Initializes a new instance of the {@link ChangedButtonRecognizer} class.
     */
    public ChangedButtonRecognizer( EventType<Mouse2DEvent> eventType, MouseButtons requiredButtons ) {
      // Delegates with MouseButtons.NONE as the excluded flags.
      this( eventType, requiredButtons, MouseButtons.NONE );
    }

    /**
     * Initializes a new instance of the {@link ChangedButtonRecognizer} class.
     */
    public ChangedButtonRecognizer( EventType<Mouse2DEvent> eventType, MouseButtons requiredButtons, MouseButtons excludedButtons ) {
      this.eventType = eventType;
      this.requiredButtons = requiredButtons;
      this.excludedButtons = excludedButtons;
    }

    /**
     * Returns whether {@link Mouse2DEvent#getChangedButtons()} contains the required and does not contain the excluded button flags and  whether <code>type</code> equals the event's {@link Mouse2DEvent#getEventType()}.
     */
    public final boolean matchesChangedButtons( Mouse2DEvent evt ) {
      // Example: a PRESSED event whose changed buttons are RIGHT, tested by MOUSE_LEFT_PRESSED.
      // RIGHT and LEFT does not equal LEFT, so the result is false.
      return evt.getEventType().equals( eventType ) && evt.getChangedButtons().and( requiredButtons ).equals( requiredButtons ) && evt.getChangedButtons().and( excludedButtons ).value() == 0;
    }

    @Override
    public final boolean isRecognized( Object subject, EventArgs eventArgs ) {
      return eventArgs instanceof Mouse2DEvent && matchesChangedButtons( (Mouse2DEvent) eventArgs );
    }
  }

  /**
   * An {@link IEventRecognizer} that checks whether an event is a clicked event and the click count is at least as high as the specified minimum.
   */
  private static class ClickCountRecognizer implements IEventRecognizer {
    /**
     * Inclusive lower bound on getClickCount.
     */
    private final int minimumClickCount;

    /**
     * Initializes a new instance of the {@link ClickCountRecognizer} class.
     */
    public ClickCountRecognizer( int minimumClickCount ) {
      this.minimumClickCount = minimumClickCount;
    }

    /**
     * Determines whether the specified event type is a clicked event with a click count at least as high as the specified minimum.
     */
    @Override
    public final boolean isRecognized( Object subject, EventArgs eventArgs ) {
      // The button is not inspected. With minimum 2, a CLICKED event with count 2 or 3 passes and
      // one with count 1 fails; with minimum 1, a count of 0 fails.
      return ( eventArgs instanceof Mouse2DEvent && Mouse2DEvent.CLICKED.equals( ( (Mouse2DEvent) eventArgs ).getEventType() ) && ( ( (Mouse2DEvent) eventArgs ).getClickCount() >= minimumClickCount ) );

    }
  }

  /**
   * Recognizes clicked events whose {@link Mouse2DEvent#getChangedButtons()} contain any of the
   * given button flags.
   */
  static class MouseClickRecognizer implements IEventRecognizer {
    private final MouseButtons buttons;

    public MouseClickRecognizer( MouseButtons buttons ) {
      this.buttons = buttons;
    }

    @Override
    public final boolean isRecognized( Object subject, EventArgs eventArgs ) {
      return ( eventArgs instanceof Mouse2DEvent &&
              Mouse2DEvent.CLICKED.equals( ( (Mouse2DEvent) eventArgs ).getEventType() ) &&
              ( (Mouse2DEvent) eventArgs ).getChangedButtons().and( buttons ).value() != 0 );
    }
  }

  /**
   * An {@link IEventRecognizer} that checks whether an event is a double click and the button is the specified one.
   */
  static class DoubleClickRecognizer implements IEventRecognizer {
    /**
     * Compared with equals against the whole changed-buttons value, not as a contained flag.
     */
    private final MouseButtons button;

    /**
     * Initializes a new instance of the {@link DoubleClickRecognizer} class.
     * @param button The button.
     */
    public DoubleClickRecognizer( MouseButtons button ) {
      this.button = button;
    }

    /**
     * Determines whether the specified event type is a double-click event and the button is the specified one.
     * @param subject The object for which the event is to be recognized, or <code>null</code>.
     * @param eventArgs The event to recognize.
     * @return <code>true</code> if the event exists and is recognized.
     */
    @Override
    public final boolean isRecognized( Object subject, EventArgs eventArgs ) {
      // The conditions are evaluated left to right, so the casts are reached only after the
      // instanceof test succeeds.
      return ( eventArgs instanceof Mouse2DEvent &&
              Mouse2DEvent.CLICKED.equals( ( (Mouse2DEvent) eventArgs ).getEventType() ) &&
              ( ( (Mouse2DEvent) eventArgs ).getClickCount() > 1 ) &&
              ( ( (Mouse2DEvent) eventArgs ).getChangedButtons().equals( button ) ) );
    }
  }

  /**
   * Recognizes capture loss only when the event reports at least one changed button. Nothing is
   * stored, so the MOUSE_LOST_CAPTURE_DURING_DRAG instance can be shared.
   */
  static final class LostCaptureDuringDragRecognizer implements IEventRecognizer {
    public final boolean matches(Mouse2DEvent mouseEvent) {
        // A LOST_CAPTURE event whose changed buttons equal NONE is treated as a capture loss
        // outside a drag and is rejected.
        return Mouse2DEvent.LOST_CAPTURE.equals(mouseEvent.getEventType()) && !MouseButtons.NONE.equals(mouseEvent.getChangedButtons());
    }

    @Override
    public final boolean isRecognized(Object subject, EventArgs eventArgs) {
        return eventArgs instanceof Mouse2DEvent && this.matches((Mouse2DEvent)eventArgs);
    }
  }

  private static class MovedOrDraggedRecognizer implements IEventRecognizer{
    @Override
    public final boolean isRecognized( Object o, EventArgs eventArgs ){
      if(eventArgs instanceof Mouse2DEvent){
        Mouse2DEvent mouseEvent = (Mouse2DEvent)eventArgs;
        // Accepts ENTERED as well as MOVED and DRAGGED, so entering the canvas counts as a
        // movement for callers.
        return Mouse2DEvent.DRAGGED.equals(mouseEvent.getEventType())
                 || Mouse2DEvent.MOVED.equals(mouseEvent.getEventType())
                 || Mouse2DEvent.ENTERED.equals(mouseEvent.getEventType());
      }
      // Null and foreign EventArgs are rejected here.
      return false;
    }
  }
}
