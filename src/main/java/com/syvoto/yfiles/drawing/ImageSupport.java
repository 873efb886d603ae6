/*
 * Converts between JavaFX colors and hue/saturation/brightness values, blends two colors, crops or
 * copies pixel rectangles, and applies a separable Gaussian blur in place. The blur builds an
 * integer kernel from gaussianWeight through gaussian1DScaled and reads the image once as packed
 * ARGB ints. It runs blurHorizontal into a second buffer and blurVertical back into the first,
 * then writes the pixels back to the image. getCroppedImage delegates to copy, which moves ARGB
 * pixels between images through a temporary int array.
 */
package com.syvoto.yfiles.drawing;

import com.syvoto.util.DoubleReference;

import javafx.scene.image.PixelFormat;
import javafx.scene.image.WritableImage;
import javafx.scene.paint.Color;

public class ImageSupport {
  public static final Color fromHSB(double hue, double saturation, double brightness,
      double opacity) {
    int c0 = 0, c1 = 0, c2 = 0;

    // Zero saturation is a gray, so all three channels take the brightness scaled to 0..255;
    // adding 0.5 makes the int cast round to nearest.
    if (saturation == 0) {
      c0 = (int) (255 * brightness + 0.5);
      c1 = c0;
      c2 = c0;
    } else {
      // Wrapping hue into [0,1) makes -0.25 act as 0.75; multiplying by 6 makes the integer part
      // the color sextant and x the fraction within it.
      hue = hue - Math.floor(hue);
      hue *= 6;

      double x = hue - Math.floor(hue);
      double p = brightness * (1 - saturation);
      double q = brightness * (1 - saturation * x);
      double t = brightness * (1 - saturation * (1 - x));

      // Example: hue 0.25, saturation 1, brightness 1 gives sextant 1 and x 0.5, so q is 0.5 and
      // the result is red 128, green 255, blue 0.
      switch ((int) hue) {
        case 0:
          c0 = (int) (255 * brightness + 0.5);
          c1 = (int) (255 * t + 0.5);
          c2 = (int) (255 * p + 0.5);
          break;
        case 1:
          c0 = (int) (255 * q + 0.5);
          c1 = (int) (255 * brightness + 0.5);
          c2 = (int) (255 * p + 0.5);
          break;
        case 2:
          c0 = (int) (255 * p + 0.5);
          c1 = (int) (255 * brightness + 0.5);
          c2 = (int) (255 * t + 0.5);
          break;
        case 3:
          c0 = (int) (255 * p + 0.5);
          c1 = (int) (255 * q + 0.5);
          c2 = (int) (255 * brightness + 0.5);
          break;
        case 4:
          c0 = (int) (255 * t + 0.5);
          c1 = (int) (255 * p + 0.5);
          c2 = (int) (255 * brightness + 0.5);
          break;
        case 5:
          c0 = (int) (255 * brightness + 0.5);
          c1 = (int) (255 * p + 0.5);
          c2 = (int) (255 * q + 0.5);
          break;
      }
    }

    // Color.rgb throws IllegalArgumentException for a channel outside 0..255 or an opacity outside
    // 0..1, so brightness, saturation and opacity must stay within 0..1.
    return Color.rgb(c0, c1, c2, opacity);
  }

  public static final void toHSB(Color color, DoubleReference hue, DoubleReference saturation,
      DoubleReference brightness, DoubleReference opacity)
  {
    double r = color.getRed();
    double g = color.getGreen();
    double b = color.getBlue();
    double alpha = color.getOpacity();

    // Color channels are in 0..1; the largest channel picks the sextant, and hue comes out as a
    // fraction of a full turn rather than in degrees.
    double max = Math.max(b, Math.max(r, g));
    double min = Math.min(b, Math.min(r, g));
    if (max == min) {
      hue.value = 0.0;
    } else if (max == r && g >= b) {
      hue.value = 1.0 / 6.0 * (g - b) / (max - min);
    } else if (max == r && g < b) {
      // Adding 1 wraps the negative offset of reds leaning toward blue: red 1, green 0, blue 0.5
      // gives -1/12 + 1, about 0.917.
      hue.value = 1.0 / 6.0 * (g - b) / (max - min) + 1;
    } else if (max == g) {
      hue.value = 1.0 / 6.0 * (b - r) / (max - min) + 2.0 / 6.0;
    } else {
      hue.value = 1.0 / 6.0 * (r - g) / (max - min) + 4.0 / 6.0;
    }

    double l = (min + max) / 2.0;
    if (max == min) {
      saturation.value = 0.0;
    } else if (l <= 0.5) {
      // Saturation here is relative to max, which is also the brightness below.
      saturation.value = (max - min) / max;
    } else {
      saturation.value = (max - min) / max;
    }

    // Brightness is the largest channel; clamping keeps every output in 0..1 despite
    // floating-point drift.
    saturation.value = Math.min(1, Math.max(0, saturation.value));
    hue.value = Math.min(1, Math.max(0, hue.value));
    brightness.value = Math.min(1, Math.max(0, max));
    opacity.value = Math.min(1, Math.max(0, alpha));
  }

  public static final void gaussianBlur(WritableImage image, double sigma, int width) {
    int[] gaussian = ImageSupport.gaussian1DScaled(sigma, width);
    gaussianBlur(image, gaussian);
  }

  public static final void gaussianBlur(WritableImage image, int[] gaussian) {
    // Both buffers hold one packed ARGB int per pixel, row by row.
    int[] source = new int[(int) (image.getWidth() * image.getHeight())];
    // intermediate buffer for the horizontal pass
    int[] target = new int[(int) (image.getWidth() * image.getHeight())];

    image.getPixelReader().getPixels(0, 0, (int) image.getWidth(), (int) image.getHeight(),
        PixelFormat.getIntArgbInstance(), source, 0, (int) image.getWidth());
    // The horizontal pass fills target only in its interior columns, and the vertical pass writes
    // back into source, so pixels in the margins keep their original values.
    blurHorizontal(image, gaussian, source, target);
    blurVertical(image, gaussian, target, source);

    image.getPixelWriter().setPixels(0, 0, (int) image.getWidth(), (int) image.getHeight(),
        PixelFormat.getIntArgbInstance(), source, 0, (int) image.getWidth());
  }

  /**
   * blurs horizontally with gauss-kernel
   */
  private static final void blurHorizontal(WritableImage img, int[] gaussian, int[] source,
      int[] target) {
    // The window for output x covers x - dist0 through x + dist1 - 1. A 5-entry kernel gives dist0
    // 3 and dist1 2, so x - 3 through x + 1. Columns within dist0 of the start or dist1 of the
    // end are not written.
    int dist0 = (gaussian.length + 1) / 2;
    int dist1 = gaussian.length - dist0;
    for (int y = 0; y < img.getHeight(); ++y) {
      // index is the flat position of pixel (dist0, y), the first column written in this row.
      int index = (int) (y * img.getWidth()) + dist0;
      for (int x = dist0; x < img.getWidth() - dist1; ++x, ++index) {
        int a = 0;
        int r = 0;
        int g = 0;
        int b = 0;
        int gauss = 0;
        // Starting dist0 entries to the left walks the window across the row in step with the
        // kernel entries.
        int iSrc = index - dist0;
        for (int ixWin = -dist0; ixWin < dist1; ++ixWin) {
          int k = gaussian[gauss++];
          int rgb = source[iSrc++];
          a += ((rgb >> 24) & 0xFF) * k;
          r += ((rgb >> 16) & 0xFF) * k;
          g += ((rgb >> 8) & 0xFF) * k;
          b += ((rgb) & 0xFF) * k;
        }
        // The kernel sums to about 256, so dividing by 256 restores the 0..255 range; clamping
        // absorbs rounding error and negative weights.
        a = Math.max(a / 256, 0);
        a = Math.min(255, a);
        r = Math.max(r / 256, 0);
        r = Math.min(255, r);
        g = Math.max(g / 256, 0);
        g = Math.min(255, g);
        b = Math.max(b / 256, 0);
        b = Math.min(255, b);

        // The channel fields do not overlap, so adding the shifted values packs them the same way
        // as OR would.
        target[index] = (a << 24) + (r << 16) + (g << 8) + b;
      }
    }
  }

  /**
   * blurs vertically with gauss-kernel
   */
  private static final void blurVertical(WritableImage img, int[] gaussian, int[] source,
      int[] target) {
    int dist0 = (gaussian.length + 1) / 2;
    int dist1 = gaussian.length - dist0;
    int w = (int) img.getWidth();
    for (int x = dist0; x < img.getWidth() - dist1; ++x) {
      // index starts at pixel (x, dist0) and advances by one row width per step of y.
      int index = x + dist0 * w;
      for (int y = dist0; y < img.getHeight() - dist1; ++y, index += w) {
        int a = 0;
        int r = 0;
        int g = 0;
        int b = 0;
        int gIx = 0;
        int iSrc = 0;
        for (int kY = -dist0; kY < dist1; ++kY) {
          // Rows y - dist0 through y + dist1 - 1 are read, matching the horizontal window.
          iSrc = index + kY * w;
          int k = gaussian[gIx++];
          int rgb = source[iSrc];
          a += ((rgb >> 24) & 0xFF) * k;
          r += ((rgb >> 16) & 0xFF) * k;
          g += ((rgb >> 8) & 0xFF) * k;
          b += ((rgb) & 0xFF) * k;
        }
        a = Math.max(a / 256, 0);
        a = Math.min(255, a);
        r = Math.max(r / 256, 0);
        r = Math.min(255, r);
        g = Math.max(g / 256, 0);
        g = Math.min(255, g);
        b = Math.max(b / 256, 0);
        b = Math.min(255, b);

        target[index] = (a << 24) + (r << 16) + (g << 8) + b;
      }
    }
  }

  public static final float[] gaussian1D(double sigma, int width) {
    float[] gaussian = new float[width];
    float linearSum = 0;

    for (int x = 0; x < gaussian.length; ++x) {
      // Sample positions start at -width/2 and step by 1, so width 4 samples at -2, -1, 0 and 1.
      float g = (float) gaussianWeight(sigma, x - 0.5 * width);
      gaussian[x] = g;
      linearSum += g;
    }

    // Dividing by the sum makes the weights add up to 1.
    for (int x = 0; x < gaussian.length; ++x) {
      gaussian[x] /= linearSum;
    }

    return gaussian;
  }

  public static final int[] gaussian1DScaled(double sigma, int width) {
    int[] gaussian = new int[width];
    int linearSum = 0;

    for (int x = 0; x < gaussian.length; ++x) {
      // Scaling by 256 before rounding keeps fractional weights as integers for the blur's
      // fixed-point arithmetic.
      gaussian[x] = Math.round(256 * (float) gaussianWeight(sigma, x - 0.5 * width));
      linearSum += gaussian[x];
    }

    // If every entry rounded to 0, linearSum is 0, the float scale is infinite, and each 0 times
    // infinity rounds to 0, leaving an all-zero kernel.
    float scale = 256f / linearSum;

    for (int x = 0; x < gaussian.length; ++x) {
      // Each entry is scaled by 256 / linearSum, so the rounded entries sum to about 256.
      gaussian[x] = Math.round(gaussian[x] * scale);
    }

    return gaussian;
  }

  /**
   * Computes the gaussian function at a specific position, averaged over 11 samples around it.
   * @param sigma The width of the gaussian distribution
   * @param position The position where to compute the function.
   * @return the averaged function value
   */
  private static final double gaussianWeight(double sigma, double position) {
    double g = 1.0 / (Math.sqrt(2 * Math.PI) * sigma);
    double value = 0;
    // p runs from position - 0.5 to about position + 0.5 in steps of 0.1, which matches the
    // divisor of 11 below.
    for (double p = position - 0.5; p < position + 0.6; p += 0.1) {
      value += g * Math.pow(Math.E, -p * p / (2 * sigma * sigma));
    }

    value /= 11;
    return value;
  }

  public static final Color mix(Color color0, Color color1, double factor) {
    // factor weights color0 and 1 - factor weights color1: factor 0.25 takes a quarter of color0
    // and three quarters of color1.
    double rest = 1 - factor;
    // Clamping keeps Color.color from rejecting results when factor lies outside 0..1.
    double a = Math.min(1, Math.max(0, color0.getOpacity() * factor + color1.getOpacity() * rest));
    double r = Math.min(1, Math.max(0, color0.getRed() * factor + color1.getRed() * rest));
    double g = Math.min(1, Math.max(0, color0.getGreen() * factor + color1.getGreen() * rest));
    double b = Math.min(1, Math.max(0, color0.getBlue() * factor + color1.getBlue() * rest));

    return Color.color(r, g, b, a);
  }

  public static final WritableImage getCroppedImage(WritableImage image, int x, int y, int width,
      int height) {
    // A region that runs past the right or bottom edge returns the same image instance, not a
    // cropped copy.
    if ((x + width) > image.getWidth()) {
      return image;
    }
    if ((y + height) > image.getHeight()) {
      return image;
    }
    WritableImage result = new WritableImage(width, height);
    // The offsets are passed negated, and copy takes their absolute values, so a crop at x 10
    // reads from column 10.
    copy(image, result, -x, -y, 0, 0, width, height);
    return result;
  }

  public static void copy(WritableImage src, WritableImage dst, int sx, int sy, int dx, int dy,
      int width, int height) {
    // A region extending past the source's right or bottom edge makes the call return without
    // writing anything.
    if ((sx + width) > src.getWidth()) {
      return;
    }
    if ((sy + height) > src.getHeight()) {
      return;
    }
    int[] srcPixels = new int[width * height];
    // Math.abs lets callers pass offsets with either sign; the temporary array holds width *
    // height pixels, row by row.
    src.getPixelReader().getPixels(Math.abs(sx), Math.abs(sy), width, height,
        PixelFormat.getIntArgbInstance(), srcPixels, 0, width);

    dst.getPixelWriter().setPixels(Math.abs(dx), Math.abs(dy), width, height,
        PixelFormat.getIntArgbInstance(), srcPixels, 0, width);
  }
}
