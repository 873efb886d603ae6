package com.syvoto.yfiles.input;

import com.syvoto.yfiles.canvas.CanvasContext;
import com.syvoto.yfiles.canvas.CanvasControl;
import com.syvoto.yfiles.canvas.ICanvasContext;
import com.syvoto.yfiles.drawing.IContextAwareHitTestEnumerator;
import com.syvoto.yfiles.drawing.IHitTestEnumerator;
import com.syvoto.yfiles.geometry.PointD;

import java.util.Collections;

/**
 * The base of the input modes: it keeps the context the mode is installed in and gives access to
 * its canvas.
 */
public abstract class AbstractInputMode implements IInputMode {
  static boolean alternativeFlow;
  static boolean earlyExit;
  static boolean guard;
  static boolean controlFlowFlag;
  static boolean handleMoveWithSnappingDisabled;

  private IInputModeContext inputModeContext;
  private boolean installed;
  private boolean mouseRequested;
  private boolean initialized;

  protected AbstractInputMode() {
  }

  /**
   * Sets this mode up; called once, lazily, before the mode is first installed.
   */
  protected void initialize() {
  }

  protected final void ensureInitialized() {
    if (!initialized) {
      initialized = true;
      initialize();
    }
  }

  /**
   * Installs this mode in the given context.
   */
  @Override
  public void install(IInputModeContext context) {
    ensureInitialized();
    this.inputModeContext = context;
    this.installed = true;
  }

  /**
   * Uninstalls this mode; it gives back the mouse, the keyboard and touch input it has requested.
   */
  @Override
  public void uninstall(IInputModeContext context) {
    releaseMouse();
    releaseKeyboard();
    releaseTouch();
    this.installed = false;
    this.inputModeContext = null;
  }

  /**
   * Asks this mode to end what it is doing regularly.
   * @return whether the mode has stopped; this mode always stops
   */
  @Override
  public boolean stop() {
    return true;
  }

  /**
   * Ends what this mode is doing without finishing it.
   */
  @Override
  public void cancel() {
  }

  /**
   * Called when this mode has canceled a gesture.
   * @param args the arguments of the gesture
   */
  protected void onCanceled(InputModeEventArgs args) {
  }

  public final IInputModeContext getInputModeContext() {
    return inputModeContext;
  }

  public final boolean isInstalled() {
    return installed;
  }

  /**
   * Returns the canvas this mode is installed in, or <code>null</code>.
   */
  public final CanvasControl getCanvas() {
    return inputModeContext != null ? inputModeContext.getCanvasControl() : null;
  }

  /**
   * Returns the context for hit tests on the canvas; without a canvas, {@link CanvasContext#DEFAULT}.
   */
  public final ICanvasContext getCanvasContext() {
    CanvasControl canvas = getCanvas();
    return canvas != null ? canvas.getCanvasContext() : CanvasContext.DEFAULT;
  }

  /**
   * Repaints the canvas.
   */
  protected void invalidate() {
    CanvasControl canvas = getCanvas();
    if (canvas != null) {
      canvas.invalidate();
    }
  }

  protected InputModeEventArgs createInputModeEventArgs() {
    return new InputModeEventArgs(inputModeContext);
  }

  /**
   * Takes the mouse input, so that a drag keeps going to the canvas.
   */
  protected void requestMouse() {
    CanvasControl canvas = getCanvas();
    if (!mouseRequested && canvas != null) {
      mouseRequested = true;
      canvas.setAllMouseInputCapturingEnabled(true);
    }
  }

  protected void releaseMouse() {
    CanvasControl canvas = getCanvas();
    if (mouseRequested) {
      mouseRequested = false;
      if (canvas != null) {
        canvas.setAllMouseInputCapturingEnabled(false);
      }
    }
  }

  /**
   * Takes the keyboard input by giving the canvas the focus.
   */
  protected void requestKeyboard() {
    CanvasControl canvas = getCanvas();
    if (canvas != null) {
      canvas.requestFocus();
    }
  }

  /**
   * Gives the keyboard input back; the canvas keeps the focus until the user moves it.
   */
  protected void releaseKeyboard() {
  }

  /**
   * Takes the touch input. JavaFX sends the touch points of a gesture to the node they started on,
   * so the canvas needs no further request.
   */
  protected void requestTouch() {
  }

  protected void releaseTouch() {
  }

  /**
   * Returns the items that the hit test finds at the location, in the canvas context of the
   * given input mode context.
   */
  public static <T> Iterable<T> enumerateHits(IHitTestEnumerator<T> hitTestEnumerator, PointD location, IInputModeContext context) {
    return enumerateHitsForMode(hitTestEnumerator, location, context != null ? context.getParentInputMode() : null, context);
  }

  /**
   * Returns the items that the hit test finds at the location, for the given mode.
   */
  public static <T> Iterable<T> enumerateHits(IHitTestEnumerator<T> hitTestEnumerator, PointD location, IInputMode mode, IInputModeContext context) {
    return enumerateHitsForMode(hitTestEnumerator, location, mode, context);
  }

  /**
   * Returns the items that the hit test finds at the location, for the given mode: a hit test
   * that can take a canvas context gets the one of the mode's canvas.
   */
  public static <T> Iterable<T> enumerateHitsForMode(IHitTestEnumerator<T> hitTestEnumerator, PointD location, IInputMode mode, IInputModeContext context) {
    if (hitTestEnumerator == null) {
      return Collections.<T>emptyList();
    }
    if (hitTestEnumerator instanceof IContextAwareHitTestEnumerator) {
      return ((IContextAwareHitTestEnumerator<T>) hitTestEnumerator).enumerateHits(location, getHitTestContext(mode, context));
    }
    return hitTestEnumerator.enumerateHits(location);
  }

  /**
   * Returns the canvas context for hit tests of the given mode in the given context.
   */
  public static ICanvasContext getHitTestContext(IInputMode mode, IInputModeContext context) {
    CanvasControl canvas = context != null ? context.getCanvasControl() : null;
    if (canvas == null && mode instanceof AbstractInputMode) {
      canvas = ((AbstractInputMode) mode).getCanvas();
    }
    return canvas != null ? canvas.getCanvasContext() : CanvasContext.DEFAULT;
  }
}
