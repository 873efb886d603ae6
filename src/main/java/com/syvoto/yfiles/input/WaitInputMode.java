package com.syvoto.yfiles.input;

import com.syvoto.yfiles.canvas.CanvasControl;
import com.syvoto.yfiles.canvas.CanvasCursor;
import com.syvoto.yfiles.support.AbstractContextLookupChainLink;
import com.syvoto.yfiles.support.LookupChain;

import javafx.scene.Cursor;

/**
 * Blocks the other input modes while the application is busy: while {@link #isWaiting() waiting},
 * this mode holds the mutex, so the other concurrent modes are disabled, and the canvas shows the
 * wait cursor. The canvas finds the installed mode in its lookup.
 */
public class WaitInputMode extends AbstractConcurrentInputMode {
  private boolean waiting;
  private CanvasControl registeredCanvas;

  public WaitInputMode() {
  }

  /**
   * Tells whether this mode is waiting.
   */
  public final boolean isWaiting() {
    return waiting;
  }

  /**
   * Starts or ends waiting. Waiting starts only if the mutex can be had.
   * @param value whether to wait
   */
  public final void setWaiting(boolean value) {
    if (value == waiting) {
      return;
    }
    if (value) {
      if (!canRequestMutex()) {
        return;
      }
      requestMutex();
      waiting = true;
      setPreferredCursor(new CanvasCursor(Cursor.WAIT));
    } else {
      waiting = false;
      setPreferredCursor(null);
      releaseMutex();
    }
  }

  @Override
  public void install(IInputModeContext context) {
    super.install(context);
    CanvasControl canvas = context.getCanvasControl();
    if (canvas != null && registeredCanvas != canvas) {
      LookupChain chain = canvas.lookup(LookupChain.class);
      if (chain != null) {
        chain.add(new WaitModeLookupLink(this, canvas));
        registeredCanvas = canvas;
      }
    }
  }

  /**
   * Cancels waiting.
   */
  @Override
  public void cancel() {
    setWaiting(false);
    super.cancel();
  }

  /**
   * A waiting mode does not stop.
   */
  @Override
  public boolean stop() {
    return !waiting && super.stop();
  }

  /**
   * Answers the lookup of {@link WaitInputMode} on the canvas while the mode is installed there.
   */
  private static final class WaitModeLookupLink extends AbstractContextLookupChainLink {
    private final WaitInputMode mode;
    private final CanvasControl canvas;

    WaitModeLookupLink(WaitInputMode mode, CanvasControl canvas) {
      this.mode = mode;
      this.canvas = canvas;
    }

    @Override
    public Object lookup(Object subject, Class type) {
      if (type == WaitInputMode.class && mode.isInstalled() && mode.getCanvas() == canvas) {
        return mode;
      }
      return super.lookup(subject, type);
    }
  }
}
