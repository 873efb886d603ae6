package com.syvoto.yfiles.model;

import com.syvoto.util.ILookup;
import com.syvoto.yfiles.canvas.CanvasControl;
import com.syvoto.yfiles.canvas.ICanvasObject;
import com.syvoto.yfiles.canvas.ICanvasObjectGroup;

/**
 * The context an {@link IModelItemInstaller} installs into: the canvas, the group to add to, and
 * the record of the canvas objects that were installed.
 */
public interface IInstallerContext extends ILookup
{
  /**
   * Gets the canvas control to install into.
   * @return The canvas control.
   */
  CanvasControl getCanvas();

  /**
   * Gets the group the canvas objects are added to.
   * @return The group.
   */
  ICanvasObjectGroup getCanvasObjectGroup();

  /**
   * Records a canvas object that has been installed.
   * @param canvasObject The installed canvas object.
   */
  void addInstalled(ICanvasObject canvasObject);
}
