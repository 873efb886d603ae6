package com.syvoto.yfiles.input;

import com.syvoto.yfiles.graph.ILabel;

/**
 * The arguments with which a label editor lets handlers check the text of a label before the
 * label is created or changed: a handler may replace the text or cancel the edit.
 */
public class LabelTextValidatingEventArgs extends InputModeEventArgs {
  private final ILabel label;
  private String newText;
  private boolean canceling;

  public LabelTextValidatingEventArgs(IInputModeContext context, ILabel label, String newText) {
    super(context);
    this.label = label;
    this.newText = newText;
  }

  /**
   * The label whose text is validated.
   */
  public final ILabel getLabel() {
    return label;
  }

  /**
   * The text that the label will get.
   */
  public final String getNewText() {
    return newText;
  }

  /**
   * Sets the text that the label will get.
   */
  public final void setNewText(String value) {
    this.newText = value;
  }

  /**
   * Whether the edit is canceled.
   */
  public final boolean isCanceling() {
    return canceling;
  }

  /**
   * Sets whether the edit is canceled.
   */
  public final void setCanceling(boolean value) {
    this.canceling = value;
  }
}
