package com.syvoto.yfiles.drawing;

import com.syvoto.util.ILookup;
import com.syvoto.yfiles.model.IModelItem;
import com.syvoto.yfiles.support.ITagOwner;

/**
 * Uses the tag of the item as its user tag, for items that are {@link ITagOwner}s.
 */
public final class TagOwnerUserTagProvider implements IUserTagProvider {
  /**
   * The shared instance.
   */
  public static final IUserTagProvider INSTANCE = new TagOwnerUserTagProvider();

  private TagOwnerUserTagProvider() {
  }

  @Override
  public Object getUserTag(IModelItem item, ILookup context) {
    return item instanceof ITagOwner ? ((ITagOwner) item).getTag() : null;
  }

  @Override
  public boolean setUserTag(IModelItem item, Object value, ILookup context) {
    if (item instanceof ITagOwner) {
      ((ITagOwner) item).setTag(value);
      return true;
    }
    return false;
  }
}
