package com.syvoto.yfiles.utils;

/**
 * Event arguments telling which property of an object has changed.
 */
public class PropertyChangedEventArgs implements IEventArgs {
  private final String propertyName;

  /**
   * Creates the arguments for the given property.
   * @param propertyName the name of the property that changed
   */
  public PropertyChangedEventArgs(String propertyName) {
    this.propertyName = propertyName;
  }

  /**
   * Gets the name of the property that changed.
   * @return the name of the property
   */
  public String getPropertyName() {
    return propertyName;
  }
}
