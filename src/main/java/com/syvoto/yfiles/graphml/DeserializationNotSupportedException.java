package com.syvoto.yfiles.graphml;

/**
 * Thrown when a part of a GraphML document cannot be deserialized.
 */
public class DeserializationNotSupportedException extends Exception {
  /**
   * Creates the exception with the given message.
   * @param message the reason
   */
  public DeserializationNotSupportedException(String message) {
    super(message);
  }
}
