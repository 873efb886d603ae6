package com.syvoto.yfiles.graph.styles;

import com.syvoto.yfiles.geometry.GeneralPath;
import com.syvoto.yfiles.graph.ILookup;
import com.syvoto.yfiles.graph.INode;
import com.syvoto.yfiles.graphml.DefaultValue;
import com.syvoto.yfiles.graphml.GraphML;
import com.syvoto.yfiles.utils.Obfuscation;
import com.syvoto.yfiles.view.IBoundsProvider;
import com.syvoto.yfiles.view.IVisibilityTestable;
import com.syvoto.yfiles.view.IVisualCreator;
import com.syvoto.yfiles.view.input.IHitTestable;
import com.syvoto.yfiles.view.input.IMarqueeTestable;

import java.net.URL;
import java.util.Objects;

import javafx.scene.image.Image;

/**
 * A style for nodes that displays the image that was specified by a given URL.
 * For the rendering it is converted to a {@link com.syvoto.yfiles.graph.styles.MemoryImageNodeStyle}.
 */
@GraphML(contentProperty = "Image")
@Obfuscation(exclude = true, applyToMembers = false, stripAfterObfuscation = false)
public class ImageNodeStyle implements INodeStyle, Cloneable {

    private final INodeStyleRenderer renderer;
    /**
     * Every style owns one private instance of this, and the default renderer reads it directly
     * for all rendering, hit tests and geometry. Its image and outline must therefore always
     * mirror this style's own fields.
     */
    private MemoryImageNodeStyle memoryStyle;

    // The image to be displayed.
    private Image image;

    // The outline of the image.
    private GeneralPath normalizedOutline;

    // the URL of the image
    private URL url;

    /**
     * Instantiates a new instance of the {@link com.syvoto.yfiles.graph.styles.ImageNodeStyle} class
     * and initializes the styles' {@link #getRenderer()} property with an {@link ImageNodeStyleRenderer}.
     */
    public ImageNodeStyle() {
        this(null);
    }

    /**
     * Instantiates a new instance of the {@link com.syvoto.yfiles.graph.styles.ImageNodeStyle} class
     * and initializes the styles' {@link #getRenderer()} property with an {@link ImageNodeStyleRenderer}.
     */
    public ImageNodeStyle(URL url) {
        this(url, new ImageNodeStyleRenderer());
    }

    /**
     * Instantiates a new instance of the {@link com.syvoto.yfiles.graph.styles.ImageNodeStyle} class
     * and initializes the styles' {@link #getRenderer()} property with the specified value.
     * @param url An absolute URI that represents the image to use.
     * @param renderer The {@link #getRenderer()} value to set.
     */
    public ImageNodeStyle(URL url, INodeStyleRenderer renderer) {
        // A null renderer falls back to the default delegating renderer, so getRenderer never
        // returns null.
        this.renderer = renderer != null ? renderer : new ImageNodeStyleRenderer();
        this.memoryStyle = new MemoryImageNodeStyle();
        // Routed through setUrl so the image and the inner style are filled in the same way as in
        // later calls. With a null url the equality check skips the body, leaving both images
        // null.
        setUrl(url);
    }

    /**
     * Gets the node style renderer for this style.
     * @return the node style renderer for this style.
     */
    @Override
    public final INodeStyleRenderer getRenderer() {
        return renderer;
    }

    /**
     * The image to use.
     * @return the image to be displayed.
     */
    @Obfuscation(exclude = true, stripAfterObfuscation = false)
    public Image getImage() {
        return image;
    }

    /**
     * Gets the outline of the image in normalized image coordinates.
     * @see com.syvoto.yfiles.graph.styles.MemoryImageNodeStyle#getNormalizedOutline()
     * @return A {@link GeneralPath} that describes the outline of the nodes image.
     */
    @DefaultValue(valueType = DefaultValue.ValueType.NULL)
    @Obfuscation(exclude = true, stripAfterObfuscation = false)
    public final GeneralPath getNormalizedOutline() {
        return this.normalizedOutline;
    }

    /**
     * Sets the outline of the image in normalized image coordinates and passes it on to the
     * internal {@link MemoryImageNodeStyle}.
     * @see com.syvoto.yfiles.graph.styles.MemoryImageNodeStyle#setNormalizedOutline(com.syvoto.yfiles.geometry.GeneralPath)
     * @param outline A {@link GeneralPath} that describes the outline of the nodes image.
     */
    @DefaultValue(valueType = DefaultValue.ValueType.NULL)
    @Obfuscation(exclude = true, stripAfterObfuscation = false)
    public final void setNormalizedOutline(GeneralPath outline) {
        // The outline is kept in both places. The getter reads the local copy, while rendering
        // reads the inner style's copy, so neither may be set alone.
        this.normalizedOutline = outline;
        this.memoryStyle.setNormalizedOutline(outline);
    }

    @Override
    public ImageNodeStyle clone() {
        try {
            // The copy gets its own memoryStyle that mirrors the source's image and outline, so
            // later changes on either instance do not affect the other.
            ImageNodeStyle copy = (ImageNodeStyle)super.clone();
            copy.memoryStyle = new MemoryImageNodeStyle();
            copy.memoryStyle.setBitmapSource(this.image);
            copy.memoryStyle.setNormalizedOutline(this.normalizedOutline);
            return copy;
        } catch (CloneNotSupportedException e) {
            throw new RuntimeException("Class doesn't implement java.lang.Cloneable");
        }
    }

    /**
     * Gets the location from which the image was loaded.
     */
    @Obfuscation(exclude = true, stripAfterObfuscation = false)
    public URL getUrl() {
        return this.url;
    }

    /**
     * Sets the location from which to load the image.
     */
    @Obfuscation(exclude = true, stripAfterObfuscation = false)
    public void setUrl(URL url) {
        // Setting the same url again, including null to null, does nothing, so the image is not
        // reloaded.
        if (!Objects.equals(this.url, url)) {
            this.url = url;
            // create an image for displaying
            if (url == null) {
                this.image = null;
                this.memoryStyle.setBitmapSource(null);
            } else {
                // A new JavaFX Image is built from the url's external string form every time the
                // url changes. The inner style receives that same instance.
                this.image = new Image(url.toExternalForm());
                this.memoryStyle.setBitmapSource(this.image);
            }
        }
    }

    /**
     * Internal class that handles the rendering of {@link com.syvoto.yfiles.graph.styles.ImageNodeStyle}
     * instances.
     * <p>
     * Every call is delegated to the renderer of the style's internal {@link MemoryImageNodeStyle}.
     * </p>
     * @see com.syvoto.yfiles.graph.styles.MemoryImageNodeStyleRenderer
     */
    private static class ImageNodeStyleRenderer implements INodeStyleRenderer {
        /**
         * Gets the renderer's visual creator from the {@link MemoryImageNodeStyle}'s renderer.
         * @param node The, to the visual creator, associated node.
         * @param style The node style to create the visual creator for.
         * @return The visual creator that is responsible for creating the visual
         */
        @Override
        public final IVisualCreator getVisualCreator(INode node, INodeStyle style) {
            // Each call swaps in the inner MemoryImageNodeStyle, so the memory renderer only ever
            // sees the style it understands.
            MemoryImageNodeStyle memoryStyle = this.toMemoryStyle(style);
            return memoryStyle.getRenderer().getVisualCreator(node, memoryStyle);
        }

        /**
         * Gets the renderer's bounds provider from the {@link MemoryImageNodeStyle}'s renderer.
         * @param node The, to the bounds provider, associated node.
         * @param style The node style to create the visual creator for.
         * @return The bounds provider that is responsible for determining the current size of the
         * visual that is visualized by the style.
         */
        @Override
        public final IBoundsProvider getBoundsProvider(INode node, INodeStyle style) {
            MemoryImageNodeStyle memoryStyle = this.toMemoryStyle(style);
            return memoryStyle.getRenderer().getBoundsProvider(node, memoryStyle);
        }

        /**
         * Gets the renderer's hit test from the {@link MemoryImageNodeStyle}'s renderer.
         * @param node The item to which the hit test will be applied.
         * @param style The style instance that is used for rendering.
         * @return The hit test implementation.
         */
        @Override
        public final IHitTestable getHitTestable(INode node, INodeStyle style) {
            MemoryImageNodeStyle memoryStyle = this.toMemoryStyle(style);
            return memoryStyle.getRenderer().getHitTestable(node, memoryStyle);
        }

        /**
         * Gets the renderer's marquee test from the {@link MemoryImageNodeStyle}'s renderer.
         * @param node The item to which the marquee will be applied.
         * @param style The style instance that is used for rendering.
         * @return The marquee test implementation.
         */
        @Override
        public final IMarqueeTestable getMarqueeTestable(INode node, INodeStyle style) {
            MemoryImageNodeStyle memoryStyle = this.toMemoryStyle(style);
            return memoryStyle.getRenderer().getMarqueeTestable(node, memoryStyle);
        }

        /**
         * Gets the renderer's visibility test from the {@link MemoryImageNodeStyle}'s renderer.
         * @param node The item to which the visibility test will be applied.
         * @param style The style instance that is used for rendering.
         * @return The visibility test implementation.
         */
        @Override
        public final IVisibilityTestable getVisibilityTestable(INode node, INodeStyle style) {
            MemoryImageNodeStyle memoryStyle = this.toMemoryStyle(style);
            return memoryStyle.getRenderer().getVisibilityTestable(node, memoryStyle);
        }

        /**
         * Gets the renderer's lookup from the {@link MemoryImageNodeStyle}'s renderer.
         * @param node The item to which the lookup will be applied.
         * @param style The style instance that is used for rendering.
         * @return The lookup implementation.
         */
        @Override
        public final ILookup getContext(INode node, INodeStyle style) {
            MemoryImageNodeStyle memoryStyle = this.toMemoryStyle(style);
            return memoryStyle.getRenderer().getContext(node, memoryStyle);
        }

        /**
         * Gets the renderer's shape geometry from the {@link MemoryImageNodeStyle}'s renderer.
         * @param node The item to which the IShapeGeometry will be applied.
         * @param style The style instance that determines the size.
         * @return The shape geometry implementation.
         */
        @Override
        public final IShapeGeometry getShapeGeometry(INode node, INodeStyle style) {
            MemoryImageNodeStyle memoryStyle = this.toMemoryStyle(style);
            return memoryStyle.getRenderer().getShapeGeometry(node, memoryStyle);
        }

        private MemoryImageNodeStyle toMemoryStyle(INodeStyle style) {
            // Only ImageNodeStyle instances can be handled here, because the inner style is
            // reached through their private field. Any other style, or null, fails with
            // IllegalArgumentException.
            ImageNodeStyle imageStyle = (style instanceof ImageNodeStyle) ? (ImageNodeStyle)style : null;
            if(imageStyle != null) {
                return imageStyle.memoryStyle;
            } else {
                throw new IllegalArgumentException("Style instance cannot be handled by this renderer.");
            }
        }
    }
}
