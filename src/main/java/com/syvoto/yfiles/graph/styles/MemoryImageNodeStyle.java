package com.syvoto.yfiles.graph.styles;

import com.syvoto.yfiles.geometry.GeneralPath;
import com.syvoto.yfiles.graphml.DefaultValue;
import com.syvoto.yfiles.graphml.GraphML;
import com.syvoto.yfiles.graphml.XamlAttributeWritePolicy;
import com.syvoto.yfiles.utils.Obfuscation;

import javafx.scene.image.Image;

/**
 * Draws an image that is specified in a given {@link javafx.scene.image.Image} object.
 */
@GraphML(contentProperty = "BitmapSource")
@Obfuscation(exclude = true, applyToMembers = false, stripAfterObfuscation = false)
public class MemoryImageNodeStyle implements INodeStyle, Cloneable {

    private final MemoryImageNodeStyleRenderer renderer;

    // The image to be displayed.
    private Image bitmapSource;

    // The outline of the image.
    private GeneralPath normalizedOutline;

    /**
     * Instantiates a new instance of the {@link com.syvoto.yfiles.graph.styles.MemoryImageNodeStyle} class
     * without an image and initializes the styles' {@link #getRenderer()} property with an {@link MemoryImageNodeStyleRenderer}.
     */
    public MemoryImageNodeStyle() {
        // The Image cast picks the two-argument constructor. A null renderer there is replaced by
        // a new default renderer.
        this((Image)null, null);
    }

    /**
     * Instantiates a new instance of the {@link com.syvoto.yfiles.graph.styles.MemoryImageNodeStyle} class for the given
     * image and initializes the styles' {@link #getRenderer()} property with an {@link MemoryImageNodeStyleRenderer}.
     * @param image The image to be displayed.
     */
    public MemoryImageNodeStyle(Image image) {
        this(image, null);
    }

    /**
     * Instantiates a new instance of the {@link com.syvoto.yfiles.graph.styles.MemoryImageNodeStyle} class for the given
     * image and initializes the styles' {@link #getRenderer()} property with the specified value.
     * @param image The image to be displayed.
     * @param renderer The {@link #getRenderer()} value to set.
     */
    public MemoryImageNodeStyle(Image image, MemoryImageNodeStyleRenderer renderer) {
        // A null renderer falls back to a new MemoryImageNodeStyleRenderer, so getRenderer never
        // returns null.
        this.renderer = renderer != null ? renderer : new MemoryImageNodeStyleRenderer();
        this.bitmapSource = image;
    }

    /**
     * Gets the node style renderer for this style.
     * @return the node style renderer for this style.
     */
    @Override
    public final MemoryImageNodeStyleRenderer getRenderer() {
        return renderer;
    }

    /**
     * Gets the outline of the image in normalized image coordinates.
     * @return A {@link GeneralPath} that describes the outline of the nodes image.
     */
    @DefaultValue(valueType = DefaultValue.ValueType.NULL)
    @Obfuscation(exclude = true, stripAfterObfuscation = false)
    public final GeneralPath getNormalizedOutline() {
        return this.normalizedOutline;
    }

    /**
     * Sets the outline of the image in normalized image coordinates.
     * @param outline A {@link GeneralPath} that describes the outline of the nodes image.
     */
    @DefaultValue(valueType = DefaultValue.ValueType.NULL)
    @Obfuscation(exclude = true, stripAfterObfuscation = false)
    public final void setNormalizedOutline(GeneralPath outline) {
        this.normalizedOutline = outline;
    }

    /**
     * The bitmap is never written as an attribute. As the content property it is stored as element
     * content.
     */
    @GraphML(writeAsAttribute = XamlAttributeWritePolicy.NEVER)
    @Obfuscation(exclude = true, stripAfterObfuscation = false)
    public Image getBitmapSource() {
        return this.bitmapSource;
    }

    @GraphML(writeAsAttribute = XamlAttributeWritePolicy.NEVER)
    @Obfuscation(exclude = true, stripAfterObfuscation = false)
    public void setBitmapSource(Image bitmapSource) {
        // No copy or check is made here. Null is allowed and means no image is set.
        this.bitmapSource = bitmapSource;
    }

    @Override
    public MemoryImageNodeStyle clone() {
        try {
            // This is a shallow copy, so the renderer, image and outline path are shared with the
            // original.
            return (MemoryImageNodeStyle)super.clone();
        } catch (CloneNotSupportedException e) {
            throw new RuntimeException("Class doesn't implement java.lang.Cloneable");
        }
    }
}
