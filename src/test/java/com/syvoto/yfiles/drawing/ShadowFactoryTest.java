/*
 * Checks that a ShadowFactory for a 100 by 60 group, once given a shadow color, returns from
 * updateVisual the very node that createVisual built instead of a new one.
 */
package com.syvoto.yfiles.drawing;

import static org.junit.jupiter.api.Assertions.assertSame;

import com.syvoto.yfiles.geometry.SizeD;
import javafx.scene.Node;
import javafx.scene.paint.Color;
import org.junit.jupiter.api.Test;

class ShadowFactoryTest {
  @Test
  void shadowOfAConfiguredColorIsUpdatedInPlace() {
    VisualGroup2 shadowed = new VisualGroup2();
    shadowed.setSize(new SizeD(100, 60));
    ShadowFactory factory = new ShadowFactory(shadowed);
    factory.setShadowColor(Color.RED);
    Node shadow = factory.createVisual(null);
    assertSame(shadow, factory.updateVisual(null, shadow));
  }
}
