/*
 * Tests how AbstractDelegate combines and removes delegates. Combined handlers run in the order
 * they were added, and removal takes out the last matching occurrence. Delegates match by target
 * and method id rather than by handler, and a combined predicate delegate answers with its last
 * predicate. Each handler records its name in the shared calls list, and the assertions check that
 * list's order.
 */
package com.syvoto.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class AbstractDelegateTest {
  private final List<String> calls = new ArrayList<String>();

  /**
   * Builds a handler whose only effect is appending name to calls, so a test can read back which
   * handlers ran and in what order.
   */
  private EventHandler<EventArgs> handler(final String name) {
    return new EventHandler<EventArgs>() {
      @Override
      public void onEvent(Object source, EventArgs args) {
        calls.add(name);
      }
    };
  }

  @Test
  void combinedHandlersAreCalledInOrderAndRemovedByHandler() {
    EventHandler<EventArgs> a = handler("a");
    EventHandler<EventArgs> b = handler("b");
    EventHandler.Delegate<EventArgs> listeners = null;
    // Starting from null, the three combines build the list a, b, a, so a occurs twice and the
    // removal below must choose one occurrence.
    listeners = AbstractDelegate.combine(listeners, EventHandler.Delegate.create(a));
    listeners = AbstractDelegate.combine(listeners, EventHandler.Delegate.create(b));
    listeners = AbstractDelegate.combine(listeners, EventHandler.Delegate.create(a));
    listeners.onEvent(this, EventArgs.EMPTY);
    assertEquals(List.of("a", "b", "a"), calls);

    // a new wrapper of the same handler removes its last occurrence
    listeners = AbstractDelegate.remove(listeners, EventHandler.Delegate.create(a));
    // calls is cleared so the next assertion sees only this second invocation.
    calls.clear();
    listeners.onEvent(this, EventArgs.EMPTY);
    assertEquals(List.of("a", "b"), calls);

    // Removing b and then the one remaining a empties the list, and remove then returns null
    // rather than an empty delegate.
    listeners = AbstractDelegate.remove(listeners, EventHandler.Delegate.create(b));
    listeners = AbstractDelegate.remove(listeners, EventHandler.Delegate.create(a));
    assertNull(listeners);
  }

  @Test
  void delegatesForTheSameTargetAndMethodAreRemovedAlthoughTheirHandlersDiffer() {
    Object target = new Object();
    MethodId method = MethodId.create("AbstractDelegateTest#onEvent");
    EventHandler.Delegate<EventArgs> listeners = AbstractDelegate.combine(
        new EventHandler.Delegate<EventArgs>(target, method, handler("first")),
        EventHandler.Delegate.create(handler("other")));
    // The delegate passed to remove has a fresh but equal MethodId and a different handler, yet it
    // still removes the first delegate. Only the handler named other then runs, and one delegate
    // remains.
    listeners = AbstractDelegate.remove(listeners,
        new EventHandler.Delegate<EventArgs>(target, MethodId.create("AbstractDelegateTest#onEvent"), handler("second")));
    listeners.onEvent(this, EventArgs.EMPTY);
    assertEquals(List.of("other"), calls);
    assertEquals(1, listeners.getInvocationList().length);
  }

  @Test
  void predicateDelegateAnswersWithItsLastPredicate() {
    Predicate.Delegate<String> p = AbstractDelegate.combine(
        Predicate.Delegate.create(new Predicate<String>() {
          @Override
          public boolean check(String item) {
            calls.add("first");
            return false;
          }
        }),
        Predicate.Delegate.create(new Predicate<String>() {
          @Override
          public boolean check(String item) {
            return item.isEmpty();
          }
        }));
    // p answers true, the last predicate's result, yet calls shows the first predicate also ran,
    // so its false answer is discarded rather than stopping the call.
    assertEquals(true, p.check(""));
    assertEquals(List.of("first"), calls);
  }
}
