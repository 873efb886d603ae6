/*
 * Checks that a LookupChain consults its links from the most recently added back to the first,
 * stopping at the first one that answers, and returns null when none does.
 */
package com.syvoto.yfiles.support;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import org.junit.jupiter.api.Test;

class LookupChainTest {
  private static AbstractContextLookupChainLink answering(final Class answeredType, final Object answer) {
    return new AbstractContextLookupChainLink() {
      @Override
      public Object lookup(Object subject, Class type) {
        // Answers only its one type and defers to the base lookup for any other type, which the
        // chain test relies on to reach the earlier links.
        return type == answeredType ? answer : super.lookup(subject, type);
      }
    };
  }

  @Test
  void theLastAddedLinkIsAskedFirstAndFallsBackToTheEarlierOnes() {
    LookupChain chain = new LookupChain();
    assertNull(chain.lookup(this, String.class));
    chain.add(answering(String.class, "first"));
    chain.add(answering(Integer.class, 2));
    chain.add(answering(String.class, "third"));
    assertEquals("third", chain.lookup(this, String.class));
    assertEquals(2, chain.lookup(this, Integer.class));
    assertNull(chain.lookup(this, Double.class));
  }
}
