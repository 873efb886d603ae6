package com.syvoto.yfiles.algorithms;

/**
 * Decides whether an object is accepted.
 */
public interface IFilter {
  boolean accept(Object o);
}
