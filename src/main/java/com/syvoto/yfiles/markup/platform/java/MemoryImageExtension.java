/*
 * Holds an image as Base64 text and converts between that text and JavaFX images through ImageIO
 * and SwingFXUtils, which are reached only by reflection, so the class has no static reference to
 * them. The Image constructor encodes at once through convertToString. provideValue decodes
 * imageData on every call, so each call returns a new image object.
 */
package com.syvoto.yfiles.markup.platform.java;

import com.syvoto.yfiles.graph.ILookup;
import com.syvoto.yfiles.graphml.GraphML;
import com.syvoto.yfiles.graphml.MarkupExtension;
import com.syvoto.yfiles.graphml.XamlAttributeWritePolicy;
import com.syvoto.yfiles.graphml.XamlHelper;
import com.syvoto.yfiles.utils.Internal;
import com.syvoto.yfiles.utils.Obfuscation;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.util.Base64;

import javafx.scene.image.Image;
import javafx.scene.image.WritableImage;

/**
 * Provides XAML markup of bitmapped images using the built-in Base64 encoding.
 * <p>
 * The {@link MemoryImageExtension#getImageData() data} of an image can be supplied as JFX images.
 * </p>
 */
@Deprecated
@GraphML(contentProperty = "ImageData")
@Internal
@XamlHelper
@Obfuscation(stripAfterObfuscation = false, exclude = true, applyToMembers = false)
public class MemoryImageExtension extends MarkupExtension {
  /**
   * When filled by the Image constructor this is line-wrapped Base64 of PNG bytes; text set
   * through setImageData may hold any format ImageIO can read. Null means no image.
   */
  private String imageData;

  /**
   * Initializes a new instance of the {@link MemoryImageExtension} class.
   */
  public MemoryImageExtension() {
  }

  /**
   * Initializes a new instance of the {@link MemoryImageExtension} class.
   */
  public MemoryImageExtension(Image image) {
    imageData = convertToString(image);
  }

  /**
   * Gets the {@link String} representation of the image.
   */
  @GraphML(writeAsAttribute = XamlAttributeWritePolicy.NEVER)
  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  public String getImageData() {
    return imageData;
  }

  /**
   * Sets the {@link String} representation of the image.
   */
  @GraphML(writeAsAttribute = XamlAttributeWritePolicy.NEVER)
  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  public void setImageData(String value) {
    imageData = value;
  }

  /**
   * Result of the canUseImageIO probe, or null until its first call.
   */
  private static Boolean imageIoAvailable;

  /**
   * Checks for all three classes the reflective paths load; if any is missing the answer is false,
   * and it stays cached for later calls.
   */
  public static boolean canUseImageIO() {
    if (imageIoAvailable != null) {
      return imageIoAvailable;
    }
    try {
      Class.forName("javax.imageio.ImageIO");
      Class.forName("javafx.embed.swing.SwingFXUtils");
      Class.forName("java.awt.image.BufferedImage");
      imageIoAvailable = true;
    } catch (ClassNotFoundException exception) {
      imageIoAvailable = false;
    }
    return imageIoAvailable;
  }

  private Image decodeImage(String encoded) {
    Object swingImage = null;
    try {
      // The MIME decoder accepts line breaks, so the wrapped output of convertToString decodes
      // back.
      byte[] encodedBytes = Base64.getMimeDecoder().decode(encoded);
      Class<?> imageIoClass = Class.forName("javax.imageio.ImageIO");

      // ImageIO.read is static, hence the null receiver.
      swingImage = imageIoClass.getMethod("read", InputStream.class)
              .invoke(null, new ByteArrayInputStream(encodedBytes));

      // Width and height come from the decoded image so the JavaFX target has the right size
      // before the pixels are copied.
      Class<?> swingImageClass = swingImage.getClass();
      int width = (int) swingImageClass.getMethod("getWidth").invoke(swingImage);
      int height = (int) swingImageClass.getMethod("getHeight").invoke(swingImage);
      WritableImage image = new WritableImage(width, height);
      Class<?> swingFxUtilsClass = Class.forName("javafx.embed.swing.SwingFXUtils");
      swingFxUtilsClass.getMethod("toFXImage", swingImageClass, WritableImage.class)
              .invoke(null, swingImage, image);
      return image;
    } catch (NoSuchMethodException | IllegalAccessException | InvocationTargetException | ClassNotFoundException e) {
      // Reflection failures, including an IOException from ImageIO wrapped in
      // InvocationTargetException, all surface as IllegalArgumentException whose message contains
      // the full encoded text.
      throw new IllegalArgumentException("Unable to convert " + encoded + " to pixel stream");
    }
  }

  /**
   * Converts the given image into PNG {@link String} representation as base64 encoded bytes.
   */
  public String convertToString(Image image) {
    try {
      Class<?> swingFxUtilsClass = Class.forName("javafx.embed.swing.SwingFXUtils");
      Class<?> swingImageClass = Class.forName("java.awt.image.BufferedImage");
      // A null target BufferedImage lets SwingFXUtils allocate a new one.
      Object swingImage = swingFxUtilsClass.getMethod("fromFXImage", Image.class, swingImageClass).invoke(null, image, null);

      Class<?> imageIoClass = Class.forName("javax.imageio.ImageIO");
      Class<?> swingImageInterface = Class.forName("java.awt.image.RenderedImage");
      ByteArrayOutputStream stream = new ByteArrayOutputStream();
      // The method is looked up with RenderedImage because that is the declared parameter type of
      // ImageIO.write; BufferedImage would not match.
      imageIoClass.getMethod("write", swingImageInterface, String.class, OutputStream.class)
              .invoke(null, swingImage, "PNG", stream);

      stream.close();
      byte[] bytes = stream.toByteArray();
      // The MIME encoder wraps lines at 76 characters with CRLF, which the MIME decoder in
      // decodeImage accepts.
      return Base64.getMimeEncoder().encodeToString(bytes);

    } catch (NoSuchMethodException | IllegalAccessException | IOException | InvocationTargetException | ClassNotFoundException e) {
      throw new IllegalArgumentException("Unable to convert image to PNG encoded string.");
    }
  }

  /**
   * Provides the image.
   */
  @Override
  public Object provideValue(final ILookup serviceProvider) {
    // Nothing decoded is cached, so each call decodes the text again.
    if (imageData != null) {
      return decodeImage(imageData);
    }
    // Without data the result is a new 1-by-1 writable image rather than null.
    return new WritableImage(1, 1);
  }
}
