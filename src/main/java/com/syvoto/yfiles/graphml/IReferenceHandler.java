package com.syvoto.yfiles.graphml;

/**
 * Decides which objects of a write are written as references, and keeps the shared resources of
 * the document.
 */
public interface IReferenceHandler {
  /**
   * Gets the reference to write in place of the object.
   * @param context the context of the write
   * @param subject the object to write
   * @return the reference, or <code>null</code> if the object is written in full
   */
  IReferenceHandle getHandle(IWriteContext context, Object subject);

  /**
   * Registers the object as a resource of the document.
   * @param context the context of the write
   * @param subject the object
   * @return <code>true</code> if the object was registered now, <code>false</code> if it was
   * already
   */
  boolean registerResource(IWriteContext context, Object subject);

  /**
   * Tells whether the object is a resource of the document that has not been written yet.
   * @param context the context of the write
   * @param subject the object
   * @return <code>true</code> for an internal resource that is still to be written
   */
  boolean isNewInternalResource(IWriteContext context, Object subject);
}
