/*
 * Keeps one descriptor per item of a collection model, creating, updating and removing canvas
 * objects as the model reports added, removed and changed items. Descriptors come from the
 * inherited add and removeDescriptor methods and are recorded in descriptorMapper. That mapper is
 * the only lookup used by getDescriptor, getCanvasObject, invalidate and getItem.
 * setCollectionModel swaps the listeners and rebuilds the descriptors. setEnabled drops or
 * rebuilds all descriptors, while the event handlers and update return early when disabled.
 * Changes made while disabled are picked up only by the rebuild on re-enable.
 */
package com.syvoto.yfiles.model;

import com.syvoto.util.MethodId;
import com.syvoto.yfiles.canvas.CanvasControl;
import com.syvoto.yfiles.canvas.ICanvasObject;

/**
 * Implementation of {@link InstallerBasedModelManager} which synchronizes the canvas objects
 * with the items of a {@link ICollectionModel}.
 * @see CollectionModelManager#getCollectionModel()
 */
public class CollectionModelManager<T> extends InstallerBasedModelManager<T>
{
  /**
   * getItem uses this to test whether a canvas object's user object is an item.
   */
  private final Class<T> modelClass;
  private ICollectionModel<T> collectionModel;
  /**
   * Maps each item to its descriptor. An entry is set only when add returns a non-null descriptor,
   * and it is removed when the descriptor is dropped or fails to update.
   */
  private final IMapper<T, Object> descriptorMapper;
  /**
   * While false, the three event handlers and update do nothing.
   */
  private boolean enabled = true;

  public final boolean isEnabled()
  {
    return enabled;
  }
  /**
   * Indicates whether or not this collection model manager should update its visuals based in changes to the collection model.
   * <p>In order to prevent side effects, make sure to always reset the property to its original value
   * after setting to <code>false</code>.</p>
   * @see CollectionModelManager#getCollectionModel()
   * @see CollectionModelManager#setCollectionModel(ICollectionModel)
   */
  public final void setEnabled(boolean value)
  {
    // The guard makes setting the current value a no-op, so onEnabled and onDisabled run only on a
    // real change and never clear or rebuild twice.
    if (enabled != value) {
      enabled = value;
      if (enabled) {
        onEnabled();
      } else {
        onDisabled();
      }
    }
  }

  /**
   * This method is being invoked whenever the <see cref="IsEnabled"/> property assigned <c>false</c>
   * to. The default implementation of this method simply removes all {@link IModelItemDescriptor}
   * such that the visuals will disappear.
   */
  protected void onDisabled()
  {
    // Needs the guard because clearDescriptors iterates the collection model.
    if (collectionModel != null) {
      clearDescriptors();
    }
  }

  /**
   * This method is being invoked whenever the <see cref="IsEnabled"/> property assigned <c>true</c>
   * to. The default implementation of this method simply recreates all {@link IModelItemDescriptor} using
   * the items in the {@link CollectionModelManager#getCollectionModel()}.
   */
  protected void onEnabled()
  {
    if (collectionModel != null) {
      // Existing descriptors are kept, because addDescriptors skips items that already have one.
      addDescriptors();
    }
  }

  /**
   * Initializes a new instance of the {@link CollectionModelManager} class using the specified mapper.
   * @param modelClass The type of the items of the {@link ICollectionModel}.
   * @param canvasControl The canvas control the canvas objects are created in.
   * @param mapper The mapper which associates an item from the collection model with its descriptor.
   * @see IMapper
   * @see CollectionModelManager#getCollectionModel()
   */
  public CollectionModelManager(Class<T> modelClass, CanvasControl canvasControl, IMapper<T, Object> mapper)
  {
    // The collection model stays null, so nothing is synchronized until setCollectionModel is
    // called.
    this(modelClass, canvasControl, null, mapper);
  }

  /**
   * Initializes a new instance of the {@link CollectionModelManager} class using a {@link DictionaryMapper}.
   * @param modelClass The type of the items of the {@link ICollectionModel}.
   * @param canvasControl The canvas control the canvas objects are created in.
   * @param collectionModel An {@link ICollectionModel} the items of which should be synchronized with the {@link IModelItemDescriptor}s.
   * @see IMapper
   * @see CollectionModelManager#getCollectionModel()
   */
  public CollectionModelManager(Class<T> modelClass, CanvasControl canvasControl, ICollectionModel<T> collectionModel)
  {
    this(modelClass, canvasControl, collectionModel, new DictionaryMapper<T, Object>());
  }

  /**
   * Initializes a new instance of the {@link CollectionModelManager} class using the specified mapper.
   * @param modelClass The type of the items of the {@link ICollectionModel}.
   * @param canvasControl The canvas control the canvas objects are created in.
   * @param collectionModel An {@link ICollectionModel} the items of which should be synchronized with the {@link IModelItemDescriptor}s.
   * @param mapper The mapper which associates an item from the collection model with its descriptor.
   * @see IMapper
   * @see CollectionModelManager#getCollectionModel()
   */
  public CollectionModelManager(Class<T> modelClass, CanvasControl canvasControl, ICollectionModel<T> collectionModel, IMapper<T, Object> mapper)
  {
    super(canvasControl);
    this.modelClass = modelClass;
    this.descriptorMapper = mapper;
    // The mapper must be assigned before this call, because the call already creates descriptors
    // and stores them in the mapper.
    setCollectionModel(collectionModel);
  }

  public CollectionModelManager(Class<T> modelClass, CanvasControl canvasControl)
  {
    this(modelClass, canvasControl, new DictionaryMapper<T, Object>());
  }

  /**
   * createItemEventHandler compares these ids by reference to select the handler method.
   */
  static final MethodId itemAddedId = MethodId.create("com.syvoto.yfiles.model.CollectionModelManager#ItemAdded(java.lang.Object,com.syvoto.yfiles.model.ItemEventArgs)T");
  static final MethodId itemRemovedId = MethodId.create("com.syvoto.yfiles.model.CollectionModelManager#ItemRemoved(java.lang.Object,com.syvoto.yfiles.model.ItemEventArgs)T");
  static final MethodId itemChangedId = MethodId.create("com.syvoto.yfiles.model.CollectionModelManager#ItemChanged(java.lang.Object,com.syvoto.yfiles.model.ItemEventArgs)T");

  /**
   * Binds a dispatch on id into a delegate for the manager. An id other than the three constants
   * throws IllegalArgumentException when an event arrives, not when the delegate is created.
   */
  static <T> ItemEventHandler.Delegate<T> createItemEventHandler(final CollectionModelManager<T> manager, final MethodId id)
  {
    return new ItemEventHandler.Delegate<>(manager, id, new ItemEventHandler<T>()
    {
      @Override
      public void handle(final Object sender, final ItemEventArgs<T> args)
      {
        if (id == CollectionModelManager.itemChangedId)
          manager.onItemChanged(sender, args);
        else if (id == CollectionModelManager.itemRemovedId)
          manager.onItemRemoved(sender, args);
        else if (id == CollectionModelManager.itemAddedId)
          manager.onItemAdded(sender, args);
        else
          throw new IllegalArgumentException();
      }
    });
  }

  /**
   * Specifies the collection model the items of which should be synchronized with the {@link IModelItemDescriptor}s.
   */
  public final ICollectionModel<T> getCollectionModel()
  {
    return collectionModel;
  }
  /**
   * Specifies the collection model the items of which should be synchronized with the {@link IModelItemDescriptor}s.
   */
  public final void setCollectionModel(ICollectionModel<T> value)
  {
    // Old descriptors are cleared while the old model is still assigned, since clearDescriptors
    // iterates collectionModel. Only then are its listeners detached and the field replaced.
    if (collectionModel != value) {
      if (collectionModel != null) {
        clearDescriptors();
        collectionModel.removeItemAddedListener(createItemEventHandler(this, CollectionModelManager.itemAddedId));
        collectionModel.removeItemRemovedListener(createItemEventHandler(this, CollectionModelManager.itemRemovedId));
        collectionModel.removeItemChangedListener(createItemEventHandler(this, CollectionModelManager.itemChangedId));
      }

      collectionModel = value;
      if (collectionModel != null) {
        collectionModel.addItemAddedListener(createItemEventHandler(this, CollectionModelManager.itemAddedId));
        collectionModel.addItemRemovedListener(createItemEventHandler(this, CollectionModelManager.itemRemovedId));
        collectionModel.addItemChangedListener(createItemEventHandler(this, CollectionModelManager.itemChangedId));
        // Listeners are attached before the initial fill. The fill runs regardless of the enabled
        // flag.
        addDescriptors();
      }
    }
  }

  public ICanvasObject getCanvasObject(T item)
  {
    // Returns the first canvas object of the item's descriptor, or null when the item has no
    // descriptor or the descriptor holds no objects.
    final IModelItemDescriptor<T> descriptor = getDescriptor(item);
    if (descriptor != null && descriptor.getCanvasObjects().size() > 0) {
      return descriptor.getCanvasObjects().get(0);
    } else {
      return null;
    }
  }

  /**
   * Drops each item's descriptor from the manager and from the mapper. Only items currently in the
   * collection model are visited, so mapper entries for any other items stay.
   */
  private void clearDescriptors()
  {
    for (final T item : collectionModel) {
      final IModelItemDescriptor descriptor = (IModelItemDescriptor) descriptorMapper.getItem(item);
      if (descriptor != null) {
        super.removeDescriptor(descriptor);
        this.descriptorMapper.removeValue(item);
      }

    }

  }

  /**
   * Adds a descriptor for each item that has none. When add returns null, no mapper entry is made,
   * so the item is tried again on the next rebuild or update.
   */
  private void addDescriptors()
  {
    for (final T item : collectionModel) {
      if (getDescriptor(item) == null) {
        final IModelItemDescriptor descriptor = super.add(item);
        if (descriptor != null) {
          descriptorMapper.setItem(item, descriptor);
        }

      }

    }

  }

  private void onItemAdded(Object sender, ItemEventArgs<T> ie)
  {
    if (!enabled) {
      return;
    }

    // An item that already has a descriptor is updated rather than added a second time. If
    // updateDescriptor returns false, only the mapper entry is dropped.
    IModelItemDescriptor descriptor = getDescriptor(ie.getItem());
    if (descriptor == null) {
      descriptor = super.add(ie.getItem());
      if (descriptor == null) {
        return;
      }

      descriptorMapper.setItem(ie.getItem(), descriptor);
      return;
    }

    if (!updateDescriptor(descriptor)) {
      this.descriptorMapper.removeValue(ie.getItem());
    }

  }

  private void onItemRemoved(Object sender, ItemEventArgs<T> ie)
  {
    if (!enabled) {
      return;
    }

    T item = ie.getItem();
    // The descriptor is looked up before the mapper entry is removed. The entry is then removed
    // whether or not a descriptor was found.
    final IModelItemDescriptor descriptor = (IModelItemDescriptor) descriptorMapper.getItem(item);
    if (descriptor != null) {
      super.removeDescriptor(descriptor);
    }

    this.descriptorMapper.removeValue(ie.getItem());
  }

  private void onItemChanged(Object sender, ItemEventArgs<T> ie)
  {
    if (!enabled) {
      return;
    }

    // Goes through update, which also adds the item when it has no descriptor yet.
    update(ie.getItem());
  }

  /**
   * Updates the given item.
   * <p>This method should be called to propagate changes of an item to the
   * visual repesentation. An item of the collection model that has no descriptor yet is added.</p>
   * @param item The item to update
   */
  public void update(final T item)
  {
    if (!enabled) {
      return;
    }

    // Three outcomes: an item whose descriptor updates successfully returns at once; one whose
    // update fails loses its mapper entry; one with no descriptor is added only if the collection
    // model contains it, so unknown items are ignored.
    final IModelItemDescriptor descriptor = getDescriptor(item);
    if (descriptor != null) {
      if (updateDescriptor(descriptor)) {
        return;
      } else {
        this.descriptorMapper.removeValue(item);
        return;
      }

    }

    if (collectionModel != null && collectionModel.contains(item)) {
      final IModelItemDescriptor descriptor2 = this.add(item);
      if (descriptor2 != null) {
        this.descriptorMapper.setItem(item, descriptor2);
      } else {
        this.descriptorMapper.removeValue(item);
      }

    }

  }

  /**
   * Invalidates the canvas objects of the given item.
   * @param item The item to invalidate
   */
  public void invalidate(final T item)
  {
    // Only invalidates the item's objects, creating nothing. Unlike update, it also runs while
    // disabled.
    final IModelItemDescriptor descriptor = getDescriptor(item);
    if (descriptor != null) {
      invalidateDescriptor(descriptor);
    }

  }

  /**
   * Invalidates every canvas object held by the descriptor.
   */
  protected void invalidateDescriptor(final IModelItemDescriptor<T> descriptor)
  {
    for (final ICanvasObject canvasObject : descriptor.getCanvasObjects()) {
      canvasObject.invalidate();
    }

  }

  /**
   * Tries to get descriptor of the specified item.
   * @param item the item
   * @returns The descriptor corresponding to the given item, or null if such a descriptor doesn't exist in this manager.
   */
  public IModelItemDescriptor<T> getDescriptor(final T item)
  {
    // Unchecked cast of the mapper value. The result is null when the item has no entry.
    return (IModelItemDescriptor<T>) descriptorMapper.getItem(item);
  }

  /**
   * Get the item corresponding to a specific {@link ICanvasObject}.
   * <p>If the user object of the canvas object is of the item type, only that item is checked;
   * otherwise all items of the {@link CollectionModelManager#getCollectionModel() collection model} are searched.</p>
   * @param obj the object
   * @returns Returns an item if the canvas object is the visual representation of an item or null otherwise.
   */
  public T getItem(final ICanvasObject obj)
  {
    // Fast path: when the user object is an item, only that item's descriptor is checked. If obj
    // is not among its canvas objects, null is returned without searching any other item.
    if (modelClass.isInstance(obj.getUserObject())) {
      final T userObjectItem = (T)obj.getUserObject();
      final IModelItemDescriptor<T> descriptor = getDescriptor(userObjectItem);
      if (descriptor != null) {
        for (final ICanvasObject canvasObject : descriptor.getCanvasObjects()) {
          if (canvasObject == obj) {
            return userObjectItem;
          }

        }

      }

      return null;
    }

    // Fallback scan over every item and each of its canvas objects, which takes time proportional
    // to their total count. With no collection model set, null is returned.
    if (collectionModel == null) {
      return null;
    }
    for (final T item : collectionModel) {
      final IModelItemDescriptor<T> descriptor = getDescriptor(item);
      if (descriptor != null) {
        for (int i = 0; i < descriptor.getCanvasObjects().size(); i++) {
          final ICanvasObject canvasObject = descriptor.getCanvasObjects().get(i);
          if (canvasObject == obj) {
            return item;
          }

        }

      }

    }

    return null;
  }
}
