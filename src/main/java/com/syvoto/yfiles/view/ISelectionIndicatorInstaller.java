package com.syvoto.yfiles.view;

/**
 * Installs the selection indicator of an item on the canvas.
 */
public interface ISelectionIndicatorInstaller extends ICanvasObjectInstaller {
}
