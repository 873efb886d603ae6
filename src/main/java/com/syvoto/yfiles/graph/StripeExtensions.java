package com.syvoto.yfiles.graph;

import com.syvoto.yfiles.canvas.CanvasControl;
import com.syvoto.yfiles.geometry.IRectangle;
import com.syvoto.yfiles.geometry.InsetsD;
import com.syvoto.yfiles.geometry.RectD;
import com.syvoto.yfiles.input.IInputModeContext;
import com.syvoto.yfiles.utils.IEnumerable;
import com.syvoto.yfiles.utils.ListEnumerable;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Set;

/**
 * Walks the nesting of the stripes of a table and computes their sizes, insets and bounds from
 * what each stripe holds: its owner, its children, its size, minimum size and insets.
 * <p>
 * A row stacks its child rows from top to bottom, so its leading insets are at its top and its
 * trailing insets at its bottom; a column lines up its child columns from left to right, its
 * leading insets are at its left and its trailing insets at its right. The size of a stripe
 * with children is the sum of the sizes of its children plus its own leading and trailing
 * insets.
 * </p>
 */
public final class StripeExtensions
{
  private StripeExtensions() {
  }

  /**
   * Gets the stripe that holds the stripe, or <code>null</code> for a root stripe.
   */
  public static IStripe getParent(IStripe stripe) {
    if (stripe instanceof IRow) {
      return ((IRow) stripe).getOwner();
    }
    if (stripe instanceof IColumn) {
      return ((IColumn) stripe).getOwner();
    }
    return null;
  }

  /**
   * Gets the child stripes of the stripe, in their order.
   */
  public static Iterable<IStripe> getChildren(IStripe stripe) {
    ArrayList<IStripe> children = new ArrayList<IStripe>();
    if (stripe instanceof IRow) {
      for (IRow row : ((IRow) stripe).getRows()) {
        children.add(row);
      }
    } else if (stripe instanceof IColumn) {
      for (IColumn column : ((IColumn) stripe).getColumns()) {
        children.add(column);
      }
    }
    return children;
  }

  /**
   * Gets the stripe that holds the stripe, or <code>null</code> for a root stripe; the same as
   * {@link #getParent(IStripe)}.
   */
  public static IStripe getParentStripe(IStripe stripe) {
    return getParent(stripe);
  }

  /**
   * Gets the child stripes of the stripe, in their order; the same as {@link #getChildren(IStripe)}.
   */
  public static IEnumerable<IStripe> getChildStripes(IStripe stripe) {
    List<IStripe> children = new ArrayList<IStripe>();
    for (IStripe child : getChildren(stripe)) {
      children.add(child);
    }
    return new ListEnumerable<IStripe>(children);
  }

  /**
   * Moves the child stripe and its children below the parent stripe, at the index among the
   * parent's children (at the end for a negative index).
   */
  public static void insertChild(IStripe parent, IStripe child, int index) {
    child.getTable().setParent(child, parent, index);
  }

  public static boolean isRoot(IStripe stripe) {
    return getParent(stripe) == null;
  }

  /**
   * Gets the root stripe above the stripe, or the stripe itself if it is a root.
   */
  public static IStripe getRoot(IStripe stripe) {
    IStripe root = stripe;
    for (IStripe parent = getParent(root); parent != null; parent = getParent(root)) {
      root = parent;
    }
    return root;
  }

  /**
   * Gets the index of the stripe among the children of its parent, or -1 for a root stripe.
   */
  public static int getIndex(IStripe stripe) {
    IStripe parent = getParent(stripe);
    if (parent == null) {
      return -1;
    }
    int index = 0;
    for (IStripe sibling : getChildren(parent)) {
      if (sibling == stripe) {
        return index;
      }
      index++;
    }
    return -1;
  }

  /**
   * Gets the stripes below the stripe, each before its own children, the stripe itself not
   * included.
   */
  public static <T extends IStripe> Iterable<T> getDescendants(T stripe) {
    ArrayList<T> result = new ArrayList<T>();
    collectDescendants(stripe, result);
    return result;
  }

  @SuppressWarnings("unchecked")
  private static <T extends IStripe> void collectDescendants(IStripe stripe, List<T> result) {
    for (IStripe child : getChildren(stripe)) {
      result.add((T) child);
      collectDescendants(child, result);
    }
  }

  /**
   * Gets the stripes without children at or below the stripe, in their order; a stripe without
   * children is its own only leaf.
   */
  public static <T extends IStripe> Iterable<T> getLeaves(T stripe) {
    ArrayList<T> result = new ArrayList<T>();
    collectLeaves(stripe, result);
    return result;
  }

  @SuppressWarnings("unchecked")
  private static <T extends IStripe> void collectLeaves(IStripe stripe, List<T> result) {
    boolean hasChildren = false;
    for (IStripe child : getChildren(stripe)) {
      hasChildren = true;
      collectLeaves(child, result);
    }
    if (!hasChildren) {
      result.add((T) stripe);
    }
  }

  /**
   * Gets the leaves of the table of the stripe that lie outside of the stripe: the leaves of its
   * root that are neither the stripe nor below it.
   */
  public static Iterable<IStripe> getSiblingLeaves(IStripe stripe) {
    ArrayList<IStripe> result = new ArrayList<IStripe>();
    for (IStripe leaf : getLeaves(getRoot(stripe))) {
      if (leaf != stripe && !isAncestor(stripe, leaf)) {
        result.add(leaf);
      }
    }
    return result;
  }

  /**
   * Tells whether <code>ancestor</code> lies above <code>stripe</code>.
   */
  public static boolean isAncestor(IStripe ancestor, IStripe stripe) {
    for (IStripe parent = getParent(stripe); parent != null; parent = getParent(parent)) {
      if (parent == ancestor) {
        return true;
      }
    }
    return false;
  }

  /**
   * Gets the own insets of the stripe at its start: the top of a row, the left of a column.
   */
  public static double getLeadingInsets(IStripe stripe) {
    InsetsD insets = stripe.getInsets();
    return stripe instanceof IColumn ? insets.left : insets.top;
  }

  /**
   * Gets the own insets of the stripe at its end: the bottom of a row, the right of a column.
   */
  public static double getTrailingInsets(IStripe stripe) {
    InsetsD insets = stripe.getInsets();
    return stripe instanceof IColumn ? insets.right : insets.bottom;
  }

  /**
   * Gets the insets the stripe is drawn with. Across the stripe these are its own insets; along
   * it, the insets of its first child are added at its start and those of its last child at its
   * end.
   */
  public static InsetsD getActualInsets(IStripe stripe) {
    InsetsD insets = stripe.getInsets();
    IStripe first = null;
    IStripe last = null;
    for (IStripe child : getChildren(stripe)) {
      if (first == null) {
        first = child;
      }
      last = child;
    }
    if (first == null) {
      return insets;
    }
    InsetsD firstInsets = getActualInsets(first);
    InsetsD lastInsets = getActualInsets(last);
    if (stripe instanceof IColumn) {
      return new InsetsD(insets.left + firstInsets.left, insets.top, insets.right + lastInsets.right, insets.bottom);
    }
    return new InsetsD(insets.left, insets.top + firstInsets.top, insets.right, insets.bottom + lastInsets.bottom);
  }

  /**
   * Gets the smallest size the stripe can take: for a stripe without children the larger of its
   * minimum size and its leading and trailing insets, else the larger of its minimum size and the
   * sum of the smallest sizes of its children plus its own leading and trailing insets.
   */
  public static double getEffectiveMinSize(IStripe stripe) {
    double insets = getLeadingInsets(stripe) + getTrailingInsets(stripe);
    double childrenSize = 0;
    for (IStripe child : getChildren(stripe)) {
      childrenSize += getEffectiveMinSize(child);
    }
    return Math.max(stripe.getMinimumSize(), insets + childrenSize);
  }

  /**
   * Gets the size the stripe is drawn with: for a stripe without children its size, but no less
   * than its smallest size; else the sum of the sizes of its children plus its own leading and
   * trailing insets.
   */
  public static double getActualSize(IStripe stripe) {
    boolean hasChildren = false;
    double childrenSize = 0;
    for (IStripe child : getChildren(stripe)) {
      hasChildren = true;
      childrenSize += getActualSize(child);
    }
    if (!hasChildren) {
      return Math.max(stripe.getSize(), getEffectiveMinSize(stripe));
    }
    return childrenSize + getLeadingInsets(stripe) + getTrailingInsets(stripe);
  }

  /**
   * Gets the bounds of the stripe in the coordinates of the graph: its layout, which is relative
   * to the table node, moved by the location of the node.
   */
  public static RectD getAbsoluteBounds(IStripe stripe, INode node) {
    IRectangle layout = stripe.getLayout();
    IRectangle nodeLayout = node.getLayout();
    return new RectD(nodeLayout.getX() + layout.getX(), nodeLayout.getY() + layout.getY(), layout.getWidth(), layout.getHeight());
  }

  /**
   * Gets the bounds of the stripe in the coordinates of the graph for the table node of an input
   * mode.
   */
  public static RectD getAbsoluteBounds(IStripe stripe, INode node, IInputModeContext context) {
    return getAbsoluteBounds(stripe, node);
  }

  /**
   * Collects the nodes and bends that lie in the given stripes of the table node, so that they
   * can be moved with the stripes. Nodes count when their center lies in a stripe; in a grouped
   * graph only the children of the table node count, elsewhere all nodes but the table node.
   * Bends count when they lie in a stripe.
   */
  public static void getElementsToMove(IInputModeContext context, Collection<IStripe> stripes, Set<INode> nodesToMove, Set<IBend> bendsToIgnore, INode tableNode) {
    IGraph graph = getGraph(context);
    if (graph == null) {
      return;
    }
    IGroupedGraph groupedGraph = graph.lookup(IGroupedGraph.class);
    Iterable<INode> candidates = groupedGraph != null
        ? groupedGraph.getHierarchy().getChildren(tableNode)
        : graph.getNodes();
    for (IStripe stripe : stripes) {
      RectD bounds = getAbsoluteBounds(stripe, tableNode, context);
      for (INode node : candidates) {
        if (node != tableNode && bounds.contains(new RectD(node.getLayout()).getCenter())) {
          nodesToMove.add(node);
        }
      }
      for (IBend bend : graph.getBends()) {
        if (bounds.contains(bend.getLocation().toPointD())) {
          bendsToIgnore.add(bend);
        }
      }
    }
  }

  private static IGraph getGraph(IInputModeContext context) {
    if (context == null) {
      return null;
    }
    IGraph graph = context.lookup(IGraph.class);
    if (graph == null) {
      CanvasControl control = context.getCanvasControl();
      if (control != null) {
        graph = control.lookup(IGraph.class);
      }
    }
    return graph;
  }
}
