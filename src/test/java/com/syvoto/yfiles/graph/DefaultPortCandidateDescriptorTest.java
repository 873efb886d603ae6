/*
 * Checks the default port candidate descriptor: its bounds form a 60 by 60 square centered on the
 * origin, and a clip inside those bounds sees it.
 */
package com.syvoto.yfiles.graph;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.syvoto.yfiles.canvas.CanvasContext;
import com.syvoto.yfiles.geometry.RectD;

import org.junit.jupiter.api.Test;

class DefaultPortCandidateDescriptorTest {
  @Test
  void boundsAreCenteredOnTheCandidate() {
    assertEquals(new RectD(-30, -30, 60, 60), new DefaultPortCandidateDescriptor().getBounds(CanvasContext.DEFAULT));
  }

  @Test
  void aClipBelowRightOfTheCenterSeesTheCandidate() {
    // The clip spans 10 to 15 on both axes, within the bounds from -30 to 30.
    assertTrue(new DefaultPortCandidateDescriptor().isVisible(new RectD(10, 10, 5, 5), CanvasContext.DEFAULT));
  }
}
