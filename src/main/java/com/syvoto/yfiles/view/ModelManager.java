/*
 * Maps items to canvas objects on one CanvasControl. Subclasses supply a per-item installer and
 * group, and they react to enabled-state changes through onEnabled and onDisabled. add creates and
 * records an object once per item while the manager is enabled, and remove takes it off the
 * canvas; both redraw the canvas after a change.
 */
package com.syvoto.yfiles.view;

import com.syvoto.yfiles.utils.MapExtensions;
import com.syvoto.yfiles.utils.ObjectReference;

import java.util.HashMap;

/**
 * Abstract base class for model manager implementations.
 * <p>
 *   This class tracks the state modification in some model and maps them to appropriate
 *   {@link ICanvasObject} instances on some {@link #getCanvas() canvas}.
 * </p>
 */
public abstract class ModelManager<T> {
  private final CanvasControl canvas;

  protected ModelManager(CanvasControl canvas) {
    this.canvas = canvas;
  }

  public final CanvasControl getCanvas() {
    return canvas;
  }

  /**
   * Holds one entry per added item, and the value may be null when install found no installer or
   * group.
   */
  private final HashMap<T, ICanvasObject> objects = new HashMap<T, ICanvasObject>();

  private boolean enabled = true;

  /**
   * Gets a value indicating whether this manager is enabled. By default the manager is enabled.
   * <p>
   * If the manager is disabled, {@link #add(Object)} installs no canvas objects.
   * </p>
   */
  public final boolean isEnabled() {
    return enabled;
  }

  /**
   * Sets a value indicating whether this manager is enabled. By default the manager is enabled.
   * <p>
   * A change of the value calls {@link #onEnabled()} or {@link #onDisabled()}.
   * </p>
   */
  public final void setEnabled(boolean isEnabled) {
    // The hooks fire only on a real change, so setting the current value again calls neither of
    // them.
    if (enabled != isEnabled) {
      enabled = isEnabled;
      if (enabled) {
        onEnabled();
      } else {
        onDisabled();
      }
    }
  }

  /**
   * When this method is called, the manager is enabled and {@link ICanvasObject} objects
   * can be (re)installed.
   */
  protected abstract void onEnabled();

  /**
   * When this method is called the manager is now disabled and no {@link ICanvasObject}
   * objects should be (re)installed.
   */
  protected abstract void onDisabled();

  protected abstract ICanvasObjectInstaller getInstaller(T item);

  protected abstract ICanvasObjectGroup getCanvasObjectGroup(T item);

  protected ICanvasObject add(T item) {
    ObjectReference<ICanvasObject> r = new ObjectReference<ICanvasObject>();
    // An item that is already mapped keeps its object and does not cause a redraw.
    if (!MapExtensions.tryGetValue(objects, item, r)) {
      // While disabled nothing is installed or recorded, so the same item can be installed by a
      // later add once the manager is enabled.
      if (isEnabled()) {
        r.value = install(item);
        // The result is recorded even when it is null, so later adds of this item do not retry the
        // install.
        objects.put(item, r.value);
      }
      getCanvas().invalidate();
    }
    return r.value;
  }

  /**
   * Removes the {@link ICanvasObject} instance associated with the given object
   * item.
   *
   * @param item The object for which to remove its associated {@link ICanvasObject} instance.
   */
  protected void remove(T item) {
    ObjectReference<ICanvasObject> r = new ObjectReference<ICanvasObject>();
    if (MapExtensions.tryGetValue(objects, item, r)) {
      if (r.value != null) {
        unInstall(r.value);
      }
    }
    // The entry is dropped and the canvas redrawn even if the item was never added.
    objects.remove(item);
    getCanvas().invalidate();
  }

  /**
   * Attempts to install the given item with the required canvas object implementation.
   *
   * @param item The value to be installed.
   * @return The installed canvas object.
   */
  protected ICanvasObject install(T item) {
    // Returns null before touching the canvas when either the installer or the group is missing.
    ICanvasObjectInstaller installer = getInstaller(item);
    if (installer == null) {
      return null;
    }

    ICanvasObjectGroup group = getCanvasObjectGroup(item);
    if (group == null) {
      return null;
    }
    // The installer receives the canvas context so that it can build the object for this canvas.
    return installer.addCanvasObject(getCanvas().getCanvasContext(), group, item);
  }

  /**
   * Removes the given canvas object.
   *
   * @param object The canvas object to remove.
   */
  protected void unInstall(ICanvasObject object) {
    // Subclasses may override this to do more when an object is taken off the canvas.
    object.remove();
  }
}
