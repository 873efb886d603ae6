package com.syvoto.yfiles.graphml;

/**
 * Writes objects to a GraphML document.
 */
public interface ISerializer {
  /**
   * Writes the object.
   * @param context the context of the write
   * @param item the object to write
   * @throws SerializationNotSupportedException if the object cannot be written
   */
  void serialize(IWriteContext context, Object item) throws SerializationNotSupportedException;
}
