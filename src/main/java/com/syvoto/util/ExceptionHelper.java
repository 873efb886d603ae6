package com.syvoto.util;

/**
 * Creates the exceptions the library throws for invalid arguments.
 */
public final class ExceptionHelper {
  private ExceptionHelper() {
  }

  /**
   * Creates the exception for an invalid argument.
   * @param message the reason
   * @param paramName the name of the argument
   * @return the exception
   */
  public static IllegalArgumentException createIllegalArgumentException(String message, String paramName) {
    return new IllegalArgumentException(message + " (parameter: " + paramName + ")");
  }
}
