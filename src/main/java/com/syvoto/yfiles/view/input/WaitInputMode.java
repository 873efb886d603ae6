package com.syvoto.yfiles.view.input;

import com.syvoto.yfiles.graph.AbstractContextLookupChainLink;
import com.syvoto.yfiles.graph.LookupChain;
import com.syvoto.yfiles.view.CanvasControl;

import javafx.scene.Cursor;

/**
 * An input mode that blocks the other input modes while the canvas is busy: while it waits, it
 * holds the mutex and asks for the wait cursor. Once installed, the canvas finds it through its
 * lookup.
 */
public class WaitInputMode implements IInputMode {
  private IInputModeContext inputModeContext;
  private ConcurrencyController controller;
  private boolean waiting;
  private int priority;
  private CanvasControl registeredCanvas;
  private WaitModeLookupLink lookupLink;

  public final boolean isWaiting() {
    return waiting;
  }

  /**
   * Tells whether waiting may start now: the mode is installed and may request the mutex.
   */
  public final boolean canStartWaiting() {
    return controller != null && controller.canRequestMutex();
  }

  /**
   * Starts or ends waiting. Waiting starts only if {@link #canStartWaiting()} allows it.
   */
  public final void setWaiting(boolean value) {
    if (value == waiting) {
      return;
    }
    if (value) {
      if (!canStartWaiting()) {
        return;
      }
      controller.requestMutex();
      waiting = true;
      controller.setPreferredCursor(Cursor.WAIT);
    } else {
      waiting = false;
      if (controller != null) {
        controller.setPreferredCursor(null);
        if (controller.hasMutex()) {
          controller.releaseMutex();
        }
      }
    }
  }

  @Override
  public void install(IInputModeContext context, ConcurrencyController controller) {
    this.inputModeContext = context;
    this.controller = controller;
    CanvasControl canvas = context.getCanvasControl();
    if (canvas != null) {
      LookupChain chain = canvas.lookup(LookupChain.class);
      if (chain != null) {
        lookupLink = new WaitModeLookupLink(this);
        chain.add(lookupLink);
        registeredCanvas = canvas;
      }
    }
  }

  @Override
  public void uninstall(IInputModeContext context) {
    setWaiting(false);
    if (registeredCanvas != null) {
      LookupChain chain = registeredCanvas.lookup(LookupChain.class);
      if (chain != null) {
        chain.remove(lookupLink);
      }
      registeredCanvas = null;
      lookupLink = null;
    }
    this.controller = null;
    this.inputModeContext = null;
  }

  @Override
  public void cancel() {
    setWaiting(false);
  }

  /**
   * Stops the mode unless it is waiting.
   */
  @Override
  public boolean stop() {
    return !waiting;
  }

  @Override
  public int getPriority() {
    return priority;
  }

  public void setPriority(int value) {
    if (priority != value) {
      priority = value;
      if (controller != null) {
        controller.onPriorityChanged();
      }
    }
  }

  @Override
  public IInputModeContext getInputModeContext() {
    return inputModeContext;
  }

  private static final class WaitModeLookupLink extends AbstractContextLookupChainLink {
    private final WaitInputMode mode;

    WaitModeLookupLink(WaitInputMode mode) {
      this.mode = mode;
    }

    @Override
    public Object lookup(Object subject, Class type) {
      if (type == WaitInputMode.class) {
        return mode;
      }
      return super.lookup(subject, type);
    }
  }
}
