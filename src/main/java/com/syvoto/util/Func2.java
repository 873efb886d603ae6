package com.syvoto.util;

/**
 * A function of one argument.
 * @param <T> the type of the argument.
 * @param <R> the type of the result.
 */
public interface Func2<T, R> {
  R func(T arg);
}
