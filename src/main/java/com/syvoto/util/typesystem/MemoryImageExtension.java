/*
 * Turns a JavaFX image into text that can sit in markup, and back again. Encoding converts the
 * image to an AWT buffered image, writes it as PNG bytes through ImageIO and Base64-encodes them;
 * decoding reverses those steps. The encoded text lives in a single field that both the ImageData
 * property and the image constructor fill, and provideValue decodes it when the markup is
 * evaluated. Every ImageIO, SwingFXUtils and BufferedImage call is made by reflection, so the
 * class loads even without those modules, and canUseImageIO lets callers check for them first.
 */
package com.syvoto.util.typesystem;

import com.syvoto.util.ServiceProvider;
import com.syvoto.util.annotation.Obfuscation;
import com.syvoto.yfiles.io.Base64;
import com.syvoto.yfiles.system.ContentProperty;
import com.syvoto.yfiles.system.MarkupExtension;
import com.syvoto.yfiles.system.MarkupExtensionReturnType;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;

import javafx.scene.image.Image;
import javafx.scene.image.WritableImage;

/**
 * Implementation of a markup extension that embeds an image in-line in an XAML document. The image is specified as
 * base64 encoded data that is contained in a <b>MemoryImageExtension.ImageData</b> XML element. Images are encoded
 * in PNG format and decoded via ImageIO, which is accessed by reflection.
 */
@Obfuscation(stripAfterObfuscation = false, exclude = true, applyToMembers = false)
@MarkupExtensionReturnType(
        Image.class)
@ContentProperty(
        "ImageData")
public class MemoryImageExtension extends MarkupExtension {
    /**
     * Base64 text of PNG bytes, or null until set; provideValue treats null as an empty image
     * rather than an error.
     */
    private String encodedImage;

    public MemoryImageExtension() {
    }

    /**
     * Encodes at once, so a conversion failure surfaces here as an IllegalArgumentException
     * instead of at provideValue time.
     */
    public MemoryImageExtension(Image image) {
        encodedImage = convertToString(image);
    }

    @Obfuscation(stripAfterObfuscation = false, exclude = true)
    public String getImageData() {
        return encodedImage;
    }

    public void setImageData(String data) {
        encodedImage = data;
    }

    /**
     * Cached result of canUseImageIO: null means not yet probed, and afterwards it holds the first
     * probe's answer for the rest of the run.
     */
    private static Boolean imageIoAvailable;

    public static boolean canUseImageIO() {
        if (imageIoAvailable != null) {
            return imageIoAvailable;
        }
        try {
            // All three classes used by the reflective code are probed; if any one is missing,
            // ImageIO use is reported as unavailable.
            Class.forName("javax.imageio.ImageIO");
            Class.forName("javafx.embed.swing.SwingFXUtils");
            Class.forName("java.awt.image.BufferedImage");
            imageIoAvailable = true;
            return true;
        } catch (ClassNotFoundException e) {
            imageIoAvailable = false;
            return false;
        }
    }

    /**
     * Base64-decodes the text, reads it with ImageIO.read, sizes a WritableImage from the buffered
     * image's width and height, and fills it with SwingFXUtils.toFXImage; any reflection failure
     * becomes an IllegalArgumentException that quotes the input text.
     */
    private Image decodeImage(String data) {
        Object svgImage = null;
        try {
            byte[] decodedImageData = Base64.decode(data);

            // decode using ImageIO
            Object bufferedImage = Class.forName("javax.imageio.ImageIO").getMethod("read", InputStream.class).invoke(null, new ByteArrayInputStream(decodedImageData));
            if (bufferedImage == null) {
                throw new IllegalArgumentException("Unable to convert " + data + " to pixel stream");
            }

            Class<?> bufferedImageClass = bufferedImage.getClass();
            final int width = (int) bufferedImageClass.getMethod("getWidth").invoke(bufferedImage);
            final int height = (int) bufferedImageClass.getMethod("getHeight").invoke(bufferedImage);

            // This image is handed to toFXImage as the target to fill, and it is the one returned,
            // not toFXImage's return value.
            WritableImage writableImage = new WritableImage(width, height);

            Class.forName("javafx.embed.swing.SwingFXUtils")
                    .getMethod("toFXImage", bufferedImageClass, WritableImage.class)
                    .invoke(null, bufferedImage, writableImage);

            return writableImage;
        } catch (NoSuchMethodException | IllegalAccessException | InvocationTargetException | ClassNotFoundException e) {
            throw new IllegalArgumentException("Unable to convert " + data + " to pixel stream");
        }

    }

    public String convertToString(Image image) {
        String result;
        try {
            // use PNG file format
            Class<?> swingFX = Class.forName("javafx.embed.swing.SwingFXUtils");
            Class<?> bufferedImageClass = Class.forName("java.awt.image.BufferedImage");
            Class<?> renderedImageClass = Class.forName("java.awt.image.RenderedImage");


            // Passing null as the target makes fromFXImage create the BufferedImage itself.
            Object bufferedImage = swingFX.getMethod("fromFXImage", Image.class,
                    bufferedImageClass).invoke(null, image, null);
            Class<?> imageIOClass = Class.forName("javax.imageio.ImageIO");

            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            imageIOClass.getMethod("write", renderedImageClass, String.class, OutputStream.class).invoke(null, bufferedImage, "PNG", stream);
            stream.close();
            result = Base64.encode(stream.toByteArray());
        } catch (NoSuchMethodException | IllegalAccessException | IOException | InvocationTargetException | ClassNotFoundException e) {
            throw new IllegalArgumentException("Unable to convert image to PNG encoded string.");
        }
        return result;
    }

    @Override
    public Object provideValue(ServiceProvider serviceProvider) {
        // Each call decodes afresh, so two calls return two distinct Image objects; without data
        // the result is a 0 by 0 image.
        return encodedImage != null ? decodeImage(encodedImage) : new WritableImage(0, 0);
    }
}
