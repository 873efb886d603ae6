package com.syvoto.yfiles.view;

/**
 * Installs the focus indicator of an item on the canvas.
 */
public interface IFocusIndicatorInstaller extends ICanvasObjectInstaller {
}
