/*
 * Draws a rubber-band rectangle while the user drags with the left mouse button and reports it
 * when the button is released. After install, every mouse event of the canvas goes to
 * onMouse2DEvent. A left press stores the press location, and a drag that gets far enough from it
 * in view coordinates takes the mutex and adds a canvas object whose MarqueeVisualCreator paints
 * the current selectionRectangle. Later drags recompute that rectangle. A release records the
 * modifier keys, ends the marquee and fires the MarqueeSelected listeners. endMarquee removes the
 * visual and gives the mutex back; uninstall, cancel, lost capture and release all end through it.
 */
package com.syvoto.yfiles.input;

import com.syvoto.util.AbstractDelegate;
import com.syvoto.util.EventArgs;
import com.syvoto.util.EventHandler;
import com.syvoto.yfiles.canvas.CanvasControl;
import com.syvoto.yfiles.canvas.ICanvasObject;
import com.syvoto.yfiles.canvas.ICanvasObjectGroup;
import com.syvoto.yfiles.drawing.IRenderContext;
import com.syvoto.yfiles.drawing.IVisualCreator;
import com.syvoto.yfiles.geometry.PointD;
import com.syvoto.yfiles.geometry.RectD;
import com.syvoto.yfiles.i18n.CanvasResources;
import com.syvoto.yfiles.model.ICanvasGroupProvider;
import com.syvoto.yfiles.support.DataTemplate;
import com.syvoto.yfiles.support.ModifierKeys;
import com.syvoto.yfiles.system.ResourceKey;

import javafx.scene.Node;
import javafx.scene.paint.Color;
import javafx.scene.shape.Rectangle;

/**
 * Lets the user drag a rectangle over the canvas: a left press followed by a drag shows the
 * marquee rectangle, and the release reports it as the {@link #getSelectionRectangle() selection
 * rectangle} to the MarqueeSelected listeners.
 */
public class MarqueeSelectionInputMode extends AbstractConcurrentInputMode {
  /**
   * The key of the template of the marquee rectangle in the canvas resources.
   */
  public static final ResourceKey MARQUEE_RECTANGLE_TEMPLATE_KEY = new ResourceKey("MarqueeSelectionInputMode.MarqueeRectangleTemplate");

  /**
   * The distance in view coordinates that the mouse must move before a press becomes a marquee.
   */
  private static final double DRAG_THRESHOLD = 3;

  /**
   * Picks the canvas object group for the marquee visual; when null, the visual is added without a
   * group.
   */
  private ICanvasGroupProvider<Object> canvasGroupProvider;
  private EventHandler.Delegate<EventArgs> marqueeSelectedHandler;
  /**
   * Replaced on every drag step and on release, so after a marquee ends it still holds that
   * marquee's final rectangle.
   */
  private RectD selectionRectangle = new RectD(0, 0, 0, 0);
  /**
   * Updated only when a marquee that passed the drag threshold is released, not on plain clicks.
   */
  private ModifierKeys lastModifierState = ModifierKeys.NONE;
  /**
   * World location of the last left press; null means no press is pending, so drags are ignored
   * until the next press.
   */
  private PointD pressLocation;
  private PointD currentLocation;
  /**
   * True from the moment the drag threshold is passed and the mutex is taken until endMarquee,
   * which uses it to release the mutex exactly once.
   */
  private boolean dragging;
  private ICanvasObject marqueeObject;
  private CanvasControl installedCanvas;

  /**
   * Kept in a field so uninstall can remove the same handler instance that install added.
   */
  private final javafx.event.EventHandler<Mouse2DEvent> mouseHandler = new javafx.event.EventHandler<Mouse2DEvent>() {
    public void handle(Mouse2DEvent event) {
      onMouse2DEvent(event);
    }
  };

  public MarqueeSelectionInputMode() {
  }

  public final ICanvasGroupProvider<Object> getCanvasGroupProvider() {
    return canvasGroupProvider;
  }

  public final void setCanvasGroupProvider(ICanvasGroupProvider<Object> value) {
    canvasGroupProvider = value;
  }

  public final void addMarqueeSelectedListener(EventHandler<EventArgs> listener) {
    // Listeners are combined into one delegate chain that onMarqueeSelected calls.
    marqueeSelectedHandler = AbstractDelegate.combine(marqueeSelectedHandler, EventHandler.Delegate.create(listener));
  }

  public final void removeMarqueeSelectedListener(EventHandler<EventArgs> listener) {
    marqueeSelectedHandler = AbstractDelegate.remove(marqueeSelectedHandler, EventHandler.Delegate.create(listener));
  }

  /**
   * Returns the rectangle of the last or current marquee, in world coordinates.
   */
  public final RectD getSelectionRectangle() {
    return selectionRectangle;
  }

  /**
   * Returns the modifier keys that were held when the last marquee ended.
   */
  public final ModifierKeys getLastModifierState() {
    return lastModifierState;
  }

  @Override
  public void install(IInputModeContext context) {
    super.install(context);
    installedCanvas = context.getCanvasControl();
    if (installedCanvas != null) {
      installedCanvas.addEventHandler(Mouse2DEvent.ANY, mouseHandler);
    }
  }

  @Override
  public void uninstall(IInputModeContext context) {
    // Ends an active marquee before the handler goes away, so its visual is removed and the mutex
    // is released.
    endMarquee();
    if (installedCanvas != null) {
      installedCanvas.removeEventHandler(Mouse2DEvent.ANY, mouseHandler);
      installedCanvas = null;
    }
    super.uninstall(context);
  }

  @Override
  public void cancel() {
    endMarquee();
    super.cancel();
  }

  private void onMouse2DEvent(Mouse2DEvent event) {
    // Dropping the pending press means that re-enabling the mode in the middle of a drag cannot
    // start a marquee from an old press.
    if (!isEnabled() || installedCanvas == null) {
      pressLocation = null;
      return;
    }
    if (Mouse2DEvents.MOUSE_LEFT_PRESSED.isRecognized(installedCanvas, event)) {
      pressLocation = event.getLocation();
    } else if (Mouse2DEvent.DRAGGED.equals(event.getEventType()) && pressLocation != null) {
      currentLocation = event.getLocation();
      if (!dragging) {
        // The threshold is checked in view coordinates, so it does not depend on the zoom. For
        // example, a move of 2 in x and 1 in y stays below 3 on both axes and is ignored, while 3
        // in either axis starts the marquee.
        PointD delta = PointD.subtract(installedCanvas.toViewCoordinates(currentLocation), installedCanvas.toViewCoordinates(pressLocation));
        if (Math.abs(delta.x) < DRAG_THRESHOLD && Math.abs(delta.y) < DRAG_THRESHOLD) {
          return;
        }
        // If another mode holds the mutex, the press is dropped so that the rest of this drag does
        // not try again.
        if (!canRequestMutex()) {
          pressLocation = null;
          return;
        }
        requestMutex();
        dragging = true;
        ICanvasObjectGroup group = canvasGroupProvider != null ? canvasGroupProvider.getCanvasObjectGroup(installedCanvas, this) : null;
        // The creator reads selectionRectangle through this mode whenever the canvas repaints it.
        marqueeObject = installedCanvas.addCreator(new MarqueeVisualCreator(this), group);
      }
      selectionRectangle = createRectangle(pressLocation, currentLocation);
      // Makes the canvas repaint the marquee with the new rectangle.
      marqueeObject.invalidate();
    } else if (Mouse2DEvent.RELEASED.equals(event.getEventType())) {
      if (dragging) {
        // The final rectangle uses the release location, not the last drag location.
        selectionRectangle = createRectangle(pressLocation, event.getLocation());
        lastModifierState = event.getModifierState();
        // The marquee ends before the listeners run, so they see the visual removed and the mutex
        // released.
        endMarquee();
        onMarqueeSelected(EventArgs.EMPTY);
      }
      pressLocation = null;
    } else if (Mouse2DEvent.LOST_CAPTURE.equals(event.getEventType())) {
      // A lost capture ends the marquee without notifying the listeners.
      endMarquee();
      pressLocation = null;
    }
  }

  /**
   * Normalizes the two corners to a positive-size rectangle: (10,20) and (4,30) give x 4, y 20,
   * width 6, height 10.
   */
  private static RectD createRectangle(PointD a, PointD b) {
    return new RectD(Math.min(a.x, b.x), Math.min(a.y, b.y), Math.abs(a.x - b.x), Math.abs(a.y - b.y));
  }

  /**
   * Safe to call repeatedly: each step checks its state first, so the second call does nothing.
   */
  private void endMarquee() {
    if (marqueeObject != null) {
      marqueeObject.remove();
      marqueeObject = null;
    }
    if (dragging) {
      dragging = false;
      releaseMutex();
    }
  }

  /**
   * Tells the MarqueeSelected listeners about the marquee that has ended.
   */
  protected void onMarqueeSelected(EventArgs args) {
    if (marqueeSelectedHandler != null) {
      marqueeSelectedHandler.onEvent(this, args);
    }
  }

  /**
   * Paints the marquee with the template from the canvas resources, or as a translucent blue
   * rectangle without one.
   */
  private static final class MarqueeVisualCreator implements IVisualCreator {
    private final MarqueeSelectionInputMode mode;

    MarqueeVisualCreator(MarqueeSelectionInputMode mode) {
      this.mode = mode;
    }

    @Override
    public Node createVisual(IRenderContext context) {
      // A template from the canvas resources takes precedence over the built-in look.
      Object template = CanvasResources.getResources().get(MARQUEE_RECTANGLE_TEMPLATE_KEY);
      Node node = template instanceof DataTemplate ? ((DataTemplate) template).createInstance() : null;
      // Falls back to the built-in rectangle when there is no template, the template is not a
      // DataTemplate, or its instance is not a Rectangle.
      if (!(node instanceof Rectangle)) {
        Rectangle rectangle = new Rectangle();
        rectangle.setStroke(Color.rgb(51, 153, 255));
        rectangle.setFill(Color.rgb(153, 204, 255, 0.25));
        // Keeps the marquee from taking mouse events away from the canvas beneath it.
        rectangle.setMouseTransparent(true);
        node = rectangle;
      }
      // The new node gets its geometry from updateVisual, so creating and updating share one path.
      return updateVisual(context, node);
    }

    @Override
    public Node updateVisual(IRenderContext context, Node oldVisual) {
      if (!(oldVisual instanceof Rectangle)) {
        // A visual that is not a Rectangle cannot be updated in place, so a new one is built.
        return createVisual(context);
      }
      Rectangle rectangle = (Rectangle) oldVisual;
      // Reads the mode's live rectangle, which the drag handler updates before it invalidates the
      // visual.
      RectD bounds = mode.getSelectionRectangle();
      rectangle.setX(bounds.x);
      rectangle.setY(bounds.y);
      rectangle.setWidth(bounds.width);
      rectangle.setHeight(bounds.height);
      // The outline keeps one pixel whatever the zoom.
      rectangle.setStrokeWidth(1 / context.getZoom());
      return rectangle;
    }
  }
}
