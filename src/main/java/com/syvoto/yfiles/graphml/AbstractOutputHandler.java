package com.syvoto.yfiles.graphml;

import java.io.IOException;

/**
 * Base class of output handlers that write the values of one GraphML <code>key</code> for the
 * items of type <code>TKey</code>.
 * @param <TKey> the type of the items the data belongs to
 * @param <TData> the type of the data
 */
public abstract class AbstractOutputHandler<TKey, TData> implements IOutputHandler {
  private final Class<TKey> keyClass;
  private final KeyScope keyScope;
  private final String keyId;
  private final KeyType keyType;
  private TData defaultValue;
  private boolean defaultExisting;

  /**
   * Creates the handler.
   * @param keyClass the type of the items the data belongs to
   * @param keyScope the elements the key applies to
   * @param keyId the id of the key
   * @param keyType the type of the values
   */
  protected AbstractOutputHandler(Class<TKey> keyClass, KeyScope keyScope, String keyId, KeyType keyType) {
    this.keyClass = keyClass;
    this.keyScope = keyScope;
    this.keyId = keyId;
    this.keyType = keyType;
  }

  /**
   * Gets the default value that is written with the key definition.
   * @return the default value
   */
  public final TData getDefaultValue() {
    return defaultValue;
  }

  /**
   * Sets the default value that is written with the key definition.
   * @param value the default value
   */
  public final void setDefaultValue(TData value) {
    defaultValue = value;
    defaultExisting = true;
  }

  /**
   * Writes the default value, if one is set and it is not <code>null</code>, as the
   * <code>default</code> element of the key definition: values of simple key types as text, others
   * through the context's serialization.
   */
  @Override
  public void writeKeyDefinitionContent(IWriteContext context) throws IOException {
    if (!defaultExisting || defaultValue == null) {
      return;
    }
    IXmlWriter writer = context.getWriter();
    writer.writeStartElement("default", GraphMLIOHandler.GRAPHML_NAMESPACE);
    if (keyType != KeyType.COMPLEX) {
      writer.writeString(String.valueOf(defaultValue));
    } else {
      context.serialize(defaultValue.getClass(), context, defaultValue);
    }
    writer.writeEndElement();
  }

  /**
   * Gets the value to write for the given item.
   * @param context the context of the write
   * @param key the item
   * @return the value
   */
  protected abstract TData getValue(IWriteContext context, TKey key);
}
