package com.syvoto.yfiles.layout.router.polyline;

import com.syvoto.yfiles.algorithms.Node;
import com.syvoto.yfiles.algorithms.YRectangle;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Subdivides the routing area into rectangular {@link PartitionCell}s along the borders of the
 * obstacles that its extensions add, so that no obstacle border crosses a cell: each cell lies
 * wholly inside or wholly outside of every obstacle. The cells form a grid whose columns and rows
 * lie between the sorted border coordinates.
 */
public class GraphPartition {
  private static final double EPSILON = 1.0e-6;

  private final List<IGraphPartitionExtension> extensions = new ArrayList<IGraphPartitionExtension>();
  private final List<Obstacle> obstacles = new ArrayList<Obstacle>();
  private YRectangle bounds;
  private PathSearchConfiguration configuration;
  private double[] xs;
  private double[] ys;
  private PartitionCell[][] cells;
  private List<Object> allCells = Collections.emptyList();
  private List<Obstacle>[][] cellObstacles;
  private final java.util.Map<PartitionCell, int[]> indices = new java.util.HashMap<PartitionCell, int[]>();

  /**
   * Creates a partition that informs the given extensions, in their order.
   */
  public GraphPartition(List<? extends IGraphPartitionExtension> extensions) {
    this.extensions.addAll(extensions);
  }

  /**
   * Adds an obstacle with the given bounds and data; only valid while the extensions prepare the
   * partition.
   */
  public Obstacle createObstacle(YRectangle bounds, Object data) {
    Obstacle obstacle = new Obstacle(bounds, data);
    obstacles.add(obstacle);
    return obstacle;
  }

  /**
   * Builds the partition of the given area: the extensions add their obstacles, then the area is
   * subdivided along the obstacle borders that lie in it, and every cell is finalized.
   */
  public void init(PathSearchConfiguration configuration, YRectangle area) {
    this.bounds = area;
    this.configuration = configuration;
    for (IGraphPartitionExtension extension : extensions) {
      extension.preparePartition(configuration, this);
    }
    double minX = area.getX();
    double minY = area.getY();
    double maxX = minX + area.getWidth();
    double maxY = minY + area.getHeight();
    xs = borders(minX, maxX, true);
    ys = borders(minY, maxY, false);

    PartitionCell root = new PartitionCell(area, this);
    fireCellCreated(root);

    int columns = xs.length - 1;
    int rows = ys.length - 1;
    cells = new PartitionCell[columns][rows];
    cellObstacles = new List[columns][rows];
    List<Object> subCells = new ArrayList<Object>(columns * rows);
    for (int i = 0; i < columns; i++) {
      for (int j = 0; j < rows; j++) {
        PartitionCell cell = new PartitionCell(new YRectangle(xs[i], ys[j], xs[i + 1] - xs[i], ys[j + 1] - ys[j]), this);
        cells[i][j] = cell;
        indices.put(cell, new int[]{i, j});
        subCells.add(cell);
        fireCellCreated(cell);
      }
    }
    for (Obstacle obstacle : obstacles) {
      YRectangle r = obstacle.getBounds();
      int i0 = indexOf(xs, r.getX());
      int i1 = indexOf(xs, r.getX() + r.getWidth());
      int j0 = indexOf(ys, r.getY());
      int j1 = indexOf(ys, r.getY() + r.getHeight());
      for (int i = Math.max(0, i0); i < Math.min(columns, i1); i++) {
        for (int j = Math.max(0, j0); j < Math.min(rows, j1); j++) {
          if (cellObstacles[i][j] == null) {
            cellObstacles[i][j] = new ArrayList<Obstacle>(2);
          }
          cellObstacles[i][j].add(obstacle);
        }
      }
    }
    allCells = subCells;
    if (subCells.size() > 1 || subCells.get(0) != root) {
      for (IGraphPartitionExtension extension : extensions) {
        extension.onCellSubdivided(root, Collections.unmodifiableList(subCells));
      }
    }
    for (Object cell : subCells) {
      for (IGraphPartitionExtension extension : extensions) {
        extension.onCellFinalized((PartitionCell) cell);
      }
    }
  }

  private void fireCellCreated(PartitionCell cell) {
    for (IGraphPartitionExtension extension : extensions) {
      extension.onCellCreated(cell);
    }
  }

  /**
   * The sorted distinct obstacle border coordinates within the area, the area's own borders
   * included.
   */
  private double[] borders(double min, double max, boolean horizontal) {
    double[] values = new double[2 * obstacles.size() + 2];
    int count = 0;
    values[count++] = min;
    values[count++] = max;
    for (Obstacle obstacle : obstacles) {
      YRectangle r = obstacle.getBounds();
      double low = horizontal ? r.getX() : r.getY();
      double high = low + (horizontal ? r.getWidth() : r.getHeight());
      if (low > min && low < max) {
        values[count++] = low;
      }
      if (high > min && high < max) {
        values[count++] = high;
      }
    }
    Arrays.sort(values, 0, count);
    double[] result = new double[count];
    int n = 0;
    for (int i = 0; i < count; i++) {
      if (n == 0 || values[i] - result[n - 1] > EPSILON) {
        result[n++] = values[i];
      }
    }
    return Arrays.copyOf(result, n);
  }

  /**
   * Returns the index of the border closest to the given coordinate.
   */
  private static int indexOf(double[] borders, double value) {
    int index = Arrays.binarySearch(borders, value);
    if (index >= 0) {
      return index;
    }
    int insertion = -index - 1;
    if (insertion > 0 && (insertion == borders.length || value - borders[insertion - 1] < borders[insertion] - value)) {
      return insertion - 1;
    }
    return insertion;
  }

  /**
   * Returns the configuration the partition was built with.
   */
  public PathSearchConfiguration getConfiguration() {
    return configuration;
  }

  /**
   * Returns the bounds of the whole partition.
   */
  public YRectangle getBounds() {
    return bounds;
  }

  /**
   * Returns all final cells.
   */
  public List<Object> getCells() {
    return allCells;
  }

  /**
   * Returns the final cells that intersect the given rectangle, borders included.
   */
  public List<Object> getCells(YRectangle rect) {
    List<Object> result = new ArrayList<Object>();
    if (cells == null) {
      return result;
    }
    int i0 = lowerCell(xs, rect.getX());
    int i1 = upperCell(xs, rect.getX() + rect.getWidth());
    int j0 = lowerCell(ys, rect.getY());
    int j1 = upperCell(ys, rect.getY() + rect.getHeight());
    for (int i = i0; i <= i1; i++) {
      for (int j = j0; j <= j1; j++) {
        result.add(cells[i][j]);
      }
    }
    return result;
  }

  /**
   * The first cell index whose upper border is at or after the value.
   */
  private static int lowerCell(double[] borders, double value) {
    int cellCount = borders.length - 1;
    for (int i = 0; i < cellCount; i++) {
      if (borders[i + 1] >= value - EPSILON) {
        return i;
      }
    }
    return cellCount;
  }

  /**
   * The last cell index whose lower border is at or before the value.
   */
  private static int upperCell(double[] borders, double value) {
    for (int i = borders.length - 2; i >= 0; i--) {
      if (borders[i] <= value + EPSILON) {
        return i;
      }
    }
    return -1;
  }

  /**
   * Returns the cells that share a border segment of positive length with the given cell.
   */
  public List<Object> getNeighbors(PartitionCell cell) {
    int[] index = indices.get(cell);
    List<Object> result = new ArrayList<Object>(4);
    if (index == null) {
      return result;
    }
    int i = index[0];
    int j = index[1];
    if (j > 0) {
      result.add(cells[i][j - 1]);
    }
    if (i < cells.length - 1) {
      result.add(cells[i + 1][j]);
    }
    if (j < cells[i].length - 1) {
      result.add(cells[i][j + 1]);
    }
    if (i > 0) {
      result.add(cells[i - 1][j]);
    }
    return result;
  }

  /**
   * Returns the obstacles that cover the given cell.
   */
  public List<Object> getObstacles(PartitionCell cell) {
    int[] index = indices.get(cell);
    if (index == null || cellObstacles[index[0]][index[1]] == null) {
      return Collections.emptyList();
    }
    return Collections.<Object>unmodifiableList(cellObstacles[index[0]][index[1]]);
  }

  /**
   * Returns the nodes whose obstacles cover the given cell.
   */
  public List<Object> getNodes(PartitionCell cell) {
    List<Object> result = new ArrayList<Object>(2);
    for (Object o : getObstacles(cell)) {
      Object data = ((Obstacle) o).getData();
      if (data instanceof Node) {
        result.add(data);
      }
    }
    return result;
  }

  /**
   * Releases the cells and obstacles and lets the extensions release their data.
   */
  public void clear() {
    for (IGraphPartitionExtension extension : extensions) {
      extension.cleanup();
    }
    obstacles.clear();
    indices.clear();
    cells = null;
    cellObstacles = null;
    allCells = Collections.emptyList();
  }
}
