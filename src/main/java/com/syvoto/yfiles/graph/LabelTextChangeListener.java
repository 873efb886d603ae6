package com.syvoto.yfiles.graph;

/**
 * A listener interface to be notified whenever the text of an {@link ILabel} changes.
 */
public interface LabelTextChangeListener {
  /**
   * Notifies this listener that the text of the label has changed.
   * @param label the label whose text changed
   * @param oldText the text the label had before
   */
  void onLabelTextChanged(ILabel label, String oldText);
}
