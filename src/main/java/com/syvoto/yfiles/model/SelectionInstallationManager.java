package com.syvoto.yfiles.model;

import com.syvoto.util.ILookup;
import com.syvoto.util.MethodId;
import com.syvoto.yfiles.canvas.CanvasControl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Shows the selected items of a selection model in a canvas: each selected item gets the canvas
 * objects of the {@link ISelectionIndicatorInstaller} that its lookup provides. Items that are
 * removed from the model lose their indicator, and changed items get a new one.
 * @param <T> The type of the items.
 */
public class SelectionInstallationManager<T extends ILookup> extends InstallerBasedModelManager<T> implements IModelItemInstaller<T>
{
  private ICollectionModel<T> model;
  private ISelectionModel<T> selectionModel;
  /**
   * The indicator of each item that currently shows one.
   */
  private final Map<T, IModelItemDescriptor<T>> descriptors = new HashMap<T, IModelItemDescriptor<T>>();

  static final MethodId itemSelectedId = MethodId.create("com.syvoto.yfiles.model.SelectionInstallationManager#selectionModel_ItemSelected(java.lang.Object,com.syvoto.yfiles.model.ItemEventArgs)T");
  static final MethodId itemDeselectedId = MethodId.create("com.syvoto.yfiles.model.SelectionInstallationManager#selectionModel_ItemDeselected(java.lang.Object,com.syvoto.yfiles.model.ItemEventArgs)T");
  static final MethodId itemRemovedId = MethodId.create("com.syvoto.yfiles.model.SelectionInstallationManager#model_ItemRemoved(java.lang.Object,com.syvoto.yfiles.model.ItemEventArgs)T");
  static final MethodId itemChangedId = MethodId.create("com.syvoto.yfiles.model.SelectionInstallationManager#model_ItemChanged(java.lang.Object,com.syvoto.yfiles.model.ItemEventArgs)T");

  /**
   * Each call returns a new delegate that equals the earlier ones for the same manager and id, so
   * that a listener can be removed with a delegate built anew.
   */
  static <T extends ILookup> ItemEventHandler.Delegate<T> createHandler(final SelectionInstallationManager<T> owner, final MethodId id) {
    return new ItemEventHandler.Delegate<T>(owner, id, new ItemEventHandler<T>() {
      public final void handle(Object sender, ItemEventArgs<T> e) {
        if (id == itemSelectedId) {
          owner.addSelection(e.getItem());
        } else if (id == itemDeselectedId || id == itemRemovedId) {
          owner.removeSelection(e.getItem());
        } else if (id == itemChangedId) {
          owner.updateSelection(e.getItem());
        } else {
          throw new IllegalArgumentException();
        }
      }
    });
  }

  /**
   * Creates a manager for the given model and selection; either may be null.
   * @param canvas The canvas control to show the indicators in.
   * @param model The model whose items are selected.
   * @param selectionModel The selection to show.
   */
  public SelectionInstallationManager(CanvasControl canvas, ICollectionModel<T> model, ISelectionModel<T> selectionModel) {
    super(canvas);
    this.addInstaller(this);
    setModel(model);
    setSelectionModel(selectionModel);
  }

  public final ICollectionModel<T> getModel() {return this.model;}

  /**
   * Sets the model whose removed and changed events keep the indicators current.
   */
  public final void setModel(ICollectionModel<T> value) {
    if (this.model != value) {
      if (this.model != null) {
        this.model.removeItemRemovedListener(SelectionInstallationManager.<T>createHandler(this, itemRemovedId));
        this.model.removeItemChangedListener(SelectionInstallationManager.<T>createHandler(this, itemChangedId));
      }
      this.model = value;
      if (this.model != null) {
        this.model.addItemRemovedListener(SelectionInstallationManager.<T>createHandler(this, itemRemovedId));
        this.model.addItemChangedListener(SelectionInstallationManager.<T>createHandler(this, itemChangedId));
      }
    }
  }

  public final ISelectionModel<T> getSelectionModel() {return this.selectionModel;}

  /**
   * Sets the selection to show. The indicators of the old selection are removed and the items of
   * the new one get theirs at once.
   */
  public final void setSelectionModel(ISelectionModel<T> value) {
    if (this.selectionModel != value) {
      if (this.selectionModel != null) {
        this.selectionModel.removeItemSelectedListener(SelectionInstallationManager.<T>createHandler(this, itemSelectedId));
        this.selectionModel.removeItemDeselectedListener(SelectionInstallationManager.<T>createHandler(this, itemDeselectedId));
      }
      for (T item : new ArrayList<T>(this.descriptors.keySet())) {
        removeSelection(item);
      }
      this.selectionModel = value;
      if (this.selectionModel != null) {
        this.selectionModel.addItemSelectedListener(SelectionInstallationManager.<T>createHandler(this, itemSelectedId));
        this.selectionModel.addItemDeselectedListener(SelectionInstallationManager.<T>createHandler(this, itemDeselectedId));
        for (T item : this.selectionModel) {
          addSelection(item);
        }
      }
    }
  }

  /**
   * Shows the selection indicator of the given item, unless it already shows one.
   */
  public void addSelection(T item) {
    if (item != null && !this.descriptors.containsKey(item)) {
      IModelItemDescriptor<T> descriptor = add(item);
      if (descriptor != null) {
        this.descriptors.put(item, descriptor);
      }
    }
  }

  /**
   * Removes the selection indicator of the given item, if it shows one.
   */
  public void removeSelection(T item) {
    IModelItemDescriptor<T> descriptor = this.descriptors.remove(item);
    if (descriptor != null) {
      removeDescriptor(descriptor);
    }
  }

  /**
   * Installs the indicator anew for an item that shows one.
   */
  private void updateSelection(T item) {
    IModelItemDescriptor<T> descriptor = this.descriptors.get(item);
    if (descriptor != null && !updateDescriptor(descriptor)) {
      this.descriptors.remove(item);
    }
  }

  /**
   * Installs what the item's {@link ISelectionIndicatorInstaller} installs; an item without one
   * shows nothing.
   */
  public void install(IInstallerContext context, T item) {
    ISelectionIndicatorInstaller installer = item.lookup(ISelectionIndicatorInstaller.class);
    if (installer != null) {
      installer.install(context, item);
    }
  }
}
