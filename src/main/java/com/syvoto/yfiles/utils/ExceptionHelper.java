package com.syvoto.yfiles.utils;

/**
 * Creates the exceptions the library throws for invalid arguments.
 */
@Deprecated
@Internal
public final class ExceptionHelper {
  private ExceptionHelper() {
  }

  /**
   * Creates the exception for an argument that must not be <code>null</code>.
   * @param paramName the name of the argument
   * @return the exception
   */
  public static NullPointerException createArgumentNullException(String paramName) {
    return new NullPointerException("Argument must not be null: " + paramName);
  }

  /**
   * Creates the exception for an argument that must not be <code>null</code>.
   * @return the exception
   */
  public static NullPointerException createArgumentNullException() {
    return new NullPointerException("Argument must not be null.");
  }

  /**
   * Creates the exception for an argument that must not be <code>null</code>.
   * @param paramName the name of the argument
   * @param message the reason
   * @return the exception
   */
  public static NullPointerException createArgumentNullException(String paramName, String message) {
    return new NullPointerException(message + " (parameter: " + paramName + ")");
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

  /**
   * Creates the exception for an argument whose value is invalid.
   * @param paramName the name of the argument
   * @param value the invalid value
   * @param message the reason
   * @return the exception
   */
  public static IllegalArgumentException createIllegalArgumentException(String paramName, Object value, String message) {
    return new IllegalArgumentException(message + " (parameter: " + paramName + ", value: " + value + ")");
  }
}
