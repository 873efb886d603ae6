/*
 * Tests RotatedSideSliderEdgeLabelModel on an edge built from dynamic proxies. The label's owner
 * edge leads through its style and renderer to a path geometry that runs straight from (0, 0) to
 * (100, 0). Any other method called on a proxy throws UnsupportedOperationException with the
 * method's name, so the model may only use these calls. Label centres end up 10 from the path,
 * which is the 5 passed to the model plus half the label's height of 10. The tests check both
 * sides at the middle of the edge and the side chosen for a proposed rectangle.
 */
package com.syvoto.yfiles.drawing;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.syvoto.util.ObjectReference;
import com.syvoto.yfiles.geometry.IOrientedRectangle;
import com.syvoto.yfiles.geometry.OrientedRectangle;
import com.syvoto.yfiles.geometry.PointD;
import com.syvoto.yfiles.geometry.SizeD;
import com.syvoto.yfiles.graph.IEdge;
import com.syvoto.yfiles.graph.ILabel;
import com.syvoto.yfiles.graph.ILabelModelParameter;
import com.syvoto.yfiles.system.OrientedRectangleExtensions;

import java.lang.reflect.Proxy;

import org.junit.jupiter.api.Test;

class RotatedSideSliderEdgeLabelModelTest {
  private final RotatedSideSliderEdgeLabelModel model = new RotatedSideSliderEdgeLabelModel(5, 0, true, true);

  /** A 20 x 10 label of an edge whose path runs straight from (0,0) to (100,0). */
  private static ILabel labelOnHorizontalEdge() {
    final IPathGeometry path = new IPathGeometry() {
      public boolean getTangent(double ratio, ObjectReference<PointD> position, ObjectReference<PointD> tangent) {
        return getTangent(0, ratio, position, tangent);
      }

      // Every segment index yields the same line: ratio r lies at (100r, 0) with the tangent along
      // +x, so ratio 0.5 is (50, 0).
      public boolean getTangent(int segmentIndex, double ratio, ObjectReference<PointD> position, ObjectReference<PointD> tangent) {
        position.value = new PointD(100 * ratio, 0);
        tangent.value = new PointD(1, 0);
        return true;
      }

      public int getSegmentCount() {
        return 1;
      }

      public GeneralPath getPath() {
        return null;
      }
    };
    final IEdgeStyleRenderer renderer = stub(IEdgeStyleRenderer.class, "getPathGeometry", path);
    final IEdgeStyle style = stub(IEdgeStyle.class, "getRenderer", renderer);
    final IEdge edge = stub(IEdge.class, "getStyle", style);
    // The label answers only getOwner and getPreferredSize; any other call fails the test.
    return (ILabel)Proxy.newProxyInstance(ILabel.class.getClassLoader(), new Class<?>[] {ILabel.class}, (proxy, method, args) -> {
      switch (method.getName()) {
        case "getOwner": return edge;
        case "getPreferredSize": return new SizeD(20, 10);
        default: throw new UnsupportedOperationException(method.getName());
      }
    });
  }

  /**
   * Returns a proxy of the given type that answers only the named method, with result whatever the
   * arguments, and throws for every other method.
   */
  private static <T> T stub(Class<T> type, final String name, final Object result) {
    return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, (proxy, method, args) -> {
      if (method.getName().equals(name)) {
        return result;
      }
      throw new UnsupportedOperationException(method.getName());
    }));
  }

  @Test
  void sidesKeepTheDistanceFromThePath() {
    ILabel label = labelOnHorizontalEdge();
    // Ratio 0.5 from the source puts both labels at x 50. true places the label on the negative-y
    // side at -10 and false on the positive side at 10, and the left label's up vector points
    // toward negative y.
    IOrientedRectangle left = model.getGeometry(model.createParameterFromSource(0, 0.5, true), label);
    IOrientedRectangle right = model.getGeometry(model.createParameterFromSource(0, 0.5, false), label);
    PointD leftCenter = OrientedRectangleExtensions.getCenter(left);
    PointD rightCenter = OrientedRectangleExtensions.getCenter(right);
    assertEquals(50, leftCenter.x, 1e-6);
    assertEquals(-10, leftCenter.y, 1e-6);
    assertEquals(50, rightCenter.x, 1e-6);
    assertEquals(10, rightCenter.y, 1e-6);
    assertEquals(-1, left.getUpY(), 1e-6);
  }

  @Test
  void findsTheSideNearestToTheProposedGeometry() {
    ILabel label = labelOnHorizontalEdge();
    // a 20 x 10 label centred at (30, 13)
    OrientedRectangle proposal = new OrientedRectangle(20, 18, 20, 10);
    ILabelModelParameter best = model.findBestParameter(label, model, proposal);
    PointD center = OrientedRectangleExtensions.getCenter(model.getGeometry(best, label));
    // The proposed centre y of 13 is nearer the +10 side than the -10 side, so the finder keeps x
    // 30, that is ratio 0.3 along the path, and moves the label onto the positive side at y 10.
    assertEquals(30, center.x, 1e-6);
    assertEquals(10, center.y, 1e-6);
  }
}
