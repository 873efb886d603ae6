/*
 * Turns the outline shape of a shaped node style into a GeneralPath placed in a node's layout: the
 * bounds of the shape are stretched onto the layout rectangle. Paths, rectangles, ellipses,
 * circles, polygons, polylines and lines are converted; other shapes give no path. Only closed
 * shapes have an area path; lines and polylines have an outline only.
 */
package com.syvoto.yfiles.drawing;

import com.syvoto.yfiles.geometry.IRectangle;
import com.syvoto.yfiles.geometry.Matrix2D;
import com.syvoto.yfiles.geometry.RectD;

import java.util.List;

import javafx.scene.shape.Circle;
import javafx.scene.shape.Ellipse;
import javafx.scene.shape.Line;
import javafx.scene.shape.Path;
import javafx.scene.shape.Polygon;
import javafx.scene.shape.Polyline;
import javafx.scene.shape.Rectangle;
import javafx.scene.shape.Shape;

/**
 * Creates {@link GeneralPath}s from JavaFX shapes, placed in a given layout.
 */
final class OutlinePaths {
  private OutlinePaths() {
  }

  /**
   * Creates the outline of the shape, stretched onto the layout.
   * @return the placed path, or <code>null</code> if there is no shape or it cannot be converted
   */
  static GeneralPath createOutlinePath(Shape shape, IRectangle layout) {
    return place(toPath(shape), layout);
  }

  /**
   * Creates the filled area of the shape, stretched onto the layout.
   * @return the placed path, or <code>null</code> if the shape encloses no area or cannot be
   * converted
   */
  static GeneralPath createAreaPath(Shape shape, IRectangle layout) {
    if (shape instanceof Line || shape instanceof Polyline) {
      return null;
    }
    return place(toPath(shape), layout);
  }

  private static GeneralPath toPath(Shape shape) {
    if (shape instanceof Path) {
      return new GeneralPath((Path)shape);
    }
    GeneralPath path = new GeneralPath();
    if (shape instanceof Rectangle) {
      Rectangle r = (Rectangle)shape;
      path.appendRectangle(new RectD(r.getX(), r.getY(), r.getWidth(), r.getHeight()), false);
    } else if (shape instanceof Ellipse) {
      Ellipse e = (Ellipse)shape;
      path.appendEllipse(new RectD(e.getCenterX() - e.getRadiusX(), e.getCenterY() - e.getRadiusY(), 2 * e.getRadiusX(), 2 * e.getRadiusY()), false);
    } else if (shape instanceof Circle) {
      Circle c = (Circle)shape;
      path.appendEllipse(new RectD(c.getCenterX() - c.getRadius(), c.getCenterY() - c.getRadius(), 2 * c.getRadius(), 2 * c.getRadius()), false);
    } else if (shape instanceof Polygon) {
      appendPoints(path, ((Polygon)shape).getPoints());
      path.close();
    } else if (shape instanceof Polyline) {
      appendPoints(path, ((Polyline)shape).getPoints());
    } else if (shape instanceof Line) {
      Line l = (Line)shape;
      path.moveTo(l.getStartX(), l.getStartY());
      path.lineTo(l.getEndX(), l.getEndY());
    } else {
      return null;
    }
    return path;
  }

  private static void appendPoints(GeneralPath path, List<Double> points) {
    for (int i = 0; i + 1 < points.size(); i += 2) {
      if (i == 0) {
        path.moveTo(points.get(i), points.get(i + 1));
      } else {
        path.lineTo(points.get(i), points.get(i + 1));
      }
    }
  }

  /**
   * Maps the bounds of the path onto the layout; an axis along which the path has no extent is
   * only moved, not scaled.
   */
  private static GeneralPath place(GeneralPath path, IRectangle layout) {
    if (path == null || path.isEmpty()) {
      return null;
    }
    RectD bounds = path.getBounds();
    double sx = bounds.getWidth() > 0 ? layout.getWidth() / bounds.getWidth() : 1;
    double sy = bounds.getHeight() > 0 ? layout.getHeight() / bounds.getHeight() : 1;
    path.transform(new Matrix2D(sx, 0, 0, sy, layout.getX() - bounds.getX() * sx, layout.getY() - bounds.getY() * sy));
    return path;
  }
}
