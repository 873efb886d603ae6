package com.syvoto.yfiles.graphml;

/**
 * Writes references to shared resources: a <code>GraphMLReference</code> element whose
 * <code>refid</code> names the resource.
 */
final class ReferenceWriter {
  private ReferenceWriter() {
  }

  /**
   * Writes a reference element for the given handle of a {@link ReferenceHandleProvider}.
   * @throws IllegalArgumentException if the handle has no id in the document
   */
  static <T extends IReferenceHandle> void writeHandle(Class<T> handleType, IWriteContext context, T handle) {
    context.getWriter()
        .writeStartElement("y", ReferenceConstants.GRAPHML_REFERENCE_TAG_NAME, GraphMLIOHandler.COMMON_NAMESPACE)
        .writeAttribute(null, ReferenceConstants.REFID_ATTRIBUTE_NAME, null, getId(handle))
        .writeEndElement();
  }

  /**
   * Gets the markup that references the resource of the given handle in an attribute value.
   */
  static String toMarkup(IReferenceHandle handle) {
    return "{y:" + ReferenceConstants.GRAPHML_REFERENCE_TAG_NAME + " " + getId(handle) + "}";
  }

  private static String getId(IReferenceHandle handle) {
    if (handle instanceof ReferenceHandleProvider.Handle) {
      return ((ReferenceHandleProvider.Handle) handle).getId();
    }
    throw new IllegalArgumentException("The handle has no id in this document: " + handle);
  }
}
