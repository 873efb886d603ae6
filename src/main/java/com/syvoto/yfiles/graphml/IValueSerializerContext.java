package com.syvoto.yfiles.graphml;

import java.lang.reflect.Type;

/**
 * The context in which a {@link ValueSerializer} converts values from and to strings. It serves
 * the serializers of both generations: it is a {@link com.syvoto.yfiles.system.IValueSerializerContext}
 * whose serializers are GraphML ones.
 */
public interface IValueSerializerContext extends com.syvoto.yfiles.system.IValueSerializerContext {
  /**
   * Gets the serializer this context uses for values of the given type.
   * @param type the type of the values
   * @return the serializer, or <code>null</code> if the context knows none
   */
  ValueSerializer getValueSerializerFor(Type type);

  /**
   * Gets a service of this context; a context that offers none answers <code>null</code>.
   */
  @Override
  default <TLookup> TLookup lookup(Class<TLookup> type) {
    return null;
  }
}
