/*
 * Arranges the children of a tree node in rows of a grid, working in the rotated frame of the
 * inherited matrix. placeSubtree sorts the out-edges by a row index read from ROW_INDEX_DPKEY, or
 * puts every child in row 0 when no provider is registered. It then places each row below the
 * deepest subtree of the previous row and packs the children of a row side by side along a border
 * line. A second pass over the same sorted edges builds each edge's bends from anchors computed
 * per row, before the children and the port constraint are applied to the result. The sketch
 * comparator orders edges by row and then by translated x.
 */
package com.syvoto.yfiles.layout.tree;

import com.syvoto.yfiles.algorithms.BorderLine;
import com.syvoto.yfiles.algorithms.DataProviderAdapter;
import com.syvoto.yfiles.algorithms.Edge;
import com.syvoto.yfiles.algorithms.Graph;
import com.syvoto.yfiles.algorithms.IDataProvider;
import com.syvoto.yfiles.algorithms.IEdgeCursor;
import com.syvoto.yfiles.algorithms.INodeCursor;
import com.syvoto.yfiles.algorithms.Node;
import com.syvoto.yfiles.algorithms.NodeDpKey;
import com.syvoto.yfiles.algorithms.NodeList;
import com.syvoto.yfiles.algorithms.YPoint;
import com.syvoto.yfiles.layout.LayoutGraph;
import com.syvoto.yfiles.layout.PortConstraint;

import java.util.Comparator;

/**
 * This is the implementation for the grid tree node placer.
 * Calculates the placements for the subtrees rooted at the children of a parent node.
 * It places the children in a well ordered grid layout.
 */
public class GridNodePlacer extends AbstractRotatableNodePlacer {
  /**
   * Data provider key used to access the data specifying the preferred row for the children of a node.
   * Used in {@link GridNodePlacer}.
   */
  public static final NodeDpKey<Integer> ROW_INDEX_DPKEY = new NodeDpKey<>(GridNodePlacer.class, "RowIndexDpKey");
	
  /**
   * How the root node is aligned relative to its children.
   */
	private RootAlignment rootAlignment;

	/**
	 * Instantiate with the default matrix and trailing root alignment.
	 */
	public GridNodePlacer() {
		this( Matrix.DEFAULT);
	}
	
	/**
	 * Instantiate with a given matrix and trailing root alignment.
	 */
	public GridNodePlacer (Matrix matrix) {
		this (matrix, RootAlignment.TRAILING);
	}

	/**
   * Instantiate with a given matrix and root alignment.
	 * @param matrix The stage-rotating matrix for this node placer.
	 * @param rootAlignment The alignment of the root node.
	 */
	public GridNodePlacer(Matrix matrix, RootAlignment rootAlignment) {
		super(matrix);
		this.rootAlignment = rootAlignment;
	}

  @Override
	protected ParentConnectorDirection determineChildConnector(Node node) {
		// all children connect at the NORTH border of the rotated subtree shape
		return ParentConnectorDirection.NORTH;
	}

  @Override
	protected RotatedSubtreeShape placeSubtree(Node node, ParentConnectorDirection parentConnectorDir) {
		// The node's own shape becomes the result, and the child subtrees are attached to it
		// further down.
		RotatedSubtreeShape result = getNodeShape(node);
		
		// A leaf has no children to place, so only the port constraint of its incoming edge is
		// applied.
		if (node.outDegree() == 0)
		{
			applyPortConstraint(node, parentConnectorDir, result);
			return result;
		}
		
		IDataProvider rowIndexProvider = node.getGraph().getDataProvider(ROW_INDEX_DPKEY);
		if (rowIndexProvider == null) {
			// Without a provider every child gets row 0, so all children form a single row.
			rowIndexProvider = new ZeroRowIndexProvider();
		}
				
		// Both loops below rely on this ascending row order, because they detect a new row only
		// when the index grows.
		node.sortOutEdges(new RowIndexComparator(rowIndexProvider));

		// Moves the root shape against the depth direction by its depth plus gap, e.g. depth 30
		// and gap 20 give a shift of -50, leaving room for the child rows that start at depth 0.
		result.shiftBy(-result.getDepth() - gap);
				
		// Deepest child seen in the current row; -Double.MAX_VALUE lets the first child's depth
		// win the Math.max.
		double levelDepth = -Double.MAX_VALUE;
		// After sorting, the first target holds the smallest row index, so the first row starts
		// here.
		int currentLevelIndex = rowIndexProvider.getInt(node.firstOutEdge().target());
		// currentLevelBorderLine is the depth line the current row aligns to, while borderLine
		// records how far along the row earlier children reach.
		BorderLine currentLevelBorderLine = createBorderLine(0);
		BorderLine borderLine = createBorderLine(0);
		double currentRowSpan = 0;
		
		RotatedSubtreeShape firstSubtreeShape = null;
		RotatedSubtreeShape lastSubtreeShape = null;
		
		NodeList children = new NodeList(node.getSuccessorCursor());
		
		// The largest top border gap in the row, used so that children with different gaps still
		// line up their tops.
		currentRowSpan = maxRowExtent(children, currentLevelIndex, rowIndexProvider);
		
		for (IEdgeCursor outEdges = node.getOutEdgeCursor((Edge) null); outEdges.ok(); outEdges.next()) {
			Node child = outEdges.edge().target();
			int rowIndex = rowIndexProvider.getInt(child);

			// Entering a new row moves the level line to the previous row's deepest child plus gap
			// (e.g. 80 + 20 = 100), clears the row's border line and recomputes the span for the
			// new row.
			if (rowIndex > currentLevelIndex) {
				currentLevelBorderLine = createBorderLine(levelDepth + gap);
				borderLine = createBorderLine(0);
				currentRowSpan = maxRowExtent(children, rowIndex, rowIndexProvider);
			}
			currentLevelIndex = rowIndex;
			
			RotatedSubtreeShape childShape = getSubtreeShape(child);
			if (firstSubtreeShape == null) {
				firstSubtreeShape = childShape;
			}
			lastSubtreeShape = childShape;
			
			// The extra offset is the row's largest top gap minus this child's own gap. For
			// example, with a row span of 10, a child gap of 4 and a gap of 20, the child is
			// aligned at 26, so children with smaller top gaps are pushed down until all tops
			// match.
			childShape.alignBorder(currentLevelBorderLine, gap + (currentRowSpan - getBorderGap(childShape, true)));
			
			double subShapeSpan = childShape.getSpan();
			childShape.getBorder (3).setMinValue (0.0, subShapeSpan, childShape.getMin());
			
			// shift the level border line and accept new border gap (insets + child shape border offset)
			BorderLine shiftedBorderLine = borderLine.createCopy( false, false);
			shiftedBorderLine.grow(gap, gap, true);
			childShape.growBorder(shiftedBorderLine, gap);
			
			// Records the placed child's extent in the row's border line, so that the next child
			// in the same row is pushed past it.
			borderLine.setMaxValue( 0.0, subShapeSpan, childShape.getMin());
			childShape.setRange(borderLine);
			childShape.finish();

			// The row's depth is the deepest child in it; the next row change uses it.
			levelDepth = Math.max(levelDepth, childShape.getDepth());
		}
		
		// Runs only after every child is placed, so that the alignment sees the final child
		// positions, and it must come before result.finish().
		rootAlignment.applyTo(result, createdChildren, gap);
		
		result.finish();

		// The second pass repeats the row tracking of the first, so the anchors follow the same
		// row depths.
		levelDepth = -Double.MAX_VALUE;
		currentLevelIndex = rowIndexProvider.getInt(node.firstOutEdge().target());
		
		// the border line for the top feeder
		BorderLine topBorderLine = createBorderLine(0);
		double bottomBorderGap = getBorderGap(result, false);
		double topBorderGap = getBorderGap(result, true);
		// internalExtent is the length without the outer gaps, e.g. length 200 with a top gap of
		// 10 and a bottom gap of 30 gives 160. The top horizontal anchor then lies at 0 - 80 - 30
		// - gap, which is -130 for a gap of 20.
		double internalExtent = result.getLength() - topBorderGap - bottomBorderGap;
		
		// the Anchors for the tops of the edges
		ParentEdgeRouter.Anchor topHorizontalAnchor = new ParentEdgeRouter.Anchor (new YPoint (0, topBorderLine.getMaxValue()
				 - .5 * internalExtent - bottomBorderGap - gap));
		// childRootAnchor starts on the first row's line at depth 0, and rootAnchor sits at half
		// the first child's width.
		ParentEdgeRouter.Anchor childRootAnchor = new ParentEdgeRouter.Anchor (new YPoint (0, topBorderLine.getMaxValue()));
		ParentEdgeRouter.Anchor rootAnchor = new ParentEdgeRouter.Anchor (new YPoint (firstSubtreeShape.getWidth() / 2, 0.0));
		
    for (IEdgeCursor outEdges = node.getOutEdgeCursor((Edge) null); outEdges.ok(); outEdges.next()) {
      Edge edge = outEdges.edge();
      Node child = edge.target();
			RotatedSubtreeShape childShape = getSubtreeShape(child);
			int levelIndex = rowIndexProvider.getInt(child);

			// On a row change, the child anchor moves to the previous row's deepest child plus
			// gap, which matches where the first pass put that row's level line.
			if (levelIndex > currentLevelIndex) {
				childRootAnchor = new ParentEdgeRouter.Anchor (new YPoint (0, topBorderLine.getMaxValue()
						+ levelDepth + gap));
				currentLevelIndex = levelIndex;
			}
			
			ParentEdgeRouter.EdgeBendBuilder edgeBuilder = createEdgeBuilder(edge, childShape);
			// Anchors are added in this fixed order: the child's row line, the root, then the
			// shared top horizontal line.
			edgeBuilder.addAnchor(childRootAnchor);
			edgeBuilder.addAnchor(rootAnchor);
			edgeBuilder.addAnchor(topHorizontalAnchor);
			edgeBuilder.selectSide(1);
			edgeBuilder.useSide(2);
			edgeBuilder.selectSide(3);

			edgeBuilder.commit();
			
			levelDepth = Math.max(levelDepth, childShape.getDepth());			
		}

		// Attached only after all edges have been built from the children's positions.
		result.attachChildren(createdChildren);
		
		// Leaves returned early, so at least one child exists and firstSubtreeShape and
		// lastSubtreeShape are both set here.
		if (firstSubtreeShape != null) {
			// Replaces the result border with one running from min(result min, first child min) to
			// max(result max, last child min), at the first child's span.
			result.setBorder(new BorderLine(Math.min(result.getMin(), firstSubtreeShape.getMin()), Math.max(result.getMax(), lastSubtreeShape
			    .getMin()), firstSubtreeShape.getSpan()));
		}
		
		// Applied last, so the port sides are assigned against the finished shape including its
		// children.
		applyPortConstraint(node, parentConnectorDir, result);
		
		return result;
	}

/**
   * Returns the largest top border gap of the subtrees of the given children
   * that lie in the row with the given index.
   */
	private double maxRowExtent(NodeList children, int rowIndex, IDataProvider rowIndexProvider) {
		// Starting at 0 means the result is never negative and is 0 for a row with no children.
		double result = 0;
		
	  for (INodeCursor iter = children.nodes(); iter.ok(); iter.next()) {
	    Node current = iter.node();
			
			int curIndex = rowIndexProvider.getInt(current);
			
			if (curIndex == rowIndex) {
				// The raw shape from subtreeShapeProvider is wrapped with this placer's matrix, so
				// the gap is measured in the rotated frame like all other shapes.
				result = Math.max(result, getBorderGap(new RotatedSubtreeShape(matrix, (TreeLayout.SubtreeShape) subtreeShapeProvider.get(current)), true));
			}
		}
    
    return result;
	}

	/**
	 * Determines the 'exterior' gap between the border line at BOTTOM or TOP side and the border line of the shape.
	 * The gap is measured in orthogonal(i.e. depth) direction.
	 * @return the gap at the TOP side if {@code cloneBorder} is set, otherwise the gap at the BOTTOM side
	 */
	private double getBorderGap (RotatedSubtreeShape shape, boolean cloneBorder) {
		if (cloneBorder) {
			// Top gap is the distance from the shape's offset to the top of its bounds; bottom gap
			// is the distance from the bounds' bottom to the shape's depth.
			return shape.getBounds().getMinY() - shape.getOffset();
		} else {
			return shape.getDepth() - shape.getBounds().getMaxY();
		}
	}
  private BorderLine createBorderLine(double maxValue) {
    // A line unbounded in both directions at one constant value, used as a flat level or row line.
    return new BorderLine(-Double.MAX_VALUE, Double.MAX_VALUE, maxValue);
  }

  /**
   * Create the special sketch comparator that is used when creating a layout for a parent node from a sketch of the
   * layout of the subtrees at its children. The resulting comparator will sort the child-subtrees concerning their row,
   * and concerning their x position within a row.
   */
  @Override
  public Comparator<Object> createFromSketchComparator() {
    return new RowXComparator(this);
  }

  /**
	 * Assigns the port sides of the incoming edge of the subtree root according to its port constraint.
	 * @param targetNode Root node of child subtree.
	 */
	private void applyPortConstraint(Node targetNode, ParentConnectorDirection parentConnectorDir, RotatedSubtreeShape subtreeShape) {
		
		// exit early if node is root
		if (targetNode.firstInEdge() == null) {
			return;
		}
		
		// Port sides depend on both the connector direction and the constraint side, and each case
		// assigns only the sides listed; under SOUTH, the default side still assigns right at
		// index 1.
		PortConstraint pc = getPortConstraint(targetNode);
		ParentEdgeRouter.PortSideAssigner psa = createPortSideAssigner(targetNode, subtreeShape);
		
		switch (parentConnectorDir) {
			case NORTH:
		    switch (pc.getSide()) {
		    case NORTH:
		      psa.assignTop(0, true);
		      break;
		    case SOUTH:
		      psa.assignBottom(0, true);
		      break;
		    case WEST:
		      psa.assignLeft(0, true);
		      psa.assignTop(1, true);
		      break;
		    default:
		      break;
		    }
		    break;
			case EAST:
		    switch (pc.getSide()) {
		    case EAST:
		      psa.assignRight(0, true);
		      break;
		    case SOUTH:
		      psa.assignBottom(0, true);
		      psa.assignRight(0, true);
		      break;
		    case WEST:
		      psa.assignLeft(0, true);
		      break;
		    default:
		      break;
		    }
		    break;
			case SOUTH:
		    switch (pc.getSide()) {
		    case NORTH:
		      psa.assignTop(0, true);
		      psa.assignLeft(1, true);
		      break;
		    case SOUTH:
		      psa.assignBottom(0, true);
		      psa.assignRight(1, true);
		      break;
		    case WEST:
		      psa.assignLeft(1, true);
		      break;
		    default:
		      psa.assignRight(1, true);
		      break;
		    }
		    break;
			case WEST:
		    switch (pc.getSide()) {
		    case NORTH:
		      psa.assignTop(0, true);
		      break;
		    case EAST:
		      psa.assignRight(0, true);
		      psa.assignTop(0, true);
		      break;
		    case SOUTH:
		      psa.assignBottom(0, true);
		      break;
		    default:
		      break;
		    }
		    break;

			default:
				break;
		}
		
		// Called after all side assignments so the shape resolves with every assigned side.
		subtreeShape.resolve();
	}
	
  /**
	 * Returns how the root node of the subtree is aligned. 
	 */
	public RootAlignment getRootAlignment() {
		return rootAlignment;
	}
	
	/**
   * Specifies how the root node of the subtree is aligned. 
   */
	public void setRootAlignment(RootAlignment rootAlignment) {
		this.rootAlignment = rootAlignment;
	}

  /**
   * Returns a data provider that maps every node to 0.
   */
  private static final class ZeroRowIndexProvider extends DataProviderAdapter {
    @Override
    public int getInt( Object graphElement) {
      return 0;
    }
	}
  
  /**
   * Implementation of the comparator that is used when creating a layout from a given sketch at the children of a
   * node.
   * The returned comparator will sort the child-subtrees concerning their row, and concerning their x position within a
   * row.
   */
  private static final class RowXComparator implements Comparator<Object> {
    private final GridNodePlacer placer;

    /**
     * Instantiate the comparator. The placer instance is needed to provide access to its matrix.
     */
    public RowXComparator(GridNodePlacer placer) {
      this.placer = placer;
		}

		/**
     * Compares two edges according to the row index of their target node. If the row indices are equal the comparison
     * will be done based on the x position. Note that the given arguments must implement the interface
     * {@link Edge}.
     */
    @Override
    public final int compare( Object obj1, Object obj2) {
      Node node1 = ((Edge) obj1).target();
      Node node2 = ((Edge) obj2).target();
			
      Graph graph = node1.getGraph();
			// Uses the same fallback as placeSubtree, so sketch ordering and placement agree on
			// which row a child is in.
			IDataProvider rowIndexProvider = graph.getDataProvider(ROW_INDEX_DPKEY);
			if (rowIndexProvider == null) {
				rowIndexProvider = new ZeroRowIndexProvider();
			}
      
      int rowIndex1 = rowIndexProvider.getInt(node1);
      int rowIndex2 = rowIndexProvider.getInt(node2);
			
      if (rowIndex1 == rowIndex2) {
        LayoutGraph layoutGraph = (LayoutGraph)graph;
        // sort according to the x positions of the nodes
				layoutGraph.getNodeLayout(node1);
				layoutGraph.getNodeLayout(node2);
        // Positions are translated through the placer's matrix so x is compared in the rotated
        // frame the rows are laid out in.
        YPoint p1 = translatePoint(placer.matrix, new YPoint(layoutGraph.getX(node1), layoutGraph.getY(node1)));
        YPoint p2 = translatePoint(placer.matrix, new YPoint(layoutGraph.getX(node2), layoutGraph.getY(node2)));
        return Double.compare(p1.x, p2.x);
      }
			
      // Different rows order the lower row index first.
      return rowIndex1 < rowIndex2 ? -1 : 1;
		}
	}
  
  /**
   * Comparator that sorts the outgoing edges of a node according to the row indices of their target nodes.
   */
  private static final class RowIndexComparator implements Comparator<Object> {
    private final IDataProvider provider;

    /**
     * Initializes a new comparator instance that is able to compare the target nodes of two edges based on the row
     * indices returned by the given provider.
     * @param provider A provider that will return integer values for given nodes.
		 */
    public RowIndexComparator(IDataProvider provider) {
      this.provider = provider;
		}

		/**
     * Compares two edges according to the return values of the provider implementation given on construction. Note
     * that the given arguments must implement the interface {@link Edge}.
     */
    @Override
    public final int compare( Object obj1, Object obj2) {
      Node node1 = ((Edge) obj1).target();
      Node node2 = ((Edge) obj2).target();

      int i1 = provider.getInt(node1);
      int i2 = provider.getInt(node2);

      // Equal rows compare as equal, so the sort alone does not reorder children within a row.
      if ( i1 == i2 ) {
        return 0;
      } else {
        return i1 < i2 ? -1 : 1;
      }
		}
	}
}
