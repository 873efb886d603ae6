/*
 * Supplies GraphML output values by reading them from an IMapper keyed by item, via getValue. The
 * short constructor derives the key scope from the key class and the key type from the data class.
 * It then installs a constant mapper that yields the data type's default value. Before the base
 * key definition content, an optional KeyMetadata element holding the serialized mapper metadata
 * is written.
 */
package com.syvoto.yfiles.graphml;

import com.syvoto.util.DefaultValue;
import com.syvoto.yfiles.graph.IEdge;
import com.syvoto.yfiles.graph.IGraph;
import com.syvoto.yfiles.graph.IMapperMetadata;
import com.syvoto.yfiles.graph.INode;
import com.syvoto.yfiles.graph.IPort;
import com.syvoto.yfiles.model.IMapper;
import com.syvoto.yfiles.model.IModelItem;
import com.syvoto.yfiles.model.Mappers;

import java.io.IOException;

public abstract class AbstractMapperOutputHandler<TKey, TData> extends AbstractOutputHandler<TKey, TData> {
  private final Class<TKey> keyClass;
  private final Class<TData> dataClass;
  private IMapper<TKey, TData> mapper;
  private IMapperMetadata mapperMetadata;

  /**
   * Metadata about the key.
   * Mainly usable in conjunction with dynamic mappings to convey information about how the keys are assigned.
   */
  public final IMapperMetadata getMapperMetadata(){return mapperMetadata;}

  /**
   * Metadata about the key.
   * Mainly usable in conjunction with dynamic mappings to convey information about how the keys are assigned.
   */
  public final void setMapperMetadata(IMapperMetadata value){mapperMetadata=value;}

  @Override
  public void writeKeyDefinitionContent(IWriteContext context) throws IOException {
    // The metadata element is emitted only when metadata was set, and always ahead of whatever the
    // base class writes into the key definition.
    if (mapperMetadata != null) {
      context.getWriter().writeStartElement("KeyMetadata", "http://www.syvoto.com/xml/yfiles-common/2.0");
      WriteContextExtensions.serialize(IMapperMetadata.class,context,mapperMetadata);
      context.getWriter().writeEndElement();
    }
    super.writeKeyDefinitionContent(context);
  }


  protected AbstractMapperOutputHandler(Class<TKey> keyClass,Class<TData> dataClass, String keyId)
  {
    // For example, an INode key with Double data gives scope NODE and type DOUBLE, while a String
    // key with a List value gives ALL and COMPLEX.
    this(keyClass,dataClass,getKeyScopeFor(keyClass), keyId, getKeyTypeFor(dataClass));
    // Until setMapper is called, every key maps to the data type's default value. The
    // five-argument constructor assigns no mapper, so subclasses using it must call setMapper
    // before getValue runs.
    mapper = Mappers.createConstant(DefaultValue.of(dataClass));
    setDefaultValue(DefaultValue.of(dataClass));
  }

  /**
   * Matches only the exact boxed wrapper classes; a primitive class such as double.class, or any
   * other type, falls through to COMPLEX.
   */
  private static final KeyType getKeyTypeFor(Class clazz) {
    if(clazz==Float.class) return KeyType.FLOAT;
    if(clazz==Double.class) return KeyType.DOUBLE;
    if(clazz==String.class) return KeyType.STRING;
    if(clazz==Boolean.class) return KeyType.BOOLEAN;
    if(clazz==Integer.class) return KeyType.INT;
    if(clazz==Long.class) return KeyType.LONG;

    return KeyType.COMPLEX;
  }

  /**
   * Uses exact class identity, so an implementation class or sub-interface of INode yields ALL,
   * not NODE; the IModelItem and Object cases return the same as the fallback.
   */
  private static final KeyScope getKeyScopeFor(Class clazz) {
    if(clazz==INode.class) return KeyScope.NODE;
    if(clazz==IEdge.class) return KeyScope.EDGE;
    if(clazz==IPort.class) return KeyScope.PORT;
    if(clazz==IGraph.class) return KeyScope.GRAPH;
    if(clazz==IModelItem.class) return KeyScope.ALL;
    if(clazz==Object.class) return KeyScope.ALL;

    return KeyScope.ALL;
  }
  /** Protected ctor for subclasses
   *
   * @param keyClass type
   * @param dataClass type
   * @param keyscope keyscope
   * @param keyId     name
   * @param keyType   type
   */
  protected AbstractMapperOutputHandler(Class<TKey> keyClass,Class<TData> dataClass, KeyScope keyscope, String keyId, KeyType keyType) {
    super(keyClass,keyscope,keyId,keyType);
    this.keyClass=keyClass;
    this.dataClass=dataClass;
    setDefaultValue(DefaultValue.of(this.dataClass));
  }

  /**
   * Gets the mapper that provides a mapping from keys to data values.
   */
  public final IMapper<TKey,TData> getMapper() {return mapper;}
  /**
   * Sets the mapper that provides a mapping from keys to data values.
   */
  public final void setMapper(IMapper<TKey,TData> value) {mapper=value;}

  @Override
  protected TData getValue(IWriteContext context, TKey key) {
    // The mapper decides what is written for each key, including the default for keys it does not
    // otherwise know.
    return mapper.getItem(key);
  }
}
