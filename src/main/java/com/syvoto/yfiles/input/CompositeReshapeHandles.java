/*
 * Keeps reshape handles in step with a selection model. When an item is selected and the
 * GraphEditorInputMode says it should show handles, handles are built and registered through the
 * CompositeHandle base; deselection removes them. Selection listeners are delegates keyed by
 * MethodId, which createDelegate dispatches to onItemAdded or onItemRemoved. Handles come from the
 * item's IReshapeHandleProvider, wrapped with a per-position factory. If there is no provider,
 * border ReshapeableHandles are built when the item offers both IReshapeable and IRectangle.
 */
package com.syvoto.yfiles.input;

import com.syvoto.util.MethodId;
import com.syvoto.yfiles.geometry.IRectangle;
import com.syvoto.yfiles.geometry.IReshapeable;
import com.syvoto.yfiles.model.IModelItem;
import com.syvoto.yfiles.model.ISelectionModel;
import com.syvoto.yfiles.model.ItemEventArgs;
import com.syvoto.yfiles.model.ItemEventHandler;
import com.syvoto.yfiles.support.FactoryDelegate;
import com.syvoto.yfiles.system.RectangleExtensions;

final class CompositeReshapeHandles<T extends IModelItem> extends CompositeHandle<T> {
  private final GraphEditorInputMode inputMode;
  private ISelectionModel<T> selectionModel;
  
  /**
   * One factory per position bit, indexed by bit number and handed to wrap alongside the handle
   * built for that position.
   */
  private final FactoryDelegate<IHandle, T>[] handleFactories;

  public CompositeReshapeHandles(final ISelectionModel<T> selectionModel, GraphEditorInputMode inputMode) {
    this.inputMode = inputMode;
    // Ten factories cover bits 0 to 9, while createHandles reads only indices 0 to 8.
    this.handleFactories = new FactoryDelegate[10];
    for (int i = 0; i < 10; i++) {
      // The bit number maps to a position: i=0 gives ordinal 1, and i=3 gives ordinal 8.
      final HandlePositions position = HandlePositions.fromOrdinal(1 << i);
      this.handleFactories[i] = new FactoryDelegate<IHandle, T>() {
        @Override
        public IHandle create(T item) {
          // The factory re-checks shouldShowHandles and the available positions when it is called,
          // and returns null if either no longer allows a handle.
          if (inputMode.shouldShowHandles(item)) {
            IReshapeHandleProvider reshapeProvider = item.lookup(IReshapeHandleProvider.class);
            IInputModeContext context = inputMode.getInputModeContext();
            // Masking with the position and comparing to it tests that this position's bit is in
            // the available set.
            if (reshapeProvider != null && reshapeProvider.getAvailableHandles(context).and(position).equals(position)) {
              return reshapeProvider.getHandle(context, position);
            }
          }
          return null;
        }
      };
    }

    // Attaches the listeners and creates handles for items already selected.
    setSelectionModel(selectionModel);
  }

  static final MethodId itemRemovedId = MethodId.create("com.syvoto.yfiles.input.CompositeReshapeHandles#items_ItemRemoved(java.lang.Object,com.syvoto.yfiles.model.ItemEventArgs)T");
  static final MethodId itemAddedId = MethodId.create("com.syvoto.yfiles.input.CompositeReshapeHandles#items_ItemAdded(java.lang.Object,com.syvoto.yfiles.model.ItemEventArgs)T");
  static <T extends IModelItem> ItemEventHandler.Delegate<T> createDelegate(final CompositeReshapeHandles<T> handler, final MethodId methodId) {
      return new ItemEventHandler.Delegate<T>(handler, methodId, new ItemEventHandler<T>(){
          @Override
          public void handle(Object sender, ItemEventArgs<T> args){
              // Dispatch goes by MethodId identity; any other id throws IllegalArgumentException.
              if( methodId == itemAddedId)
                  handler.onItemAdded(sender, args);
              else if( methodId == itemRemovedId)
                  handler.onItemRemoved(sender, args);
              else
                  throw new IllegalArgumentException();
          }
      });
  }

  public final ISelectionModel<T> getSelectionModel() {
    return selectionModel;
  }

  public final void setSelectionModel(ISelectionModel<T> selectionModel) {
    // Assigning the same model is a no-op. Otherwise the old model is detached and its items'
    // handles removed, then the new model is attached and handles are built for items that should
    // show them.
    if (this.selectionModel != selectionModel) {
      if (this.selectionModel != null) {
        this.selectionModel.removeItemDeselectedListener(createDelegate(this, itemRemovedId));
        this.selectionModel.removeItemSelectedListener(createDelegate(this, itemAddedId));
        for (T item : this.selectionModel) {
          removeHandles(item);
        }
      }
      this.selectionModel = selectionModel;
      if (this.selectionModel != null) {
        this.selectionModel.addItemDeselectedListener(createDelegate(this, itemRemovedId));
        this.selectionModel.addItemSelectedListener(createDelegate(this, itemAddedId));
        for (T item : getSelectionModel()) {
          if (inputMode.shouldShowHandles(item)) {
            createHandles(item);
          }
        }
      }
    }
  }

  public final void refresh() {
    ISelectionModel<T> selectionModel = getSelectionModel();
    // Because setSelectionModel ignores the same model, a detour through null is needed to remove
    // all handles and then rebuild them from current provider state.
    setSelectionModel((ISelectionModel<T>) null);
    setSelectionModel(selectionModel);
  }

  @SuppressWarnings("unchecked")
  private void onItemAdded(Object source, ItemEventArgs<T> itemSelectionEventArgs) {
    IModelItem item = itemSelectionEventArgs.getItem();
    if (inputMode.shouldShowHandles(item)) {
      createHandles((T) item);
    }
  }

  /**
   * Two passes over the first nine position bits: the first counts the available positions and the
   * second fills the array in bit order. For example, if a provider offers four positions, count
   * is 4 and handles[0..3] follow ascending bit order.
   */
  private void createHandles(T item) {
    IHandle[] handles = null;
    IReshapeHandleProvider reshapeHandleProvider = item.lookup(IReshapeHandleProvider.class);
    if (reshapeHandleProvider != null) {
      HandlePositions availableHandles = reshapeHandleProvider.getAvailableHandles(inputMode.getInputModeContext());
      int count = 0;
      for (int n = 0; n < 9; n++) {
        HandlePositions pos = HandlePositions.fromOrdinal(1 << n);
        if (availableHandles.and(pos).equals(pos)) {
          count++;
        }
      }
      handles = new IHandle[count];
      // With a provider offering nothing, an empty but non-null array results, so the fallback
      // below is skipped and an empty handle set is added.
      if (count > 0) {
        for (int n = 0, index = 0; n < 9; n++) {
          HandlePositions pos = HandlePositions.fromOrdinal(1 << n);
          if (availableHandles.and(pos).equals(pos)) {
            IHandle handle = reshapeHandleProvider.getHandle(inputMode.getInputModeContext(), pos);
            handles[index++] = wrap(pos, handle, handleFactories[n], item);
          }
        }
      }
    }
    if (handles != null) {
      addHandles(item, handles);
      return;
    }

    // no reshape handle provider: fall back to border handles on the reshapeable layout
    IReshapeable shape = item.lookup(IReshapeable.class);
    IRectangle layout = item.lookup(IRectangle.class);
    if (shape != null && layout != null) {
      int count = 0;
      for (int n = 0; n < 9; n++) {
        HandlePositions pos = HandlePositions.fromOrdinal(1 << n);
        // Only positions inside the RectangleHandle.BORDER mask get fallback handles.
        if (RectangleHandle.BORDER.and(pos).equals(pos)) {
          count++;
        }
      }
      handles = new IHandle[count];
      for (int n = 0, index = 0; n < 9; n++) {
        HandlePositions pos = HandlePositions.fromOrdinal(1 << n);
        if (RectangleHandle.BORDER.and(pos).equals(pos)) {
          // Each handle is anchored to the layout's dynamic point for its position and reshapes
          // the item through shape.
          ReshapeableHandle handle = ReshapeableHandle.create(pos, RectangleExtensions.getDynamicPoint(layout, pos), layout, shape);
          handles[index++] = wrap(pos, handle);
        }
      }
    }
    // If the item has neither a provider nor both a shape and a layout, handles is still null when
    // passed here.
    addHandles(item, handles);
  }

  @SuppressWarnings("unchecked")
  private void onItemRemoved(Object sender, ItemEventArgs<T> args) {
    // Removal does not consult shouldShowHandles.
    removeHandles(args.getItem());
  }
}
