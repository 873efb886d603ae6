package com.syvoto.yfiles.markup.platform.java;

import com.syvoto.yfiles.geometry.PointD;
import com.syvoto.yfiles.geometry.SizeD;
import com.syvoto.yfiles.graph.ILookup;
import com.syvoto.yfiles.graphml.DefaultValue;
import com.syvoto.yfiles.graphml.MarkupExtension;
import com.syvoto.yfiles.graphml.XamlHelper;
import com.syvoto.yfiles.utils.Internal;
import com.syvoto.yfiles.utils.Obfuscation;

import javafx.scene.image.Image;
import javafx.scene.paint.ImagePattern;

/**
 * A markup extension for {@link ImagePattern}.
 */
@Deprecated
@Internal
@XamlHelper
@Obfuscation(stripAfterObfuscation = false, exclude = true, applyToMembers = true)
public class ImagePatternExtension extends MarkupExtension {
  private Image image;
  /**
   * These defaults, position 0,0 and size 1,1 with proportional on, make a single copy of the
   * image cover the whole filled shape.
   */
  private PointD position = new PointD(0d, 0d);
  private SizeD size = new SizeD(1, 1);
  private boolean proportional = true;

  /**
   * Initializes a new instance of the {@link ImagePatternExtension} class.
   */
  public ImagePatternExtension() {
  }

  /**
   * Initializes a new instance of the {@link ImagePatternExtension} class.
   * @param imagePattern The image pattern this instance should represent.
   */
  public ImagePatternExtension(ImagePattern imagePattern) {
    // Copies every property of the pattern so that provideValue builds an equivalent ImagePattern.
    image = imagePattern.getImage();
    position = new PointD(imagePattern.getX(), imagePattern.getY());
    size = new SizeD(imagePattern.getWidth(), imagePattern.getHeight());
    proportional = imagePattern.isProportional();
  }

  /**
   * Gets or sets the image to be used as image pattern.
   */
  public Image getImage() {
    return image;
  }

  /**
   * Sets the image to be used as image pattern.
   */
  public void setImage(Image value) {
    image = value;
  }

  /**
   * Get the position of the pattern.
   */
  @DefaultValue(classValue = PointD.class, stringValue = "0.0,0.0")
  public PointD getPosition() {
    return position;
  }

  /**
   * Set the position of the pattern.
   */
  @DefaultValue(classValue = PointD.class, stringValue = "0.0,0.0")
  public void setPosition(PointD value) {
    position = value;
  }

  /**
   * Gets or sets the size of the pattern.
   */
  @DefaultValue(classValue = SizeD.class, stringValue = "1.0,1.0")
  public SizeD getSize() {
    return size;
  }

  /**
   * Gets or sets the size of the pattern.
   */
  @DefaultValue(classValue = SizeD.class, stringValue = "1.0,1.0")
  public void setSize(SizeD value) {
    size = value;
  }

  /**
   * Get the flag.
   *
   * <p>If proportional is true then positions are relative to the shapes bounding box with (0,0) being
   * the upper left and (1,1) being the lower right corner.
   */
  @DefaultValue(booleanValue = true, valueType = DefaultValue.ValueType.BOOLEAN_TYPE)
  public boolean isProportional() {
    return proportional;
  }

  /**
   * Sets the flag.
   *
   * <p>If proportional is true then positions are relative to the shapes bounding box with (0,0) being
   * the upper left and (1,1) being the lower right corner.
   */
  @DefaultValue(booleanValue = true, valueType = DefaultValue.ValueType.BOOLEAN_TYPE)
  public void setProportional(boolean value) {
    proportional = value;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public Object provideValue(ILookup serviceProvider) {
    // With proportional set, position and size are fractions of the filled shape's bounds; for
    // example, a size of 0.5,0.5 tiles the image twice across each side. Otherwise they are
    // absolute coordinates. A null image is passed through unchanged to ImagePattern.
    return new ImagePattern(image, position.getX(), position.getY(), size.getWidth(), size.getHeight(), proportional);
  }
}
