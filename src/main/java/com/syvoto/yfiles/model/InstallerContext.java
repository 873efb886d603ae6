package com.syvoto.yfiles.model;

import com.syvoto.yfiles.canvas.CanvasControl;
import com.syvoto.yfiles.canvas.ICanvasObject;
import com.syvoto.yfiles.canvas.ICanvasObjectGroup;
import com.syvoto.yfiles.support.LookupCallback;

import java.util.ArrayList;
import java.util.List;

/**
 * The default {@link IInstallerContext}: installs into the given canvas and records the installed
 * canvas objects in a list. Lookups go to an optional callback, with this context as subject.
 */
public class InstallerContext implements IInstallerContext
{
  private final CanvasControl canvas;
  /**
   * Starts as the root group of the canvas.
   */
  private ICanvasObjectGroup canvasObjectGroup;
  private final List<ICanvasObject> installed = new ArrayList<ICanvasObject>();
  private LookupCallback lookupCallback;

  /**
   * Creates a context that installs into the root group of the given canvas.
   * @param canvas The canvas control.
   */
  public InstallerContext(CanvasControl canvas) {
    this.canvas = canvas;
    this.canvasObjectGroup = canvas.getRoot();
  }

  public final CanvasControl getCanvas() {return this.canvas;}

  public final ICanvasObjectGroup getCanvasObjectGroup() {return this.canvasObjectGroup;}

  public final void setCanvasObjectGroup(ICanvasObjectGroup value) {this.canvasObjectGroup = value;}

  /**
   * Null canvas objects are not recorded.
   */
  public final void addInstalled(ICanvasObject canvasObject) {
    if (canvasObject != null) {
      this.installed.add(canvasObject);
    }
  }

  /**
   * Gets the canvas objects installed through this context, in the order of their installation.
   */
  public final List<ICanvasObject> getInstalled() {return this.installed;}

  public final void setLookupCallback(LookupCallback value) {this.lookupCallback = value;}

  /**
   * Without a callback, nothing is found.
   */
  @SuppressWarnings("unchecked")
  public <TLookup> TLookup lookup(Class<TLookup> type) {
    return this.lookupCallback != null ? (TLookup) this.lookupCallback.lookup(this, type) : null;
  }
}
