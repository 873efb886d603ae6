/*
 * Checks that Position.fromName maps "TargetBelow" to TARGET_BELOW while the static
 * AbstractStyleRenderer.enabled flag is true. The finally block restores the earlier flag value
 * for later tests.
 */
package com.syvoto.yfiles.drawing;

import static org.junit.jupiter.api.Assertions.assertSame;

import org.junit.jupiter.api.Test;

class NinePositionsEdgeLabelModelTest {
  @Test
  void positionIsFoundByNameWhileTheRendererFlagIsSet() {
    boolean old = AbstractStyleRenderer.enabled;
    AbstractStyleRenderer.enabled = true;
    try {
      assertSame(NinePositionsEdgeLabelModel.Position.TARGET_BELOW,
          NinePositionsEdgeLabelModel.Position.fromName("TargetBelow"));
    } finally {
      AbstractStyleRenderer.enabled = old;
    }
  }
}
