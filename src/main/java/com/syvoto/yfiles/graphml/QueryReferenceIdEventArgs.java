/*
 * Asks listeners for the reference id and reference type to use when writing a value. The value
 * and context are fixed by the constructor through private setters. Listeners answer with
 * setReferenceId or setReferenceType, and handled records whether either produced an answer.
 */
package com.syvoto.yfiles.graphml;

import com.syvoto.yfiles.utils.IEventArgs;
import com.syvoto.yfiles.utils.StringExtensions;

/**
 * Event argument for querying the reference id of a value.
 */
public class QueryReferenceIdEventArgs implements IEventArgs {
  /**
   * Create a new instance with the given parameters.
   * @param context The context.
   * @param value The current value for which the reference id will be requested.
   */
  public QueryReferenceIdEventArgs(IWriteContext context, Object value) {
    this.setContext(context);
    this.setValue(value);
  }

  /**
   * The reference id chosen for the value.
   */
  private String referenceId;

  public final String getReferenceId() {
    return referenceId;
  }

  public final void setReferenceId(String value) {
    referenceId = value;
    // Handled only ever turns on here: a non-empty id sets it, while null or empty keeps the
    // earlier state. Example: setting "a" and then null leaves handled true.
    setHandled(isHandled() | !StringExtensions.isNullOrEmpty(value));
  }

  /**
   * Stays EXTERNAL unless a listener calls setReferenceType.
   */
  private GraphMLReferenceType referenceType = GraphMLReferenceType.EXTERNAL;

  /**
   * The type of reference to create, defaults to EXTERNAL.
   */
  @DefaultValue(valueType = DefaultValue.ValueType.ENUM_TYPE, classValue = GraphMLReferenceType.class, stringValue = "EXTERNAL")
  public final GraphMLReferenceType getReferenceType() {
    return referenceType;
  }

  @DefaultValue(valueType = DefaultValue.ValueType.ENUM_TYPE, classValue = GraphMLReferenceType.class, stringValue = "EXTERNAL")
  public final void setReferenceType(GraphMLReferenceType value) {
    referenceType = value;
    // Choosing a reference type counts as handling even when no id is given.
    setHandled(true);
  }

  /**
   * Gets the value for which the reference id is requested.
   */
  private Object value;

  public final Object getValue() {
    return value;
  }

  private void setValue(Object value) {
    this.value = value;
  }

  /**
   * Returns whether a reference id or a reference type was set.
   */
  private boolean handled;

  public final boolean isHandled() {
    return handled;
  }

  private void setHandled(boolean value) {
    handled = value;
  }

  /**
   * Gets the context for serialization.
   */
  private IWriteContext context;

  public final IWriteContext getContext() {
    return this.context;
  }

  private void setContext(IWriteContext value) {
    this.context = value;
  }
}
