/*
 * Answers lookup requests for a bend by creating move handles and returning memento support and
 * snap result providers, and passes every other type to the fallback lookup. The bend is stored as
 * the item lookup, so a non-null bend must also implement ILookup or the constructor cast throws
 * ClassCastException.
 */
package com.syvoto.yfiles.graph;

import com.syvoto.yfiles.canvas.CanvasCursor;
import com.syvoto.yfiles.geometry.IMutablePoint;
import com.syvoto.yfiles.input.HandleType;
import com.syvoto.yfiles.input.IBendSnapResultProvider;
import com.syvoto.yfiles.input.IHandle;

public class DefaultBendLookup extends DefaultItemLookup<IBend> {
  public DefaultBendLookup() {
    this(null);
  }

  public DefaultBendLookup(IBend bend) {
    super(IBend.class, (com.syvoto.util.ILookup) bend);
  }

  public final IBend getBend() {
    return item;
  }

  public final void setBend(IBend value) {
    setItem((com.syvoto.util.ILookup) value);
  }

  @Override
  protected Object lookup(IBend item, Class type, com.syvoto.util.ILookup itemLookup, com.syvoto.util.ILookup fallbackLookup) {
    if (type == IHandle.class) {
      // The handle needs the bend's mutable location from its own lookup; when there is none, null
      // is returned and the fallback is not consulted.
      IMutablePoint location = itemLookup.lookup(IMutablePoint.class);
      if (location != null) {
        return Dependencies.getInstance().getBendHandleFactory().
                createBendHandle(location,
                        CanvasCursor.getHand(),
                        HandleType.MOVE,
                        item);
      }
      return null;
    }
    if (type == com.syvoto.yfiles.support.IMementoSupport.class) {
      // Every bend gets this same shared memento support instance.
      return MementoSupportHolder.INSTANCE;
    }
    if (type == IBendSnapResultProvider.class) {
      return Dependencies.getInstance().getBendSnapResultProviderInstance();
    }
    return fallbackLookup.lookup(type);
  }
}
