/*
 * Tests hit testing and content fitting of CanvasControl with Box, a user object that draws an
 * empty Group, reports fixed bounds and counts as hit anywhere inside them. Boxes are added with
 * CanvasObjectDescriptor.INSTANCE, either to groups made by addGroup or directly to the canvas.
 * names() drains a hit enumerator into box names so that whole hit orders can be compared. The
 * first test covers front-to-back order, hidden objects, a group argument and a filter predicate;
 * the second covers the content rectangle with insets, the zoom and centre chosen by fitContent,
 * and the mapping to view coordinates.
 */
package com.syvoto.yfiles.canvas;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import com.syvoto.util.Enumerator;
import com.syvoto.util.Predicate;
import com.syvoto.yfiles.drawing.IBoundsProvider;
import com.syvoto.yfiles.drawing.IHitTestable;
import com.syvoto.yfiles.drawing.IRenderContext;
import com.syvoto.yfiles.drawing.IVisualCreator;
import com.syvoto.yfiles.geometry.InsetsD;
import com.syvoto.yfiles.geometry.PointD;
import com.syvoto.yfiles.geometry.RectD;

import java.util.ArrayList;
import java.util.List;

import javafx.scene.Group;
import javafx.scene.Node;

import org.junit.jupiter.api.Test;

class CanvasControlTest {
  /**
   * A box that paints nothing but has bounds and is hit inside them.
   */
  private static final class Box implements IVisualCreator, IBoundsProvider, IHitTestable {
    final String name;
    final RectD bounds;

    Box(String name, double x, double y, double w, double h) {
      this.name = name;
      this.bounds = new RectD(x, y, w, h);
    }

    public Node createVisual(IRenderContext context) {
      return new Group();
    }

    public Node updateVisual(IRenderContext context, Node oldVisual) {
      return oldVisual;
    }

    public RectD getBounds(ICanvasContext context) {
      return bounds;
    }

    public boolean isHit(PointD location, ICanvasContext context) {
      return bounds.contains(location);
    }
  }

  /**
   * Each user object is cast to Box, so the enumerator may only yield objects that were added with
   * a Box.
   */
  private static List<String> names(Enumerator<ICanvasObject> hits) {
    List<String> result = new ArrayList<String>();
    while (hits.moveNext()) {
      result.add(((Box) hits.current().getUserObject()).name);
    }
    return result;
  }

  @Test
  void hitsComeFrontMostFirstAndSkipHiddenAndFilteredObjects() {
    CanvasControl canvas = new CanvasControl();
    ICanvasObjectGroup back = canvas.addGroup();
    ICanvasObjectGroup front = canvas.addGroup();
    canvas.add(new Box("a", 0, 0, 10, 10), CanvasObjectDescriptor.INSTANCE, back);
    ICanvasObject b = canvas.add(new Box("b", 5, 5, 10, 10), CanvasObjectDescriptor.INSTANCE, back);
    canvas.add(new Box("c", 0, 0, 20, 20), CanvasObjectDescriptor.INSTANCE, front);
    PointD location = new PointD(7, 7);

    // All three boxes contain (7, 7). c comes first because its group was added after back, and
    // within back, b comes before a because it was added later.
    assertEquals(List.of("c", "b", "a"), names(canvas.enumerateHits(location, null, null, canvas.getCanvasContext())));
    b.setVisible(false);
    // Once b is hidden it is left out, and c is still reported when back.getGroup() is the second
    // argument.
    assertEquals(List.of("c", "a"), names(canvas.enumerateHits(location, back.getGroup(), null, canvas.getCanvasContext())));
    Predicate<ICanvasObject> notC = new Predicate<ICanvasObject>() {
      public boolean check(ICanvasObject item) {
        return !"c".equals(((Box) item.getUserObject()).name);
      }
    };
    // The predicate rejects c and b is still hidden, so the filter works on top of the visibility
    // check and leaves only a.
    assertEquals(List.of("a"), names(canvas.enumerateHits(location, null, notC, canvas.getCanvasContext())));
    // No box reaches (50, 50), so the very first moveNext already returns false.
    assertFalse(canvas.enumerateHits(new PointD(50, 50), null, null, canvas.getCanvasContext()).moveNext());
  }

  @Test
  void contentRectCoversTheGroupAndFittingCentersIt() {
    CanvasControl canvas = new CanvasControl();
    ICanvasObjectGroup group = canvas.addGroup();
    canvas.add(new Box("a", 0, 0, 100, 50), CanvasObjectDescriptor.INSTANCE, group);
    canvas.add(new Box("b", 300, 150, 100, 50), CanvasObjectDescriptor.INSTANCE, group);
    canvas.add(new Box("outside", 1000, 1000, 10, 10), CanvasObjectDescriptor.INSTANCE);

    canvas.updateContentRect(new InsetsD(10), group);
    // The group's boxes span (0, 0) to (400, 200). Insets of 10 on each side give the origin (-10,
    // -10) and the size 420 x 220. The box at (1000, 1000) is added outside the group and does not
    // count.
    assertEquals(new RectD(-10, -10, 420, 220), canvas.getContentRect());

    canvas.resize(210, 110);
    canvas.fitContent();
    // A 210 x 110 view over 420 x 220 of content gives a zoom of 0.5 on both axes. The centre
    // (200, 100) is the middle of the content rectangle, so its corner (-10, -10) maps to view (0,
    // 0).
    assertEquals(0.5, canvas.getZoom(), 1e-9);
    assertEquals(new PointD(200, 100), canvas.getCenter());
    PointD view = canvas.toViewCoordinates(new PointD(-10, -10));
    assertEquals(0, view.x, 1e-9);
    assertEquals(0, view.y, 1e-9);
  }
}
