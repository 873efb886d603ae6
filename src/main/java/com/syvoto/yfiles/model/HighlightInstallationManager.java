package com.syvoto.yfiles.model;

import com.syvoto.util.ILookup;
import com.syvoto.util.MethodId;
import com.syvoto.yfiles.canvas.CanvasControl;
import com.syvoto.yfiles.input.IHighlightIndicatorInstaller;

import java.util.HashMap;
import java.util.Map;

/**
 * Shows highlighted items in a canvas. The highlighted items are held in a selection model; each
 * gets the canvas objects of the {@link IHighlightIndicatorInstaller} that its lookup provides.
 * @param <T> The type of the items.
 */
public class HighlightInstallationManager<T extends ILookup> extends InstallerBasedModelManager<T> implements IModelItemInstaller<T>
{
  private final ISelectionModel<T> selectionModel = new DefaultSelectionModel<T>();
  private final Map<T, IModelItemDescriptor<T>> descriptors = new HashMap<T, IModelItemDescriptor<T>>();

  static final MethodId itemSelectedId = MethodId.create("com.syvoto.yfiles.model.HighlightInstallationManager#selectionModel_ItemSelected(java.lang.Object,com.syvoto.yfiles.model.ItemEventArgs)T");
  static final MethodId itemDeselectedId = MethodId.create("com.syvoto.yfiles.model.HighlightInstallationManager#selectionModel_ItemDeselected(java.lang.Object,com.syvoto.yfiles.model.ItemEventArgs)T");

  static <T extends ILookup> ItemEventHandler.Delegate<T> createHandler(final HighlightInstallationManager<T> owner, final MethodId id) {
    return new ItemEventHandler.Delegate<T>(owner, id, new ItemEventHandler<T>() {
      public final void handle(Object sender, ItemEventArgs<T> e) {
        if (id == itemSelectedId) {
          owner.showHighlight(e.getItem());
        } else if (id == itemDeselectedId) {
          owner.hideHighlight(e.getItem());
        } else {
          throw new IllegalArgumentException();
        }
      }
    });
  }

  /**
   * Creates a manager that shows its highlights in the given canvas.
   */
  public HighlightInstallationManager(CanvasControl canvas) {
    super(canvas);
    this.addInstaller(this);
    this.selectionModel.addItemSelectedListener(HighlightInstallationManager.<T>createHandler(this, itemSelectedId));
    this.selectionModel.addItemDeselectedListener(HighlightInstallationManager.<T>createHandler(this, itemDeselectedId));
  }

  /**
   * Gets the model that holds the highlighted items.
   */
  public final ISelectionModel<T> getSelectionModel() {return this.selectionModel;}

  /**
   * Highlights the given item.
   */
  public void addHighlight(T item) {
    this.selectionModel.setSelected(item, true);
  }

  /**
   * Removes the highlight of the given item.
   */
  public void removeHighlight(T item) {
    this.selectionModel.setSelected(item, false);
  }

  private void showHighlight(T item) {
    if (item != null && !this.descriptors.containsKey(item)) {
      IModelItemDescriptor<T> descriptor = add(item);
      if (descriptor != null) {
        this.descriptors.put(item, descriptor);
      }
    }
  }

  private void hideHighlight(T item) {
    IModelItemDescriptor<T> descriptor = this.descriptors.remove(item);
    if (descriptor != null) {
      removeDescriptor(descriptor);
    }
  }

  /**
   * Installs what the item's {@link IHighlightIndicatorInstaller} installs; an item without one
   * shows nothing.
   */
  public void install(IInstallerContext context, T item) {
    IHighlightIndicatorInstaller installer = item.lookup(IHighlightIndicatorInstaller.class);
    if (installer != null) {
      installer.install(context, item);
    }
  }
}
