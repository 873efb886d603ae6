package com.syvoto.yfiles.algorithms;

/**
 * Thrown by a long running algorithm that stops before it is done because its thread was
 * interrupted.
 */
public class AlgorithmAbortedException extends RuntimeException {
  public AlgorithmAbortedException() {
    super("Algorithm aborted");
  }

  public AlgorithmAbortedException(final String message) {
    super(message);
  }

  /**
   * Throws an <code>AlgorithmAbortedException</code> if the current thread has been interrupted;
   * the interrupt flag is cleared then.
   */
  public static void check() {
    if (Thread.interrupted()) {
      throw new AlgorithmAbortedException();
    }
  }
}
