package com.syvoto.yfiles.drawing;

import com.syvoto.util.annotation.DefaultValue;
import com.syvoto.util.annotation.Obfuscation;
import com.syvoto.util.annotation.TypeConverter;
import com.syvoto.yfiles.graph.INode;
import com.syvoto.yfiles.model.IInstallerContext;
import com.syvoto.yfiles.model.IModelItem;
import com.syvoto.yfiles.system.ContentProperty;
import com.syvoto.yfiles.system.ImageConverter;

import javafx.scene.image.Image;
import javafx.scene.shape.Shape;

/**
 * An {@link IImageNodeStyle image node style} that keeps its image in memory.
 * This style uses the {@link ImageNodeStyleRenderer}.
 */
@ContentProperty(value = "BitmapSource")
@Obfuscation(stripAfterObfuscation = false, exclude = true, applyToMembers = true)
public class MemoryImageNodeStyle implements IImageNodeStyle, Cloneable {


  private final ImageNodeStyleRenderer renderer;
  private Image image;
  private Shape outlineShape;

  /**
   * Creates a new image style object whose {@link #getImage() image}
   * is <code>null</code>.
   */
  public MemoryImageNodeStyle() {
    // The image stays null until set through setBitmapSource.
    this(new ImageNodeStyleRenderer());
  }

  /**
   * Creates a new image style with the specified image and default configuration
   * parameters.
   */
  public MemoryImageNodeStyle(Image image) {
    this(image, new ImageNodeStyleRenderer());
  }

  /**
   * Creates a new image style with the specified renderer.
   */
  public MemoryImageNodeStyle(ImageNodeStyleRenderer renderer) {
    this(null, renderer);
  }

  /**
   * Creates a new image style with the specified image and renderer.
   */
  public MemoryImageNodeStyle(Image image, ImageNodeStyleRenderer renderer) {
    // Neither argument is checked for null; a null renderer only fails later in getRenderer
    // callers or install.
    this.renderer = renderer;
    this.image = image;
  }

 @Override
 public final INodeStyleRenderer getRenderer() {
    return renderer;
  }

  /**
   * Gets the image that is shown for the rendered node.
   */
  @Override
  public Image getImage() {
    return image;
  }

  /**
   * Gets the outline shape of the node, or <code>null</code> if none has been set.
   */
  @Override
  @DefaultValue(valueType = DefaultValue.ValueType.NULL)
  public final Shape getOutlineShape() {
    return outlineShape;
  }

  /**
   * Sets the outline shape of the node.
   */
  @DefaultValue(valueType = DefaultValue.ValueType.NULL)
  public final void setOutlineShape(Shape shape) {
    this.outlineShape = shape;
  }

  /**
   * Gets the image; same as {@link #getImage()}.
   */
  @TypeConverter(ImageConverter.class)
  public Image getBitmapSource() {
    // Reads the same field as getImage; this name is the content property used for serialization.
    return this.image;
  }

  /**
   * Sets the image.
   */
  public void setBitmapSource(Image imageAdapter) {
    // Writes the same field that getImage returns, so both names always agree.
    this.image = imageAdapter;
  }

  @Override
  public MemoryImageNodeStyle clone() {
    try {
      // The clone is shallow, so it shares the renderer, image and outline shape with the
      // original.
      return (MemoryImageNodeStyle) super.clone();
    } catch (CloneNotSupportedException e) {
      throw new RuntimeException("Class doesn't implement java.lang.Cloneable");
    }
  }

  @Override
  public void install(IInstallerContext canvas, INode node) {
    // Installation goes through this style's own renderer, so clones install with the shared
    // renderer.
    this.renderer.install(canvas, node);
  }
}
