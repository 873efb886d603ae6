package com.syvoto.yfiles.graphml;

import com.syvoto.util.typesystem.PropertyInfo;
import com.syvoto.util.typesystem.TypeConverter;
import com.syvoto.util.typesystem.TypeDescriptor;
import com.syvoto.util.typesystem.TypeExtensions;

import java.lang.reflect.InvocationTargetException;

import org.w3c.dom.Attr;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/**
 * Reads an object from its XAML element: the element names the type, which the context's
 * {@link IXamlTypeMapper} finds and which is created with its constructor without parameters.
 * Attributes without namespace set the properties of the same name, or of the name their
 * {@link GraphML} annotation gives; child elements named <code>Type.Property</code> set that
 * property to the object or text they hold, and other child elements set the type's content
 * property. A {@link MarkupExtension} that is read provides the value that is returned in its
 * place.
 */
final class XamlReader {
  XamlReader() {
  }

  /**
   * Reads the object the node describes.
   * @param context the context of the read
   * @param node the element of the object
   * @return the object
   * @throws DeserializationNotSupportedException if the node is no element, its type cannot be
   * found or created, or a property cannot be set
   */
  final Object deserialize(IParseContext context, Node node) throws DeserializationNotSupportedException {
    if (!(node instanceof Element)) {
      throw new DeserializationNotSupportedException("Only elements describe objects: " + node);
    }
    Element element = (Element) node;
    Class type = getType(context, element);
    Object instance = createInstance(type);
    NamedNodeMap attributes = element.getAttributes();
    for (int i = 0; i < attributes.getLength(); i++) {
      Attr attribute = (Attr) attributes.item(i);
      if (attribute.getNamespaceURI() == null && !"xmlns".equals(attribute.getName())) {
        PropertyInfo property = getProperty(type, attribute.getName());
        setValue(property, instance, convert(property.getPropertyType(), attribute.getValue()));
      }
    }
    for (Node child = element.getFirstChild(); child != null; child = child.getNextSibling()) {
      if (!(child instanceof Element)) {
        continue;
      }
      Element childElement = (Element) child;
      String localName = childElement.getLocalName();
      int dot = localName.indexOf('.');
      if (dot >= 0) {
        PropertyInfo property = getProperty(type, localName.substring(dot + 1));
        setValue(property, instance, readPropertyValue(context, property, childElement));
      } else {
        GraphML annotation = GraphML.Extensions.getTypeAnnotation(type);
        if (annotation == null || annotation.contentProperty().isEmpty()) {
          throw new DeserializationNotSupportedException(type.getName() + " has no content property for " + localName);
        }
        PropertyInfo property = getProperty(type, annotation.contentProperty());
        setValue(property, instance, deserialize(context, childElement));
      }
    }
    if (instance instanceof MarkupExtension) {
      return ((MarkupExtension) instance).provideValue(context);
    }
    return instance;
  }

  private Object readPropertyValue(IParseContext context, PropertyInfo property, Element propertyElement)
      throws DeserializationNotSupportedException {
    for (Node child = propertyElement.getFirstChild(); child != null; child = child.getNextSibling()) {
      if (child instanceof Element) {
        return deserialize(context, child);
      }
    }
    return convert(property.getPropertyType(), propertyElement.getTextContent().trim());
  }

  private static Class getType(IParseContext context, Element element) throws DeserializationNotSupportedException {
    IXamlTypeMapper typeMapper = context.lookup(IXamlTypeMapper.class);
    if (typeMapper == null) {
      throw new DeserializationNotSupportedException("No type mapper to find the type of " + element.getTagName());
    }
    Class type = typeMapper.getType(element.getNamespaceURI(), element.getLocalName());
    if (type == null) {
      throw new DeserializationNotSupportedException("Unknown type " + element.getLocalName() + " in namespace "
          + element.getNamespaceURI());
    }
    return type;
  }

  private static Object createInstance(Class type) throws DeserializationNotSupportedException {
    try {
      return type.getDeclaredConstructor().newInstance();
    } catch (NoSuchMethodException | InstantiationException | IllegalAccessException e) {
      throw notSupported("Unable to create an instance of " + type.getName(), e);
    } catch (InvocationTargetException e) {
      throw notSupported("Unable to create an instance of " + type.getName(), e.getCause());
    }
  }

  private PropertyInfo getProperty(Class type, String name) throws DeserializationNotSupportedException {
    PropertyNameFilter filter = new PropertyNameFilter(this, name);
    for (PropertyInfo property : TypeExtensions.getProperties(type)) {
      if (property.isCanWrite() && filter.func(property)) {
        return property;
      }
    }
    throw new DeserializationNotSupportedException(type.getName() + " has no writable property " + name);
  }

  private static void setValue(PropertyInfo property, Object instance, Object value)
      throws DeserializationNotSupportedException {
    try {
      property.setValue(instance, value, null);
    } catch (IllegalAccessException | IllegalArgumentException e) {
      throw notSupported("Unable to set " + property.getSimpleName() + " of " + instance.getClass().getName(), e);
    } catch (InvocationTargetException e) {
      throw notSupported("Unable to set " + property.getSimpleName() + " of " + instance.getClass().getName(), e.getCause());
    }
  }

  /**
   * Converts an attribute or text value with the type's value serializer, or else its type
   * converter; a string property takes the value as it is.
   */
  private static Object convert(Class type, String value) throws DeserializationNotSupportedException {
    if (type == String.class || type == Object.class) {
      return value;
    }
    ValueSerializer serializer = ValueSerializer.getSerializerFor(type);
    if (serializer != null && serializer.canConvertFromString(value, null)) {
      return serializer.convertFromString(value, null);
    }
    TypeConverter converter = TypeDescriptor.getConverter(type);
    if (converter != null && converter.canConvertFrom(String.class)) {
      return converter.convertFrom(value);
    }
    throw new DeserializationNotSupportedException("Unable to convert \"" + value + "\" to " + type.getName());
  }

  private static DeserializationNotSupportedException notSupported(String message, Throwable cause) {
    DeserializationNotSupportedException exception = new DeserializationNotSupportedException(message);
    exception.initCause(cause);
    return exception;
  }
}
