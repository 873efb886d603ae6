package com.syvoto.yfiles.view;

import com.syvoto.yfiles.graph.ILookup;
import com.syvoto.yfiles.graph.LookupExtensions;
import com.syvoto.yfiles.utils.IEventHandler;
import com.syvoto.yfiles.utils.IObservableCollection;
import com.syvoto.yfiles.utils.ItemEventArgs;
import com.syvoto.yfiles.utils.MethodId;

import java.util.Iterator;

/**
 * A {@link ModelManager} that uses an {@link ISelectionModel}
 * and an {@link IObservableCollection} in order to determine which
 * selection indicators will be shown for the items in said model's collection.
 * <p>
 * This manager is used in the selection group. For each item that is selected in the model,
 * a canvas object is created in the selection group that renders a selection indicator for the item.
 * </p>
 *
 */
@SuppressWarnings("unchecked")
public class SelectionIndicatorManager<T extends ILookup> extends ModelManager<T> {

    @Override
    protected void onDisabled() {
        // Disabling removes the indicators but keeps the listeners, so onEnabled can restore them
        // from the current selection.
        if (this.model != null) {
            deselectAll();
         } 
    }

    @Override
    protected void onEnabled() {
        if (this.model != null) {
            selectAll();
        }
    }

    /**
     * Creates a new {@code SelectionIndicatorManager} with a given canvas, model and selection model.
     *
     * @param canvas         The canvas object that holds this manager.
     * @param model          The model that is managed. This is usually the nodes or edges collection.
     * @param selectionModel The selection model that determines the selection of the lookups in the collection.
     */
    public SelectionIndicatorManager(CanvasControl canvas, IObservableCollection<T> model, ISelectionModel<T> selectionModel) {
        // Model first, then selection model; selectAll needs both, so the indicators are added by
        // the second setter.
        super(canvas);
        setModel(model);
        setSelectionModel(selectionModel);
    }

// Fields
    private ISelectionModel<T> selectionModel;
    /**
     * Field initializers run after the super call, so these fields stay null until the setters in
     * the constructor assign them.
     */
    private IObservableCollection<T> model;

//Methods

//<editor-fold defaultstate="collapsed" desc="SelectionChanged handler">
    static <T extends ILookup> IEventHandler.Delegate<ItemSelectionChangedEventArgs<T>> selectionChangedDelegate(
            final SelectionIndicatorManager<T> manager, final MethodId id) {

        // Each call builds a new delegate, so removal only works if Delegate equality compares
        // manager and id.
        return new IEventHandler.Delegate<ItemSelectionChangedEventArgs<T>>(manager, id, new IEventHandler<ItemSelectionChangedEventArgs<T>>() {
            @Override
            public void onEvent(Object sender, ItemSelectionChangedEventArgs<T> e) {
                if (id == selectionChangedId) {
                    manager.onSelectionChanged(sender, e);
                } else {
                    throw new IllegalArgumentException();
                }
            }
        });
    }


    /**
     * Gets or sets the model whose items' selection state is reflected
     * in the canvas objects in the {@link CanvasControl#getSelectionGroup() CanvasControl.SelectionGroup}.
     */
    public final ISelectionModel<T> getSelectionModel() {
        return selectionModel;
    }

    public final void setSelectionModel(ISelectionModel<T> value) {
        if (selectionModel != value) {
            if (selectionModel != null) {
                // Old indicators are removed before the swap, while the old selection model can
                // still tell which items were selected.
                selectionModel.removeItemSelectionChangedListener(selectionChangedDelegate(this, selectionChangedId));        
                deselectAll();
            }
            selectionModel = value;
            if (selectionModel != null) {                                
                selectionModel.addItemSelectionChangedListener(selectionChangedDelegate(this, selectionChangedId));
                // selectAll does not check isEnabled, so a new selection model adds indicators
                // even while the manager is disabled.
                selectAll();
            }
        }
    }

    static final MethodId selectionChangedId = MethodId.create("com.syvoto.yfiles.view.SelectionIndicatorManager#selectionModel_ItemSelectionChanged(java.lang.Object,com.syvoto.yfiles.view.ItemSelectionChangedEventArgs)yWorks.Controls.ItemSelectionChangedEventArgs<T>");
//</editor-fold>

//<editor-fold defaultstate="collapsed" desc="Model listeners">
    static <T extends ILookup> IEventHandler.Delegate<ItemEventArgs<T>> itemEventDelegate(
            final SelectionIndicatorManager<T> manager, final MethodId id) {

        return new IEventHandler.Delegate<ItemEventArgs<T>>(manager, id, new IEventHandler<ItemEventArgs<T>>() {
            @Override
            public void onEvent(Object sender, ItemEventArgs<T> e) {
                if (id == itemRemovedId) {
                    manager.onItemRemoved(sender, e);
                } else if (id == itemAddedId) {
                    manager.onItemAdded(sender, e);
                } else {
                    throw new IllegalArgumentException();
                }
            }
        });
    }


    /**
     * Gets or sets the model with the items whose selection state is reflected
     * in the canvas objects in the {@link CanvasControl#getSelectionGroup() CanvasControl.SelectionGroup}.
     */
    public final IObservableCollection<T> getModel() {
        return model;
    }

    public final void setModel(IObservableCollection<T> value) {
        if (model != value) {
            if (model != null) {                
                // Unlike setSelectionModel, model changes add or remove indicators only while the
                // manager is enabled.
                model.removeItemAddedListener(itemEventDelegate(this, itemAddedId));
                model.removeItemRemovedListener(itemEventDelegate(this, itemRemovedId));
                if (isEnabled()){
                    deselectAll();    
                }                            
            }
            model = value;
            if (model != null) {              
                model.addItemAddedListener(itemEventDelegate(this, itemAddedId));
                model.addItemRemovedListener(itemEventDelegate(this, itemRemovedId));
                if (isEnabled()){
                    selectAll();      
                }                                             
            }
        }
    }

    static final MethodId itemAddedId = MethodId.create("com.syvoto.yfiles.view.SelectionIndicatorManager#model_ItemAdded(java.lang.Object,com.syvoto.yfiles.utils.ItemEventArgs)yWorks.Utils.ItemEventArgs<T>");
    static final MethodId itemRemovedId = MethodId.create("com.syvoto.yfiles.view.SelectionIndicatorManager#model_ItemRemoved(java.lang.Object,com.syvoto.yfiles.utils.ItemEventArgs)yWorks.Utils.ItemEventArgs<T>");

//</editor-fold>   

    /**
     * Adds selection indicators for all selected items in the model managed by this instance.
     */
    private void selectAll() {
        boolean flowFlag = CanvasControl.controlFlowFlag;
        if (this.selectionModel != null && this.model != null) {
            Iterator<T> iterator = this.model.iterator();
            while(iterator.hasNext()){
                T item = iterator.next();
                // Only items that are both in the model and selected get an indicator.
                if (this.selectionModel.isSelected(item)) {
                    this.addSelection(item);
                }

                if (flowFlag) {
                    break;
                }
            }
        }
    }

    /**
     * Removes all selection indicators for the items that are currently in the model managed by this instance.
     */
    private void deselectAll() {
        boolean flowFlag = CanvasControl.controlFlowFlag;
        if (this.selectionModel != null && this.model != null) {
            Iterator<T> iterator = this.model.iterator();
            while(iterator.hasNext()){
                T item = iterator.next();
                if (this.selectionModel.isSelected(item)) {
                    this.removeSelection(item);
                }

                if (flowFlag) {
                    break;
                }
            }
        }
    }

    /**
     * Determines whether an item's selection state changes and
     * either adds or removes a selection indicator in consequence.
     */
    private void onSelectionChanged(Object sender, ItemSelectionChangedEventArgs<T> e) {
        // A selected item gets an indicator; a deselected item loses its one.
        if (e.isItemSelected()) {
            this.addSelection(e.getItem());
            if (!CanvasControl.controlFlowFlag) {
                return;
            }
        }
        this.remove(e.getItem());
    }

    /**
     * Removes the selection indicator for a specific lookup.
     *
     * @param item The lookup for which the selection indicator shall be removed.
     */
    public void removeSelection(T item) {
        this.remove(item);
    }

    /**
     * Checks whether an added item is selected and, if so, adds a selection indicator for it.
     */
    private void onItemAdded(Object sender, ItemEventArgs<T> e) {
        // The selection model must be set before items are added, or this throws a
        // NullPointerException.
        if (this.selectionModel.isSelected(e.getItem())) {
            this.addSelection(e.getItem());
        }
    }

    /**
     * Adds a new selection indicator for a specific lookup.
     *
     * @param item The lookup for which the selection indicator shall be added.
     * @return The new canvas object, or null if no selection indicator is shown for this item.
     * @see #getInstaller(ILookup)
     */
    public ICanvasObject addSelection(T item) {
        return this.add(item);
    }

    /**
     * Checks whether a removed item is selected and, if so, removes its selection indicator.
     */
    private void onItemRemoved(Object sender, ItemEventArgs<T> e) {
        // Unselected items never had an indicator, so nothing needs removing for them.
        if (this.selectionModel.isSelected(e.getItem())) {
            this.remove(e.getItem());
        }
    }

    @Override
    protected ICanvasObjectInstaller getInstaller(T item) {
        // Items without an ISelectionIndicatorInstaller in their lookup get no indicator.
        return LookupExtensions.lookup(ISelectionIndicatorInstaller.class, item);
    }

    @Override
    protected ICanvasObjectGroup getCanvasObjectGroup(T owner) {
        return getCanvas().getSelectionGroup();
    }

}
