package com.syvoto.yfiles.support;

import com.syvoto.util.AbstractDelegate;
import com.syvoto.util.EventArgs;
import com.syvoto.util.EventHandler;
import com.syvoto.util.TimeSpan;

import javafx.animation.KeyFrame;
import javafx.animation.Timeline;
import javafx.util.Duration;

/**
 * A timer that raises its tick event on the JavaFX application thread each time its interval has
 * passed, until it is stopped.
 */
public class DispatcherTimer
{
  private TimeSpan interval = TimeSpan.fromMilliseconds(0);
  private Timeline timeline;
  private EventHandler.Delegate<EventArgs> tickDelegate;

  public DispatcherTimer() {
  }

  /**
   * Sets the time between two ticks; a running timer goes on with the new interval from now.
   */
  public final void setInterval(TimeSpan value) {
    this.interval = value;
    if (isEnabled()) {
      stop();
      start();
    }
  }

  /**
   * Gets whether the timer is running.
   */
  public final boolean isEnabled() {
    return this.timeline != null;
  }

  /**
   * Starts the timer; the first tick comes one interval from now. Starting a running timer does
   * nothing.
   */
  public final void start() {
    if (this.timeline == null) {
      this.timeline = new Timeline(new KeyFrame(Duration.millis(this.interval.getTotalMilliseconds()), new javafx.event.EventHandler<javafx.event.ActionEvent>() {
        public void handle(javafx.event.ActionEvent event) {
          onTick();
        }
      }));
      this.timeline.setCycleCount(Timeline.INDEFINITE);
      this.timeline.play();
    }
  }

  /**
   * Stops the timer; no tick comes after this call.
   */
  public final void stop() {
    if (this.timeline != null) {
      this.timeline.stop();
      this.timeline = null;
    }
  }

  public final void addTickListener(EventHandler<EventArgs> listener) {
    this.tickDelegate = AbstractDelegate.combine(this.tickDelegate, EventHandler.Delegate.create(listener));
  }

  private void onTick() {
    if (this.tickDelegate != null) {
      this.tickDelegate.onEvent(this, EventArgs.EMPTY);
    }
  }
}
