package com.syvoto.yfiles.view.input;

import com.syvoto.yfiles.geometry.InsetsD;
import com.syvoto.yfiles.view.CanvasControl;

/**
 * The input mode for editing a graph: it selects like its base and keeps the canvas's content
 * rectangle fitted to the graph after edits.
 */
public class GraphEditorInputMode extends AbstractSelectionInputMode {
  /**
   * Fits the content rectangle of the canvas to the bounds of what it shows.
   */
  public void adjustContentRect() {
    CanvasControl canvas = getInputModeContext() != null ? getInputModeContext().getCanvasControl() : null;
    if (canvas != null) {
      canvas.updateContentRect(new InsetsD());
    }
  }
}
