package com.syvoto.yfiles.support;

import com.syvoto.util.AbstractDelegate;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

import javafx.application.Platform;

/**
 * Runs delegates on the JavaFX application thread.
 */
public final class Dispatcher
{
  /**
   * The dispatcher of the JavaFX application thread.
   */
  public static final Dispatcher INSTANCE = new Dispatcher();

  private Dispatcher() {
  }

  /**
   * Determines whether the calling thread is the application thread.
   */
  public boolean checkAccess() {
    return Platform.isFxApplicationThread();
  }

  /**
   * Runs the delegate on the application thread later and returns at once.
   */
  public void beginInvoke(final AbstractDelegate delegate, final Object... arguments) {
    Platform.runLater(new Runnable() {
      public void run() {
        delegate.dynamicInvoke(arguments);
      }
    });
  }

  /**
   * Runs the delegate on the application thread and waits until it has run.
   * @return The result of the delegate.
   */
  public Object invoke(final AbstractDelegate delegate, final Object... arguments) {
    if (checkAccess()) {
      return delegate.dynamicInvoke(arguments);
    }
    FutureTask<Object> task = new FutureTask<Object>(new java.util.concurrent.Callable<Object>() {
      public Object call() {
        return delegate.dynamicInvoke(arguments);
      }
    });
    Platform.runLater(task);
    try {
      return task.get();
    } catch (InterruptedException e) {
      Thread.currentThread().interrupt();
      throw new IllegalStateException(e);
    } catch (ExecutionException e) {
      Throwable cause = e.getCause();
      throw cause instanceof RuntimeException ? (RuntimeException) cause : new IllegalStateException(cause);
    }
  }
}
