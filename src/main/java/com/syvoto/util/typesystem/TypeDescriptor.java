/*
 * Finds, creates and caches converters by type, and lists an object's properties. A converter
 * lookup first checks a static cache. On a miss it looks for a TypeConverter annotation on the
 * type and instantiates the converter class that annotation names. Otherwise it picks a built-in
 * converter from the exact class: primitives, strings and enums, Paint, Font, Color or Pen. Each
 * result is stored in the cache, including null for unsupported types. The nested converters
 * handle fonts with their own semicolon-separated text form and delegate paints, colors and pens
 * to value serializers.
 */
package com.syvoto.util.typesystem;

import com.syvoto.util.Activator;
import com.syvoto.util.Bridge;
import com.syvoto.util.CollectionExtensions;
import com.syvoto.util.MapExtensions;
import com.syvoto.util.ObjectReference;
import com.syvoto.yfiles.system.ColorValueSerializer;
import com.syvoto.yfiles.system.MarkupExtension;
import com.syvoto.yfiles.system.PaintValueSerializer;
import com.syvoto.yfiles.system.Pen;
import com.syvoto.yfiles.system.PenValueSerializer;
import com.syvoto.yfiles.system.ValueSerializer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

import javafx.scene.paint.Color;
import javafx.scene.paint.Paint;
import javafx.scene.text.Font;
import javafx.scene.text.FontPosture;
import javafx.scene.text.FontWeight;

/**
 * A class that provides reflection information about arbitrary types.
 */
public final class TypeDescriptor {
    private TypeDescriptor() {
    }

    /**
     * Gets a type converter that can convert the given object to another type.
     *
     * @param instance The instance.
     * @return The converter object, or null if no converter exists.
     */
    public static final TypeConverter getConverter(Object instance) {
        // The instance must be non-null, and its runtime class decides the converter; a Color
        // instance, for example, resolves to ColorConverter.
        return getConverter(instance.getClass());
    }

    /**
     * Gets a type converter for an object.
     *
     * @param instance          The instance.
     * @param ignoreAnnotations Currently ignored.
     * @return The converter object, or null if no converter exists.
     */
    public static final TypeConverter getConverter(Object instance, boolean ignoreAnnotations) {
        // ignoreAnnotations has no effect, so this behaves exactly like the one-argument form.
        return getConverter(instance.getClass());
    }

    /**
     * Gets a collection of the properties of an instance.
     *
     * @param instance The object.
     * @return A collection of the properties of an instance.
     */
    public static final ArrayList<PropertyInfo> getProperties(Object instance) {
        ArrayList<PropertyInfo> props = new ArrayList<PropertyInfo>();
        // A null instance yields an empty list instead of an exception.
        if (instance != null) {
            CollectionExtensions.addAll(props, Bridge.<PropertyInfo>wrapIterable(TypeExtensions.getProperties(instance.getClass())));
        }
        return props;
    }


    /**
     * A static cache shared by all callers; entries are never removed, and null results from
     * createConverter are stored as well.
     */
    private static final HashMap<Class, TypeConverter> convertersByType = new HashMap<Class, TypeConverter>();

    public static final TypeConverter getConverter(Class type) {
        ObjectReference<TypeConverter> realConverter = new ObjectReference<TypeConverter>();
        // On a hit the cached converter is returned without searching annotations again.
        if (MapExtensions.tryGetValue(convertersByType, type, realConverter)) {
            return realConverter.value;
        }

        // search annotation
        com.syvoto.util.annotation.TypeConverter[] anns = TypeExtensions.getCustomAnnotations(type, com.syvoto.util.annotation.TypeConverter.class, true);
        // Annotations are searched with inherit set to true. The first annotation found wins
        // because the loop returns at once, and Activator creates a new instance of the converter
        // class it names.
        for (com.syvoto.util.annotation.TypeConverter a : anns) {
            TypeConverter converter = Activator.newInstance(a.value());
            convertersByType.put(type, converter);
            return converter;
        }

        TypeConverter converter = createConverter(type);
        convertersByType.put(type, converter);
        return converter;
    }

    private static final TypeConverter createConverter(Class type) {
        // Matches use exact classes, so a subclass fails here; LinearGradient, for example, is not
        // == Paint.class and gets no converter unless it is annotated.
        if (TypeExtensions.isPrimitive(type) || type == String.class || type.isEnum()) {
            return new ConvertibleConverter(type);
        }
        if (type == Paint.class) {
            return new SerializerConverter(new PaintValueSerializer());
        }
        if (type == Font.class) {
            return new FontConverter();
        }
        if (type == Color.class) {
            return new ColorConverter();
        }
        if (type == Pen.class) {
            return new SerializerConverter(new PenValueSerializer());
        }
        // Unsupported types get no converter, and the caller still stores this null in the cache.
        return null;
    }

    /**
     * Converts fonts to and from the text form "family;size;style" and can also turn a font into a
     * FontExtension for markup.
     */
    private static class FontConverter extends TypeConverter {
        @Override
        public boolean canConvertTo(ITypeDescriptorContext context, Class destinationType) {
            return destinationType == MarkupExtension.class || destinationType == String.class;
        }

        @Override
        public Object convertTo(ITypeDescriptorContext context, Locale culture, Object value, Class targetType) {
            if (targetType == MarkupExtension.class) {
                return new FontExtension((Font) value);
            }
            if (targetType == String.class) {
                Font f = (Font) value;
                // Produces the same three-part form that convertFrom reads; a 14 point Arial font,
                // for example, starts "Arial;14.0;" and is followed by its style text.
                return f.getFamily() + ";" + f.getSize() + ";" + f.getStyle();
            }
            return super.convertTo(context, culture, value, targetType);
        }

        @Override
        public boolean canConvertFrom(ITypeDescriptorContext context, Class sourceType) {
            return sourceType == String.class;
        }

        @Override
        public Object convertFrom(ITypeDescriptorContext context, Locale culture, Object value) {
            String strVal = (String) value;
            String[] values = strVal.split(";");
            // split drops trailing empty parts, so a string made only of semicolons has no parts
            // and is rejected.
            if (values.length == 0) {
                throw new IllegalArgumentException("Cannot create a font from " + strVal);
            }
            String fontFamily = values[0];
            double size = 12.0;
            if (values.length > 1) {
                try {
                    // A size that does not parse keeps the default of 12.0 without an error;
                    // "Arial;big", for example, gives 12 point Arial.
                    size = Double.parseDouble(values[1]);
                } catch (NumberFormatException e) {
                    // ignore
                }
            }

            FontWeight weight = FontWeight.NORMAL;
            FontPosture posture = FontPosture.REGULAR;
            if (values.length > 2) {
                String styleStr = values[2];
                String[] split = styleStr.split(" ");
                // Each space-separated token is tried as both a weight and a posture, and later
                // non-default tokens override earlier ones; "Arial;14;Bold Italic", for example,
                // gives BOLD, ITALIC and size 14.
                for (String s : split) {
                    FontWeight w = FontWeight.findByName(s);
                    if (w != null && w != FontWeight.NORMAL) {
                        weight = w;
                    }
                    FontPosture p = FontPosture.findByName(s);
                    if (p != null && p != FontPosture.REGULAR) {
                        posture = p;
                    }
                }
            }
            return Font.font(fontFamily, weight, posture, size);
        }
    }

    /**
     * Adds MarkupExtension as a target to the serializer-based string conversion.
     */
    private static class ColorConverter extends SerializerConverter {

        public ColorConverter() {
            super(new ColorValueSerializer());
        }

        @Override
        public boolean canConvertTo(ITypeDescriptorContext context, Class destinationType) {
            return destinationType == MarkupExtension.class || super.canConvertTo(context, destinationType);
        }

        @Override
        public Object convertTo(ITypeDescriptorContext context, Locale culture, Object value, Class targetType) {
            if (targetType == String.class) {
                return serializer.convertToString(value, null);
            }
            if (targetType == MarkupExtension.class) {
                Color c = (Color) value;
                final String input = serializer.convertToString(c, null);
                // The extension is built from the serializer's string, so the markup carries the
                // same text as the plain string form.
                return new ColorExtension(input);
            }
            return super.convertTo(context, culture, value, targetType);
        }
    }

    /**
     * Adapts a ValueSerializer to the converter interface, using it for both directions of string
     * conversion.
     */
    private static class SerializerConverter extends TypeConverter {
        protected final ValueSerializer serializer;

        public SerializerConverter(ValueSerializer serializer) {
            this.serializer = serializer;
        }

        @Override
        public boolean canConvertFrom(ITypeDescriptorContext context, Class sourceType) {
            // Accepts only String sources, and only when the serializer reports that it can read
            // strings.
            return sourceType == String.class && serializer.canConvertFromString("", null);
        }

        @Override
        public boolean canConvertTo(ITypeDescriptorContext context, Class destinationType) {
            return destinationType == String.class;
        }

        @Override
        public Object convertFrom(ITypeDescriptorContext context, Locale culture, Object value) {
            return serializer.convertFromString((String) value, null);
        }

        @Override
        public Object convertTo(ITypeDescriptorContext context, Locale culture, Object value, Class targetType) {
            // targetType is ignored and a string is always returned, so ColorConverter's fallback
            // to this method also yields a string for other targets.
            return serializer.convertToString(value, null);
        }
    }
}
