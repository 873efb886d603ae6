package com.syvoto.yfiles.view.input;

/**
 * Decides about adding and editing the labels of the item it is found for, when labels are edited
 * interactively.
 */
public interface IEditLabelHelper {
}
