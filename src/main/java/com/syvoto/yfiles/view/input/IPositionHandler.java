package com.syvoto.yfiles.view.input;

/**
 * Moves an item during a drag.
 */
public interface IPositionHandler extends IDragHandler {
}
