package com.syvoto.util;

/**
 * An object that reports changes of its properties to listeners.
 */
public interface PropertyChangeReporter {
  /**
   * Adds a listener that is called whenever a property changes.
   */
  void addPropertyChangedListener(PropertyChangeListener listener);

  /**
   * Removes a listener added with {@link #addPropertyChangedListener(PropertyChangeListener)}.
   */
  void removePropertyChangedListener(PropertyChangeListener listener);
}
