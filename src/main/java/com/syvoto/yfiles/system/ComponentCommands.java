/*
 * Defines the eight standard move and scroll commands as constants, each built once when the class
 * loads. Each is built from a display text, a name and a ';'-separated gesture string that
 * KeyGestureConverter parses into a sealed gesture collection owned by this class.
 */
package com.syvoto.yfiles.system;

/**
 * The standard commands of components that move a focus or scroll.
 */
public final class ComponentCommands {
  public static final Command MOVE_LEFT_COMMAND = create("Move Left", "MoveLeft", "Left");
  public static final Command MOVE_RIGHT_COMMAND = create("Move Right", "MoveRight", "Right");
  public static final Command MOVE_UP_COMMAND = create("Move Up", "MoveUp", "Up");
  public static final Command MOVE_DOWN_COMMAND = create("Move Down", "MoveDown", "Down");
  public static final Command SCROLL_PAGE_LEFT_COMMAND = create("Scroll Page Left", "ScrollPageLeft", "");
  public static final Command SCROLL_PAGE_RIGHT_COMMAND = create("Scroll Page Right", "ScrollPageRight", "");
  public static final Command SCROLL_PAGE_UP_COMMAND = create("Scroll Page Up", "ScrollPageUp", "PageUp");
  public static final Command SCROLL_PAGE_DOWN_COMMAND = create("Scroll Page Down", "ScrollPageDown", "PageDown");

  private ComponentCommands() {
  }

  /**
   * Creates a command with the gestures, which are separated by ';'.
   */
  private static Command create(String text, String name, String gestures) {
    InputGestureCollection collection = new InputGestureCollection();
    KeyGestureConverter converter = new KeyGestureConverter();
    // Splitting an empty string would still yield one empty part and hand it to the converter, so
    // this check is what gives the page-left and page-right scrolls no gestures.
    if (gestures.length() > 0) {
      for (String gesture : gestures.split(";")) {
        collection.add((InputGesture) converter.convertFromInvariantString(gesture));
      }
    }
    // Sealed before the Command gets it, so any later add throws UnsupportedOperationException.
    collection.seal();
    return new Command(text, name, ComponentCommands.class, collection);
  }
}
