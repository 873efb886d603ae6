package com.syvoto.yfiles.utils;

/**
 * An enumerable that enumerates the elements of one iterable and then those of another. Both are
 * read lazily, each time the result is enumerated.
 * @param <T> The type of objects to enumerate.
 */
final class ConcatEnumerable<T> implements IEnumerable<T> {
  private final Iterable<? extends T> first;
  private final Iterable<? extends T> second;

  ConcatEnumerable(Iterable<? extends T> first, Iterable<? extends T> second) {
    this.first = first;
    this.second = second;
  }

  @Override
  public final IEnumerator<T> enumerator() {
    return new IEnumerator<T>() {
      private IEnumerator<? extends T> current = CollectionExtensions.getEnumerator(first);
      private boolean inSecond;

      @Override
      public T current() {
        return current.current();
      }

      @Override
      public boolean moveNext() {
        if (current.moveNext()) {
          return true;
        }
        if (!inSecond) {
          inSecond = true;
          current = CollectionExtensions.getEnumerator(second);
          return current.moveNext();
        }
        return false;
      }

      @Override
      public void reset() {
        inSecond = false;
        current = CollectionExtensions.getEnumerator(first);
      }

      @Override
      public void dispose() {
        current.dispose();
      }
    };
  }
}
