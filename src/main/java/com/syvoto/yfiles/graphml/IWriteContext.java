package com.syvoto.yfiles.graphml;

import com.syvoto.yfiles.graph.ILookup;

import java.lang.reflect.Type;

/**
 * The context of writing a GraphML document: the writer, the object being written, the
 * serialization properties and the services that the context can look up. It is a lookup of
 * both generations.
 */
public interface IWriteContext extends ILookup, com.syvoto.util.ILookup {
  /**
   * Gets the writer the document is written to.
   * @return the writer
   */
  IXmlWriter getWriter();

  /**
   * Gets the object that is being written.
   * @return the current object, or <code>null</code>
   */
  Object getCurrentObject();

  /**
   * Gets the value of a serialization property, or the key's default value if it is not set.
   * @param key the key of the property
   * @return the value
   */
  <T> T getSerializationProperty(TypedKey<T> key);

  /**
   * Gets the value of a serialization property as an untyped object, or the key's default value if
   * it is not set.
   * @param type the type the caller expects
   * @param key the key of the property
   * @return the value
   */
  Object getSerializationProperty(Class<?> type, TypedKey<?> key);

  /**
   * Writes the given object.
   * @param resultingType the type the object is written as
   * @param context the context to write in
   * @param subject the object to write
   * @throws SerializationNotSupportedException if the object cannot be written
   */
  void serialize(Type resultingType, IWriteContext context, Object subject) throws SerializationNotSupportedException;
}
