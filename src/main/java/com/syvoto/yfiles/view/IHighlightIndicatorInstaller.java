package com.syvoto.yfiles.view;

/**
 * Installs the highlight indicator of an item on the canvas.
 */
public interface IHighlightIndicatorInstaller extends ICanvasObjectInstaller {
}
