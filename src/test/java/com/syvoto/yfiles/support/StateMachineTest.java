/*
 * Drives a StateMachine with two marker events and records which handlers fire. From the start
 * state a press takes the first matching transition, then runs its done handler and then the
 * target state's entered listener. A transition with no recognizer leads back to start.
 */
package com.syvoto.yfiles.support;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import com.syvoto.util.EventArgs;
import com.syvoto.yfiles.input.IEventRecognizer;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class StateMachineTest {
  private static final EventArgs PRESS = new EventArgs() {
  };
  private static final EventArgs RELEASE = new EventArgs() {
  };

  /**
   * Recognizes an event by identity, so only the exact PRESS or RELEASE instance matches.
   */
  private static IEventRecognizer is(final EventArgs expected) {
    return new IEventRecognizer() {
      @Override
      public boolean isRecognized(Object sender, EventArgs evt) {
        return evt == expected;
      }
    };
  }

  @Test
  void takesTheFirstAcceptingTransitionThenCallsItsHandlerAndTheEnteredState() {
    final List<String> calls = new ArrayList<String>();
    StateMachine machine = new StateMachine(null, null);
    final State start = machine.getStartState();
    State pressed = machine.createState();
    State ignored = machine.createState();
    machine.createTransition(start, pressed, is(PRESS), new TransitionDoneHandler() {
      @Override
      public void onTransitionDone(Transition transition) {
        calls.add("pressed");
      }
    });
    // Also accepts PRESS, but it is created after the transition to pressed, so the check that
    // pressed becomes current shows that the earlier transition wins.
    machine.createTransition(start, ignored, is(PRESS));
    machine.createTransition(pressed, start);
    pressed.addStateEnteredListener(new StateEnteredHandler() {
      @Override
      public void onStateEntered(State state, State oldState) {
        calls.add("entered from " + (oldState == start ? "start" : "other"));
      }
    });

    // No transition from start recognizes RELEASE, so the machine stays in start.
    machine.run(this, RELEASE);
    assertSame(start, machine.getCurrentState());
    machine.run(this, PRESS);
    assertSame(pressed, machine.getCurrentState());
    // The done handler runs before the entered listener, and the listener receives start as the
    // old state.
    assertEquals(List.of("pressed", "entered from start"), calls);
    // a transition without a recognizer is taken for any event
    machine.run(this, RELEASE);
    assertSame(start, machine.getCurrentState());
  }
}
