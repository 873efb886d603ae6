package com.syvoto.yfiles.graphml;

import java.io.IOException;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Base class of input handlers that read the values of one GraphML <code>key</code> for the items
 * of type <code>TKey</code>.
 * @param <TKey> the type of the items the data belongs to
 * @param <TData> the type of the data
 */
public abstract class AbstractInputHandler<TKey, TData> {
  private final Class<TKey> keyClass;
  private final ParsePrecedence precedence;
  private TData defaultValue;
  private boolean defaultExisting;

  /**
   * Creates a handler that reads its data in document order.
   * @param keyClass the type of the items the data belongs to
   */
  protected AbstractInputHandler(Class<TKey> keyClass) {
    this(keyClass, null);
  }

  /**
   * Creates a handler.
   * @param keyClass the type of the items the data belongs to
   * @param precedence when the data is read relative to its owner, or <code>null</code> for
   * document order
   */
  protected AbstractInputHandler(Class<TKey> keyClass, ParsePrecedence precedence) {
    this.keyClass = keyClass;
    this.precedence = precedence;
  }

  /**
   * Reads the default value from the <code>default</code> element of the key definition, if it
   * has one.
   * @param context the context of the read
   * @param keyDefinition the <code>key</code> element
   * @throws IOException if the default value cannot be read
   */
  public void initializeFromKeyDefinition(IParseContext context, Element keyDefinition) throws IOException {
    for (Node child = keyDefinition.getFirstChild(); child != null; child = child.getNextSibling()) {
      if (child instanceof Element && "default".equals(child.getLocalName())
          && GraphMLIOHandler.GRAPHML_NAMESPACE.equals(child.getNamespaceURI())) {
        defaultValue = parseDataCore(context, child);
        defaultExisting = true;
        return;
      }
    }
  }

  /**
   * Tells whether the key definition had a default value.
   * @return <code>true</code> if a default value was read
   */
  public final boolean isDefaultExisting() {
    return defaultExisting;
  }

  /**
   * Gets the default value read from the key definition.
   * @return the default value, or <code>null</code> if there is none
   */
  public final TData getDefaultValue() {
    return defaultValue;
  }

  /**
   * Sets the default value for the object being read, which has no data for this key, if a
   * default value exists and the object is of the handler's item type.
   * @param context the context of the read
   */
  public void applyDefault(IParseContext context) {
    Object current = context.getCurrentObject();
    if (defaultExisting && keyClass.isInstance(current)) {
      setValue(context, keyClass.cast(current), defaultValue);
    }
  }

  /**
   * Reads the data from the element that holds it.
   * @param context the context of the read
   * @param node the <code>data</code> or <code>default</code> element
   * @return the data
   */
  protected abstract TData parseDataCore(IParseContext context, Node node);

  /**
   * Stores the data read for the item.
   * @param context the context of the read
   * @param key the item
   * @param data the data
   */
  protected abstract void setValue(IParseContext context, TKey key, TData data);
}
