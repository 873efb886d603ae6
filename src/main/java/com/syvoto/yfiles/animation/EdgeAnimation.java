package com.syvoto.yfiles.animation;

import com.syvoto.yfiles.geometry.IPoint;
import com.syvoto.yfiles.geometry.PointD;
import com.syvoto.yfiles.graph.IBend;
import com.syvoto.yfiles.graph.IEdge;
import com.syvoto.yfiles.graph.IGraph;

import java.util.ArrayList;
import java.util.List;

import javafx.util.Duration;

/**
 * Morphs the bends of an edge to a target path. If the edge has another number of bends than the
 * target path, its bends are replaced by as many bends as the target path has, spread evenly along
 * the current path, and these move to their targets.
 */
public final class EdgeAnimation implements IAnimation {
  private final IGraph graph;
  private final IEdge edge;
  private final IPoint[] targetPath;
  private final PointD sourceLocation;
  private final PointD targetLocation;
  private final Duration duration;
  private PointD[] startPoints;
  private PointD[] endPoints;

  /**
   * Creates the animation.
   * @param graph the graph that holds the edge
   * @param edge the edge
   * @param targetPath the target locations of the bends
   * @param sourceLocation the target location of the source port
   * @param targetLocation the target location of the target port
   * @param duration the duration
   */
  public EdgeAnimation(IGraph graph, IEdge edge, IPoint[] targetPath, PointD sourceLocation, PointD targetLocation, Duration duration) {
    this.graph = graph;
    this.edge = edge;
    this.targetPath = targetPath;
    this.sourceLocation = sourceLocation;
    this.targetLocation = targetLocation;
    this.duration = duration;
  }

  @Override
  public void initialize() {
    int count = targetPath.length;
    endPoints = new PointD[count];
    for (int i = 0; i < count; i++) {
      endPoints[i] = new PointD(targetPath[i].getX(), targetPath[i].getY());
    }
    List<IBend> bends = new ArrayList<IBend>();
    for (IBend bend : edge.getBends()) {
      bends.add(bend);
    }
    startPoints = new PointD[count];
    if (bends.size() == count) {
      for (int i = 0; i < count; i++) {
        IPoint location = bends.get(i).getLocation();
        startPoints[i] = new PointD(location.getX(), location.getY());
      }
      return;
    }
    List<PointD> path = new ArrayList<PointD>();
    path.add(toPointD(edge.getSourcePort().getLocation()));
    for (IBend bend : bends) {
      path.add(toPointD(bend.getLocation()));
    }
    path.add(toPointD(edge.getTargetPort().getLocation()));
    for (IBend bend : bends) {
      graph.remove(bend);
    }
    for (int i = 0; i < count; i++) {
      startPoints[i] = pointAt(path, (i + 1.0) / (count + 1.0));
      graph.addBend(edge, i, startPoints[i]);
    }
  }

  private static PointD toPointD(IPoint point) {
    return new PointD(point.getX(), point.getY());
  }

  /**
   * Returns the point at the given fraction of the length of the polyline.
   */
  private static PointD pointAt(List<PointD> path, double fraction) {
    double total = 0;
    for (int i = 1; i < path.size(); i++) {
      total += distance(path.get(i - 1), path.get(i));
    }
    double remaining = total * fraction;
    for (int i = 1; i < path.size(); i++) {
      PointD a = path.get(i - 1);
      PointD b = path.get(i);
      double length = distance(a, b);
      if (remaining <= length && length > 0) {
        return new PointD(a.x + (b.x - a.x) * remaining / length, a.y + (b.y - a.y) * remaining / length);
      }
      remaining -= length;
    }
    return path.get(path.size() - 1);
  }

  private static double distance(PointD a, PointD b) {
    return Math.hypot(b.x - a.x, b.y - a.y);
  }

  @Override
  public void animate(double time) {
    int i = 0;
    double t = Math.min(1, time);
    for (IBend bend : edge.getBends()) {
      if (i >= endPoints.length) {
        break;
      }
      PointD start = startPoints[i];
      PointD end = endPoints[i];
      graph.setLocation(bend, new PointD(start.x + (end.x - start.x) * t, start.y + (end.y - start.y) * t));
      i++;
    }
  }

  @Override
  public void cleanup() {
  }

  @Override
  public Duration getPreferredDuration() {
    return duration;
  }
}
