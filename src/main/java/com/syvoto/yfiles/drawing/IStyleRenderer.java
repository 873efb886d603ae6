package com.syvoto.yfiles.drawing;

import com.syvoto.util.ILookup;

/**
 * Paints, measures and hit-tests items with the styles it is made for. Each getter returns an
 * implementation bound to the given item and style.
 * @param <TModelItem> the type of the items
 * @param <TModelStyle> the type of the styles
 */
public interface IStyleRenderer<TModelItem, TModelStyle> {
  IVisualCreator getVisualCreator(TModelItem item, TModelStyle style);

  IBoundsProvider getBoundsProvider(TModelItem item, TModelStyle style);

  IHitTestable getHitTestable(TModelItem item, TModelStyle style);

  IMarqueeTestable getMarqueeTestable(TModelItem item, TModelStyle style);

  IVisibilityTest getVisibilityTest(TModelItem item, TModelStyle style);

  /**
   * Returns a lookup for further services of the item in the given style.
   */
  ILookup getContext(TModelItem item, TModelStyle style);
}
