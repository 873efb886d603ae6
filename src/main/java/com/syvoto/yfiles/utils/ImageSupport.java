package com.syvoto.yfiles.utils;

import javafx.scene.image.PixelReader;
import javafx.scene.image.PixelWriter;
import javafx.scene.image.WritableImage;
import javafx.scene.paint.Color;

/**
 * Helpers for colors and images.
 */
@Deprecated
@Internal
public final class ImageSupport {
  private ImageSupport() {
  }

  /**
   * Mixes two colors, component by component, opacity included.
   * @param color1 the first color
   * @param color2 the second color
   * @param ratio the share of the first color, from <code>0</code> to <code>1</code>
   * @return <code>color1 * ratio + color2 * (1 - ratio)</code>
   */
  public static Color mix(Color color1, Color color2, double ratio) {
    double r = Math.max(0, Math.min(1, ratio));
    double s = 1 - r;
    return new Color(
        clamp(color1.getRed() * r + color2.getRed() * s),
        clamp(color1.getGreen() * r + color2.getGreen() * s),
        clamp(color1.getBlue() * r + color2.getBlue() * s),
        clamp(color1.getOpacity() * r + color2.getOpacity() * s));
  }

  private static double clamp(double v) {
    return v < 0 ? 0 : (v > 1 ? 1 : v);
  }

  /**
   * Blurs the image in place with a Gaussian kernel, first along the rows, then along the
   * columns. Pixels outside the image count as transparent.
   * @param image the image
   * @param sigma the standard deviation of the Gaussian, in pixels
   * @param kernelSize the number of pixels the kernel spans
   */
  public static void gaussianBlur(WritableImage image, double sigma, int kernelSize) {
    int width = (int) image.getWidth();
    int height = (int) image.getHeight();
    if (width == 0 || height == 0 || kernelSize < 2) {
      return;
    }
    int radius = kernelSize / 2;
    double[] kernel = new double[2 * radius + 1];
    double sum = 0;
    for (int i = -radius; i <= radius; i++) {
      double k = Math.exp(-(i * i) / (2 * sigma * sigma));
      kernel[i + radius] = k;
      sum += k;
    }
    for (int i = 0; i < kernel.length; i++) {
      kernel[i] /= sum;
    }
    // premultiplied components, so that transparent pixels do not darken the result
    double[][] pixels = new double[4][width * height];
    PixelReader reader = image.getPixelReader();
    for (int y = 0; y < height; y++) {
      for (int x = 0; x < width; x++) {
        Color c = reader.getColor(x, y);
        int i = y * width + x;
        pixels[0][i] = c.getRed() * c.getOpacity();
        pixels[1][i] = c.getGreen() * c.getOpacity();
        pixels[2][i] = c.getBlue() * c.getOpacity();
        pixels[3][i] = c.getOpacity();
      }
    }
    double[][] temp = new double[4][width * height];
    convolve(pixels, temp, width, height, kernel, radius, true);
    convolve(temp, pixels, width, height, kernel, radius, false);
    PixelWriter writer = image.getPixelWriter();
    for (int y = 0; y < height; y++) {
      for (int x = 0; x < width; x++) {
        int i = y * width + x;
        double a = clamp(pixels[3][i]);
        if (a <= 0) {
          writer.setColor(x, y, Color.TRANSPARENT);
        } else {
          writer.setColor(x, y, new Color(clamp(pixels[0][i] / a), clamp(pixels[1][i] / a), clamp(pixels[2][i] / a), a));
        }
      }
    }
  }

  private static void convolve(double[][] source, double[][] target, int width, int height, double[] kernel, int radius,
      boolean horizontal) {
    for (int y = 0; y < height; y++) {
      for (int x = 0; x < width; x++) {
        for (int c = 0; c < 4; c++) {
          double v = 0;
          for (int k = -radius; k <= radius; k++) {
            int sx = horizontal ? x + k : x;
            int sy = horizontal ? y : y + k;
            if (sx >= 0 && sx < width && sy >= 0 && sy < height) {
              v += source[c][sy * width + sx] * kernel[k + radius];
            }
          }
          target[c][y * width + x] = v;
        }
      }
    }
  }

  /**
   * Copies a part of the image into a new image.
   * @param image the image
   * @param x the x coordinate of the part
   * @param y the y coordinate of the part
   * @param width the width of the part
   * @param height the height of the part
   * @return a new image holding the part
   */
  public static WritableImage getCroppedImage(WritableImage image, int x, int y, int width, int height) {
    return new WritableImage(image.getPixelReader(), x, y, width, height);
  }
}
