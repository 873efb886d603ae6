package com.syvoto.yfiles.input;

import com.syvoto.yfiles.model.IModelItemInstaller;

/**
 * An interface that identifies implementations that can install a highlight indicator
 * into an interactive visualization component.
 */
public interface IHighlightIndicatorInstaller extends IModelItemInstaller<Object>
{
}
