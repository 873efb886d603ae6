/*
 * Adds two port snap lines for a port owned by a node: one horizontal and one vertical line
 * through the port location, each spanning the node layout plus the context's snap line extension
 * on both sides. Items that are not ports, and ports whose owner is not a node, add nothing. The
 * class keeps no state, so the one shared instance serves every caller.
 */
package com.syvoto.yfiles.graph;

import com.syvoto.yfiles.geometry.IRectangle;
import com.syvoto.yfiles.geometry.PointD;
import com.syvoto.yfiles.utils.Tuple;
import com.syvoto.yfiles.view.input.CollectGraphSnapLinesEventArgs;
import com.syvoto.yfiles.view.input.GraphSnapContext;
import com.syvoto.yfiles.view.input.ISnapLineProvider;
import com.syvoto.yfiles.view.input.OrthogonalSnapLine;
import com.syvoto.yfiles.view.input.SnapLine;
import com.syvoto.yfiles.view.input.SnapLineOrientation;
import com.syvoto.yfiles.view.input.SnapLineSnapTypes;

/**
 * Provides a horizontal and a vertical snap line through a port that is owned by a node.
 */
final class PortSnapLineProvider implements ISnapLineProvider {
  static final PortSnapLineProvider instance = new PortSnapLineProvider();

  @Override
  final public void addSnapLines(final GraphSnapContext context, final CollectGraphSnapLinesEventArgs args, final IModelItem item) {
    IPort movedPort = item instanceof IPort ? (IPort)item : null;
    if (movedPort != null) {
      IPortOwner owner = movedPort.getOwner();
      INode movedNode = owner instanceof INode ? (INode)owner : null;
      if (movedNode != null) {
        IRectangle layout = movedNode.getLayout();
        double snapLineExtension = context.getSnapLineExtension();
        // Tuples of the port with true for the horizontal line and false for the vertical line
        // give the two lines distinct tags.
        Object horizontalTag = Tuple.create(movedPort, true);
        Object verticalTag = Tuple.create(movedPort, false);
        PointD portLocation = GraphExtensions.getLocation(movedPort);
        // horizontal and vertical snap lines
        OrthogonalSnapLine horizontalSnapLine = new OrthogonalSnapLine(
                SnapLineOrientation.HORIZONTAL,
                SnapLineSnapTypes.BOTTOM,
                SnapLine.SNAP_LINE_VARIABLE_LINE_KEY,
                portLocation, layout.getX() - snapLineExtension, layout.getX() + layout.getWidth() + snapLineExtension, horizontalTag, 0.9);

        // The vertical line runs from y minus the extension to y plus height plus the extension;
        // for y 10, height 30 and extension 5 it spans 5 to 45.
        OrthogonalSnapLine verticalSnapLine = new OrthogonalSnapLine(
                SnapLineOrientation.VERTICAL,
                SnapLineSnapTypes.LEFT,
                SnapLine.SNAP_LINE_VARIABLE_LINE_KEY,
                portLocation, layout.getY() - snapLineExtension, layout.getY() + layout.getHeight() + snapLineExtension, verticalTag, 0.9);
        args.addPortSnapLine(horizontalSnapLine);
        args.addPortSnapLine(verticalSnapLine);
      }
    }
  }
}
