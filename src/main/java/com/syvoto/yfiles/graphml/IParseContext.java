package com.syvoto.yfiles.graphml;

import com.syvoto.util.IListEnumerable;
import com.syvoto.yfiles.graph.IGraph;
import com.syvoto.yfiles.graph.ILookup;

/**
 * The context of reading a GraphML document: the graph that is filled, the objects being read and
 * the deserialization properties. It is a lookup of both generations.
 */
public interface IParseContext extends ILookup, com.syvoto.util.ILookup {
  /**
   * Gets the graph the document is read into.
   * @return the graph
   */
  IGraph getGraph();

  /**
   * Gets the object that is being read.
   * @return the current object, or <code>null</code>
   */
  Object getCurrentObject();

  /**
   * Gets the objects being read, innermost first: the current object at index 0, the object that
   * contains it at index 1, and so on.
   * @return the stack of objects
   */
  IListEnumerable<Object> getObjectStack();

  /**
   * Gets the value of a deserialization property, or the key's default value if it is not set.
   * @param key the key of the property
   * @return the value
   */
  <T> T getDeserializationProperty(TypedKey<T> key);

  /**
   * Gets the value of a deserialization property as an untyped object, or the key's default value
   * if it is not set.
   * @param type the type the caller expects
   * @param key the key of the property
   * @return the value
   */
  @SuppressWarnings("unchecked")
  default Object getDeserializationProperty(Class<?> type, TypedKey<?> key) {
    return getDeserializationProperty((TypedKey<Object>) key);
  }
}
