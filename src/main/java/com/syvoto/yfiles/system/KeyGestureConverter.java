/*
 * Parses gesture strings into InputGesture objects that wrap a KeyCodeCombination. convertFrom
 * trims the text and splits off a display string at the first comma past the start. It then splits
 * the rest on '+': every part but the last goes through toModifier, and the last goes through
 * toKeyCode. The static alias table maps names that KeyCode does not accept directly, such as Esc
 * or D5. Unknown names raise UnsupportedOperationException.
 */
package com.syvoto.yfiles.system;

import com.syvoto.util.typesystem.ITypeDescriptorContext;
import com.syvoto.util.typesystem.TypeConverter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyCodeCombination;
import javafx.scene.input.KeyCombination;

/**
 * Converts strings such as <code>Ctrl+Shift+Z</code> or <code>Ctrl+C,Ctrl+C</code> to key gestures.
 * Modifiers (<code>Ctrl</code>, <code>Shift</code>, <code>Alt</code>, <code>Windows</code>) are joined to
 * the key by <code>+</code>; text after the first comma is the display string of the gesture.
 */
public class KeyGestureConverter extends TypeConverter {
  /**
   * Keys are upper-case because toKeyCode looks names up upper-cased with Locale.ROOT, so aliases
   * match in any case.
   */
  private static final Map<String, KeyCode> keysByName = new HashMap<String, KeyCode>();

  static {
    keysByName.put("ESCAPE", KeyCode.ESCAPE);
    keysByName.put("ESC", KeyCode.ESCAPE);
    keysByName.put("RETURN", KeyCode.ENTER);
    keysByName.put("DEL", KeyCode.DELETE);
    keysByName.put("INS", KeyCode.INSERT);
    keysByName.put("BACK", KeyCode.BACK_SPACE);
    keysByName.put("BACKSPACE", KeyCode.BACK_SPACE);
    keysByName.put("PAGEUP", KeyCode.PAGE_UP);
    keysByName.put("PRIOR", KeyCode.PAGE_UP);
    keysByName.put("PGUP", KeyCode.PAGE_UP);
    keysByName.put("PAGEDOWN", KeyCode.PAGE_DOWN);
    keysByName.put("NEXT", KeyCode.PAGE_DOWN);
    keysByName.put("PGDN", KeyCode.PAGE_DOWN);
    keysByName.put("OEMPLUS", KeyCode.PLUS);
    keysByName.put("OEMMINUS", KeyCode.MINUS);
    keysByName.put("OEMCOMMA", KeyCode.COMMA);
    keysByName.put("OEMPERIOD", KeyCode.PERIOD);
    // Maps D0 to D9 onto DIGIT0 to DIGIT9, so "Ctrl+D1" means Ctrl with the 1 key.
    for (int i = 0; i <= 9; i++) {
      keysByName.put("D" + i, KeyCode.valueOf("DIGIT" + i));
    }
  }

  @Override
  public boolean canConvertFrom(ITypeDescriptorContext context, Class sourceType) {
    return sourceType == String.class;
  }

  /**
   * Converts the string to a gesture using the invariant locale.
   * @throws UnsupportedOperationException if the string names no key.
   */
  public Object convertFromInvariantString(String value) {
    return convertFromInvariantString(null, value);
  }

  /**
   * Converts the string to an {@link InputGesture}.
   * @throws UnsupportedOperationException if the value is no string or names no key.
   */
  @Override
  public Object convertFrom(ITypeDescriptorContext context, Locale culture, Object value) {
    if (!(value instanceof String)) {
      return super.convertFrom(context, culture, value);
    }
    String s = ((String) value).trim();
    String display = null;
    // The search starts at index 1, so a comma at the very start is not taken as the separator;
    // for "Ctrl+C,Copy" the comma is at 6, leaving "Ctrl+C" as the gesture and "Copy" as the
    // display string.
    int comma = s.indexOf(',', 1);
    if (comma > 0) {
      display = s.substring(comma + 1).trim();
      s = s.substring(0, comma).trim();
    }
    List<KeyCombination.Modifier> modifiers = new ArrayList<KeyCombination.Modifier>();
    KeyCode key = null;
    // For "Ctrl++" the last '+' is dropped to give "Ctrl+", and the limit -1 keeps the trailing
    // empty part, giving ["Ctrl", ""]; without the limit that empty part would vanish.
    String[] parts = s.endsWith("++") ? s.substring(0, s.length() - 1).split("\\+", -1) : s.split("\\+");
    // a trailing '+' means the plus key itself, as in "Ctrl++"
    if (s.endsWith("++")) {
      parts[parts.length - 1] = "+";
    }
    for (int i = 0; i < parts.length; i++) {
      String part = parts[i].trim();
      // Every part before the last is a modifier, so a lone "C" has one part and no modifiers.
      if (i < parts.length - 1) {
        modifiers.add(toModifier(part, value));
      } else {
        key = toKeyCode(part, value);
      }
    }
    // The key stays null only when splitting leaves no parts at all, as for the text "+" alone.
    if (key == null) {
      throw new UnsupportedOperationException("No key in gesture \"" + value + "\".");
    }
    // A null display string makes InputGesture show the combination's own display text.
    return new InputGesture(new KeyCodeCombination(key, modifiers.toArray(new KeyCombination.Modifier[modifiers.size()])), display);
  }

  private static KeyCombination.Modifier toModifier(String name, Object value) {
    String upper = name.toUpperCase(Locale.ROOT);
    if (upper.equals("CTRL") || upper.equals("CONTROL")) {
      return KeyCombination.CONTROL_DOWN;
    }
    if (upper.equals("SHIFT")) {
      return KeyCombination.SHIFT_DOWN;
    }
    if (upper.equals("ALT")) {
      return KeyCombination.ALT_DOWN;
    }
    if (upper.equals("WINDOWS") || upper.equals("WIN") || upper.equals("META")) {
      return KeyCombination.META_DOWN;
    }
    throw new UnsupportedOperationException("Unknown modifier \"" + name + "\" in gesture \"" + value + "\".");
  }

  /**
   * Resolves the name in order: the literal "+", the alias table, the KeyCode display name, then
   * the enum constant name.
   */
  private static KeyCode toKeyCode(String name, Object value) {
    if (name.equals("+")) {
      return KeyCode.PLUS;
    }
    String upper = name.toUpperCase(Locale.ROOT);
    KeyCode code = keysByName.get(upper);
    if (code != null) {
      return code;
    }
    // The name is passed as given, since display names such as "Add" or "Left" are matched as
    // written.
    code = KeyCode.getKeyCode(name);
    if (code != null) {
      return code;
    }
    try {
      // The last fallback reads enum constant names in any case, so "f5" becomes F5.
      return KeyCode.valueOf(upper);
    } catch (IllegalArgumentException e) {
      throw new UnsupportedOperationException("Unknown key \"" + name + "\" in gesture \"" + value + "\".");
    }
  }
}
