package com.syvoto.yfiles.layout.tree;

import com.syvoto.yfiles.algorithms.BorderLine;
import com.syvoto.yfiles.algorithms.YPoint;
import com.syvoto.yfiles.algorithms.geom.Rectangle2D;
import com.syvoto.yfiles.layout.INodeLayout;

/**
 * A {@link GenericTreeLayouter.SubtreeShape} as a rotatable node placer sees it: in the placer's
 * own coordinates, into which the {@link AbstractRotatableNodePlacer.Matrix} turns the real ones.
 * <p/>
 * The outline (bounds, border lines numbered clockwise from 0 north, connector) is held in the
 * placer's coordinates and may be changed through {@link #getBorderLine(int)}; it is written back
 * to the real shape by {@link #finish()}. Moves and connector points go to the real shape at once,
 * so the nodes and edge bends of the subtree move with this shape.
 */
public class SubtreeShapeRotated {
  protected final AbstractRotatableNodePlacer.Matrix matrix;
  private final GenericTreeLayouter.SubtreeShape shape;
  /**
   * The outline in the placer's coordinates; it holds no nodes.
   */
  private GenericTreeLayouter.SubtreeShape local;
  private double nodeMinX;
  private double nodeMinY;
  private double nodeMaxX;
  private double nodeMaxY;

  public SubtreeShapeRotated(AbstractRotatableNodePlacer.Matrix matrix, GenericTreeLayouter.SubtreeShape shape) {
    this.matrix = matrix;
    this.shape = shape;
    initBorderLines();
  }

  /**
   * Takes the outline and the root node bounds of the real shape into the placer's coordinates.
   */
  public void initBorderLines() {
    BorderLine[] lines = matrix.transform(new BorderLine[]{
        shape.getBorderLine(0), shape.getBorderLine(1), shape.getBorderLine(2), shape.getBorderLine(3)});
    double[] bounds = matrix.transformBounds(shape.getMinX(), shape.getMinY(), shape.getMaxX(), shape.getMaxY());
    YPoint connector = matrix.translate(new YPoint(shape.getConnectorX(), shape.getConnectorY()));
    local = new GenericTreeLayouter.SubtreeShape(bounds[0], bounds[1], bounds[2], bounds[3], lines,
        connector.getX(), connector.getY());
    INodeLayout root = shape.getRootLayout();
    double[] node = root == null ? bounds : matrix.transformBounds(root.getX(), root.getY(),
        root.getX() + root.getWidth(), root.getY() + root.getHeight());
    nodeMinX = node[0];
    nodeMinY = node[1];
    nodeMaxX = node[2];
    nodeMaxY = node[3];
  }

  /**
   * Returns the real shape.
   */
  public GenericTreeLayouter.SubtreeShape getShape() {
    return shape;
  }

  public double getMinX() {
    return local.getMinX();
  }

  public double getMinY() {
    return local.getMinY();
  }

  public double getMaxX() {
    return local.getMaxX();
  }

  public double getMaxY() {
    return local.getMaxY();
  }

  public double getConnectorX() {
    return local.getConnectorX();
  }

  public double getConnectorY() {
    return local.getConnectorY();
  }

  /**
   * Returns the x of the connector, where the next routing step starts.
   */
  public double getCurrentX() {
    return local.getConnectorX();
  }

  public double getCurrentY() {
    return local.getConnectorY();
  }

  /**
   * Returns the live border line of the given side: 0 north, 1 east, 2 south, 3 west.
   */
  public BorderLine getBorderLine(int side) {
    return local.getBorderLine(side);
  }

  /**
   * Returns the bottom of the root node.
   */
  public double getNodeBottom() {
    return nodeMaxY;
  }

  /**
   * Returns the bounds of the root node.
   */
  public Rectangle2D getNodeBounds() {
    return new Rectangle2D.Double(nodeMinX, nodeMinY, nodeMaxX - nodeMinX, nodeMaxY - nodeMinY);
  }

  /**
   * Moves the shape, its nodes and edge bends.
   */
  public void move(double dx, double dy) {
    local.move(dx, dy);
    nodeMinX += dx;
    nodeMaxX += dx;
    nodeMinY += dy;
    nodeMaxY += dy;
    YPoint real = matrix.inverse().translate(new YPoint(dx, dy));
    shape.move(real.getX(), real.getY());
  }

  /**
   * Moves the shape back along x by the given distance, that is west for a positive one: the
   * distance a west border lies beyond an east border line, less the wanted gap, packs the shape
   * against that line.
   */
  public void moveHorizontally(double distance) {
    move(-distance, 0);
  }

  /**
   * Adds a bend to the edge to the parent, which becomes the new connector.
   */
  public void lineTo(double x, double y) {
    local.addTargetPoint(x, y);
    YPoint real = matrix.inverse().translate(new YPoint(x, y));
    shape.addTargetPoint(real.getX(), real.getY());
  }

  /**
   * Adds the connector segments drawn since the last call to the outline.
   */
  public void updateConnectorShape() {
    local.updateConnectorShape();
  }

  /**
   * Same as {@link #updateConnectorShape()}, called before the target points go to an edge.
   */
  public void update() {
    updateConnectorShape();
  }

  /**
   * Same as {@link #updateConnectorShape()}, called around the routing steps.
   */
  public void prepare() {
    updateConnectorShape();
  }

  /**
   * Same as {@link #updateConnectorShape()}, called when the edge to the parent is complete.
   */
  public void finishEdge() {
    updateConnectorShape();
  }

  /**
   * Writes the outline back to the real shape.
   */
  public void finish() {
    updateConnectorShape();
    AbstractRotatableNodePlacer.Matrix inverse = matrix.inverse();
    BorderLine[] lines = inverse.transform(new BorderLine[]{
        local.getBorderLine(0), local.getBorderLine(1), local.getBorderLine(2), local.getBorderLine(3)});
    double[] bounds = inverse.transformBounds(local.getMinX(), local.getMinY(), local.getMaxX(), local.getMaxY());
    shape.setOutline(bounds[0], bounds[1], bounds[2], bounds[3], lines);
  }

  /**
   * Writes the outline back and returns the real shape.
   */
  public GenericTreeLayouter.SubtreeShape build() {
    finish();
    return shape;
  }

  /**
   * Adds the other shape to this one: its outline, nodes and edges.
   */
  public void mergeWith(SubtreeShapeRotated other) {
    local.mergeWith(other.local);
    shape.mergeWith(other.shape);
  }

  /**
   * Moves the shape vertically so that its north border lies <code>distance</code> below the line.
   */
  public void placeSouthOf(BorderLine line, double distance) {
    double d = line.getDistanceTo(getBorderLine(0));
    if (!Double.isInfinite(d)) {
      move(0, distance - d);
    }
  }

  /**
   * Moves the shape vertically so that its south border lies <code>distance</code> above the line.
   */
  public void placeNorthOf(BorderLine line, double distance) {
    double d = getBorderLine(2).getDistanceTo(line);
    if (!Double.isInfinite(d)) {
      move(0, d - distance);
    }
  }

  /**
   * Moves the shape horizontally so that its west border lies <code>distance</code> right of the
   * line.
   */
  public void placeEastOf(BorderLine line, double distance) {
    double d = line.getDistanceTo(getBorderLine(3));
    if (!Double.isInfinite(d)) {
      move(distance - d, 0);
    }
  }

  /**
   * Moves the shape horizontally so that its east border lies <code>distance</code> left of the
   * line.
   */
  public void placeWestOf(BorderLine line, double distance) {
    double d = getBorderLine(1).getDistanceTo(line);
    if (!Double.isInfinite(d)) {
      move(d - distance, 0);
    }
  }

  /**
   * Returns how far the shape may move towards the given side (a {@link ParentConnectorDirection}
   * value) until its border on that side touches the line.
   */
  public double getDistance(byte side, BorderLine line) {
    switch (side) {
      case 0:
        return line.getDistanceTo(getBorderLine(0));
      case 1:
        return getBorderLine(1).getDistanceTo(line);
      case 2:
        return getBorderLine(2).getDistanceTo(line);
      default:
        return line.getDistanceTo(getBorderLine(3));
    }
  }

  /**
   * Raises the line to the east border of this shape where that lies further east.
   */
  public void mergeEastBorderInto(BorderLine line) {
    line.mergeWithMax(getBorderLine(1));
  }

  /**
   * Lowers the line to the west border of this shape where that lies further west.
   */
  public void mergeWestBorderInto(BorderLine line) {
    line.mergeWithMin(getBorderLine(3));
  }

  /**
   * Raises the line, along its whole length, to <code>distance</code> below the bottom of this
   * shape, so that what is placed south of the line lies below all of this shape.
   */
  public void mergeSouthBorderInto(BorderLine line, double distance) {
    line.setMaxValue(Double.NEGATIVE_INFINITY, Double.POSITIVE_INFINITY, getMaxY() + distance);
  }

  /**
   * Adds a horizontal segment, given as a line over x, to the north and south borders.
   */
  public void addHorizontalSegment(BorderLine line) {
    getBorderLine(0).mergeWithMin(line);
    getBorderLine(2).mergeWithMax(line);
    local.extendBounds(local.getMaxX(), line.getMinValue(), local.getMinX(), line.getMaxValue());
  }

  /**
   * Adds a vertical segment, given as a line over y, to the east and west borders.
   */
  public void addVerticalSegment(BorderLine line) {
    getBorderLine(1).mergeWithMax(line);
    getBorderLine(3).mergeWithMin(line);
    local.extendBounds(line.getMinValue(), local.getMaxY(), line.getMaxValue(), local.getMinY());
  }

  /**
   * Adds the rectangle to the outline.
   */
  public void addBounds(double x, double y, double width, double height) {
    local.addBoundsToShape(x, y, width, height);
  }

  /**
   * Moves the shape vertically so that its south border touches the line.
   */
  public void placeNorthOf(BorderLine line) {
    placeNorthOf(line, 0);
  }

  /**
   * Moves the shape vertically so that its north border touches the line.
   */
  public void placeSouthOf(BorderLine line) {
    placeSouthOf(line, 0);
  }

  /**
   * Raises the line, along its whole length, to the bottom of this shape.
   */
  public void mergeSouthBorderInto(BorderLine line) {
    mergeSouthBorderInto(line, 0);
  }

  /**
   * Moves the shape east by the given distance.
   */
  public void moveEast(double dx) {
    move(dx, 0);
  }

  /**
   * Moves the shape north by the given distance.
   */
  public void moveNorth(double distance) {
    move(0, -distance);
  }
}
