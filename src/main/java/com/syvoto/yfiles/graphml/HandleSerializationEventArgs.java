package com.syvoto.yfiles.graphml;

/**
 * Asks the listeners of a write to write an object themselves.
 */
public class HandleSerializationEventArgs extends WriteEventArgs {
  /**
   * Creates the event arguments.
   * @param context the context of the write
   * @param item the object to write
   */
  public HandleSerializationEventArgs(IWriteContext context, Object item) {
    super(context, item);
  }
}
