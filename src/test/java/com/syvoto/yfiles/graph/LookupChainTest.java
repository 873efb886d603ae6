/*
 * Checks that a LookupChain answers a type from the most recently added constant link for that
 * type. It falls back to older links once a newer one is removed, returns null when no link for
 * the type remains, and keeps links added after a removed one working.
 */
package com.syvoto.yfiles.graph;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import org.junit.jupiter.api.Test;

class LookupChainTest {
  @Test
  void constantLinksAnswerTopDownAndRemovedLinksAreSkipped() {
    LookupChain chain = new LookupChain();
    LookupExtensions.addConstant(String.class, chain, "first");
    IContextLookupChainLink number = LookupExtensions.addConstant(Integer.class, chain, 2);
    IContextLookupChainLink top = LookupExtensions.addConstant(String.class, chain, "third");
    // "third" was added after "first", so it answers String; the Integer link between them does
    // not interfere.
    assertEquals("third", chain.lookup(this, String.class));
    assertEquals(2, chain.lookup(this, Integer.class));

    chain.remove(top);
    assertEquals("first", chain.lookup(this, String.class));

    LookupExtensions.addConstant(Double.class, chain, 1.5);
    chain.remove(number);
    // With its only link removed, Integer finds no answer.
    assertNull(chain.lookup(this, Integer.class));
    assertEquals("first", chain.lookup(this, String.class));
    assertEquals(1.5, chain.lookup(this, Double.class));
  }
}
