package com.syvoto.yfiles.algorithms;

/**
 * A stop watch measuring wall clock time in milliseconds. A new timer is running.
 */
public class Timer {
  private long startTime;
  private long accumulated;
  private boolean running;

  public Timer() {
    start();
  }

  /**
   * Sets the elapsed time to zero; a running timer keeps running.
   */
  public void reset() {
    accumulated = 0;
    startTime = System.currentTimeMillis();
  }

  /**
   * Starts or resumes the timer.
   */
  public void start() {
    if (!running) {
      running = true;
      startTime = System.currentTimeMillis();
    }
  }

  /**
   * Stops the timer; the elapsed time is kept.
   */
  public void stop() {
    if (running) {
      accumulated += System.currentTimeMillis() - startTime;
      running = false;
    }
  }

  /**
   * Returns the time in milliseconds that the timer has been running since its last reset.
   */
  public long getElapsedTime() {
    return running ? accumulated + System.currentTimeMillis() - startTime : accumulated;
  }

  @Override
  public String toString() {
    return getElapsedTime() + " ms";
  }
}
