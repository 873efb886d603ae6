/*
 * Extends the basic force model with two constraint systems: nesting of group nodes, and placement
 * of nodes in the cells of a partition grid. configure registers the grid stages and forces in all
 * cases, and the group stages and forces only when grouped is true. The grid part adds one
 * edge-less line node per column and row boundary and gives every ordinary node a NodeCell naming
 * the four lines around it. Forces then push lines and nodes apart and pull neighboring lines
 * together, CellLayoutStage re-solves line positions with a network simplex when they break
 * fixed-node bounds, and restoreGraph writes the lines back into the column and row descriptors
 * before removing them. The group part derives group radii from the children and pulls children
 * and parents toward each other. Stages fill the shared PartitionGridState and GroupModel, and the
 * forces read them; most forces return early while that state is absent.
 */
package com.syvoto.yfiles.layout.organic;

import com.syvoto.yfiles.algorithms.Comparators;
import com.syvoto.yfiles.algorithms.Cycles;
import com.syvoto.yfiles.algorithms.DataProviderAdapter;
import com.syvoto.yfiles.algorithms.Edge;
import com.syvoto.yfiles.algorithms.EdgeList;
import com.syvoto.yfiles.algorithms.Graph;
import com.syvoto.yfiles.algorithms.GraphChecker;
import com.syvoto.yfiles.algorithms.GraphConnectivity;
import com.syvoto.yfiles.algorithms.ICursor;
import com.syvoto.yfiles.algorithms.IDataProvider;
import com.syvoto.yfiles.algorithms.IEdgeCursor;
import com.syvoto.yfiles.algorithms.IEdgeMap;
import com.syvoto.yfiles.algorithms.INodeCursor;
import com.syvoto.yfiles.algorithms.INodeMap;
import com.syvoto.yfiles.algorithms.LayoutGraphHider;
import com.syvoto.yfiles.algorithms.ListCell;
import com.syvoto.yfiles.algorithms.Maps;
import com.syvoto.yfiles.algorithms.Node;
import com.syvoto.yfiles.algorithms.NodeList;
import com.syvoto.yfiles.algorithms.RankAssignments;
import com.syvoto.yfiles.algorithms.Rectangle2D;
import com.syvoto.yfiles.algorithms.YList;
import com.syvoto.yfiles.layout.ColumnDescriptor;
import com.syvoto.yfiles.layout.GroupingSupport;
import com.syvoto.yfiles.layout.LayoutGraph;
import com.syvoto.yfiles.layout.LayoutGraphUtilities;
import com.syvoto.yfiles.layout.PartitionCellId;
import com.syvoto.yfiles.layout.PartitionGrid;
import com.syvoto.yfiles.layout.RowDescriptor;
import com.syvoto.yfiles.layout.organic.GraphInformationMutable.NodeInformationMutable;

import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;

/**
 * Adds the grid and group parts to EdgeAttraction and NodeRepulsion; the constructor flag decides
 * whether configure also registers the group stages and forces.
 */
class GroupAwareForces extends ForceModel {
  private final boolean grouped;
  /**
   * Grid state shared by the grid stages and by the spacing, alignment and boundary forces;
   * EdgeAttraction also reads it through its owner reference.
   */
  private final PartitionGridState cellState;
  /**
   * Group state shared by the group stages and by ChildCenterForce; it is created even when
   * grouped is false, but is then never registered.
   */
  private final GroupModel groupState;

  public GroupAwareForces(boolean grouped) {
    this.grouped = grouped;
    this.groupState = new GroupModel();
    this.cellState = new PartitionGridState();
  }

  @Override
  public void configure(IterativeLayoutEngine engine) {
    super.configure(engine);

    // The grid stage object is registered twice. As a graph stage it supplies prepareGraph and
    // restoreGraph, and prepended as a layout stage it supplies apply, which builds the cells. The
    // cell stage is added separately to correct the lines and clamp the nodes.
    engine.addGraphStage(cellState.getGraphStage());
    engine.prependStage(cellState.getGridStage());
    engine.addStage(cellState.getCellStage());

    // The three grid forces are registered even without a partition grid: spacing and alignment
    // act only on border nodes, which exist only when a grid is present, and BoundaryForce checks
    // for a null grid.
    engine.addCalculator(new WeightedCalculator(
        cellState.getSpacingForce(),
        WeightedCalculator.DEFAULT_MODE,
        0,
        200
    ));

    engine.addCalculator(new WeightedCalculator(
        cellState.getAlignForce(),
        WeightedCalculator.DEFAULT_MODE,
        0,
        200
    ));

    engine.addCalculator(new WeightedCalculator(
        cellState.getBoundaryForce(),
        WeightedCalculator.DEFAULT_MODE,
        0,
        200
    ));

    if (grouped) {
      engine.setHideGroupsStageEnabled(false);
    }

    // Group registration: the initializer that builds the GroupingSupport, the radius smoother,
    // and a fresh GroupingDisposer that releases it, plus the parent and center forces that read
    // the same GroupModel.
    if (grouped) {
      engine.prependStage(groupState.getInitStage());
      engine.appendStage(groupState.getRadiusStage());
      engine.addFinalStage(groupState.createDisposeStage());

      engine.addCalculator(new WeightedCalculator(
          groupState.getParentForce(),
          WeightedCalculator.DEFAULT_MODE,
          0,
          200
      ));

      engine.addCalculator(new WeightedCalculator(
          groupState.getCenterForce(),
          WeightedCalculator.DEFAULT_MODE,
          0,
          200
      ));
    }
  }

  @Override
  Force createEdgeForce() {
    return new EdgeAttraction(this);
  }

  @Override
  Force createNodeForce() {
    return new NodeRepulsion();
  }

  /**
   * The cast expects the inherited nodeForces to hold the NodeRepulsion made by createNodeForce;
   * any other force type throws ClassCastException here and in the setter.
   */
  @Override
  public int getNodeRepulsionStrength() {
    return ((NodeRepulsion) nodeForces.getForce()).getStrength();
  }

  @Override
  public void setNodeRepulsionStrength(int strength) {
    ((NodeRepulsion) nodeForces.getForce()).setStrength(strength);
  }

  /**
   * The same cast expectation holds for the EdgeAttraction made by createEdgeForce.
   */
  @Override
  public int getEdgeAttractionStrength() {
    return ((EdgeAttraction) edgeForces.getForce()).getStrength();
  }

  @Override
  public void setEdgeAttractionStrength(int strength) {
    ((EdgeAttraction) edgeForces.getForce()).setStrength(strength);
  }

  /**
   * Inertia exactly 1 marks a fixed node. The cell bounds, GridLayoutStage, collectFixed,
   * layoutCells and clampToCells all use this test.
   */
  static final boolean isFixed(final NodeInformation node) {
    return node.getInertia() == 1;
  }

  /**
   * Border nodes are the line nodes that GridLayoutStage adds. NodeRepulsion, clampToCells and the
   * cell assignment in GridLayoutStage.apply skip them.
   */
  static final boolean isBorder(final NodeInformation node) {
    return node.isColumnBorderNode() || node.isRowBorderNode();
  }

  /**
   * True only if ancestor is a group node found on the parent chain above node. The walk starts at
   * node's parent, so a node is never its own ancestor. For group A containing group B containing
   * C, isAncestor(A, C) is true and isAncestor(C, A) is false.
   */
  static final boolean isAncestor(final NodeInformation ancestor,
      final NodeInformation node) {
    if (!ancestor.isGroupNode()) {
      return false;
    }
    NodeInformation parent;
    parent = node.getParent();
    while (parent != null && parent != ancestor) {
      parent = parent.getParent();
    }
    return parent != null;
  }

  /**
   * Pulls a node toward each edge neighbor. The rest length and the force law depend on whether
   * the two nodes lie in separate grid cells, in different groups, or in the same place.
   */
  static final class EdgeAttraction implements Force {
    public final int getStrength() {
      return strength;
    }

    public final void setStrength(int value) {
      this.strength = value;
    }

    public final int getDifferentGroupMode() {
      return differentGroupMode;
    }

    public final void setDifferentGroupMode(int differentGroupMode) {
      this.differentGroupMode = differentGroupMode;
    }

    public final int getOverlapMode() {
      return overlapMode;
    }

    public final void setOverlapMode(int overlapMode) {
      this.overlapMode = overlapMode;
    }

    public final double getGroupFactor() {
      return groupFactor;
    }

    public final void setGroupFactor(double groupFactor) {
      this.groupFactor = groupFactor;
    }

    /**
     * Measures how many grid line steps separate the cells of two nodes. It returns 0 when there
     * is no grid, when either node has no cell, or when the cells' column and row ranges both
     * overlap.
     */
    private double cellDistance(final NodeInformation bc1,
        final NodeInformation bc2) {
      if (owner.cellState.columns == null) {
        return 0;
      }
      final PartitionGridState.NodeCell cell1;
      final PartitionGridState.NodeCell cell2;
      final int xDistance;
      final int yDistance;
      cell1 = owner.cellState.cellOf(bc1);
      cell2 = owner.cellState.cellOf(bc2);
      if (cell1 == null || cell2 == null) {
        return 0;
      }
      xDistance = cell1.leftColumn().index() >= cell2.rightColumn().index()
          ? cell1.leftColumn().index() - cell2.rightColumn().index() + 1
          : cell2.leftColumn().index() >= cell1.rightColumn().index()
          ? cell2.leftColumn().index() - cell1.rightColumn().index() + 1 : 0;
      // The same rule on the row lines gives the vertical gap.
      yDistance = cell1.upperRow().index() >= cell2.lowerRow().index()
          ? cell1.upperRow().index() - cell2.lowerRow().index() + 1
          : cell2.upperRow().index() >= cell1.lowerRow().index()
          ? cell2.upperRow().index() - cell1.lowerRow().index() + 1 : 0;
      // A gap on one axis is returned as is, and gaps on both axes combine as a Euclidean length:
      // gaps 2 and 1 give sqrt(5) ≈ 2.24.
      return yDistance == 0 ? xDistance : xDistance == 0 ? yDistance : Math
          .sqrt(xDistance * xDistance + yDistance * yDistance);
    }

    @Override
    public final Vector3 calculate(final NodeInformation bc1,
        final LayoutContext cb1, final ForceVector rb1) {
      final Node node;
      final Vector3 n1;
      double len;
      int attrStrength;
      double distFactor;
      double dist;
      // The output is reset first, unlike NodeRepulsion, which only adds to the vector it
      // receives.
      rb1.reset();
      node = bc1.getNode();
      n1 = bc1.getCenter();
      // Each incident edge contributes once, so parallel edges to one neighbor pull several times.
      // Self-loops are dropped by the opposite check below.
      for (IEdgeCursor ec = node.getEdgeCursor(); ec.ok(); ec.next()) {
        final Node node2;
        final Edge edge;
        edge = ec.edge();
        node2 = edge.opposite(node);
        if (node2 != node) {
          final GraphInformation graphInformation;
          final NodeInformation bc2;
          final Vector3 n2;
          graphInformation = cb1.getGraphInformation();
          bc2 = graphInformation.nodeInfo(node2);
          // A node and a group containing it do not attract along their edge; pulls along the
          // nesting come from ParentForce and ChildCenterForce.
          if (isAncestor(bc1, bc2) || isAncestor(bc2, bc1)) {
            continue;
          }
          n2 = bc2.getCenter();
          // The rest length starts as the edge's cumulated preferred length.
          len = graphInformation.edgeInfo(edge).getPreferredLengthCumulated();
          attrStrength = strength;
          // The grid case takes precedence. Nodes in separate cells get SCALE extra rest length
          // per line step and use overlapMode: preferred length 80 and a gap of 2 give 280. Only
          // when the cells do not separate them do different parents scale the length by
          // groupFactor and switch to differentGroupMode.
          distFactor = cellDistance(bc1, bc2);
          if (distFactor > 0) {
            len += distFactor * SCALE;
            attrStrength = overlapMode;
          } else if (bc1.getParent() != bc2.getParent()) {
            len *= groupFactor;
            attrStrength = differentGroupMode;
          }
          // Mode 0 switches the attraction off for that case.
          if (attrStrength == 0)
            continue;
          else {
            final double dx;
            final double dy;
            final double rdx;
            final double rdy;
            final double rdz;
            final double dz;
            dx = n2.getX() - n1.getX();
            dy = n2.getY() - n1.getY();
            dz = n2.getZ() - n1.getZ();
            dist = Math.sqrt(dx * dx + dy * dy + dz * dz);
            if (dist < 1e-3) {
              // no attraction to nodes distance about 0
              continue;
            } else {
              // A zero rest length becomes 1e-3 so the divisions below stay finite.
              if (len == 0) {
                len = 1e-3;
              }

              // Mode 1 yields a vector of length dist/len and mode 2 one of dist²/len². Any other
              // mode passes dist/len to ForceKernel and divides by dist, so the kernel value acts
              // along the unit direction. With dist 200 and len 100, mode 1 gives magnitude 2 and
              // mode 2 gives 4.
              switch (attrStrength) {
                case 1:
                  distFactor = 1 / len;
                  break;
                case 2:
                  distFactor = dist / (len * len);
                  break;
                default:
                  distFactor = ForceKernel.apply(dist / len, attrStrength) / dist;
              }
              // dx points from this node to its neighbor, so a positive factor moves the node
              // toward it.
              rdx = distFactor * dx;
              rdy = distFactor * dy;
              rdz = distFactor * dz;
              rb1.add(rdx, rdy, rdz);
            }
          }
        }
      }
      return rb1;
    }

    /**
     * Extra rest length per line step between the cells of the two end nodes.
     */
    private static final int SCALE = 100;
    /**
     * The default mode 2 is the quadratic law; the grid and group cases default to the linear mode
     * 1, and groupFactor 1 leaves lengths unchanged.
     */
    private int strength = 2;
    private int differentGroupMode = 1;
    private int overlapMode = 1;
    private double groupFactor = 1;
    private final GroupAwareForces owner;

    EdgeAttraction(GroupAwareForces owner) {
      this.owner = owner;
    }
  }

  /**
   * Pushes non-border nodes away from each other. Each call scans every node of the layout graph,
   * so one call costs time linear in the node count and one full pass costs quadratic time.
   */
  static final class NodeRepulsion implements Force {
    public final int getStrength() {
      return strength;
    }

    public final void setStrength(int value) {
      this.strength = value;
    }

    @Override
    public final Vector3 calculate(final NodeInformation bc1,
        final LayoutContext cb1, final ForceVector rb1) {
      // Border nodes receive no repulsion here, and the check on bc2 below keeps them from
      // exerting any.
      if (isBorder(bc1)) {
        return rb1;
      }
      final Node node;
      final Vector3 n1;
      Vector3 n2;
      double len;
      double dx, dy, dz;
      double threshold;
      double dist;
      double force;
      final GraphInformation graphInformation;
      double nr1;
      double nr2;
      double factor;
      double scale;
      node = bc1.getNode();
      n1 = bc1.getCenter();

      graphInformation = cb1.getGraphInformation();
      nr1 = bc1.getRadius();
      for (INodeCursor it = graphInformation.getLayoutGraph().getNodeCursor(); it
          .ok(); it.next()) {
        final Node node2;
        final NodeInformation bc2;
        node2 = it.node();
        if (node2 == node) {
          continue;
        }
        bc2 = graphInformation.nodeInfo(node2);
        // Fixed group nodes exert no repulsion. Other group nodes do, except against their own
        // ancestors and descendants.
        if (bc2.isFixedGroupNode()) {
          continue;
        }
        if (isBorder(bc2)) {
          continue;
        }
        if (isAncestor(bc1, bc2) || isAncestor(bc2, bc1)) {
          continue;
        }
        n2 = bc2.getCenter();
        // dx points away from the other node, so a positive factor pushes the two apart.
        dx = n1.getX() - n2.getX();
        dy = n1.getY() - n2.getY();
        dz = n1.getZ() - n2.getZ();
        dist = Math.sqrt(dx * dx + dy * dy + dz * dz);
        // Coincident centers give no direction and are skipped.
        if (dist != 0.0) {
          nr2 = bc2.getRadius();
          // len is the gap between the two spheres, floored at 1e-3 so that touching or
          // overlapping spheres get a large but finite push. Radii 10 and 20 at distance 80 leave
          // a gap of 50.
          threshold = nr1 + nr2;
          len = Math.max(dist - threshold, 1e-3);

          scale = cb1.getScale();
          // Mode 1 gives magnitude scale/len and mode 2 gives (scale/len)². Other modes pass
          // scale/len to ForceKernel, and the division by dist normalizes the direction. With
          // scale 100 and a gap of 50, mode 1 gives 2 and mode 2 gives 4.
          switch (strength) {
            case 1:
              factor = scale / (len * dist);
              break;
            case 2:
              factor = scale * scale / (len * len * dist);
              break;
            default:
              factor = ForceKernel.apply(scale / len, strength) / dist;
          }
          force = factor;

          dx *= force;
          dy *= force;
          dz *= force;
          rb1.add(dx, dy, dz);
        }
      }
      return rb1;
    }

    /**
     * The default mode 3 goes through ForceKernel.
     */
    private int strength = 3;
  }

  /**
   * Holds the GroupingSupport shared by the group stages and ChildCenterForce. RadiusInitializer
   * sets it, RadiusSmoother and ChildCenterForce read it, and GroupingDisposer releases it.
   */
  static final class GroupModel {
    public final LayoutStage getRadiusStage() {
      return radiusStage;
    }

    public final LayoutStage getInitStage() {
      return initStage;
    }

    public final Force getCenterForce() {
      return centerForce;
    }

    public final ParentForce getParentForce() {
      return parentForce;
    }

    /**
     * Null for an ungrouped graph and after disposal; RadiusSmoother and ChildCenterForce then
     * return without effect.
     */
    GroupingSupport grouping;

    /**
     * Each call makes a new disposer bound to this model.
     */
    public final LayoutStage createDisposeStage() {
      return new GroupingDisposer(this);
    }

    /**
     * Pulls a node toward its parent group's center once it lies farther away than half of the
     * parent's preferred radius.
     */
    static final class ParentForce implements Force {
      public final int getStrength() {
        return strength;
      }

      public final void setStrength(int value) {
        this.strength = value;
      }

      @Override
      public final Vector3 calculate(final NodeInformation bc1,
          final LayoutContext cb1, final ForceVector rb1) {
        final Vector3 n1;
        final Vector3 n2;
        final NodeInformation parent;
        double len;
        double dx, dy, dz;
        double threshold;
        double dist;
        double force;
        double factor;

        // Top-level nodes, and children of fixed groups, get no pull.
        parent = bc1.getParent();
        if (parent == null) {
          return rb1;
        }

        if (parent.isFixedGroupNode()) {
          return rb1;
        }

        n1 = bc1.getCenter();
        n2 = parent.getCenter();
        dx = n2.getX() - n1.getX();
        dy = n2.getY() - n1.getY();
        dz = n2.getZ() - n1.getZ();
        dist = Math.sqrt(dx * dx + dy * dy + dz * dz);

        // Only the distance beyond half the preferred radius counts: preferred radius 200 at
        // distance 150 gives preferredDist 50.
        threshold = 0.5 * parent.getPreferredRadius();
        final double preferredDist;
        preferredDist = dist - threshold;
        if (preferredDist < 1e-3) {
          // no attraction when already inside half the preferred radius
          return rb1;
        } else {
          // The same half radius is the length unit, so the example has len 100. Mode 1 then gives
          // magnitude 50/100 = 0.5 and mode 2 gives 0.25.
          len = 0.5 * parent.getPreferredRadius();
          if (len == 0) {
            len = 1e-3;
          }

          switch (strength) {
            case 1:
              factor = preferredDist / (len * dist);
              break;
            case 2:
              factor = preferredDist * preferredDist / (len * len * dist);
              break;
            default:
              factor = ForceKernel.apply(preferredDist / len, strength) / dist;
          }
          force = factor;

          // groups grown beyond their preferred radius pull harder
          if (parent.getRadius() > parent.getPreferredRadius()) {
            // A group at radius 800 against a preferred radius of 200 multiplies the pull by
            // sqrt(4) = 2.
            force *= Math.sqrt(parent.getRadius() / parent.getPreferredRadius());
          }

          dx *= force;
          dy *= force;
          dz *= force;
          rb1.addOffset(dx, dy, dz);
        }
        return rb1;
      }

      private int strength = 1;
    }

    /**
     * Prepares a run. It marks group nodes, links each node to its parent's information, and
     * computes a preferred radius and a starting radius for every non-fixed group from its direct
     * children.
     */
    static final class RadiusInitializer implements LayoutStage {
      @Override
      public final void apply(final LayoutContext cb1,
          final GraphInformationMutable gb1) {
        final double radius0;
        // Both fields are cleared first, so an ungrouped graph leaves the model empty and disables
        // the smoother and ChildCenterForce.
        model.grouping = null;
        model.groupNodes = null;
        final LayoutGraph graph;
        graph = gb1.getLayoutGraph();
        if (!GroupingSupport.isGrouped(graph)) {
          return;
        }
        model.grouping = new GroupingSupport(graph);
        for (INodeCursor nc = graph.getNodeCursor(); nc.ok(); nc.next()) {
          final Node node;
          final NodeInformationMutable bcm;
          node = nc.node();
          bcm = gb1.mutableNodeInfo(node);
          if (model.grouping.isGroupNode(node)) {
            bcm.setGroupNode(true);
          }
          // Nodes whose parent is the grouping root get no parent set here, so ParentForce treats
          // them as top-level.
          if (model.grouping.getParent(node) != model.grouping.getRoot()) {
            bcm.setParent(gb1.nodeInfo(model.grouping.getParent(node)));
          }
        }
        // groupNodes keeps the root's descendants; RadiusSmoother walks the same list backward in
        // later iterations.
        model.groupNodes = model.grouping.getDescendants(model.grouping
            .getRoot());
        // Base radius from the context: base distance 40 and scale 20 give 30.
        radius0 = 0.5 * cb1.getBaseDistance() + cb1.getScale() * 0.5;
        // inner groups first, so their radii are known for their parents
        for (ListCell lc = model.groupNodes.lastCell(); lc != null; lc = lc
            .pred()) {
          double sphereRadius;
          final Node g;
          g = (Node) lc.getInfo();
          if (!model.grouping.isGroupNode(g)) {
            continue;
          }
          if (gb1.nodeInfo(g).isFixedGroupNode()) {
            continue;
          }
          // For each child the loop sums 3·r² and grows the bounding box of the child spheres.
          sphereRadius = 0;
          final NodeList componentNodes = model.grouping.getChildren(g);
          {
            double minX = Double.MAX_VALUE;
            double minY = Double.MAX_VALUE;
            double minZ = Double.MAX_VALUE;
            double maxX = -Double.MAX_VALUE;
            double maxY = -Double.MAX_VALUE;
            double maxZ = -Double.MAX_VALUE;
            {
              for (ListCell componentNodesLC = componentNodes.firstCell(); componentNodesLC != null; componentNodesLC = componentNodesLC
                  .succ()) {
                final Node m2;
                final NodeInformation bc;
                final double x, y, z;
                final double radius1;
                m2 = (Node) componentNodesLC.getInfo();
                bc = gb1.nodeInfo(m2);
                radius1 = bc.getRadius();
                sphereRadius += 3 * radius1 * radius1;
                x = bc.getCenterX();
                y = bc.getCenterY();
                z = bc.getCenterZ();
                final double radius;
                radius = bc.getRadius();
                minX = Math.min(minX, x - radius);
                maxX = Math.max(maxX, x + radius);
                minY = Math.min(minY, y - radius);
                maxY = Math.max(maxY, y + radius);
                minZ = Math.min(minZ, z - radius);
                maxZ = Math.max(maxZ, z + radius);
              }
            }
            // Preferred radius from the child radii. Two children of radius 10 with radius0 30
            // give sqrt(600/3) + 27 ≈ 41.1, then sqrt(41.1²·2)·0.5 + 30 ≈ 59.1, stored as about
            // 53.2. With no children the sum stays 0, giving radius0 and a stored 0.9·radius0.
            final double radius2;
            radius2 = Math.sqrt(sphereRadius / (componentNodes.size() + 1))
                + radius0 * 0.9;
            sphereRadius = Math.sqrt(radius2 * radius2 * componentNodes.size());
            sphereRadius = sphereRadius * 0.5 + radius0;
            final NodeInformationMutable bcm;
            bcm = gb1.mutableNodeInfo(g);
            bcm.setPreferredRadius(sphereRadius * 0.9);
            // The starting radius is half the widest extent of the child spheres, at least
            // FLOOR_RADIUS. A group with no children keeps the box at ±Double.MAX_VALUE, whose
            // extent overflows to negative infinity, so the floor of 50 applies.
            bcm.setRadius(Math.max(
                FLOOR_RADIUS,
                Math.max(
                    Math.max((maxX - minX) / 2, (maxY - minY) / 2),
                    (maxZ - minZ) / 2
                        )));
          }
        }
      }

      private final GroupModel model;

      RadiusInitializer(GroupModel model) {
        this.model = model;
      }

      private final static int FLOOR_RADIUS = 50;
    }

    /**
     * In each run it moves every non-fixed group's radius toward half the current extent of its
     * children's spheres. The preferred radius from the initializer is left unchanged.
     */
    static final class RadiusSmoother implements LayoutStage {
      @Override
      public final void apply(final LayoutContext cb1,
          final GraphInformationMutable gb1) {
          {
              final GroupingSupport grouping;
              grouping = model.grouping;
              if (grouping == null) {
                  return;
              }

              // Walks the list stored by RadiusInitializer in the same backward order, skipping
              // plain and fixed group nodes.
              for (ListCell lc = model.groupNodes.lastCell(); lc != null; lc = lc
                      .pred()) {
                  final Node g;
                  g = (Node) lc.getInfo();
                  if (!grouping.isGroupNode(g)) {
                      continue;
                  }


                  if (gb1.nodeInfo(g).isFixedGroupNode()) {
                      continue;
                  }

                  final NodeList componentNodes;
                  componentNodes = grouping.getChildren(g);
                  {
                      final NodeInformationMutable bcm;
                      {
                          double minX = Double.MAX_VALUE;
                          double minY = Double.MAX_VALUE;
                          double minZ = Double.MAX_VALUE;
                          double maxX = -Double.MAX_VALUE;
                          double maxY = -Double.MAX_VALUE;
                          double maxZ = -Double.MAX_VALUE;
                          {
                              for (ListCell componentNodesLC = componentNodes.firstCell(); componentNodesLC != null; componentNodesLC = componentNodesLC
                                      .succ()) {
                                  final Node m2;
                                  final NodeInformation bc;
                                  final double x;
                                  final double y;
                                  final double z;
                                  final double radius;
                                  m2 = (Node) componentNodesLC.getInfo();
                                  bc = gb1.nodeInfo(m2);
                                  x = bc.getCenterX();
                                  y = bc.getCenterY();
                                  z = bc.getCenterZ();
                                  radius = bc.getRadius();
                                  minX = Math.min(minX, x - radius);
                                  maxX = Math.max(maxX, x + radius);
                                  minY = Math.min(minY, y - radius);
                                  maxY = Math.max(maxY, y + radius);
                                  minZ = Math.min(minZ, z - radius);
                                  maxZ = Math.max(maxZ, z + radius);
                              }
                          }
                          bcm = gb1.mutableNodeInfo(g);
                          // Same extent rule and floor as the initializer, then blended: an old
                          // radius of 100 and an extent of 200 give 0.4·100 + 0.6·200 = 160, so
                          // radii follow the children gradually.
                          final double radius = Math.max(
                                  FLOOR_RADIUS,
                                  Math.max(
                                          Math.max((maxX - minX) / 2, (maxY - minY) / 2),
                                          (maxZ - minZ) / 2
                                  ));


                          // blend the current radius with the children's extent
                          bcm.setRadius(bcm.getRadius() * 0.4 + radius * 0.6);
                      }

                  }
              }
          }
      }

      private final GroupModel model;

      RadiusSmoother(GroupModel model) {
        this.model = model;
      }

      private final static int FLOOR_RADIUS = 50;
    }

    /**
     * Pulls a group node toward each of its direct children, so the group's center follows them;
     * plain nodes, and runs without grouping, get nothing.
     */
    static final class ChildCenterForce implements Force {
      public final int getStrength() {
        return strength;
      }

      public final void setStrength(int value) {
        this.strength = value;
      }

      @Override
      public final Vector3 calculate(final NodeInformation bc1,
          final LayoutContext cb1, final ForceVector rb1) {
        final Node node;
        final Vector3 n1;
        Vector3 n2;
        ListCell childN1;
        double len;
        double dx, dy, dz;
        double dist;
        double force;
        final GraphInformation graphInformation;
        double nr1;
        double factor;
        node = bc1.getNode();
        if (model.grouping == null) {
          return rb1;
        }
        if (!model.grouping.isGroupNode(node)) {
          return rb1;
        }
        n1 = bc1.getCenter();
        graphInformation = cb1.getGraphInformation();
        nr1 = bc1.getRadius();
        for (childN1 = model.grouping.getChildren(node).firstCell(); childN1 != null; childN1 = childN1
            .succ()) {
          final Node n2Node;
          n2Node = (Node) childN1.getInfo();
          n2 = graphInformation.nodeInfo(n2Node).getCenter();
          dx = n2.getX() - n1.getX();
          dy = n2.getY() - n1.getY();
          dz = n2.getZ() - n1.getZ();
          dist = Math.sqrt(dx * dx + dy * dy + dz * dz);
          if (dist < 1e-3) {
            // too close nodes to calc a force direction
            continue;
          }
          // The group's current radius is the length unit; a zero radius is floored at 1e-3.
          len = nr1;
          if (len == 0) {
            len = 1e-3;
          }

          // Mode 1 gives magnitude dist/len and mode 2 gives (dist/len)². A child 100 away from a
          // group of radius 50 adds 2 or 4, and all children's pulls add up.
          switch (strength) {
            case 1:
              factor = 1 / len;
              break;
            case 2:
              factor = dist / (len * len);
              break;
            default:
              factor = ForceKernel.apply(dist / len, strength) / dist;
          }
          force = factor;
          dx *= force;
          dy *= force;
          dz *= force;
          rb1.add(dx, dy, dz);
        }
        return rb1;
      }

      /**
       * The default mode 1 is the linear law.
       */
      private int strength = 1;
      private final GroupModel model;

      ChildCenterForce(GroupModel model) {
        this.model = model;
      }
    }

    public GroupModel() {
      radiusStage = new RadiusSmoother(this);
      initStage = new RadiusInitializer(this);
      centerForce = new ChildCenterForce(this);
      parentForce = new ParentForce();
    }

    /** descendants of the grouping root */
    private NodeList groupNodes;
    private LayoutStage radiusStage;
    private LayoutStage initStage;
    private Force centerForce;
    private ParentForce parentForce;

    /**
     * Releases the GroupingSupport and clears the reference, so later force calls find no
     * grouping; groupNodes is left as it is.
     */
    private static final class GroupingDisposer implements LayoutStage {

      public GroupingDisposer(final GroupModel model) {
        this.model = model;
      }

      @Override
      public final void apply(LayoutContext context,
          GraphInformationMutable graph) {
        if (model.grouping != null) {
          model.grouping.dispose();
          model.grouping = null;
        }
      }

      private final GroupModel model;
    }

  }

  /**
   * Keeps the nodes inside the cells of a partition grid by means of border
   * nodes that represent the grid lines.
   */
  static final class PartitionGridState {
    /**
     * Null when the graph carries no partition grid; GridLayoutStage, CellLayoutStage and
     * BoundaryForce then return early.
     */
    private PartitionGrid grid;
    /** largest radius of the nodes that lie in a single cell */
    private double padding;
    /**
     * Maps each NodeInformation, of both ordinary and border nodes, to its NodeCell; rebuilt on
     * every GridLayoutStage.apply.
     */
    private HashMap cellMap;
    /** column border lines, by index */
    ColumnCell[] columns;
    /** row border lines, by index */
    private RowCell[] rows;

    private final CellLayoutStage cellStage = new CellLayoutStage(this);
    private final GridLayoutStage gridStage;
    private final BorderAlignmentForce alignForce = new BorderAlignmentForce(
        this);
    private final SpacingForce spacingForce;
    private final BoundaryForce boundaryForce;

    /** descriptors of columns and rows */
    private ColumnDescriptor[] columnDescriptors;
    private RowDescriptor[] rowDescriptors;

    public PartitionGridState() {
      spacingForce = new SpacingForce(this);
      gridStage = new GridLayoutStage(this);
      boundaryForce = new BoundaryForce(this);
    }

    public final LayoutStage getCellStage() {
      return cellStage;
    }

    public final LayoutStage getGridStage() {
      return gridStage;
    }

    public final GraphStage getGraphStage() {
      return gridStage;
    }

    public final Force getSpacingForce() {
      return spacingForce;
    }

    public final BoundaryForce getBoundaryForce() {
      return boundaryForce;
    }

    public final BorderAlignmentForce getAlignForce() {
      return alignForce;
    }

    /**
     * Out-of-range indexes give null. The first and last lines ask for index -1 and index count,
     * so they have no descriptor on their outer side.
     */
    final ColumnDescriptor columnDescriptor(int ix) {
      return ix < 0 || ix >= columnDescriptors.length ? null
          : columnDescriptors[ix];
    }

    final RowDescriptor rowDescriptor(int ix) {
      return ix < 0 || ix >= rowDescriptors.length ? null : rowDescriptors[ix];
    }

    /**
     * Lets placeCells and layoutCells handle both axes with one code path.
     */
    final double cellSize(int ix, boolean rows) {
      return rows ? rowSize(ix) : columnSize(ix);
    }

    /**
     * Width a column needs: its minimum width, or its two insets plus room for the largest
     * single-cell node on each side if that is more. Insets 5 and 5, padding 20 and minimum 30
     * give 50. An index past the last column gives 0.
     */
    final double columnSize(int ix) {
      final ColumnDescriptor descriptor;
      descriptor = columnDescriptor(ix);
      if (descriptor == null) {
        return 0;
      }
      return Math.max(
          descriptor.getMinimumWidth(),
          descriptor.getLeftInset() + descriptor.getRightInset() + 2 * padding
      );
    }

    final double rowSize(int ix) {
      final RowDescriptor descriptor;
      descriptor = rowDescriptor(ix);
      if (descriptor == null) {
        return 0;
      }
      return Math.max(
          descriptor.getMinimumHeight(),
          descriptor.getTopInset() + descriptor.getBottomInset() + 2 * padding
      );
    }

    /**
     * Lookup by node information; nodes that GridLayoutStage.apply did not register give null.
     */
    final NodeCell cellOf(NodeInformation nodeInformation) {
      final NodeCell hpc;
      hpc = (NodeCell) cellMap.get(nodeInformation);
      return hpc;
    }

    /**
     * True when every column line lies within its fixed-node bounds and each pair of neighbor
     * lines is at least as far apart as the column between them needs: its two insets, or its
     * minimum width if larger. Lines at 0 and 40 with insets 5 and 5 and minimum 60 need 60 and
     * fail. Padding is not part of this test, unlike columnSize.
     */
    final boolean columnsAligned() {
      ColumnCell c1 = columns[0];
      if (!c1.isValid()) {
        return false;
      }
      for (int i = 1; i < columns.length; ++i) {
        final ColumnCell c2;
        double dist;
        c2 = columns[i];
        // For line i, c2.sideInset is the right inset of column i-1 and c1.otherInset is its left
        // inset.
        dist = Math
            .max(c2.sideInset() + c1.otherInset(), columnDescriptors[i - 1]
                .getMinimumWidth());
        if (!c2.isValid()) {
          return false;
        }
        if (c2.position() < c1.position() + dist) {
          return false;
        }
        c1 = c2;
      }
      return true;
    }

    /**
     * The same test along y, using the row insets and minimum heights.
     */
    final boolean rowsAligned() {
      RowCell r1 = rows[0];
      if (!r1.isValid()) {
        return false;
      }
      for (int i = 1; i < rows.length; ++i) {
        final RowCell r2;
        double dist;
        r2 = rows[i];
        dist = Math.max(r2.sideInset() + r1.otherInset(),
            rowDescriptors[i - 1].getMinimumHeight());
        if (!r2.isValid()) {
          return false;
        }
        if (r2.position() < r1.position() + dist) {
          return false;
        }
        r1 = r2;
      }
      return true;
    }

    /**
     * A horizontal grid line. Its position is the y center of its border node, and its bounds come
     * from the fixed nodes in the rows above and below it.
     */
    static final class RowCell extends CellBase {
      RowCell(NodeInformationMutable bcm, int index, RowDescriptor upperRow,
          RowDescriptor lowerRow) {
        super(bcm, index);
        this.upperRow = upperRow;
        this.lowerRow = lowerRow;
      }

      @Override
      public double position() {
        return node.getCenterY();
      }

      @Override
      public void setPosition(final double y) {
        node.setY(y);
      }

      /**
       * Bottom inset of the row above this line, or 0 for the first line.
       */
      @Override
      public double sideInset() {
        return upperRow == null ? 0 : upperRow.getBottomInset();
      }

      /**
       * Top inset of the row below this line, or 0 for the last line.
       */
      @Override
      public double otherInset() {
        return lowerRow == null ? 0 : lowerRow.getTopInset();
      }

      /**
       * A fixed node whose cell ends at this line raises maxBound to its bottom edge plus the
       * inset: maxY 120 with inset 10 requires y ≥ 130. Every node, fixed or not, is kept in
       * maxNodes for BoundaryForce and layoutCells.
       */
      @Override
      public void addMaxNode(final NodeInformation bc) {
        if (isFixed(bc)) {
          this.maxBound = Math.max(this.maxBound, bc.getMaxY() + sideInset());
        }
        this.maxNodes.add(bc);
      }

      /**
       * A fixed node whose cell starts here lowers minBound to its top edge minus the inset of the
       * row below.
       */
      @Override
      public void addMinNode(final NodeInformation bc) {
        if (isFixed(bc)) {
          this.minBound = Math.min(this.minBound, bc.getMinY() - otherInset());
        }
        this.minNodes.add(bc);
      }

      private final RowDescriptor upperRow, lowerRow;
    }

    /**
     * A vertical grid line with the same rules along x, using the right inset of the column before
     * it and the left inset of the column after it.
     */
    static final class ColumnCell extends CellBase {
      ColumnCell(NodeInformationMutable bcm, int index,
          ColumnDescriptor leftColumn, ColumnDescriptor rightColumn) {
        super(bcm, index);
        this.rightColumn = rightColumn;
        this.leftColumn = leftColumn;
      }

      @Override
      public double position() {
        return node().getCenterX();
      }

      @Override
      public void setPosition(final double x) {
        node().setX(x);
      }

      @Override
      public double sideInset() {
        return leftColumn == null ? 0 : leftColumn.getRightInset();
      }

      @Override
      public double otherInset() {
        return rightColumn == null ? 0 : rightColumn.getLeftInset();
      }

      @Override
      public void addMaxNode(final NodeInformation bc) {
        if (isFixed(bc)) {
          this.maxBound = Math.max(this.maxBound, bc.getMaxX() + sideInset());
        }
        this.maxNodes.add(bc);
      }

      @Override
      public void addMinNode(final NodeInformation bc) {
        if (isFixed(bc)) {
          this.minBound = Math.min(this.minBound, bc.getMinX() - otherInset());
        }
        this.minNodes.add(bc);
      }

      final ColumnDescriptor leftColumn, rightColumn;
    }

    /**
     * Common state of a row or column border line, so both can be handled
     * by the same routines.
     */
    abstract static class CellBase {
      protected CellBase(final NodeInformationMutable borderNode,
          final int index) {
        this.node = borderNode;
        this.index = index;
        // Bounds of ∓Double.MAX_VALUE make every position valid until fixed nodes narrow them.
        maxBound = -java.lang.Double.MAX_VALUE;
        maxNodes = new YList();
        minBound = java.lang.Double.MAX_VALUE;
        minNodes = new YList();
      }

      public int index() {
        return index;
      }

      /** whether the line lies between the bounds set by fixed nodes */
      public boolean isValid() {
        final double position;
        position = this.position();
        // With maxBound 130 and minBound 300, positions from 130 through 300 are valid.
        return position >= this.maxBound && position <= this.minBound;
      }

      public NodeInformationMutable node() {
        return node;
      }

      /**
       * Moves the position into [maxBound, minBound]. If fixed nodes push maxBound past minBound,
       * positions below maxBound return maxBound and all others return minBound.
       */
      public double clampedPosition() {
        final double position;
        position = position();
        if (position < this.maxBound) {
          return this.maxBound;
        }
        if (position > this.minBound) {
          return this.minBound;
        }
        return position;
      }

      public abstract double position();

      /** positions the border node */
      public abstract void setPosition(double v);

      /** inset of the cell before the line */
      public abstract double sideInset();

      /** inset of the cell after the line */
      public abstract double otherInset();

      protected final NodeInformationMutable node;
      /** nodes whose cell ends at this line */
      protected final YList maxNodes;
      /** nodes whose cell starts at this line */
      protected final YList minNodes;
      /**
       * Line i lies between descriptor i-1 and descriptor i of its axis.
       */
      protected int index;
      /**
       * the minimal border placement allowing preservation of the order
       * given by the fixed nodes that end at this line
       */
      protected double maxBound;
      /**
       * the maximal border placement allowing preservation of the order
       * given by the fixed nodes that start at this line
       */
      protected double minBound;

      public YList maxNodes() {
        return maxNodes;
      }

      public YList minNodes() {
        return minNodes;
      }

      public abstract void addMaxNode(final NodeInformation bc);

      public abstract void addMinNode(final NodeInformation bc);
    }

    /**
     * The border lines that enclose a node in the partition grid.
     */
    static final class NodeCell {
      /**
       * Cell kinds: a column line, a row line, or an ordinary node bounded on both axes.
       */
      public final static byte COLUMN = 0;
      public final static byte ROW = 1;
      public final static byte SPANNING = 2;

      /**
       * Cell of a column border node: both column sides are the line itself and the row sides stay
       * null.
       */
      NodeCell(PartitionGridState owner, NodeInformation nodeInformation,
          ColumnCell column1, ColumnCell column2) {
        state = owner;
        this.leftColumn = column1;
        this.rightColumn = column2;
        this.node = nodeInformation;
        this.lowerRow = null;
        this.upperRow = null;
        this.kind = COLUMN;
      }

      /**
       * Cell of a row border node: both row sides are the line itself and the column sides stay
       * null.
       */
      NodeCell(PartitionGridState owner, NodeInformation nodeInformation,
          RowCell row1, RowCell row2) {
        state = owner;
        this.lowerRow = row2;
        this.upperRow = row1;
        this.node = nodeInformation;
        this.rightColumn = null;
        this.leftColumn = null;
        this.kind = ROW;
      }

      NodeCell(PartitionGridState owner, NodeInformation nodeInformation,
          PartitionCellId interval) {
        state = owner;
        this.node = nodeInformation;
        this.kind = SPANNING;
        int leftColumnIndex = Integer.MAX_VALUE;
        int rightColumnIndex = Integer.MIN_VALUE;
        int upperRowIndex = Integer.MAX_VALUE;
        int lowerRowIndex = Integer.MIN_VALUE;
        if (interval != null) {
          for (final Iterator it = interval.getCells().iterator(); it.hasNext();) {
            final PartitionCellId.Cell cell;
            final int x;
            final int y;
            cell = (PartitionCellId.Cell) it.next();
            x = cell.getColumn().getIndex();
            leftColumnIndex = Math.min(leftColumnIndex, x);
            rightColumnIndex = Math.max(rightColumnIndex, x);
            y = cell.getRow().getIndex();
            upperRowIndex = Math.min(upperRowIndex, y);
            lowerRowIndex = Math.max(lowerRowIndex, y);
          }
          this.leftColumn = state.columns[leftColumnIndex];
          this.rightColumn = state.columns[rightColumnIndex + 1];
          this.upperRow = state.rows[upperRowIndex];
          this.lowerRow = state.rows[lowerRowIndex + 1];
          // Only nodes confined to one cell raise padding, which then enlarges every columnSize
          // and rowSize.
          if (!interval.isSpanning()) {
            owner.padding = Math.max(owner.padding, nodeInformation.getRadius());
          }
        } else {
          // nodes without a cell id span the whole grid
          this.leftColumn = state.columns[0];
          this.rightColumn = state.columns[state.columns.length - 1];
          this.upperRow = state.rows[0];
          this.lowerRow = state.rows[state.rows.length - 1];
        }
        // Registers the node on all four lines: as starting at the left and upper lines and ending
        // at the right and lower ones. The lines use these lists for their bounds, BoundaryForce
        // and the constraint graph.
        this.leftColumn.addMinNode(nodeInformation);
        this.rightColumn.addMaxNode(nodeInformation);
        this.upperRow.addMinNode(nodeInformation);
        this.lowerRow.addMaxNode(nodeInformation);
      }

      public final boolean isColumnCell() {
        return kind == COLUMN;
      }

      public final boolean isRowCell() {
        return kind == ROW;
      }

      public final NodeInformation node() {
        return node;
      }

      public final RowCell lowerRow() {
        return lowerRow;
      }

      public final ColumnCell leftColumn() {
        return leftColumn;
      }

      public final ColumnCell rightColumn() {
        return rightColumn;
      }

      public final RowCell upperRow() {
        return upperRow;
      }

      private final NodeInformation node;
      private ColumnCell leftColumn;
      private ColumnCell rightColumn;
      private RowCell upperRow;
      private RowCell lowerRow;
      private final byte kind;
      private final PartitionGridState state;
    }

    /**
     * Keeps ordinary nodes between the lines of their cell, and pushes each line away from the
     * nodes registered on it: along one axis for a line, along both axes for a node.
     */
    static final class BoundaryForce implements Force {
      public final int getStrength() {
        return strength;
      }

      public final void setStrength(int strength) {
        this.strength = strength;
      }

      /**
       * One-axis push between point c1 and reference c2; maxBound true means c1 belongs below c2.
       * On the wrong side, or exactly on c2, the push is ForceKernel of distance plus radius plus
       * offset, directed back. Otherwise len is the gap after the radius, floored at 1e-3, and the
       * push points away from c2. With a left line at 0, a node at 60 with radius 20 and inset 10,
       * len is 40 and mode 1 gives +0.25.
       */
      private double componentForce(final double c1, final double c2,
          final double nradius1, final double offs, final boolean maxBound) {
        final double distance;
        final double distance0;
        final boolean overlap;
        double factor;
        distance = c1 - c2;
        overlap = maxBound && distance >= 0 || !maxBound && distance <= 0;
        distance0 = Math.abs(distance);
        if (overlap) {
          factor = ForceKernel.apply(distance0 + nradius1 + offs, strength);
          return maxBound ? -factor : factor;
        } else {
          final double len;
          len = Math.max(distance0 - nradius1, 1e-3);
          switch (strength) {
            case 1:
              factor = offs / (len * distance0);
              break;
            case 2:
              factor = offs * offs / (len * len * distance0);
              break;
            default:
              factor = ForceKernel.apply(offs / len, strength) / distance0;
          }
          return distance * factor;
        }
      }

      @Override
      public final Vector3 calculate(final NodeInformation bc1,
          final LayoutContext cb1, ForceVector outputForceVector) {
        if (state.grid == null) {
          return outputForceVector;
        }
        // Group nodes are not held in cells by this force.
        if (bc1.isGroupNode()) {
          return outputForceVector;
        }
        final double centerX = bc1.getCenterX();
        final double centerY = bc1.getCenterY();
        // A row line is pushed away from the nodes on both of its sides; its own NodeCell names
        // the line itself as upperRow. Nodes in maxNodes end here and lie above, so the line takes
        // the below side (maxBound false); nodes in minNodes lie below it.
        if (bc1.isRowBorderNode()) {
          final YList maxBound;
          final YList minBound;
          double fy = 0;
          final RowCell rc = state.cellOf(bc1).upperRow();
          // Nodes ending at the line are measured with the inset of the row above, and nodes
          // starting there with the top inset of the row below.
          double offset = 0 + rc.sideInset();
          {
            maxBound = rc.maxNodes();
            {
              for (ICursor c = maxBound.cursor(); c.ok(); c.next()) {
                final NodeInformation bc = (NodeInformation) c.current();
                fy += componentForce(centerY, bc.getCenterY(), bc.getRadius(),
                    offset, false);
              }
            }
          }
          offset = 0 + rc.otherInset();
          {
            minBound = rc.minNodes();
            {
              for (ICursor c = minBound.cursor(); c.ok(); c.next()) {
                final NodeInformation bc = (NodeInformation) c.current();
                fy += componentForce(centerY, bc.getCenterY(), bc.getRadius(),
                    offset, true);
              }
            }
          }
          outputForceVector.addOffset(0, fy, 0);
          return outputForceVector;
        }
        // The same two-sided push for a column line along x.
        if (bc1.isColumnBorderNode()) {
          final YList maxBound;
          final YList minBound;
          double fx = 0;
          final ColumnCell hlc = state.cellOf(bc1).leftColumn();
          double offset = 0 + hlc.sideInset();
          maxBound = hlc.maxNodes();
          {
            for (ICursor c = maxBound.cursor(); c.ok(); c.next()) {
              final NodeInformation bc = (NodeInformation) c.current();
              fx += componentForce(centerX, bc.getCenterX(), bc.getRadius(),
                  offset, false);
            }
          }
          offset = 0 + hlc.otherInset();
          minBound = hlc.minNodes();
          {
            for (ICursor c = minBound.cursor(); c.ok(); c.next()) {
              final NodeInformation bc = (NodeInformation) c.current();
              fx += componentForce(centerX, bc.getCenterX(), bc.getRadius(),
                  offset, true);
            }
          }
          outputForceVector.addOffset(fx, 0, 0);
          return outputForceVector;
        }

        {
          // An ordinary node gets four pushes: away from the left and upper lines, with the inset
          // of its first column or row, and away from the right and lower lines, with the inset of
          // its last column or row.
          double fx = 0;
          double firstOffset = 0;
          final ColumnCell leftColumnCell;
          leftColumnCell = state.cellOf(bc1).leftColumn();
          firstOffset += leftColumnCell.otherInset();
          fx += componentForce(centerX, leftColumnCell.position(), bc1
              .getRadius(), firstOffset, false);
          final ColumnCell rightColumnCell;
          rightColumnCell = state.cellOf(bc1).rightColumn();
          firstOffset = 0 + rightColumnCell.sideInset();
          fx += componentForce(centerX, rightColumnCell.position(), bc1
              .getRadius(), firstOffset, true);

          double fy = 0;
          firstOffset = 0;
          {
            final RowCell upperRowCell;
            upperRowCell = state.cellOf(bc1).upperRow();
            firstOffset += upperRowCell.otherInset();
            fy += componentForce(centerY, upperRowCell.position(), bc1
                .getRadius(), firstOffset, false);
            final RowCell lowerRowCell;
            lowerRowCell = state.cellOf(bc1).lowerRow();
            firstOffset = 0 + lowerRowCell.sideInset();
            fy += componentForce(centerY, lowerRowCell.position(), bc1
                .getRadius(), firstOffset, true);
          }
          outputForceVector.addOffset(fx, fy, 0);
          return outputForceVector;
        }
      }

      private int strength = 3;
      private final PartitionGridState state;

      BoundaryForce(PartitionGridState state) {
        this.state = state;
      }

      private static final double ZERO = 0.0d;
    }

    /**
     * Pushes each line away from its neighbor lines, scaled by the size of the column or row
     * between them.
     */
    static final class BorderAlignmentForce implements Force {
      public final int getStrength() {
        return strength;
      }

      public final void setStrength(int strength) {
        this.strength = strength;
      }

      /**
       * nodeRadius carries the cell size here. A distance of 0 counts as overlap for either value
       * of maxBound, so the divisions below never see zero. Mode 1 gives magnitude size/|d|: size
       * 50 at a distance of 100 gives 0.5, pushing away from the neighbor.
       */
      private double alignmentForce(final double centerCoordinate,
          final double otherCoordinate, final double nodeRadius,
          final boolean maxBound) {
        final double distance0;
        final double distance;
        double factor;
        final boolean overlap;
        distance = centerCoordinate - otherCoordinate;
        overlap = maxBound && distance >= 0 || !maxBound && distance <= 0;
        distance0 = Math.abs(distance);
        if (overlap) {
          factor = ForceKernel.apply(distance0 + nodeRadius, strength);
          return maxBound ? -factor : factor;
        }
        switch (strength) {
          case 1:
            factor = nodeRadius / (distance0 * distance0);
            break;
          case 2:
            factor = nodeRadius * nodeRadius / (distance0 * distance0 * distance0);
            break;
          default:
            factor = ForceKernel.apply(nodeRadius / distance0, strength)
                / distance0;
        }
        return distance * factor;
      }

      /**
       * The previous line is weighed with the size of the column before this line, the next line
       * with the column after it, each at least MIN_DISTANCE.
       */
      private double columnAlignment(NodeInformation bc1) {
        double result;
        result = 0;
        int column;
        column = state.cellOf(bc1).leftColumn().index();
        if (column > 0) {
          result += alignmentForce(bc1.getCenterX(), state.columns[column - 1].position(),
                  Math.max(MIN_DISTANCE, state.columnSize(column -1)), false);
        }
        if (column + 1 < state.columns.length) {
          result += alignmentForce(bc1.getCenterX(), state.columns[column + 1].position(),
                  Math.max(MIN_DISTANCE, state.columnSize(column)), true);
        }
        return result;
      }

      private double rowAlignment(NodeInformation bc1) {
        double result = 0;
        int row = state.cellOf(bc1).upperRow().index();
        if (row > 0) {
          result += alignmentForce(bc1.getCenterY(), state.rows[row - 1].position(),
                  Math.max(MIN_DISTANCE, state.rowSize(row - 1)), false);
        }
        if (row + 1 < state.rows.length) {
          result += alignmentForce(bc1.getCenterY(), state.rows[row + 1].position(),
                  Math.max(MIN_DISTANCE, state.rowSize(row)), true);
        }
        return result;
      }

      @Override
      public final Vector3 calculate(final NodeInformation bc1,
          final LayoutContext cb1, ForceVector outputForceVector) {
        // Only border nodes are moved by this force.
        if (bc1.isColumnBorderNode()) {
          outputForceVector.addOffset(columnAlignment(bc1), 0, 0);
          return outputForceVector;
        }
        if (bc1.isRowBorderNode()) {
          outputForceVector.addOffset(0, rowAlignment(bc1), 0);
        }
        return outputForceVector;
      }

      private int strength = 3;
      private final PartitionGridState state;
      private static final double MIN_DISTANCE = 30;

      BorderAlignmentForce(PartitionGridState state) {
        this.state = state;
      }


    }

    /**
     * Pulls each line toward its neighbor lines, in the opposite direction to the push of
     * BorderAlignmentForce.
     */
    static final class SpacingForce implements Force {
      public final int getStrength() {
        return strength;
      }

      public final void setStrength(int strength) {
        this.strength = strength;
      }

      /**
       * distance points from c1 toward the neighbor, so positive factors attract. The length unit
       * is the cell size, but at least MIN_SPACING. Mode 1 gives d/unit and mode 2 gives
       * d·|d|/unit²: a neighbor 600 away across a cell of size 50 gives 600²/300² = 4 under the
       * default mode 2. Lines within 1e-3 of each other get 0.
       */
      private double spacingFunction(final double c1, final double c2,
          final double dist0) {
        final double distance, distance0;
        double factor;
        distance = c2 - c1;
        distance0 = Math.abs(distance);
        if (distance0 < 1e-3) {
          return 0;
        }
        factor = Math.max(MIN_SPACING, dist0);
        switch (strength) {
          case 1:
            factor = 1.0d / (factor);
            break;
          case 2:
            factor = distance0 / (factor * factor);
            break;
          default:
            factor = ForceKernel.apply(distance0 / factor, strength) / distance0;
        }
        return distance * factor;
      }

      /**
       * Uses the same index scheme as BorderAlignmentForce: the column before the line for the
       * previous neighbor, the column after it for the next.
       */
      private double columnSpacing(NodeInformation bc1) {
        double result;
        result = 0;
        int column;
        column = state.cellOf(bc1).leftColumn().index();
        if (column > 0) {
          result += spacingFunction(bc1.getCenterX(), state.columns[column - 1].position(),
                  state.columnSize(column - 1));
        }
        if (column + 1 < state.columns.length) {
          result += spacingFunction(bc1.getCenterX(), state.columns[column + 1].position(),
                  state.columnSize(column ));
        }
        return result;
      }

      private double rowSpacing(NodeInformation bc1) {
        double result = 0;
        int row = state.cellOf(bc1).upperRow().index();
        if (row > 0) {
          result += spacingFunction(bc1.getCenterY(), state.rows[row - 1].position(),
                  state.rowSize(row - 1));
        }
        if (row + 1 < state.rows.length) {
          result += spacingFunction(bc1.getCenterY(), state.rows[row + 1].position(),
                  state.rowSize(row ));
        }
        return result;
      }

      @Override
      public final Vector3 calculate(final NodeInformation bc1,
          final LayoutContext cb1, ForceVector outputForceVector) {
        if (bc1.isColumnBorderNode()) {
          outputForceVector.addOffset(columnSpacing(bc1), 0, 0);
          return outputForceVector;
        }
        if (bc1.isRowBorderNode()) {
          outputForceVector.addOffset(0, rowSpacing(bc1), 0);
        }
        return outputForceVector;
      }

      private int strength = 2;
      private static final double MIN_SPACING = 300;
      private final PartitionGridState state;

      SpacingForce(PartitionGridState state) {
        this.state = state;
      }
    }

    /**
     * Adds border nodes for the grid lines of the partition grid and writes
     * the resulting column and row geometry back to the descriptors.
     */
    static final class GridLayoutStage implements LayoutStage, GraphStage {
      /**
       * Reads the grid. The descriptor arrays are filled by each descriptor's own index, so the
       * indexes must run from 0 to count-1. It then creates count+1 edge-less nodes per axis as
       * lines, which stay in the graph until restoreGraph removes them.
       */
      @Override
      public final void prepareGraph(final LayoutGraph graph) {
        int count;
        state.grid = PartitionGrid.getPartitionGrid(graph);
        if (state.grid == null) {
          return;
        }
        count = state.grid.getColumns().size();
        state.columnDescriptors = new ColumnDescriptor[count];
        for (ICursor cc = state.grid.getColumns().cursor(); cc.ok(); cc.next()) {
          final ColumnDescriptor columnDescriptor;
          columnDescriptor = (ColumnDescriptor) cc.current();
          state.columnDescriptors[columnDescriptor.getIndex()] = columnDescriptor;
        }
        count = state.grid.getRows().size();
        state.rowDescriptors = new RowDescriptor[count];
        for (ICursor rc = state.grid.getRows().cursor(); rc.ok(); rc.next()) {
          final RowDescriptor rowDescriptor;
          rowDescriptor = (RowDescriptor) rc.current();
          state.rowDescriptors[rowDescriptor.getIndex()] = rowDescriptor;
        }

        columnBorderNodes = new Node[state.columnDescriptors.length + 1];
        for (int ix = 0; ix < columnBorderNodes.length; ++ix) {
          columnBorderNodes[ix] = graph.createNode();
        }
        rowBorderNodes = new Node[state.rowDescriptors.length + 1];
        for (int ix = 0; ix < rowBorderNodes.length; ++ix) {
          rowBorderNodes[ix] = graph.createNode();
        }
      }

      /**
       * Builds the lines and cells for a run; line i gets descriptors i-1 and i as neighbors, so
       * the outer lines have null on their outer side.
       */
      @Override
      public void apply(final LayoutContext cb1,
          final GraphInformationMutable gb1) {
        final LayoutGraph graph;
        if (state.grid == null) {
          return;
        }

        // Line nodes are marked as borders before the ordinary nodes are visited, because the
        // isBorder test below must skip them.
        state.cellMap = new HashMap();
        state.columns = new ColumnCell[columnBorderNodes.length];
        for (int i = 0; i < columnBorderNodes.length; ++i) {
          final NodeInformationMutable borderBc;
          final ColumnCell hlc;
          borderBc = gb1.mutableNodeInfo(columnBorderNodes[i]);
          borderBc.markAsColumnBorderNode();
          hlc = new ColumnCell(borderBc, i, state.columnDescriptor(i - 1),
              state.columnDescriptor(i));
          state.columns[i] = hlc;
          state.cellMap
              .put(borderBc, new NodeCell(state, borderBc, hlc, hlc));
        }
        state.rows = new RowCell[rowBorderNodes.length];
        for (int i = 0; i < rowBorderNodes.length; ++i) {
          final NodeInformationMutable borderBc;
          final RowCell rc;
          borderBc = gb1.mutableNodeInfo(rowBorderNodes[i]);
          borderBc.markAsRowBorderNode();
          rc = new RowCell(borderBc, i, state.rowDescriptor(i - 1), state
              .rowDescriptor(i));
          state.rows[i] = rc;
          state.cellMap.put(borderBc, new NodeCell(state, borderBc, rc, rc));
        }

        // padding restarts at 0 and grows as the NodeCell constructors meet single-cell nodes.
        state.padding = 0;
        graph = gb1.getLayoutGraph();
        final IDataProvider icl = graph
            .getDataProvider(PartitionGrid.PARTITION_CELL_ID_DPKEY);
        // Records each node's fixed flag, and whether any node is fixed, for restoreGraph.
        fixedMap = Maps.createHashedNodeMap();
        anyFixed = false;
        {
          for (INodeCursor nc = graph.getNodeCursor(); nc.ok(); nc.next()) {
            final Node node;
            final NodeInformationMutable bc;
            boolean isFixed;
            node = nc.node();
            bc = gb1.mutableNodeInfo(node);
            isFixed = isFixed(bc);
            fixedMap.setBool(node, isFixed);
            anyFixed |= isFixed;
            if (isBorder(bc)) {
              continue;
            }
            final PartitionCellId partitionCellId;
            final NodeCell hpc0;
            // Nodes without a cell id in the data provider get null and span the whole grid.
            partitionCellId = (PartitionCellId) icl.get(node);
            hpc0 = new NodeCell(state, bc, partitionCellId);
            state.cellMap.put(bc, hpc0);
          }
        }
      }

      /**
       * Writes the final line positions into the descriptors, widens the first and last column and
       * row to enclose the content, removes the line nodes and clears the run state.
       */
      @Override
      public void restoreGraph(final LayoutGraph graph) {
        ColumnDescriptor columnDescriptor;
        double rightPosition;
        double leftPosition;
        double newColumnWidth;
        double minimumRowHeight;
        RowDescriptor rowDescriptor;
        if (state.grid == null) {
          return;
        }
        // enlarge cells that are smaller than their minimum size if the
        // next line can still move
        for (int i = 0; i < state.columnDescriptors.length; ++i) {
          columnDescriptor = state.columnDescriptors[i];

          // Position and width come from clamped line positions, so a line outside its fixed-node
          // bounds is reported at the bound; widths are floored at 0.
          columnDescriptor.setComputedPosition(state.columns[i].clampedPosition());
          newColumnWidth = state.columns[i + 1].clampedPosition() - state.columns[i]
              .clampedPosition();
          columnDescriptor.setComputedWidth(Math.max(0, newColumnWidth));
          if (newColumnWidth < columnDescriptor.getMinimumWidth()) {
            leftPosition = state.columns[i].clampedPosition() + columnDescriptor.getMinimumWidth();
            if (leftPosition < state.columns[i + 1].minBound) {
              state.columns[i + 1].setPosition(leftPosition);
              columnDescriptor.setComputedWidth(
                      Math.max(0, columnDescriptor.getMinimumWidth()));
            }
          }
        }
        for (int i = 0; i < state.rowDescriptors.length; ++i) {
          rowDescriptor = state.rowDescriptors[i];

          rowDescriptor.setComputedPosition(state.rows[i].clampedPosition());
          minimumRowHeight = state.rows[i + 1].clampedPosition() - state.rows[i].clampedPosition();
          rowDescriptor.setComputedHeight(Math.max(0, minimumRowHeight));
          if (minimumRowHeight < rowDescriptor.getMinimumHeight()) {
            rightPosition = state.rows[i].clampedPosition() + rowDescriptor.getMinimumHeight();
            if (rightPosition < state.rows[i + 1].minBound) {
              state.rows[i + 1].setPosition(rightPosition);
              rowDescriptor.setComputedHeight(
                      Math.max(0, rowDescriptor.getMinimumHeight()));
            }
          }
        }
        // Line nodes are removed before the bounding box is taken, so the box covers only the
        // graph's own nodes and edges.
        for (int i = 0; i < columnBorderNodes.length; ++i) {
          graph.removeNode(columnBorderNodes[i]);
        }
        for (int i = 0; i < rowBorderNodes.length; ++i) {
          graph.removeNode(rowBorderNodes[i]);
        }
        final Rectangle2D boundingBox;
        boundingBox = LayoutGraphUtilities.getBoundingBox(graph, graph.getNodeCursor(), graph.getEdgeCursor(), true);
        // The first column extends leftward to enclose the content plus its left inset while its
        // right edge stays put and its minimum width holds. With right edge 100, content from -50,
        // inset 10 and minimum 30: min(-60, 70) = -60, and the width becomes 160.
        columnDescriptor = state.columnDescriptors[0];
        rightPosition = columnDescriptor.getComputedPosition()
            + columnDescriptor.getComputedWidth();
        leftPosition = Math.min(
            boundingBox.getMinX() - columnDescriptor.getLeftInset(),
            rightPosition - columnDescriptor.getMinimumWidth());
        columnDescriptor.setComputedPosition(leftPosition);
        columnDescriptor.setComputedWidth(Math.max(0, rightPosition
                                                      - leftPosition));
        // The last column keeps its position and grows to the content's right edge plus its inset,
        // at least its minimum width. With a single column this is the descriptor just moved
        // above.
        columnDescriptor = state.columnDescriptors[state.columnDescriptors.length - 1];
        columnDescriptor.setComputedWidth(Math
            .max(
                columnDescriptor
                    .getMinimumWidth(),
                boundingBox.getMaxX() + columnDescriptor.getRightInset()
                    - columnDescriptor.getComputedPosition()));
        // Rows get the same treatment along y, with the top and bottom insets and the minimum
        // heights.
        rowDescriptor = state.rowDescriptors[0];
        rightPosition = rowDescriptor.getComputedPosition()
            + rowDescriptor.getComputedHeight();
        leftPosition = Math.min(
            boundingBox.getMinY() - rowDescriptor.getTopInset(),
            rightPosition - rowDescriptor.getMinimumHeight());
        rowDescriptor.setComputedPosition(leftPosition);
        rowDescriptor.setComputedHeight(Math.max(0, rightPosition
            - leftPosition));
        rowDescriptor = state.rowDescriptors[state.rowDescriptors.length - 1];
        rowDescriptor.setComputedHeight(Math.max(rowDescriptor
            .getMinimumHeight(),
            boundingBox.getMaxY() + rowDescriptor.getBottomInset()
                - rowDescriptor.getComputedPosition()));
        FixedNodes.restore(graph, anyFixed, null, null);

        // Clearing the run state makes a later run start fresh; with columns null, cellDistance in
        // EdgeAttraction returns 0.
        columnBorderNodes = null;
        rowBorderNodes = null;
        state.columnDescriptors = null;
        state.rowDescriptors = null;
        state.columns = null;
        state.rows = null;
        state.grid = null;
        fixedMap = null;
      }

      /** border nodes defining the vertical grid lines */
      private Node[] columnBorderNodes;
      /** border nodes defining the horizontal grid lines */
      private Node[] rowBorderNodes;
      private INodeMap fixedMap;

      /** whether any node is fixed in the graph */
      private boolean anyFixed;
      private final PartitionGridState state;

      GridLayoutStage(PartitionGridState state) {
        this.state = state;
      }
    }

    /**
     * Realigns the border lines when they conflict with fixed nodes and keeps
     * the other nodes inside their cells.
     */
    static final class CellLayoutStage implements LayoutStage {
      /**
       * Re-solves an axis only when its lines break alignment, whether bounds or spacing, and then
       * moves every movable node into its cell.
       */
      @Override
      public final void apply(final LayoutContext cb1,
          final GraphInformationMutable gb1) {
        final LayoutGraph graph;

        if (this.state.grid == null) {
          return;
        }

        graph = cb1.getGraphInformation().getLayoutGraph();
        // One list serves both axes; layoutCells sorts it in place for the axis it handles.
        final YList fixedNodes = collectFixed(gb1);
        if (!this.state.columnsAligned()) {
          layoutCells(graph, fixedNodes, false);
        }
        if (!this.state.rowsAligned()) {
          layoutCells(graph, fixedNodes, true);
        }
        clampToCells(gb1);
      }

      private YList collectFixed(final GraphInformationMutable gb1) {
        final YList fixedNodes;
        fixedNodes = new YList();
        for (INodeCursor nc = gb1.getLayoutGraph().getNodeCursor(); nc.ok(); nc.next()) {
          final NodeInformationMutable bc = gb1.mutableNodeInfo(nc.node());
          if (isFixed(bc)) {
            fixedNodes.add(bc);
          }
        }
        return fixedNodes;
      }

      /** moves each movable node into its cell */
      public final void clampToCells(final GraphInformationMutable gb1) {
        for (INodeCursor nc = gb1.getLayoutGraph().getNodeCursor(); nc.ok(); nc.next()) {
          final NodeCell hpc;
          final double cmin;
          final double cmax;
          final double clampedCoordinate;
          final NodeInformationMutable bc = gb1.mutableNodeInfo(nc.node());
          // Group, border and fixed nodes keep their places.
          if (bc.isGroupNode() || isBorder(bc) || isFixed(bc)) {
            continue;
          }
          hpc = state.cellOf(bc);
          // Inner limits of the cell: the left line plus the first column's left inset, and the
          // right line minus the last column's right inset.
          cmin = hpc.leftColumn().position() + hpc.leftColumn().otherInset();
          cmax = hpc.rightColumn().position() - hpc.rightColumn().sideInset();
          clampedCoordinate = (cmax + cmin) / 2;
          // A node that reaches over a limit is set to the limit plus or minus its radius, but not
          // past the cell's middle, and only one side is corrected per axis. With limits 0 and 30
          // and radius 20, the middle 15 wins over 20.
          if (cmin > bc.getCenterX() - bc.getRadius()) {
            bc.setX(Math.min(clampedCoordinate, cmin + bc.getRadius()));
          } else if (cmax < bc.getCenterX() + bc.getRadius()) {
            bc.setX(Math.max(clampedCoordinate, cmax - bc.getRadius()));
          }
          final double delta;
          final double delta0;
          // The same correction along y, between the upper and lower lines and their row insets.
          delta = hpc.upperRow().position() + hpc.upperRow().otherInset();
          delta0 = hpc.lowerRow().position() - hpc.lowerRow().sideInset();
          final double position;
          position = (delta0 + delta) / 2;
          if (delta > bc.getCenterY() - bc.getRadius()) {
            bc.setY(Math.min(position, delta + bc.getRadius()));
          } else if (delta0 < bc.getCenterY() + bc.getRadius()) {
            bc.setY(Math.max(position, delta0 - bc.getRadius()));
          }
        }
      }

      /**
       * Breaks the cycles of the constraint graph by hiding the edges from
       * fixed to non-fixed nodes; restored edges that still close a cycle
       * are removed.
       */
      private void breakCycles(Graph graph, IDataProvider fixedProvider) {
        // Each pass takes the first fixed-to-non-fixed edge on the found cycle and hides it,
        // together with every in-edge of its source that comes from a non-fixed node; then it
        // searches again. Afterwards each hidden group is restored in the order of its source and
        // is removed for good if it closes a cycle again.
        if (GraphChecker.isAcyclic(graph)) {
          return;
        }
        final INodeMap hiddenEdges = Maps.createHashedNodeMap();
        final NodeList sources = new NodeList();
        final LayoutGraphHider hider = new LayoutGraphHider(graph);
        EdgeList cycle = Cycles.findCycle(graph, true);
        while (!cycle.isEmpty()) {
          for (IEdgeCursor cursor = cycle.edges(); cursor.ok(); cursor.next()) {
            final Edge edge = cursor.edge();
            final Node source = edge.source();
            // In the dual graph the fixed-to-non-fixed edges are those that run from a fixed node
            // to a line.
            if (fixedProvider.getBool(source) && !fixedProvider.getBool(edge.target())) {
              sources.add(source);
              final EdgeList edges = new EdgeList();
              hiddenEdges.set(source, edges);
              edges.add(edge);
              hider.hide(edge);
              for (IEdgeCursor inEdges = source.getInEdgeCursor((Edge) null); inEdges.ok(); inEdges.next()) {
                final Edge inEdge = inEdges.edge();
                if (!fixedProvider.getBool(inEdge.source())) {
                  edges.add(inEdge);
                  hider.hide(inEdge);
                }
              }
              break;
            }
          }
          cycle = Cycles.findCycle(graph, true);
        }
        for (INodeCursor cursor = sources.nodes(); cursor.ok(); cursor.next()) {
          final EdgeList edges = (EdgeList) hiddenEdges.get(cursor.node());
          hider.unhideEdges(edges);
          if (!GraphChecker.isAcyclic(graph)) {
            for (IEdgeCursor edgeCursor = edges.edges(); edgeCursor.ok(); edgeCursor.next()) {
              graph.removeEdge(edgeCursor.edge());
            }
          }
        }
      }

      /**
       * Places the border lines one after another, starting at the given
       * position.
       */
      private void placeCells(LayoutGraph layoutGraph,
          boolean handleRows, double position) {
        CellBase[] bcs;
        CellBase bc;
        double cellCoord;
        // Start 0 with sizes 50 and 80 places the lines at 0, 50 and 130; the size after the last
        // line is 0. The border node's center in the layout graph is also set, with 0 on the other
        // axis.
        cellCoord = position;
        bcs = handleRows ? state.rows : state.columns;
        for (int i = 0; i < bcs.length; ++i) {
          bc = bcs[i];
          bc.setPosition(cellCoord);
          if (handleRows) {
            layoutGraph.setCenter(bc.node().getNode(), 0, cellCoord);
          } else {
            layoutGraph.setCenter(bc.node().getNode(), cellCoord, 0);
          }
          cellCoord += state.cellSize(i, handleRows);
        }
      }

      /**
       * Positions the border lines with the network simplex on a constraint
       * graph of the fixed nodes and the border lines.
       */
      private void layoutCells(final LayoutGraph layoutGraph,
          final YList nodes, final boolean handleRows) {
        Graph dualGraph;

        NodeInformation n1;
        NodeInformation n2;

        CellBase[] bcs;
        CellBase bc;

        double cellCoord;

        int dim;
        // With no fixed nodes there are no bounds to respect, so the lines are stacked from 0.
        if (nodes.isEmpty()) {
          placeCells(layoutGraph, handleRows, 0.0d);
          return;
        }

        dualGraph = new Graph();
        final IEdgeMap ev;
        final INodeMap cellNodes;
        ev = Maps.createHashedEdgeMap();
        cellNodes = Maps.createHashedNodeMap();
        final HashMap cellMap = new HashMap();

        NodeInformationMutable precNode;
        NodeInformationMutable currentNode;

        // add dual graph nodes of fixed locations
        nodes.sort(new CoordinateComparator(handleRows));
        precNode = null;
        Node cn1 = null;
        Node cn2;
        // The fixed nodes, in coordinate order, form a chain whose edges carry their distances
        // rounded up: centers at 10 and 35.2 give 26.
        for (final ICursor c = nodes.cursor(); c.ok(); c.next()) {
          currentNode = (NodeInformationMutable) c.current();
          cn2 = dualGraph.createNode();
          cellNodes.set(cn2, new CellNode(this, currentNode, CellNode.FIXED));
          cellMap.put(currentNode, cn2);
          if (cn1 != null) {
            dim = (int) Math.ceil(handleRows ? currentNode.getCenterY()
                - precNode.getCenterY() : currentNode.getCenterX()
                - precNode.getCenterX());
            ev.setInt(dualGraph.createEdge(cn1, cn2), dim);
          }
          precNode = currentNode;
          cn1 = cn2;
        }
        // The last fixed node, kept with its information in precNode, anchors the solved
        // coordinates.
        final Node lastFixedNode = cn1;
        // add grid lines
        cn1 = null;
        int cellWidth = 0;
        bcs = handleRows ? state.rows : state.columns;
        // One dual node per line. Consecutive lines are joined by their rounded-up cell size, and
        // these sizes are summed in cellWidth.
        for (int i = 0; i < bcs.length; i++) {
          bc = bcs[i];
          cn2 = dualGraph.createNode();
          cellNodes.set(cn2, new CellNode(this, bc.node(), CellNode.ENTRY));
          cellMap.put(bc.node(), cn2);
          // adjacent border line constraint
          if (i > 0) {
            final Edge interval;
            interval = dualGraph.createEdge(cn1, cn2);
            dim = (int) Math.ceil(state.cellSize(i - 1, handleRows));
            ev.setInt(interval, dim);
            cellWidth += dim;
          }
          // fixed nodes whose cell ends at this line lie before it
          for (ICursor c = bc.maxNodes().cursor(); c.ok(); c.next()) {
            n1 = (NodeInformation) c.current();
            if (isFixed(n1)) {
              // Length is the inset plus the node's radius, rounded up: radius 20 with inset 5
              // puts the line at least 25 after the node's center.
              ev.setInt(dualGraph.createEdge((Node) cellMap.get(n1), cn2),
                  (int) Math.ceil(bc.sideInset() + n1.getRadius()));
            }
          }
          // fixed nodes whose cell starts at this line lie after it
          for (ICursor d = bc.minNodes().cursor(); d.ok(); d.next()) {
            n2 = (NodeInformation) d.current();
            if (isFixed(n2)) {
              ev.setInt(dualGraph.createEdge(cn2, (Node) cellMap.get(n2)),
                  (int) Math.ceil(bc.otherInset() + n2.getRadius()));
            }
          }

          cn1 = cn2;
        }
        // Cycles appear when the order of fixed nodes conflicts with their cells. Cycle breaking
        // runs before splitting, so every node it checks has a CellNode.
        breakCycles(dualGraph, new CellSourceProvider(cellNodes));

        // If cycle breaking left the constraint graph disconnected, the lines are stacked from the
        // smallest fixed node's minimum coordinate instead of being solved.
        if (!GraphConnectivity.isConnected(dualGraph)) {
          // place the lines starting at the first fixed node
          currentNode = (NodeInformationMutable) nodes.first();
          placeCells(layoutGraph, handleRows, handleRows ? currentNode
              .getMinY() : currentNode.getMinX());
          return;
        }

        final IEdgeMap cg;
        final INodeMap result;
        final int cur0;
        Node cursor;

        cg = Maps.createHashedEdgeMap();
        // Weight for fixed-to-fixed edges: twice the summed cell sizes.
        cur0 = 2 * cellWidth;
        // The edge array is taken before splitting, so the edges that splitEdge adds are not split
        // again.
        final Edge[] edges = dualGraph.getEdgeArray();
        {
          for (int i = 0; i < edges.length; i++) {
            final Edge edge = edges[i];
            final CellNode se = ((CellNode) cellNodes.get(edge.source()));
            final CellNode te = ((CellNode) cellNodes.get(edge.target()));
            if (se.isFixed() && te.isFixed()) {
              // an edge between two non-grid nodes is stronger than an edge
              // between a grid node and a node with fixed coordinates
              cg.setInt(edge, cur0);
            } else {
              // split the edge and take its length and weight away
              splitEdge(dualGraph, edge, ev, cg);
              ev.setInt(edge, 0);
              cg.setInt(edge, 0);
            }
          }
        }
        // compute the coordinates with the network simplex
        result = Maps.createHashedNodeMap();
        // The result map receives one integer per dual node, measured along the handled axis.
        RankAssignments.simplex(dualGraph, result, cg, ev, Long.MAX_VALUE);
        dim = result.getInt(lastFixedNode);

        // anchor the result at the last fixed node
        cellCoord = handleRows ? precNode.getCenterY() : precNode.getCenterX();
        // The offset keeps the last fixed node at its coordinate: x 500 with rank 320 gives 180,
        // so a line ranked 100 goes to 280.
        cellCoord -= dim;
        {
          for (INodeCursor nc = dualGraph.getNodeCursor(); nc.ok(); nc.next()) {
            cursor = nc.node();
            final CellNode cn = (CellNode) cellNodes.get(nc.node());
            // Fixed nodes keep their coordinates and split helpers have no CellNode, so only the
            // lines move.
            if (cn == null || cn.isFixed()) {
              continue;
            }
            int o = result.getInt(cursor);
            if (handleRows) {
              cn.node().setY(o + cellCoord);
            } else {
              cn.node().setX(o + cellCoord);
            }
          }
        }
      }

      /**
       * Routes a constraint through a new helper node. The source-to-helper edge takes the
       * original length with weight 0, and the target-to-helper edge has length 0 and weight 1.
       * The caller then sets the original edge to length and weight 0, so it keeps only its
       * direction.
       */
      private void splitEdge(Graph graph, Edge interval, IEdgeMap ev,
          IEdgeMap rh) {
        final Node temp;
        final Edge ts, tt;
        temp = graph.createNode();
        ts = graph.createEdge(interval.source(), temp);
        ev.setInt(ts, ev.getInt(interval));
        rh.setInt(ts, 0);
        tt = graph.createEdge(interval.target(), temp);
        ev.setInt(tt, 0);
        rh.setInt(tt, 1);
      }

      private final PartitionGridState state;

      CellLayoutStage(PartitionGridState state) {
        this.state = state;
      }

      /**
       * Reports a dual node as fixed when its CellNode is FIXED; breakCycles uses this to find the
       * edges from fixed nodes to lines.
       */
      private static final class CellSourceProvider extends DataProviderAdapter {
        private final INodeMap cellNodes;

        public CellSourceProvider(final INodeMap cellNodes) {
          super();
          this.cellNodes = cellNodes;
        }

        @Override
        public boolean getBool(Object node) {
          return ((CellNode) cellNodes.get(node)).isFixed();
        }
      }

      /**
       * Orders node information by center y for rows or by center x for columns.
       */
      private static final class CoordinateComparator implements Comparator<Object> {
        public CoordinateComparator(final boolean handleRows) {
          super();
          this.rows = handleRows;
        }

        @Override
        public final int compare(final Object aar1, final Object aar2) {
          final NodeInformation bc1;
          final NodeInformation bc2;
          bc1 = (NodeInformation) aar1;
          bc2 = (NodeInformation) aar2;
          return rows ? Comparators.compare(bc1.getCenterY(),
              bc2.getCenterY()) : Comparators.compare(
              bc1.getCenterX(), bc2.getCenterX());
        }

        private final boolean rows;
      }

      /**
       * Tags a dual node as a fixed graph node (FIXED) or a line (ENTRY) and keeps its node
       * information for writing back positions.
       */
      static class CellNode {
        public final static byte FIXED = 0;
        public final static byte ENTRY = 1;

        CellNode(CellLayoutStage owner, NodeInformationMutable bcm, byte kind) {
          this.owner = owner;
          node = bcm;
          this.kind = kind;
        }

        public NodeInformationMutable node() {
          return node;
        }

        public boolean isFixed() {
          return kind == FIXED;
        }

        private final NodeInformationMutable node;
        private final byte kind;
        private final CellLayoutStage owner;
      }
    }
  }
}
