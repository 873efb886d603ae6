package com.syvoto.yfiles.model;

import com.syvoto.yfiles.canvas.ICanvasObjectDescriptor;

/**
 * Helpers for {@link IInstallerContext}.
 */
public final class InstallerContextExtensions
{
  private InstallerContextExtensions() {
  }

  /**
   * Adds a canvas object for the user object with the given descriptor to the context's group and
   * records it as installed.
   * @param context The context.
   * @param userObject The user object of the new canvas object.
   * @param descriptor The descriptor of the new canvas object.
   */
  public static void add(IInstallerContext context, Object userObject, ICanvasObjectDescriptor descriptor) {
    context.addInstalled(context.getCanvas().add(userObject, descriptor, context.getCanvasObjectGroup()));
  }
}
