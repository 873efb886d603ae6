package com.syvoto.yfiles.graphml;

import java.io.IOException;

/**
 * Thrown when an object cannot be written to a GraphML document; writing the document fails with
 * it as with any other I/O failure.
 */
public class SerializationNotSupportedException extends IOException {
  /**
   * Creates the exception with the given message.
   * @param message the reason
   */
  public SerializationNotSupportedException(String message) {
    super(message);
  }
}
