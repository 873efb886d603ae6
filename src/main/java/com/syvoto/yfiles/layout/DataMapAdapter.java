/*
 * Extends the read-only adapter with writes into the same wrapped mapper. A value is passed on
 * only when both the key and the value are instances of the classes given at construction.
 */
package com.syvoto.yfiles.layout;

import com.syvoto.yfiles.algorithms.IDataMap;
import com.syvoto.yfiles.graph.IMapper;

public class DataMapAdapter<TKey, TValue> extends DataProviderAdapter<TKey, TValue> implements IDataMap
{
	private final Class<TKey> keyClass2;
	private final Class<TValue> valueClass;

	public DataMapAdapter(Class<TKey> keyClass, Class<TValue> valueClass, IMapper<TKey, TValue> wrappedMapper)
	{
		super(keyClass, wrappedMapper);
		keyClass2 = keyClass;
		this.valueClass = valueClass;
	}

  @Override
  public final void set(Object key, Object value)
	{
		// A mismatched key or value is dropped without error. For example, setInt boxes its
		// argument to Integer, so with a valueClass of Double the call stores nothing.
		if(keyClass2.isInstance(key) && valueClass.isInstance(value))
			mapper.setValue((TKey)key, (TValue)value);
	}

	public final void setInt(Object key, int value)
	{
		set(key, value);
	}

	public final void setDouble(Object key, double value)
	{
		set(key, value);
	}

	public final void setBool(Object key, boolean value)
	{
		set(key, value);
	}
}
