/*
 * Defines the standard zoom commands as constants built when the class loads. Each gesture string
 * is parsed by KeyGestureConverter into a sealed collection owned by this class.
 */
package com.syvoto.yfiles.system;

/**
 * The standard commands of navigation.
 */
public final class NavigationCommands {
  /**
   * "Add" and "Subtract" are not aliases, so toKeyCode resolves them by their KeyCode display
   * names.
   */
  public static final Command INCREASE_ZOOM_COMMAND = create("Increase Zoom", "IncreaseZoom", "Ctrl+Add");
  public static final Command DECREASE_ZOOM_COMMAND = create("Decrease Zoom", "DecreaseZoom", "Ctrl+Subtract");
  /**
   * An empty gesture string gives this command no gestures.
   */
  public static final Command ZOOM_COMMAND = create("Zoom", "Zoom", "");

  private NavigationCommands() {
  }

  /**
   * Creates a command with the gestures, which are separated by ';'.
   */
  private static Command create(String text, String name, String gestures) {
    InputGestureCollection collection = new InputGestureCollection();
    KeyGestureConverter converter = new KeyGestureConverter();
    if (gestures.length() > 0) {
      for (String gesture : gestures.split(";")) {
        collection.add((InputGesture) converter.convertFromInvariantString(gesture));
      }
    }
    collection.seal();
    return new Command(text, name, NavigationCommands.class, collection);
  }
}
