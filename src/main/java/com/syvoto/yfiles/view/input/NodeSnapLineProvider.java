/*
 * Builds the snap lines that one node offers for other items to align to, all derived from the
 * node's layout rectangle. addSnapLines accepts only INode items and converts the layout once. It
 * then passes the same RectD to five protected steps, in this order: fixed border lines, port
 * lines, node-to-node distance lines, node-to-edge distance lines and center lines. Each step
 * reads the context's snap line extension or spacing values and registers its lines in one list of
 * the event args: port, fixed node or fixed segment. Every line's tag pairs the node with a flag
 * that is true for vertical lines and false for horizontal ones.
 */
package com.syvoto.yfiles.view.input;

import com.syvoto.yfiles.geometry.PointD;
import com.syvoto.yfiles.geometry.RectD;
import com.syvoto.yfiles.geometry.RectangleExtensions;
import com.syvoto.yfiles.graph.IModelItem;
import com.syvoto.yfiles.graph.INode;
import com.syvoto.yfiles.utils.Internal;
import com.syvoto.yfiles.utils.Tuple;

/**
 * The default {@link ISnapLineProvider} implementation that is called for an {@link INode} and creates snap lines
 * based on the layout of the node.
 */
public class NodeSnapLineProvider implements ISnapLineProvider {
  /**
   * Singleton instance of {@link NodeSnapLineProvider}.
   */
  @Deprecated
  @Internal
  public static final NodeSnapLineProvider INSTANCE = new NodeSnapLineProvider();

  /**
   * Items that are not nodes fall through the null check, so calling this for edges, ports or
   * labels adds no lines.
   */
  @Override
  public void addSnapLines(GraphSnapContext context, CollectGraphSnapLinesEventArgs args, IModelItem item) {
    INode item2 = item instanceof INode ? (INode) item : null;
    if (item2 != null) {
      // The layout is converted to a RectD once, so that every step below reads the same
      // rectangle.
      RectD layout = RectangleExtensions.toRectD(item2.getLayout());
      // This order decides the order in which lines reach each list of args. The center lines come
      // last and are added to both the fixed node list and the fixed segment list.
      addFixedNodeBorderSnapLines(context, args, item2, layout);
      addPortSnapLines(context, args, item2, layout);
      addNodeToNodeSnapLines(context, args, item2, layout);
      addNodeToSegmentSnapLines(context, args, item2, layout);
      addCenterSnapLines(context, args, item2, layout);
    }
  }

  /**
   * Adds port snap lines at the sides and the center of the given node to the context.
   *
   * @param context The context
   * @param args The arguments
   * @param item The item
   * @param layout The layout.
   */
  protected void addPortSnapLines(
    GraphSnapContext context,
    CollectGraphSnapLinesEventArgs args,
    INode item,
    RectD layout
  ) {
    // Side lines span the node plus the extension at both ends. For example, a node at x 100 with
    // width 50 and extension 40 gives horizontal lines from 60 to 190.
    double minX = layout.x;
    double minY = layout.y;
    double maxX = layout.getMaxX();
    double maxY = layout.getMaxY();
    double centerX = layout.getCenterX();
    double centerY = layout.getCenterY();
    double extension = context.getSnapLineExtension();
    // Each step builds the tags the same way: the node paired with true for vertical lines and
    // with false for horizontal lines.
    Object verticalTag = Tuple.create(item, true);
    Object horizontalTag = Tuple.create(item, false);
    // These lines run through the midpoints of the top and bottom sides with weight 0.9, against
    // 1.0 for the center lines. The result provider multiplies a match's score by the line's
    // weight, so side ports rank below the center.
    args.addPortSnapLine(new OrthogonalSnapLine(
      SnapLineOrientation.HORIZONTAL,
      SnapLineSnapTypes.CENTER,
      SnapLine.SNAP_LINE_VARIABLE_LINE_KEY,
      new PointD(centerX, minY),
      minX - extension,
      maxX + extension,
      horizontalTag,
      0.9d
    ));
    args.addPortSnapLine(new OrthogonalSnapLine(
      SnapLineOrientation.HORIZONTAL,
      SnapLineSnapTypes.CENTER,
      SnapLine.SNAP_LINE_VARIABLE_LINE_KEY,
      new PointD(centerX, maxY),
      minX - extension,
      maxX + extension,
      horizontalTag,
      0.9d
    ));
    // This is the same for the left and right sides, as vertical lines that run along the node's
    // height plus the extension.
    args.addPortSnapLine(new OrthogonalSnapLine(
      SnapLineOrientation.VERTICAL,
      SnapLineSnapTypes.CENTER,
      SnapLine.SNAP_LINE_VARIABLE_LINE_KEY,
      new PointD(minX, centerY),
      minY - extension,
      maxY + extension,
      verticalTag,
      0.9d
    ));
    args.addPortSnapLine(new OrthogonalSnapLine(
      SnapLineOrientation.VERTICAL,
      SnapLineSnapTypes.CENTER,
      SnapLine.SNAP_LINE_VARIABLE_LINE_KEY,
      new PointD(maxX, centerY),
      minY - extension,
      maxY + extension,
      verticalTag,
      0.9d
    ));
    // These lines run through the node's center in both orientations with full weight 1.0. The
    // vertical one shares its tag with the left and right side lines.
    args.addPortSnapLine(new OrthogonalSnapLine(
      SnapLineOrientation.HORIZONTAL,
      SnapLineSnapTypes.CENTER,
      SnapLine.SNAP_LINE_VARIABLE_LINE_KEY,
      new PointD(centerX, centerY),
      minX - extension,
      maxX + extension,
      horizontalTag,
      1.0d
    ));
    args.addPortSnapLine(new OrthogonalSnapLine(
      SnapLineOrientation.VERTICAL,
      SnapLineSnapTypes.CENTER,
      SnapLine.SNAP_LINE_VARIABLE_LINE_KEY,
      new PointD(centerX, centerY),
      minY - extension,
      maxY + extension,
      verticalTag,
      1.0d
    ));
  }

  /**
   * Adds snap lines for the border of the given node to the context.
   *
   * @param context The context
   * @param args The arguments
   * @param item The item
   * @param layout The layout.
   */
  protected void addFixedNodeBorderSnapLines(
    GraphSnapContext context,
    CollectGraphSnapLinesEventArgs args,
    INode item,
    RectD layout
  ) {
    double minX = layout.x;
    double minY = layout.y;
    double maxX = layout.getMaxX();
    double maxY = layout.getMaxY();
    double centerX = layout.getCenterX();
    double centerY = layout.getCenterY();
    double extension = context.getSnapLineExtension();
    Object verticalTag = Tuple.create(item, true);
    Object horizontalTag = Tuple.create(item, false);
    // The first four lines carry the opposite side's snap type. The result provider matches a
    // BOTTOM line against the dragged node's maxY and a RIGHT line against its maxX, so another
    // node can place its far side flush against this node's border. These lines reach the
    // extension beyond the node and weigh 0.9.
    args.addFixedNodeSnapLine(new NodeBasedSnapLine(
      item,
      SnapLineOrientation.HORIZONTAL,
      SnapLineSnapTypes.BOTTOM,
      SnapLine.SNAP_LINE_VARIABLE_LINE_KEY,
      new PointD(centerX, minY),
      minX - extension,
      maxX + extension,
      horizontalTag,
      0.9d
    ));
    args.addFixedNodeSnapLine(new NodeBasedSnapLine(
      item,
      SnapLineOrientation.HORIZONTAL,
      SnapLineSnapTypes.TOP,
      SnapLine.SNAP_LINE_VARIABLE_LINE_KEY,
      new PointD(centerX, maxY),
      minX - extension,
      maxX + extension,
      horizontalTag,
      0.9d
    ));
    args.addFixedNodeSnapLine(new NodeBasedSnapLine(
      item,
      SnapLineOrientation.VERTICAL,
      SnapLineSnapTypes.RIGHT,
      SnapLine.SNAP_LINE_VARIABLE_LINE_KEY,
      new PointD(minX, centerY),
      minY - extension,
      maxY + extension,
      verticalTag,
      0.9d
    ));
    args.addFixedNodeSnapLine(new NodeBasedSnapLine(
      item,
      SnapLineOrientation.VERTICAL,
      SnapLineSnapTypes.LEFT,
      SnapLine.SNAP_LINE_VARIABLE_LINE_KEY,
      new PointD(maxX, centerY),
      minY - extension,
      maxY + extension,
      verticalTag,
      0.9d
    ));
    // These four lines use the matching snap type, so the dragged node's same side aligns with
    // this border, for example top with top. They are built without start and end values and weigh
    // only 0.5, below the flush-border lines above.
    args.addFixedNodeSnapLine(new NodeBasedSnapLine(
      item,
      SnapLineOrientation.HORIZONTAL,
      SnapLineSnapTypes.TOP,
      SnapLine.SNAP_LINE_VARIABLE_LINE_KEY,
      new PointD(centerX, minY),
      horizontalTag,
      0.5d
    ));
    args.addFixedNodeSnapLine(new NodeBasedSnapLine(
      item,
      SnapLineOrientation.HORIZONTAL,
      SnapLineSnapTypes.BOTTOM,
      SnapLine.SNAP_LINE_VARIABLE_LINE_KEY,
      new PointD(centerX, maxY),
      horizontalTag,
      0.5d
    ));
    args.addFixedNodeSnapLine(new NodeBasedSnapLine(
      item,
      SnapLineOrientation.VERTICAL,
      SnapLineSnapTypes.LEFT,
      SnapLine.SNAP_LINE_VARIABLE_LINE_KEY,
      new PointD(minX, centerY),
      verticalTag,
      0.5d
    ));
    args.addFixedNodeSnapLine(new NodeBasedSnapLine(
      item,
      SnapLineOrientation.VERTICAL,
      SnapLineSnapTypes.RIGHT,
      SnapLine.SNAP_LINE_VARIABLE_LINE_KEY,
      new PointD(maxX, centerY),
      verticalTag,
      0.5d
    ));
  }

  /**
   * Adds new center snap lines to the context for the given node.
   *
   * @param context The context
   * @param args The arguments
   * @param item The item
   * @param layout The layout.
   */
  protected void addCenterSnapLines(
    GraphSnapContext context,
    CollectGraphSnapLinesEventArgs args,
    INode item,
    RectD layout
  ) {
    // One line object is made per orientation and added to both the fixed node list and the fixed
    // segment list. Nodes and edge segments therefore snap to the same center lines.
    OrthogonalSnapLine horizontal = createCenterSnapLine(
      context,
      item,
      SnapLineOrientation.HORIZONTAL,
      layout.getCenter()
    );
    OrthogonalSnapLine vertical = createCenterSnapLine(context, item, SnapLineOrientation.VERTICAL, layout.getCenter());
    args.addFixedNodeSnapLine(horizontal);
    args.addFixedNodeSnapLine(vertical);
    args.addFixedSegmentSnapLine(horizontal);
    args.addFixedSegmentSnapLine(vertical);
  }

  /**
   * Creates a snap line based on the node's center with the given orientation and point.
   *
   * @param context The context
   * @param item The item
   * @param o The orientation
   * @param center The center point
   * @return A snap line
   */
  protected OrthogonalSnapLine createCenterSnapLine(
    GraphSnapContext context,
    INode item,
    SnapLineOrientation o,
    PointD center
  ) {
    // The flag is true only for VERTICAL, which keeps the tag consistent with this node's side
    // lines of the same orientation.
    Object tag = Tuple.create(item, o == SnapLineOrientation.VERTICAL);
    // Unlike the side lines, this line gets no extent around the layout; only the center point and
    // weight 1.0 are passed.
    OrthogonalSnapLine horizontal = new NodeBasedSnapLine(
      item,
      o,
      SnapLineSnapTypes.CENTER,
      SnapLine.SNAP_LINE_VARIABLE_LINE_KEY,
      center,
      tag,
      1.0d
    );
    return horizontal;
  }

  /**
   * This implementation adds fixed segment snap lines that have the 'fixed-distance' attribute for each side of the
   * node.
   *
   * @param context The context
   * @param args The arguments
   * @param item The item
   * @param layout The layout.
   */
  protected void addNodeToSegmentSnapLines(
    GraphSnapContext context,
    CollectGraphSnapLinesEventArgs args,
    INode item,
    RectD layout
  ) {
    // A negative distance disables these lines. Zero still adds them, placed right on the node's
    // border, whereas the node-to-node lines need a strictly positive distance.
    double nodeToEdgeDistance = context.getNodeToEdgeDistance();
    if (nodeToEdgeDistance >= 0) {
      double minX = layout.x;
      double minY = layout.y;
      double maxX = layout.getMaxX();
      double maxY = layout.getMaxY();
      double centerX = layout.getCenterX();
      double centerY = layout.getCenterY();
      double extension = context.getSnapLineExtension();
      Object verticalTag = Tuple.create(item, true);
      Object horizontalTag = Tuple.create(item, false);
      // Each line sits the distance outside one side and carries the opposite side's snap type.
      // For example, a node top at y 100 with distance 10 gives a BOTTOM line at y 90. These lines
      // are fixed-distance, weigh 0.95 and go to the fixed segment list.
      args.addFixedSegmentSnapLine(new NodeBasedSnapLine(
        item,
        SnapLineOrientation.HORIZONTAL,
        SnapLineSnapTypes.BOTTOM,
        SnapLine.SNAP_LINE_FIXED_DISTANCE_KEY,
        new PointD(centerX, minY - nodeToEdgeDistance),
        minX - extension,
        maxX + extension,
        horizontalTag,
        0.95d
      ));
      args.addFixedSegmentSnapLine(new NodeBasedSnapLine(
        item,
        SnapLineOrientation.HORIZONTAL,
        SnapLineSnapTypes.TOP,
        SnapLine.SNAP_LINE_FIXED_DISTANCE_KEY,
        new PointD(centerX, maxY + nodeToEdgeDistance),
        minX - extension,
        maxX + extension,
        horizontalTag,
        0.95d
      ));
      // These vertical lines lie the distance left of minX and right of maxX, spanning the node
      // height plus the extension.
      args.addFixedSegmentSnapLine(new NodeBasedSnapLine(
        item,
        SnapLineOrientation.VERTICAL,
        SnapLineSnapTypes.RIGHT,
        SnapLine.SNAP_LINE_FIXED_DISTANCE_KEY,
        new PointD(minX - nodeToEdgeDistance, centerY),
        minY - extension,
        maxY + extension,
        verticalTag,
        0.95d
      ));
      args.addFixedSegmentSnapLine(new NodeBasedSnapLine(
        item,
        SnapLineOrientation.VERTICAL,
        SnapLineSnapTypes.LEFT,
        SnapLine.SNAP_LINE_FIXED_DISTANCE_KEY,
        new PointD(maxX + nodeToEdgeDistance, centerY),
        minY - extension,
        maxY + extension,
        verticalTag,
        0.95d
      ));
    }
  }

  /**
   * Adds snap lines at the node to node distance around each side of the node.
   *
   * @param context The context
   * @param args The arguments
   * @param item The item
   * @param layout The layout.
   */
  protected void addNodeToNodeSnapLines(
    GraphSnapContext context,
    CollectGraphSnapLinesEventArgs args,
    INode item,
    RectD layout
  ) {
    double minX = layout.x;
    double minY = layout.y;
    double maxX = layout.getMaxX();
    double maxY = layout.getMaxY();
    double centerX = layout.getCenterX();
    double centerY = layout.getCenterY();
    double extension = context.getSnapLineExtension();
    Object verticalTag = Tuple.create(item, true);
    Object horizontalTag = Tuple.create(item, false);
    // Only a positive distance adds lines; zero or a negative value adds nothing from this step,
    // even though the coordinates above are still computed.
    double nodeToNodeDistance = context.getNodeToNodeDistance();
    if (nodeToNodeDistance > 0) {
      // These lines are placed like the node-to-edge lines but go to the fixed node list. For
      // example, with the top at y 100 and distance 20, the BOTTOM line lies at y 80. A dragged
      // node whose bottom snaps there keeps a gap of 20.
      args.addFixedNodeSnapLine(new NodeBasedSnapLine(
        item,
        SnapLineOrientation.HORIZONTAL,
        SnapLineSnapTypes.BOTTOM,
        SnapLine.SNAP_LINE_FIXED_DISTANCE_KEY,
        new PointD(centerX, minY - nodeToNodeDistance),
        minX - extension,
        maxX + extension,
        horizontalTag,
        0.95d
      ));
      args.addFixedNodeSnapLine(new NodeBasedSnapLine(
        item,
        SnapLineOrientation.HORIZONTAL,
        SnapLineSnapTypes.TOP,
        SnapLine.SNAP_LINE_FIXED_DISTANCE_KEY,
        new PointD(centerX, maxY + nodeToNodeDistance),
        minX - extension,
        maxX + extension,
        horizontalTag,
        0.95d
      ));
      args.addFixedNodeSnapLine(new NodeBasedSnapLine(
        item,
        SnapLineOrientation.VERTICAL,
        SnapLineSnapTypes.RIGHT,
        SnapLine.SNAP_LINE_FIXED_DISTANCE_KEY,
        new PointD(minX - nodeToNodeDistance, centerY),
        minY - extension,
        maxY + extension,
        verticalTag,
        0.95d
      ));
      args.addFixedNodeSnapLine(new NodeBasedSnapLine(
        item,
        SnapLineOrientation.VERTICAL,
        SnapLineSnapTypes.LEFT,
        SnapLine.SNAP_LINE_FIXED_DISTANCE_KEY,
        new PointD(maxX + nodeToNodeDistance, centerY),
        minY - extension,
        maxY + extension,
        verticalTag,
        0.95d
      ));
    }
  }
}
