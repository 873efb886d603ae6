package com.syvoto.yfiles.graphml;

import com.syvoto.yfiles.utils.IEventArgs;

import org.w3c.dom.Node;

/**
 * Asks the listeners of a read to turn an XML node into an object. The first listener that sets a
 * result handles the event.
 */
public class HandleDeserializationEventArgs implements IEventArgs {
  private final IParseContext context;
  private final Node xmlNode;
  private final Class targetType;
  private Object result;
  private boolean handled;

  /**
   * Creates the event arguments.
   * @param context the context of the read
   * @param xmlNode the node to read
   * @param targetType the type the result should have, or <code>null</code> if any will do
   */
  public HandleDeserializationEventArgs(IParseContext context, Node xmlNode, Class targetType) {
    this.context = context;
    this.xmlNode = xmlNode;
    this.targetType = targetType;
  }

  public final IParseContext getContext() {
    return context;
  }

  public final Node getXmlNode() {
    return xmlNode;
  }

  public final Class getTargetType() {
    return targetType;
  }

  public final Object getResult() {
    return result;
  }

  /**
   * Sets the object read from the node and marks the event as handled.
   * @param value the object
   */
  public final void setResult(Object value) {
    result = value;
    handled = true;
  }

  /**
   * Tells whether a listener has set a result.
   * @return <code>true</code> once {@link #setResult(Object)} was called
   */
  public final boolean isHandled() {
    return handled;
  }
}
