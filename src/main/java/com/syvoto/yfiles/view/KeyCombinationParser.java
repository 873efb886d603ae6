package com.syvoto.yfiles.view;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyCodeCombination;
import javafx.scene.input.KeyCombination;

/**
 * Parses the key gestures of the canvas resources, written as <code>Modifier+...+Key</code>
 * optionally followed by a comma and a display string, e.g. <code>Shift+page_up</code>.
 * Modifiers are Shortcut, Ctrl or Control, Shift, Alt and Meta; the key is a {@link KeyCode} name
 * in any case or its display name.
 */
class KeyCombinationParser {
  /**
   * Parses the gesture into a {@link KeyCodeCombination}.
   * @throws UnsupportedOperationException if the text names no known key or modifier
   */
  public Object parse(String text) {
    int comma = text.indexOf(',');
    String gesture = (comma >= 0 ? text.substring(0, comma) : text).trim();
    String[] parts = gesture.split("\\+");
    List<KeyCombination.Modifier> modifiers = new ArrayList<KeyCombination.Modifier>();
    for (int i = 0; i < parts.length - 1; i++) {
      modifiers.add(parseModifier(parts[i].trim()));
    }
    KeyCode code = parseKey(parts[parts.length - 1].trim());
    return new KeyCodeCombination(code, modifiers.toArray(new KeyCombination.Modifier[modifiers.size()]));
  }

  private static KeyCombination.Modifier parseModifier(String name) {
    switch (name.toLowerCase(Locale.ROOT)) {
      case "shortcut":
        return KeyCombination.SHORTCUT_DOWN;
      case "ctrl":
      case "control":
        return KeyCombination.CONTROL_DOWN;
      case "shift":
        return KeyCombination.SHIFT_DOWN;
      case "alt":
        return KeyCombination.ALT_DOWN;
      case "meta":
        return KeyCombination.META_DOWN;
      default:
        throw new UnsupportedOperationException("Unknown modifier: " + name);
    }
  }

  private static KeyCode parseKey(String name) {
    KeyCode code = KeyCode.getKeyCode(name);
    if (code != null) {
      return code;
    }
    try {
      return KeyCode.valueOf(name.toUpperCase(Locale.ROOT));
    } catch (IllegalArgumentException e) {
      throw new UnsupportedOperationException("Unknown key: " + name);
    }
  }
}
