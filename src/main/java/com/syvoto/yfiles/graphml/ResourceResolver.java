/*
 * Resolves GraphML resource ids to objects. The handler's own reference resolution is asked first,
 * then elements registered through putNode, then the handler's fallback. A value deserialized from
 * a registered element is cached by id unless the element marks it as not shared.
 */
package com.syvoto.yfiles.graphml;

import com.syvoto.yfiles.utils.ExceptionHelper;
import com.syvoto.yfiles.utils.MapExtensions;
import com.syvoto.yfiles.utils.ObjectReference;

import java.util.HashMap;
import java.util.Map;

import org.w3c.dom.Attr;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Manages access to data elements.
 * Data may be shared among various elements.
 * This class resolves the share relations and ensures that shared data is read only once.
 */
final class ResourceResolver {
  private final GraphMLIOHandler handler;
  /**
   * Filled through putNode; a later put with the same id replaces the earlier node.
   */
  private final Map<String, Node> nodesById;
  /**
   * Deserialized resources keyed by id; entries are never removed during the resolver's lifetime.
   */
  private final Map<String, Object> resolvedObjects = new HashMap<String, Object>();


  public ResourceResolver(GraphMLIOHandler handler) {
    this.handler = handler;
    nodesById = new HashMap<String, Node>();
  }

  /**
   * Stores the association between node id and xml node
   */
  public final void putNode(String id, Node node) {
    nodesById.put(id, node);
  }

  /**
   * Tries to find an xml node for a specific id.
   */
  private Node resolveNode(final String id, final boolean followReference) {
    ObjectReference<Node> node = new ObjectReference<Node>();
    MapExtensions.tryGetValue(nodesById, id, node);
    if (node.value == null) {
      return null;
    } else {
      // A node that is not an element cannot carry a refid attribute, so it is returned as it is.
      if (XmlExtensions.getNodeType(node.value) != XmlNodeType.ELEMENT) {
        return node.value;
      }
    }
    Attr refid = XmlExtensions.attribute(node.value instanceof Element ? (Element) node.value : null, XmlName.convertFrom("refid"));
    // An element with a refid is followed recursively to the node registered under that id; an
    // unregistered target yields null.
    if (refid != null && followReference) {
      return resolveNode(refid.getValue(), true);
    } else {
      return node.value;
    }
  }


  /**
   * Tries to resolve the data element for the given id within the given context.
   */
  public final Object getResource(final IParseContext context, final String id) {
    ObjectReference<Object> returnValue = new ObjectReference<Object>();
    if (handler.tryResolveReference(context, id, returnValue)) {
      return returnValue.value;
    }
    if (resolveSharedResource(context, id, returnValue)) {
      return returnValue.value;
    }
    if (handler.tryResolveFallbackReference(context, id, returnValue)) {
      return returnValue.value;
    }
    // Thrown when none of the three sources resolves the id.
    throw ExceptionHelper.createIllegalArgumentException("No Resource for id " + id + " found.", "refid");
  }


  private boolean resolveSharedResource(final IParseContext context, final String id, final ObjectReference<Object> resourceValue) {
    final ObjectReference<Object> existingValue = new ObjectReference<Object>();
    // A cached hit returns without reading the XML again, which is how shared data is read only
    // once.
    if (MapExtensions.tryGetValue(resolvedObjects, id, existingValue)) {
      resourceValue.value = existingValue.value;
      return true;
    }
    Node refnode = resolveNode(id, true);
    if (refnode != null) {
      Attr shared = null;
      Element elem = refnode instanceof Element ? (Element) refnode : null;
      if (elem != null) {
        // The attribute in the 3.0 markup namespace takes precedence over the one in the 2.0
        // namespace.
        shared = XmlExtensions.getAttribute(elem, "Shared", "http://www.syvoto.com/xml/yfiles-common/markup/3.0");
        if (shared == null) {
          shared = XmlExtensions.getAttribute(elem, "Shared", "http://www.syvoto.com/xml/yfiles-common/markup/2.0");
        }
        // Deserialized before the sharing check, so an element marked as not shared still yields a
        // value, just a new one on each request.
        resourceValue.value = ElementDeserializer.deserialize(Object.class, context, elem);
        if (shared == null || XmlConvert.toBoolean(shared.getValue())) {
          // cache unless explicitly marked as not shared; a missing attribute counts as shared
          resolvedObjects.put(id, resourceValue.value);
        }
        return true;
      }
    }
    resourceValue.value = null;
    return false;
  }
}
