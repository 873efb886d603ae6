package com.syvoto.yfiles.graphml;

import java.io.IOException;

/**
 * Writes the data of one GraphML <code>key</code>.
 */
public interface IOutputHandler {
  /**
   * Writes the content of the <code>key</code> element that declares the data, for example its
   * default value.
   * @param context the context of the write
   * @throws IOException if writing fails
   */
  void writeKeyDefinitionContent(IWriteContext context) throws IOException;
}
