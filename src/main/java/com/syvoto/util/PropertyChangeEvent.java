package com.syvoto.util;

/**
 * The arguments of an event that tells that a property has changed.
 */
public class PropertyChangeEvent implements EventArgs {
  private final String name;

  /**
   * Creates the arguments for a change of the property with the given name.
   */
  public PropertyChangeEvent(String name) {
    this.name = name;
  }

  /**
   * Gets the name of the changed property.
   */
  public String getName() {
    return name;
  }
}
