/*
 * Write context for GraphML output in which shared objects are written as references. The
 * constructor sets the serialization pass to 2 and the key scope to GRAPHML, and registers the
 * handle provider as the IReferenceHandler lookup. serialize writes the full subject only when it
 * is the object currently being written and writes a handle otherwise. Subjects without a handle
 * are serialized normally.
 */
package com.syvoto.yfiles.graphml;

import java.lang.reflect.Type;

final class ReferenceWriteContext extends ChildWriteContext {
  private final ReferenceHandleProvider referenceHandler;

  public ReferenceWriteContext(IWriteContext delegator, ReferenceHandleProvider referenceHandler) {
    super(delegator);
    this.setSerializationProperty(SerializationProperties.PASS, 2);
    this.setSerializationProperty(SerializationProperties.CURRENT_KEY_SCOPE, KeyScope.GRAPHML);
    this.setLookup(IReferenceHandler.class, referenceHandler);
    this.referenceHandler = referenceHandler;
  }

  @Override
  public void serialize(Type resultingType, IWriteContext context, Object subject) throws SerializationNotSupportedException {
    IReferenceHandle handle = referenceHandler.getHandle(context, subject);
    if (handle != null) {
      Object current = subject;
      // the object currently being written is serialized in full, any other occurrence as a reference
      Object currentObject = context.getSerializationProperty(SerializationKeys.CURRENT_OBJECT_KEY);
      if (currentObject == current) {
        super.serialize(Object.class, context, handle.getSubject());
      } else {
        ReferenceWriter.writeHandle(IReferenceHandle.class, context, handle);
      }
    } else {
      super.serialize(resultingType, context, subject);
    }
  }
}
