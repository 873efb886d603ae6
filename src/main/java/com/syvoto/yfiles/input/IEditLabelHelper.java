package com.syvoto.yfiles.input;

import com.syvoto.util.ObjectReference;
import com.syvoto.yfiles.graph.ILabel;

/**
 * Interface that is used to interact with the user regarding the text value of a label.
 */
public interface IEditLabelHelper {
  /**
   * Called when an existing label is to be edited.
   * @param context The current context.
   * @param label A reference to the label to edit.
   */
  public boolean editLabel(IInputModeContext context, ObjectReference<ILabel> label);

  /**
   * Called when a new label is to be added.
   * @param context The current context.
   * @param label A reference to the label to add.
   */
  public boolean addLabel(IInputModeContext context, ObjectReference<ILabel> label);

  /**
   * Provides additional configuration for the text editor input mode.
   * @param context The current context.
   * @param textEditorInputMode The text editor to customize.
   * @param label The label to be edited.
   */
  public void configureTextEditorInputMode(IInputModeContext context, TextEditorInputMode textEditorInputMode, ILabel label);
}
