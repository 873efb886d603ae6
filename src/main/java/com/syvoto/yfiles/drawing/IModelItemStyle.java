package com.syvoto.yfiles.drawing;

import com.syvoto.util.ICloneable;
import com.syvoto.yfiles.model.IModelItem;
import com.syvoto.yfiles.model.IModelItemInstaller;

/**
 * The style of a model item: it installs the item's canvas objects and can be cloned, so that
 * items can have their own copies.
 * @param <T> the type of the items
 */
public interface IModelItemStyle<T extends IModelItem> extends IModelItemInstaller<T>, ICloneable {
}
