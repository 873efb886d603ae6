package com.syvoto.yfiles.algorithms;

import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

/**
 * Comparison helpers and comparators that order objects by data associated with them.
 */
public final class Comparators {
  private Comparators() {
  }

  /**
   * Marks a comparator that may order only some pairs of objects and report the others as equal.
   * Such comparators need not be transitive, so {@link Comparators} sorts them with a merge sort
   * that does not check the comparator's contract.
   */
  public interface IPartialOrder {
  }

  public static int compare(final int a, final int b) {
    return a < b ? -1 : (a > b ? 1 : 0);
  }

  public static int compare(final long a, final long b) {
    return a < b ? -1 : (a > b ? 1 : 0);
  }

  /**
   * Compares like the <code>&lt;</code> and <code>&gt;</code> operators: NaN compares as equal to
   * every value, and so do -0.0 and 0.0.
   */
  public static int compare(final double a, final double b) {
    return a < b ? -1 : (a > b ? 1 : 0);
  }

  /**
   * Sorts the list by the natural order of its elements.
   */
  public static void sort(final List list) {
    sort(list, null);
  }

  /**
   * Sorts the list stably with the comparator; <code>null</code> means natural order.
   */
  public static void sort(final List list, final Comparator c) {
    final Object[] a = list.toArray();
    sort(a, 0, a.length, c);
    for (int i = 0; i < a.length; i++) {
      list.set(i, a[i]);
    }
  }

  /**
   * Sorts the list with the comparator; <code>null</code> means natural order.
   */
  public static void sort(final YList list, final Comparator c) {
    list.sort(c);
  }

  /**
   * Sorts the array stably with the comparator; <code>null</code> means natural order.
   */
  public static void sort(final Object[] a, final Comparator c) {
    sort(a, 0, a.length, c);
  }

  /**
   * Sorts the range from <code>fromIndex</code> (inclusive) to <code>toIndex</code> (exclusive)
   * of the array stably with the comparator; <code>null</code> means natural order.
   */
  public static void sort(final Object[] a, final int fromIndex, final int toIndex, final Comparator c) {
    final Comparator cmp = c != null ? c : createComparableComparator();
    if (cmp instanceof IPartialOrder) {
      final Object[] buffer = new Object[toIndex - fromIndex];
      mergeSort(a, buffer, fromIndex, toIndex, cmp);
    } else {
      Arrays.sort(a, fromIndex, toIndex, cmp);
    }
  }

  private static void mergeSort(final Object[] a, final Object[] buffer, final int from, final int to,
                                final Comparator c) {
    if (to - from < 2) {
      return;
    }
    final int mid = (from + to) >>> 1;
    mergeSort(a, buffer, from, mid, c);
    mergeSort(a, buffer, mid, to, c);
    System.arraycopy(a, from, buffer, 0, mid - from);
    int i = 0;
    int j = mid;
    int k = from;
    final int leftEnd = mid - from;
    while (i < leftEnd && j < to) {
      // Taking from the left run on ties keeps the sort stable.
      if (c.compare(a[j], buffer[i]) < 0) {
        a[k++] = a[j++];
      } else {
        a[k++] = buffer[i++];
      }
    }
    while (i < leftEnd) {
      a[k++] = buffer[i++];
    }
  }

  /**
   * Returns a comparator of <code>Comparable</code> objects by their natural order.
   */
  public static Comparator createComparableComparator() {
    return new Comparator() {
      @Override
      public int compare(final Object o1, final Object o2) {
        return ((Comparable) o1).compareTo(o2);
      }
    };
  }

  /**
   * Returns a comparator of objects by the int values that <code>dp</code> holds for them.
   */
  public static Comparator createIntDataComparator(final IDataProvider dp) {
    return new Comparator() {
      @Override
      public int compare(final Object o1, final Object o2) {
        return Comparators.compare(dp.getInt(o1), dp.getInt(o2));
      }
    };
  }

  /**
   * Returns a comparator of objects by the double values that <code>dp</code> holds for them.
   */
  public static Comparator createDoubleDataComparator(final IDataProvider dp) {
    return new Comparator() {
      @Override
      public int compare(final Object o1, final Object o2) {
        return Comparators.compare(dp.getDouble(o1), dp.getDouble(o2));
      }
    };
  }

  /**
   * Returns a comparator of edges by the int values that <code>dp</code> holds for their target
   * nodes.
   */
  public static Comparator createIntDataTargetComparator(final IDataProvider dp) {
    return new Comparator() {
      @Override
      public int compare(final Object o1, final Object o2) {
        return Comparators.compare(dp.getInt(((Edge) o1).target()), dp.getInt(((Edge) o2).target()));
      }
    };
  }

  /**
   * Returns a comparator of objects by the <code>Comparable</code> values that <code>dp</code>
   * holds for them.
   */
  public static Comparator createComparableDataComparator(final IDataProvider dp) {
    return new Comparator() {
      @Override
      public int compare(final Object o1, final Object o2) {
        return ((Comparable) dp.get(o1)).compareTo(dp.get(o2));
      }
    };
  }
}
