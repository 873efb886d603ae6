package com.syvoto.yfiles.model;

/**
 * Installs the visual feedback that shows an item as selected.
 */
public interface ISelectionIndicatorInstaller extends IModelItemInstaller<Object>
{
}
