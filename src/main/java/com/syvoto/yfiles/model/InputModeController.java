package com.syvoto.yfiles.model;

import com.syvoto.util.ILookup;
import com.syvoto.util.MethodId;
import com.syvoto.util.Predicate;
import com.syvoto.yfiles.canvas.CanvasControl;
import com.syvoto.yfiles.canvas.ICanvasContext;
import com.syvoto.yfiles.drawing.IHitTestable;
import com.syvoto.yfiles.geometry.IPoint;
import com.syvoto.yfiles.geometry.PointD;
import com.syvoto.yfiles.input.CompositePositionHandler;
import com.syvoto.yfiles.input.IHandle;
import com.syvoto.yfiles.input.IHandleProvider;
import com.syvoto.yfiles.input.IInputModeContext;
import com.syvoto.yfiles.input.IPositionHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Connects the items of a collection model and their selection with the input modes: it keeps the
 * handles of the selected items in a collection model, moves the selected items together through
 * one position handler, and hit tests the selected items that may be moved.
 * @param <T> The type of the items.
 */
public class InputModeController<T>
{
  private final Class<T> itemType;
  private ICollectionModel<T> collectionModel;
  private ISelectionModel<T> selectionModel;
  private IInputModeContext inputModeContext;
  private CanvasControl canvas;
  private Predicate<T> useHandlesPredicate;
  private Predicate<T> allowMovingPredicate;

  /**
   * The handles of the selected items, and which handles belong to which item.
   */
  private final DefaultCollectionModel<IHandle> selectedItemsHandles = new DefaultCollectionModel<IHandle>();
  private final Map<T, List<IHandle>> handlesOfItems = new HashMap<T, List<IHandle>>();

  private IPositionHandler selectedItemsPositionHandler;
  private IHitTestable selectedMovableItemsHitTestable;

  static final MethodId itemSelectedId = MethodId.create("com.syvoto.yfiles.model.InputModeController#selectionModel_ItemSelected(java.lang.Object,com.syvoto.yfiles.model.ItemEventArgs)T");
  static final MethodId itemDeselectedId = MethodId.create("com.syvoto.yfiles.model.InputModeController#selectionModel_ItemDeselected(java.lang.Object,com.syvoto.yfiles.model.ItemEventArgs)T");

  static <T> ItemEventHandler.Delegate<T> createSelectionHandler(final InputModeController<T> owner, final MethodId id) {
    return new ItemEventHandler.Delegate<T>(owner, id, new ItemEventHandler<T>() {
      public final void handle(Object sender, ItemEventArgs<T> e) {
        if (id == itemSelectedId) {
          owner.addHandles(e.getItem());
        } else if (id == itemDeselectedId) {
          owner.removeHandles(e.getItem());
        } else {
          throw new IllegalArgumentException();
        }
      }
    });
  }

  /**
   * Creates a controller for the items of the given model.
   * @param itemType The type of the items.
   * @param collectionModel The model of the items; may be null.
   * @param context The context handles and position handlers are asked in.
   */
  public InputModeController(Class<T> itemType, ICollectionModel<T> collectionModel, IInputModeContext context) {
    this.itemType = itemType;
    this.collectionModel = collectionModel;
    this.inputModeContext = context;
  }


  public final void setCollectionModel(ICollectionModel<T> value) {this.collectionModel = value;}

  public final ISelectionModel<T> getSelectionModel() {return this.selectionModel;}

  /**
   * Sets the selection whose items are handled; the handle collection is rebuilt for it.
   */
  public final void setSelectionModel(ISelectionModel<T> value) {
    if (this.selectionModel != value) {
      if (this.selectionModel != null) {
        this.selectionModel.removeItemSelectedListener(InputModeController.<T>createSelectionHandler(this, itemSelectedId));
        this.selectionModel.removeItemDeselectedListener(InputModeController.<T>createSelectionHandler(this, itemDeselectedId));
      }
      this.selectionModel = value;
      if (this.selectionModel != null) {
        this.selectionModel.addItemSelectedListener(InputModeController.<T>createSelectionHandler(this, itemSelectedId));
        this.selectionModel.addItemDeselectedListener(InputModeController.<T>createSelectionHandler(this, itemDeselectedId));
      }
      refreshHandles();
    }
  }


  public final void setInputModeContext(IInputModeContext value) {this.inputModeContext = value;}


  public final void setCanvas(CanvasControl value) {this.canvas = value;}

  /**
   * Sets the predicate that decides whether a selected item shows its handles; null lets every
   * item show them.
   */
  public final void setUseHandlesPredicate(Predicate<T> value) {
    this.useHandlesPredicate = value;
    refreshHandles();
  }

  /**
   * Sets the predicate that decides whether a selected item is moved with the selection; null lets
   * every item move.
   */
  public final void setAllowMovingPredicate(Predicate<T> value) {this.allowMovingPredicate = value;}

  /**
   * Gets the handles of the selected items; the collection follows the selection.
   */
  public final ICollectionModel<IHandle> getSelectedItemsHandles() {return this.selectedItemsHandles;}

  /**
   * Gets a position handler that moves the selected items that may be moved. Which items these
   * are is decided when a drag begins.
   */
  public final IPositionHandler getSelectedItemsPositionHandler() {
    if (this.selectedItemsPositionHandler == null) {
      this.selectedItemsPositionHandler = new SelectionPositionHandler<T>(this);
    }
    return this.selectedItemsPositionHandler;
  }

  /**
   * Gets a hit test that is hit where a selected item that may be moved is hit.
   */
  public final IHitTestable getSelectedMovableItemsHitTestable() {
    if (this.selectedMovableItemsHitTestable == null) {
      this.selectedMovableItemsHitTestable = new IHitTestable() {
        public boolean isHit(PointD location, ICanvasContext context) {
          for (T item : getMovableSelectedItems()) {
            IHitTestable hitTestable = lookup(item, IHitTestable.class);
            if (hitTestable != null && hitTestable.isHit(location, context)) {
              return true;
            }
          }
          return false;
        }
      };
    }
    return this.selectedMovableItemsHitTestable;
  }

  private List<T> getMovableSelectedItems() {
    List<T> result = new ArrayList<T>();
    if (this.selectionModel != null) {
      for (T item : this.selectionModel) {
        if (this.allowMovingPredicate == null || this.allowMovingPredicate.check(item)) {
          result.add(item);
        }
      }
    }
    return result;
  }

  private void refreshHandles() {
    for (T item : new ArrayList<T>(this.handlesOfItems.keySet())) {
      removeHandles(item);
    }
    if (this.selectionModel != null) {
      for (T item : this.selectionModel) {
        addHandles(item);
      }
    }
  }

  /**
   * Adds the handles of an item: those of its handle provider, else its single handle.
   */
  private void addHandles(T item) {
    if (this.handlesOfItems.containsKey(item) || (this.useHandlesPredicate != null && !this.useHandlesPredicate.check(item))) {
      return;
    }
    List<IHandle> handles = new ArrayList<IHandle>();
    IHandleProvider provider = lookup(item, IHandleProvider.class);
    if (provider != null) {
      handles.addAll(provider.getHandles(this.inputModeContext));
    } else {
      IHandle handle = lookup(item, IHandle.class);
      if (handle != null) {
        handles.add(handle);
      }
    }
    this.handlesOfItems.put(item, handles);
    for (IHandle handle : handles) {
      this.selectedItemsHandles.add(handle);
    }
  }

  private void removeHandles(T item) {
    List<IHandle> handles = this.handlesOfItems.remove(item);
    if (handles != null) {
      for (IHandle handle : handles) {
        this.selectedItemsHandles.remove(handle);
      }
    }
  }

  private <L> L lookup(T item, Class<L> type) {
    return item instanceof ILookup ? ((ILookup) item).lookup(type) : null;
  }

  /**
   * Collects the position handlers of the movable selected items when a drag begins and moves
   * them together until the drag ends.
   */
  private static final class SelectionPositionHandler<T> implements IPositionHandler
  {
    private final InputModeController<T> controller;
    private CompositePositionHandler<T> current;

    SelectionPositionHandler(InputModeController<T> controller) {
      this.controller = controller;
    }

    private CompositePositionHandler<T> getCurrent() {
      if (this.current == null) {
        this.current = new CompositePositionHandler<T>();
        for (T item : this.controller.getMovableSelectedItems()) {
          if (item instanceof ILookup) {
            this.current.addPositionHandler(item, (ILookup) item);
          }
        }
      }
      return this.current;
    }

    public IPoint getLocation() {
      return getCurrent().getLocation();
    }

    public void setPosition(PointD newPosition) {
      getCurrent().setPosition(newPosition);
    }

    public void initializeDrag(IInputModeContext context) {
      this.current = null;
      getCurrent().initializeDrag(context);
    }

    public boolean handleMove(IInputModeContext context, PointD originalLocation, PointD newLocation) {
      return getCurrent().handleMove(context, originalLocation, newLocation);
    }

    public void cancelDrag(IInputModeContext context, PointD originalLocation) {
      getCurrent().cancelDrag(context, originalLocation);
      this.current = null;
    }

    public void dragFinished(IInputModeContext context, PointD originalLocation, PointD newLocation) {
      getCurrent().dragFinished(context, originalLocation, newLocation);
      this.current = null;
    }
  }
}
