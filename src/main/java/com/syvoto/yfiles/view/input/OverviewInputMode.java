/*
 * Keeps a rectangle indicator in the overview canvas that reads the client canvas's viewport on
 * every query, so it needs no copying when the client scrolls or zooms. A listener on the client's
 * viewport property repaints the overview whenever that viewport changes. A mouse handler
 * recenters the client on left-button presses and drags, but only while the concurrency controller
 * reports this mode as active. The client canvas can be set before or after install, because the
 * listener is tied to the client and not to the install state, and uninstall expects an earlier
 * install.
 */
package com.syvoto.yfiles.view.input;

import com.syvoto.yfiles.geometry.IRectangle;
import com.syvoto.yfiles.geometry.RectD;
import com.syvoto.yfiles.view.CanvasControl;
import com.syvoto.yfiles.view.ICanvasObject;
import com.syvoto.yfiles.view.Mouse2DEvent;
import com.syvoto.yfiles.view.MouseButtons;
import com.syvoto.yfiles.view.RectangleIndicatorInstaller;
import com.syvoto.yfiles.view.ResourceKey;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.event.EventHandler;

/**
 * The input mode of an overview: its canvas shows the viewport of a client canvas as a rectangle,
 * drawn by the template under {@link #VIEWPORT_TEMPLATE_KEY}, and pressing or dragging the left
 * mouse button centers the client's viewport at the pointer.
 */
public class OverviewInputMode implements IInputMode {
  public static final ResourceKey VIEWPORT_TEMPLATE_KEY = new ResourceKey(OverviewInputMode.class, "ViewportTemplateKey");

  private IInputModeContext inputModeContext;
  private ConcurrencyController controller;
  private int priority;
  private CanvasControl clientCanvas;
  /**
   * Added in install and removed and cleared in uninstall, so a second uninstall skips it.
   */
  private ICanvasObject viewportIndicator;

  /**
   * The viewport of the client canvas, read live.
   */
  private final IRectangle clientViewport = new IRectangle() {
    @Override
    public double getX() {
      return getViewport().x;
    }

    @Override
    public double getY() {
      return getViewport().y;
    }

    @Override
    public double getWidth() {
      return getViewport().width;
    }

    @Override
    public double getHeight() {
      return getViewport().height;
    }

    // Falls back to RectD.EMPTY when no client canvas is set, so the indicator still gets a
    // rectangle.
    private RectD getViewport() {
      return clientCanvas != null ? clientCanvas.getViewport() : RectD.EMPTY;
    }
  };

  private final ChangeListener<RectD> viewportListener = new ChangeListener<RectD>() {
    @Override
    public void changed(ObservableValue<? extends RectD> observable, RectD oldValue, RectD newValue) {
      // This listener stays on the client canvas across uninstall, so it has to skip invalidation
      // when no context is installed.
      if (inputModeContext != null) {
        inputModeContext.getCanvasControl().invalidate();
      }
    }
  };

  private final EventHandler<Mouse2DEvent> mouseHandler = new EventHandler<Mouse2DEvent>() {
    @Override
    public void handle(Mouse2DEvent event) {
      // A press is detected by the changed buttons, because that is the button that caused the
      // event; a drag is detected by the held buttons, because no button changes while dragging.
      boolean pressed = event.getEventType() == Mouse2DEvent.PRESSED
          && !MouseButtons.NONE.equals(event.getChangedButtons().and(MouseButtons.LEFT));
      boolean dragged = event.getEventType() == Mouse2DEvent.DRAGGED
          && !MouseButtons.NONE.equals(event.getButtons().and(MouseButtons.LEFT));
      // Only when the controller reports this mode active, so the mode does not move the viewport
      // while another mode owns the input.
      if ((pressed || dragged) && clientCanvas != null && controller != null && controller.isActive()) {
        clientCanvas.setCenter(event.getLocation());
      }
    }
  };

  public final CanvasControl getClientCanvas() {
    return clientCanvas;
  }

  /**
   * Sets the canvas whose viewport this mode shows and moves.
   */
  public final void setClientCanvas(CanvasControl value) {
    // Returning early keeps the same listener from being added twice to one canvas.
    if (clientCanvas == value) {
      return;
    }
    // Detaching from the old canvas first keeps its viewport changes from repainting this
    // overview.
    if (clientCanvas != null) {
      clientCanvas.viewportProperty().removeListener(viewportListener);
    }
    clientCanvas = value;
    if (clientCanvas != null) {
      clientCanvas.viewportProperty().addListener(viewportListener);
    }
    if (inputModeContext != null) {
      inputModeContext.getCanvasControl().invalidate();
    }
  }

  @Override
  public void install(IInputModeContext context, ConcurrencyController controller) {
    this.inputModeContext = context;
    this.controller = controller;
    CanvasControl canvas = context.getCanvasControl();
    viewportIndicator = new RectangleIndicatorInstaller(clientViewport, VIEWPORT_TEMPLATE_KEY)
        .addCanvasObject(context, canvas.getInputModeGroup(), clientViewport);
    canvas.addEventHandler(Mouse2DEvent.ANY, mouseHandler);
  }

  @Override
  public void uninstall(IInputModeContext context) {
    // Uses the context stored at install rather than the parameter.
    inputModeContext.getCanvasControl().removeEventHandler(Mouse2DEvent.ANY, mouseHandler);
    if (viewportIndicator != null) {
      viewportIndicator.remove();
      viewportIndicator = null;
    }
    // Clearing the context makes the viewport listener stop invalidating from here on.
    this.controller = null;
    this.inputModeContext = null;
  }

  @Override
  public void cancel() {
  }

  @Override
  public boolean stop() {
    // No gesture state is held, so stopping always succeeds.
    return true;
  }

  @Override
  public int getPriority() {
    return priority;
  }

  @Override
  public IInputModeContext getInputModeContext() {
    return inputModeContext;
  }
}
