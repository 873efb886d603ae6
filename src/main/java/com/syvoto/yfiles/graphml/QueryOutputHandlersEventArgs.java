/*
 * Collects extra output handlers for one key scope while writing. The constructor starts an empty
 * list, listeners call addOutputHandler, and the collected handlers are read back through
 * getHandlers.
 */
package com.syvoto.yfiles.graphml;

import com.syvoto.yfiles.utils.IEnumerable;
import com.syvoto.yfiles.utils.IEventArgs;

import java.util.ArrayList;
import java.util.List;

/**
 * Event argument for querying additional output handlers for a scope.
 */
public final class QueryOutputHandlersEventArgs implements IEventArgs {

  private final KeyScope scope;

  /**
   * Create a new instance with the given parameters.
   * @param context The context.
   * @param scope The {@link #getScope() scope} for which additional handlers must be supplied.
   */
  public QueryOutputHandlersEventArgs(IWriteContext context, KeyScope scope) {
    this.context = context;
    this.scope = scope;
    // Starts empty, so getHandlers yields nothing until a handler is added.
    this.handlers = new ArrayList<IOutputHandler>();
  }

  /**
   * Gets the scope for which additional handlers must be supplied.
   */
  public final KeyScope getScope() {
    return this.scope;
  }

  /**
   * Adds the given output handler to the list of additional handlers for
   * {@link #getScope() scope}.
   */
  public final void addOutputHandler(IOutputHandler handler) {
    // Each call appends, with no check for null or duplicates.
    this.handlers.add(handler);
  }

  private final List<IOutputHandler> handlers;

  /**
   * Gets the handlers that registered for this scope.
   */
  public final IEnumerable<IOutputHandler> getHandlers() {
    // Exposes the collected list through IEnumerable.create.
    return IEnumerable.create(handlers);
  }

  private final IWriteContext context;

  /**
   * Gets the context for serialization.
   */
  public final IWriteContext getContext() {
    return this.context;
  }
}
