package com.syvoto.yfiles.drawing;

import com.syvoto.yfiles.system.Pen;

import javafx.scene.paint.Paint;

/**
 * The style of nodes drawn as a path. The path is given in the unit square and stretched to the
 * node's layout.
 */
public interface IGeneralPathNodeStyle extends INodeStyle {
  GeneralPath getPath();

  Pen getPen();

  Paint getPaint();
}
