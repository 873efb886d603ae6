package com.syvoto.yfiles.layout.tree;

import com.syvoto.yfiles.algorithms.BorderLine;
import com.syvoto.yfiles.algorithms.Edge;
import com.syvoto.yfiles.algorithms.IDataMap;
import com.syvoto.yfiles.algorithms.IDataProvider;
import com.syvoto.yfiles.algorithms.Node;
import com.syvoto.yfiles.algorithms.YPoint;
import com.syvoto.yfiles.layout.LayoutGraph;
import com.syvoto.yfiles.layout.PortConstraint;
import com.syvoto.yfiles.layout.PortSide;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Base of the node placers that place the children below their parent in their own coordinates,
 * which a {@link Matrix} turns into the real ones: the shapes they get are
 * {@link SubtreeShapeRotated}s (or {@link RotatedSubtreeShape}s) in those coordinates.
 * <p/>
 * During a placement, {@link #graph} and the shape providers are set; the child shapes that the
 * placer asks for are collected in {@link #createdChildren}.
 */
public abstract class AbstractRotatableNodePlacer implements INodePlacer {

  /**
   * Read by {@link AbstractNodePlacer#determineChildConnectors(Node, IDataMap)}: a value other
   * than 0 stops after the first child. It is never set here.
   */
  static int flowFlag;

  /**
   * The matrix from the real coordinates into the placer's; the two names hold the same matrix.
   */
  protected final Matrix modificationMatrix;
  protected final Matrix matrix;

  /**
   * The spacing between subtrees; the names hold the same value.
   */
  protected double spacing = 20;
  protected double gap = 20;
  protected double lineSpacing = 20;

  protected LayoutGraph graph;

  /**
   * The child shapes asked for during the current placement, in the order they were first asked.
   */
  protected List<SubtreeShapeRotated> createdChildren = new ArrayList<SubtreeShapeRotated>();

  /**
   * The subtree shapes of the children during the current placement.
   */
  protected IDataProvider subtreeShapeProvider;

  private IDataProvider nodeShapeProvider;

  private final Map<Node, SubtreeShapeRotated> childShapes = new HashMap<Node, SubtreeShapeRotated>();

  protected AbstractRotatableNodePlacer(Matrix modificationMatrix) {
    this.modificationMatrix = modificationMatrix;
    this.matrix = modificationMatrix;
  }

  public Matrix getModificationMatrix() {
    return modificationMatrix;
  }

  public double getSpacing() {
    return spacing;
  }

  public void setSpacing(double spacing) {
    this.spacing = spacing;
    this.gap = spacing;
    this.lineSpacing = spacing;
  }

  /**
   * Returns a comparator for the out edges of a node, or <code>null</code> to keep their order.
   */
  public Comparator createComparator() {
    return null;
  }

  /**
   * Returns a comparator that orders the out edges by the positions of their targets in the
   * placer's coordinates: along x, then along y.
   */
  public Comparator<Object> createFromSketchComparator() {
    return new Comparator<Object>() {
      public int compare(Object o1, Object o2) {
        Node n1 = ((Edge) o1).target();
        Node n2 = ((Edge) o2).target();
        LayoutGraph g = (LayoutGraph) n1.getGraph();
        YPoint p1 = translatePoint(modificationMatrix, g.getCenter(n1));
        YPoint p2 = translatePoint(modificationMatrix, g.getCenter(n2));
        int c = Double.compare(p1.getX(), p2.getX());
        return c != 0 ? c : Double.compare(p1.getY(), p2.getY());
      }
    };
  }

  /**
   * Stores the connector of each child, turned into real directions.
   */
  public void determineChildConnectors(Node node, IDataMap connectors) {
    graph = (LayoutGraph) node.getGraph();
    try {
      for (Edge e = node.firstOutEdge(); e != null; e = e.nextOutEdge()) {
        connectors.set(e.target(), translateDirectionToReal(determineChildConnector(e.target())));
      }
    } finally {
      graph = null;
    }
  }

  /**
   * Returns the side, in the placer's coordinates, where the given child connects.
   */
  protected abstract ParentConnectorDirection determineChildConnector(Node child);

  /**
   * Places the subtree of the node in the placer's coordinates; the direction is that of the
   * placer's coordinates.
   */
  protected abstract SubtreeShapeRotated placeSubtree(Node root, ParentConnectorDirection direction);

  /**
   * The placement the layouter runs; by default {@link #placeSubtree(Node, ParentConnectorDirection)}.
   */
  protected SubtreeShapeRotated placeRotatedSubtree(Node root, ParentConnectorDirection direction) {
    return placeSubtree(root, direction);
  }

  public TreeLayout.SubtreeShape placeSubtree(IDataProvider nodeShapes, IDataProvider subtreeShapes, LayoutGraph graph, Node root, ParentConnectorDirection direction) {
    this.nodeShapeProvider = nodeShapes;
    this.subtreeShapeProvider = subtreeShapes;
    this.graph = graph;
    createdChildren.clear();
    childShapes.clear();
    try {
      return placeRotatedSubtree(root, translateDirectionToModel(direction)).build();
    } finally {
      createdChildren.clear();
      childShapes.clear();
      this.nodeShapeProvider = null;
      this.subtreeShapeProvider = null;
      this.graph = null;
    }
  }

  /**
   * Returns the shape of the node alone, in the placer's coordinates.
   */
  protected RotatedSubtreeShape getNodeShape(Node node) {
    return new RotatedSubtreeShape(modificationMatrix, (TreeLayout.SubtreeShape) nodeShapeProvider.get(node));
  }

  protected SubtreeShapeRotated createRootNodeShape(Node node) {
    return getNodeShape(node);
  }

  /**
   * Returns the shape of the child's subtree, in the placer's coordinates; asked again, the same
   * shape is returned.
   */
  protected RotatedSubtreeShape getSubtreeShape(Node child) {
    SubtreeShapeRotated shape = childShapes.get(child);
    if (shape == null) {
      shape = new RotatedSubtreeShape(modificationMatrix, (TreeLayout.SubtreeShape) subtreeShapeProvider.get(child));
      childShapes.put(child, shape);
      createdChildren.add(shape);
    }
    return (RotatedSubtreeShape) shape;
  }

  protected SubtreeShapeRotated createSubtreeShape(Node child) {
    return getSubtreeShape(child);
  }

  /**
   * Returns the target port constraint of the edge from the node's parent, or one for any side.
   */
  protected PortConstraint getPortConstraint(Node node) {
    Edge in = node.firstInEdge();
    PortConstraint pc = in == null ? null : PortConstraint.getTPC(graph, in);
    return pc != null ? pc : PortConstraint.create(PortSide.ANY, false);
  }

  /**
   * Returns the source point of the edge in the placer's coordinates.
   */
  protected YPoint getSourcePointAbs(Edge edge) {
    return translatePoint(modificationMatrix, graph.getSourcePointAbs(edge));
  }

  protected AbstractPointRouter.ChildEdgeRouter createChildEdgeRouter(Edge edge, SubtreeShapeRotated childShape) {
    return new AbstractPointRouter.ChildEdgeRouter(modificationMatrix, graph, edge, childShape);
  }

  protected AbstractPointRouter.ChildEdgeRouter createChildRouter(Edge edge, SubtreeShapeRotated childShape) {
    return createChildEdgeRouter(edge, childShape);
  }

  protected EdgeRouting.EdgeBendBuilder createEdgeBendBuilder(Edge edge, RotatedSubtreeShape childShape) {
    return new EdgeRouting.EdgeBendBuilder(modificationMatrix, graph, edge, childShape);
  }

  protected ParentEdgeRouter.EdgeBendBuilder createEdgeBuilder(Edge edge, RotatedSubtreeShape childShape) {
    return new ParentEdgeRouter.EdgeBendBuilder(modificationMatrix, graph, edge, childShape);
  }

  /**
   * Returns a router for the edge to the parent of the node, drawn into the node's shape.
   */
  protected AbstractPointRouter.ParentEdgeRouter createParentEdgeRouter(Node node, SubtreeShapeRotated shape) {
    return new AbstractPointRouter.ParentEdgeRouter(shape, shape);
  }

  protected AbstractPointRouter.ParentEdgeRouter createParentRouter(Node node, SubtreeShapeRotated shape) {
    return createParentEdgeRouter(node, shape);
  }

  protected ParentEdgeRouter.PortSideAssigner createPortSideAssigner(Node node, RotatedSubtreeShape shape) {
    return new ParentEdgeRouter.PortSideAssigner(shape, shape);
  }

  /**
   * Turns a direction of the placer's coordinates into a real one.
   */
  protected ParentConnectorDirection translateDirectionToReal(ParentConnectorDirection direction) {
    return modificationMatrix.inverse().translate(direction);
  }

  /**
   * Turns a real direction into one of the placer's coordinates.
   */
  protected ParentConnectorDirection translateDirectionToModel(ParentConnectorDirection direction) {
    return modificationMatrix.translate(direction);
  }

  /**
   * Turns a real point into one of the placer's coordinates.
   */
  public static YPoint translatePoint(Matrix matrix, YPoint point) {
    return matrix.translate(point);
  }

  /**
   * A turn or mirror of the plane by multiples of 90 degrees, given by a matrix of -1, 0 and 1.
   */
  public static final class Matrix {
    /**
     * Leaves the coordinates as they are.
     */
    public static final Matrix DEFAULT = new Matrix(1, 0, 0, 1);

    private final int m00;
    private final int m01;
    private final int m10;
    private final int m11;

    private Matrix(int m00, int m01, int m10, int m11) {
      this.m00 = m00;
      this.m01 = m01;
      this.m10 = m10;
      this.m11 = m11;
    }

    /**
     * Returns the transform of this matrix, which is the matrix itself.
     */
    public Matrix getTransform() {
      return this;
    }

    /**
     * Returns the matrix that turns back.
     */
    public Matrix inverse() {
      return m01 == m10 ? this : new Matrix(m00, m10, m01, m11);
    }

    public YPoint translate(YPoint p) {
      return new YPoint(m00 * p.getX() + m01 * p.getY(), m10 * p.getX() + m11 * p.getY());
    }

    /**
     * Turns a side; {@link ParentConnectorDirection#NONE} stays.
     */
    public ParentConnectorDirection translate(ParentConnectorDirection direction) {
      switch (direction) {
        case NORTH:
          return side(translate(new YPoint(0, -1)));
        case EAST:
          return side(translate(new YPoint(1, 0)));
        case SOUTH:
          return side(translate(new YPoint(0, 1)));
        case WEST:
          return side(translate(new YPoint(-1, 0)));
        default:
          return direction;
      }
    }

    private static ParentConnectorDirection side(YPoint p) {
      if (p.getY() < 0) {
        return ParentConnectorDirection.NORTH;
      } else if (p.getX() > 0) {
        return ParentConnectorDirection.EAST;
      } else if (p.getY() > 0) {
        return ParentConnectorDirection.SOUTH;
      }
      return ParentConnectorDirection.WEST;
    }

    /**
     * Returns the bounds (minX, minY, maxX, maxY) of the turned rectangle.
     */
    double[] transformBounds(double minX, double minY, double maxX, double maxY) {
      YPoint p = translate(new YPoint(minX, minY));
      YPoint q = translate(new YPoint(maxX, maxY));
      return new double[]{Math.min(p.getX(), q.getX()), Math.min(p.getY(), q.getY()),
          Math.max(p.getX(), q.getX()), Math.max(p.getY(), q.getY())};
    }

    /**
     * Returns copies of the four border lines (north, east, south, west) of a shape as they are
     * seen in the turned coordinates.
     */
    BorderLine[] transform(BorderLine[] lines) {
      // the turned y is the real y or x with a sign, and so is the turned x
      boolean yFromX = m11 == 0;
      int ySign = yFromX ? m10 : m11;
      boolean xFromX = m00 != 0;
      int xSign = xFromX ? m00 : m01;
      BorderLine[] result = new BorderLine[4];
      // north and south: smallest and largest turned y, over the turned x
      result[0] = side(lines, yFromX ? (ySign > 0 ? 3 : 1) : (ySign > 0 ? 0 : 2), ySign < 0, xSign < 0);
      result[2] = side(lines, yFromX ? (ySign > 0 ? 1 : 3) : (ySign > 0 ? 2 : 0), ySign < 0, xSign < 0);
      // west and east: smallest and largest turned x, over the turned y
      result[3] = side(lines, xFromX ? (xSign > 0 ? 3 : 1) : (xSign > 0 ? 0 : 2), xSign < 0, ySign < 0);
      result[1] = side(lines, xFromX ? (xSign > 0 ? 1 : 3) : (xSign > 0 ? 2 : 0), xSign < 0, ySign < 0);
      return result;
    }

    private static BorderLine side(BorderLine[] lines, int side, boolean negateValues, boolean negatePositions) {
      return lines[side].createCopy(negateValues, negatePositions);
    }
  }

  /**
   * Where a parent is placed relative to its children, in the placer's coordinates where the
   * children lie below the parent.
   */
  public static final class RootAlignment {
    /**
     * Centered above the connectors of the first and the last child.
     */
    public static final RootAlignment CENTER = new RootAlignment(0);
    /**
     * Centered above the median child's connector, or between the two middle ones.
     */
    public static final RootAlignment MEDIAN = new RootAlignment(1);
    /**
     * Above the connector of the first child.
     */
    public static final RootAlignment LEADING = new RootAlignment(2);
    /**
     * Above the connector of the last child.
     */
    public static final RootAlignment TRAILING = new RootAlignment(3);
    /**
     * Beside the children, before the first one, at the start of the bus to them.
     */
    public static final RootAlignment LEADING_ON_BUS = new RootAlignment(4);
    /**
     * In the layer of the children, before the first one.
     */
    public static final RootAlignment IN_CHILD_LAYER = new RootAlignment(5);

    private final int kind;

    private RootAlignment(int kind) {
      this.kind = kind;
    }

    /**
     * Moves the parent's shape to its place relative to the child shapes.
     */
    public void placeParentNode(SubtreeShapeRotated parent, List<? extends SubtreeShapeRotated> children, double spacing) {
      if (children.isEmpty()) {
        return;
      }
      SubtreeShapeRotated first = children.get(0);
      SubtreeShapeRotated last = children.get(children.size() - 1);
      double minX = Double.POSITIVE_INFINITY;
      double minY = Double.POSITIVE_INFINITY;
      for (SubtreeShapeRotated child : children) {
        minX = Math.min(minX, child.getMinX());
        minY = Math.min(minY, child.getMinY());
      }
      double x = parent.getConnectorX();
      switch (kind) {
        case 0:
          x = (first.getConnectorX() + last.getConnectorX()) * 0.5;
          break;
        case 1: {
          int m = children.size() / 2;
          x = children.size() % 2 == 1 ? children.get(m).getConnectorX()
              : (children.get(m - 1).getConnectorX() + children.get(m).getConnectorX()) * 0.5;
          break;
        }
        case 2:
          x = first.getConnectorX();
          break;
        case 3:
          x = last.getConnectorX();
          break;
        case 4:
          parent.move(minX - spacing - parent.getMaxX(), 0);
          return;
        default:
          parent.move(minX - spacing - parent.getMaxX(), minY - parent.getMinY());
          return;
      }
      parent.move(x - parent.getConnectorX(), 0);
    }

    public void applyTo(SubtreeShapeRotated parent, List<? extends SubtreeShapeRotated> children, double spacing) {
      placeParentNode(parent, children, spacing);
    }
  }
}
