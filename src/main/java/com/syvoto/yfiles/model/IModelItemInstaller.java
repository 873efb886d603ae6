package com.syvoto.yfiles.model;

/**
 * Installs the visual representation of an item into a canvas through an installer context.
 * @param <T> The type of the items.
 */
public interface IModelItemInstaller<T>
{
  /**
   * Installs the canvas objects for the given item.
   * @param context The context that tells where to install and records what was installed.
   * @param item The item.
   */
  void install(IInstallerContext context, T item);
}
