/*
 * Turns strings into values of one simple type fixed at construction, and enum values back into
 * their constant names, passing whatever it does not handle itself to the base TypeConverter.
 * convertFrom returns null and instances of the type unchanged, then picks a branch by the target
 * type.
 */
package com.syvoto.util.typesystem;

import java.util.Locale;

/**
 * Converts values of the simple types, primitives and their wrappers, strings and enums, to and from
 * strings.
 */
class ConvertibleConverter extends TypeConverter {
    private final Class type;

    /**
     * Creates a converter for the given simple type.
     */
    ConvertibleConverter(Class type) {
        this.type = type;
    }

    @Override
    public boolean canConvertFrom(ITypeDescriptorContext context, Class sourceType) {
        return sourceType == String.class || sourceType == type;
    }

    /**
     * Reads the string as a value of the type; numbers are read without regard to the culture.
     * @throws IllegalArgumentException if the string is no value of the type.
     */
    @Override
    public Object convertFrom(ITypeDescriptorContext context, Locale culture, Object value) {
        if (value == null || type.isInstance(value)) {
            return value;
        }
        if (!(value instanceof String)) {
            return super.convertFrom(context, culture, value);
        }
        String s = ((String) value).trim();
        // Strings are returned untrimmed; only the other branches use the trimmed text.
        if (type == String.class) {
            return value;
        }
        if (type.isEnum()) {
            for (Object constant : type.getEnumConstants()) {
                // Matching ignores case, so " red " finds a constant named RED after trimming.
                if (((Enum) constant).name().equalsIgnoreCase(s)) {
                    return constant;
                }
            }
            throw new IllegalArgumentException("No constant " + s + " in " + type.getName());
        }
        if (type == boolean.class || type == Boolean.class) {
            if ("true".equalsIgnoreCase(s)) {
                return Boolean.TRUE;
            }
            if ("false".equalsIgnoreCase(s)) {
                return Boolean.FALSE;
            }
            throw new IllegalArgumentException("Not a boolean: " + s);
        }
        if (type == char.class || type == Character.class) {
            // Checks the untrimmed string, so " a" is rejected even though trimming would leave
            // one character.
            if (((String) value).length() != 1) {
                throw new IllegalArgumentException("Not a single character: " + value);
            }
            return ((String) value).charAt(0);
        }
        // Each numeric branch parses the trimmed text with valueOf, which throws
        // NumberFormatException, a subclass of IllegalArgumentException, on malformed or
        // out-of-range text, such as "300" for byte.
        if (type == int.class || type == Integer.class) {
            return Integer.valueOf(s);
        }
        if (type == long.class || type == Long.class) {
            return Long.valueOf(s);
        }
        if (type == short.class || type == Short.class) {
            return Short.valueOf(s);
        }
        if (type == byte.class || type == Byte.class) {
            return Byte.valueOf(s);
        }
        if (type == float.class || type == Float.class) {
            return Float.valueOf(s);
        }
        if (type == double.class || type == Double.class) {
            return Double.valueOf(s);
        }
        // Types outside the listed ones fall back to the base conversion.
        return super.convertFrom(context, culture, value);
    }

    @Override
    public Object convertTo(ITypeDescriptorContext context, Locale culture, Object value, Class targetType) {
        // Enums are written by name, the same form the enum branch above reads back.
        if (targetType == String.class && value instanceof Enum) {
            return ((Enum) value).name();
        }
        return super.convertTo(context, culture, value, targetType);
    }
}
