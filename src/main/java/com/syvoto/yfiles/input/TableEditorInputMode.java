package com.syvoto.yfiles.input;

import com.syvoto.yfiles.canvas.CanvasControl;
import com.syvoto.yfiles.canvas.GraphControl;
import com.syvoto.yfiles.canvas.ICanvasObjectGroup;

/**
 * Support for editing the tables of table nodes.
 */
public class TableEditorInputMode
{
  /**
   * Gets the group that the visualizations of table edits go into: the input mode group of a
   * graph control, else the root group of the canvas; <code>null</code> if the context has no
   * canvas.
   */
  public static ICanvasObjectGroup getInputVisualizationGroup(IInputModeContext context) {
    CanvasControl canvas = context.getCanvasControl();
    if (canvas == null) {
      return null;
    }
    if (canvas instanceof GraphControl) {
      return ((GraphControl) canvas).getInputModeGroup();
    }
    return canvas.getRoot();
  }
}
