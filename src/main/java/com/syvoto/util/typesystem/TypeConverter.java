/*
 * Serves as the base converter between a type and other representations, chiefly strings. Its
 * default conversion from other types supports nothing, and its default conversion to other types
 * supports only String, via toString(). The convenience overloads all lead into the
 * context-and-locale forms, filling in the invariant locale, so a subclass only needs to override
 * those forms. Instances are found through getConverter, which uses TypeDescriptor's per-class
 * cache.
 */
package com.syvoto.util.typesystem;

import com.syvoto.util.LocaleHelper;

import java.util.Locale;

/**
 * Class that supports converting an object from one type to another.
 */
public class TypeConverter {
    /**
     * Goes through TypeDescriptor, so the same converter instance comes back for a class each
     * time, and the result may be null.
     */
    public static final TypeConverter getConverter(Class objectType) {
        return TypeDescriptor.getConverter(objectType);
    }

    /**
     * Converts the given string to the converter's native type using the invariant locale.
     */
    public Object convertFrom(String value) {
        // Uses a null context and the invariant locale; on this base class the call ends in
        // UnsupportedOperationException.
        return convertFrom(null, LocaleHelper.getInvariantLocale(), value);
    }

    /**
     * Returns whether this converter can convert an object of the given type to its native type,
     * using the specified context.
     *
     * @param context A type descriptor through which additional context can be provided.
     * @param sourceType The {@link Class} to convert from.
     */
    public boolean canConvertFrom(ITypeDescriptorContext context, Class sourceType) {
        // The base converter rejects every source type.
        return false;
    }

    /**
     * Returns whether this converter can convert an object of the given type to its native type.
     *
     * @param sourceType The {@link Class} to convert from.
     */
    public boolean canConvertFrom(Class sourceType) {
        return canConvertFrom(null, sourceType);
    }

    /**
     * Returns whether this converter can convert an object to the given type,
     * using the specified context.
     *
     * @param context A type descriptor through which additional context can be provided.
     * @param destinationType The {@link Class} to convert to.
     */
    public boolean canConvertTo(ITypeDescriptorContext context, Class destinationType) {
        // The context is dropped and the one-argument form decides, so a subclass that overrides
        // only the one-argument form changes both answers.
        return canConvertTo(destinationType);
    }

    /**
     * Returns whether this converter can convert an object to the given type.
     *
     * @param destinationType The {@link Class} to convert to.
     */
    public boolean canConvertTo(Class destinationType) {
        return destinationType.equals(String.class);
    }

    /**
     * Converts the given value object to the converter's native type
     * using the given culture and context information.
     *
     * @param context A type descriptor through which additional context can be provided.
     * @param culture The currently active culture.
     * @param value The to be converted value.
     */
    public Object convertFrom(ITypeDescriptorContext context, Locale culture, Object value) {
        throw new UnsupportedOperationException();
    }

    /**
     * Converts the given value object to the given target type
     * using the given culture and context information.
     *
     * @param context A type descriptor through which additional context can be provided.
     * @param culture The currently active culture.
     * @param value The to be converted value.
     * @param targetType The type that should be supported.
     */
    public Object convertTo(ITypeDescriptorContext context, Locale culture, Object value, Class targetType) {
        // A String target yields value.toString(), and any other target yields null; asking for
        // Integer.class, for example, returns null.
        return targetType == String.class ? value.toString() : null;
    }

    /**
     * Converts the given object to a string representation using the invariant locale.
     *
     * @param value The to be converted value.
     */
    public String convertToString(Object value) {
        return convertToInvariantString(null, value);
    }

    /**
     * Converts the given object to a string representation using the invariant locale.
     *
     * @param context A type descriptor through which additional context can be provided.
     * @param value The to be converted value.
     */
    public String convertToInvariantString(ITypeDescriptorContext context, Object value) {
        // All string output leads into the four-argument convertTo with String.class, so the cast
        // holds whenever that override returns a string.
        return (String) convertTo(context, LocaleHelper.getInvariantLocale(), value, String.class);
    }

    /**
     * Converts the given value to the converter's native type using the invariant locale.
     *
     * @param context A type descriptor through which additional context can be provided.
     * @param value The to be converted value.
     */
    public final Object convertFromInvariantString(ITypeDescriptorContext context, Object value) {
        // Final, and the value is passed on unchanged; it need not be a String.
        return convertFrom(context, LocaleHelper.getInvariantLocale(), value);
    }
}
