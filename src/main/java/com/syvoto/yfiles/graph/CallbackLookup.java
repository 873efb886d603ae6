/*
 * Implements lookup by forwarding each request to a replaceable IContextLookup handler together
 * with a replaceable subject object. Both can be given to the constructor or changed later through
 * the setters, and every lookup reads their current values.
 */
package com.syvoto.yfiles.graph;

import com.syvoto.yfiles.utils.Internal;

/**
 * A base class that may be used to implement the ILookup interface using a
 * callback function that is called for every lookup operation. This is
 * basically a delegate that implements the ILookup interface.
 *
 * <p>
 * This class is for internal use only and subject to change.
 * </p>
 *
 * @deprecated
 */
@Deprecated
@Internal
public class CallbackLookup implements ILookup {
  /**
   * Gets and sets an object to use for the lookup as an additional parameter
   * for the callback.
   *
   */
  public final Object getSubject() { return subject; }

  /**
   * Takes effect on the next lookup, because no lookup result is kept.
   */
  public final void setSubject(Object value) { subject = value; }

  private Object subject;

  /**
   * Gets and sets a method that may contain a lookup implementation.
   *
   */
  public final IContextLookup getHandler() { return handler; }

  public final void setHandler(IContextLookup value) { handler = value; }

  private IContextLookup handler;

  /**
   * Creates a new instance of this class with the given lookup callback API.
   *
   * @param handler The lookup implementation.
   */
  public CallbackLookup(IContextLookup handler) {
    // The subject stays null until it is set, so the handler then receives null as its context.
    this.handler = handler;
  }

  /**
   * Creates a new instance of this class with the given lookup callback API.
   *
   * @param handler The lookup implementation.
   * @param subject An object to use as an additional parameter to the callback.
   */
  public CallbackLookup(IContextLookup handler, Object subject) {
    this.subject = subject;
    this.handler = handler;
  }

  /**
   * Gets an interface from this instance if possible by delegating to a lookup
   * callback.
   *
   * @param type The type of interface to query.
   * @return An instance providing the functionality of the given interface
   * as provided by a handler for the given type of value or null if the lookup
   * callback handler does not provide this functionality or if the lookup
   * callback handler is null.
   */
  @Override
  public final <TLookup> TLookup lookup(Class<TLookup> type) {
    // A null handler yields null rather than an exception; otherwise the handler's result is cast
    // unchecked to TLookup, so an object of the wrong type only fails where the caller uses it as
    // TLookup.
    return handler != null ?
        (TLookup)handler.lookup(subject, type) : 
        null;
  }
}
