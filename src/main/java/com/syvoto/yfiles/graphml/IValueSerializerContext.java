package com.syvoto.yfiles.graphml;

/**
 * The context in which a {@link ValueSerializer} converts values from and to strings.
 */
public interface IValueSerializerContext {
}
