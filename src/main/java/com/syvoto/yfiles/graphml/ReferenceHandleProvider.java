package com.syvoto.yfiles.graphml;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

/**
 * Reference handler of a write: the objects registered as resources are counted while the document
 * is first gone through; an object registered more than once is shared and gets a handle with an
 * id, so that it is written once and referenced wherever else it occurs.
 */
final class ReferenceHandleProvider implements IReferenceHandler {
  private final Map<Object, Integer> registrations = new IdentityHashMap<Object, Integer>();
  private final Map<Object, Handle> handles = new IdentityHashMap<Object, Handle>();
  private final List<Handle> sharedResources = new ArrayList<Handle>();

  /**
   * Gets the handle of a shared resource, or <code>null</code> for an object that is registered
   * at most once.
   */
  @Override
  public IReferenceHandle getHandle(IWriteContext context, Object subject) {
    return subject == null ? null : handles.get(subject);
  }

  /**
   * Registers the object; the second registration makes it a shared resource with a handle.
   * @return <code>true</code> for the first registration
   */
  @Override
  public boolean registerResource(IWriteContext context, Object subject) {
    Integer count = registrations.get(subject);
    if (count == null) {
      registrations.put(subject, 1);
      return true;
    }
    registrations.put(subject, count + 1);
    if (!handles.containsKey(subject)) {
      Handle handle = new Handle(subject, String.valueOf(sharedResources.size() + 1));
      handles.put(subject, handle);
      sharedResources.add(handle);
    }
    return false;
  }

  /**
   * Whether the object has not been registered yet.
   */
  @Override
  public boolean isNewInternalResource(IWriteContext context, Object subject) {
    return subject != null && !registrations.containsKey(subject);
  }

  /**
   * The handle of a shared resource of the document, kept under its id.
   */
  static final class Handle implements IReferenceHandle {
    private final Object subject;
    private final String id;

    Handle(Object subject, String id) {
      this.subject = subject;
      this.id = id;
    }

    @Override
    public Object getSubject() {
      return subject;
    }

    @Override
    public GraphMLReferenceType getReferenceType() {
      return GraphMLReferenceType.INTERNAL;
    }

    /**
     * Gets the id under which the resource is kept in the shared data of the document.
     */
    String getId() {
      return id;
    }
  }
}
