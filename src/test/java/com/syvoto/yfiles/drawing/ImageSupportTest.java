/*
 * Checks two ImageSupport helpers. toHSB must give the same saturation as JavaFX Color for
 * rgb(240, 160, 160), and gaussian1DScaled(2, 5) must return integer weights whose sum is within 2
 * of 256, which leaves room for rounding each weight.
 */
package com.syvoto.yfiles.drawing;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.syvoto.util.DoubleReference;
import java.util.Arrays;
import javafx.scene.paint.Color;
import org.junit.jupiter.api.Test;

class ImageSupportTest {
  @Test
  void hsbSaturationMatchesTheColor() {
    Color color = Color.rgb(240, 160, 160);
    DoubleReference h = new DoubleReference(), s = new DoubleReference(), b = new DoubleReference(), o = new DoubleReference();
    ImageSupport.toHSB(color, h, s, b, o);
    assertEquals(color.getSaturation(), s.value, 1e-9);
  }

  @Test
  void scaledKernelSumsTo256() {
    int[] kernel = ImageSupport.gaussian1DScaled(2, 5);
    assertEquals(256, Arrays.stream(kernel).sum(), 2);
  }
}
