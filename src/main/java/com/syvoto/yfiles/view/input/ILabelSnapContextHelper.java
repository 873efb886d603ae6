package com.syvoto.yfiles.view.input;

/**
 * Helps snapping labels whose model a label model answers it for, when a label is moved
 * interactively.
 */
public interface ILabelSnapContextHelper {
}
