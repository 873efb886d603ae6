package com.syvoto.yfiles.markup.primitives;

import com.syvoto.yfiles.graphml.IValueSerializerContext;
import com.syvoto.yfiles.graphml.Property;
import com.syvoto.yfiles.graphml.ValueSerializer;
import com.syvoto.yfiles.graphml.XamlHelper;
import com.syvoto.yfiles.utils.Internal;

/**
 * For internal use only.
 * <p>
 * Converts a {@link Property} to the text <code>DeclaringType.Member</code>, with the full name of the
 * declaring type, and such a text back to the property.
 */
@Deprecated
@Internal @XamlHelper
public class PropertyValueSerializer extends ValueSerializer
{
  @Override
  public boolean canConvertToString(Object value, IValueSerializerContext context) {
    return value instanceof Property;
  }

  @Override
  public String convertToString(Object value, IValueSerializerContext context) {
    Property property = (Property) value;
    return property.getDeclaringType().getName() + "." + property.getName();
  }

  @Override
  public boolean canConvertFromString(String text, IValueSerializerContext context) {
    // The member name follows the last dot, so "a.b.Type.MEMBER" names MEMBER of a.b.Type.
    return text != null && text.lastIndexOf('.') > 0 && text.lastIndexOf('.') < text.length() - 1;
  }

  @Override
  public Object convertFromString(String text, IValueSerializerContext context) {
    if (!canConvertFromString(text, context)) {
      throw new IllegalArgumentException("Not a member reference: " + text);
    }
    int dot = text.lastIndexOf('.');
    String typeName = text.substring(0, dot).trim();
    String memberName = text.substring(dot + 1).trim();
    Class type;
    try {
      type = Class.forName(typeName, false, Thread.currentThread().getContextClassLoader());
    } catch (ClassNotFoundException e) {
      throw new IllegalArgumentException("Unknown type " + typeName, e);
    }
    Property property = Property.find(type, memberName);
    if (property == null) {
      throw new IllegalArgumentException("Unknown member " + memberName + " of " + typeName);
    }
    return property;
  }
}
