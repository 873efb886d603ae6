/*
 * An OR recognizer built from no recognizers must not recognize any event, here a plain input mode
 * event on the empty context.
 */
package com.syvoto.yfiles.input;

import static org.junit.jupiter.api.Assertions.assertFalse;

import org.junit.jupiter.api.Test;

class EventRecognizersTest {
  @Test
  void anOrOfNoRecognizersRecognizesNothing() {
    assertFalse(EventRecognizers.createOrRecognizer().isRecognized(this, new InputModeEventArgs(SimpleInputModeContext.EMPTY)));
  }
}
