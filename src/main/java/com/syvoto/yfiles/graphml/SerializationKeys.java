package com.syvoto.yfiles.graphml;

/**
 * Keys of the serialization properties that the reference handling of a write sets for its own
 * use.
 */
final class SerializationKeys {
  private SerializationKeys() {
  }

  /**
   * The object whose definition is being written; it is written in full even where a reference
   * to it is registered.
   */
  static final TypedKey<Object> CURRENT_OBJECT_KEY = new TypedKey<Object>(Object.class,
      "yWorks.yFiles.GraphML.Writer.CurrentObject", null);
}
