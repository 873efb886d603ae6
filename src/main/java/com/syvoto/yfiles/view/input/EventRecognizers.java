package com.syvoto.yfiles.view.input;

import com.syvoto.yfiles.utils.IEventArgs;
import com.syvoto.yfiles.view.KeyEventArgs;
import com.syvoto.yfiles.view.ModifierKeys;
import com.syvoto.yfiles.view.Mouse2DEvent;

import java.util.Objects;

import javafx.event.EventType;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyCodeCombination;
import javafx.scene.input.KeyEvent;

/**
 * Provides additional helper methods related to {@link IEventRecognizer}.
 */
final class EventRecognizers {
  /**
   * Evaluated once at class load; toPlatformKey depends on it.
   */
  private static final boolean macOs = isMacOs();

  private EventRecognizers() {}

  static final IEventRecognizer escapeTyped() {
    return IEventRecognizer.createKeyEventRecognizer(KeyEvent.KEY_TYPED, KeyCode.ESCAPE);
  }

  static final IEventRecognizer keyPressed() {
    return byEventType(KeyEvent.KEY_PRESSED);
  }

  static final IEventRecognizer keyTyped() {
    return byEventType(KeyEvent.KEY_TYPED);
  }

  static final IEventRecognizer keyReleased() {
    return byEventType(KeyEvent.KEY_RELEASED);
  }

  /**
   * Creates an {@link IEventRecognizer} that handles {@link KeyEvent} instances
   * with the given {@link EventType}.
   */
  private static IEventRecognizer byEventType(EventType<KeyEvent> key) {
    return new IEventRecognizer() {
      @Override
      public boolean isRecognized(Object sender, IEventArgs args) {
        // Only the event type is compared; key, character and modifiers are ignored.
        return args instanceof KeyEventArgs && ((KeyEventArgs) args).getKeyEvent().getEventType().equals(key);
      }
    };
  }

  static final IEventRecognizer escapePressed() {
    return IEventRecognizer.createKeyEventRecognizer(KeyEvent.KEY_PRESSED, KeyCode.ESCAPE, ModifierKeys.NONE);
  }

  static final IEventRecognizer deletePressed() {
    return IEventRecognizer.createKeyEventRecognizer(KeyEvent.KEY_PRESSED, KeyCode.DELETE, ModifierKeys.NONE);
  }

  static final IEventRecognizer escapeReleased() {
    return IEventRecognizer.createKeyEventRecognizer(KeyEvent.KEY_RELEASED, KeyCode.ESCAPE, ModifierKeys.NONE);
  }

  /**
   * Recognizes mouse, click and key events while the shortcut modifier is pressed.
   */
  static final IEventRecognizer shortcutModifier = byModifiers(ModifierKeys.SHORTCUT);

  static final IEventRecognizer shiftModifier() {
    return byModifiers(ModifierKeys.SHIFT);
  }

  static final IEventRecognizer altModifier() {
    return byModifiers(ModifierKeys.ALT);
  }

  static final IEventRecognizer controlModifier() {
    return byModifiers(ModifierKeys.CONTROL);
  }

  static final IEventRecognizer shiftPressed() {
    return IEventRecognizer.createKeyEventRecognizer(KeyEvent.KEY_PRESSED, KeyCode.SHIFT, ModifierKeys.NONE);
  }

  static final IEventRecognizer shiftReleased() {
    return IEventRecognizer.createKeyEventRecognizer(KeyEvent.KEY_RELEASED, KeyCode.SHIFT, ModifierKeys.NONE);
  }

  static final IEventRecognizer controlPressed() {
    return IEventRecognizer.createKeyEventRecognizer(KeyEvent.KEY_PRESSED, KeyCode.CONTROL, ModifierKeys.NONE);
  }

  static final IEventRecognizer controlReleased() {
    return IEventRecognizer.createKeyEventRecognizer(KeyEvent.KEY_RELEASED, KeyCode.CONTROL, ModifierKeys.NONE);
  }

  /**
   * Creates an {@link IEventRecognizer} that recognizes mouse, click and key events
   * while all of the given {@link ModifierKeys} are pressed. Other events are not recognized.
   */
  private static IEventRecognizer byModifiers(ModifierKeys keys) {
    return new IEventRecognizer() {
      @Override
      public boolean isRecognized(Object sender, IEventArgs args) {
        if (args instanceof Mouse2DEvent) {
          // The recognizer matches when all given modifiers are pressed; additional pressed
          // modifiers do not prevent a match.
          return ((Mouse2DEvent) args).getModifiers().and(keys).equals(keys);
        } else if (args instanceof ClickEventArgs) {
          return ((ClickEventArgs) args).getModifiers().and(keys).equals(keys);
        } else if (args instanceof KeyEventArgs) {
          return ((KeyEventArgs) args).getModifiers().and(keys).equals(keys);
        } else {
          return false;
        }
      }
    };
  }

  static final IEventRecognizer byKey(EventType<KeyEvent> type, KeyCode key) {
    return byKeyAndModifiers(type, key, ModifierKeys.NONE);
  }

  /**
   * Creates an {@link IEventRecognizer} that handles {@link KeyEvent}s with
   * the provided {@link EventType key type} and the given key.
   * If modifiers other than 'ModifierKeys.NONE' are provided, the event is not recognized
   * while any of them is pressed.
   */
  static final IEventRecognizer byKeyAndModifiers(EventType<KeyEvent> type, KeyCode key, ModifierKeys modifiers) {
    // The space character is only compared for typed events, so it has no effect on pressed and
    // released events.
    return byKeyEvent(type, key, modifiers, ' ');
  }

  /**
   * Creates an {@link IEventRecognizer} that handles events that signal the
   * entering of the provided character.
   */
  static final IEventRecognizer byChar(char ch) {
    // Typed events are matched by character alone, so the UNDEFINED code is never compared.
    return byKeyEvent(KeyEvent.KEY_TYPED, KeyCode.UNDEFINED, ModifierKeys.NONE, ch);
  }

  /**
   * Creates an {@link IEventRecognizer} that handles {@link KeyEvent}s with
   * the provided {@link EventType key type}.
   * Pressed and released events are matched by the {@link KeyCode code}, typed events
   * by the character; the event is rejected while any of the given {@link ModifierKeys modifiers} is pressed.
   */
  private static IEventRecognizer byKeyEvent(EventType<KeyEvent> type, KeyCode key, ModifierKeys modifiers, char ch) {
    return new IEventRecognizer() {
      // Resolved once at creation; SHORTCUT becomes COMMAND on Mac OS and CONTROL elsewhere.
      KeyCode platformCode = toPlatformKey(key);

      @Override
      public boolean isRecognized(Object o, IEventArgs eventArgs) {
        KeyEvent event = eventArgs instanceof KeyEventArgs ? ((KeyEventArgs) eventArgs).getKeyEvent() : null;

        if (event != null && event.getEventType().equals(type)) {
          // check modifiers
          boolean modifiersRecognized = true;
          if (!ModifierKeys.NONE.equals(modifiers)) {
            // The modifiers act as exclusions: the event is rejected if any of them is pressed,
            // unlike byModifiers, which requires them.
            modifiersRecognized = ((((KeyEventArgs) eventArgs)).getModifiers()).and(modifiers).value() == 0;
          }

          if (modifiersRecognized) {
            // check the key code
            if (type.equals(KeyEvent.KEY_PRESSED) || type.equals(KeyEvent.KEY_RELEASED)) {
              return event.getCode().equals(platformCode);
            }
            // typed events are matched by the character
            else if (type.equals(KeyEvent.KEY_TYPED) &&
                Objects.equals(event.getCharacter(), String.valueOf(ch))) {
              return true;
            }
          }
        }
        return false;
      }
    };
  }

  /**
   * Creates an {@link IEventRecognizer} that handles a combination of modifier keys and
   * another 'regular' key.
   */
  static final IEventRecognizer byCombination(KeyCodeCombination combination) {
    return new IEventRecognizer() {
      @Override
      public boolean isRecognized(Object o, IEventArgs eventArgs) {
        if (eventArgs instanceof KeyEventArgs) {
          return combination.match(((KeyEventArgs) eventArgs).getKeyEvent());
        }
        return false;
      }
    };
  }

  static final IEventRecognizer shortcutPressed = IEventRecognizer.createKeyEventRecognizer(KeyEvent.KEY_PRESSED, KeyCode.SHORTCUT,
      ModifierKeys.NONE);
  static final IEventRecognizer shortcutReleased = IEventRecognizer.createKeyEventRecognizer(KeyEvent.KEY_RELEASED, KeyCode.SHORTCUT,
      ModifierKeys.NONE);

  /**
   * Maps {@link KeyCode#SHORTCUT} to the platform's shortcut key.
   * @see KeyCode#SHORTCUT
   * @see KeyCode#CONTROL
   */
  private static KeyCode toPlatformKey(KeyCode code) {
    if (KeyCode.SHORTCUT.equals(code)) {
      // A code other than SHORTCUT is returned unchanged.
      return macOs ? KeyCode.COMMAND : KeyCode.CONTROL;
    }
    return code;
  }

  /**
   * Checks whether the current platform is MacOS.
   */
  private static boolean isMacOs() {
    try {
      // Matches on the "os.name" prefix; a missing property or a failed read counts as not Mac OS.
      return System.getProperty("os.name").toLowerCase().startsWith("mac os");
    } catch (Throwable ignore) {
      return false;
    }
  }
}
