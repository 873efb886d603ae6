/*
 * Runs a core layouter on a graph whose nodes are assigned to partition grid cells, then writes
 * the computed grid geometry back. doLayout saves the original grid and cell providers, decides
 * which group nodes keep group status, and wraps the cell lookup. buildRotatedGrid then registers
 * a rotated, possibly mirrored copy of the grid, with rows and columns swapped for left-to-right
 * and right-to-left. Spanning group nodes are hidden, each used column becomes a swim lane with
 * neighbouring unused columns folded in, and the core layout runs. Afterwards lane positions
 * become column positions, spanning groups are sized over their cells, applyGridPositions copies
 * the geometry into the original rows and columns, and every replaced provider is restored. The
 * fields carry state between these steps, so the private methods only work in the order doLayout
 * calls them.
 */
package com.syvoto.yfiles.layout.hierarchic.incremental;

import com.syvoto.yfiles.algorithms.Comparators;
import com.syvoto.yfiles.algorithms.DataProviderAdapter;
import com.syvoto.yfiles.algorithms.DataProviders;
import com.syvoto.yfiles.algorithms.Edge;
import com.syvoto.yfiles.algorithms.GraphHider;
import com.syvoto.yfiles.algorithms.ICursor;
import com.syvoto.yfiles.algorithms.IDataProvider;
import com.syvoto.yfiles.algorithms.IEdgeCursor;
import com.syvoto.yfiles.algorithms.INodeCursor;
import com.syvoto.yfiles.algorithms.INodeMap;
import com.syvoto.yfiles.algorithms.Maps;
import com.syvoto.yfiles.algorithms.Node;
import com.syvoto.yfiles.algorithms.NodeList;
import com.syvoto.yfiles.algorithms.YList;
import com.syvoto.yfiles.layout.AbstractLayoutStage;
import com.syvoto.yfiles.layout.GraphGrouping;
import com.syvoto.yfiles.layout.GroupingKeys;
import com.syvoto.yfiles.layout.ILayouter;
import com.syvoto.yfiles.layout.LayoutGraph;
import com.syvoto.yfiles.layout.LayoutOrientation;
import com.syvoto.yfiles.layout.LayoutTool;
import com.syvoto.yfiles.layout.hierarchic.IncrementalHierarchicLayouter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;

/** Layout stage that maps the partition grid of the graph to the orientation of the core layouter,
 *  assigns swim lanes to the grid columns and writes the computed column and row positions
 *  back to the original partition grid.
 *  <p>
 *      Spanning group nodes are hidden during the core layout and afterwards placed over the cells they span.
 *  </p>
 */
public class PartitionGridLayoutStage extends AbstractLayoutStage
{
  /**
   * Alias for the hierarchic layouter's lane key; assignSwimLanes registers its node-to-lane map
   * under it for the duration of the core layout.
   */
  private static final Object swimLaneDescriptorKey = IncrementalHierarchicLayouter.SWIMLANE_DESCRIPTOR_DPKEY;
  /**
   * Maps column descriptors to the swim lane descriptor created for them.
   */
  private HashMap swimLanes;
  /**
   * The swim lane provider that was registered before the layout.
   */
  private IDataProvider previousSwimLaneProvider;
  /**
   * This field maps swim lane descriptors to the list of columns placed at the left of the lane.
   */
  private HashMap swimLaneColumns;
  /**
   * The list of columns that appear after the last lane in the current layout (layout direction). 
   */
  private YList remainingSwimLaneColumns;
  /**
   * The last column belonging to a lane in layout direction.
   */
  private ColumnDescriptor lastSwimLaneColumn;

  /**
   * The partition grid provider registered before the layout.
   */
  private IDataProvider oldGrid;
  /**
   * The old partition cell provider holding the mapping from nodes to their grid cells.
   */
  private IDataProvider oldCells;

  /**
   * The layout orientation has to be stored during the layout process in order to be able to reinsert
   * the found coordinates into the partition grid.
   */
  private byte layoutOrientation = (byte)LayoutOrientation.TOP_TO_BOTTOM.value();

  /**
   * Whether the partition grid is mirrored.
   */
  private boolean layoutMirrored = false;

  /**
   * The mapping of the source row descriptors to the descriptors of the rotated grid.
   */
  private HashMap rowMap;
  /**
   * The mapping of the source column descriptors to the descriptors of the rotated grid.
   */
  private HashMap columnMap;

  /**
   * Reports true when no core layouter is set; otherwise the core layouter's own answer is
   * returned unchanged.
   */
  public boolean canLayout( LayoutGraph graph )
  {
    ILayouter coreLayouter = getCoreLayouter();
    return coreLayouter == null || coreLayouter.canLayout(graph);
  }

  // true for group nodes whose children are all spanning group nodes
  private static final boolean isSpanningGroup(Node group, GraphGrouping grouping, IDataProvider partitionCellProvider) {
    // A non-group node never qualifies. A group qualifies only if each child is a group node with
    // a spanning cell; the first plain child, or child group without a spanning cell, ends the
    // walk with false. A group without children qualifies because the loop never runs. With no
    // cell provider every child reads no cell, so only childless groups qualify.
    if (!grouping.isGroupNode(group)) {
      return false;
    } else {
      INodeCursor innerChildren =  grouping.getChildren(group).nodes();
            
      while (innerChildren.ok()) {
        Node child = innerChildren.node();
        PartitionCellId cell = partitionCellProvider == null ? null : (PartitionCellId)partitionCellProvider.get(child);        
        if (grouping.isGroupNode(child)) {
          if (cell != null && cell.isSpanning()) {
            innerChildren.next();
          } else {
            return false;
          }
        } else {
          return false;
        }
      }
      return true;
    }    
  }


  
                  
  /**
   * Without a partition grid the graph goes straight to the core layouter, and nothing is replaced
   * or restored.
   */
  public void doLayout( LayoutGraph graph )
  {
    PartitionGrid grids = PartitionGrid.getPartitionGrid(graph);

    if (grids == null) {
      getCoreLayouter().doLayout(graph);
      return;
    }

    // Both originals are kept in fields: PartitionCellProvider reads oldCells during the layout,
    // applyGridPositions reads oldGrid, and both are re-registered at the end in place of the
    // rotated grid and cells.
    oldGrid = graph.getDataProvider(PartitionGrid.PARTITION_GRID_DPKEY);
    oldCells = graph.getDataProvider(PartitionGrid.PARTITION_CELL_DPKEY);

    // Stays true until a node left unmarked by the loop below turns out to have a cell; if it
    // stays true, such nodes later read the fallback cell (0, 0) from PartitionCellProvider.
    boolean layoutAll = true;
    
    //construct the partition cell provider and grid
    IDataProvider partitionCellProvider = graph.getDataProvider(PartitionGrid.PARTITION_CELL_DPKEY);
    // Kept so the group marker provider, replaced below by the excluded-node map, can be restored
    // or removed at the end.
    IDataProvider groupProvider = graph.getDataProvider(GroupingKeys.GROUP_DPKEY);
  
    GraphGrouping grouping = new GraphGrouping(graph);
    // Boolean node map registered below under the group key, so afterwards only the nodes set true
    // here are still seen as group nodes by later steps and by the core layouter.
    INodeMap excludedNodes = Maps.createHashedNodeMap();

    // exclude spanning groups and groups with other than spanning group children from the layout
    for (INodeCursor nc = graph.getNodeCursor(); nc.ok(); nc.next() ) {
      Node node = nc.node();
      PartitionCellId cell = partitionCellProvider == null ? null : (PartitionCellId)partitionCellProvider.get(node);
      // Set true for a group with a spanning cell, and for a group with any child that is not a
      // spanning group. Only a non-spanning group whose children are all spanning groups, or which
      // has no children, stays unmarked. Example: a group containing one plain node is marked,
      // whatever its own cell.
      if (grouping.isGroupNode(node)
              && cell != null && cell.isSpanning()              
              || grouping.isGroupNode(node)
                 && !isSpanningGroup(node, grouping, partitionCellProvider)) {
        excludedNodes.setBool(node, true);
      } else if (cell != null){
        // An unmarked node with a cell means cells were assigned, so no fallback cell will be
        // used.
        layoutAll = false;
      }       
    }
    // Released before the group provider is swapped on the next line, since this grouping was
    // built while the original provider was registered.
    grouping.dispose();
    graph.addDataProvider(GroupingKeys.GROUP_DPKEY, excludedNodes);
    

    // Only a non-empty graph gets order optimization and the wrapping cell provider; an empty
    // graph keeps its original cell provider, which buildRotatedGrid reads but never queries
    // because there are no nodes.
    if (!graph.isEmpty()) {
      // order the rows and columns of the grid
      if (grids.isColumnOrderOptimizationEnabled()) {
        // Both optimizations run on the original grid before buildRotatedGrid copies it, and while
        // the original cell provider is still registered.
        grids.optimizeColumnOrder(graph);
      }
      if (grids.isRowOrderOptimizationEnabled()) {
        grids.optimizeRowOrder(graph);
      }

      // fallback cell if no remaining node has a cell
      PartitionCellId fallback = null;
      if(layoutAll) {
        // Example: if no unmarked node has a cell, each of them reads cell (0, 0) from the
        // wrapper, placing all of them in the first row and column.
        fallback = grids.createCellId(0, 0);
      }
      // use a wrapping provider that returns no cell for excluded nodes
      partitionCellProvider = new PartitionCellProvider(this, excludedNodes, fallback);
      // From here on cell lookups go through the wrapper, which reads the saved oldCells, hides
      // non-spanning cells of marked nodes, and hands out the fallback for nodes without a cell.
      graph.addDataProvider(PartitionGrid.PARTITION_CELL_DPKEY, partitionCellProvider);
    }

    // Registers the rotated grid and cells under the grid keys; the returned grid is the one swim
    // lanes and positions are computed on.
    PartitionGrid newGrid = buildRotatedGrid(graph, grids);

    // remember the parent node id provider to restore it afterwards
    IDataProvider gridPositionProvider = graph.getDataProvider(GroupingKeys.PARENT_NODE_ID_DPKEY);

    // hide the spanning group nodes
    NodeList spanningNodeMasks = collectSpanningNodes(graph);
    // collectSpanningNodes has just replaced the parent node id provider, which is why the
    // previous one was saved first. Hiding the spanning groups also takes their edges out of the
    // graph, so the core layouter neither places nor routes them.
    GraphHider hider = new GraphHider(graph);
    hider.hide(spanningNodeMasks);
    
    // With at least one visible node the core layouter runs with swim lanes built from the rotated
    // grid's columns, and lane positions are turned back into column positions. If every node is
    // hidden, columns and rows are simply stacked at their minimum sizes.
    if(graph.nodeCount() > 0){
      assignSwimLanes(newGrid, graph);
      getCoreLayouter().doLayout(graph);
      assignLanePositions(graph);
    } else{
      computeGridPositions(newGrid);
    }
        
    // Brings the spanning groups and their edges back before they are placed over their cells.
    hider.unhideAll();

    //restore and update spanning nodes
    IDataProvider partitionCells = graph.getDataProvider(PartitionGrid.PARTITION_CELL_DPKEY);    
    for (INodeCursor nc = spanningNodeMasks.nodes(); nc.ok(); nc.next()) {
      Node node = nc.node();
      // This is the rotated cell provider, so the pairs name rotated descriptors whose computed
      // positions are in the coordinates of the finished layout.
      PartitionCellId cell = (PartitionCellId)partitionCells.get(node);

      // Bounding box over all spanned cells. Example: spanned columns at 0 width 100 and at 100
      // width 50, one row at 20 height 30: x runs 0 to 150, y 20 to 50, so the node gets size 150
      // by 30 at (0, 20).
      double minX = Double.MAX_VALUE;
      double minY = Double.MAX_VALUE;
      double maxX = -Double.MAX_VALUE;
      double maxY = -Double.MAX_VALUE;
      
      for (Iterator cellIter = cell.getCells().iterator(); cellIter.hasNext(); ) {
        PartitionCellId.Pair pair = (PartitionCellId.Pair)cellIter.next();

        ColumnDescriptor col = pair.getColumn();
        minX = Math.min(minX, col.getComputedPosition());
        maxX = Math.max(maxX, col.getComputedPosition() + col.getComputedWidth());

        
        RowDescriptor row = pair.getRow();
        minY = Math.min(minY, row.getComputedPosition());
        maxY = Math.max(maxY, row.getComputedPosition() + row.getComputedHeight());        
      }
      graph.setSize(node, maxX - minX, maxY - minY);
      graph.setLocation(node, minX, minY);           
    } 

    
    // reset the edges of the spanning nodes
    for (INodeCursor nc = spanningNodeMasks.nodes(); nc.ok(); nc.next()) {
      // These edges were hidden during the core layout, so their paths were never computed for the
      // new node boxes.
      Node newNode = nc.node();
      Node node = newNode;
      //reset path of edge to straight line
      for (IEdgeCursor ec = node.getEdgeCursor(); ec.ok(); ec.next()) {
        Edge edge = ec.edge();
        LayoutTool.resetPath(graph, edge);
      }  
    }
   
    // Must follow the core layout and the spanning node placement; it reads columnMap and rowMap
    // built by buildRotatedGrid.
    applyGridPositions(graph);

    //now restore the parent node id provider
    if (gridPositionProvider != null) {
      graph.addDataProvider(GroupingKeys.PARENT_NODE_ID_DPKEY, gridPositionProvider);
    } else {
      if (graph.getDataProvider(GroupingKeys.PARENT_NODE_ID_DPKEY) != null) {
        graph.removeDataProvider(GroupingKeys.PARENT_NODE_ID_DPKEY);
      }
    }

    //and restore group information provider
    if (groupProvider != null) {
      graph.addDataProvider(GroupingKeys.GROUP_DPKEY, groupProvider);
    } else{
      graph.removeDataProvider(GroupingKeys.GROUP_DPKEY);
    }
    
    // Replaces the rotated cell and grid providers with the originals saved at the start.
    graph.addDataProvider(PartitionGrid.PARTITION_CELL_DPKEY, oldCells);
    graph.addDataProvider(PartitionGrid.PARTITION_GRID_DPKEY, oldGrid);
  }


  /**
   * Copies computed positions and sizes from the rotated descriptors into the original grid
   * through columnMap and rowMap. For top-to-bottom and bottom-to-top, columns read columns and
   * rows read rows; for left-to-right and right-to-left, original columns read rotated rows and
   * original rows read rotated columns, so width and height trade places. Depending on orientation
   * and mirroring a position comes from the rotated descriptor's start or its far edge, position
   * plus size. Any other orientation value writes nothing.
   */
  private final void applyGridPositions(LayoutGraph graph) {
    PartitionGrid orgGrid = (PartitionGrid) oldGrid.get(graph);
    if (this.layoutOrientation == (byte) LayoutOrientation.TOP_TO_BOTTOM.value()) {
      for (ICursor cc = orgGrid.getColumns().cursor(); cc.ok(); cc.next()) {
        ColumnDescriptor orgColumn = (ColumnDescriptor) cc.current();
        ColumnDescriptor column = (ColumnDescriptor) columnMap.get(orgColumn);
        if(this.layoutMirrored){
          orgColumn.setComputedPosition(column.getComputedPosition() + column.getComputedWidth());
        } else{
          orgColumn.setComputedPosition(column.getComputedPosition());
        }
        orgColumn.setComputedWidth(column.getComputedWidth());
      }

      for (ICursor rc = orgGrid.getRows().cursor(); rc.ok(); rc.next()) {
        RowDescriptor orgRow = (RowDescriptor) rc.current();
        RowDescriptor row = (RowDescriptor) rowMap.get(orgRow);
        orgRow.setComputedPosition(row.getComputedPosition());
        orgRow.setComputedHeight(row.getComputedHeight());
      }
    } else if (this.layoutOrientation == (byte) LayoutOrientation.LEFT_TO_RIGHT.value()) {
      for (ICursor cc = orgGrid.getColumns().cursor(); cc.ok(); cc.next()) {
        ColumnDescriptor orgColumn = (ColumnDescriptor) cc.current();
        RowDescriptor row = (RowDescriptor) columnMap.get(orgColumn);
        // Example: a rotated row at 50 with height 30 gives the original column position 50 and
        // width 30.
        orgColumn.setComputedPosition(row.getComputedPosition());
        orgColumn.setComputedWidth(row.getComputedHeight());
      }

      for (ICursor rc = orgGrid.getRows().cursor(); rc.ok(); rc.next()) {
        RowDescriptor orgRow = (RowDescriptor) rc.current();
        ColumnDescriptor column = (ColumnDescriptor) rowMap.get(orgRow);
        // Example: a rotated column at 10 with width 40 gives the original row height 40 and
        // position 10 when mirrored, or 50, its far edge, when not.
        if(this.layoutMirrored){
          orgRow.setComputedPosition(column.getComputedPosition());
        } else{
          orgRow.setComputedPosition(column.getComputedPosition() + column.getComputedWidth());
        }
        orgRow.setComputedHeight(column.getComputedWidth());
      }
    } else if (this.layoutOrientation == (byte) LayoutOrientation.RIGHT_TO_LEFT.value()) {
      for (ICursor cc = orgGrid.getColumns().cursor(); cc.ok(); cc.next()) {
        ColumnDescriptor orgColumn = (ColumnDescriptor) cc.current();
        RowDescriptor row = (RowDescriptor) columnMap.get(orgColumn);
        // The far edge is used whether mirrored or not: a rotated row at 50 with height 30 gives
        // position 80 and width 30.
        orgColumn.setComputedPosition(row.getComputedPosition() + row.getComputedHeight());
        orgColumn.setComputedWidth(row.getComputedHeight());
      }

      for (ICursor rc = orgGrid.getRows().cursor(); rc.ok(); rc.next()) {
        RowDescriptor orgRow = (RowDescriptor) rc.current();
        ColumnDescriptor column = (ColumnDescriptor) rowMap.get(orgRow);
        if(this.layoutMirrored){
          orgRow.setComputedPosition(column.getComputedPosition() + column.getComputedWidth());
        } else{
          orgRow.setComputedPosition(column.getComputedPosition());
        }
        orgRow.setComputedHeight(column.getComputedWidth());
      }
    } else if (this.layoutOrientation == (byte) LayoutOrientation.BOTTOM_TO_TOP.value()) {
      for (ICursor cc = orgGrid.getColumns().cursor(); cc.ok(); cc.next()) {
        ColumnDescriptor orgColumn = (ColumnDescriptor) cc.current();
        ColumnDescriptor column = (ColumnDescriptor) columnMap.get(orgColumn);
        if(this.layoutMirrored){
          orgColumn.setComputedPosition(column.getComputedPosition());
        } else{
          orgColumn.setComputedPosition(column.getComputedPosition() + column.getComputedWidth());
        }
        orgColumn.setComputedWidth(column.getComputedWidth());
      }

      for (ICursor rc = orgGrid.getRows().cursor(); rc.ok(); rc.next()) {
        RowDescriptor orgRow = (RowDescriptor) rc.current();
        RowDescriptor row = (RowDescriptor) rowMap.get(orgRow);
        // Rows take the far edge in this orientation whether mirrored or not: a rotated row at 20
        // with height 30 gives position 50.
        orgRow.setComputedPosition(row.getComputedPosition() + row.getComputedHeight());
        orgRow.setComputedHeight(row.getComputedHeight());
      }
    }
  }



  // assigns the computed swim lane positions to the columns of the grid
  private final void assignLanePositions(LayoutGraph graph) {
    // Reads the grid now registered, which is the rotated one from buildRotatedGrid, so it sees
    // the same columns the lanes were built from. Nothing happens if no grid is registered.
    PartitionGrid grid = PartitionGrid.getPartitionGrid(graph);
    if (grid == null) {
      return;
    }

    // Drops the lane map from assignSwimLanes and puts back the lane provider registered before
    // it, if any.
    graph.removeDataProvider(swimLaneDescriptorKey);
    if(this.previousSwimLaneProvider != null){
      graph.addDataProvider(swimLaneDescriptorKey, this.previousSwimLaneProvider);
    }

    YList columns = grid.getColumns();
    if (columns != null) {
      // assign lanes to columns
      for (Iterator columnIter = columns.iterator(); columnIter.hasNext();) {
        ColumnDescriptor column = (ColumnDescriptor) columnIter.next();

        // Only columns that started a lane are keys of swimLanes; columns folded into a lane are
        // positioned through that lane's entry.
        SwimLaneDescriptor swimLane = (SwimLaneDescriptor) swimLanes.get(column);

        if (swimLane != null) {
          //still a swim lane column
          Double leftInset = new Double(swimLane.getComputedLanePosition());
          double columnPosition = leftInset.doubleValue();
          double overallWidth = 0;

          // lane columns are left aligned but not resized,
          // i.e. the width is the minimum width
          YList theseColumns = (YList) swimLaneColumns.get(swimLane);
          // Example: a lane at 100 with width 120 and one folded column c0 of minimum width 20: c0
          // gets position 100 and width 20, and the lane's own column gets position 120 and width
          // 100.
          if (theseColumns != null) {
            for (ICursor cc = theseColumns.cursor(); cc.ok(); cc.next()) {
              ColumnDescriptor col = (ColumnDescriptor) cc.current();
              col.setComputedPosition(columnPosition);
              col.setComputedWidth(col.getMinimumWidth());
              overallWidth += col.getComputedWidth();
              columnPosition += col.getComputedWidth();
            }
          }

          column.setComputedPosition(columnPosition);
          column.setComputedWidth(swimLane.getComputedLaneWidth() - overallWidth);
        }
      }

      // also layout columns that are inserted at the right
      // (in layout orientation terms) after the last lane
      if (remainingSwimLaneColumns != null) {
        // start from right border
        double x = lastSwimLaneColumn.getComputedPosition() + lastSwimLaneColumn.getComputedWidth();
        // Reversed in place so columns are laid inward one by one. Example: the last lane column
        // at 120 width 100 ends at 220; trailing c2 (minimum 10) and c3 (minimum 15) become c3 at
        // 205 width 15, then c2 at 195 width 10, and the lane column shrinks to 195 minus 120,
        // that is 75.
        remainingSwimLaneColumns.reverse();
        for (ICursor rcc = remainingSwimLaneColumns.cursor(); rcc.ok(); rcc.next()) {
          ColumnDescriptor col = (ColumnDescriptor) rcc.current();
          x -= col.getMinimumWidth();
          col.setComputedPosition(x);
          col.setComputedWidth(col.getMinimumWidth());
        }
        // the rightmost gets all the remaining space
        lastSwimLaneColumn.setComputedWidth(x - lastSwimLaneColumn.getComputedPosition());
      }
    }

  }

  // places the columns and rows next to each other with their minimum sizes
  private final void computeGridPositions( PartitionGrid grid ) {

    // Used when no node is visible, so no core layout ran: columns are laid left to right from 0
    // and rows top to bottom from 0, each at its minimum size. Example: columns of minimum width
    // 30 and 40 get positions 0 and 30.
    double offset = 0;
    for (int i = 0; i < grid.getColumns().size(); i++) {
      ColumnDescriptor column = grid.getColumn(i);
      column.setComputedPosition(offset);
      column.setComputedWidth(column.getMinimumWidth());
      offset += column.getComputedWidth();
    }

    offset = 0;
    for (int j = 0; j < grid.getRows().size(); j++) {
      RowDescriptor row = grid.getRow(j);
      row.setComputedPosition(offset);
      row.setComputedHeight(row.getMinimumHeight());
      offset += row.getComputedHeight();
    }
  }

  /**
   * Returns the group nodes with a spanning cell, which doLayout hides and later sizes over their
   * cells. For every other node it registers a parent id map that skips spanning ancestors: the
   * walk climbs until an ancestor without a spanning cell is found and stores that ancestor's node
   * id, or the ancestor itself if it has no id, or null past the top. Nothing is collected or
   * registered unless the graph counts as grouped and a cell provider exists.
   */
  private final NodeList collectSpanningNodes(LayoutGraph graph) {
    NodeList spanningNodes = new NodeList();
    if (GraphGrouping.isGrouped(graph)) {
      IDataProvider nodeMap = graph.getDataProvider(GroupingKeys.NODE_ID_DPKEY);
      IDataProvider partitionCellProvider = graph.getDataProvider(PartitionGrid.PARTITION_CELL_DPKEY);
      GraphGrouping grouping;

      if (partitionCellProvider != null) {
        grouping = new GraphGrouping(graph);
        INodeMap parentIds =Maps.createHashedNodeMap();

        for (INodeCursor nc = graph.getNodeCursor(); nc.ok(); nc.next()) {
          Node node = nc.node();
          PartitionCellId cell = (PartitionCellId) partitionCellProvider.get(node);

          if (grouping.isGroupNode(node)
              && cell != null && cell.isSpanning()) {
            spanningNodes.add(node);
          } else {
            Node parent = grouping.getParent(node);
            // Example: a node inside spanning group S, which sits inside plain group G: S is
            // skipped and the map names G, so once S is hidden the node still has G as its parent.
            cell = (parent == null) ? null : (PartitionCellId) partitionCellProvider.get(parent);
            while (cell != null && cell.isSpanning()) {
              parent = grouping.getParent(parent);
              cell = (parent == null) ? null : (PartitionCellId) partitionCellProvider.get(parent);
            }

            // use the node id of the first non-spanning ancestor if there is one
            Object parentId = parent;
            if (nodeMap != null && parent != null && nodeMap.get(parent) != null) {
              parentId = nodeMap.get(parent);
            }
            parentIds.set(node, parentId);
          }
        }
        grouping.dispose();
        graph.addDataProvider(GroupingKeys.PARENT_NODE_ID_DPKEY, parentIds);
      }
    }
    return spanningNodes;
  }  
  
  /**
   * Builds one swim lane per used column of the rotated grid and registers a node-to-lane map
   * under the lane key for the core layouter. A column counts as used when a visible node has a
   * non-spanning cell in it. Unused columns before a used one widen that column's lane on its
   * left; trailing unused columns widen the last lane on its right. The lane fields keep the
   * result for assignLanePositions.
   */
  private final void assignSwimLanes( PartitionGrid grid, LayoutGraph graph ) {
    swimLanes = new HashMap();
    swimLaneColumns = new HashMap();
    SwimLaneFactory swimLaneFactory = new SwimLaneFactory();

    remainingSwimLaneColumns = null;

    // columns that contain non-spanning nodes
    HashSet spanningColumns = new HashSet();
    spanningColumns.add(null);

    IDataProvider partitionCells = graph.getDataProvider(PartitionGrid.PARTITION_CELL_DPKEY);

    for (INodeCursor nc = graph.getNodeCursor(); nc.ok(); nc.next()) {
      Node node = nc.node();
      PartitionCellId cell = (PartitionCellId) partitionCells.get(node);
      if (cell != null && !cell.isSpanning()) {
        spanningColumns.add(cell.getColumn());
      }
    }

    YList columns = grid.getColumns();
    if (columns != null && !columns.isEmpty()) {
      // Sorts the grid's own column list in place, so the walk below, and with it the lane
      // indices, follow the sorted order.
      Comparators.sort(columns, null);

      // compute the lanes
      for (Iterator columnIter = columns.iterator(); columnIter.hasNext(); ) {
        
        // for each lane
        double left = 0;
        
        // collect the unused columns before the next used one
        ColumnDescriptor column = (ColumnDescriptor) columnIter.next();
        YList theseColumns = new YList();
        // Example with c0 unused (minimum 20), c1 used (50), c2 unused (10), c3 unused (15): the
        // first pass collects c0 with left 20 and stops at c1; the second collects c2 and c3 with
        // left 25 and then runs out of columns.
        while (!spanningColumns.contains(column)) {
          left += column.getMinimumWidth();
          theseColumns.add(column);
          if (!columnIter.hasNext()) {
            break;
          }
          column = (ColumnDescriptor) columnIter.next();
        }
        
        // a used column starts a new lane
        if (spanningColumns.contains(column)) {
          // add a new lane with the collected columns at its left
          SwimLaneDescriptor swimLane = swimLaneFactory.addLane(column);

          // Continuing the example: the lane for c1 gets minimum width 50 plus 20, that is 70, its
          // left inset grows by 20, and c0 is recorded as its left column.
          swimLane.setLeftLaneInset(swimLane.getLeftLaneInset() + left);
          swimLane.setMinimumLaneWidth(swimLane.getMinimumLaneWidth() + left);

          swimLaneColumns.put(swimLane, theseColumns);
          swimLanes.put(column, swimLane);
          lastSwimLaneColumn = column;
        }
        else {
          // collect any remaining trailing columns
          remainingSwimLaneColumns = theseColumns;

          // add the space to the last lane
          SwimLaneDescriptor swimLane = (SwimLaneDescriptor) swimLanes.get(lastSwimLaneColumn);
          // Reached only when the columns ran out on unused ones. In the example c2 and c3 become
          // the trailing columns, and the c1 lane's right inset and minimum width grow by 25, to
          // 95.
          swimLane.setRightLaneInset(swimLane.getRightLaneInset() + left);
          swimLane.setMinimumLaneWidth(swimLane.getMinimumLaneWidth() + left);
        }
        
      }
      
      // assign swim lanes to helper provider
      INodeMap theSwimLaneMap = Maps.createHashedNodeMap();
      
      // Each visible node with a non-spanning cell gets the lane of its column; nodes with a
      // spanning cell or none get no entry.
      for (INodeCursor nc = graph.getNodeCursor(); nc.ok(); nc.next()) {
        Node node = nc.node();
        PartitionCellId cell = (PartitionCellId) partitionCells.get(node);

        if (cell != null && !cell.isSpanning()) {
          theSwimLaneMap.set(node, (SwimLaneDescriptor) swimLanes.get(cell.getColumn()));
        }

      }
      
      // The previous lane provider is kept so assignLanePositions can put it back after the core
      // layout.
      previousSwimLaneProvider = graph.getDataProvider(swimLaneDescriptorKey);
      graph.addDataProvider(swimLaneDescriptorKey, theSwimLaneMap);
    }
  }

  // Creates a grid in the orientation of the core layouter, maps the descriptors and cells of the given grid
  // to it and registers the new cells and grid at the graph.
  private final PartitionGrid buildRotatedGrid( LayoutGraph graph, PartitionGrid oldgrid ) {
    //store the layout orientation in order to be able to write the positions back afterwards

    // find the current orientation of the grid
    this.layoutOrientation = oldgrid.getLayoutOrientation();

    // find the current mirroring of the grid
    this.layoutMirrored = oldgrid.isLayoutMirrored();

    // Records orientation and mirroring, builds the new grid, and copies index fixing, minimum
    // size, insets and tightness onto each descriptor's counterpart, storing old-to-new pairs in
    // columnMap and rowMap for applyGridPositions. Cells are then translated node by node through
    // those maps. For left-to-right and right-to-left each old column becomes a row and each old
    // row a column, so minimum widths become heights and left or right insets become top or bottom
    // ones. Whether an index is reversed, with its insets swapped, depends on orientation and
    // mirroring.
    rowMap = new HashMap();
    columnMap = new HashMap();

    final IDataProvider cells = graph.getDataProvider(PartitionGrid.PARTITION_CELL_DPKEY);

    INodeMap rotatedCellProvider = null;
    PartitionGrid rotatedGrid = null;

    rotatedCellProvider = Maps.createHashedNodeMap();

    if (layoutOrientation == (byte) LayoutOrientation.TOP_TO_BOTTOM.value()) {
      // Top-to-bottom keeps the grid's shape; mirroring reverses column order and swaps left and
      // right insets. Example with 4 columns, mirrored: column 0 maps to rotated column 3 and its
      // left inset becomes the right inset.
      int maxColumnIndex = oldgrid.getColumns().size() - 1;

      rotatedGrid = new PartitionGrid(oldgrid.getRows().size(), oldgrid.getColumns().size());

      //now map column descriptors to column descriptors
      for (ICursor cc = oldgrid.getColumns().cursor(); cc.ok(); cc.next()) {
        ColumnDescriptor column = (ColumnDescriptor) cc.current();
        ColumnDescriptor rotatedRow;
        if(this.layoutMirrored){
          rotatedRow= rotatedGrid.getColumn(maxColumnIndex - column.getIndex());
          rotatedRow.setRightInset(column.getLeftInset());
          rotatedRow.setLeftInset(column.getRightInset());
        } else{
           rotatedRow = rotatedGrid.getColumn(column.getIndex());
           rotatedRow.setRightInset(column.getRightInset());
           rotatedRow.setLeftInset(column.getLeftInset());
        }
        rotatedRow.setIndexFixed(column.isIndexFixed());
        rotatedRow.setMinimumWidth(column.getMinimumWidth());
        rotatedRow.setTightness(column.getTightness());
      
        columnMap.put(column, rotatedRow);
      }

      //now map row descriptors to row descriptors
      for (ICursor rc = oldgrid.getRows().cursor(); rc.ok(); rc.next()) {
        RowDescriptor row = (RowDescriptor) rc.current();
        RowDescriptor rotatedColumn = rotatedGrid.getRow(row.getIndex());
        rotatedColumn.setIndexFixed(row.isIndexFixed());
        rotatedColumn.setMinimumHeight(row.getMinimumHeight());
        rotatedColumn.setTopInset(row.getTopInset());
        rotatedColumn.setBottomInset(row.getBottomInset());
        rotatedColumn.setTightness(row.getTightness());

        rowMap.put(row, rotatedColumn);
      }

      //now map all cells
      for (INodeCursor nc = graph.getNodeCursor(); nc.ok(); nc.next()) {
        Node node = nc.node();
        PartitionCellId cell = (PartitionCellId) cells.get(node);
        if (cell == null) {
          continue;
        }

        if (cell.isSpanning()) {
          // collect distinct row and column descriptors from cells
          HashSet usedRows = new HashSet();
          YList createdRows = new YList();
          HashSet usedColumns = new HashSet();
          YList createdColumns = new YList();
          // The sets drop repeats while the lists keep first-seen order. Example: pairs (r0,c0),
          // (r0,c1), (r1,c0), (r1,c1) give rows r0', r1' and columns c0', c1', each once.
          for (Iterator cellsIter = cell.getCells().iterator(); cellsIter.hasNext();) {
            PartitionCellId.Pair pair = (PartitionCellId.Pair) cellsIter.next();
            RowDescriptor originalRow = pair.getRow();
            RowDescriptor currentRow = (RowDescriptor) rowMap.get(originalRow);
            if (usedRows.add(currentRow)) {
              createdRows.add(currentRow);
            }

            ColumnDescriptor originalColumn = pair.getColumn();
            ColumnDescriptor currentColumn = (ColumnDescriptor) columnMap.get(originalColumn);
            if (usedColumns.add(currentColumn)) {
              createdColumns.add(currentColumn);
            }
          }

          rotatedCellProvider.set(node, rotatedGrid.createCellSpanId(createdRows, createdColumns));
        } else {
          // A plain cell is rebuilt from the mapped row and column of the old cell.
          rotatedCellProvider.set(node, rotatedGrid.createCellId((RowDescriptor) rowMap.get(cell.getRow()), (ColumnDescriptor) columnMap.get(cell.getColumn())));
        }
      }
    } else if (this.layoutOrientation == (byte) LayoutOrientation.LEFT_TO_RIGHT.value()) {

      // Left-to-right swaps the grid's shape: the new grid has one row per old column and one
      // column per old row.
      rotatedGrid = new PartitionGrid(oldgrid.getColumns().size(), oldgrid.getRows().size());

      //now map column descriptors to row descriptors
      for (ICursor cc = oldgrid.getColumns().cursor(); cc.ok(); cc.next()) {
        ColumnDescriptor column = (ColumnDescriptor) cc.current();
        // Old column i becomes rotated row i, its left inset turning into top and its right inset
        // into bottom.
        RowDescriptor row = rotatedGrid.getRow(column.getIndex());
        row.setIndexFixed(column.isIndexFixed());
        row.setMinimumHeight(column.getMinimumWidth());
        row.setTopInset(column.getLeftInset());
        row.setBottomInset(column.getRightInset());
        row.setTightness(column.getTightness());
        columnMap.put(column, row);
      }

      int maxRowIndex = oldgrid.getRows().size() - 1;
      //now map row descriptors to column descriptors
      for (ICursor rc = oldgrid.getRows().cursor(); rc.ok(); rc.next()) {
        RowDescriptor row = (RowDescriptor) rc.current();
        ColumnDescriptor column;
        // Old rows are reversed unless mirrored. Example with 3 rows: unmirrored, row 0 becomes
        // rotated column 2 with its top inset on the right; mirrored, it stays column 0 with its
        // top inset on the left.
        if(this.layoutMirrored){
          column = rotatedGrid.getColumn(row.getIndex()); 
          column.setRightInset(row.getBottomInset());
          column.setLeftInset(row.getTopInset());
        } else{
          column = rotatedGrid.getColumn(maxRowIndex - row.getIndex());
          column.setRightInset(row.getTopInset());
          column.setLeftInset(row.getBottomInset());
        }
        column.setIndexFixed(row.isIndexFixed());
        column.setMinimumWidth(row.getMinimumHeight());
        column.setTightness(row.getTightness());
        rowMap.put(row, column);
      }

      //now map all cells
      for (INodeCursor nc = graph.getNodeCursor(); nc.ok(); nc.next()) {
        Node node = nc.node();
        PartitionCellId cell = (PartitionCellId) cells.get(node);
        if (cell == null) {
          continue;
        }

        if (cell.isSpanning()) {
          // collect distinct row and column descriptors from cells
          HashSet usedRows = new HashSet();
          YList createdRows = new YList();
          HashSet usedColumns = new HashSet();
          YList createdColumns = new YList();
          for (Iterator cellsIter = cell.getCells().iterator(); cellsIter.hasNext();) {
            PartitionCellId.Pair pair = (PartitionCellId.Pair) cellsIter.next();

            ColumnDescriptor originalColumn = pair.getColumn();
            // Since old columns became rows here, a pair's old column is looked up for the rotated
            // row and its old row for the rotated column.
            RowDescriptor currentRow = (RowDescriptor) columnMap.get(originalColumn);
            if (usedRows.add(currentRow)) {
              createdRows.add(currentRow);
            }

            RowDescriptor originalRow = pair.getRow();
            ColumnDescriptor currentColumn = (ColumnDescriptor) rowMap.get(originalRow);
            if (usedColumns.add(currentColumn)) {
              createdColumns.add(currentColumn);
            }
          }

          rotatedCellProvider.set(node, rotatedGrid.createCellSpanId(createdRows, createdColumns));
        } else {
          rotatedCellProvider.set(node, rotatedGrid.createCellId((RowDescriptor) columnMap.get(cell.getColumn()), 
                                               (ColumnDescriptor) rowMap.get(cell.getRow())));
        }
      }

      // Registers here and returns early; the registration at the end of the method serves only
      // the top-to-bottom and bottom-to-top branches.
      graph.addDataProvider(PartitionGrid.PARTITION_CELL_DPKEY, rotatedCellProvider);
      graph.addDataProvider(PartitionGrid.PARTITION_GRID_DPKEY, DataProviders.createConstantDataProvider(rotatedGrid));

      return rotatedGrid;
    } else if (this.layoutOrientation == (byte) LayoutOrientation.RIGHT_TO_LEFT.value()) {

      rotatedGrid = new PartitionGrid(oldgrid.getColumns().size(), oldgrid.getRows().size());
      int maxColumnIndex = oldgrid.getColumns().size() - 1;

      //now map column descriptors to row descriptors
      for (ICursor cc = oldgrid.getColumns().cursor(); cc.ok(); cc.next()) {
        ColumnDescriptor column = (ColumnDescriptor) cc.current();
        // Right-to-left reverses old columns into rows. Example with 4 columns: column 0 becomes
        // rotated row 3, and its right inset turns into the top inset.
        RowDescriptor row = rotatedGrid.getRow(maxColumnIndex - column.getIndex());
        row.setIndexFixed(column.isIndexFixed());
        row.setMinimumHeight(column.getMinimumWidth());
        row.setTopInset(column.getRightInset());
        row.setBottomInset(column.getLeftInset());
        row.setTightness(column.getTightness());
        columnMap.put(column, row);
      }

      int maxRowIndex = oldgrid.getRows().size() - 1;
      //now map row descriptors to column descriptors
      for (ICursor rc = oldgrid.getRows().cursor(); rc.ok(); rc.next()) {
        RowDescriptor row = (RowDescriptor) rc.current();
        ColumnDescriptor column;
        // Old rows are reversed only when mirrored, the reverse of the left-to-right case.
        if(this.layoutMirrored){
          column = rotatedGrid.getColumn(maxRowIndex - row.getIndex());
          column.setRightInset(row.getTopInset());
          column.setLeftInset(row.getBottomInset());
        } else{
          column = rotatedGrid.getColumn(row.getIndex());
          column.setRightInset(row.getBottomInset());
          column.setLeftInset(row.getTopInset());
        }
        column.setIndexFixed(row.isIndexFixed());
        column.setMinimumWidth(row.getMinimumHeight());
        column.setTightness(row.getTightness());
        rowMap.put(row, column);
      }

      //now map all cells
      for (INodeCursor nc = graph.getNodeCursor(); nc.ok(); nc.next()) {
        Node node = nc.node();
        PartitionCellId cell = (PartitionCellId) cells.get(node);
        if (cell == null) {
          continue;
        }

        if (cell.isSpanning()) {
          // collect distinct row and column descriptors from cells
          HashSet usedRows = new HashSet();
          YList createdRows = new YList();
          HashSet usedColumns = new HashSet();
          YList createdColumns = new YList();
          for (Iterator cellsIter = cell.getCells().iterator(); cellsIter.hasNext();) {
            PartitionCellId.Pair pair = (PartitionCellId.Pair) cellsIter.next();

            ColumnDescriptor originalColumn = pair.getColumn();
            RowDescriptor currentRow = (RowDescriptor) columnMap.get(originalColumn);
            if (usedRows.add(currentRow)) {
              createdRows.add(currentRow);
            }

            RowDescriptor originalRow = pair.getRow();
            ColumnDescriptor currentColumn = (ColumnDescriptor) rowMap.get(originalRow);
            if (usedColumns.add(currentColumn)) {
              createdColumns.add(currentColumn);
            }
          }

          rotatedCellProvider.set(node, rotatedGrid.createCellSpanId(createdRows, createdColumns));
        } else {
          rotatedCellProvider.set(node, rotatedGrid.createCellId((RowDescriptor) columnMap.get(cell.getColumn()), 
                                               (ColumnDescriptor) rowMap.get(cell.getRow())));
        }
      }

      graph.addDataProvider(PartitionGrid.PARTITION_CELL_DPKEY, rotatedCellProvider);
      graph.addDataProvider(PartitionGrid.PARTITION_GRID_DPKEY, DataProviders.createConstantDataProvider(rotatedGrid));

      return rotatedGrid;
    } else if (this.layoutOrientation == (byte) LayoutOrientation.BOTTOM_TO_TOP.value()) {

      rotatedGrid = new PartitionGrid(oldgrid.getRows().size(), oldgrid.getColumns().size());
      int maxColumnIndex = oldgrid.getColumns().size() - 1;

      //now map column descriptors to column descriptors
      for (ICursor cc = oldgrid.getColumns().cursor(); cc.ok(); cc.next()) {
        ColumnDescriptor column = (ColumnDescriptor) cc.current();
        ColumnDescriptor rotatedRow;
        // Bottom-to-top reverses columns unless mirrored, and reverses rows in either case with
        // top and bottom insets swapped. Example with 3 rows: row 0 becomes rotated row 2 and its
        // bottom inset becomes the top inset.
        if(this.layoutMirrored){
          rotatedRow= rotatedGrid.getColumn(column.getIndex());
          rotatedRow.setRightInset(column.getRightInset());
          rotatedRow.setLeftInset(column.getLeftInset());
        } else{
          rotatedRow= rotatedGrid.getColumn(maxColumnIndex - column.getIndex());
          rotatedRow.setRightInset(column.getLeftInset());
          rotatedRow.setLeftInset(column.getRightInset());
        }
        rotatedRow.setIndexFixed(column.isIndexFixed());
        rotatedRow.setMinimumWidth(column.getMinimumWidth());
        rotatedRow.setTightness(column.getTightness());
        
        columnMap.put(column, rotatedRow);
      }

      int maxRowIndex = oldgrid.getRows().size() - 1;
      //now map row descriptors to row descriptors
      for (ICursor rc = oldgrid.getRows().cursor(); rc.ok(); rc.next()) {
        RowDescriptor row = (RowDescriptor) rc.current();
        RowDescriptor rotatedColumn = rotatedGrid.getRow(maxRowIndex - row.getIndex());
        rotatedColumn.setIndexFixed(row.isIndexFixed());
        rotatedColumn.setMinimumHeight(row.getMinimumHeight());
        rotatedColumn.setTopInset(row.getBottomInset());
        rotatedColumn.setBottomInset(row.getTopInset());
        rotatedColumn.setTightness(row.getTightness());
        rowMap.put(row, rotatedColumn);
      }
      //now map all cells
      for (INodeCursor nc = graph.getNodeCursor(); nc.ok(); nc.next()) {
        Node node = nc.node();
        PartitionCellId cell = (PartitionCellId) cells.get(node);
        if (cell == null) {
          continue;
        }

        if (cell.isSpanning()) {
          // collect distinct row and column descriptors from cells
          HashSet usedRows = new HashSet();
          YList createdRows = new YList();
          HashSet usedColumns = new HashSet();
          YList createdColumns = new YList();
          for (Iterator cellsIter = cell.getCells().iterator(); cellsIter.hasNext();) {
            PartitionCellId.Pair pair = (PartitionCellId.Pair) cellsIter.next();
            RowDescriptor originalRow = pair.getRow();
            RowDescriptor currentRow = (RowDescriptor) rowMap.get(originalRow);
            if (usedRows.add(currentRow)) {
              createdRows.add(currentRow);
            }

            ColumnDescriptor originalColumn = pair.getColumn();
            ColumnDescriptor currentColumn = (ColumnDescriptor) columnMap.get(originalColumn);
            if (usedColumns.add(currentColumn)) {
              createdColumns.add(currentColumn);
            }
          }

          rotatedCellProvider.set(node, rotatedGrid.createCellSpanId(createdRows, createdColumns));
        } else {
          rotatedCellProvider.set(node, rotatedGrid.createCellId((RowDescriptor) rowMap.get(cell.getRow()), 
                                               (ColumnDescriptor) columnMap.get(cell.getColumn())));
        }
      }

    }

    // Shared registration for the top-to-bottom and bottom-to-top branches, which fall through to
    // here.
    graph.addDataProvider(PartitionGrid.PARTITION_CELL_DPKEY, rotatedCellProvider);
    graph.addDataProvider(PartitionGrid.PARTITION_GRID_DPKEY, DataProviders.createConstantDataProvider(rotatedGrid));

    return rotatedGrid;
  }
  
  /**
   * Factory creating and holding swim lane descriptors.
   */
  private static final class SwimLaneFactory 
  {
    public SwimLaneFactory() {
    }

    /**
     * Adds a new lane that is based on a given column.
     */
    final SwimLaneDescriptor addLane( ColumnDescriptor column ) {
      // Lane ids and computed indices count up from 0 in creation order, and the index is fixed,
      // so the third lane added gets id 2. Minimum width, insets and tightness start from the
      // column's values; assignSwimLanes then widens them by folded columns.
      int id = this.lanes.size();
      SwimLaneDescriptor lane = new SwimLaneDescriptor(Integer.valueOf(id));

      lane.setComputedLaneIndex(id);
      lane.setIndexFixed(true);
      lane.setMinimumLaneWidth(column.getMinimumWidth());
      lane.setLeftLaneInset(column.getLeftInset());
      lane.setRightLaneInset(column.getRightInset());
      lane.setLaneTightness(column.getTightness());

      this.lanes.add(lane);
      return lane;
    }

    /**
     * Gets the collection of currently registered swim lanes.
     */
    final Collection getLanes() {
      return this.laneView;
    }

    /**
     * Contains the collection of registered lanes.
     */
    private final ArrayList lanes = new ArrayList();

    /**
     * Read-only view over the live list, so lanes added later show up in it.
     */
    private final Collection laneView = Collections.unmodifiableCollection(lanes);
       
  }
  

  /**
   * Cell lookup used during the layout in place of the original provider. A node's saved cell is
   * returned unless the node is marked in excludedNodes and the cell is not spanning, which yields
   * null. A node without a saved cell reads null if marked and the fallback otherwise, which is
   * null unless no unmarked node had a cell.
   */
  private static final class PartitionCellProvider extends DataProviderAdapter {

    private final INodeMap excludedNodes;    
    private final PartitionCellId fallbackId;
    private final PartitionGridLayoutStage stage;
    
    /**
     * Holds the stage only to read its oldCells field on each lookup, so that field must be set
     * before the first lookup.
     */
    public PartitionCellProvider(PartitionGridLayoutStage stage, INodeMap excludedNodes, PartitionCellId fallbackId) {
      this.stage = stage;
      this.excludedNodes = excludedNodes;
      this.fallbackId = fallbackId;
    }

    /**
     * Example: a marked group with a non-spanning saved cell reads null, so buildRotatedGrid gives
     * it no rotated cell; a marked group with a spanning cell keeps it and is later hidden as a
     * spanning node.
     */
    @Override
    public Object get(Object dataHolder){
      if (stage.oldCells != null && stage.oldCells.get(dataHolder) != null){
        PartitionCellId id = (PartitionCellId) stage.oldCells.get(dataHolder);
        if (excludedNodes.getBool(dataHolder) && !id.isSpanning()){
          return null;
        } else{
          return id;
        }
      } else{
        if(excludedNodes.getBool(dataHolder)){
          return null;
        } else{
          return fallbackId;
        }
      }
    }
  }
}
