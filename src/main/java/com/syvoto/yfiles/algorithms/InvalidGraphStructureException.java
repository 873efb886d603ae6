package com.syvoto.yfiles.algorithms;

/**
 * Thrown when an algorithm is given a graph whose structure it cannot handle.
 */
public class InvalidGraphStructureException extends IllegalArgumentException {
  public InvalidGraphStructureException(final String message) {
    super(message);
  }
}
