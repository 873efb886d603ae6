package com.syvoto.yfiles.common.drawing;

import com.syvoto.util.ILookup;
import com.syvoto.yfiles.drawing.IUserTagProvider;
import com.syvoto.yfiles.model.IModelItem;

/**
 * A user tag provider that provides no tag and stores none.
 */
public final class VoidUserTagProvider implements IUserTagProvider {
  /**
   * The shared instance.
   */
  public static final IUserTagProvider INSTANCE = new VoidUserTagProvider();

  private VoidUserTagProvider() {
  }

  @Override
  public Object getUserTag(IModelItem item, ILookup context) {
    return null;
  }

  @Override
  public boolean setUserTag(IModelItem item, Object value, ILookup context) {
    return false;
  }
}
