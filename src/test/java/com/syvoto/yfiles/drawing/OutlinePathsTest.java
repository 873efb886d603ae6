/*
 * Tests OutlinePaths. createAreaPath must scale a unit ellipse onto the layout rectangle, and open
 * shapes or a missing shape must give no path. For RectD(10, 20, 100, 50) the path bounds equal
 * the layout exactly. The layout centre (60, 45) lies inside the area, while (12, 22), near the
 * top-left corner, lies outside it.
 */
package com.syvoto.yfiles.drawing;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.syvoto.yfiles.geometry.PointD;
import com.syvoto.yfiles.geometry.RectD;

import javafx.scene.shape.Ellipse;
import javafx.scene.shape.Line;

import org.junit.jupiter.api.Test;

class OutlinePathsTest {
  @Test
  void shapeIsStretchedOntoTheLayout() {
    RectD layout = new RectD(10, 20, 100, 50);
    GeneralPath path = OutlinePaths.createAreaPath(new Ellipse(0, 0, 1, 1), layout);
    RectD bounds = path.getBounds();
    assertEquals(10, bounds.getX(), 1e-6);
    assertEquals(20, bounds.getY(), 1e-6);
    assertEquals(100, bounds.getWidth(), 1e-6);
    assertEquals(50, bounds.getHeight(), 1e-6);
    assertTrue(path.areaContains(new PointD(60, 45), 0));
    // a layout corner lies outside the ellipse
    assertFalse(path.areaContains(new PointD(12, 22), 0));
  }

  @Test
  void openShapesHaveAnOutlineButNoArea() {
    RectD layout = new RectD(0, 0, 10, 10);
    // A Line encloses no area, so createAreaPath returns null while createOutlinePath still
    // returns a path. A null shape gives no outline.
    assertNull(OutlinePaths.createAreaPath(new Line(0, 0, 1, 1), layout));
    assertNotNull(OutlinePaths.createOutlinePath(new Line(0, 0, 1, 1), layout));
    assertNull(OutlinePaths.createOutlinePath(null, layout));
  }
}
