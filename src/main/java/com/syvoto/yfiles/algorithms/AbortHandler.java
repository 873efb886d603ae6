package com.syvoto.yfiles.algorithms;

/**
 * Lets algorithms stop early: they call {@link #check()} at safe points. A handler is passed to
 * the algorithms of a graph by registering it with the graph under {@link #ABORT_HANDLER_DPKEY}.
 */
public class AbortHandler {
  /**
   * The key under which a data provider yields the abort handler for the graph, as the value for
   * the graph itself.
   */
  public static final GraphDpKey<AbortHandler> ABORT_HANDLER_DPKEY =
      new GraphDpKey<AbortHandler>(AbortHandler.class, "AbortHandlerDpKey");

  public AbortHandler() {
  }

  /**
   * Returns the handler registered with the graph, or a new handler if there is none.
   */
  public static AbortHandler getFromGraph(final Graph graph) {
    final IDataProvider dp = graph.getDataProvider(ABORT_HANDLER_DPKEY);
    if (dp != null) {
      final Object handler = dp.get(graph);
      if (handler instanceof AbortHandler) {
        return (AbortHandler) handler;
      }
    }
    return new AbortHandler();
  }

  private volatile boolean stopRequested;

  /**
   * Asks the algorithms that check this handler to finish early with the result they have.
   */
  public void stop() {
    stopRequested = true;
  }

  /**
   * Throws an {@link AlgorithmAbortedException} if the running thread has been interrupted, and
   * returns whether the algorithms have been asked to finish early by {@link #stop()}; they then
   * skip the steps that only improve the result.
   */
  public boolean check() {
    AlgorithmAbortedException.check();
    return stopRequested;
  }
}
