package com.syvoto.yfiles.system;

import com.syvoto.util.typesystem.ITypeDescriptorContext;

import java.lang.reflect.Type;

/**
 * Provides context information to a {@link ValueSerializer}.
 */
public interface IValueSerializerContext extends ITypeDescriptorContext {
  /**
   * Returns the serializer this context uses for values of the given type, or <code>null</code>.
   */
  ValueSerializer getValueSerializerFor(Type type);
}
