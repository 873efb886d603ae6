/*
 * Asks listeners for the object behind a reference id while parsing. The id and context are fixed
 * in the constructor, and a listener answers with setValue.
 */
package com.syvoto.yfiles.graphml;

import com.syvoto.yfiles.utils.IEventArgs;

/**
 * Event argument for resolving a reference id to an object.
 */
public class ResolveReferenceEventArgs implements IEventArgs {
  /**
   * Create a new instance with the given parameters.
   * @param context The context.
   * @param referenceId The identifier for the object which should be returned.
   */
  public ResolveReferenceEventArgs(IParseContext context, String referenceId) {
    this.setReferenceId(referenceId);
    this.setContext(context);
  }

  /**
   * The identifier for the object which should be resolved.
   */
  private String referenceId;

  public final String getReferenceId() {
    return referenceId;
  }

  private void setReferenceId(String value) {
    referenceId = value;
  }

  /**
   * The value that was given to {@link #setValue(Object)}.
   */
  private Object value;

  public final Object getValue() {
    return value;
  }

  /**
   * Needs to be invoked by event handlers in order to supply the
   * object for {@link #getReferenceId() referenceId}
   * @param value The value to set.
   */
  public final void setValue(Object value) {
    this.value = value;
    // Supplying any value, null included, marks the event handled, so an id can resolve to null
    // and still count as handled.
    setHandled(true);
  }

  /**
   * Returns whether setValue was called.
   */
  private boolean handled;

  public final boolean isHandled() {
    return handled;
  }

  /**
   * Private, so handled only becomes true through setValue.
   */
  private void setHandled(boolean value) {
    handled = value;
  }

  /**
   * Gets the context for deserialization.
   */
  private IParseContext context;

  public final IParseContext getContext() {
    return this.context;
  }

  private void setContext(IParseContext value) {
    this.context = value;
  }
}
