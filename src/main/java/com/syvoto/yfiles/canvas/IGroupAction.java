package com.syvoto.yfiles.canvas;

/**
 * An action that a {@link CanvasObjectTree} group carries for its owner.
 */
public interface IGroupAction {
}
