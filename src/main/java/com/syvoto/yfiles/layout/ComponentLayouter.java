/*
 * Lays out each connected component of a graph on its own with the core layouter and then
 * arranges the components side by side. Nodes of one group, at any depth, count as connected to
 * their group node, so a group is never split. Components are packed in rows, tallest first; the
 * row width is chosen so that the whole arrangement comes close to the preferred layout size, and
 * componentSpacing is kept free between neighbouring components. With a grid spacing above zero,
 * each component is moved by whole grid steps only, so content that lay on the grid stays on it.
 * Nodes that COMPONENT_ID_DPKEY gives the same id join one component; where AFFECTED_COMPONENTS_DPKEY
 * is registered, only the components holding a node it marks true are laid out by the core, the
 * others keep their layout and are only arranged.
 */
package com.syvoto.yfiles.layout;

import com.syvoto.yfiles.algorithms.EdgeList;
import com.syvoto.yfiles.algorithms.IDataProvider;
import com.syvoto.yfiles.algorithms.IEdgeCursor;
import com.syvoto.yfiles.algorithms.INodeCursor;
import com.syvoto.yfiles.algorithms.Node;
import com.syvoto.yfiles.algorithms.NodeDpKey;
import com.syvoto.yfiles.algorithms.NodeList;
import com.syvoto.yfiles.algorithms.YPoint;
import com.syvoto.yfiles.algorithms.YRectangle;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ComponentLayouter extends AbstractLayoutStage {
  /**
   * Marks the nodes whose components are laid out by the core.
   */
  public static final NodeDpKey<Boolean> AFFECTED_COMPONENTS_DPKEY =
      new NodeDpKey<Boolean>(ComponentLayouter.class, "AffectedComponentsDpKey");

  /**
   * Gives nodes an id; nodes of equal ids belong to the same component.
   */
  public static final NodeDpKey<Comparable> COMPONENT_ID_DPKEY =
      new NodeDpKey<Comparable>(ComponentLayouter.class, "ComponentIdDpKey");

  private ComponentArrangementStyles style = ComponentArrangementStyles.PACKED_COMPACT_RECTANGLE;
  private double componentSpacing = 10;
  private double gridSpacing;
  private double preferredWidth = 1;
  private double preferredHeight = 1;
  private boolean labelConsiderationEnabled;

  public ComponentLayouter() {
  }

  public ComponentLayouter(ILayouter coreLayouter) {
    super(coreLayouter);
  }

  public void setStyle(ComponentArrangementStyles style) {
    this.style = style;
  }

  public double getGridSpacing() {
    return gridSpacing;
  }

  /**
   * Sets the grid the components are moved on; zero or less means no grid.
   */
  public void setGridSpacing(double gridSpacing) {
    this.gridSpacing = gridSpacing;
  }

  public void setComponentSpacing(double componentSpacing) {
    this.componentSpacing = componentSpacing;
  }

  /**
   * Sets the size whose aspect ratio the arrangement of the components should approach.
   */
  public void setPreferredLayoutSize(double width, double height) {
    if (width <= 0 || height <= 0) {
      throw new IllegalArgumentException("size must be positive");
    }
    this.preferredWidth = width;
    this.preferredHeight = height;
  }

  public boolean isLabelConsiderationEnabled() {
    return labelConsiderationEnabled;
  }

  /**
   * Accepts the graph if the core layouter accepts each of its components.
   */
  public boolean canLayout(LayoutGraph graph) {
    List<Component> components = findComponents(graph);
    if (components.size() < 2) {
      return canLayoutCore(graph);
    }
    hideAll(graph, components);
    boolean can = true;
    for (Component component : components) {
      component.unhide(graph);
      can = canLayoutCore(graph);
      component.hide(graph);
      if (!can) {
        break;
      }
    }
    unhideAll(graph, components);
    return can;
  }

  public void doLayout(LayoutGraph graph) {
    List<Component> components = findComponents(graph);
    if (components.size() < 2) {
      doLayoutCore(graph);
      return;
    }
    IDataProvider affected = graph.getDataProvider(AFFECTED_COMPONENTS_DPKEY);
    hideAll(graph, components);
    for (Component component : components) {
      component.unhide(graph);
      if (affected == null || component.isAffected(affected)) {
        doLayoutCore(graph);
      }
      component.calcBounds(graph);
      component.hide(graph);
    }
    unhideAll(graph, components);
    arrange(graph, components);
  }

  /**
   * Splits the graph into its components: nodes joined by an edge or by group membership belong
   * to the same one. Components keep the order of their first nodes in the graph.
   */
  private List<Component> findComponents(LayoutGraph graph) {
    final Map<Node, Node> parent = new HashMap<Node, Node>();
    for (INodeCursor nc = graph.getNodeCursor(); nc.ok(); nc.next()) {
      parent.put(nc.node(), nc.node());
    }
    for (IEdgeCursor ec = graph.getEdgeCursor(); ec.ok(); ec.next()) {
      union(parent, ec.edge().source(), ec.edge().target());
    }
    IDataProvider ids = graph.getDataProvider(COMPONENT_ID_DPKEY);
    if (ids != null) {
      Map<Object, Node> firstOfId = new HashMap<Object, Node>();
      for (INodeCursor nc = graph.getNodeCursor(); nc.ok(); nc.next()) {
        Object id = ids.get(nc.node());
        if (id != null) {
          Node first = firstOfId.get(id);
          if (first == null) {
            firstOfId.put(id, nc.node());
          } else {
            union(parent, first, nc.node());
          }
        }
      }
    }
    if (GraphGrouping.isGrouped(graph)) {
      GraphGrouping grouping = new GraphGrouping(graph);
      for (INodeCursor nc = graph.getNodeCursor(); nc.ok(); nc.next()) {
        Node group = grouping.getParent(nc.node());
        if (group != null) {
          union(parent, nc.node(), group);
        }
      }
      grouping.dispose();
    }
    Map<Node, Component> byRoot = new LinkedHashMap<Node, Component>();
    for (INodeCursor nc = graph.getNodeCursor(); nc.ok(); nc.next()) {
      Node root = find(parent, nc.node());
      Component component = byRoot.get(root);
      if (component == null) {
        component = new Component();
        byRoot.put(root, component);
      }
      component.nodes.add(nc.node());
    }
    for (IEdgeCursor ec = graph.getEdgeCursor(); ec.ok(); ec.next()) {
      byRoot.get(find(parent, ec.edge().source())).edges.add(ec.edge());
    }
    return new ArrayList<Component>(byRoot.values());
  }

  private static Node find(Map<Node, Node> parent, Node node) {
    Node root = node;
    while (parent.get(root) != root) {
      root = parent.get(root);
    }
    while (parent.get(node) != root) {
      Node next = parent.get(node);
      parent.put(node, root);
      node = next;
    }
    return root;
  }

  private static void union(Map<Node, Node> parent, Node a, Node b) {
    Node ra = find(parent, a);
    Node rb = find(parent, b);
    if (ra != rb) {
      parent.put(rb, ra);
    }
  }

  private static void hideAll(LayoutGraph graph, List<Component> components) {
    for (Component component : components) {
      component.hide(graph);
    }
  }

  /**
   * Shows every node before any edge, since an edge can only come back once both its ends are in
   * the graph.
   */
  private static void unhideAll(LayoutGraph graph, List<Component> components) {
    for (Component component : components) {
      for (INodeCursor nc = component.nodes.nodes(); nc.ok(); nc.next()) {
        graph.unhide(nc.node());
      }
    }
    for (Component component : components) {
      for (IEdgeCursor ec = component.edges.edges(); ec.ok(); ec.next()) {
        graph.unhide(ec.edge());
      }
    }
  }

  /**
   * Packs the component boxes in rows, starting at the upper left corner of all boxes together.
   */
  private void arrange(LayoutGraph graph, List<Component> components) {
    double originX = Double.MAX_VALUE;
    double originY = Double.MAX_VALUE;
    double area = 0;
    double widest = 0;
    for (Component component : components) {
      originX = Math.min(originX, component.x);
      originY = Math.min(originY, component.y);
      area += (component.width + componentSpacing) * (component.height + componentSpacing);
      widest = Math.max(widest, component.width + componentSpacing);
    }
    double rowWidth = Math.max(widest, Math.sqrt(area * preferredWidth / preferredHeight));

    List<Component> sorted = new ArrayList<Component>(components);
    Collections.sort(sorted, new Comparator<Component>() {
      public int compare(Component c1, Component c2) {
        return Double.compare(c2.height, c1.height);
      }
    });
    double x = 0;
    double y = 0;
    double rowHeight = 0;
    for (Component component : sorted) {
      if (x > 0 && x + component.width > rowWidth) {
        x = 0;
        y += rowHeight + componentSpacing;
        rowHeight = 0;
      }
      double dx = originX + x - component.x;
      double dy = originY + y - component.y;
      if (gridSpacing > 0) {
        dx = Math.ceil(dx / gridSpacing) * gridSpacing;
        dy = Math.ceil(dy / gridSpacing) * gridSpacing;
      }
      setOrigin(graph, component.nodes, component.edges,
          new YPoint(component.x + dx, component.y + dy),
          new YRectangle(component.x, component.y, component.width, component.height));
      x = component.x + dx - originX + component.width + componentSpacing;
      rowHeight = Math.max(rowHeight, component.y + dy - originY - y + component.height);
    }
  }

  /**
   * Moves the nodes and the bends of the given edges so that the upper left corner of box comes
   * to lie at origin; the ports go along with their nodes.
   */
  protected void setOrigin(LayoutGraph graph, NodeList nodes, EdgeList edges, YPoint origin, YRectangle box) {
    double dx = origin.getX() - box.getX();
    double dy = origin.getY() - box.getY();
    for (INodeCursor nc = nodes.nodes(); nc.ok(); nc.next()) {
      graph.moveBy(nc.node(), dx, dy);
    }
    for (IEdgeCursor ec = edges.edges(); ec.ok(); ec.next()) {
      IEdgeLayout el = graph.getLayout(ec.edge());
      for (int i = 0; i < el.pointCount(); i++) {
        YPoint p = el.getPoint(i);
        el.setPoint(i, p.getX() + dx, p.getY() + dy);
      }
    }
  }

  /**
   * The nodes and edges of one component and, after its layout, its bounds.
   */
  private static final class Component {
    final NodeList nodes = new NodeList();
    final EdgeList edges = new EdgeList();
    double x;
    double y;
    double width;
    double height;

    boolean isAffected(IDataProvider affected) {
      for (INodeCursor nc = nodes.nodes(); nc.ok(); nc.next()) {
        if (affected.getBool(nc.node())) {
          return true;
        }
      }
      return false;
    }

    void hide(LayoutGraph graph) {
      for (IEdgeCursor ec = edges.edges(); ec.ok(); ec.next()) {
        graph.hide(ec.edge());
      }
      for (INodeCursor nc = nodes.nodes(); nc.ok(); nc.next()) {
        graph.hide(nc.node());
      }
    }

    void unhide(LayoutGraph graph) {
      for (INodeCursor nc = nodes.nodes(); nc.ok(); nc.next()) {
        graph.unhide(nc.node());
      }
      for (IEdgeCursor ec = edges.edges(); ec.ok(); ec.next()) {
        graph.unhide(ec.edge());
      }
    }

    /**
     * Takes the box around the node boxes and the edge paths of this component.
     */
    void calcBounds(LayoutGraph graph) {
      double x1 = Double.MAX_VALUE;
      double y1 = Double.MAX_VALUE;
      double x2 = -Double.MAX_VALUE;
      double y2 = -Double.MAX_VALUE;
      for (INodeCursor nc = nodes.nodes(); nc.ok(); nc.next()) {
        INodeLayout nl = graph.getLayout(nc.node());
        x1 = Math.min(x1, nl.getX());
        y1 = Math.min(y1, nl.getY());
        x2 = Math.max(x2, nl.getX() + nl.getWidth());
        y2 = Math.max(y2, nl.getY() + nl.getHeight());
      }
      for (IEdgeCursor ec = edges.edges(); ec.ok(); ec.next()) {
        for (Object o : graph.getPathList(ec.edge())) {
          YPoint p = (YPoint) o;
          x1 = Math.min(x1, p.getX());
          y1 = Math.min(y1, p.getY());
          x2 = Math.max(x2, p.getX());
          y2 = Math.max(y2, p.getY());
        }
      }
      x = x1;
      y = y1;
      width = x2 - x1;
      height = y2 - y1;
    }
  }
}
