package com.syvoto.util;

/**
 * An object that can create a copy of itself.
 */
public interface ICloneable {
  Object clone();
}
