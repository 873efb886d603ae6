package com.syvoto.yfiles.graphml;

import java.lang.reflect.Type;

/**
 * The value serializer context of a read: it finds the serializers registered for GraphML and
 * holds the parse context they are used in.
 */
public class GraphMLParseValueSerializerContext implements IValueSerializerContext {
  private final IParseContext context;
  private final DefaultValueSerializerContext serializers = new DefaultValueSerializerContext();

  /**
   * Creates the context for the given read.
   * @param context the context of the read
   */
  public GraphMLParseValueSerializerContext(IParseContext context) {
    this.context = context;
  }

  @Override
  public ValueSerializer getValueSerializerFor(Type type) {
    return serializers.getValueSerializerFor(type);
  }

  /**
   * Gets a service of the parse context.
   */
  @Override
  public <TLookup> TLookup lookup(Class<TLookup> type) {
    return context.lookup(type);
  }
}
