package com.syvoto.yfiles.canvas;

import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import javafx.application.Platform;

/**
 * Runs test code on the JavaFX application thread; the tests that use it need a display (Xvfb in CI).
 */
public final class FxThread {
  private FxThread() {
  }

  /**
   * Starts the JavaFX platform, once per JVM.
   */
  public static void start() {
    try {
      Platform.startup(() -> { });
    } catch (IllegalStateException alreadyStarted) {
      // started by another test class
    }
    Platform.setImplicitExit(false);
  }

  /**
   * Runs the action on the JavaFX thread and waits up to 30 seconds for its result.
   */
  public static <T> T call(Callable<T> action) throws Exception {
    CompletableFuture<T> result = new CompletableFuture<>();
    Platform.runLater(() -> {
      try {
        result.complete(action.call());
      } catch (Throwable t) {
        result.completeExceptionally(t);
      }
    });
    return result.get(30, TimeUnit.SECONDS);
  }
}
