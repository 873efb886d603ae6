package com.syvoto.yfiles.animation;

import com.syvoto.util.EventArgs;
import com.syvoto.util.EventHandler;
import com.syvoto.yfiles.canvas.CanvasControl;

import javafx.animation.AnimationTimer;
import javafx.application.Platform;
import javafx.util.Duration;

/**
 * Runs animations on a canvas: each frame animates the current fraction of the duration and
 * repaints the canvas. Away from the JavaFX application thread, or without a duration, the
 * animation jumps to its end at once.
 */
public class Animator {
  static int flowSwitch;

  private final CanvasControl canvas;

  /**
   * Creates an animator for the given canvas.
   * @param canvas the canvas to repaint, may be <code>null</code>
   */
  public Animator(CanvasControl canvas) {
    this.canvas = canvas;
  }

  /**
   * Runs the animation.
   * @param animation the animation
   */
  public void animate(IAnimation animation) {
    animate(animation, null);
  }

  /**
   * Runs the animation and tells the handler when it has ended.
   * @param animation the animation
   * @param finishedHandler called after the animation has been cleaned up, may be <code>null</code>
   */
  public void animate(final IAnimation animation, final EventHandler finishedHandler) {
    animation.initialize();
    Duration duration = animation.getPreferredDuration();
    final double millis = duration != null ? duration.toMillis() : 0;
    if (millis <= 0 || !Platform.isFxApplicationThread()) {
      finish(animation, finishedHandler);
      return;
    }
    new AnimationTimer() {
      private long start = -1;

      @Override
      public void handle(long now) {
        if (start < 0) {
          start = now;
        }
        double fraction = (now - start) / 1e6 / millis;
        if (fraction >= 1) {
          stop();
          finish(animation, finishedHandler);
          return;
        }
        animation.animate(fraction);
        invalidate();
      }
    }.start();
  }

  private void finish(IAnimation animation, EventHandler finishedHandler) {
    animation.animate(1);
    animation.cleanup();
    invalidate();
    if (finishedHandler != null) {
      finishedHandler.onEvent(this, EventArgs.EMPTY);
    }
  }

  private void invalidate() {
    if (canvas != null) {
      canvas.invalidate();
    }
  }
}
