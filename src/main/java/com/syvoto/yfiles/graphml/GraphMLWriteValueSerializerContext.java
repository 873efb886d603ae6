package com.syvoto.yfiles.graphml;

import java.lang.reflect.Type;

/**
 * The value serializer context of a write: it finds the serializers registered for GraphML and
 * holds the write context they are used in.
 */
public class GraphMLWriteValueSerializerContext implements IValueSerializerContext {
  private final IWriteContext context;
  private final DefaultValueSerializerContext serializers = new DefaultValueSerializerContext();

  /**
   * Creates the context for the given write.
   * @param context the context of the write
   */
  public GraphMLWriteValueSerializerContext(IWriteContext context) {
    this.context = context;
  }

  @Override
  public ValueSerializer getValueSerializerFor(Type type) {
    return serializers.getValueSerializerFor(type);
  }

  /**
   * Gets a service of the write context.
   */
  @Override
  public <TLookup> TLookup lookup(Class<TLookup> type) {
    return context.lookup(type);
  }
}
