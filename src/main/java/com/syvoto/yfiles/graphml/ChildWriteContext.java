package com.syvoto.yfiles.graphml;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

/**
 * A write context that passes everything to its parent context except the serialization
 * properties and lookup results that are set on it: these hold for writes in this context only,
 * and hide the parent's values for the same keys.
 */
public class ChildWriteContext implements IWriteContext {
  private final IWriteContext parent;
  private final Map<TypedKey<?>, Object> properties = new HashMap<TypedKey<?>, Object>();
  private final Map<Class<?>, Object> lookups = new HashMap<Class<?>, Object>();

  /**
   * Creates a child of the given context.
   * @param parent the context to pass everything else to
   */
  public ChildWriteContext(IWriteContext parent) {
    this.parent = parent;
  }

  /**
   * Sets a serialization property for writes in this context; <code>null</code> is a value like
   * any other and hides the parent's value.
   * @param key the key of the property
   * @param value the value
   */
  public final void setSerializationProperty(TypedKey<?> key, Object value) {
    properties.put(key, value);
  }

  /**
   * Makes {@link #lookup(Class)} answer the given service for the given type in this context.
   * @param type the type that is looked up
   * @param service the service returned for it
   */
  public final <T> void setLookup(Class<T> type, T service) {
    lookups.put(type, service);
  }

  @Override
  public <TLookup> TLookup lookup(Class<TLookup> type) {
    if (lookups.containsKey(type)) {
      return type.cast(lookups.get(type));
    }
    return parent.lookup(type);
  }

  @Override
  public IXmlWriter getWriter() {
    return parent.getWriter();
  }

  @Override
  public Object getCurrentObject() {
    return parent.getCurrentObject();
  }

  @Override
  @SuppressWarnings("unchecked")
  public <T> T getSerializationProperty(TypedKey<T> key) {
    if (properties.containsKey(key)) {
      return (T) properties.get(key);
    }
    return parent.getSerializationProperty(key);
  }

  @Override
  public Object getSerializationProperty(Class<?> type, TypedKey<?> key) {
    if (properties.containsKey(key)) {
      return properties.get(key);
    }
    return parent.getSerializationProperty(type, key);
  }

  @Override
  public void serialize(Type resultingType, IWriteContext context, Object subject) throws SerializationNotSupportedException {
    parent.serialize(resultingType, context, subject);
  }
}
