package com.syvoto.yfiles.view.input;

/**
 * Provides the handles that reshape the item it is found for.
 */
public interface IReshapeHandleProvider {
}
