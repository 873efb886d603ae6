package com.syvoto.yfiles.algorithms;

import com.syvoto.yfiles.utils.Internal;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;
import java.util.concurrent.ThreadFactory;

/**
 * Creates {@link com.syvoto.yfiles.algorithms.ITaskExecutor} instances that run tasks either one after
 * another in the calling thread or on a pool of daemon threads.
 * @see com.syvoto.yfiles.algorithms.ITaskExecutor
 */
@Deprecated
@Internal
public abstract class TaskExecutorFactory
{

  /**
   * A factory for single threaded executors that run all tasks one after another in the calling thread.
   */
  public static final TaskExecutorFactory SINGLE_THREADED = new SingleThreadedFactory();

  /**
   * A factory for multi threaded executors that run tasks on a fixed pool of daemon threads,
   * one thread per available processor.
   */
  public static final TaskExecutorFactory MULTI_THREADED = new MultiThreadedFactory();

  private static TaskExecutorFactory defaultFactory = MULTI_THREADED;

  /**
   * Returns the default factory for TaskExecutors.
   * By default this is <code>MULTI_THREADED</code>.
   */
  public static final TaskExecutorFactory getDefault()
  {
    return defaultFactory;
  }

  /**
   * Sets the default factory for TaskExecutors.
   */
  public static final void setDefault(TaskExecutorFactory factory)
  {
    defaultFactory = factory;
  }

  /**
   * Returns a new instance of an <code>ITaskExecutor</code>.
   */
  public abstract ITaskExecutor createExecutor();

  private static final class SingleThreadedFactory extends TaskExecutorFactory
  {
    public ITaskExecutor createExecutor()
    {
      return new SingleThreadedExecutor();
    }

    private static class SingleThreadedExecutor implements ITaskExecutor
    {

      public void execute(List tasks)
      {
        // Runs in list order in the caller's thread, so an exception from one task stops the
        // remaining ones.
        for (Iterator iterator = tasks.iterator(); iterator.hasNext();)
        {
          ((Runnable) iterator.next()).run();
        }
      }

      public void dispose()
      {
      }
    }

  }

  private static class MultiThreadedFactory extends TaskExecutorFactory
  {
    public ITaskExecutor createExecutor()
    {
      return new MultiThreadedExecutor();
    }

    private static class MultiThreadedExecutor implements ITaskExecutor
    {

      /**
       * The pool size is fixed at the processor count when the executor is created; the factory
       * thread is daemon so an undisposed executor does not keep the JVM alive.
       */
      private ExecutorService executorService = Executors.newFixedThreadPool(Runtime.getRuntime().availableProcessors(), new DaemonThreadFactory());

      public void execute(List tasks)
      {
        List waits = new ArrayList(); // of FutureTask
        for (Iterator iterator = tasks.iterator(); iterator.hasNext();)
        {
          Runnable r = (Runnable) iterator.next();
          // Wrapping each task in a FutureTask lets the second loop block on it and rethrow any
          // exception the task threw.
          final FutureTask task = new FutureTask(r, Boolean.TRUE);
          waits.add(task);
          executorService.execute(task);
        }
        // wait until all submitted tasks have finished
        for (Iterator iterator = waits.iterator(); iterator.hasNext();)
        {
          FutureTask ft = (FutureTask) iterator.next();
          try
          {
            // Waits for tasks in submission order; a failure in an early task is reported before
            // later tasks are awaited, while those later tasks keep running.
            ft.get();
          }
          catch (InterruptedException e)
          {
            // Checked exceptions are wrapped because execute declares none; the thread's interrupt
            // flag is not restored here.
            throw new RuntimeException(e);
          }
          catch (ExecutionException e)
          {
            throw new RuntimeException(e);
          }
        }
      }

      public void dispose()
      {
        // Already queued tasks still run after shutdown; clearing the field makes any later
        // execute call fail with a NullPointerException.
        executorService.shutdown();
        executorService = null;
      }

      static class DaemonThreadFactory implements ThreadFactory
      {

        private final ThreadFactory delegate = Executors.defaultThreadFactory();

        public Thread newThread(Runnable runnable)
        {
          Thread thread = delegate.newThread(runnable);
          thread.setDaemon(true);
          return thread;
        }
      }

    }
  }

}
