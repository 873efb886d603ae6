package com.syvoto.yfiles.model;

import com.syvoto.yfiles.canvas.CanvasControl;
import com.syvoto.yfiles.canvas.ICanvasObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Base class of the managers that show items in a canvas: each item is handed to every registered
 * {@link IModelItemInstaller}, and the canvas objects they install are kept in an
 * {@link IModelItemDescriptor} so that they can be updated and removed together.
 * @param <T> The type of the items.
 */
public abstract class InstallerBasedModelManager<T>
{
  /**
   * The canvas the canvas objects are installed into.
   */
  protected final CanvasControl canvas;

  private final List<IModelItemInstaller<T>> installers = new ArrayList<IModelItemInstaller<T>>();

  /**
   * Chooses the group for each item; while null, the canvas's root group is used.
   */
  private ICanvasGroupProvider<T> groupProvider;

  /**
   * Creates a manager that installs into the given canvas.
   * @param canvas The canvas control.
   */
  protected InstallerBasedModelManager(CanvasControl canvas) {
    this.canvas = canvas;
  }

  /**
   * Gets the canvas control the canvas objects are installed into.
   */
  public final CanvasControl getCanvas() {return this.canvas;}

  public final void setGroupProvider(ICanvasGroupProvider<T> value) {this.groupProvider = value;}

  /**
   * Registers an installer; installers run in the order of their registration.
   */
  public final void addInstaller(IModelItemInstaller<T> installer) {
    this.installers.add(installer);
  }

  /**
   * Creates the context the installers of the given item install into; its group is the one the
   * group provider chooses for the item.
   */
  protected InstallerContext createInstallerContext(T item) {
    InstallerContext context = new InstallerContext(this.canvas);
    if (this.groupProvider != null) {
      context.setCanvasObjectGroup(this.groupProvider.getCanvasObjectGroup(this.canvas, item));
    }
    return context;
  }

  /**
   * Runs all installers for the given item.
   * @param item The item to show.
   * @return A descriptor of the installed canvas objects, or <code>null</code> if no installer
   * installed anything.
   */
  public IModelItemDescriptor<T> add(T item) {
    List<ICanvasObject> canvasObjects = install(item);
    return canvasObjects.isEmpty() ? null : new Descriptor<T>(item, canvasObjects);
  }

  /**
   * Removes the canvas objects of the given descriptor from the canvas.
   * @param descriptor The descriptor that {@link #add(Object)} returned.
   */
  public void removeDescriptor(IModelItemDescriptor<T> descriptor) {
    for (ICanvasObject canvasObject : descriptor.getCanvasObjects()) {
      canvasObject.remove();
    }
    descriptor.getCanvasObjects().clear();
  }

  /**
   * Replaces the canvas objects of the given descriptor by newly installed ones, so that changes of
   * the item, such as a new style, are shown.
   * @param descriptor The descriptor to update.
   * @return <code>false</code> if nothing was installed for the item any more; the descriptor is
   * then empty.
   */
  protected boolean updateDescriptor(IModelItemDescriptor<T> descriptor) {
    removeDescriptor(descriptor);
    descriptor.getCanvasObjects().addAll(install(descriptor.getItem()));
    return !descriptor.getCanvasObjects().isEmpty();
  }

  private List<ICanvasObject> install(T item) {
    InstallerContext context = createInstallerContext(item);
    for (IModelItemInstaller<T> installer : new ArrayList<IModelItemInstaller<T>>(this.installers)) {
      installer.install(context, item);
    }
    return new ArrayList<ICanvasObject>(context.getInstalled());
  }

  /**
   * Holds the item and its canvas objects; the list is changed in place on update.
   */
  private static final class Descriptor<T> implements IModelItemDescriptor<T>
  {
    private final T item;
    private final List<ICanvasObject> canvasObjects;

    Descriptor(T item, List<ICanvasObject> canvasObjects) {
      this.item = item;
      this.canvasObjects = canvasObjects;
    }

    public T getItem() {return this.item;}

    public List<ICanvasObject> getCanvasObjects() {return this.canvasObjects;}
  }
}
