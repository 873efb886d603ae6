/*
 * Produces two port snap lines, one horizontal and one vertical, through the location of a port
 * whose owner is a node. Items that are not ports, and ports whose owner is not a node, add
 * nothing.
 */
package com.syvoto.yfiles.input;

import com.syvoto.yfiles.geometry.IRectangle;
import com.syvoto.yfiles.geometry.PointD;
import com.syvoto.yfiles.graph.INode;
import com.syvoto.yfiles.graph.IPort;
import com.syvoto.yfiles.graph.IPortOwner;
import com.syvoto.yfiles.model.IModelItem;
import com.syvoto.yfiles.support.Tuple;

final class PortSnapLineProvider implements ISnapLineProvider {
    public static final PortSnapLineProvider INSTANCE = new PortSnapLineProvider();

    @Override
    public final void addSnapLines(GraphSnapContext graphSnapContext, CollectGraphSnapLinesEventArgs args, IModelItem modelItem) {
        IPort port = (modelItem instanceof IPort) ? (IPort) modelItem : null;
        if (port != null) {
            IPortOwner owner = port.getOwner();
            INode node = (owner instanceof INode) ? (INode) owner : null;
            if (node != null) {
                IRectangle layout = node.getLayout();

                //the snap lines extend beyond the node's bounds by the snap line extension
                double extension = graphSnapContext.getSnapLineExtension();
                // Example: a node at x=100 with width 50 and an extension of 20 gives a horizontal
                // line from x=80 to x=170; the vertical line's y bounds are built the same way
                // from y and height.
                double upperXBound = layout.getX() - extension;
                double lowerXBound = layout.getX() + layout.getWidth() + extension;
                double upperYBound = layout.getY() - extension;
                double lowerYBound = layout.getY() + layout.getHeight() + extension;

                // The tags pair the port with true for the horizontal line and false for the
                // vertical one, so the two lines can be told apart even though they share the port
                // and its location.
                Object tag1 = Tuple.create(port, true);
                Object tag2 = Tuple.create(port, false);
                SnapLine horizontalSnapLine =
                        new SnapLine(SnapLineOrientation.HORIZONTAL, SnapLineSnapType.BOTTOM,
                                SnapLine.SNAP_LINE_VARIABLE_LINE_KEY, PointD.fromPoint(port.getLocation()),
                                upperXBound, lowerXBound, tag1, 0.9);

                SnapLine verticalSnapLine =
                        new SnapLine(SnapLineOrientation.VERTICAL, SnapLineSnapType.BOTTOM,
                                SnapLine.SNAP_LINE_VARIABLE_LINE_KEY,
                                PointD.fromPoint(port.getLocation()), upperYBound, lowerYBound, tag2, 0.9);
                args.addPortSnapLine(horizontalSnapLine);
                args.addPortSnapLine(verticalSnapLine);
            }
        }
    }
}
