package com.syvoto.yfiles.utils;

/**
 * Marks a value type: its instances are compared by value and can be copied by cloning.
 */
public interface IStruct extends Cloneable {
}
