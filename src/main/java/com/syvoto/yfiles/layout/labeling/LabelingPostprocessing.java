package com.syvoto.yfiles.layout.labeling;

import com.syvoto.yfiles.algorithms.Edge;
import com.syvoto.yfiles.algorithms.Geom;
import com.syvoto.yfiles.algorithms.ICursor;
import com.syvoto.yfiles.algorithms.IDataProvider;
import com.syvoto.yfiles.algorithms.IEdgeCursor;
import com.syvoto.yfiles.algorithms.ILineSegmentCursor;
import com.syvoto.yfiles.algorithms.INodeCursor;
import com.syvoto.yfiles.algorithms.IPlaneObject;
import com.syvoto.yfiles.algorithms.IPointCursor;
import com.syvoto.yfiles.algorithms.IntersectionAlgorithm;
import com.syvoto.yfiles.algorithms.LineSegment;
import com.syvoto.yfiles.algorithms.Node;
import com.syvoto.yfiles.algorithms.YDimension;
import com.syvoto.yfiles.algorithms.YList;
import com.syvoto.yfiles.algorithms.YOrientedRectangle;
import com.syvoto.yfiles.algorithms.YPoint;
import com.syvoto.yfiles.algorithms.YPointPath;
import com.syvoto.yfiles.algorithms.YRectangle;
import com.syvoto.yfiles.algorithms.YVector;
import com.syvoto.yfiles.algorithms.geom.Rectangle2D;
import com.syvoto.yfiles.layout.FreeEdgeLabelLayoutModel;
import com.syvoto.yfiles.layout.FreeNodeLabelLayoutModel;
import com.syvoto.yfiles.layout.GraphGrouping;
import com.syvoto.yfiles.layout.GroupingKeys;
import com.syvoto.yfiles.layout.IEdgeLabelLayout;
import com.syvoto.yfiles.layout.IEdgeLabelModel;
import com.syvoto.yfiles.layout.IEdgeLayout;
import com.syvoto.yfiles.layout.ILabelLayout;
import com.syvoto.yfiles.layout.INodeLabelLayout;
import com.syvoto.yfiles.layout.INodeLayout;
import com.syvoto.yfiles.layout.LabelPlacements;
import com.syvoto.yfiles.layout.LayoutGraph;

import java.util.BitSet;
import java.util.Comparator;

/**
 * This support class post processes labeled layouts by shifting the labels to
 * positions which have less intersections with edges or other elements.
 */
class LabelingPostprocessing {

	private LayoutGraph graph;
	// A list of all labels, nodes and edge segments as individual lines or boxes
	private YList elements;
	// Distance to use between elements.
	private double spacing = 15.0;
	// Maximum distance to search for preferred position.
	private double searchRadius = 60.0;
	// Maximum distance to shift from default label position.
	private double maxShift = 5.0;
	// Whether the position with the fewest overlaps is accepted if no free position is found.
	private boolean shiftEnabled = true;
	// Whether only labels with at least one overlap are moved.
	private boolean shrinkSideLabels = true;
	// Whether labels located on the edge are kept in place and side labels only search on their side.
	// This is enabled by default.
	private boolean avoidOnEdge = true;

	public boolean getAvoidOnEdge() {
		return avoidOnEdge;
	}

	public void setAvoidOnEdge(boolean value) {
		avoidOnEdge = value;
	}

	public double getMaxShift() {
		return maxShift;
	}

	public void setMaxShift(double value) {
		maxShift = value;
	}

	public boolean getShrinkSideLabels() {
		return shrinkSideLabels;
	}

	public void setShrinkSideLabels(boolean value) {
		shrinkSideLabels = value;
	}

	public boolean getShiftEnabled() {
		return shiftEnabled;
	}

	public void setShiftEnabled(boolean value) {
		shiftEnabled = value;
	}

	public double getSearchRadius() {
		return searchRadius;
	}

	public void setSearchRadius(double value) {
		searchRadius = value;
	}

	public double getSpacing() {
		return spacing;
	}

	public void setSpacing(double value) {
		spacing = value;
	}

	/**
	 * Shift labels onto positions which have less intersection with edges or
	 * other labels.
	 */
	public void apply(LayoutGraph graph) {
		apply(graph, null);
	}

	/**
	 * Shift labels onto positions which have less intersection with edges or
	 * other labels.
	 * 
	 * @param movableDP Optional data provider that yields a boolean by the
	 *            labels that denotes whether the label shall be moved by the
	 *            algorithm.
	 */
	public void apply(LayoutGraph graph, IDataProvider movableDP) {
		this.graph = graph;
		if (graph.getDataProvider(GroupingKeys.GROUP_DPKEY) != null) {
			this.grouping = new GraphGrouping(graph);
		}
		// Collect all nodes, edge segments and labels.
		collectElements(movableDP);

		// Sort the labels by number of intersections in descending order.
		YList labels = collectOverlapping(this.shrinkSideLabels);
		// Labels with more overlaps are placed first, while more space is still free.
		labels.sort(new OverlapComparator());

		// Place all labels.
		for (ICursor cursor = labels.cursor(); cursor.ok(); cursor.next()) {
			final GraphElement ge = (GraphElement) cursor.current();
			placeLabel(ge);
		}

		if (grouping != null) {
			grouping.dispose();
			grouping = null;
		}
	}

	private GraphGrouping grouping;

	private final boolean isFreeNodeLabel(INodeLabelLayout label) {
		return label.getLabelModel() instanceof FreeNodeLabelLayoutModel;
	}

	private final boolean isFreeEdgeLabel(IEdgeLabelLayout label) {
		return label.getLabelModel() instanceof FreeEdgeLabelLayoutModel;
	}

	private final boolean isNodeLabelInside(Node node, INodeLabelLayout label) {
		YRectangle bb = getLabelBounds(label, node);
		return graph.getRectangle(node).contains(bb) && !(label instanceof FreeNodeLabelLayoutModel);
	}

	private final void collectElements(IDataProvider movableDP) {
		elements = new YList();

		// Collect graph objects
		for (INodeCursor nc = graph.getNodeCursor(); nc.ok(); nc.next()) {
			Node node = nc.node();
			if (this.grouping != null) {
				// Group nodes are skipped entirely, so neither they nor their labels take part in
				// overlap counting or placement.
				if (this.grouping.isGroupNode(node))
				{
					continue;
				}
			}

			elements.add(new GraphElement(this, node, node, GraphElement.NODE, false));
			for (INodeLabelLayout label : graph.getNodeLabelLayout(node)) {
				// Only free-model labels that are not fully inside their node and are allowed by
				// the optional provider can move.
				boolean movable = (movableDP == null || movableDP.getBool(label)) && isFreeNodeLabel(label)
						&& !isNodeLabelInside(node, label);
				elements.add(new GraphElement(this, label, node, GraphElement.NODE_LABEL, movable));
			}
		}


		for (IEdgeCursor ec = graph.getEdgeCursor(); ec.ok(); ec.next()) {
			Edge edge = ec.edge();
			IPointCursor pc = graph.getPath(edge).points();

			YPoint s;
			YPoint t = pc.getPoint();
			// Each pair of consecutive path points becomes one segment element; a path with one
			// point yields none.
			for (pc.next(); pc.ok(); pc.next()) {
				s = t;
				t = pc.getPoint();
				LineSegment segment = new LineSegment(s, t);
				elements.add(new GraphElement(this, segment, edge, GraphElement.EDGE, false));
			}

			for (IEdgeLabelLayout label : graph.getEdgeLabelLayout(edge)) {
				boolean movable = (movableDP == null || movableDP.getBool(label)) && isFreeEdgeLabel(label);
				elements.add(new GraphElement(this, label, edge, GraphElement.EDGE_LABEL, movable));
			}
		}
	}

	/**
	 * Return the clearance between elements around a label for the preferred
	 * location search.
	 */
	private final double getClearance(GraphElement label) {
		YDimension boundingBox = label.getBoundingBox();
		// The diagonal of the label bounds; half of it plus spacing gives the clearance, e.g. a
		// 30x40 label with spacing 15 gives 15 + 25 = 40.
		double diameter = Math.sqrt(boundingBox.getWidth() * boundingBox.getWidth()
				+ boundingBox.getHeight() * boundingBox.getHeight());
		return spacing + diameter * 0.5;
	}

	/**
	 * Find all elements close to the search area of a label.
	 */
	private final YList findNeighbors(YOrientedRectangle searchArea, GraphElement label) {
		YList neighbors = new YList();
		double clearance = getClearance(label);

		for (ICursor cursor = elements.cursor(); cursor.ok(); cursor.next()) {
			GraphElement neighbor = (GraphElement) cursor.current();
			if (neighbor != label) {
				if (neighbor.type == GraphElement.EDGE) {
					// Segments are tested as lines, not by their bounding boxes, so a diagonal
					// segment does not pull in neighbors that only its box reaches.
					if (YOrientedRectangle.intersects(searchArea, (LineSegment) neighbor.elem, clearance))
						neighbors.add(neighbor);
				} else if (YOrientedRectangle.intersects(searchArea, neighbor.getBoundingBox(), clearance))
					neighbors.add(neighbor);
			}
		}

		return neighbors;
	}

	/**
	 * Collect all movable labels, optionally only those that intersect other elements.
	 */
	private final YList collectOverlapping(boolean overlappingEdgeLabelsOnly) {
		// Gather all intersections.
		IntersectionAlgorithm.intersect(elements, new IHandler(this));

		// Collect all movable labels that have at least one intersection
		// if only overlapping labels are requested.
		YList overlapping = new YList();
		for (ICursor cursor = elements.cursor(); cursor.ok(); cursor.next()) {
			GraphElement elem = (GraphElement) cursor.current();
			if (elem.isLabel() && elem.movable && (!overlappingEdgeLabelsOnly || elem.overlapCount > 0))
				overlapping.add(elem);
		}

		return overlapping;
	}

	/**
	 * Intersection handler: Increases the 'overlapCount' counter of the involved elements.
	 */
	public static class IHandler implements IntersectionAlgorithm.IIntersectionHandler {
		private final LabelingPostprocessing postprocessing;

		public void checkIntersection(Object o1, Object o2) {
			GraphElement e1 = (GraphElement) o1;
			GraphElement e2 = (GraphElement) o2;
			// Two segments count only if they truly cross, not when just their boxes meet.
			if (e1.type == GraphElement.EDGE && e2.type == GraphElement.EDGE) {
				YPoint intersection = LineSegment.getIntersection((LineSegment) e1.elem, (LineSegment) e2.elem);
				if (intersection != null) {
					e1.overlapCount++;
					e2.overlapCount++;
				}
				return;
			}
			if (e1.type == GraphElement.EDGE || e2.type == GraphElement.EDGE) {
				LineSegment e = (LineSegment) (e1.type == GraphElement.EDGE ? e1.elem : e2.elem);
				YRectangle n = (e1.type != GraphElement.EDGE ? e1.getBoundingBox() : e2.getBoundingBox());
				if (e.intersects(n)) {
					e1.overlapCount++;
					e2.overlapCount++;
				}
				return;
			}
			// Label-label, node-node and label-node pairs are counted, except a label and its own
			// owner node.
			if (e1.owner != e2.elem && e2.owner != e1.elem) {
				e1.overlapCount++;
				e2.overlapCount++;
			}
		}

		public IHandler(LabelingPostprocessing postprocessing) {
			super();
			this.postprocessing = postprocessing;
		}
	}

	public static class GraphElement implements IPlaneObject {
		public static final byte NODE = 0;
		public static final byte EDGE = 1;
		public static final byte NODE_LABEL = 2;
		public static final byte EDGE_LABEL = 3;

		public Object elem;
		public Object owner;
		public byte type;

		public int overlapCount = 0;
		public boolean movable = false;
		private final LabelingPostprocessing host;

		/**
		 * @param elem LineSegment|Node|INodeLabelLayout|IEdgeLabelLayout
		 * @param owner
		 *            Node|Edge
		 */
		public GraphElement(LabelingPostprocessing host, Object elem, Object owner, byte type, boolean movable) {
			this.host = host;
			this.elem = elem;
			this.owner = owner;
			this.type = type;
			this.movable = movable;
		}

		public boolean isLabel() {
			return type == GraphElement.NODE_LABEL || type == GraphElement.EDGE_LABEL;
		}

		public YRectangle getBoundingBox() {
			if (type == GraphElement.EDGE)
				return ((LineSegment) elem).getBoundingBox();
			if (type == GraphElement.EDGE_LABEL)
				return host.getLabelBounds((IEdgeLabelLayout) elem, owner);
			if (type == GraphElement.NODE_LABEL)
				return host.getLabelBounds((INodeLabelLayout) elem, owner);

			// Node.
			INodeLayout n = host.graph.getNodeLayout(elem);
			return new YRectangle(n.getX(), n.getY(), n.getWidth(), n
					.getHeight());
		}
	}

	private static final class OverlapComparator implements Comparator {
		public final int compare(Object a, Object b) {
			GraphElement ga = (GraphElement) a;
			GraphElement gb = (GraphElement) b;
			if (ga.overlapCount > gb.overlapCount) {
				return -1;
			}
			if (ga.overlapCount < gb.overlapCount) {
				return 1;
			}
			return 0;
		}
	}

	/**
	 * Moves the label to a position with fewer overlaps using the edge path
	 * and the elements discovered during initialization. Returns whether
	 * the label was moved.
	 */
	private final boolean placeLabel(GraphElement label) {
		ILabelLayout labelLayout = (ILabelLayout)label.elem;
		YRectangle bbox = label.getBoundingBox();
		// The center of the current placement; the found shift is applied relative to this point,
		// in cells of size spacing.
		YPoint defaultPosition = new YPoint(bbox.getX() + bbox.getWidth() * 0.5, bbox.getY() + bbox.getHeight() * 0.5);
		YPoint nearestPosition = getAnchorPoint(label);
		YOrientedRectangle searchArea = createSearchArea(defaultPosition, nearestPosition, labelLayout);
		// A null search area means an on-edge label kept in place while avoidOnEdge is set.
		if (searchArea == null)
			return false;

		// Create raster field for the search area.
		Field field = createFieldFor(findNeighbors(searchArea, label));

		// Rasterize the current label (assuming an uncomplicated rectangular shape).
		YOrientedRectangle labelBox = getLabelOrientedBox(label);
		Field labelField = rasterize(labelBox, spacing);

		// Convert search area to coordinate of field
		YOrientedRectangle searchAreaNormalized = new YOrientedRectangle(searchArea.getAnchorX() / spacing, searchArea
				.getAnchorY()
				/ spacing, searchArea.getWidth() / spacing, searchArea
				.getHeight()
				/ spacing, searchArea.getUpX(), searchArea.getUpY());

		// Use the field to look for a good position.
		boolean result = labelField.find(field, (int)Math.floor(defaultPosition.x / spacing),
				(int)Math.floor(defaultPosition.y / spacing), (int) Math.max(1, Math.ceil(this.maxShift / spacing)),
				(int)Math.floor(this.searchRadius / spacing), searchAreaNormalized, this.shiftEnabled);

		if (result) {
			// Update label position.
			setLabelCenter(labelLayout, defaultPosition.getX() + labelField.getDx() * spacing, defaultPosition.getY()
					+ labelField.getDy() * spacing, label.owner);
		}

		return result;
	}

	/**
	 * Update the label center.
	 */
	private final void setLabelCenter(ILabelLayout label, double centerX, double centerY, Object labelOwner) {
		if (label instanceof IEdgeLabelLayout) {
			IEdgeLabelLayout elabel = (IEdgeLabelLayout)label;
			IEdgeLabelModel labelModel = elabel.getLabelModel();
			Edge edge = (Edge)labelOwner;
			IEdgeLayout edgeLayout = graph.getEdgeLayout(edge);
			INodeLayout sourceNodeLayout = graph.getNodeLayout(edge.source());
			INodeLayout targetNodeLayout = graph.getNodeLayout(edge.target());
			YOrientedRectangle box = new YOrientedRectangle(label.getOrientedBox());
			box.setCenter(centerX, centerY);
			Object mp = labelModel.createModelParameter(box, edgeLayout, sourceNodeLayout, targetNodeLayout);
			elabel.setModelParameter(mp);
			return;
		}
		if (label instanceof INodeLabelLayout) {
			INodeLabelLayout nlo = (INodeLabelLayout)label;
			YOrientedRectangle box = new YOrientedRectangle(label.getOrientedBox());
			box.setCenter(centerX, centerY);
			Object mp = nlo.getLabelModel().createModelParameter(box, graph
					.getNodeLayout(labelOwner));
			nlo.setModelParameter(mp);
		}
	}

	/**
	 * Return the bounding box of a label for an owner node or edge.
	 */
	public final YRectangle getLabelBounds(ILabelLayout label, Object owner) {
		if (label instanceof IEdgeLabelLayout) {
			IEdgeLabelLayout el = (IEdgeLabelLayout)label;
			Edge edge = (Edge)owner;
			IEdgeLabelModel model = el.getLabelModel();
			YDimension preferredSize = el.getOrientedBox().getSize();
			YOrientedRectangle box = model.getLabelPlacement(preferredSize, graph
					.getEdgeLayout(edge), graph.getNodeLayout(edge.source()), graph.getNodeLayout(edge.target()),
					el.getModelParameter());
			return box.getBoundingBox();
		}
		if (label instanceof INodeLabelLayout) {
			INodeLabelLayout nl = (INodeLabelLayout)label;
			Node node = (Node)owner;
			YDimension preferredSize = nl.getOrientedBox().getSize();
			return nl.getLabelModel().getLabelPlacement(preferredSize, graph.getNodeLayout(node),
					nl.getModelParameter()).getBoundingBox();
		}

		return null;
	}

	private final YOrientedRectangle getLabelOrientedBox(GraphElement elem) {
		if (!elem.isLabel()) {
			return null;
		}

		if (elem.elem instanceof IEdgeLabelLayout) {
			IEdgeLabelLayout el = (IEdgeLabelLayout)elem.elem;
			Edge owner = (Edge)elem.owner;

			// Place the label with its model.
			YDimension size = el.getOrientedBox().getSize();
			IEdgeLabelModel model = el.getLabelModel();
			YOrientedRectangle obox = model.getLabelPlacement(size, graph
					.getEdgeLayout(owner), graph.getNodeLayout(owner.source()), graph.getNodeLayout(owner.target()),
					el.getModelParameter());
			return obox;
		}

		if (elem.elem instanceof INodeLabelLayout) {
			INodeLabelLayout nl = (INodeLabelLayout)elem.elem;
			Node owner = (Node)elem.owner;

			// Place the label with its model.
			YDimension size = nl.getOrientedBox().getSize();
			YOrientedRectangle obox = nl.getLabelModel().getLabelPlacement(size, graph
					.getNodeLayout(owner), nl.getModelParameter());
			return obox;
		}

		return null;
	}

	/**
	 * Return the point to use for determining the preferred region between
	 * label and edge.
	 */
	private final YPoint getAnchorPoint(GraphElement elem) {
		YRectangle bbox = elem.getBoundingBox();
		YPoint point = new YPoint(bbox.getX() + bbox.getWidth() * 0.5, bbox.getY() + bbox.getHeight() * 0.5);
		if (elem.type == GraphElement.EDGE_LABEL) {
			// Return closest point along edge to bbox center.
			Edge edge = (Edge)elem.owner;
			YPointPath path = this.graph.getPath(edge);
			// The anchor of an edge label is the closest point on the edge path to the label
			// center.
			double[] pathPoint = PointPathProjector.calculateClosestPathPoint(path, point);
			return new YPoint(pathPoint[0], pathPoint[1]);
		}
		if (elem.type == GraphElement.NODE_LABEL) {
			Node node = (Node)elem.owner;
			// Use the center of the owner node.
			return this.graph.getCenter(node);
		}
		return point;
	}

	/**
	 * Gives direction and radius of the search area.
	 */
	private final YOrientedRectangle createSearchArea(YPoint defaultPos, YPoint nearPos, ILabelLayout labelLayout) {
		// On-edge labels are never searched for while avoidOnEdge is set.
		if (this.avoidOnEdge && isOnEdgeLabel(labelLayout)) {
			return null;
		}

		// When label center and anchor coincide there is no direction, so a square of side
		// 2*searchRadius around the default position is used.
		if (defaultPos.equals(nearPos)) {
			return new YOrientedRectangle(defaultPos.getX() - this.searchRadius, defaultPos.getY() + this.searchRadius,
					this.searchRadius * 2.0, this.searchRadius * 2.0);
		}

		// Distance from near point to default position.
		YVector anchor2defaultPos = new YVector(nearPos, defaultPos);
		double distance = anchor2defaultPos.length();
		// Remaining radius beyond the distance to the anchor; e.g. searchRadius 60 and distance 20
		// give 40, distance 80 gives 0.
		double distanceRest = Math.max(this.searchRadius
				- distance, 0.0);

		// Normalized direction vector.
		anchor2defaultPos.norm();
		// Orthogonal vector.
		YVector acrossVector = YVector.orthoNormal(anchor2defaultPos);
		// Anchor point at corner.
		defaultPos = YVector.add(defaultPos, new YVector(-acrossVector.getX()
				* this.searchRadius, -acrossVector
				.getY()
				* this.searchRadius));
		// Extended corner.
		if (distanceRest > 0.0) {
			// Moves the corner back toward the anchor by the remaining radius so the area reaches
			// behind the default position.
			defaultPos = YVector.add(defaultPos, new YVector(-anchor2defaultPos.getX()
					* distanceRest, -anchor2defaultPos.getY() * distanceRest));
		}
		// Search area starting at the anchor corner.
		YOrientedRectangle result = new YOrientedRectangle(defaultPos, new YDimension(this.searchRadius + distanceRest,
				this.searchRadius * 2.0), anchor2defaultPos);

		if (this.avoidOnEdge && this.searchRadius > distance) {
			// Search area at edge position
			if (isSideLabel(labelLayout)) {
				// Only one side
				result = new YOrientedRectangle(defaultPos, new YDimension(distance
						+ distanceRest, this.searchRadius * 2.0), anchor2defaultPos);
			}
		}

		return result;
	}
	
	private final boolean isSideLabel(ILabelLayout labelLayout) {
		if (labelLayout instanceof IEdgeLabelLayout) {
			IEdgeLabelLayout l = (IEdgeLabelLayout) labelLayout;
			byte side = (byte) l.getPreferredPlacementDescriptor().getSideOfEdge().value();
			return (side == (byte) LabelPlacements.LEFT_OF_EDGE.value() || side == (byte) LabelPlacements.RIGHT_OF_EDGE
					.value());
		}
		return false;
	}
	private final boolean isOnEdgeLabel(ILabelLayout labelLayout) {
		if (labelLayout instanceof IEdgeLabelLayout) {
			IEdgeLabelLayout l = (IEdgeLabelLayout)labelLayout;
			byte side = (byte) l.getPreferredPlacementDescriptor().getSideOfEdge()
					.value();
			return side == (byte) LabelPlacements.ON_EDGE.value();
		}
		return false;
	}

	/**
	 * Creates a field that covers the rectangle with a margin of two cells and
	 * fills the cells of the rectangle.
	 */
	private final Field createFieldForRectangle(YRectangle rectangle) {
		// The bounds start empty and are widened by the rectangle, then padded by two cells on
		// each side.
		int minX = Integer.MAX_VALUE;
		int maxX = Integer.MIN_VALUE;
		int minY = Integer.MAX_VALUE;
		int maxY = Integer.MIN_VALUE;
		double width = rectangle.getWidth();
		double height = rectangle.getHeight();
		double x = rectangle.getX();
		double y = rectangle.getY();
		minX = Math.min((int) Math.floor(x / spacing), minX);
		minY = Math.min((int) Math.floor(y / spacing), minY);
		maxX = Math.max((int) Math.floor((x + width) / spacing), maxX);
		maxY = Math.max((int) Math.floor((y + height) / spacing), maxY);
		minX -= 2;
		minY -= 2;
		maxX += 2;
		maxY += 2;
		Field field = new Field(minX, minY, maxX - minX, maxY - minY);
		// The end cell is inclusive here, hence the +1 for the exclusive end of fill.
		field.fill((int) Math.floor(x / spacing), (int) Math.floor(y / spacing),
				1 + (int) Math.floor((x + width) / spacing), 1 + (int) Math.floor((y + height) / spacing));
		return field;
	}

	/**
	 * Creates a field that contains the rasterization of all given elements.
	 */
	private final Field createFieldFor(YList neighbors) {
		// With no neighbors the bounds stay at the extreme int values, and the padding arithmetic
		// below overflows.
		int minX = Integer.MAX_VALUE;
		int maxX = Integer.MIN_VALUE;
		int minY = Integer.MAX_VALUE;
		int maxY = Integer.MIN_VALUE;
		Rectangle2D.Double bbox = new Rectangle2D.Double();
		for (ICursor cursor = neighbors.cursor(); cursor.ok(); cursor.next()) {
			YRectangle box = ((GraphElement) cursor.current()).getBoundingBox();
			bbox.setFrame(box.getX(), box.getY(), box.getWidth(), box.getHeight());
			minX = Math.min((int) Math.floor(bbox.x / spacing), minX);
			minY = Math.min((int) Math.floor(bbox.y / spacing), minY);
			maxX = Math.max((int) Math.floor((bbox.x + bbox.width) / spacing), maxX);
			maxY = Math.max((int) Math.floor((bbox.y + bbox.height) / spacing), maxY);
		}
		minX -= 2;
		minY -= 2;
		maxX += 2;
		maxY += 2;
		// A margin of two cells around all neighbor bounds.
		Field field = new Field(minX, minY, maxX - minX, maxY - minY);
		for (ICursor cursor = neighbors.cursor(); cursor.ok(); cursor.next()) {
			GraphElement elem = (GraphElement) cursor.current();
			if (elem.type == GraphElement.EDGE) {
				fillSegment(field, (LineSegment) elem.elem, spacing);
			} else if (elem.type == GraphElement.NODE) {
				fillRectangle(field, elem.getBoundingBox(), spacing);
			} else {
				// Labels are rasterized with their oriented box, so rotated labels cover their
				// actual shape, not the bounding box.
				mergeRectangle(field, getLabelOrientedBox(elem), spacing);
			}
		}
		return field;
	}

	/**
	 * Merges the rasterization of a shape into the field.
	 */
	public final static void mergeRectangle(Field field, YOrientedRectangle shape, double spacing) {
		field.merge(rasterize(shape, spacing));
	}

	/**
	 * Rasterizes a shape into a new field that covers the bounds of the shape
	 * with a margin of two cells.
	 */
	public final static Field rasterize(YOrientedRectangle shape, double spacing) {
		// Field covering the bounding rectangle
		YRectangle bbox = shape.getBoundingBox();
		// The raster field spans the shape bounds plus two cells on each side, so outlines on the
		// border stay inside.
		int x = (int) (Math.floor(bbox.x / spacing) - 2.0);
		int y = (int)(Math.floor(bbox.y / spacing) - 2.0);
		int x2 = (int)(Math.floor((bbox.x + bbox.width) / spacing) + 2.0);
		int y2 = (int)(Math.floor((bbox.y + bbox.height) / spacing) + 2.0);
		Field field = new Field(x, y, x2 - x, y2 - y);

		// Draw outlines for each side
		YPoint[] points = YOrientedRectangle.calcPoints(shape);
		fillLine(field, points[0], points[1], spacing);
		fillLine(field, points[1], points[2], spacing);
		fillLine(field, points[2], points[3], spacing);
		fillLine(field, points[3], points[0], spacing);

		// Only the outline is drawn above; filling holes makes the interior solid.
		field.fillHoles();

		return field;
	}

	/**
	 * Draws a rectangle into the field.  
	 */
	public final static void fillRectangle(Field field, YRectangle shape, double spacing) {
		Rectangle2D.Double bbox = new Rectangle2D.Double();
		bbox.setFrame(shape.getX(), shape.getY(), shape.getWidth(), shape.getHeight());
		// The end cell is made exclusive by +1, so a rectangle that ends exactly on a cell border
		// still marks that border cell.
		field.fill(
				(int) Math.floor(bbox.x / spacing), 
				(int) Math.floor(bbox.y / spacing),
				(int) Math.floor((bbox.x + bbox.width) / spacing) + 1,
				(int) Math.floor((bbox.y + bbox.height) / spacing) + 1);
	}

	/**
	 * Draws an edge segment to field using raster step size spacing.  
	 */
	public final static void fillSegment(Field field, LineSegment segment, double spacing) {
		fillLine(field, segment.getFirstEndPoint(), segment.getSecondEndPoint(), spacing);
	}

	/**
	 * Marks the cells crossed by the line from s to t.
	 */
	public final static void fillLine(Field field, YPoint s, YPoint t, double spacing) {
		// Estimate equality of coordinates.
		double eqxeps = 0.1;
		if (spacing > 1.0) {
			for (int i = 1 + (int)Math.rint(spacing); i > 0; i /= 10) {
				eqxeps /= 10.0;
			}
		}
		eqxeps = Math.min(eqxeps, Field.EPSILON);
		double eqyeps = 0.1;
		if (spacing > 1.0) {
			for (int i = 1 + (int)Math.rint(spacing); i > 0; i /= 10) {
				eqyeps /= 10.0;
			}
		}
		eqyeps = Math.min(eqyeps, Field.EPSILON);
		double x1 = s.x;
		double y1 = s.y;
		double x2 = t.x;
		double y2 = t.y;
		int i1 = (int) Math.floor(x1 / spacing);
		int j1 = (int) Math.floor(y1 / spacing);
		int i2 = (int) Math.floor(x2 / spacing);
		int j2 = (int) Math.floor(y2 / spacing);
		int cellDx = i2 - i1;
		int cellDy = j2 - j1;
		double dx = x2 - x1;
		double dy = y2 - y1;

		// Quick tests.
		if (cellDx == 0 || Math.abs(dx) < eqxeps) {
			field.fill(i1, Math.min(j1, j2), i1 + 1, Math.max(j1, j2) + 1);
			return;
		}
		// A line within one row, or nearly horizontal, fills the whole row span between its end
		// cells.
		if (cellDy == 0 || Math.abs(dy) < eqyeps) {
			field.fill(Math.min(i1, i2), j1, Math.max(i1, i2) + 1, j1 + 1);
			return;
		}

		// Line is primarily horizontal.
		if (Math.abs(dx) > Math.abs(dy)) {
			// Line goes to the left.
			if (i1 > i2) {
				// For leftward lines the walk starts at the right end point t, so columns are
				// always visited in increasing order.
				double k = dy / dx;
				double yk = y2;
				// Y at the right border of the start column.
				double yk1 = ((Math.floor(x2 / spacing) + 1.0) * spacing - x2) * k
						+ y2;
				double m = k * spacing;

				// Mark the cells of each column from i2 up to i1
				for (int i = i2; i < i1; ++i, yk = yk1, yk1 += m) {
					int jk = (int)Math.floor(yk / spacing);
					int jk1 = (int)Math.floor(yk1 / spacing);
					field.set(i, jk, true);
					if (jk != jk1 && i < i1) {
						field.set(i, jk1, true);
					}
				}
				int jk = (int)Math.floor(yk / spacing);
				field.set(i1, jk, true);
				// The last column also marks the end cell in case the stepped height rounds to a
				// different row.
				if (jk != j1) {
					field.set(i1, j1, true);
				}
				return;
			}

			// Line goes to the right.
			double k = dy / dx;
			double yk = y1;
			double yk1 = ((Math.floor(x1 / spacing) + 1.0) * spacing - x1) * k
					+ y1;
			double m = k * spacing;

			// Mark the cells of each column from i1 up to i2
			for (int i = i1; i < i2; ++i, yk = yk1, yk1 += m) {
				int jk = (int)Math.floor(yk / spacing);
				int jk1 = (int)Math.floor(yk1 / spacing);
				field.set(i, jk, true);
				if (jk != jk1) {
					field.set(i, jk1, true);
				}
			}
			int jk = (int)Math.floor(yk / spacing);
			field.set(i2, jk, true);
			if (jk != j2) {
				field.set(i2, j2, true);
			}
			return;
		}

		// Line goes upwards.
		if (j1 > j2) {
			double k = dx / dy;
			double xk = x2;
			double xk1 = ((Math.floor(y2 / spacing) + 1.0) * spacing - y2) * k
					+ x2;
			double m = k * spacing;

			// Mark the cells of each row from j2 up to j1
			for (int j = j2; j < j1; ++j, xk = xk1, xk1 += m) {
				int ik = (int)Math.floor(xk / spacing);
				int ik1 = (int)Math.floor(xk1 / spacing);
				field.set(ik, j, true);
				if (ik != ik1) {
					field.set(ik1, j, true);
				}
			}
			int ik = (int)Math.floor(xk / spacing);
			field.set(ik, j1, true);
			if (ik != i1) {
				field.set(i1, j1, true);
			}
			return;
		}

		// Line goes downwards.
		{
			double k = dx / dy;
			double xk = x1;
			double xk1 = ((Math.floor(y1 / spacing) + 1.0) * spacing - y1) * k
					+ x1;
			double m = k * spacing;

			// Mark the cells of each row from j1 up to j2
			for (int j = j1; j < j2; ++j, xk = xk1, xk1 += m) {
				int ik = (int)Math.floor(xk / spacing);
				int ik1 = (int)Math.floor(xk1 / spacing);
				field.set(ik, j, true);
				if (ik != ik1) {
					field.set(ik1, j, true);
				}
			}
			int ik = (int)Math.floor(xk / spacing);
			field.set(ik, j2, true);
			if (ik != i2) {
				field.set(i2, j2, true);
			}
			return;
		}
	}

	/**
	 * Class that implements the raster data structure for fast hit testing of
	 * rectangular bounds and a method to synthesize the raster data structures
	 * that for the positions of neighboring elements.
	 */
	public final static class Field {
		private final static double EPSILON = 1.0e-5;

		/**
		 * Bit representation of the field, stored row by row.
		 */
		private BitSet bits;

		/**
		 * Location of the field data structure at the layer.
		 */
		public int x, y;

		public int w,h;

		/**
		 * Location of the field object from its initial integrated position.
		 */
		public int dx, dy;

		/**
		 * Helpers for Find
		 */
		private int bestCost;
		private int bestDx, bestDy;

		public final int getDx() {
			return dx;
		}

		public final int getDy() {
			return dy;
		}

		/**
		 * Creates a field at a specific location.
		 */
		public Field(int x, int y, int w, int h) {
			this.w = w;
			this.h = h;
			this.x = x;
			this.dx = 0;
			this.y = y;
			this.dy = 0;
			this.bits = new BitSet(w * h);
		}

		/**
		 * Sets each cell of a rectangular area to true (in rasterized integer
		 * coordinate). The end coordinates are exclusive.
		 */
		public final void fill(int x1, int y1, int x2, int y2) {
			for (int j = y1; j < y2; ++j) {
				set(x1, x2, j, true);
			}
		}

		/**
		 * Fills the cells that are enclosed by set cells both in their row and
		 * in their column.
		 */
		public final void fillHoles() {
			// Compute bounds for each line
			int[] rowFrom = new int[h];
			int[] rowUpTo = new int[h];
			int[] colFrom = new int[w];
			int[] colUpTo = new int[w];
			// Empty rows start with from = w and upTo = -1 so the fill loop below skips them.
			for (int j = 0; j < rowFrom.length; ++j) {
				rowFrom[j] = w;
				rowUpTo[j] = -1;
			}
			for (int i = 0; i < colFrom.length; ++i) {
				colFrom[i] = h;
				colUpTo[i] = -1;
			}
			for (int t = bits.nextSetBit(0); t >= 0; t = bits.nextSetBit(t + 1)) {
				int i = t % w;
				int j = t / w;
				rowFrom[j] = Math.min(rowFrom[j], i);
				colFrom[i] = Math.min(colFrom[i], j);
				rowUpTo[j] = Math.max(rowUpTo[j], i);
				colUpTo[i] = Math.max(colUpTo[i], j);
			}

			// Fill runs whose cells lie between set cells in row and column.
			for (int j = 0; j < h; ++j) {
				// A cell is filled only if its column also has set cells above or at and below or
				// at this row.
				for (int i = rowFrom[j]; i < rowUpTo[j]; ++i) {
					if (colFrom[i] <= j && colUpTo[i] >= j) {
						int u;
						// Extends the run while following columns still enclose this row; scanning
						// stops at the first column outside.
						for (u = i + 1; colFrom[u] <= j; ++u) {
							if (colUpTo[u] < j) {
								break;
							}
						}
						// Sets the run from i up to u, exclusive.
						this.bits.set(i + j * w, u + j * w);
					}
				}
			}
		}

		/**
		 * Searches the rings around (x, y) for a location of this field that
		 * has no intersections with the layer. Returns whether the field was
		 * moved away from (x, y).
		 */
		public final boolean find(Field layer, int x, int y, int dr, int maxRadius, YOrientedRectangle searchArea, boolean acceptShift) {
			this.bestCost = Integer.MAX_VALUE;
			this.bestDx = 0;
			this.bestDy = 0;
			// Centers this field on (x, y) in cell units; dx/dy keep accumulating from here, so
			// the shift read back by the caller is relative to this centered start.
			this.move(x - (this.x + this.w / 2), y - (this.y + this.h / 2));

			// Rings are tested at radius 0, dr, 2*dr, ... below maxRadius; with maxRadius 0 the
			// loop never runs and only the fallback below applies.
			for (int radius = 0; radius < maxRadius; radius += dr) {
				if (this.test(layer, 0, 0, radius, searchArea, acceptShift)) {
					// A free position at the start location needs no move.
					return radius != 0;
				}
			}

			// Only a nonzero best shift is taken; the unshifted start leaves the label where it is.
			if (acceptShift && (this.bestDx != 0 || this.bestDy != 0)) {
				this.x += this.bestDx;
				this.y += this.bestDy;
				this.dx += this.bestDx;
				this.dy += this.bestDy;
				return true;
			}

			return false;
		}

		/**
		 * Moves this field to the nearest location around (x, y) that has no
		 * intersections with the layer and merges it into the layer.
		 * 
		 * Note that the merge may cause the layer to cover additional locations,
		 * that is the <code>Width</code> and <code>Height</code> may change.
		 */
		public final void insert(Field layer, int x, int y, double aspect, boolean optimal) {

			// Switch to field origin.
			this.move(x - (this.x + this.w / 2), y - (this.y + this.h / 2));

			// For an optimal placement the rings around the origin are
			// searched until a free location is found.
			if (optimal) {
				// With optimal set, rings grow without bound until a free location is found; a
				// layer with no free location would loop forever.
				for (int radius = 0; true; ++radius) {
					if (this.test(layer, 0, 0, radius)) {
						layer.merge(this);
						return;
					}
				}
			}
			
			int dx = 0, dy = 0;
			if (testShift(layer, dx, dy)) {
				layer.merge(this);
				return;
			}

			while (true) {
				// Chooses whether to widen in x or in y by which choice keeps dx/dy closer to the
				// given aspect ratio.
				double lastAspect = (double) (dx + 1) / dy / aspect;
				double nextAspect = (double) dx / (dy + 1) / aspect;

				if (lastAspect < 1.0) {
					lastAspect = 1.0 / lastAspect;
				}

				if (nextAspect < 1.0) {
					nextAspect = 1.0 / nextAspect;
				}

				if (lastAspect < nextAspect) {
					++dx;
					if (testShift(layer, -dx, 0) || testShift(layer, dx, 0)) {
						layer.merge(this);
						return;
					}
					for (int j = 1; j <= dy; ++j) {
						if (testShift(layer, -dx, -j) || testShift(layer, -dx, j) || testShift(layer, dx, -j)
								|| testShift(layer, dx, j)) {
							layer.merge(this);
							return;
						}
					}
				} else {
					++dy;
					if (testShift(layer, 0, -dy) || testShift(layer, 0, dy)) {
						layer.merge(this);
						return;
					}
					for (int i = 1; i <= dx; ++i) {
						if (testShift(layer, i, -dy) || testShift(layer, i, dy) || testShift(layer, -i, -dy)
								|| testShift(layer, -i, dy)) {
							layer.merge(this);
							return;
						}
					}
				}
			}
		}

		/**
		 * Test if the field shifted to another location in the grid raster has
		 * intersections with a specific location on the layer.
		 */
		public final boolean test(Field layer, int dx, int dy, int radius) {
			return test(layer, dx, dy, radius, false);
		}

		/**
		 * Test if the field shifted to another location in the grid raster has
		 * intersections with a specific location on the layer. With
		 * <code>completeTest</code> the overlap of each tested cell is counted
		 * and the best shift is remembered. Otherwise a location is accepted as
		 * soon as the field does not intersect the layer there.
		 */
		public final boolean test(Field layer, int dx, int dy, int radius, boolean completeTest) {
			return test(layer, dx, dy, radius, null, completeTest);
		}

		/**
		 * Test if the field shifted to another location in the grid raster has
		 * intersections with a specific location on the layer. The locations
		 * on a circle with the given radius are tested.
		 */
		public final boolean test(Field layer, int dx, int dy, int radius, YOrientedRectangle searchArea, boolean completeTest) {

			if (radius == 0) {
				return testCellIn(layer, dx, dy, searchArea, completeTest);
			}
			int x = radius;
			int y = 0;

			// Midpoint-style circle walk: only one octant is stepped from (radius, 0) until x < y,
			// and the other seven are mirrored, so each ring costs about radius cells instead of a
			// full scan.
			int radiusError = radius * radius;
			int dliError = radius * radius;
			while (x >= y) {
				if (testCellIn(layer, dx + x, dy + y, searchArea, completeTest)) {
					return true;
				}
				if (testCellIn(layer, dx + x, dy - y, searchArea, completeTest)) {
					return true;
				}
				// Symmetric entries
				if (testCellIn(layer, dx - x, dy + y, searchArea, completeTest)) {
					return true;
				}
				if (testCellIn(layer, dx - x, dy - y, searchArea, completeTest)) {
					return true;
				}
				if (testCellIn(layer, dx + y, dy + x, searchArea, completeTest)) {
					return true;
				}
				if (testCellIn(layer, dx + y, dy - x, searchArea, completeTest)) {
					return true;
				}
				if (testCellIn(layer, dx - y, dy + x, searchArea, completeTest)) {
					return true;
				}
				if (testCellIn(layer, dx - y, dy - x, searchArea, completeTest)) {
					return true;
				}

				// Error update keeps the step close to the circle of this radius: y advances each
				// step, x only when the accumulated error has reached radius squared.
				if (dliError < radiusError) {
					dliError = dliError + 1 + 2 * y;
					++y;
				} else {
					dliError = dliError + 2 - 2 * x + 2 * y;
					--x;
					++y;
				}
			}
			return false;
		}

		/**
		 * Checks the label at a particular cell location.
		 */
		private final boolean testCell(Field layer, int dx, int dy, boolean completeTest) {
			return testCellIn(layer, dx, dy, null, completeTest);
		}

		/**
		 * Checks if the label at a particular cell location is also in the search area.
		 */
		private final boolean testCellIn(Field layer, int dx, int dy, YOrientedRectangle searchArea, boolean completeTest) {
			// The center is in cell units, matching the search area that placeLabel divided by
			// spacing.
			YPoint boxCenter = new YPoint(dx + this.x + this.w * 0.5, dy + this.y + this.h * 0.5);
			// A tolerance of one cell is allowed when checking that the center lies inside the
			// search area.
			if (searchArea != null && !YOrientedRectangle.contains(searchArea, boxCenter, 1.0)) {
				return false;
			}
			if (!completeTest) {
				return testShift(layer, dx, dy);
			}
			// The field is shifted only for counting; it stays there and records dx/dy only on a
			// zero cost, otherwise it is moved back.
			this.x += dx;
			this.y += dy;
			int cost = this.countOverlap(layer);
			// The lowest overlap count seen across all rings is remembered so find can fall back
			// to it when no free cell exists.
			if (cost < this.bestCost) {
				this.bestCost = cost;
				this.bestDx = dx;
				this.bestDy = dy;
			}
			if (cost == 0) {
				this.dx += dx;
				this.dy += dy;
				return true;
			}
			this.x -= dx;
			this.y -= dy;
			return false;
		}

		/**
		 * Shifts the label and checks the intersections at new position.
		 */
		private final boolean testShift(Field layer, int dx, int dy) {
			this.x += dx;
			this.y += dy;
			if (!this.intersects(layer)) {
				this.dx += dx;
				this.dy += dy;
				return true;
			}
			this.x -= dx;
			this.y -= dy;
			return false;
		}

		/**
		 * Counts the number of cells that are filled in both fields.
		 */
		private final int countOverlap(Field layer) {
			// The end positions are exclusive.
			int i1 = Math.max(x, layer.x);
			int i2 = Math.min(x + w, layer.x + layer.w);
			int j1 = Math.max(y, layer.y);
			int j2 = Math.min(y + h, layer.y + layer.h);
			int cost = 0;
			for (int i = i1; i < i2; ++i) {
				for (int j = j1; j < j2; ++j) {
					if (get(i, j) && layer.get(i, j)) {
						++cost;
					}
				}
			}
			return cost;
		}

		/**
		 * Cell data accessor.
		 */
		public final boolean get(int x, int y) {
			// Cells outside this field read as empty, so fields of different extents can be
			// compared.
			if (x < this.x || x >= this.x + this.w || y < this.y || y >= this.y + this.h) {
				return false;
			}
			int index = (y - this.y) * this.w + x - this.x;
			return this.bits.get(index);
		}

		public final void set(int x, int y, boolean value) {
			// Writes outside the field are rejected.
			if (x < this.x || x >= this.x + this.w || y < this.y || y >= this.y + this.h) {
				throw new IndexOutOfBoundsException();
			}
			int index = (y - this.y) * this.w + x - this.x;
			if (value) {
				this.bits.set(index);
			} else {
				this.bits.clear(index);
			}
		}

		public final void set(int xfrom, int xto, int y, boolean value) {
			// Xto is exclusive but is checked as if inclusive, so a run cannot end at the field's
			// right border.
			if (xfrom < this.x || xto >= this.x + this.w || y < this.y || y >= this.y + this.h) {
				throw new IndexOutOfBoundsException();
			}
			int indexfrom = (y - this.y) * this.w + xfrom - this.x;
			int indexto = (y - this.y) * this.w + xto - this.x;
			if (value) {
				this.bits.set(indexfrom, indexto);
			} else {
				this.bits.clear(indexfrom, indexto);
			}
		}

		public final void move(int dx, int dy) {
			this.x += dx;
			this.y += dy;
			this.dx += dx;
			this.dy += dy;
		}

		/**
		 * Expands the field and includes the data of another field.
		 * 
		 * Inserts field data at an arbitrary position. The field is expanded to
		 * the necessary size.
		 */
		public final void merge(Field source) {
			int x1 = source.x;
			int y1 = source.y;
			int x2 = source.x + source.w;
			int y2 = source.y + source.h;

			// Expand field.
			if (x1 < this.x || x1 >= this.x + w || y1 < this.y || y1 >= this.y + h
					|| x1 + source.w > this.x + w || y1 + source.h > this.y + h) {
				grow(Math.min(x1, this.x), Math.min(y1, this.y), Math.max(x2, this.x + w), Math.max(y2, this.y + h));
			}

			// Insert the data of the source.
			for (int index = source.bits.nextSetBit(0); index >= 0; index = source.bits.nextSetBit(index + 1)) {
				// Converts each source bit from its row-major index to layer coordinates before
				// setting it here.
				x1 = index % source.w + source.x;
				y1 = index / source.w + source.y;
				int target = x1 - this.x + (y1 - this.y) * this.w;
				this.bits.set(target);
			}
		}

		public final void grow(int x, int y, int x2, int y2) {
			int nw = x2 - x;
			int nh = y2 - y;
			BitSet bits = new BitSet(nw * nh);			
			for (int t = this.bits.nextSetBit(0); t >= 0; t = this.bits.nextSetBit(t + 1)) {
				// Re-indexes each set bit into the new row-major layout, whose width is nw.
				bits.set(t % this.w + this.x - x + (t / this.w + this.y - y) * nw);
			}
			this.bits = bits;
			this.x = x;
			this.y = y;
			this.w = nw;
			this.h = nh;
		}

		/**
		 * Tests for intersection of this field with another field.
		 */
		public final boolean intersects(Field field) {

			// Initial check for collisions in the overlapping boundary area of
			// the field.
			if (field.x >= this.x + this.w || field.y >= this.y + this.h || field.x + field.w <= this.x
					|| field.y + field.h <= this.y) {
				return false;
			}

			Field bs1 = this;
			Field bs2 = field;
			int i1 = Math.max(bs1.x, bs2.x);
			int i2 = Math.min(bs1.x + bs1.w, bs2.x + bs2.w);
			int j1 = Math.max(bs1.y, bs2.y);
			// The row end uses max, so the clip reaches down to the lower of the two fields.
			int j2 = Math.max(bs1.y + bs1.h, bs2.y + bs2.h);
			if (i1 >= i2 || j1 >= j2) {
				return false;
			}

			int t1 = bs1.next(i1, j1, i1, j1, i2, j2);
			int t2 = bs2.next(i1, j1, i1, j1, i2, j2);
			// Both fields are walked row by row in step: the one behind jumps to the other's cell,
			// so only set cells are visited.
			while (t1 >= 0) {
				if (t2 < 0) {
					break;
				}
				int x1 = t1 % bs1.w + bs1.x;
				int x2 = t2 % bs2.w + bs2.x;
				int y1 = t1 / bs1.w + bs1.y;
				int y2 = t2 / bs2.w + bs2.y;
				if (y1 == y2) {
					if (x1 == x2) {
						return true;
					}
					if (x1 < x2) {
						t1 = bs1.next(x2, y2, i1, j1, i2, j2);
					} else {
						t2 = bs2.next(x1, y1, i1, j1, i2, j2);
					}
				} else if (y1 < y2) {
					t1 = bs1.next(x2, y2, i1, j1, i2, j2);
				} else {
					t2 = bs2.next(x1, y1, i1, j1, i2, j2);
				}
			}

			return false;
		}

		/**
		 * Finds the index of the next set cell of the field, starting at the
		 * cell (sx, sy), that lies within the clip area from (x, y) to (x2, y2)
		 * with exclusive end. Returns -1 if there is none. Enumerates row by row.
		 */
		public final static int next(Field bs, int sx, int sy, int x, int y, int x2, int y2) {
			int t1 = sx - bs.x + (sy - bs.y) * bs.w;
			x -= bs.x;
			x2 -= bs.x;
			y -= bs.y;
			y2 -= bs.y;

			// The start cell counts only if it lies in the clip area; otherwise the scan first
			// moves to the clip start or the next row.
			boolean clip = t1 >= 0 && t1 % bs.w >= x && t1 % bs.w < x2 && t1 / bs.w >= y && t1 / bs.w < y2;

			while (true) {
				// Line is complete. Scan to next line in this rectangle.
				if (!clip) {
					// Left of the clip, the scan jumps to the clip start in this row; otherwise it
					// jumps to the start of the next row.
					if (t1 % bs.w < x) {
						t1 = (x - t1 % bs.w) + t1;
					} else {
						t1 = bs.w - t1 % bs.w + t1;
					}
				}

				// Next position.
				t1 = bs.bits.nextSetBit(t1);
				if (t1 < 0) {
					return -1;
				}

				// Inside clip area
				clip = t1 % bs.w >= x && t1 % bs.w < x2 && t1 / bs.w >= y && t1 / bs.w < y2;
				if (clip) {
					return t1;
				}
			}
		}

		/**
		 * Finds the index of the next set cell of this field, starting at the
		 * cell (sx, sy), that lies within the clip area from (x, y) to (x2, y2)
		 * with exclusive end. Returns -1 if there is none. Enumerates row by row.
		 */
		public final int next(int sx, int sy, int x, int y, int x2, int y2) {
			int t1 = sx - this.x + (sy - this.y) * this.w;
			x -= this.x;
			x2 -= this.x;
			y -= this.y;
			y2 -= this.y;

			// The start cell is used only if it lies in the clip area.
			boolean clip = t1 >= 0 && t1 % this.w >= x && t1 % this.w < x2 && t1 / this.w >= y && t1 / this.w < y2;

			while (true) {
				// Line is complete. Scan to next line in this rectangle.
				if (!clip) {
					if (t1 % this.w < x) {
						t1 = (x - t1 % this.w) + t1;
					} else {
						t1 = this.w - t1 % this.w + t1;
					}
				}

				// Next position.
				t1 = this.bits.nextSetBit(t1);
				if (t1 < 0) {
					return -1;
				}

				// Inside clip area
				clip = t1 % this.w >= x && t1 % this.w < x2 && t1 / this.w >= y && t1 / this.w < y2;
				if (clip) {
					return t1;
				}
			}
		}

		public String toString() {
			StringBuilder sb = new StringBuilder(this.w * this.h
					+ this.h + 1);
			for (int il = 0, j = 0; j < h; ++j) {
				for (int i = 0; i < w; ++i, ++il) {
					boolean match = this.bits.get(il);
					if (match) {
						sb.append('#');
					} else {
						sb.append('.');
					}
				}
				sb.append('\n');
			}

			return "x: " + this.x + " y: " + this.y + "\n" + sb.toString();
		}
	}

	/**
	 * Utility class that calculates the closest point on a path as well as the segment index
	 * the closest point resides.
	 */
	public static class PointPathProjector {

		private PointPathProjector() {
		}

		/**
		 * Calculates the closest point on the path to the specified query point in 2D. 
		 * The method returns an array of doubles with length six, or <code>null</code>
		 * if the path has no segments. The components of the 
		 * arrays are as follows:
		 * <ul>
		 *   <li>x coordinate of the projected point</li>
		 *   <li>y coordinate of the projected point</li>
		 *   <li>distance between point and its projection</li>
		 *   <li>the segment index of the segment that is closest to 
		 *       <code>point</code></li>
		 *   <li>the position of the projected point (0 for source point of 
		 * segment, 1 for target point of segment)</li>
		 *   <li>the ratio that specifies how much of the path is before the
		 *       projected point</li>
		 * </ul>
		 * @return The position of the closest point along the path.
		 */
		public static final double[] calculateClosestPathPoint(YPointPath path, YPoint point) {
			double pathLength = 0.0;
			double curLength = 0.0;
			final double[] nearestPoint = new double[6];

			ILineSegmentCursor sc = path.lineSegments();
			if (!sc.ok()) {
				return null;
			}

			// Iterate over the path segments.
			for (int o = 0; sc.ok(); ++o, sc.next()) {
				LineSegment segment = sc.getLineSegment();
				YPoint s1 = segment.getFirstEndPoint();
				YPoint s2 = segment.getSecondEndPoint();
				if (o == 0) {
					// The first endpoint seeds the nearest point, so later segments only replace
					// it when they are strictly closer.
					double distance = YPoint.distance(point.getX(), point.getY(), s1.getX(), s1.getY());

					nearestPoint[0] = s1.getX();
					nearestPoint[1] = s1.getY();
					nearestPoint[2] = distance;
					nearestPoint[3] = 0;
					nearestPoint[4] = 0;
					nearestPoint[5] = 0;
				}
				// The vector runs from s1 toward s2, which the projection below uses as the
				// segment direction.
				YVector v12 = new YVector(s2, s1);
				double segLength = v12.length();
				pathLength += segLength;
				// Calculate the projected point of point onto the segment.
				v12.norm();
				YPoint q = Geom.calcIntersection(s1, v12, point, YVector.orthoNormal(v12));
				// Calculate the relative position of the projected point on the segment (in [0,1]).
				YVector q1q2 = new YVector(q, s1);

				double vs12 = YVector.scalarProduct(new YVector(s2, s1), v12);
				double vsq = YVector.scalarProduct(q1q2, v12);

				// A projection at or before s1 snaps to s1 and one at or past s2 snaps to s2, so
				// the point always lies on the segment.
				int inside = vsq < 0.0 ? -1 : vsq == 0.0 ? 0 : 1;
				// Fix the distance and endpoint, if the projected point is outside the segment.
				double dsq;
				double dps;
				if (inside <= 0) {
					dps = 0.0;
					dsq = YPoint.distance(point, s1);
					q = s1;
				} else if (vsq >= vs12) {
					dps = 1.0;
					dsq = YPoint.distance(point, s2);
					q = s2;
				} else {
					dps = vsq / vs12;
					dsq = YPoint.distance(point, q);
					// this is already the result of calcIntersection
				}
				if (dsq < nearestPoint[2]) {
					nearestPoint[0] = q.getX();
					nearestPoint[1] = q.getY();
					nearestPoint[2] = dsq;
					nearestPoint[3] = o;
					nearestPoint[4] = dps;
					// Path length up to the projection; divided by the total length after the loop
					// to give a ratio in [0, 1].
					nearestPoint[5] = curLength + dps * segLength;
				}
				curLength = pathLength;
			}
			// A path of zero total length gets ratio 0 instead of a division by zero.
			if (pathLength > 0.0) {
				nearestPoint[5] = nearestPoint[5] / pathLength;
			} else {
				// degenerate case
				nearestPoint[5] = 0;
			}
			return nearestPoint;
		}
	}

}
