/*
 * Checks the HashSet and enumerable helpers of this package. Null is kept as an ordinary element
 * and enumerated last. Concatenations and lazy queries read their sources again, so elements added
 * later show up after a reset or on the next enumeration.
 */
package com.syvoto.yfiles.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.jupiter.api.Test;

class EnumerablesTest {
  @Test
  void hashSetEnumeratesNullAfterTheOtherElements() {
    HashSet<String> set = new HashSet<>();
    set.add("a");
    set.add(null);
    assertTrue(set.contains(null));
    List<String> items = new ArrayList<>();
    for (String s : set) {
      items.add(s);
    }
    // Null comes after "a" in enumeration, and toArray counts it as well.
    assertEquals(Arrays.asList("a", null), items);
    assertEquals(2, set.toArray().length);
    assertTrue(set.remove(null));
    assertFalse(set.contains(null));
  }

  @Test
  void concatAndResetReadTheSourcesAgain() {
    List<Integer> first = new ArrayList<>(Arrays.asList(1, 2));
    IEnumerable<Integer> both = IEnumerable.concat(first, Arrays.asList(3));
    IEnumerator<Integer> e = both.enumerator();
    int sum = 0;
    while (e.moveNext()) {
      sum += e.current();
    }
    assertEquals(6, sum);
    // The 4 is added after the first pass; reset must read first again, giving 1 + 2 + 4 + 3 = 10
    // rather than replaying the earlier 6.
    first.add(4);
    e.reset();
    sum = 0;
    while (e.moveNext()) {
      sum += e.current();
    }
    assertEquals(10, sum);
  }

  @Test
  void lazyQueriesFollowTheSource() {
    List<Integer> source = new ArrayList<>(Arrays.asList(1, 2, 3, 4));
    IEnumerable<Integer> even = IterableExtensions.where(source, i -> i % 2 == 0);
    // The 6 is added after where was called and still appears, so the filter runs when enumerated:
    // reverse gives 6, 4, 2 and count gives 3.
    source.add(6);
    assertEquals(Arrays.asList(6, 4, 2), IterableExtensions.toList(IterableExtensions.reverse(even)));
    assertEquals(3, IterableExtensions.count(even));
    IListEnumerable<Integer> list = IListEnumerable.create(source);
    assertEquals(6, (int) ListEnumerableExtensions.last(list));
  }
}
