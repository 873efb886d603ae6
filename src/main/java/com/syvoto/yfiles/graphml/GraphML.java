package com.syvoto.yfiles.graphml;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Describes how a type or a member is written to and read from GraphML.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE, ElementType.FIELD, ElementType.METHOD})
public @interface GraphML {
  /**
   * The name of the element or attribute; empty to use the name of the type or member.
   * @return the name
   */
  String name() default "";

  /**
   * The serializer that converts values of the annotated type from and to strings;
   * {@link ValueSerializer} itself if there is none.
   * @return the serializer class
   */
  Class<? extends ValueSerializer> valueSerializer() default ValueSerializer.class;

  /**
   * The name of the property that holds the content of the element.
   * @return the name of the content property; empty if there is none
   */
  String contentProperty() default "";

  /**
   * The converter that creates a markup extension for values of the annotated type;
   * <code>Object</code> if there is none.
   * @return the converter class
   */
  Class<?> markupExtensionConverter() default Object.class;

  /**
   * The types whose static fields hold the singleton instances of the annotated type.
   * @return the container types
   */
  Class<?>[] singletonContainers() default {};

  /**
   * How the annotated member is written.
   * @return the visibility
   */
  GraphMLMemberVisibility visibility() default GraphMLMemberVisibility.VISIBLE;

  /**
   * Whether values of the annotated type or member may be shared by reference.
   * @return the sharing policy
   */
  GraphMLSharingPolicy shareable() default GraphMLSharingPolicy.AUTO;

  /**
   * Whether the annotated member is written as an attribute.
   * @return the attribute write policy
   */
  XamlAttributeWritePolicy writeAsAttribute() default XamlAttributeWritePolicy.AUTO;

  /**
   * The XML namespace of the element; empty to use the default namespace.
   * @return the namespace
   */
  String xmlNamespace() default "";

  /**
   * Finds the {@link GraphML} annotations of types and properties.
   */
  final class Extensions {
    private Extensions() {
    }

    /**
     * Gets the annotation of the type, or of the nearest of its super classes that has one.
     * @param type the type
     * @return the annotation, or <code>null</code> if none is found
     */
    public static GraphML getAnnotation(Class<?> type) {
      for (Class<?> c = type; c != null; c = c.getSuperclass()) {
        GraphML annotation = c.getAnnotation(GraphML.class);
        if (annotation != null) {
          return annotation;
        }
      }
      return null;
    }

    /**
     * Gets the annotation of the type, or of the nearest of its super classes that has one.
     * @param type the type
     * @return the annotation, or <code>null</code> if none is found
     */
    public static GraphML getTypeAnnotation(Class<?> type) {
      return getAnnotation(type);
    }

    /**
     * Gets the annotation of the property's getter, or of its setter if it has no getter.
     * @param property the property
     * @return the annotation, or <code>null</code> if the property has none
     */
    public static GraphML getPropertyAnnotation(com.syvoto.util.typesystem.PropertyInfo property) {
      GraphML[] annotations = property.getCustomAnnotations(GraphML.class, true);
      return annotations != null && annotations.length > 0 ? annotations[0] : null;
    }
  }
}
