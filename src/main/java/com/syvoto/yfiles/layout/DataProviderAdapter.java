/*
 * Lets a typed mapper answer untyped data-provider lookups. Each getter first unwraps layout graph
 * wrappers to the underlying item and checks it against the key class. It then reads the mapper
 * and converts the result. When the key or the value type does not fit, it yields null, 0 or false
 * instead of failing.
 */
package com.syvoto.yfiles.layout;

import com.syvoto.yfiles.algorithms.IDataProvider;
import com.syvoto.yfiles.graph.IMapper;

public class DataProviderAdapter<TKey, TValue> implements IDataProvider
{
	private final Class<TKey> keyClass;
	/**
	 * Package-visible so that the writing subclass stores through this same mapper.
	 */
	final IMapper<TKey, TValue> mapper;

	public DataProviderAdapter(Class<TKey> keyClass, IMapper<TKey, TValue> wrappedMapper)
	{
		super();
		this.keyClass = keyClass;
		mapper = wrappedMapper;
	}

  @Override
	public final Object get(Object key)
	{
		Object mapperKey = unwrap(key);
		// A key of the wrong class, including null, is never passed to the mapper.
		if(keyClass.isInstance(mapperKey))
			return mapper.getValue((TKey)mapperKey);
    else
			return null;
	}

	public final int getInt(Object key)
	{
		Object mapperKey = unwrap(key);
		if(keyClass.isInstance(mapperKey))
		{
			Object value = mapper.getValue((TKey)mapperKey);
			if(value instanceof Number)
				return ((Number)value).intValue();
      else
				return 0;
		}
    else
			return 0;
	}

	public final double getDouble(Object key)
	{
		Object mapperKey = unwrap(key);
		if(keyClass.isInstance(mapperKey))
		{
			Object value = mapper.getValue((TKey)mapperKey);
			if(value instanceof Number)
				return ((Number)value).doubleValue();
      else
				return 0;
		}
    else
			return 0;
	}

	public final boolean getBool(Object key)
	{
		Object mapperKey = unwrap(key);
		if(keyClass.isInstance(mapperKey))
		{
			Object value = mapper.getValue((TKey)mapperKey);
			// Only an actual Boolean counts, so a stored number such as 1 reads as false.
			if(value instanceof Boolean)
				return ((Boolean)value).booleanValue();
      else
				return false;
		}
    else
			return false;
	}

	// Replaces layout graph wrappers by the items they wrap.
	private static Object unwrap(Object key)
	{
		// A key wrapper yields its wrapped key directly. An item wrapper is replaced by its item,
		// and any other object is used as it is.
		if(key instanceof LayoutGraphAdapter.KeyWrapper)
			return ((LayoutGraphAdapter.KeyWrapper)key).getWrappedKey();
		if(key instanceof LayoutGraphAdapter.ItemWrapper)
			key = ((LayoutGraphAdapter.ItemWrapper)key).getWrappedItem();
		return key;
	}
}
