package com.syvoto.yfiles.algorithms;

/**
 * A stop watch measuring wall clock time in milliseconds from its start. A new timer is running.
 */
public class Timer {
  private long startTime;

  public Timer() {
    start();
  }

  /**
   * Measures from now on; same as {@link #start()}.
   */
  public void reset() {
    start();
  }

  /**
   * Measures from now on.
   */
  public void start() {
    startTime = System.currentTimeMillis();
  }

  /**
   * Returns the time in milliseconds since the timer was started or reset.
   */
  public long getElapsedTime() {
    return System.currentTimeMillis() - startTime;
  }

  @Override
  public String toString() {
    return getElapsedTime() + " ms";
  }
}
