package com.syvoto.yfiles.view;

import com.syvoto.yfiles.utils.IEventArgs;
import com.syvoto.yfiles.utils.IEventHandler;
import com.syvoto.yfiles.view.input.WaitInputMode;

import java.time.Duration;

import javafx.animation.AnimationTimer;
import javafx.application.Platform;

/**
 * Plays animations on a canvas: each frame animates the current fraction of the preferred duration
 * and invalidates the canvas. Away from the JavaFX application thread, or without a duration, the
 * animation jumps to its end at once. The canvas's {@link WaitInputMode}, if any, waits while the
 * animation runs.
 */
public class Animator {
  private final CanvasControl canvas;

  /**
   * Creates an animator for the given canvas.
   * @param canvas the canvas to invalidate after each frame, may be <code>null</code>
   */
  public Animator(CanvasControl canvas) {
    this.canvas = canvas;
  }

  /**
   * Plays the animation and tells the handler when it has been cleaned up.
   * @param finishedHandler may be <code>null</code>
   */
  public void animate(final IAnimation animation, IEventHandler<IEventArgs> finishedHandler) {
    WaitInputMode waitMode = canvas != null ? canvas.lookup(WaitInputMode.class) : null;
    if (waitMode != null) {
      new Animator$2(this, waitMode).onEvent(this, IEventArgs.EMPTY);
      finishedHandler = new Animator$3(this, waitMode, finishedHandler);
    }
    play(animation, finishedHandler);
  }

  private void play(final IAnimation animation, final IEventHandler<IEventArgs> finishedHandler) {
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

  private void finish(IAnimation animation, IEventHandler<IEventArgs> finishedHandler) {
    animation.animate(1);
    animation.cleanup();
    invalidate();
    if (finishedHandler != null) {
      finishedHandler.onEvent(this, IEventArgs.EMPTY);
    }
  }

  private void invalidate() {
    if (canvas != null) {
      canvas.invalidate();
    }
  }
}
