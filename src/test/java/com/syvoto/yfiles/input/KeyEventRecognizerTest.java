/*
 * Checks that a KeyEventRecognizer for KEY_PRESSED of A with Shift and Control matches only an
 * event with both modifiers held, not one with Shift alone.
 */
package com.syvoto.yfiles.input;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.syvoto.yfiles.support.KeyEventArgs;
import com.syvoto.yfiles.support.ModifierKeys;

import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import org.junit.jupiter.api.Test;

class KeyEventRecognizerTest {
  @Test
  void allConfiguredModifiersMustBeHeld() {
    KeyEventRecognizer recognizer = new KeyEventRecognizer(KeyEvent.KEY_PRESSED, KeyCode.A, ModifierKeys.SHIFT.or(ModifierKeys.CONTROL));
    // The four booleans of this JavaFX KeyEvent constructor are shift, control, alt and meta, so
    // this event holds Shift only.
    KeyEvent shiftOnly = new KeyEvent(KeyEvent.KEY_PRESSED, "", "", KeyCode.A, true, false, false, false);
    KeyEvent shiftAndControl = new KeyEvent(KeyEvent.KEY_PRESSED, "", "", KeyCode.A, true, true, false, false);
    assertFalse(recognizer.isRecognized(this, new KeyEventArgs(shiftOnly)));
    assertTrue(recognizer.isRecognized(this, new KeyEventArgs(shiftAndControl)));
  }
}
