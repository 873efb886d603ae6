package com.syvoto.yfiles.view;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class PortStateTest {

  @Test
  void noLicenceIsFoundSoTheCanvasFallsBackToTheWatermark() {
    // CanvasControl skips rendering when the state's value equals INVALID's value.
    assertEquals(PortState.State.INVALID.getValue(), PortState.getInfo().getState().getValue());
  }
}
