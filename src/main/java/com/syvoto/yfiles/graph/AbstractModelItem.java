package com.syvoto.yfiles.graph;

/**
 * Convenience class for implementing {@link com.syvoto.yfiles.model.IModelItem}.
 * <p>
 * This class provides basic implementations for all methods of
 * the model item interface.
 * </p>
 */
public class AbstractModelItem implements com.syvoto.yfiles.model.IModelItem {
  private Object tag;
  private com.syvoto.util.ILookup lookupImplementation;

  /**
   * Initializes a new instance of the {@link AbstractModelItem} class without
   * a lookup implementation, so that {@link com.syvoto.yfiles.graph.AbstractModelItem#lookup(Class) lookup(Class)}
   * provides <em>this object</em> for all types it is an instance of.
   */
  public AbstractModelItem() {
    // The cast picks the ILookup constructor; with null, lookup falls back to returning this item
    // itself.
    this((com.syvoto.util.ILookup) null);
  }

  /**
   * Initializes a new instance of the {@link AbstractModelItem} class using an
   * existing lookup.
   * @param lookupImplementation An existing lookup implementation that is delegated to.
   */
  public AbstractModelItem(com.syvoto.util.ILookup lookupImplementation) {
    this.lookupImplementation = lookupImplementation;
  }

  /**
   * Gets the item's user data.
   */
  @Override
  public final Object getTag() {
    return this.tag;
  }

  /**
   * Sets the item's user data.
   */
  @Override
  public final void setTag(Object value) {
    this.tag = value;
  }

  /**
   * Sets the {@link com.syvoto.yfiles.graph.AbstractModelItem#getLookup() getLookup()} implementation.
   */
  public final void setLookupImplementation(com.syvoto.util.ILookup value) {
    // Null is allowed and switches lookup back to returning this item when it matches the
    // requested type.
    this.lookupImplementation = value;
  }

  /**
   * Gets the lookup implementation of this model item.
   */
  public final com.syvoto.util.ILookup getLookup() {
    return lookupImplementation;
  }

  /**
   * Gets the lookup implementation of this model item; the same as {@link #getLookup()}.
   */
  public final com.syvoto.util.ILookup getLookupImplementation() {
    return lookupImplementation;
  }

  /**
   * Queries the lookup implementation for a certain object.
   * <p>
   * If a lookup implementation was provided, the result of the query is defined by the semantics
   * of that lookup implementation.
   * </p><p>
   * If no lookup implementation was provided, the result is <code>this reference</code> if <code>this object</code> is an
   * instance of <code>type</code>, and <code>null</code> otherwise.
   * </p>
   *
   * @param type The type of the object to query.
   * @return An implementation of the queried object or <code>null</code> if there is no implementation of the given type.
   */
  @Override
  @SuppressWarnings("unchecked")
  public <TLookup> TLookup lookup(Class<TLookup> type) {
    if (this.lookupImplementation==null) {
      // Without a delegate, only this item can be found, for example lookup(IModelItem.class)
      // gives back this and an unrelated type gives null.
      return type.isInstance(this) ? (TLookup) this : null;
    } else {
      // A delegate fully replaces the default, so this item is returned only if the delegate
      // returns it.
      return this.lookupImplementation.lookup(type);
    }
  }
}
