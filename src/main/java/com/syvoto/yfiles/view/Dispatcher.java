/*
 * Routes work onto the JavaFX application thread through Platform.runLater. The beginInvoke
 * overloads always queue the work and return at once. invoke runs the work inline when the caller
 * is already on that thread. Otherwise the delegate overload blocks until the queued work has
 * finished, while the Runnable overload only queues it. checkAccess decides which path each invoke
 * call takes.
 */
package com.syvoto.yfiles.view;

import com.syvoto.yfiles.utils.AbstractDelegate;
import com.syvoto.yfiles.utils.Internal;

import java.util.concurrent.FutureTask;

import javafx.application.Platform;

/**
 * Provides services for running work items on the JavaFX application thread.
 */
@Deprecated
@Internal
public class Dispatcher {
  /**
   * The singleton instance of the Dispatcher.
   */
  @Internal
  public static final Dispatcher INSTANCE = new Dispatcher();

  /**
   * Executes the specified delegate asynchronously on the JavaFX application thread.
   * @param actionDelegate the delegate to invoke on the UI thread
   * @param args the arguments for the delegate
   */
  @Internal
  public final void beginInvoke(final AbstractDelegate actionDelegate, final Object... args) {
    Platform.runLater(new Runnable() {
      @Override
      public void run() {
        actionDelegate.dynamicInvoke(args);
      }
    });
  }

  /**
   * Executes the specified delegate asynchronously on the JavaFX application thread.
   * @param actionDelegate the delegate to invoke on the UI thread
   */
  @Internal
  public final void beginInvoke(final AbstractDelegate actionDelegate) {
    Platform.runLater(new Runnable() {
      @Override
      public void run() {
        actionDelegate.dynamicInvoke();
      }
    });
  }

  /**
   * Executes the specified action asynchronously on the JavaFX application thread.
   * @param action the action to run on the UI thread
   */
  @Internal
  public final void beginInvoke(Runnable action) {
    Platform.runLater(action);
  }

  /**
   * Determines whether the current Thread is the JavaFX application thread.
   * @return true if the current Thread is the JavaFX application thread.
   */
  @Internal
  public final boolean checkAccess() {
    return Platform.isFxApplicationThread();
  }

  /**
   * Executes the specified delegate synchronously on the JavaFX application thread.
   * @param actionDelegate the delegate to invoke on the UI thread.
   * @param args the arguments for the delegate
   */
  @Internal
  public final void invoke(final AbstractDelegate actionDelegate, final Object... args) {
    // check if this was called from the correct Thread
    if (checkAccess()) {
      // Yes: Invoke the action directly
      actionDelegate.dynamicInvoke(args);
      return;
    }

    // No: Create an action for invoking the action and run it on the UI thread
    Runnable doInvokeAction = new Runnable() {
      @Override
      public void run() {
        // When invoke is entered again from the application thread it takes the inline branch, so
        // the delegate runs exactly once there.
        invoke(actionDelegate, args);
      }
    };
    // FutureTask lets the calling thread wait for completion and receive any exception thrown by
    // the delegate.
    FutureTask<Void> invokeTask = new FutureTask<>(doInvokeAction, null);
    Platform.runLater(invokeTask);

    try {
      // Blocks the calling thread until the application thread has run the task.
      invokeTask.get();
    } catch (Exception e) {
      // rethrow the cause, if it was a runtime exception or an error
      Throwable cause = e.getCause();
      if (cause instanceof RuntimeException) {
        throw (RuntimeException)cause;
      } else if (cause instanceof Error) {
        throw (Error)cause;
      }
      throw new RuntimeException(e);
    }
  }

  /**
   * Runs the specified action directly if called on the JavaFX application thread,
   * otherwise schedules it to run there later.
   * @param action the action to run on the UI thread.
   */
  public void invoke(Runnable action) {
    // check if this was called from the correct Thread
    if(checkAccess()) {
      // Yes: Invoke the action directly
      action.run();
      return;
    }

    try
    {
      // The action is queued without waiting, so the caller continues before it runs, and any
      // exception it throws surfaces on the application thread rather than here.
      Platform.runLater(action);
    } catch (RuntimeException e) {
      throw e;
    }
  }
}
