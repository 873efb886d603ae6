/*
 * Tests the Bridge iterator over an enumerator, enumerator reset, and StringExtensions format and
 * split.
 */
package com.syvoto.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;

import org.junit.jupiter.api.Test;

class BridgeTest {
  @Test
  void iteratorOverEnumeratorLooksAheadOnceAndEnds() {
    Iterator<String> it = Bridge.wrapEnumerator(CollectionExtensions.getEnumerator(Arrays.asList("a", "b")));
    assertTrue(it.hasNext());
    // A second hasNext must not advance; the element read ahead is kept until next returns it.
    assertTrue(it.hasNext());
    assertEquals("a", it.next());
    assertEquals("b", it.next());
    assertFalse(it.hasNext());
    assertThrows(NoSuchElementException.class, it::next);
  }

  @Test
  void resetEnumeratorStartsOver() {
    List<String> list = Arrays.asList("a", "b");
    Enumerator<String> e = CollectionExtensions.getEnumerator(list);
    assertTrue(e.moveNext());
    assertTrue(e.moveNext());
    assertFalse(e.moveNext());
    // After the end, reset puts the enumerator before the first element again, so moveNext then
    // yields a.
    e.reset();
    assertTrue(e.moveNext());
    assertEquals("a", e.current());
  }

  @Test
  void formatReplacesNumberedPlaceholdersAndEscapedBraces() {
    // {0} and {1} take FF and 0A, and doubled braces give literal braces, so the result is
    // #FF0A{x}.
    assertEquals("#FF0A{x}", StringExtensions.format("#{0}{1}{{x}}", "FF", "0A"));
    // A placeholder index with no matching argument throws.
    assertThrows(IllegalArgumentException.class, () -> StringExtensions.format("{1}", "only one"));
    // split keeps empty pieces, including the trailing one after the last separator.
    assertEquals(Arrays.asList("a", "", "b", ""), Arrays.asList(StringExtensions.split("a;;b;", ';')));
  }
}
