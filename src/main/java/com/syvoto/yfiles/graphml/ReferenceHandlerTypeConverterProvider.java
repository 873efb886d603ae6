/*
 * Wraps another ITypeConverterProvider and decides, for each property written to GraphML, how its
 * value is written. The value can go inline through the delegate's converter, become a reference
 * through GraphMLReferenceTypeConverter, or be registered as a resource through NullConverter.
 * Reading passes straight to the delegate. Write decisions read the property value by reflection
 * and combine the SCHEMA_LOCATIONS and TOPLEVEL_NAMESPACES serialization properties, the
 * IReferenceHandler and WriteEventDispatcher from the write context, and GraphMLSharingMode
 * annotations. Several branches return null and so offer no converter.
 */
package com.syvoto.yfiles.graphml;

import com.syvoto.util.ILookup;
import com.syvoto.util.LocaleHelper;
import com.syvoto.util.typesystem.ITypeDescriptorContext;
import com.syvoto.util.typesystem.TypeConverter;
import com.syvoto.util.typesystem.TypeExtensions;
import com.syvoto.yfiles.markup.StaticExtension;
import com.syvoto.yfiles.system.LookupExtensions;
import com.syvoto.yfiles.system.PropertyInfoExtensions;

import java.lang.reflect.InvocationTargetException;
import java.util.Locale;

/**
 * Wrapper type converter provider that returns a TypeConverter that references xml elements or properties by id.
 */
final class ReferenceHandlerTypeConverterProvider implements ITypeConverterProvider
{
  /**
   * A type converter that always returns the String response "You should never see me!".
   * However it uses its reference handler to register the converted object as a resource.
   */
  public static class NullConverter extends TypeConverter {
    /**
     * May be null, in which case convertTo registers nothing.
     */
    private final IReferenceHandler referenceHandler;

    /**
     * Creates a new instance using the given reference handler. 
     * @param referenceHandler the reference handler to register any object with.
     */
    public NullConverter(IReferenceHandler referenceHandler) {
      this.referenceHandler = referenceHandler;
    }

    @Override
    public Object convertTo(ITypeDescriptorContext context, Locale locale, Object value, Class destinationType) {
      // Registration needs both a reference handler and an IWriteContext from the descriptor
      // context; otherwise the value only yields the placeholder text.
      if (this.referenceHandler != null) {
        IWriteContext wc = context.lookup(IWriteContext.class);
        if (wc != null) {
          // only add it when the writecontext is present
          referenceHandler.registerResource(wc, value);
        }
      }
      return "You should never see me!";
    }

    @Override
    public boolean canConvertTo(ITypeDescriptorContext context, Class destinationType) {
      // Only String targets are accepted, matching the text that convertTo returns.
      return destinationType == String.class;
    }


  }

  private final ITypeConverterProvider delegate;

  /**
   * Creates a new instance using the given {@link ITypeConverterProvider}.
   * @param delegate The delegate to use for creating type converters.
  */
  public ReferenceHandlerTypeConverterProvider(ITypeConverterProvider delegate) {
    this.delegate = delegate;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public final TypeConverter getTypeConverter(IWriteContext wc, com.syvoto.util.typesystem.PropertyInfo propertyInfo, Object obj, Class destinationType, ITypeDescriptorContext context) 
  {
    // When SCHEMA_LOCATIONS is false, no reference handling applies and the delegate path decides
    // alone.
    if (!(Boolean) wc.getSerializationProperty(Boolean.class, SerializationProperties.SCHEMA_LOCATIONS)) {
      return getDelegateTypeConverter(propertyInfo, destinationType, obj, context, wc);
    }

    final Object propValue;
    try {
      // Reflection failures while reading the property abort writing as a RuntimeException.
      propValue = PropertyInfoExtensions.getValue(propertyInfo, obj);
    } catch (InvocationTargetException e) {
      throw new RuntimeException(e);
    } catch (IllegalAccessException e) {
      throw new RuntimeException(e);
    }

    // rh is used without a null check in every later branch, so the write context must supply an
    // IReferenceHandler.
    IReferenceHandler rh = LookupExtensions.safeGet(IReferenceHandler.class, (ILookup) wc);
    // With TOPLEVEL_NAMESPACES equal to 2, the existing handle alone decides. No handle means the
    // value is written inline. An INTERNAL handle for a value the dispatcher shares is also
    // written inline, and every other handle becomes a reference.
    if (((Integer) wc.getSerializationProperty(Integer.class, SerializationProperties.TOPLEVEL_NAMESPACES)).intValue() == 2)
    {
      WriteEventDispatcher wed = wc.lookup(WriteEventDispatcher.class);
      IReferenceHandle refHandle = rh.getHandle(wc, propValue);
      if (refHandle != null) {
        if (wed != null && wed.shouldShare(propValue)) {
          if (GraphMLReferenceType.INTERNAL.equals(refHandle.getReferenceType())) {
            return getDelegateTypeConverter(propertyInfo, destinationType, obj, context, wc);
          }
          // force reference
          return createReferenceConverter(refHandle);
        }
        return createReferenceConverter(refHandle);
      } else {
        // no handle for the value
        return getDelegateTypeConverter(propertyInfo, destinationType, obj, context, wc);
      }
    }  else {
      // isReferenceByProperty checks whether the value is written by value or property instead of by reference
      if (isReferenceByProperty(wc, propertyInfo, propValue)) {
        // Example: for an int property, isReferenceByProperty is true at once, and the delegate's
        // converter is returned unless it is one-way to String.
        TypeConverter converter = getDelegateTypeConverter(propertyInfo, destinationType, obj, context, wc);
        // a converter that can convert to String but not back from it cannot be used here
        if (converter != null && converter.canConvertTo(context, destinationType) && destinationType == String.class && !converter.canConvertFrom(destinationType)) {
          return null;
        }
        return converter;
      }

      // Values that the reference handler reports as new internal resources are written inline
      // only if the delegate can convert them and isReferenceByValue accepts the converted result;
      // every other case in this branch returns null.
      if (rh.isNewInternalResource(wc, propValue)) {
        TypeConverter converter = getDelegateTypeConverter(propertyInfo, destinationType, obj, context, wc);
        // only when the converter is there and can convert to the destination type AND can convert from the destinationType
        if (converter != null && converter.canConvertTo(context, destinationType)) {
          if (destinationType == String.class && !converter.canConvertFrom(destinationType)) {
            return null;
          }
          // The value is converted once with the invariant locale only to inspect the result; that
          // converted object is then discarded.
          if (isReferenceByValue(wc, propValue, converter.convertTo(context, LocaleHelper.getInvariantLocale(), propValue, destinationType))) {
            return converter;
          } else {
            return null;
          }
        }
        return null;
      }

      // Values that are neither written by property nor new internal resources get a
      // NullConverter, which registers them with the reference handler and writes only placeholder
      // text.
      return new NullConverter(rh);
    }
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public final TypeConverter getTypeConverter(IParseContext pc, com.syvoto.util.typesystem.PropertyInfo propertyInfo, Object obj, Class destinationType, ITypeDescriptorContext context) {
    // Parsing bypasses all reference logic and uses the delegate's converter unchanged.
    return delegate.getTypeConverter(pc, propertyInfo, obj, destinationType, context);
  }

  private TypeConverter createReferenceConverter(IReferenceHandle refHandle) {
    return new GraphMLReferenceTypeConverter(refHandle);
  }

  /**
   * Checks whether the given property value should be written by value or property rather than by reference.
   * The GraphMLSharingMode of the property supersedes the other checks.
   *
   * @param wc The write context which might contain the writeevent dispatcher that checks whether the given object can be shared.
   * @param propertyInfo the declaration site info for the property
   * @param propValue the value to check
   * @return <code>true</code> if the value should be written by value or property,
   * <code>false</code> if it should be written by reference.
   */
  private boolean isReferenceByProperty(IWriteContext wc, com.syvoto.util.typesystem.PropertyInfo propertyInfo, Object propValue) {
    // propValue must not be null, because its class is read first.
    Class propType = propValue.getClass();
    if (TypeExtensions.isPrimitive(propType) || propValue instanceof String) {
      // this is always encoded by property or by value
      return true;
    }

    // An explicit NEVER or ALWAYS sharing mode on the property decides before the dispatcher is
    // asked; other modes fall through.
    GraphML graphML = GraphML.Extensions.getPropertyAnnotation(propertyInfo);
    if (graphML != null) {
      if (GraphMLSharingMode.NEVER.equals(graphML.shareable())) {
        return true;
      } else if (GraphMLSharingMode.ALWAYS.equals(graphML.shareable()))
      {
        return false;
      }
    }

    WriteEventDispatcher wed = wc.lookup(WriteEventDispatcher.class);
    // A value the dispatcher shares counts as written by value. The delegate path then serves it,
    // and getDelegateTypeConverter may hand it the singleton converter.
    if (wed != null && wed.shouldShare(propValue)) {
      return true;
    }

    // value types are never written by reference
    return TypeExtensions.isValueType(propType);
  }

  /**
   * Checks whether the given object should be written by its converted value.
   * The GraphMLSharingMode of the converted value's type supersedes the other checks.
   *
   * @param wc The write context which might contain the writeevent dispatcher that checks whether the given object can be shared.
   * @param propValue the value to check
   * @param converted the result of the converter that may be static
   * @return <code>true</code> if the converted value should be written,
   * <code>false</code> if it should be written by reference.
   */
  private boolean isReferenceByValue(IWriteContext wc, Object propValue, Object converted) {
    // converted must not be null, because its class is read below whenever it is neither a
    // StaticExtension nor a String.
    if (converted instanceof StaticExtension || converted instanceof String) {
      // static extensions and strings are written inline
      return true;
    }

    // The annotation comes from the converted object's class, not from the property as in
    // isReferenceByProperty.
    GraphML graphML = GraphML.Extensions.getTypeAnnotation(converted.getClass());
    if (graphML != null) {
      if (GraphMLSharingMode.NEVER.equals(graphML.shareable())) {
        return true;
      } else if (GraphMLSharingMode.ALWAYS.equals(graphML.shareable())) {
        return false;
      }
    }

    // As in isReferenceByProperty, a value the dispatcher shares is written in its converted form.
    WriteEventDispatcher wed = wc.lookup(WriteEventDispatcher.class);
    if (wed != null && wed.shouldShare(propValue))
    {
      return true;
    }

    return converted instanceof StaticExtension;
  }

  /**
   * Core logic which extracts converter from delegate.
   * @param propertyInfo the property info for which a converter is requested for.
   * @param destinationType the destination type
   * @param obj the object that contains the property value
   * @param context the typedescriptorcontext
   * @param wc the current write context
   * @return the converter for that property
   */
  private TypeConverter getDelegateTypeConverter(com.syvoto.util.typesystem.PropertyInfo propertyInfo, Class destinationType, Object obj, ITypeDescriptorContext context, IWriteContext wc) {
    // Same SCHEMA_LOCATIONS gate as in getTypeConverter: when it is off, the delegate is used
    // directly and the value is never read.
    if (!(Boolean) wc.getSerializationProperty(Boolean.class, SerializationProperties.SCHEMA_LOCATIONS)) {
      return delegate.getTypeConverter(wc, propertyInfo, obj, destinationType, context);
    }
    // shared values use the singleton converter if it can handle the destination type
    WriteEventDispatcher wed = wc.lookup(WriteEventDispatcher.class);
    final Object propValue;
    try {
      propValue = PropertyInfoExtensions.getValue(propertyInfo, obj);
    } catch (InvocationTargetException e) {
      throw new RuntimeException(e);
    } catch (IllegalAccessException e) {
      throw new RuntimeException(e);
    }

    // A shared value gets a new SingletonTypeConverter when that converter can produce the
    // destination type; otherwise the delegate's converter is used.
    if (wed != null && wed.shouldShare(propValue))
    {
      GraphMLIOHandler.SingletonTypeConverter singletonTypeConverter = new GraphMLIOHandler.SingletonTypeConverter();
      if (singletonTypeConverter.canConvertTo(context, destinationType))
      {
        return singletonTypeConverter;
      }
    }

    return delegate.getTypeConverter(wc, propertyInfo, obj, destinationType, context);
  }
}
