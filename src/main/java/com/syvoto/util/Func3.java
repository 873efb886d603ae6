package com.syvoto.util;

/**
 * A function of two arguments.
 * @param <T1> the type of the first argument.
 * @param <T2> the type of the second argument.
 * @param <R> the type of the result.
 */
public interface Func3<T1, T2, R> {
  R func(T1 arg1, T2 arg2);
}
