/*
 * Fires a Tick event at a fixed rate and delivers every tick on the JavaFX application thread. A
 * daemon java.util.Timer counts time on its own thread, and each TickTask hands the event to the
 * Dispatcher, which queues it for the UI thread. start and stop replace or discard the Timer and
 * flip enabled. The task checks enabled, so ticks that arrive late are dropped.
 */
package com.syvoto.yfiles.view;

import com.syvoto.yfiles.utils.AbstractDelegate;
import com.syvoto.yfiles.utils.IEventArgs;
import com.syvoto.yfiles.utils.IEventHandler;
import com.syvoto.yfiles.utils.Internal;

import java.time.Duration;

/**
 * A timer whose ticks are raised through the dispatcher.
 * @see com.syvoto.yfiles.view.Dispatcher
 */
@Internal
public class DispatcherTimer
{
  private volatile boolean enabled;
  private IEventHandler.Delegate<IEventArgs> tickHandler;
  private java.util.Timer timer = null;

  /**
   * The time between timer ticks.
   * @see #setInterval(Duration)
   */
  private Duration interval;

  /**
   * Initializes a new instance of the {@link com.syvoto.yfiles.view.DispatcherTimer}
   * class.
   */
  public DispatcherTimer() {
    // The zero interval must be changed before start is called, because scheduleAtFixedRate
    // rejects a period that is not positive.
    this.setInterval(Duration.ZERO);
  }

  /**
   * Starts the timer.
   */
  @Internal
  public final void start() {
    if (!this.enabled) {
      if(timer != null) {
        // A cancelled java.util.Timer cannot schedule again, so any leftover timer is discarded
        // and a fresh one is created. Making it a daemon keeps it from holding the JVM open.
        timer.cancel();
        timer.purge();
      }
      timer = new java.util.Timer(true);
      this.enabled = true;
      // Delay and period both come from the interval, truncated to whole milliseconds. For
      // example, 1.5 s gives a first tick after 1500 ms and then one every 1500 ms. Changing the
      // interval later does not affect a schedule that is already running.
      timer.scheduleAtFixedRate(new TickTask(), interval.toMillis(), interval.toMillis());
    }
  }

  /**
   * Stops the timer.
   */
  @Internal
  public final void stop() {
    if (this.enabled) {
      this.enabled = false;
      if(timer != null) {
        timer.cancel();
        timer.purge();
        timer = null;
      }
    }
  }

  /**
   * Gets whether a {@link com.syvoto.yfiles.view.DispatcherTimer} is running.
   */
  @Internal
  public final boolean isEnabled() {
    return this.enabled;
  }

  /**
   * Sets whether a {@link com.syvoto.yfiles.view.DispatcherTimer} is running.
   */
  @Internal
  public final void setEnabled(boolean value) {
    if(!value && this.enabled) {
      this.stop();
    }
    if(value && !this.enabled) {
      this.start();
    }
  }

  /**
   * Gets time between calls to the {@link #addTickListener(IEventHandler) Tick} event handler.
   */
  @Internal
  public final Duration getInterval(){
    return this.interval;
  }

  /**
   * Sets time between calls to the {@link #addTickListener(IEventHandler) Tick} event handler.
   */
  @Internal
  public final void setInterval(Duration interval){
    this.interval = interval;
  }

  /**
   * Adds an handler to the {@link #addTickListener(IEventHandler) Tick} event,
   * which occurs when the specified timespan has elapsed.
   */
  @Internal
  public final void addTickListener(IEventHandler<IEventArgs> handler) {
    this.tickHandler = AbstractDelegate.combine(this.tickHandler, IEventHandler.Delegate.create(handler));
  }

  /**
   * Removes an handler from the {@link #addTickListener(IEventHandler) Tick} event,
   * which occurs when the specified timespan has elapsed.
   */
  @Internal
  public final void removeTickListener(IEventHandler<IEventArgs> handler) {
    this.tickHandler = AbstractDelegate.remove(this.tickHandler, IEventHandler.Delegate.create(handler));
  }

  /**
   * Raises the {@link #addTickListener(IEventHandler) Tick} event.
   */
  protected void onTick(Object sender, IEventArgs args){
    if (this.tickHandler != null) {
      this.tickHandler.onEvent(sender, args);
    }
  }

  /**
   * Called to release timer resources.
   */
  @Internal
  public void dispose() {
    this.stop();
  }

  private class TickTask extends java.util.TimerTask {
    @Override
    public void run() {
      // Skips the tick if the timer has been stopped in the meantime.
      if(!enabled) {
        return;
      }
      // Runs on the timer thread, so invoke only queues the tick, and this thread does not wait
      // for the listeners.
      Dispatcher.INSTANCE.invoke(() -> {
        if(enabled) {
          onTick(DispatcherTimer.this, IEventArgs.EMPTY);
        }
      });
    }
  }
}
