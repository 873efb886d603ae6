/*
 * Template for serializers: serialize decides whether an item is written by a
 * WriteEventDispatcher, as a shared reference, or in full by the subclass's serializeCore. Two
 * separate paths are chosen by the TOPLEVEL_NAMESPACES serialization property. When it equals 1,
 * shareable items are registered with the IReferenceHandler and written only the first time.
 * Otherwise an existing reference handle is written in place of the item. isShareable decides
 * which items may take part in sharing.
 */
package com.syvoto.yfiles.graphml;

import com.syvoto.util.typesystem.TypeExtensions;

import java.util.Map;

/**
 * Abstract base class for {@link ISerializer} implementations. The serialization is {@link #serializeCore(IWriteContext, Object) delegated} to
 * subclasses.
 */
public abstract class AbstractSerializer implements ISerializer {

  /**
   * Serializes the specified item.
   * This implementation checks whether a {@link WriteEventDispatcher} handles the item or whether the item
   * is written by reference before delegating to {@link #serializeCore(IWriteContext, Object)}.
   */
  @Override
  public final void serialize(IWriteContext context, Object item) throws SerializationNotSupportedException {
    // for normal GraphML get handler from context
    final IReferenceHandler handler = context.lookup(IReferenceHandler.class);
    // The property is cast to Integer and unboxed, so it must be present as an Integer; a null
    // value would fail here.
    if (((Integer) context.getSerializationProperty(Integer.class, SerializationProperties.TOPLEVEL_NAMESPACES)).intValue() == 1) {
      WriteEventDispatcher d = context.lookup(WriteEventDispatcher.class);
      if (d != null && d.canHandle(item)) {
        // the part takes care itself
        d.raiseGraphMLWriting(context.getWriter(), new HandleSerializationEventArgs(context, item));
        return;
      }
      {
        // When the schema-locations property is unset, or is this very item (by identity, or by
        // equals for value types), the item is written in full with no sharing.
        Object schemaLocations = context.getSerializationProperty(Object.class, SerializationProperties.WRITE_SCHEMA_LOCATIONS);
        if (schemaLocations == null || schemaLocations == item
            || TypeExtensions.isValueType(schemaLocations.getClass()) && schemaLocations.equals(item)) {
          serializeCore(context, item);
          return;
        }
      }
      Object realItem = item;
      // Without a reference handler, or for null and non-shareable items, nothing can be shared,
      // so the item is always written directly.
      if (handler == null) {
        serializeCore(context, item);
      } else if (realItem == null || !isShareable(realItem)) {
        // it is not even shareable, we cannot share it -> just write now
        serializeCore(context, item);
      } else {
        // The property must be set on this path. If its value is the item itself, the entry's key
        // is registered in place of the item, so sharing is tracked by that key.
        Map.Entry defaultFactory = (Map.Entry) context.getSerializationProperty(Map.Entry.class, SerializationProperties.DEFAULT_VALUE_SERIALIZER_FACTORY);
        Object resource = realItem;
        if (defaultFactory.getValue()!=null && defaultFactory.getValue() == realItem) {
          // register the key of the entry instead of the value itself
          resource = defaultFactory.getKey();
        }
        // A true result means the resource was registered just now, so its content is written
        // once; on false nothing is written here.
        if (handler.registerResource(context, resource)) {
          // if not yet shared, write now
          serializeCore(context, item);
        }
      }
      return;
    }

    // check if a dispatcher should output the object on its own
    WriteEventDispatcher d = context.lookup(WriteEventDispatcher.class);
    if (d != null && d.canHandle(item)) {
      // the part takes care itself
      d.raiseGraphMLWriting(context.getWriter(), new HandleSerializationEventArgs(context, item));
    } else {
      // The item is written as a reference only if the handler has a handle for it and it is not
      // the WRAPPED_OBJECT currently being written; that object is written in full instead.
      if (handler != null && item != null) {
        // shareable part with a handle, write a reference for it
        IReferenceHandle handle = handler.getHandle(context, item);
        if (handle != null) {
          if (context.getSerializationProperty(Object.class,SerializationProperties.WRAPPED_OBJECT) == item) {
            serializeCore(context, item);
          } else {
            WriteContextExtensions.serialize(IReferenceHandle.class,context,handle);
          }
        } else {
          serializeCore(context, item);
        }
      } else {
        serializeCore(context, item);
      }
    }
  }

  /**
   * Serialization of the item.
   * Called from {@link #serialize(IWriteContext, Object)} after the dispatcher and reference checks.
   */
  protected abstract void serializeCore(IWriteContext context, Object item);

  /**
   * Primitives and strings are never shareable. An explicit GraphML sharing mode of NEVER or
   * ALWAYS wins next, even over the value-type rule. With no annotation, or another mode, any type
   * that is not a value type is shareable.
   */
  private static final boolean isShareable(Object o) {
    Class<? extends Object> clazz = o.getClass();
    // the values in the graph that are of primitive type cannot be shared
    if (TypeExtensions.isPrimitive(clazz) || o instanceof String) {
      return false;
    }
    // an explicit sharing mode on the type takes precedence
    GraphML flags = GraphML.Extensions.getAnnotation(clazz);
    if (flags != null) {
      if (GraphMLSharingMode.NEVER.equals(flags.shareable())) {
        return false;
      }
      if (GraphMLSharingMode.ALWAYS.equals(flags.shareable())) {
        return true;
      }
    }

    // otherwise everything except value types is shareable
    return !TypeExtensions.isValueType(clazz);
  }
}
