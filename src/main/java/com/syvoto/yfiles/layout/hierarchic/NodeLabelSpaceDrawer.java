/*
 * Wraps another drawer so that node label space widens the left and right node borders it sees.
 * During assignCoordinates the graph's NODE_BORDER_LEFT and NODE_BORDER_RIGHT providers are
 * swapped for BorderDataProvider wrappers, which answer border queries with the larger of the
 * original border and the label overhang from getLabelSpace, and the originals are put back
 * afterwards. The graph field is the state the wrappers share through their owner.
 */
package com.syvoto.yfiles.layout.hierarchic;

import com.syvoto.yfiles.algorithms.IDataProvider;
import com.syvoto.yfiles.algorithms.INodeMap;
import com.syvoto.yfiles.algorithms.Node;
import com.syvoto.yfiles.algorithms.NodeList;
import com.syvoto.yfiles.algorithms.YRectangle;
import com.syvoto.yfiles.layout.INodeLabelLayout;
import com.syvoto.yfiles.layout.INodeLayout;
import com.syvoto.yfiles.layout.LayoutGraph;

/**
 Drawer which takes node label space into account. This can serve as a decorator for
 {@link IDrawer} implementations.
 */
public class NodeLabelSpaceDrawer implements IDrawer {
  /**
   The decorated drawer.
   */
  private IDrawer delegate;
  /**
   * Holds the graph being drawn only while assignCoordinates runs; getLabelSpace reads it, so
   * border queries are only answered during that call.
   */
  private LayoutGraph graph;

  /**
   Creates a new instance which decorates the delegate drawer.

   @param delegate the delegate drawer.
   */
  public NodeLabelSpaceDrawer(IDrawer delegate) {
    this.delegate = delegate;
  }

  /**
   Assigns border data providers to the given layout graph that take the space needed by
   node labels into account, and delegates to the decorated drawer.
   @see LayoutGraph#getDataProvider(Object)
   @see LayoutGraph#addDataProvider(Object, com.syvoto.yfiles.algorithms.IDataProvider)
   @see DrawerKeys#NODE_BORDER_LEFT
   @see DrawerKeys#NODE_BORDER_RIGHT
   @param layoutGraph the graph to draw
   @param layers the layers of the graph
   @param portAssignments the port assignments
   @see IDrawer#assignCoordinates(LayoutGraph, com.syvoto.yfiles.algorithms.NodeList[], com.syvoto.yfiles.algorithms.IDataProvider)
   */
  @Override
  public void assignCoordinates(LayoutGraph layoutGraph, NodeList[] layers,
                                IDataProvider portAssignments) {
    // The current providers are read before being replaced so each wrapper can fall back to them
    // and the finally block can reinstate them.
    final IDataProvider originalLeft = layoutGraph.getDataProvider(DrawerKeys.NODE_BORDER_LEFT);
    final BorderDataProvider leftDp = new BorderDataProvider(this, originalLeft, true);
    final IDataProvider originalRight = layoutGraph.getDataProvider(DrawerKeys.NODE_BORDER_RIGHT);
    final BorderDataProvider rightDp = new BorderDataProvider(this, originalRight, false);
    // The graph is set before the delegate runs because the wrappers call getLabelSpace on it
    // during the delegate's border queries.
    this.graph = layoutGraph;
    layoutGraph.addDataProvider(DrawerKeys.NODE_BORDER_LEFT, leftDp);
    layoutGraph.addDataProvider(DrawerKeys.NODE_BORDER_RIGHT, rightDp);
    try {
      delegate.assignCoordinates(layoutGraph, layers, portAssignments);
    } finally {
      // restore the original data providers
      this.graph = null;
      // Reinstating the originals even if the delegate throws keeps the wrappers, which depend on
      // the now cleared graph field, from staying on the graph.
      layoutGraph.addDataProvider(DrawerKeys.NODE_BORDER_LEFT, originalLeft);
      layoutGraph.addDataProvider(DrawerKeys.NODE_BORDER_RIGHT, originalRight);
    }
  }

  /**
   Returns the space needed by node labels of the given node.
   @param node The node the delivered label space relates to.
   @param left Indicates if the left or the right label space is requested.
   @return label space
   */
  double getLabelSpace(Node node, boolean left) {
    final INodeLayout nl = graph.getNodeLayout(node);
    double result = 0;
    INodeLabelLayout[] labelLayouts = graph.getLabelLayout(node);
    if (labelLayouts != null && labelLayouts.length > 0) {
      // Starting at zero means labels lying fully inside the node contribute nothing, so the
      // result is never negative; with no labels it stays 0.
      double ll = 0;
      for (int i = 0; i < labelLayouts.length; i++) {
        final YRectangle lb = labelLayouts[i].getBox();
        // For a node at x=100 with width 50 and a label box at x=80 with width 100, the left
        // overhang is 100-80=20 and the right is 80+100-150=30; the maximum over all labels is
        // kept.
        if (left) {
          ll = Math.max(ll, nl.getX() - lb.getX());
        } else {
          ll = Math.max(ll, lb.getX() + lb.getWidth() - (nl.getX() + nl.getWidth()));
        }
      }
      result = ll;
    }
    return result;
  }

  /**
   * Configuration setters only forward to the delegate, which does the actual coordinate
   * assignment.
   */
  @Override
  public void setDummyMap(INodeMap dummyMap) {
    delegate.setDummyMap(dummyMap);
  }

  @Override
  public void setMinimalEdgeDistance(double minimalEdgeDistance) {
    delegate.setMinimalEdgeDistance(minimalEdgeDistance);
  }

  @Override
  public void setMinimalLayerDistance(double minimalLayerDistance) {
    delegate.setMinimalLayerDistance(minimalLayerDistance);
  }

  @Override
  public void setMinimalMultiEdgeDistance(double minimalMultiEdgeDistance) {
    delegate.setMinimalMultiEdgeDistance(minimalMultiEdgeDistance);
  }

  @Override
  public void setMinimalNodeDistance(double minimalNodeDistance) {
    delegate.setMinimalNodeDistance(minimalNodeDistance);
  }

  /**
   Decorator for border data providers, that honors space needed by node labels as well.
   */
  static final class BorderDataProvider implements IDataProvider {
    private final NodeLabelSpaceDrawer owner;
    public IDataProvider provider;
    public boolean left;

    public BorderDataProvider(NodeLabelSpaceDrawer owner, IDataProvider provider, boolean left) {
      this.owner = owner;
      this.provider = provider;
      this.left = left;
    }

    @Override
    public final Object get(final Object dataHolder) {
      return this.provider.get(dataHolder);
    }

    @Override
    public final boolean getBool(final Object dataHolder) {
      return this.provider.getBool(dataHolder);
    }

    @Override
    public final double getDouble(final Object dataHolder) {
      // The cast requires border queries to pass Node holders; the label overhang can raise, but
      // never lower, the border the original provider reports.
      return this.provider == null ? owner.getLabelSpace((Node) dataHolder, this.left)
          : Math.max(this.provider.getDouble(dataHolder), owner.getLabelSpace((Node) dataHolder, this.left));
    }

    @Override
    public final int getInt(final Object dataHolder) {
      return this.provider.getInt(dataHolder);
    }
  }
}
