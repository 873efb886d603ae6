package com.syvoto.yfiles.support;

/**
 * Creates an object for a given value.
 * @param <R> The type of the created objects.
 * @param <T> The type of the values.
 */
public interface FactoryDelegate<R, T>
{
  R create(T value);
}
