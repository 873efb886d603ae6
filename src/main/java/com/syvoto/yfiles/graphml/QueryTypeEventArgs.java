/*
 * Carries a request to resolve an XML name to a Java type while parsing; a listener supplies the
 * type with setResult, which also sets handled.
 */
package com.syvoto.yfiles.graphml;

import com.syvoto.yfiles.utils.IEventArgs;

import java.lang.reflect.Type;

/**
 * Event argument for querying the type that belongs to an XML name.
 */
public class QueryTypeEventArgs implements IEventArgs {
  /**
   * Create a new instance with the given parameters.
   * @param context The context.
   * @param name The name for which the type is searched.
   */
  public QueryTypeEventArgs(IParseContext context, XmlName name) {
    this.xmlName = name;
    this.context = context;
  }

  /**
   * The Type corresponding to the name.
   */
  private Type result;

  public final Type getResult() {
    return result;
  }

  public final void setResult(Type value) {
    result = value;
    // Any result, null included, marks the event handled.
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
   * Public, so a listener can claim the event without giving a type, or reset the flag.
   */
  public final void setHandled(boolean value) {
    handled = value;
  }

  /**
   * The {@link #getXmlName() name} for which the corresponding type is requested.
   */
  private final XmlName xmlName;

  public final XmlName getXmlName() {
    return xmlName;
  }

  private final IParseContext context;

  /**
   * Gets the context for deserialization.
   */
  public final IParseContext getContext() { return this.context; }
}
