/*
 * Carries a request for the XML name of a type during writing; a listener answers through
 * setResult, which also marks the event handled.
 */
package com.syvoto.yfiles.graphml;

import com.syvoto.yfiles.utils.IEventArgs;

import java.lang.reflect.Type;

/**
 * Event argument for querying the XML name of a type.
 */
public class QueryNameEventArgs implements IEventArgs {
  /**
   * Create a new instance with the given parameters.
   * @param context The context.
   * @param type The type encountered.
   */
  public QueryNameEventArgs(IWriteContext context, Type type) {
    this.context = context;
    this.type = type;
  }

  /**
   * The name chosen for the type.
   */
  private XmlName result;

  public final XmlName getResult() {
    return result;
  }

  public final void setResult(XmlName value) {
    result = value;
    // Setting a result always marks the event handled, even when the result is null.
    setHandled(true);
  }

  /**
   * Returns whether the event has been handled.
   */
  private boolean handled;

  public final boolean isHandled() {
    return handled;
  }

  /**
   * Public, so handled can also be set without a result, or reset to false.
   */
  public final void setHandled(boolean value) {
    handled = value;
  }

  /**
   * The {@link #getType() type} that needs a name.
   */
  private final Type type;

  public final Type getType() {
    return type;
  }

  private final IWriteContext context;

  /**
   * Gets the context for serialization.
   */
  public final IWriteContext getContext() {
    return this.context;
  }
}
