/*
 * Builds mappers for a key/value relation, registers each one in an IMapperRegistry under an
 * interface key, and returns that same instance to the caller. The two stored-map factories set
 * the mapper's default value through defaultValueOf, which gives zero or false for boxed primitive
 * value types and null for everything else. The function and constant factories register a mapper
 * built directly from the supplied function or value. getObjectObjectMapper goes the other way: it
 * reads the registry's metadata for an interface key and returns a mapper that accepts plain
 * Object keys and values, wrapping a typed mapper in KeyValueTypeMapper when the relation is not
 * Object to Object.
 */
package com.syvoto.yfiles.graph;

import com.syvoto.yfiles.utils.Internal;

import java.util.NoSuchElementException;
import java.util.WeakHashMap;
import java.util.function.Function;

/**
 * Helper class with methods for type safe registration of key-value relations.
 */
@Deprecated
@Internal
public final class MapperRegistryExtensions
{
  /**
   * Private so the class cannot be instantiated; every member is static.
   */
  private MapperRegistryExtensions()
  {
  }

  /**
   * Creates and registers a new weak {@link Mapper} for the given relation.
   * @param keyClass The key class of the relation.
   * @param valueClass The value class of the relation.
   * @param mapperRegistry The {@link IMapperRegistry} to which the newly created {@link IMapper} is added.
   * @param interfaceType The interface associated with the relation.
   * @param <K> The key class of the relation.
   * @param <V> The value class of the relation.
   * @return The created {@link Mapper}.
   * @see #createMapper
   */
  public static final <K, V> Mapper<K,V> createWeakMapper( Class<K> keyClass, Class<V> valueClass, IMapperRegistry mapperRegistry, Object interfaceType)
  {
    // Backed by a WeakHashMap, so an entry does not by itself keep its key reachable, and the
    // entry may disappear once the key is no longer referenced elsewhere.
    Mapper<K,V> mapper = new Mapper<K,V>(new WeakHashMap<K, V>());
    mapper.setDefaultValue(defaultValueOf(valueClass));
    // The instance handed to the registry is the one returned, so the caller and the registry
    // share the same mapper.
    mapperRegistry.addMapper(keyClass, valueClass, interfaceType, mapper);
    return mapper;
  }

  /**
   * Creates and registers a new {@link Mapper} for the given relation.
   * @param keyClass The key class of the relation.
   * @param valueClass The value class of the relation.
   * @param mapperRegistry The {@link IMapperRegistry} to which the newly created {@link IMapper} is added.
   * @param interfaceType The interface associated with the relation.
   * @param <K> The key class of the relation.
   * @param <V> The value class of the relation.
   * @return The created {@link Mapper}.
   * @see #createWeakMapper
   */
  public static final <K, V> Mapper<K,V> createMapper( Class<K> keyClass, Class<V> valueClass, IMapperRegistry mapperRegistry, Object interfaceType)
  {
    // Same as createWeakMapper, including the default value and the registration, except that it
    // uses the no-argument constructor instead of a WeakHashMap-backed one.
    Mapper<K,V> mapper = new Mapper<K,V>();
    mapper.setDefaultValue(defaultValueOf(valueClass));
    mapperRegistry.addMapper(keyClass, valueClass, interfaceType, mapper);
    return mapper;
  }

  /**
   * Creates and registers a new {@link IMapper} delegate for the given relation.
   * The query method is used to implement {@link IMapper#getValue getValue} for the {@link IMapper}.
   * @param keyClass The key class of the relation.
   * @param valueClass The value class of the relation.
   * @param mapperRegistry The {@link IMapperRegistry} to which the newly created {@link IMapper} is added.
   * @param interfaceType The interface associated with the relation.
   * @param query The query delegate that returns the value for each key
   *  that is required by the {@link IMapper}.
   * @param <K> The key class of the relation.
   * @param <V> The value class of the relation.
   * @return The created {@link IMapper} delegate.
   * @see #createConstantMapper
   */
  public static final <K, V> IMapper<K,V> createDelegateMapper( Class<K> keyClass, Class<V> valueClass, IMapperRegistry mapperRegistry, Object interfaceType, Function<K, V> query)
  {
    // No default value is set here; the documented contract is that query supplies the value for
    // each key.
    IMapper<K,V> mapper = IMapper.fromFunction(query);
    mapperRegistry.addMapper(keyClass, valueClass, interfaceType, mapper);
    return mapper;
  }

  /**
   * Creates and registers a new {@link IMapper} delegate for the given relation.
   * Always returns the same value for each key.
   * @param keyClass The key class of the relation.
   * @param valueClass The value class of the relation.
   * @param mapperRegistry The {@link IMapperRegistry} to which the newly created {@link IMapper} is added.
   * @param interfaceType The interface associated with the relation.
   * @param constantValue The value that is returned by the {@link IMapper}.
   * @param <K> The key class of the relation.
   * @param <V> The value class of the relation.
   * @return The created {@link IMapper} delegate.
   * @see #createDelegateMapper
   */
  public static final <K, V> IMapper<K,V> createConstantMapper( Class<K> keyClass, Class<V> valueClass, IMapperRegistry mapperRegistry, Object interfaceType, V constantValue)
  {
    // The constant is not run through defaultValueOf, so a null constantValue stays null even for
    // a boxed primitive value type.
    IMapper<K,V> mapper = IMapper.fromConstant(constantValue);
    mapperRegistry.addMapper(keyClass, valueClass, interfaceType, mapper);
    return mapper;
  }

  /**
   * Creates and registers a new {@link IMapper} that returns the same value for each key, as
   * {@link #createConstantMapper} does.
   * @param keyClass The key class of the relation.
   * @param valueClass The value class of the relation.
   * @param mapperRegistry The {@link IMapperRegistry} to which the newly created {@link IMapper} is added.
   * @param interfaceType The interface associated with the relation.
   * @param constantValue The value that is returned by the {@link IMapper}.
   */
  public static final <K, V> void addConstantMapper( Class<K> keyClass, Class<V> valueClass, IMapperRegistry mapperRegistry, Object interfaceType, V constantValue)
  {
    createConstantMapper(keyClass, valueClass, mapperRegistry, interfaceType, constantValue);
  }

  /**
   * Compares by identity against each boxed wrapper class: Integer.class gives 0, Boolean.class
   * gives false, and Character.class gives the char with code 0. Any other class falls through to
   * null, including primitive literals such as int.class and reference types like String.
   */
  @SuppressWarnings("unchecked")
  private static <V> V defaultValueOf( Class<V> valueClass)
  {
    if ( valueClass == Integer.class )
    {
      return (V) new Integer(0);
    }
    else if ( valueClass == Character.class )
    {
      return (V) new Character((char) 0);
    }
    else if ( valueClass == Byte.class )
    {
      return (V) new Byte((byte) 0);
    }
    else if ( valueClass == Short.class )
    {
      return (V) new Short((short) 0);
    }
    else if ( valueClass == Long.class )
    {
      return (V) new Long(0L);
    }
    else if ( valueClass == Double.class )
    {
      return (V) new Double(0d);
    }
    else if ( valueClass == Float.class )
    {
      return (V) new Float(0f);
    }
    else if ( valueClass == Boolean.class )
    {
      return (V) new Boolean(false);
    }
    return null;
  }

  /**
   * Returns an {@link IMapper} for type {@code <Object, Object>} for the
   * {@link IMapperRegistry} and {@code interfaceType} provided.
   * <p>
   * The returned mapper may use reflection - it is thus not meant
   * to be called inside performance critical code!
   * </p>
   * @param mapperRegistry The {@code IMapperRegistry}.
   * @param interfaceType Object signalling the interface under which the {@code IMapper} has been registered.
   * @return An {@link IMapper} for {@code <Object, Object>}, or {@code null} if no metadata is registered.
   */
  public static final IMapper<Object,Object> getObjectObjectMapper(IMapperRegistry mapperRegistry, Object interfaceType)
  {
    // A null metadata result means nothing is registered under interfaceType, and the method
    // returns null without asking for any mapper.
    MapperMetadata metadata = mapperRegistry.getMapperMetadata(interfaceType);
    if( metadata != null){
      // When the relation is already Object to Object, the registered mapper is returned
      // unwrapped. Otherwise a KeyValueTypeMapper is built, and its constructor throws
      // NoSuchElementException if the registry has metadata but no mapper for those exact types.
      if( metadata.getKeyType().equals(Object.class) && metadata.getValueType().equals(Object.class))
        return mapperRegistry.getMapper(Object.class,Object.class,interfaceType);
      else
        return new MapperRegistryExtensions.KeyValueTypeMapper<>(metadata.getKeyType(), metadata.getValueType(), mapperRegistry, interfaceType);
    }
    return null;
  }

  /**
   * The {@link IMapper} is returned by {@link MapperRegistryExtensions#getObjectObjectMapper} and helps handle mappers for
   * a specific relation.
   * Keys and values that are not instances of the relation's types are ignored.
   */
  private static class KeyValueTypeMapper<K,V> implements IMapper<Object,Object>
  {
    /**
     * The relation's declared types; they drive the isInstance checks that take the place of the
     * erased generic types at runtime.
     */
    private final Class<K> keyType;
    private final Class<V> valueType;
    /**
     * The typed mapper, fetched once at construction; it is never null once the constructor
     * returns.
     */
    private final IMapper<K,V> mapper;

    public KeyValueTypeMapper(Class<K> keyType, Class<V> valueType, IMapperRegistry mapperRegistry, Object interfaceType)
    {
      this.keyType = keyType;
      this.valueType = valueType;
      // The lookup is done eagerly, so a missing mapper fails here at creation rather than on the
      // first getValue or setValue.
      IMapper<K,V> mapper = mapperRegistry.getMapper(keyType, valueType, interfaceType);
      if (mapper != null ){
        this.mapper = mapper;
      }else{
        throw new NoSuchElementException("Key "+interfaceType+" not in registry for type "+keyType+","+valueType);
      }
    }

    @Override
    public final Object getValue(Object key)
    {
      // A key of the wrong type, or a null key (isInstance is false for null), yields null instead
      // of a ClassCastException; for example, a String key against an INode relation returns null.
      if ( keyType.isInstance(key) )
      {
        return mapper.getValue(keyType.cast(key));
      }
      return null;
    }

    @Override
    public final void setValue(Object key, Object value)
    {
      try
      {
        // Both checks must pass for the write to reach the typed mapper. A null or wrongly typed
        // key or value makes the call a silent no-op, so null values can never be stored through
        // this wrapper.
        if ( !keyType.isInstance(key) || !valueType.isInstance(value) )
        {
          return;
        }
      }catch(NoSuchElementException e) {
        throw e;
      }
      mapper.setValue(keyType.cast(key), valueType.cast(value));
    }
  }
}
