package com.syvoto.yfiles.view;

import com.syvoto.yfiles.graph.ILookup;
import com.syvoto.yfiles.graph.LookupExtensions;

/**
 * Shows highlight indicators in the highlight group of a canvas for the items its selection model
 * holds. Without a given selection model it keeps one of its own.
 * @param <T> The type of the highlighted items.
 */
public class HighlightIndicatorManager<T extends ILookup> extends SelectionIndicatorManager<T> {
  public HighlightIndicatorManager(CanvasControl canvas, ISelectionModel<T> selectionModel) {
    super(canvas, null, selectionModel != null ? selectionModel : new DefaultSelectionModel<T>());
  }

  /**
   * Highlights the item.
   */
  public void addHighlight(T item) {
    getSelectionModel().setSelected(item, true);
  }

  /**
   * Removes the highlight of the item.
   */
  public void removeHighlight(T item) {
    getSelectionModel().setSelected(item, false);
  }

  @Override
  protected ICanvasObjectInstaller getInstaller(T item) {
    return LookupExtensions.lookup(IHighlightIndicatorInstaller.class, item);
  }

  @Override
  protected ICanvasObjectGroup getCanvasObjectGroup(T owner) {
    return getCanvas().getHighlightGroup();
  }
}
