package com.syvoto.yfiles.graphml;

import java.lang.reflect.Type;

/**
 * The context in which a {@link ValueSerializer} converts values from and to strings.
 */
public interface IValueSerializerContext {
  /**
   * Gets the serializer this context uses for values of the given type.
   * @param type the type of the values
   * @return the serializer, or <code>null</code> if the context knows none
   */
  ValueSerializer getValueSerializerFor(Type type);
}
