/*
 * Chooses the ValueSerializer for a type when GraphML values are read or written. A static map
 * shared by all instances holds fixed serializers for common geometry, JavaFX, style and markup
 * types. A lookup tries an exact match first, then creates and caches serializers for enums, flags
 * enums and simple types. Otherwise it falls back to the first entry registered for a supertype,
 * to an array serializer, or to ValueSerializer.getSerializerFor.
 */
package com.syvoto.yfiles.graphml;

import com.syvoto.yfiles.geometry.InsetsD;
import com.syvoto.yfiles.geometry.InsetsDValueSerializer;
import com.syvoto.yfiles.geometry.PointD;
import com.syvoto.yfiles.geometry.PointDValueSerializer;
import com.syvoto.yfiles.geometry.RectD;
import com.syvoto.yfiles.geometry.RectDValueSerializer;
import com.syvoto.yfiles.geometry.SizeD;
import com.syvoto.yfiles.geometry.SizeDValueSerializer;
import com.syvoto.yfiles.graph.styles.ArrowValueSerializer;
import com.syvoto.yfiles.graph.styles.IArrow;
import com.syvoto.yfiles.markup.primitives.PropertyValueSerializer;
import com.syvoto.yfiles.markup.primitives.TypeValueSerializer;
import com.syvoto.yfiles.utils.FlagsEnum;
import com.syvoto.yfiles.utils.MapExtensions;
import com.syvoto.yfiles.utils.ObjectReference;
import com.syvoto.yfiles.utils.TypeExtensions;
import com.syvoto.yfiles.view.Pen;

import java.lang.reflect.Type;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import javafx.scene.paint.Color;
import javafx.scene.paint.Paint;
import javafx.scene.text.Font;

class DefaultValueSerializerContext implements IValueSerializerContext {

  /**
   * Static, and it grows at runtime as generated serializers are cached, so every context sees the
   * same entries.
   */
  private static final Map<Type, ValueSerializer> serializers = new HashMap<Type, ValueSerializer>();

  static {
    serializers.put(Paint.class, new PaintValueSerializer2());
    serializers.put(Font.class, new FontValueSerializer());
    serializers.put(PointD.class, new PointDValueSerializer());
    serializers.put(URL.class, new UrlValueSerializer());
    serializers.put(RectD.class, new RectDValueSerializer());
    serializers.put(SizeD.class, new SizeDValueSerializer());
    serializers.put(InsetsD.class, new InsetsDValueSerializer());
    serializers.put(Pen.class, new PenValueSerializer2());
    serializers.put(Color.class, new ColorValueSerializer());
    serializers.put(Property.class, new PropertyValueSerializer());
    serializers.put(Class.class, new TypeValueSerializer());
    // Only Color arrays have a registered entry; other arrays get a new serializer on each
    // request.
    serializers.put(Color[].class, new ArrayValueSerializer<Color>(Color.class));
    serializers.put(MarkupExtension.class, new MarkupExtensionValueSerializer());
    serializers.put(IArrow.class, new ArrowValueSerializer());
  }

  public ValueSerializer getValueSerializerFor(Type type) {
    final Class clazz = TypeExtensions.getClassFromType(type);
    ObjectReference<ValueSerializer> reference = new ObjectReference<ValueSerializer>();
    // The exact lookup uses the requested Type, not the class resolved from it.
    if (MapExtensions.tryGetValue(serializers, type, reference)) {
      return reference.value;
    }

    if (clazz.isEnum()) {
      ValueSerializer serializer = new EnumValueSerializer(clazz);
      serializers.put(clazz, serializer);
      return serializer;
    }

    if (FlagsEnum.class.isAssignableFrom(clazz)) {
      ValueSerializer serializer = new FlagsEnumValueSerializer(clazz);
      serializers.put(clazz, serializer);
      return serializer;
    }

    if (!TypeExtensions.isPrimitive(clazz) && clazz != String.class) {
      // The first entry whose registered class is clazz or a supertype of it wins; when several
      // entries qualify, the choice follows HashMap iteration order.
      for (Map.Entry<Type, ValueSerializer> kvp : serializers.entrySet()) {
        if (TypeExtensions.getClassFromType(kvp.getKey()).isAssignableFrom(clazz)) {
          return kvp.getValue();
        }
      }
      if (clazz.isArray()) {
        Class componentType = clazz.getComponentType();
        return new ArrayValueSerializer(componentType);
      }
      if (type == String.class)
        return null;
      else return ValueSerializer.getSerializerFor(type);
    }
    // Reached only for primitives and String, which get a cached SimpleTypeValueSerializer.
    ValueSerializer serializer = new SimpleTypeValueSerializer(clazz);
    serializers.put(clazz, serializer);
    return serializer;
  }

  public final ValueSerializer getValueSerializerFor(Property property) {
    return getValueSerializerFor(property.getType());
  }

  /**
   * Always null: this context offers no services.
   */
  public Object lookup(Class serviceType) {
    return null;
  }

  /**
   * Gets the text that the given text or CDATA node holds.
   */
  static String getTextContent(org.w3c.dom.Node node) {
    return node.getNodeValue();
  }
}
