/*
 * Moves one group of nodes, with the edges among them and those edges' labels, to a spot in an
 * existing layout where it overlaps none of the fixed elements. placeComponents wraps the nodes to
 * map and the fixed nodes into two Components of GraphElements. For the movable one it either
 * snaps the component onto caller-supplied axis-parallel segments or their crossings via
 * findPriorityPoint, or searches outward for free space via placeNear. Both searches turn elements
 * into Field bit grids at a shared gridSize (layout units per cell) and try shifts of the moving
 * Field on rings around the component center until it clears the obstacle Field. The graph is then
 * translated by the found cell offset times gridSize. A wall-clock limit started in
 * placeComponents bounds every search, and layoutGraph, gridSize and grouping are instance state
 * set during each call.
 */
package com.syvoto.yfiles.layout.partial;

import com.syvoto.yfiles.algorithms.Comparators;
import com.syvoto.yfiles.algorithms.Edge;
import com.syvoto.yfiles.algorithms.EdgeList;
import com.syvoto.yfiles.algorithms.ICursor;
import com.syvoto.yfiles.algorithms.IDataProvider;
import com.syvoto.yfiles.algorithms.IEdgeCursor;
import com.syvoto.yfiles.algorithms.IEdgeMap;
import com.syvoto.yfiles.algorithms.ILineSegmentCursor;
import com.syvoto.yfiles.algorithms.INodeCursor;
import com.syvoto.yfiles.algorithms.INodeMap;
import com.syvoto.yfiles.algorithms.IPlaneObject;
import com.syvoto.yfiles.algorithms.IPointCursor;
import com.syvoto.yfiles.algorithms.IntersectionAlgorithm;
import com.syvoto.yfiles.algorithms.LineSegment;
import com.syvoto.yfiles.algorithms.Maps;
import com.syvoto.yfiles.algorithms.Node;
import com.syvoto.yfiles.algorithms.NodeList;
import com.syvoto.yfiles.algorithms.YCircle;
import com.syvoto.yfiles.algorithms.YList;
import com.syvoto.yfiles.algorithms.YPoint;
import com.syvoto.yfiles.algorithms.YPointPath;
import com.syvoto.yfiles.algorithms.YRectangle;
import com.syvoto.yfiles.algorithms.geom.Rectangle2D;
import com.syvoto.yfiles.layout.GraphGrouping;
import com.syvoto.yfiles.layout.GroupingKeys;
import com.syvoto.yfiles.layout.IEdgeLabelLayout;
import com.syvoto.yfiles.layout.INodeLabelLayout;
import com.syvoto.yfiles.layout.INodeLayout;
import com.syvoto.yfiles.layout.LayoutGraph;

import java.util.BitSet;
import java.util.Comparator;
import java.util.Iterator;
import java.util.SortedSet;

class ComponentPlacementPostprocessing {

  /**
   * Largest int whose square still fits in an int; gridSizeFor divides the drawing extent by it so
   * a Field's w * h cell count stays well inside BitSet's int index range.
   */
  private final static int SQRT_INT_MAX = (int) Math.floor(Math.sqrt(Integer.MAX_VALUE));

  /**
   * Per-orientation cap in collectSegments: the counter is incremented before the comparison, so
   * at most 99 vertical and 99 horizontal segments are kept.
   */
  private final static int MAX_SEGMENTS = 100;
  /**
   * Target cell count: the adaptive grid picks gridSize so the margin-padded component covers
   * about this many cells, and moving Fields smaller than this allow the least-overlap fallback.
   */
  private final static int SMALL_AREA = 150;

  private LayoutGraph layoutGraph;

  /**
   * Layout units per grid cell, read by all Field, quantization and comparator code;
   * findPriorityPoint and placeNear overwrite it while they search.
   */
  private double gridSize = 10;
  /**
   * Search radius limit in layout units; Integer.MAX_VALUE means unbounded, see limitGridSize.
   */
  private int maxDistance = Integer.MAX_VALUE;
  /**
   * Distance between search rings in layout units, converted to whole cells with a minimum of one.
   */
  private int spacing = 10;
  private int margin = 15;
  /**
   * Layout-unit radius around the component center: segments within it feed the intersection
   * points, and an intersection within it may replace the first segment hit.
   */
  private int maxSearchDistance = 200;

  /**
   * When true, a blocking region does not abort the search, the least-overlap fallback is off,
   * keepInsideRegion is skipped, and placeNear may place the component outside the region.
   */
  private boolean relaxed;
  private GraphGrouping grouping;

  /**
   * Holds the movable component first and the fixed one second, as placeComponents builds them; a
   * component's obstacles are the elements of all the others.
   */
  private YList components;

  private boolean ignoreLabels = true;
  private boolean ignoreNodes;
  private boolean ignoreEdges;
  /**
   * Milliseconds allowed for one placeComponents call, checked by hasTimeLeft in every search
   * loop.
   */
  private long timeLimit = 1000;

  /**
   * Set at the start of placeComponents; hasTimeLeft measures elapsed time from here.
   */
  private long startTime;

  /**
   * When false, a point found on a segment does not align the component to it, keepInsideRegion is
   * skipped, and findPriorityPoint drops the extra grid cell of margin.
   */
  private boolean compactPlacement = true;
  private boolean skipPostprocess;
  /**
   * When true, each search sizes the grid from the component's padded area and restores the
   * previous gridSize afterwards.
   */
  private boolean adaptiveGrid = true;

  private boolean preserveHoles = true; //do not fill holes in the cells

  public boolean isPreserveHoles() {
    return preserveHoles;
  }

  public void setPreserveHoles(boolean preserveHoles) {
    this.preserveHoles = preserveHoles;
  }

  public boolean isAdaptiveGrid() {
    return adaptiveGrid;
  }

  public void setAdaptiveGrid(boolean adaptiveGrid) {
    this.adaptiveGrid = adaptiveGrid;
  }

  public boolean isSkipPostprocess() {
    return skipPostprocess;
  }

  public void setSkipPostprocess(boolean skipPostprocess) {
    this.skipPostprocess = skipPostprocess;
  }

  public int getMaxSearchDistance() {
    return maxSearchDistance;
  }

  public void setMaxSearchDistance(int maxSearchDistance) {
    this.maxSearchDistance = maxSearchDistance;
  }

  public boolean isCompactPlacement() {
    return compactPlacement;
  }

  public void setCompactPlacement(boolean compactPlacement) {
    this.compactPlacement = compactPlacement;
  }

  public boolean isIgnoreLabels() {
    return ignoreLabels;
  }

  public void setIgnoreLabels(boolean ignoreLabels) {
    // Labels are ignored by default; when nodes, edges and labels are all ignored, placeComponents
    // moves nothing.
    this.ignoreLabels = ignoreLabels;
  }

  public long getTimeLimit() {
    return timeLimit;
  }

  public void setTimeLimit(long timeLimit) {
    // Compared against elapsed milliseconds; with zero or less, hasTimeLeft is false at once and
    // placeComponents stops before trying any component.
    this.timeLimit = timeLimit;
  }

  public boolean isIgnoreNodes() {
    return ignoreNodes;
  }

  public void setIgnoreNodes(boolean ignoreNodes) {
    this.ignoreNodes = ignoreNodes;
  }

  public boolean isIgnoreEdges() {
    return ignoreEdges;
  }

  public void setIgnoreEdges(boolean ignoreEdges) {
    this.ignoreEdges = ignoreEdges;
  }

  public int getMargin() {
    return margin;
  }

  public void setMargin(int margin) {
    // Extra layout units added around each node of the moving component only; edges, labels and
    // obstacles get no margin in buildField.
    this.margin = margin;
  }

  public int getSpacing() {
    return spacing;
  }

  public void setSpacing(int spacing) {
    // Turned into cells as ceil(spacing / gridSize) with a minimum of 1; for example 10 units on a
    // 9-unit grid gives rings every 2 cells.
    this.spacing = spacing;
  }

  public boolean isRelaxed() {
    return relaxed;
  }

  public void setRelaxed(boolean relaxed) {
    this.relaxed = relaxed;
  }

  public int getMaxDistance() {
    return maxDistance;
  }

  public void setMaxDistance(int maxDistance) {
    // Integer.MAX_VALUE leaves the ring search unbounded except for any limit the region sets.
    this.maxDistance = maxDistance;
  }

  public double getGridSize() {
    return gridSize;
  }

  public void setGridSize(double gridSize) {
    // Each search raises this to at least gridSizeFor(component), and an adaptive grid replaces it
    // for the duration of the search.
    this.gridSize = gridSize;
  }

  private final int limitGridSize(PlacementRegion region) {
    // Converts maxDistance to a ring count in cells, e.g. 95 units on a 10-unit grid gives 9. The
    // unbounded sentinel passes through undivided, and a region can only lower the result.
    int result = maxDistance == Integer.MAX_VALUE ? Integer.MAX_VALUE : (int) Math.floor(maxDistance / gridSize);
    if (region != null) {
      result = Math.min(result, region.getLimit());
    }
    return result;
  }

  private final static int maxSegmentDistance(YList[] segments, int x, int y) {
    // Two empty lists impose no cap. Otherwise the result is the largest horizontal plus the
    // largest vertical grid distance from (x, y) to any endpoint. For example, center (10, 10)
    // with one segment (4, 10)-(20, 10) gives 10 + 0 = 10, a radius that reaches every collected
    // endpoint.
    if (segments[0].isEmpty() && segments[1].isEmpty()) {
      return Integer.MAX_VALUE;
    }
    double mx = 0;
    double my = 0;
    for (int k = 0; k < segments.length; k++) {
      for (ICursor c = segments[k].cursor(); c.ok(); c.next()) {
        PriorityLineSegment segment = (PriorityLineSegment) c.current();
        YPoint p1 = segment.getFirstEndPoint();
        YPoint p2 = segment.getSecondEndPoint();

        mx = Math.max(Math.max(mx, Math.abs(x - p1.x)), Math.abs(x - p2.x));
        my = Math.max(Math.max(my, Math.abs(y - p1.y)), Math.abs(y - p2.y));
      }
    }
    return (int) (mx + my);
  }

  /**
   * Tries to non-invasively place the components that have to be mapped.
   */
  public void placeComponents(LayoutGraph layoutGraph, IDataProvider fixedNodes, IDataProvider fixedEdges,
                              NodeList nodesToMap, PlacementRegion region, SortedSet segments,
                              boolean horizontalOnly) {
    // Every time check below is measured from here, so the limit covers the whole call; a
    // GraphGrouping is created only when the graph has group data, and it is disposed before
    // returning.
    startTime = System.currentTimeMillis(); //start time limit
    this.layoutGraph = layoutGraph;

    if (layoutGraph.getDataProvider(GroupingKeys.GROUP_DPKEY) != null) {
      grouping = new GraphGrouping(layoutGraph);
    }

    //the nodes to be mapped form one movable component
    components = new YList();
    // The nodes to map form the only movable Component, and all nodes for which fixedNodes is true
    // form the fixed obstacle set. fixedEdges acts as an edge filter inside Component, which keeps
    // an edge only where it yields true.
    components.add(new Component(this, nodesToMap, nodesToMap, false, fixedEdges));

    //collect fixed nodes as one fixed component
    NodeList nodes = new NodeList();
    for (INodeCursor c = layoutGraph.getNodeCursor(); c.ok(); c.next()) {
      Node n = c.node();
      if (fixedNodes.getBool(n)) {
        nodes.add(n);
      }
    }
    components.add(new Component(this, nodes, nodes, true, fixedEdges));

    //try to place each unfixed component
    if (!(isIgnoreEdges() && isIgnoreLabels() && isIgnoreNodes())) {
      for (ICursor c = components.cursor(); c.ok(); c.next()) {
        if (!hasTimeLeft()) {
          break;
        }

        Component component = (Component) c.current();
        if (component.isFixed()) {
          continue;
        }

        // Segments are tried only when the caller supplies some; without them, or when no point on
        // them fits, the free-space search in placeNear runs instead.
        PriorityPoint point = segments == null || segments.isEmpty() ?
            null : findPriorityPoint(component, region, segments, horizontalOnly);

        if (point == null) {
          placeNear(component, region);
        } else {
          // findPriorityPoint has already shifted the component by whole cells; moveToPoint then
          // aligns it exactly onto the unquantized segment lines, removing the rounding of the
          // grid.
          if (compactPlacement) {
            moveToPoint(component, point);
          }
        }
        // Pulls the component back inside the region bounds after either search, unless the search
        // was relaxed.
        if (compactPlacement && !relaxed) {
          keepInsideRegion(component, region);
        }
      }            
    }

    //remove grouping dp
    if (grouping != null) {
      this.grouping.dispose();
      this.grouping = null;
    }
  }

  private final void moveToPoint(Component component, PriorityPoint point) {
    // Aligns the bounding-box center with each related original segment: a vertical segment sets
    // the x coordinate and any other sets the y. An intersection point carries two segments, so a
    // vertical and a horizontal one pin both axes. The center is computed once, before the loop.
    YRectangle boundingRectangle = component.getBoundingRectangle();
    YPoint center = new YPoint(boundingRectangle.x + 0.5 * boundingRectangle.width, boundingRectangle.y + 0.5 * boundingRectangle.height);
    if (!point.relatedLineSegments.isEmpty()) {
      for (ICursor c = point.relatedLineSegments.cursor(); c.ok(); c.next()) {
        LineSegment segment = ((PriorityLineSegment) c.current()).getOrigSegment();

        if (segment.getFirstEndPoint().getX() == segment.getSecondEndPoint().getX()) {
          component.updatePos(segment.getFirstEndPoint().getX() - center.getX(), 0);
        } else {
          component.updatePos(0, segment.getFirstEndPoint().getY() - center.getY());
        }
      }
    }
  }

  private final void keepInsideRegion(Component component, PlacementRegion region) {
    // Does nothing for an active region, since that placement may lie outside. On each axis, a
    // component larger than the region is centered on it; otherwise it moves just far enough to
    // line up with the violated side. For example, region x 0..100 and component x -20..30 gives a
    // shift of +20.
    if (region == null || region.bounds == null || region.active) {
      return;
    }
    YRectangle regionRectangle = region.bounds;
    YPoint regionCenter = new YPoint(regionRectangle.x + 0.5 * regionRectangle.width, regionRectangle.y + 0.5 * regionRectangle.height);
    YRectangle boundingRectangle = component.getBoundingRectangle();
    YPoint center = new YPoint(boundingRectangle.x + 0.5 * boundingRectangle.width, boundingRectangle.y + 0.5 * boundingRectangle.height);

    if (regionRectangle.contains(boundingRectangle)) {
      return;
    }

    if (regionRectangle.getWidth() < boundingRectangle.getWidth()) {
      component.updatePos(regionCenter.x - center.x, 0);
    } else if (regionRectangle.x > boundingRectangle.x) {
      component.updatePos(regionRectangle.x - boundingRectangle.x, 0);
    } else if (regionRectangle.x + regionRectangle.width < boundingRectangle.x + boundingRectangle.width) {
      component.updatePos(regionRectangle.x + regionRectangle.width - boundingRectangle.x - boundingRectangle.width, 0);
    }
    if (regionRectangle.getHeight() < boundingRectangle.getHeight()) {
      component.updatePos(0, regionCenter.y - center.y);
    } else if (regionRectangle.y > boundingRectangle.y) {
      component.updatePos(0, regionRectangle.y - boundingRectangle.y);
    } else if (regionRectangle.y + regionRectangle.height < boundingRectangle.y + boundingRectangle.height) {
      component.updatePos(0, regionRectangle.y + regionRectangle.height - boundingRectangle.y - boundingRectangle.height);
    }
  }

  public final boolean hasTimeLeft() {
    // Both Field.find loops stop once this turns false, keeping whatever they found by then.
    return System.currentTimeMillis() - startTime < timeLimit;
  }

  private final int gridSizeFor(Component component) {
    //make the grid size from the bounding box of all components
    double minX = Double.MAX_VALUE, minY = Double.MAX_VALUE, maxX = -Double.MAX_VALUE, maxY = -Double.MAX_VALUE;
    for (ICursor ci = components.cursor(); ci.ok(); ci.next()) {
      Component c = (Component) ci.current();
      if (c == component) {
        continue;
      }
      YRectangle rectangle = c.getBoundingRectangle();
      minX = Math.min(minX, rectangle.x);
      minY = Math.min(minY, rectangle.y);
      maxX = Math.max(maxX, rectangle.x + rectangle.width);
      maxY = Math.max(maxY, rectangle.y + rectangle.height);
    }

    YRectangle rectangle = component.getBoundingRectangle();
    double mw = (maxX - minX) + rectangle.width;
    double mh = (maxY - minY) + rectangle.height;

    double q = Math.max(mw / SQRT_INT_MAX, mh / SQRT_INT_MAX);
    return (int) Math.floor(Math.max(5 * q + mw / SQRT_INT_MAX, 5 * q + mh / SQRT_INT_MAX));
  }

  private final PriorityPoint findPriorityPoint(Component component, PlacementRegion region, SortedSet segments, boolean horizontalOnly) {
    // Tries to place the component's center on a candidate segment or on a crossing of two,
    // searching rings outward from its current cell. On success the component is already shifted
    // by the field's cell offset. Null means a blocking region, no fitting segment point, or a fit
    // that needed no shift; placeComponents then runs placeNear.
    YRectangle mrect = component.getBoundingRectangle();
    double previousGridSize = gridSize;

    if (adaptiveGrid) {
      // Picks a grid that gives the padded component about SMALL_AREA cells, e.g. 100 by 50 with
      // margin 15: 130 * 80 = 10400, divided by 150 gives 69.3, whose square root rounds up to 9.
      double area = (mrect.getHeight() + 2 * margin) * (mrect.getWidth() + 2 * margin);
      gridSize = (int) Math.ceil(Math.sqrt(area / SMALL_AREA));
    }
    gridSize = Math.max( gridSize, gridSizeFor(component));

    if (region != null) {
      region.prepare(mrect, gridSize);
      // A blocking region ends the attempt unless relaxed; an active region is searched anyway.
      if (!relaxed && !region.active && region.isBlocking()) {
        //region is blocking
        return null;
      }
    }

    YPoint mcenter = new YPoint(mrect.x + 0.5 * mrect.width, mrect.y + 0.5 * mrect.height);
    // Obstacles here are not restricted to the region, unlike in placeNear.
    Field obstacles = buildField(collectObstacles(null, component), 0);

    // The moving field gets the node margin plus, for compact placement, one extra grid cell,
    // leaving room for the exact alignment done later by moveToPoint; segments is never empty on
    // this path, so only compactPlacement decides.
    Field obstaclesWithMargin = buildField(collectMovable(component), margin + (segments.isEmpty() || !compactPlacement ? 0 : gridSize));

    // Grid cell of the component center; ring radii, segment endpoints and intersection points
    // below are all in these cell units.
    int mcenterGridX = (int) Math.floor(mcenter.x / gridSize);
    int mcenterGridY = (int) Math.floor(mcenter.y / gridSize);

    //try to cover at least one grid point when skipping this
    int spacing = (int) Math.max(1, Math.ceil(this.spacing / gridSize));

    int maxGridSize = limitGridSize(region);
    // collected[0] holds the segments within the ring limit for the search itself, and
    // collected[1] those within maxSearchDistance for building intersections.
    YList[] collected = collectSegments(maxGridSize, segments, mcenterGridX, mcenterGridY);
    //find min limit
    int maxLineSegments = Math.min(maxGridSize, maxSegmentDistance(collected, mcenterGridX, mcenterGridY));

    YList intersectionPoints = intersectSegments(collected[1]);

    // The overlap-minimizing fallback is allowed only when not relaxed, with no active region, and
    // when the moving field is small or the grid is adaptive.
    PriorityPoint pp = obstaclesWithMargin.find(obstacles, mcenterGridX, mcenterGridY, spacing, maxLineSegments, !relaxed && (region == null || !region.active) && (obstaclesWithMargin.w * obstaclesWithMargin.h < SMALL_AREA || adaptiveGrid), region, collected[0], intersectionPoints, horizontalOnly);
    if (pp != null) {
      // Field offsets are in cells, so multiplying by gridSize gives layout units.
      component.updatePos(obstaclesWithMargin.getDx() * gridSize, obstaclesWithMargin.getDy() * gridSize);
    }

    if (adaptiveGrid) {
      // Only the adaptive case restores the old size; otherwise the raise from gridSizeFor stays
      // in effect.
      gridSize = previousGridSize;
    }
    return pp;
  }

  private final YList[] collectSegments(int gs, SortedSet segments, int mx, int my) {
    // Every segment must be horizontal or vertical; any other throws. Each kept segment is
    // quantized to cells and checked against two square windows around (mx, my): gs cells for
    // result[0], or all segments when gs is unbounded, and floor(maxSearchDistance / gridSize)
    // cells for result[1], e.g. 20 cells for 200 units on a 10-unit grid. The set's iteration
    // order decides which segments survive the MAX_SEGMENTS cap.
    YList[] result = new YList[]{new YList(), new YList()};
    int verticalSegments = 0;
    int horizontalSegments = 0;
    //only search within gs of the given grid point
    for (Iterator it = segments.iterator(); it.hasNext();) {
      LineSegment segment = (LineSegment) it.next();
      boolean add;
      if (segment.getFirstEndPoint().getX() == segment.getSecondEndPoint().getX()) {
        add = ++verticalSegments < MAX_SEGMENTS;
      } else if (segment.getFirstEndPoint().getY() == segment.getSecondEndPoint().getY()) {
        add = ++horizontalSegments < MAX_SEGMENTS;
      } else {
        throw new RuntimeException("found non horizontal/vertical line segment!");
      }
      if (add) {
        //quantize the points
        PriorityLineSegment pls = quantizeSegment(segment, gridSize);

        double minSegX = Math.min(pls.getFirstEndPoint().x, pls.getSecondEndPoint().x);
        double maxSegX = Math.max(pls.getFirstEndPoint().x, pls.getSecondEndPoint().x);
        double minSegY = Math.min(pls.getFirstEndPoint().y, pls.getSecondEndPoint().y);
        double maxSegY = Math.max(pls.getFirstEndPoint().y, pls.getSecondEndPoint().y);

        if (gs < Integer.MAX_VALUE) {
          boolean outside = mx - gs > maxSegX || mx + gs < minSegX || my - gs > maxSegY || my + gs < minSegY;
          if (!outside) {
            result[0].add(pls);
          }
        } else {
          result[0].add(pls);
        }

        double ngs = Math.floor(maxSearchDistance / gridSize);
        boolean outside = mx - ngs > maxSegX || mx + ngs < minSegX || my - ngs > maxSegY || my + ngs < minSegY;
        if (!outside) {
          result[1].add(pls);
        }
      }
    }
    return result;
  }

  private final YList intersectSegments(YList segments) {
    // IntersectionAlgorithm reports segment pairs to IHandler, which turns each actual crossing
    // into a PriorityPoint carrying both segments and their summed priority.
    IHandler ih = new IHandler();
    IntersectionAlgorithm.intersect(segments, ih);
    return ih.getIntersetionPoints();
  }

  /**
   * Tries to non-invasively place the given component
   */
  private final boolean placeNear(Component component, PlacementRegion region) {
    // Unlike findPriorityPoint, obstacles are limited to elements touching the region bounds, and
    // the moving field gets only the node margin. Returns true when a shift was applied; a fit at
    // the starting position reports false.
    double previousGridSize = gridSize;
    YRectangle mrect = component.getBoundingRectangle();
    if (adaptiveGrid) {
      double area = (mrect.getHeight() + 2 * margin) * (mrect.getWidth() + 2 * margin);
      gridSize = (int) Math.ceil(Math.sqrt(area / SMALL_AREA));
    }
    gridSize = Math.max( gridSize, gridSizeFor(component));

    //when the region is active we only have the option to place outside
    if (region != null) {
      region.prepare(mrect, gridSize);
      if (!relaxed && !region.active && region.isBlocking()) {
        //region is blocking
        return false;
      }
    }

    YPoint mcenter = new YPoint(mrect.x + 0.5 * mrect.width, mrect.y + 0.5 * mrect.height);
    // Passing the region keeps only obstacles that intersect its bounds.
    Field obstacles = buildField(collectObstacles(region, component), 0);
    Field obstaclesWithMargin = buildField(collectMovable(component), margin);

    int gx = (int) Math.floor(mcenter.x / gridSize);
    int gy = (int) Math.floor(mcenter.y / gridSize);

    //try to cover at least one grid point when skipping this
    int spacing = (int) Math.max(1, Math.ceil(this.spacing / gridSize));

    //find first nice place
    boolean success = obstaclesWithMargin.find(obstacles, gx, gy, spacing, limitGridSize(region), region, !relaxed && (region == null || !region.active) && (obstaclesWithMargin.w * obstaclesWithMargin.h < SMALL_AREA || adaptiveGrid));

    if (success) {
      component.updatePos(obstaclesWithMargin.getDx() * gridSize, obstaclesWithMargin.getDy() * gridSize);
    } else {
      //could not place inside region
      if (region != null && (relaxed || region.active)) {
        //nothing inside region -> place outside
        int mgx = limitGridSize(null);

        obstacles = buildField(collectObstacles(null, component), 0);

        region.setActive(false);
        // No fallback here, so only a fully free spot moves the component.
        success = obstaclesWithMargin.find(obstacles, gx, gy, spacing, mgx, region, false);
        region.setActive(true);

        if (success) {
          component.updatePos(obstaclesWithMargin.getDx() * gridSize, obstaclesWithMargin.getDy() * gridSize);
        }        
      }
    }
    if (adaptiveGrid) {
      // Restores the caller's grid size so the next search starts from the configured value.
      gridSize = previousGridSize;
    }
    return success;
  }

  public static final PriorityLineSegment quantizeSegment(LineSegment ls, double gridSize) {
    // Floors each endpoint to its grid cell and keeps the priority, or DEFAULT_PRIORITY for plain
    // segments, together with the source segment. For example, (25, 37)-(95, 37) on a 10-unit grid
    // becomes (2, 3)-(9, 3).
    int priority = ls instanceof PriorityLineSegment ? ((PriorityLineSegment) ls).getPriority() : DEFAULT_PRIORITY;

    YPoint p1 = ls.getFirstEndPoint();
    YPoint p2 = ls.getSecondEndPoint();
    YPoint fep = new YPoint((int) Math.floor(p1.x / gridSize), (int) Math.floor(p1.y / gridSize));
    YPoint sep = new YPoint((int) Math.floor(p2.x / gridSize), (int) Math.floor(p2.y / gridSize));
    return new PriorityLineSegment(fep, sep, priority, ls);
  }

  private final YList collectObstacles(PlacementRegion region, Component component) {
    // Gathers the elements of every component other than the given one, skipping ignored kinds;
    // with a region, only elements intersecting its bounds are kept, edges being tested segment by
    // segment and the rest by bounding box.
    YList obstacles = new YList();
    YRectangle r = region == null ? null : region.bounds;
    for (ICursor c1 = components.cursor(); c1.ok(); c1.next()) {
      Component c = (Component) c1.current();
      if ((c != component)) { //filter me
        for (ICursor c2 = c.getComponentElements().cursor(); c2.ok(); c2.next()) {
          GraphElement ge = (GraphElement) c2.current();
          if (isIgnoreLabels() && ge.isLabel()) {
            continue;
          }
          if (isIgnoreEdges() && ge.type == GraphElement.EDGE) {
            continue;
          }
          if (isIgnoreNodes() && ge.type == GraphElement.NODE) {
            continue;
          }
          //check if we really touch the obstacle
          if (r == null || ge.intersects(r)) {
            obstacles.add(ge);
          }
        }
      }
    }

    return obstacles;
  }

  private final YList collectMovable(Component component) {
    // Applies the same kind filters as collectObstacles to the component's own elements, which
    // become the moving Field.
    YList movable = new YList();
    for (ICursor c2 = component.getComponentElements().cursor(); c2.ok(); c2.next()) {
      GraphElement ge = (GraphElement) c2.current();
      if (isIgnoreLabels() && ge.isLabel()) {
        continue;
      }
      if (isIgnoreEdges() && ge.type == GraphElement.EDGE) {
        continue;
      }
      if (isIgnoreNodes() && ge.type == GraphElement.NODE) {
        continue;
      }
      movable.add(ge);
    }

    return movable;
  }

  /**
   * Collects elements and inserts them in a field.
   */
  private final Field buildField(YList elements, double margin) {
    // The first pass finds the cell range covered by all elements, and the second marks the cells.
    // Margin enlarges node boxes only; edges are rasterized per path segment and labels by their
    // boxes. For example, a node at x 12 with width 20 on a 10-unit grid spans cells 1 to 3; the
    // padded field starts at -1 with 6 columns, and fill covers columns 1 up to 4 exclusive.
    int minX = Integer.MAX_VALUE;
    int maxX = Integer.MIN_VALUE;
    int minY = Integer.MAX_VALUE;
    int maxY = Integer.MIN_VALUE;

    Rectangle2D.Double rect = new Rectangle2D.Double();
    for (ICursor c = elements.cursor(); c.ok(); c.next()) {
      GraphElement e = (GraphElement) c.current();
      //bounds of the line segments
      if (e.type == GraphElement.EDGE) {
        for (ILineSegmentCursor cursor = layoutGraph.getPath((Edge) e.elem).lineSegments(); cursor.ok(); cursor.next()) {
          LineSegment segment = cursor.getLineSegment();

          minX = Math.min(minX, (int) Math.floor(segment.getFirstEndPoint().x / gridSize));
          maxX = Math.max(maxX, (int) Math.floor(segment.getFirstEndPoint().x / gridSize));
          minY = Math.min(minY, (int) Math.floor(segment.getFirstEndPoint().y / gridSize));
          maxY = Math.max(maxY, (int) Math.floor(segment.getFirstEndPoint().y / gridSize));

          minX = Math.min(minX, (int) Math.floor(segment.getSecondEndPoint().x / gridSize));
          maxX = Math.max(maxX, (int) Math.floor(segment.getSecondEndPoint().x / gridSize));
          minY = Math.min(minY, (int) Math.floor(segment.getSecondEndPoint().y / gridSize));
          maxY = Math.max(maxY, (int) Math.floor(segment.getSecondEndPoint().y / gridSize));
        }
      } else {
        if (margin > 0 && e.type == GraphElement.NODE) { //make some space between the nodes
          YRectangle boundingBox = e.getBoundingBox();
          rect.setFrame(boundingBox.getX() - margin, boundingBox.getY() - margin, boundingBox.getWidth() + 2 * margin, boundingBox.getHeight() + 2 * margin);
          minX = Math.min((int) Math.floor(rect.x / gridSize), minX);
          minY = Math.min((int) Math.floor(rect.y / gridSize), minY);
          maxX = Math.max((int) Math.floor((rect.x + rect.width) / gridSize), maxX);
          maxY = Math.max((int) Math.floor((rect.y + rect.height) / gridSize), maxY);
        } else {
          YRectangle boundingBox = e.getBoundingBox();
          rect.setFrame(boundingBox.getX(), boundingBox.getY(), boundingBox.getWidth(), boundingBox.getHeight());

          minX = Math.min((int) Math.floor(rect.x / gridSize), minX);
          minY = Math.min((int) Math.floor(rect.y / gridSize), minY);
          maxX = Math.max((int) Math.floor((rect.x + rect.width) / gridSize), maxX);
          maxY = Math.max((int) Math.floor((rect.y + rect.height) / gridSize), maxY);
        }
      }
    }

    // Two cells of padding keep fill's exclusive right end strictly inside the field, as the range
    // check in set requires.
    minX -= 2;
    minY -= 2;
    maxX += 2;
    maxY += 2;

    //insert elements in a field
    Field result = new Field(this, minX, minY, maxX - minX, maxY - minY);
    for (ICursor c = elements.cursor(); c.ok(); c.next()) {
      GraphElement e = (GraphElement) c.current();
      //simply insert line segments
      if (e.type == GraphElement.EDGE) {
        for (ILineSegmentCursor cursor = layoutGraph.getPath((Edge) e.elem).lineSegments(); cursor.ok(); cursor.next()) {
          LineSegment segment = cursor.getLineSegment();
          markSegment(result, segment.getFirstEndPoint().x, segment.getFirstEndPoint().y, segment.getSecondEndPoint().x, segment.getSecondEndPoint().y, gridSize);
        }
      } else {
        if (margin > 0 && e.type == GraphElement.NODE) {
          YRectangle boundingBox = e.getBoundingBox();
          rect.setFrame(boundingBox.getX() - margin, boundingBox.getY() - margin, boundingBox.getWidth() + 2 * margin, boundingBox.getHeight() + 2 * margin);
          result.fill((int) Math.floor(rect.x / gridSize), (int) Math.floor(rect.y / gridSize), 1 + (int) Math.floor((rect.x + rect.width) / gridSize), 1 + (int) Math.floor((rect.y + rect.height) / gridSize));
        } else {
          YRectangle boundingBox = e.getBoundingBox();
          rect.setFrame(boundingBox.getX(), boundingBox.getY(), boundingBox.getWidth(), boundingBox.getHeight());
          result.fill((int) Math.floor(rect.x / gridSize), (int) Math.floor(rect.y / gridSize), 1 + (int) Math.floor((rect.x + rect.width) / gridSize), 1 + (int) Math.floor((rect.y + rect.height) / gridSize));
        }
      }

    }
    // Optionally marks enclosed free cells as occupied so the moving field cannot be placed inside
    // a hole.
    if (!isPreserveHoles()) {
      result.fillHoles();
    }

    return result;
  }

  public final static void markSegment(Field destination, double x1, double y1, double x2, double y2, double gridSize) {
    // Marks every grid cell a segment passes through. A segment within one column or row, or with
    // a change below epsilon, is filled as a straight run. Otherwise it walks cell by cell along
    // the longer axis in increasing index order. It marks the cell at the running coordinate of
    // the other axis, plus the next one when the step crosses into it, so steps leave no gaps. The
    // running coordinate grows by slope times gridSize per cell, and the end cell is marked last.
    double dx = x2 - x1;
    double dy = y2 - y1;
    // Starts at 0.1 and divides by ten once per decimal digit of 1 + round(gridSize), then is
    // capped at 1e-5; for gridSize 10 this gives 0.001, so the cap decides. eps2 is computed the
    // same way.
    double eps1 = .1;
    if (gridSize > 1) {
      for (int i = 1 + (int) Math.rint(gridSize); i > 0; i /= 10) //establish an epsilon
      {
        eps1 /= 10;
      }
    }
    eps1 = Math.min(eps1, 1e-5);
    double eps2 = .1;
    if (gridSize > 1) {
      for (int i = 1 + (int) Math.rint(gridSize); i > 0; i /= 10) //establish an epsilon
      {
        eps2 /= 10;
      }
    }
    eps2 = Math.min(eps2, 1e-5);

    int ix1 = (int) Math.floor(x1 / gridSize);
    int iy1 = (int) Math.floor(y1 / gridSize);
    int ix2 = (int) Math.floor(x2 / gridSize);
    int iy2 = (int) Math.floor(y2 / gridSize);

    //shortcut
    if (ix2 - ix1 == 0 || Math.abs(dx) < eps1) {
      destination.fill(ix1, Math.min(iy1, iy2), ix1 + 1, Math.max(iy1, iy2) + 1);
      return;
    }
    if (iy2 - iy1 == 0 || Math.abs(dy) < eps2) {
      destination.fill(Math.min(ix1, ix2), iy1, Math.max(ix1, ix2) + 1, iy1 + 1);
      return;
    }

    // A wider than tall segment steps through columns and the else branch through rows; the
    // mirrored cases start at the second endpoint so the loop index always increases.
    if (Math.abs(dx) > Math.abs(dy)) {
      if (ix1 > ix2) {
        //mirror
        double k = dy / dx;
        double lasty = y2;
        double nexty = y2 + (k * (Math.floor(x2 / gridSize) + 1 - ix2));
        double dk = k * gridSize;
        int last;
        int next;
        int i;
        for (i = ix2; i < ix1; i++) {
          last = (int) Math.floor(lasty / gridSize);
          next = (int) Math.floor(nexty / gridSize);
          destination.set(i, last, true);
          if (last != next && i < ix1) {
            destination.set(i, next, true);
          }

          lasty = nexty;
          nexty += dk;
        }
        last = (int) Math.floor(lasty / gridSize);
        destination.set(ix1, last, true);
        next = (int) Math.floor(y1 / gridSize);
        if (last != next) {
          destination.set(ix1, iy1, true);
        }
      } else {
        double k = dy / dx;
        double lasty = y1;
        double nexty = y1 + (k * (Math.floor(x1 / gridSize) + 1 - ix1));
        double dk = k * gridSize;
        int last;
        int next;
        int i;
        for (i = ix1; i < ix2; i++) {
          last = (int) Math.floor(lasty / gridSize);
          next = (int) Math.floor(nexty / gridSize);
          destination.set(i, last, true);
          if (last != next) {
            destination.set(i, next, true);
          }

          lasty = nexty;
          nexty += dk;
        }
        last = (int) Math.floor(lasty / gridSize);
        destination.set(ix2, last, true);
        next = (int) Math.floor(y2 / gridSize);
        if (last != next) {
          destination.set(ix2, iy2, true);
        }
      }
    } else {
      if (iy1 > iy2) {
        //mirror
        double k = dx / dy;
        double lastx = x2;
        double nextx = x2 + (k * (Math.floor(y2 / gridSize) + 1 - iy2));
        double dk = k * gridSize;
        int last;
        int next;
        int i;
        for (i = iy2; i < iy1; i++) {
          last = (int) Math.floor(lastx / gridSize);
          next = (int) Math.floor(nextx / gridSize);
          destination.set(last, i, true);
          if (last != next) {
            destination.set(next, i, true);
          }
          lastx = nextx;
          nextx += dk;
        }
        last = (int) Math.floor(lastx / gridSize);
        destination.set(last, iy1, true);
        next = (int) Math.floor(x1 / gridSize);
        if (last != next) {
          destination.set(ix1, iy1, true);
        }
      } else {
        double k = dx / dy;
        double lastx = x1;
        double nextx = x1 + (k * (Math.floor(y1 / gridSize) + 1 - iy1));
        double dk = k * gridSize;
        int last;
        int next;
        int i;
        for (i = iy1; i < iy2; i++) {
          last = (int) Math.floor(lastx / gridSize);
          next = (int) Math.floor(nextx / gridSize);
          destination.set(last, i, true);
          if (last != next) {
            destination.set(next, i, true);
          }
          lastx = nextx;
          nextx += dk;
        }
        last = (int) Math.floor(lastx / gridSize);
        destination.set(last, iy2, true);
        next = (int) Math.floor(x2 / gridSize);
        if (last != next) {
          destination.set(ix2, iy2, true);
        }
      }
    }
  }

  /**
   * Bit grid of occupied cells stored row by row, bit (y - this.y) * w + (x - this.x) for world
   * cell (x, y). x and y are the movable origin in cells, and dx and dy total every move since
   * construction, giving the cell offset to apply to the component after a search. bestCost,
   * bestDx and bestDy remember the least-overlap shift for the fallback.
   */
  public static final class Field {

    public Field(ComponentPlacementPostprocessing host, int x, int y, int w, int h) {
      this.host = host;
      this.w = w;
      this.h = h;
      this.x = x;
      this.dx = 0;
      this.y = y;
      this.dy = 0;
      cells = new BitSet(w * h);
    }

    private BitSet cells;
    public int w;
    public int h;
    public int x;
    public int y;
    private int bestCost;
    private int bestDx;
    private int bestDy;
    public int dx;
    public int dy;
    private final ComponentPlacementPostprocessing host;

    public final int getDx() {
      return dx;
    }

    public final int getDy() {
      return dy;
    }

    public final void fill(int x1, int y1, int x2, int y2) {
      // Marks the rectangle from (x1, y1) inclusive to (x2, y2) exclusive; x2 must stay left of
      // the right border because of the range check in set.
      for (int y = y1; y < y2; y++) {
        set(x1, x2, y, true);
      }
    }

    /**
     * only mark the borders of holes empty spaces that have a occupied boundary.
     * not perfect but fast.
     */
    public final void fillHoles() {
      // Records each row's leftmost and rightmost occupied column and each column's top and bottom
      // occupied row. A cell between its row's extremes whose column also spans that row starts a
      // run. The run extends over following columns that span the row and is then marked occupied.
      // Rows without set cells keep sx = w and ex = -1 and are skipped.
      int[] sx = new int[h];
      int[] ex = new int[h];
      int[] sy = new int[w];
      int[] ey = new int[w];
      for (int i = 0; i < sx.length; i++) {
        sx[i] = w;
        ex[i] = -1;
      }
      for (int i = 0; i < sy.length; i++) {
        sy[i] = h;
        ey[i] = -1;
      }

      /* vertical
       *
       *  |   |
       *  |   |
       *
       * horizontal
       *
       *  ---
       *
       *  ---
       */
      for (int i = cells.nextSetBit(0); i >= 0; i = cells.nextSetBit(i + 1)) {
        // Converts the bit index back to field-relative column and row.
        int x = i % w;
        int y = i / w;
        sx[y] = Math.min(sx[y], x);
        sy[x] = Math.min(sy[x], y);

        ex[y] = Math.max(ex[y], x);
        ey[x] = Math.max(ey[x], y);
      }

      int i = 0;
      for (int y = 0; y < h; y++) {
        for (int x = sx[y]; x < ex[y]; x++) {
          // Column x has occupied cells above and below this row, so the cell lies inside the
          // shape vertically as well as horizontally.
          if (sy[x] <= y && ey[x] >= y) {
            int j = x + 1;
            while (sy[j] <= y && ey[j] >= y) {
              j++;
            }
            cells.set(i + x, i + j);
          }
        }
        i += w;
      }
    }

    public final PriorityPoint find(Field obstacles, int sx, int sy, int spacing, int maxLineSegments, boolean fallback, PlacementRegion region, YList occupiedSegments, YList intersectionPoints, boolean horizontalOnly) {
      // Centers this field on (sx, sy), then tests rings of growing radius in steps of spacing for
      // a point on a candidate segment where the field fits. A hit at radius zero returns null, as
      // the field did not move. Without any hit but with fallback on, the least-overlap shift seen
      // is applied to the field and null is still returned.
      bestCost = Integer.MAX_VALUE;
      bestDx = 0;
      bestDy = 0;

      move(sx - (x + w / 2), sy - (y + h / 2));
      sx = x + w / 2;
      sy = y + h / 2;

      PriorityPoint pp = null;
      for (int i = 0; i < maxLineSegments && host.hasTimeLeft(); i += spacing) {
        pp = test(obstacles, i, region, occupiedSegments, fallback, horizontalOnly);

        if (pp != null) {
          // Cell distance of the segment hit from the search center, used below as a radius for
          // accepting an intersection.
          double dst = Math.sqrt((sx - pp.x) * (sx - pp.x) + (sy - pp.y) * (sy - pp.y));
          if (intersectionPoints != null && !intersectionPoints.isEmpty()) {//a juicy one is near?
            int shiftX = sx - pp.x;
            int shiftY = sy - pp.y;
            // test has already shifted the field onto pp; this moves it back to the search center
            // so intersections are tried from there.
            move(shiftX, shiftY);
            // Orders intersections by 50-unit distance bands from the center, then by more related
            // segments, then by lower priority value. Only points ranked before pp are tried, so a
            // crossing in pp's band always beats pp, since it has two related segments.
            PriorityPointComparator comp = new PriorityPointComparator(host, sx, sy);
            intersectionPoints.sort(comp);
            for (ICursor c = intersectionPoints.cursor(); c.ok(); c.next()) {
              PriorityPoint pp1 = (PriorityPoint) c.current();
              if (comp.compare(pp1, pp) < 0) {
                // An intersection is accepted if it is nearer the center than the larger of
                // maxSearchDistance in cells and pp's own distance, or lies within 15 layout units
                // of pp, and the field fits there.
                if (YPoint.distance(sx, sy, pp1.x, pp1.y) < Math.max(host.maxSearchDistance / host.gridSize, dst) || YPoint.distance(pp.x, pp.y, pp1.x, pp1.y) < (15.0 / host.gridSize)) {
                  if (tryShift(obstacles, pp1.x - sx, pp1.y - sy, region, fallback)) {
                    return pp1;
                  }
                }
              }
            }
            //restore
            move(-shiftX, -shiftY);
          }

          return i != 0 ? pp : null;
        }
      }

      // The least-overlap shift is relative to the centered position, since every failed trial
      // shift was undone.
      if (fallback) {
        x += bestDx;
        y += bestDy;
        dx += bestDx;
        dy += bestDy;
      }
      return null;
    }

    public final boolean find(Field obstacles, int sx, int sy, int spacing, int maxLineSegments, PlacementRegion region, boolean fallback) {
      // The same ring search without segments: every shift on each ring is tried and the first
      // free one is kept. Finding a fit at radius zero returns false. With fallback on, the
      // least-overlap shift is applied and true is returned even if that shift still overlaps.
      bestCost = Integer.MAX_VALUE;
      bestDx = 0;
      bestDy = 0;

      move(sx - (x + w / 2), sy - (y + h / 2));

      for (int i = 0; i < maxLineSegments && host.hasTimeLeft(); i += spacing) {
        if (test(obstacles, 0, 0, i, region, fallback)) {
          return i != 0;
        }
      }

      if (fallback) {
        x += bestDx;
        y += bestDy;
        dx += bestDx;
        dy += bestDy;
        return true;
      }
      return false;
    }

    //tests the points of the candidate segments at distance px from the center
    public final PriorityPoint test(Field obstacles, int px, PlacementRegion region, YList candidates, boolean fallback, boolean horizontalOnly) {
      // px is the ring radius in cells around the field's center; at radius zero only the center
      // itself is checked against each candidate segment.
      int x0 = x + w / 2;
      int y0 = y + h / 2;

      if (px == 0) {
        for (ICursor c = candidates.cursor(); c.ok(); c.next()) {
          PriorityLineSegment pls = (PriorityLineSegment) c.current();
          if (horizontalOnly && !pls.isHorizontal()) {
            continue;
          }

          // Every candidate checks the same unshifted center, so the first segment passing through
          // it whose position fits wins.
          YPoint p = new YPoint(x0, y0);
          if (pls.contains(p) && tryShift(obstacles, 0, 0, region, fallback)) {
            return new PriorityPoint(p, pls.getPriority(), pls);
          }
        }
        return null;
      } else {
        YCircle sphere = new YCircle(new YPoint(x0, y0), px);
        //now get the points where the candidates intersect the area

        YList points = new YList();
        for (ICursor c = candidates.cursor(); c.ok(); c.next()) {
          PriorityLineSegment pls = (PriorityLineSegment) c.current();
          if (horizontalOnly && !pls.isHorizontal()) {
            continue;
          }

          // Intersects the ring with the segment's supporting line, by its x for vertical segments
          // and by its y otherwise; null means the ring misses that line, and points off the
          // segment itself are dropped below.
          YPoint[] ps = pls.getFirstEndPoint().getX() == pls.getSecondEndPoint().getX() ? sphere.getYCut(pls.getFirstEndPoint().getX()) : sphere.getXCut(pls.getFirstEndPoint().getY());
          if (ps == null) {
            continue; //no cut?
          }

          for (int i = 0; i < ps.length; i++) {
            if (pls.contains(ps[i])) {
              int priority = pls.getPriority();
              PriorityPoint pp = new PriorityPoint(ps[i], priority, pls);
              points.add(pp);
            }
          }
        }

        // Without a center the comparator puts every point in one band; each point here has a
        // single segment, so only the priority value orders them.
        points.sort(new PriorityPointComparator(host));

        for (ICursor c = points.cursor(); c.ok(); c.next()) {
          PriorityPoint pp = (PriorityPoint) c.current();
          if (tryShift(obstacles, pp.x - x0, pp.y - y0, region, fallback)) {
            return pp;
          }
        }
        return null;
      }
    }

    //tests the shifts on the circle of radius i around (dx, dy)
    public final boolean test(Field obstacles, int dx, int dy, int i, PlacementRegion region, boolean fallback) {
      // Tries the eight symmetric shifts for each y step, updating decision incrementally to
      // choose when x moves one cell inward, which traces an approximate circle of radius i. For i
      // = 1, only (±1, 0) and (0, ±1) are tried.
      if (i == 0) {
        return tryShift(obstacles, dx, dy, region, fallback);
      } else {
        //min radius steps in x,y direction
        int x = i;
        int y = 0;
        int r = i;
        int r2 = r * r;
        int decision = r2;
        for (; x >= y; y++) {
          if (tryShift(obstacles, dx + x, dy + y, region, fallback)) {
            return true;
          }
          if (tryShift(obstacles, dx + x, dy - y, region, fallback)) {
            return true;
          }
          if (tryShift(obstacles, dx - x, dy + y, region, fallback)) {
            return true;
          }
          if (tryShift(obstacles, dx - x, dy - y, region, fallback)) {
            return true;
          }
          if (tryShift(obstacles, dx + y, dy + x, region, fallback)) {
            return true;
          }
          if (tryShift(obstacles, dx + y, dy - x, region, fallback)) {
            return true;
          }
          if (tryShift(obstacles, dx - y, dy + x, region, fallback)) {
            return true;
          }
          if (tryShift(obstacles, dx - y, dy - x, region, fallback)) {
            return true;
          }

          // A value below r² steps y only; otherwise x also moves inward before the next step.
          if (decision < r2) { //outside
            decision += 1 + 2 * y;
          } else { //inside
            decision += 2 - 2 * x + 2 * y;
            x--;
          }
        }
      }
      return false;
    }

    private final boolean tryShift(Field obstacles, int px, int py, PlacementRegion region, boolean fallback) {
      // p is the candidate center in cell coordinates, and a region that rejects it vetoes the
      // shift before any overlap test. Without fallback the shift stays only if nothing overlaps.
      // With fallback the overlap is counted, the smallest count so far is remembered, and the
      // shift stays only at zero overlap.
      YPoint p = new YPoint(px + x + w * 0.5, py + y + h * 0.5);
      if (region != null && !region.accepts(p)) {
        return false;
      }
      if (!fallback) {
        return fitsAt(obstacles, px, py);
      } else {
        x += px;
        y += py;
        int cost = countOverlap(obstacles);
        if (cost < bestCost) {
          bestCost = cost;
          bestDx = px;
          bestDy = py;
        }
        if (cost == 0) {
          dx += px;
          dy += py;
          return true;
        } else {
          x -= px;
          y -= py;
          return false;
        }
      }
    }

    /**
     * Inserts into field. Tests if we have clean insert by checking occupancy of the cells.
     */
    private final boolean fitsAt(Field obstacles, int px, int py) {
      // The shift is added to dx, dy only when kept, so a rejected trial leaves the field's offset
      // untouched.
      x += px;
      y += py;
      if (!intersects(obstacles)) {
        dx += px;
        dy += py;
        return true;
      } else {
        x -= px;
        y -= py;
        return false;
      }
    }

    private final int countOverlap(Field other) {
      // Counts cells set in both fields over their common rectangle, with 0 when they do not meet;
      // the cost grows with that area, whereas intersects skips empty cells.
      int left = Math.max(x, other.x);
      int right = Math.min(x + w, other.x + other.w);
      int top = Math.max(y, other.y);
      int bottom = Math.min(y + h, other.y + other.h);
      int overlap = 0;

      for (int x = left; x < right; x++) {
        for (int y = top; y < bottom; y++) {
          if (get(x, y) && other.get(x, y)) {
            overlap++;
          }
        }
      }

      return overlap;
    }

    public final boolean get(int x, int y) {
      // Cells outside the field read as free, so overlap tests can query any coordinate.
      if (x < this.x || x >= this.x + w || y < this.y || y >= this.y + h) {
        return false;
      }
      int k = (y - this.y) * w + x - this.x;
      return cells.get(k);
    }

    public final void set(int x, int y, boolean occupied) {
      // Writes outside the field throw IndexOutOfBoundsException instead of growing it.
      if (x < this.x || x >= this.x + w || y < this.y || y >= this.y + h) {
        throw new IndexOutOfBoundsException();
      }
      int k = (y - this.y) * w + x - this.x;
      if (occupied) {
        cells.set(k);
      } else {
        cells.clear(k);
      }
    }

    public final void set(int x1, int x2, int y, boolean occupied) {
      // x2 is exclusive for the bit range but must still lie inside the field, so a run never
      // reaches the last column.
      if (x1 < this.x || x2 >= this.x + w || y < this.y || y >= this.y + h) {
        throw new IndexOutOfBoundsException();
      }
      int k1 = (y - this.y) * w + x1 - this.x;
      int k2 = (y - this.y) * w + x2 - this.x;

      if (occupied) {
        cells.set(k1, k2);
      } else {
        cells.clear(k1, k2);
      }
    }

    public final void move(int x, int y) {
      // Moves the origin and adds the same offset to dx, dy, so moves made while searching count
      // toward the final offset.
      this.x += x;
      this.y += y;
      this.dx += x;
      this.dy += y;
    }

    public final void merge(Field other) {
      // Grows this field to the union of both rectangles unless other already fits inside, then
      // copies each set cell of other to the same world cell.
      if (other.x < this.x || other.x >= this.x + this.w || other.y < this.y || other.y >= this.y + this.h || other.x + other.w > this.x + this.w || other.y + other.h > this.y + this.h) {
        int x = Math.min(other.x, this.x);
        int y = Math.min(other.y, this.y);
        int r = Math.max(other.x + other.w, this.x + this.w);
        int b = Math.max(other.y + other.h, this.y + this.h);
        grow(x, y, r, b);
      }

      for (int i = other.cells.nextSetBit(0); i >= 0; i = other.cells.nextSetBit(i + 1)) {
        int x = i % other.w + other.x;
        int y = i / other.w + other.y;

        this.cells.set((x - this.x) + (y - this.y) * this.w);
      }
    }

    public final void grow(int x, int y, int r, int b) {
      // Reallocates to the rectangle from (x, y) to (r, b) exclusive and re-indexes every set cell
      // by its world position; the new rectangle must contain every set cell, as merge guarantees.
      int nw = r - x;
      BitSet newcells = new BitSet(nw * (b - y));
      for (int i = cells.nextSetBit(0); i >= 0; i = cells.nextSetBit(i + 1)) {
        int mx = i % w + this.x;
        int my = i / w + this.y;

        int ix = mx - x;
        int iy = my - y;

        newcells.set(ix + iy * nw);
      }
      cells = newcells;
      this.x = x;
      this.y = y;
      this.w = nw;
      this.h = b - y;
    }

    public final boolean intersects(Field other) {
      // Disjoint rectangles are rejected at once; otherwise the set bits of both fields are
      // compared.
      if (other.x >= x + w || other.y >= y + h || other.x + other.w <= x || other.y + other.h <= y) {
        return false;
      }
      return intersectsI(other);
    }

    private final boolean intersectsI(Field other) {
      // Walks both fields' set cells row by row over the shared window, always advancing the field
      // that is behind to the other's current cell; landing on the same cell means an overlap, and
      // empty stretches are skipped.
      int left = Math.max(x, other.x);
      int right = Math.min(x + w, other.x + other.w);
      int top = Math.max(y, other.y);
      int bottom = Math.max(y + h, other.y + other.h);

      if (left >= right || top >= bottom) {
        return false;
      }

      int i = next(left, top, left, top, right, bottom);
      int j = other.next(left, top, left, top, right, bottom);

      while (i >= 0 && j >= 0) {
        int ix = i % w + x;
        int jx = j % other.w + other.x;

        int iy = i / w + y;
        int jy = j / other.w + other.y;

        if (iy == jy) { //on same line
          if (ix == jx) {
            return true;
          } else if (ix < jx) {
            i = next(jx, jy, left, top, right, bottom);
          } else {
            j = other.next(ix, iy, left, top, right, bottom);
          }
        } else if (iy < jy) {
          i = next(jx, jy, left, top, right, bottom);
        } else {
          j = other.next(ix, iy, left, top, right, bottom);
        }
      }

      return false;
    }

    public final int next(int ix, int iy, int x, int y, int right, int bottom) {

      int i = ix - this.x + (iy - this.y) * w;

      int left = x - this.x;
      int right1 = right - this.x;
      int top = y - this.y;
      int bottom1 = bottom - this.y;

      boolean in = i >= 0 && i % w >= left && i % w < right1 && i / w >= top && i / w < bottom1;

      while (true) {
        if (!in) {
          if (i % w < left) {
            i += (left - (i % w));
          } else {
            //advance to next line
            i += (w - (i % w));
          }
        }

        i = cells.nextSetBit(i);
        if (i < 0) {
          return -1;
        }

        in = i % w >= left && i % w < right1 && i / w >= top && i / w < bottom1;
        if (in) {
          return i;
        }
      }
    }

    @Override
    public String toString() {
      StringBuilder sb = new StringBuilder(w * h + h + 1);
      for (int y = 0, i = 0; y < h; y++) {
        for (int x = 0; x < w; x++, i++) {
          if (cells.get(i)) {
            sb.append('#');
          } else {
            sb.append('.');
          }
        }
        sb.append('\n');
      }
      return "x: " + x + " y: " + y + "\n" + sb.toString();
    }

  }

  /**
   * Priority given to quantized segments made from a plain LineSegment.
   */
  private static final int DEFAULT_PRIORITY = 100;

  private static class SegmentPriorityComparator implements java.util.Comparator {

    @Override
    public int compare(Object o1, Object o2) {
      PriorityLineSegment p1 = (PriorityLineSegment) o1;
      PriorityLineSegment p2 = (PriorityLineSegment) o2;

      if (p1.isHorizontal() && !p2.isHorizontal()) {
        return -1;
      } else if (!p1.isHorizontal() && p2.isHorizontal()) {
        return 1;
      }

      int c1 = p1.getPriority();
      int c2 = p2.getPriority();

      if (c1 < c2) {
        return -1;
      }
      if (c1 > c2) {
        return 1;
      }
      return 0;
    }
  }

  public static class PriorityLineSegment extends LineSegment {

    public final static Comparator COMPARATOR = new SegmentPriorityComparator();
    private final int priority;
    private final LineSegment origSegment;

    public PriorityLineSegment(YPoint p1, YPoint p2, int priority) {
      super(p1, p2);
      origSegment = null;
      this.priority = priority;
    }

    public PriorityLineSegment(YPoint p1, YPoint p2, int priority, LineSegment original) {
      super(p1, p2);
      this.priority = priority;
      this.origSegment = original;
    }

    @Override
    public boolean isHorizontal() {
      return getFirstEndPoint().y == getSecondEndPoint().y;
    }

    public int getPriority() {
      return priority;
    }

    public LineSegment getOrigSegment() {
      return origSegment;
    }

    @Override
    public String toString() {
      return getFirstEndPoint() + " " + getSecondEndPoint() + " priority: " + priority;
    }

    @Override
    public boolean equals(Object o) {
      if (this == o) {
        return true;
      }
      if (o == null || getClass() != o.getClass()) {
        return false;
      }

      PriorityLineSegment segment = (PriorityLineSegment) o;

      if (priority != segment.priority) {
        return false;
      }
      if (!getFirstEndPoint().equals(segment.getFirstEndPoint())) {
        return false;
      }
      if (!getSecondEndPoint().equals(segment.getSecondEndPoint())) {
        return false;
      }

      return true;
    }

    @Override
    public int hashCode() {
      int result = priority;
      result = 31 * result + getFirstEndPoint().hashCode();
      result = 31 * result + getSecondEndPoint().hashCode();
      return result;
    }
  }

  public static class IHandler implements IntersectionAlgorithm.IIntersectionHandler {

    private YList intersections = new YList();

    @Override
    public void checkIntersection(Object o1, Object o2) {
      PriorityLineSegment pls1 = (PriorityLineSegment) o1;
      PriorityLineSegment pls2 = (PriorityLineSegment) o2;

      // A crossing ranks by the summed priority of its two segments when the comparator falls back
      // to priority.
      int priority = pls1.getPriority() + pls2.getPriority();

      YPoint intersection = LineSegment.getIntersection(pls1, pls2);
      if (intersection != null) {
        intersections.add(new PriorityPoint(intersection, priority, pls1, pls2));
      }
    }

    public YList getIntersetionPoints() {
      return intersections;
    }
  }

  /**
   * Orders points by distance band from an optional center, then by number of related segments,
   * then by priority value.
   */
  public static class PriorityPointComparator implements java.util.Comparator, Comparators.IPartialOrder {

    private YPoint center;
    private final ComponentPlacementPostprocessing host;

    public PriorityPointComparator(ComponentPlacementPostprocessing host) {
      this.host = host;
      this.center = null;
    }

    public PriorityPointComparator(ComponentPlacementPostprocessing host, double sx, double sy) {
      this.host = host;
      this.center = new YPoint(sx, sy);
    }

    @Override
    public int compare(Object o1, Object o2) {
      // Bands are 50 layout units wide, expressed in cells. With gridSize 10 a band is 5 cells, so
      // points 3 and 4.9 cells away tie on distance and one 5 cells away ranks after both.
      double ggs = 50 / host.gridSize;

      PriorityPoint p1 = ((PriorityPoint) o1);
      PriorityPoint p2 = ((PriorityPoint) o2);

      double d1 = center != null ? YPoint.distance(center.x, center.y, p1.x, p1.y) : 0;
      double d2 = center != null ? YPoint.distance(center.x, center.y, p2.x, p2.y) : 0;

      int g1 = (int) Math.floor(d1 / ggs);
      int g2 = (int) Math.floor(d2 / ggs);

      if (g1 < g2) {
        return -1;
      }
      if (g1 > g2) {
        return 1;
      }

      // Within a band more related segments rank first, then the lower priority value.
      int d$ = Comparators.compare(((PriorityPoint) o2).relatedLineSegments.size(), ((PriorityPoint) o1).relatedLineSegments.size());
      if (d$ == 0) {
        d$ = Comparators.compare(((PriorityPoint) o1).priority, ((PriorityPoint) o2).priority);
      }
      return d$;
    }
  }

  public static class PriorityPoint {

    public final int x;
    public final int y;
    public final int priority;
    public final YList relatedLineSegments;

    private PriorityPoint(YPoint point, int priority) {
      x = (int) point.x;
      y = (int) point.y;
      this.priority = priority;
      this.relatedLineSegments = new YList();
    }

    public PriorityPoint(YPoint point, int priority, PriorityLineSegment relatedSegment) {
      this(point, priority);
      this.relatedLineSegments.add(relatedSegment);
    }

    public PriorityPoint(YPoint point, int priority, PriorityLineSegment relatedSegment1, PriorityLineSegment relatedSegment2) {
      this(point, priority);
      this.relatedLineSegments.add(relatedSegment1);
      this.relatedLineSegments.add(relatedSegment2);
    }
  }

  public static class GraphElement implements IPlaneObject {

    public Object elem;
    private final ComponentPlacementPostprocessing host;
    public Object owner;
    public byte type;

    public final static byte NODE = 0;
    public final static byte EDGE = 1;
    public final static byte NODE_LABEL = 2;
    public final static byte EDGE_LABEL = 3;

    public GraphElement(ComponentPlacementPostprocessing host, Object element, Object owner, byte type) {
      this.host = host;
      this.elem = element;
      this.owner = owner;
      this.type = type;
    }

    public boolean isLabel() {
      return type == NODE_LABEL || type == EDGE_LABEL;
    }

    public void updatePos(double dx, double dy) {
      // Edges get every point of their path shifted and written back, and nodes move by location.
      // Labels are not moved here; their boxes are computed from the owner's layout, so they
      // follow the owner.
      if (type == EDGE) {
        YPointPath path = host.layoutGraph.getPoints((Edge) elem);          

        YList transform = new YList();
        for (IPointCursor pc = path.points(); pc.ok(); pc.next()) {
          YPoint op = pc.getPoint();
          YPoint np = new YPoint(op.x + dx, op.y + dy);
          transform.add(np);
        }
    
        host.layoutGraph.setPoints((Edge) elem, transform);
      } else {
        if (type == NODE) {
          YPoint position = host.layoutGraph.getLocation((Node) elem);
          host.layoutGraph.setLocation((Node) elem, new YPoint(position.x + dx, position.y + dy));
        }
      }
    }

    @Override
    public YRectangle getBoundingBox() {
      // Edge boxes span all path points, label boxes come from the label model's placement for the
      // owner's current layout, and anything else is treated as a node.
      if (type == EDGE) {
        double minX = Double.MAX_VALUE, maxX = -Double.MAX_VALUE;
        double minY = Double.MAX_VALUE, maxY = -Double.MAX_VALUE;

        for (IPointCursor c = host.layoutGraph.getPath((Edge) elem).points(); c.ok(); c.next()) {
          YPoint p = c.getPoint();
          minX = Math.min(minX, p.x);
          minY = Math.min(minY, p.y);

          maxX = Math.max(maxX, p.x);
          maxY = Math.max(maxY, p.y);
        }
        return new YRectangle(minX, minY, maxX - minX, maxY - minY);
      } else if (type == EDGE_LABEL) {
        Edge edge = (Edge) owner;
        IEdgeLabelLayout label = (IEdgeLabelLayout) elem;
        return label.getLabelModel().getLabelPlacement(label.getOrientedBox().getSize(),
                                                       host.layoutGraph.getEdgeLayout(edge),
                                                       host.layoutGraph.getNodeLayout(edge.source()),
                                                       host.layoutGraph.getNodeLayout(edge.target()),
                                                       label.getModelParameter())
                .getBoundingBox();
      } else if (type == NODE_LABEL) {
        Node node = (Node) owner;
        INodeLabelLayout label = (INodeLabelLayout) elem;
        return label.getLabelModel().getLabelPlacement(label.getOrientedBox().getSize(),
                                                       host.layoutGraph.getNodeLayout(node),
                                                       label.getModelParameter())
            .getBoundingBox();
      } else {
        INodeLayout node = host.layoutGraph.getNodeLayout(elem);
        return new YRectangle(node.getX(), node.getY(), node.getWidth(), node.getHeight());
      }
    }

    public boolean intersects(YRectangle area) {
      // Edges count as touching only if one of their path segments meets the area, not just their
      // bounding box.
      if (this.type == EDGE) {

        for (ILineSegmentCursor c = host.layoutGraph.getPath((Edge) this.elem).lineSegments(); c.ok(); c.next()) {
          if (c.getLineSegment().intersects(area)) {
            return true;
          }
        }

        return false;
      } else {
        YRectangle myArea = getBoundingBox();
        return YRectangle.intersects(area, myArea);
      }
    }
  }

  public static class Component {

    private NodeList nodes;
    private YList elements;
    private boolean fixed;
    private Object id;
    private final ComponentPlacementPostprocessing host;

    public Component(ComponentPlacementPostprocessing host, Object id, NodeList nodes, boolean fixed, IDataProvider ignoredEdges) {
      this.host = host;
      this.id = id;
      this.nodes = nodes;
      this.fixed = fixed;

      // Membership map used to keep only edges whose two endpoints both belong to this component.
      INodeMap nodeSelection = Maps.createHashedNodeMap();
      for (INodeCursor c = nodes.nodes(); c.ok(); c.next()) {
        nodeSelection.setBool(c.node(), true);
      }
      collectElements(nodeSelection, ignoredEdges);
    }

    private final void collectElements(IDataProvider nodeSelection, IDataProvider edgeSelection) {
      // Adds each node and gathers each incident edge once. An edge is kept only when both
      // endpoints are members and the selection is null or true for it; its labels follow it. Node
      // labels are not collected.
      this.elements = new YList();
      EdgeList edges = new EdgeList();
      IEdgeMap seen = Maps.createHashedEdgeMap();

      //first insert all nodes
      for (INodeCursor c = nodes.nodes(); c.ok(); c.next()) {
        Node n = c.node();
        for (IEdgeCursor ec = n.getEdgeCursor(); ec.ok(); ec.next()) {
          Edge e = ec.edge();
          if (!seen.getBool(e)) {
            edges.add(e);
            seen.setBool(e, true);
          }
        }

        GraphElement ge = new GraphElement(host, n, n, GraphElement.NODE);
        this.elements.add(ge);
      }

      //then all edges
      for (IEdgeCursor c = edges.edges(); c.ok(); c.next()) {
        Edge edge = c.edge();
        if (edgeSelection == null || edgeSelection.getBool(edge)) {
          if (nodeSelection.getBool(edge.source()) && nodeSelection.getBool(edge.target())) {
            GraphElement ge = new GraphElement(host, edge, edge, GraphElement.EDGE);
            this.elements.add(ge);

            //then put the labels
            IEdgeLabelLayout[] labels = host.layoutGraph.getEdgeLabelLayout(edge);
            for (int i = 0; i < labels.length; i++) {
              IEdgeLabelLayout label = labels[i];
              ge = new GraphElement(host, label, edge, GraphElement.EDGE_LABEL);
              this.elements.add(ge);
            }
          }
        }
      }
    }

    public void updatePos(double dx, double dy) {
      // A zero shift skips rewriting every edge path and node location.
      if (dx == 0 && dy == 0) {
        return;
      }
      for (ICursor c = elements.cursor(); c.ok(); c.next()) {
        GraphElement element = (GraphElement) c.current();
        element.updatePos(dx, dy);
      }
    }

    public YRectangle getBoundingRectangle() {
      //establish bounding box
      double minX = Double.MAX_VALUE, minY = Double.MAX_VALUE, maxX = -Double.MAX_VALUE, maxY = -Double.MAX_VALUE;
      for (ICursor c = elements.cursor(); c.ok(); c.next()) {
        GraphElement element = (GraphElement) c.current();
        YRectangle myRect = element.getBoundingBox();
        minX = Math.min(minX, myRect.x);
        minY = Math.min(minY, myRect.y);
        maxX = Math.max(maxX, myRect.x + myRect.width);
        maxY = Math.max(maxY, myRect.y + myRect.height);
      }

      return new YRectangle(minX, minY, maxX - minX, maxY - minY);
    }

    public Object getId() {
      return id;
    }

    public boolean isFixed() {
      return fixed;
    }

    public NodeList getComponentNodes() {
      return nodes;
    }

    public YList getComponentElements() {
      return elements;
    }
  }
}
