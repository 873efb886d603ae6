package com.syvoto.yfiles.view;

import com.syvoto.yfiles.geometry.IRectangle;
import com.syvoto.yfiles.geometry.PointD;
import com.syvoto.yfiles.geometry.RectD;
import com.syvoto.yfiles.geometry.RectangleExtensions;
import com.syvoto.yfiles.utils.Obfuscation;
import com.syvoto.yfiles.view.input.IHitTestable;

import javafx.scene.Node;
import javafx.scene.transform.Transform;

/**
 * Installer for a rectangle indicator.
 *
 * @see SelectionIndicatorManager
 */

@Obfuscation(stripAfterObfuscation = false, exclude = true, applyToMembers = false)
public class RectangleIndicatorInstaller implements ISelectionIndicatorInstaller, IHighlightIndicatorInstaller, IFocusIndicatorInstaller {
    @Obfuscation(stripAfterObfuscation = false, exclude = true)
    public static final ResourceKey SELECTION_TEMPLATE_KEY = new ResourceKey(RectangleIndicatorInstaller.class, "SelectionTemplateKey");
    @Obfuscation(stripAfterObfuscation = false, exclude = true)
    public static final ResourceKey FOCUS_TEMPLATE_KEY = new ResourceKey(RectangleIndicatorInstaller.class, "FocusTemplateKey");
    @Obfuscation(stripAfterObfuscation = false, exclude = true)
    public static final ResourceKey HIGHLIGHT_TEMPLATE_KEY = new ResourceKey(RectangleIndicatorInstaller.class, "HighlightTemplateKey");

//<editor-fold defaultstate="collapsed" desc="RectangleIndicatorDescriptor">
    /**
     * A canvas object descriptor for the {@link RectangleIndicatorInstaller}.
     * The visual is created from the template for the rectangle passed in as the item,
     * enlarged by a padding to make room for the outline.
     */
    private static class RectangleIndicatorDescriptor implements ICanvasObjectDescriptor, IVisualCreator, IBoundsProvider, IVisibilityTestable {
        /**
         * Extra view pixels around the rectangle, divided by zoom, used for bounds and
         * visibility so the outline is not clipped.
         */
        private final static int MARGIN = 10;

        private final IVisualTemplate template;
        private RectD logicalBounds;
        private double padding;

        public RectangleIndicatorDescriptor(IVisualTemplate template) {
            this.template = template;
            this.logicalBounds = new RectD();
            // Default padding is 1, so the template gets a rectangle 2 units wider and taller than
            // the item.
            this.padding = 1;
        }

        @Override
        public final IVisualCreator getVisualCreator(Object item) {
            // The rectangle is copied to a RectD at each getter call, so later moves show up only
            // when the getters are called again.
            this.logicalBounds = RectangleExtensions.toRectD((IRectangle) item);
            return this;
        }

        @Override
        public final IBoundsProvider getBoundsProvider(Object item) {
            this.logicalBounds = RectangleExtensions.toRectD((IRectangle) item);
            return this;
        }

        @Override
        public final IVisibilityTestable getVisibilityTestable(Object item) {
            this.logicalBounds = RectangleExtensions.toRectD((IRectangle) item);
            return this;
        }

        @Override
        public final IHitTestable getHitTestable(Object item) {
            return IHitTestable.NEVER;
        }

        /**
         * Always dirty, because the rectangle and view transform can change without notice.
         */
        @Override
        public final boolean isDirty(ICanvasContext context, ICanvasObject modelItem) {
            return true;
        }

        @Override
        public final Node createVisual(IRenderContext renderContext) {
            VisualGroup group = new VisualGroup();
            // The visual is created at the origin; updateVisual then sets the real position and
            // size.
            Node node = CanvasControl.createVisualFromTemplate(template, new PointD(0, 0), renderContext, this.logicalBounds);
            group.getNullableChildren().add(node);
            Transform viewTransform = renderContext.getViewTransform();
            if (viewTransform != null) {
                // The view transform is stored in the group, and updateVisual keeps it at index 0.
                group.getTransforms().add(viewTransform);
            }
            return updateVisual(renderContext, group);
        }

        @Override
        public final Node updateVisual(IRenderContext renderContext, Node oldVisual) {
            boolean flowFlag = CanvasControl.controlFlowFlag;
            VisualGroup group = oldVisual instanceof VisualGroup ? (VisualGroup) oldVisual : null;
            // Only a group holding exactly one child is reused; anything else is rebuilt through
            // createVisual.
            if (group != null && group.getNullableChildren().size() == 1) {
                Node templateNode = group.getNullableChildren().get(0);
                if (templateNode != null) {
                    double originX = 0, originY = 0, width = 0, height = 0;
                    boolean visible = false;
                    Transform viewTransform = renderContext.getViewTransform();
                    if (viewTransform != null) {
                        // Index 0 of the transform list must always be the current view transform,
                        // so it is added when missing or replaced when it differs.
                        if (group.getTransforms().size() == 0) {
                            group.getTransforms().add(renderContext.getViewTransform());
                            if (flowFlag && group.getTransforms().get(0) != renderContext.getViewTransform()) {
                                group.getTransforms().set(0, renderContext.getViewTransform());
                            }
                        } else if (group.getTransforms().get(0) != renderContext.getViewTransform()) {
                            group.getTransforms().set(0, renderContext.getViewTransform());
                        }
                        // With a view transform the rectangle is measured in view coordinates and
                        // rounded to whole pixels, so the outline lands on pixel edges.
                        PointD logicalTopLeft = renderContext.toViewCoordinates(RectangleExtensions.getTopLeft(this.logicalBounds));
                        PointD logicalBottomRight = renderContext.toViewCoordinates(RectangleExtensions.getBottomRight(this.logicalBounds));
                        logicalTopLeft = logicalTopLeft.getRounded();
                        logicalBottomRight = logicalBottomRight.getRounded();
                        // Negative sizes become 0, and a zero width or height hides the template
                        // child instead of removing it.
                        int rectangleWidth = (int) Math.max(0, logicalBottomRight.x - logicalTopLeft.x),
                                rectangleHeight = (int) Math.max(0, logicalBottomRight.y - logicalTopLeft.y);
                        visible = rectangleWidth != 0 && rectangleHeight != 0;
                        originX = logicalTopLeft.x;
                        originY = logicalTopLeft.y;
                        width = rectangleWidth;
                        height = rectangleHeight;
                    }
                    // Without a view transform, world coordinates are used as they are.
                    if (viewTransform == null || flowFlag) {
                        originX = this.logicalBounds.x;
                        originY = this.logicalBounds.y;
                        width = Math.max(0d, this.logicalBounds.getWidth());
                        height = Math.max(0d, this.logicalBounds.getHeight());
                        visible = width != 0 && height != 0;
                    }
                    // Padding is added on all sides; for a 10 by 20 rectangle at 5,5 with padding
                    // 1 the bounds are x 4, y 4, 12 by 22.
                    RectD bounds = new RectD(originX - this.padding, originY - this.padding, width + 2 * this.padding, height + 2 * this.padding);
                    group.getChildren().set(0, this.template.updateVisual(renderContext, templateNode, bounds, this.logicalBounds));
                    group.getChildren().get(0).setVisible(visible);
                }
                return group;
            } else {
                return createVisual(renderContext);
            }
        }

        @Override
        public final RectD getBounds(ICanvasContext canvasContext) {
            // The margin shrinks as the zoom grows; at zoom 2 the bounds are 5 units larger on
            // each side.
            return this.logicalBounds.getEnlarged(MARGIN / canvasContext.getZoom());
        }

        @Override
        public final boolean isVisible(ICanvasContext canvasContext, RectD clipRectangle) {
            return this.logicalBounds.getEnlarged(RectangleIndicatorDescriptor.MARGIN / canvasContext.getZoom()).intersects(clipRectangle);
        }

        /**
         * Affects only the bounds passed to the template in updateVisual, not getBounds.
         */
        public void setPadding(double padding) {
            this.padding = padding;
        }
    }
//</editor-fold>

    private IRectangle rectangle;
    /**
     * Loaded once from the canvas resources and shared by every instance; it stays null if the
     * resource is not an IVisualTemplate.
     */
    private static IVisualTemplate defaultTemplate;
    private ResourceKey templateKey;
    private IVisualTemplate template;
    private boolean templateResolved;

    /**
     * Creates a new RectangleIndicatorInstaller.
     */
    public RectangleIndicatorInstaller() {
        if (defaultTemplate == null) {
            Object o = CanvasResources.getResources().get("RectangleSelectionIndicatorInstaller.Template");
            defaultTemplate = o instanceof IVisualTemplate ? (IVisualTemplate) o : null;
        }
        template = defaultTemplate;
    }

    /**
     * Creates a new RectangleIndicatorInstaller for a given rectangle.
     *
     * @param rectangle The fixed rectangle
     */
    public RectangleIndicatorInstaller(IRectangle rectangle) {
        this(rectangle, null);
    }

    /**
     * Creates a new RectangleIndicatorInstaller for a given rectangle.
     *
     * @param rectangle The fixed rectangle
     * @param templateKey A ResourceKey to determine which IVisualTemplate is used to
     * render the rectangle indicator.
     */
    public RectangleIndicatorInstaller(IRectangle rectangle, ResourceKey templateKey) {
        this();
        this.rectangle = rectangle;
        this.templateKey = templateKey;
    }

    /**
     * The template for this indicator.
     */
    @Obfuscation(stripAfterObfuscation = false, exclude = true)
    public final IVisualTemplate getTemplate() {
        // Reading the template also marks it as resolved, so after that call the template key is
        // never looked up.
        this.templateResolved = true;
        return this.template;
    }

    @Obfuscation(stripAfterObfuscation = false, exclude = true)
    public final void setTemplate(IVisualTemplate value) {
        this.template = value;
        this.templateResolved = true;
    }

//<editor-fold defaultstate="collapsed" desc="ISelectionIndicatorInstaller">

    @Override
    public final ICanvasObject addCanvasObject(ICanvasContext context, ICanvasObjectGroup group, Object item) {
        CanvasControl canvasControl = context.getCanvasControl();
        // if not resolved already, check for the template key
        if (!this.templateResolved) {
            // if the installer uses a template key, we need to resolve it
            if (this.templateKey != null) {
                Object o = canvasControl.getProperties().get(this.templateKey);
                // A template key that has no IVisualTemplate in the control properties falls back
                // to the default template.
                setTemplate(o instanceof IVisualTemplate ? (IVisualTemplate) o : defaultTemplate);

                if (CanvasControl.controlFlowFlag) {
                    setTemplate(defaultTemplate);
                }
            } else {
                setTemplate(defaultTemplate);
            }
        }

        IRectangle rectangle = resolveRectangle(item);
        if (rectangle != null) {
            // Each canvas object gets its own descriptor, because the descriptor holds per-item
            // bounds.
            return group.addChild(rectangle, new RectangleIndicatorDescriptor(this.template));
        } else {
            return null;
        }
    }
//</editor-fold>

    /**
     * Resolves and returns the rectangle to be displayed.
     */
    private IRectangle resolveRectangle(Object item) {
        // A fixed rectangle from the constructor always takes precedence over getRectangle.
        return this.rectangle != null ? this.rectangle : getRectangle(item);
    }

    /**
     * Gives subclasses access to the template key.
     *
     * @return The template key or null.
     */
    protected ResourceKey getTemplateKey() {
        return this.templateKey;
    }

    /**
     * Determines the rectangle to display. This method is only used
     * if no fixed rectangle was given to the {@link RectangleIndicatorInstaller} constructor.
     * Override to provide custom behavior.
     *
     * @param item The lookup for which the indicator shall be drawn
     * @return The rectangle that represents the indicator.
     */
    protected IRectangle getRectangle(Object item) {
        return this.rectangle;
    }
}
