/*
 * Builds the shared standard commands once, when the class loads, each owned by this class and
 * carrying the key gestures parsed from its text.
 */
package com.syvoto.yfiles.system;

/**
 * The standard commands of applications.
 */
public final class ApplicationCommands {
  public static final Command OPEN_COMMAND = create("Open", "Open", "Ctrl+O");
  public static final Command SAVE_COMMAND = create("Save", "Save", "Ctrl+S");
  public static final Command SAVE_AS_COMMAND = create("Save As", "SaveAs", "");
  public static final Command CUT_COMMAND = create("Cut", "Cut", "Ctrl+X;Shift+Delete");
  public static final Command COPY_COMMAND = create("Copy", "Copy", "Ctrl+C;Ctrl+Insert");
  public static final Command PASTE_COMMAND = create("Paste", "Paste", "Ctrl+V;Shift+Insert");
  public static final Command UNDO_COMMAND = create("Undo", "Undo", "Ctrl+Z");
  public static final Command REDO_COMMAND = create("Redo", "Redo", "Ctrl+Y");

  private ApplicationCommands() {
  }

  /**
   * Creates a command with the gestures, which are separated by ';'.
   */
  private static Command create(String text, String name, String gestures) {
    InputGestureCollection collection = new InputGestureCollection();
    KeyGestureConverter converter = new KeyGestureConverter();
    // Splitting an empty string gives one empty element, so without this guard Save As would pass
    // an empty gesture to the converter.
    if (gestures.length() > 0) {
      // Semicolons separate alternatives, so "Ctrl+X;Shift+Delete" gives Cut two gestures.
      for (String gesture : gestures.split(";")) {
        collection.add((InputGesture) converter.convertFromInvariantString(gesture));
      }
    }
    collection.seal();
    return new Command(text, name, ApplicationCommands.class, collection);
  }
}
