/*
 * Collects parsed GraphML data values into an IMapper keyed by the parsed item, overriding the
 * base class's setValue so every value lands in the mapper. applyDefault decides whether a key's
 * default value still has to be applied. It always delegates when overriding is enabled or no
 * default exists; otherwise it delegates only when the mapper's current entry differs from the
 * default. The mapper starts as a DictionaryMapper and can be replaced, but never with null.
 */
package com.syvoto.yfiles.graphml;

import com.syvoto.util.DefaultValue;
import com.syvoto.util.ObjectExtensions;
import com.syvoto.yfiles.model.DictionaryMapper;
import com.syvoto.yfiles.model.IMapper;

/**
 * Abstract representation of an <code>IInputHandler</code>.
 * The content of the <code>data</code> element is stored in a mapper which is a <code>DictionaryMapper</code> by default.
 * It may be exchanged by setting the <code>Mapper</code> property.
 * @param <TKey> the type of tag to be constructed by the subclass. E.g. <code>IEdge</code>
 * @param <TData> the type of value that will be stored in the mapper
 */
public abstract class AbstractMapperInputHandler<TKey, TData>  extends AbstractInputHandler<TKey,TData> {

	/**
	 * Kept so applyDefault can test the current object's type at run time, since TKey itself is
	 * erased.
	 */
	private final Class<TKey> keyClass;
	private IMapper<TKey, TData> mapper = new DictionaryMapper<TKey,TData>();
	private boolean defaultValueOverridingEnabled;

	/**
	 * Protected Ctor
	 * @param keyhClass
	 */
	protected AbstractMapperInputHandler(Class<TKey> keyhClass) {
		super(keyhClass);
		this.keyClass = keyhClass;
	}

  protected AbstractMapperInputHandler(Class<TKey> keyClass, ParsePrecedence precedence) {
	super(keyClass, precedence);
       this.keyClass = keyClass;}

	/**
	 * Gets the mapper used to store the mapping of keys to data values.
	 *  @return the mapper, which is a <code>DictionaryMapper</code> by default
	 */
	public final IMapper<TKey, TData> getMapper() {
		return mapper;
	}

	/**
	 * Sets the mapper used to store the mapping of keys to data values.
	 * @param value the new mapper, must not be <code>null</code>
	 */
	public final void setMapper(IMapper<TKey, TData> value) {
		// Rejecting null lets setValue and applyDefault use the mapper without further checks.
		if (value == null) {throw new NullPointerException();}
		mapper = value;
	}

	/**
	 * Indicates whether the default value overrides whatever is in the mapper.
	 * @return <code>true</code> if the default value overrides
	 */
	public final boolean isDefaultValueOverridingEnabled(){ return defaultValueOverridingEnabled;}
	/**
	 * Sets the indication whether the default value overrides whatever is in the mapper.
	 *  @param value <code>true</code> if the default value overrides
	 */
	public final void setDefaultValueOverridingEnabled(boolean value){ defaultValueOverridingEnabled = value;}

	@Override
	protected void setValue(IParseContext context, TKey id, TData value) {
		mapper.setItem(id, value);
	}

	@Override
	public void applyDefault(IParseContext context) {
		// unless overriding is enabled, skip if the mapper already holds the default value
		if (isDefaultValueOverridingEnabled() || !isDefaultExisting()) {
				super.applyDefault(context);
		} else {
			// The current object is used as the lookup key only when it is an instance of the key
			// class; otherwise the entry stored under DefaultValue.of(keyClass) is compared
			// instead.
			if (keyClass.isInstance(context.getCurrentObject())) {
				TKey currentKey=(TKey)context.getCurrentObject();
				// For example, if the mapper already maps the current node to a value equal to the
				// default, the base default handling is skipped; any other stored value, or none,
				// lets it run.
				if (!ObjectExtensions.equals(mapper.getItem(currentKey),getDefaultValue())) {
					super.applyDefault(context);
				}
			} else {
				if (!ObjectExtensions.equals(mapper.getItem(DefaultValue.of(keyClass)),getDefaultValue())) {
					super.applyDefault(context);
				}
			}
		}
	}
}
