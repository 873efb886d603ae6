/*
 * Renders and tests nodes whose style is a PanelNodeStyle. Each get* factory method binds the
 * renderer to one node and style by storing them in shared fields and returns the renderer itself,
 * so hit tests, bounds, geometry and visual creation all act on whichever node and style were
 * bound last. Geometry is read from the bound node's layout rectangle, and the bounds are widened
 * when a shadow is drawn. Visuals are PanelVisual groups that hold an optional shadow, a gradient
 * background and, when labels supply insets, coloured inset bands with separator lines. The lookup
 * hands out an insets provider that reads the style's insets.
 */
package com.syvoto.yfiles.graph.styles;

import com.syvoto.yfiles.geometry.GeneralPath;
import com.syvoto.yfiles.geometry.IRectangle;
import com.syvoto.yfiles.geometry.InsetsD;
import com.syvoto.yfiles.geometry.PointD;
import com.syvoto.yfiles.geometry.RectD;
import com.syvoto.yfiles.geometry.RectangleExtensions;
import com.syvoto.yfiles.graph.ILabel;
import com.syvoto.yfiles.graph.ILookup;
import com.syvoto.yfiles.graph.INode;
import com.syvoto.yfiles.utils.ImageSupport;
import com.syvoto.yfiles.utils.Obfuscation;
import com.syvoto.yfiles.view.IBoundsProvider;
import com.syvoto.yfiles.view.ICanvasContext;
import com.syvoto.yfiles.view.IRenderContext;
import com.syvoto.yfiles.view.IVisibilityTestable;
import com.syvoto.yfiles.view.IVisualCreator;
import com.syvoto.yfiles.view.VoidVisualCreator;
import com.syvoto.yfiles.view.input.IHitTestable;
import com.syvoto.yfiles.view.input.IInputModeContext;
import com.syvoto.yfiles.view.input.IMarqueeTestable;
import com.syvoto.yfiles.view.input.INodeInsetsProvider;

import java.util.Objects;

import javafx.scene.Node;
import javafx.scene.paint.Color;
import javafx.scene.paint.CycleMethod;
import javafx.scene.paint.LinearGradient;
import javafx.scene.paint.Stop;
import javafx.scene.shape.Line;
import javafx.scene.shape.Rectangle;

/**
 * Provides default rendering, hit test, geometry, and context retrieval implementations for nodes
 * styled using {@link PanelNodeStyle}.
 */
public class PanelNodeStyleRenderer implements INodeStyleRenderer,
        IShapeGeometry,
        IBoundsProvider,
        IVisibilityTestable,
        IMarqueeTestable,
        IHitTestable,
        ILookup,
        IVisualCreator {

    /**
     * Bound style; each get* factory, and getContext, replaces it when given a PanelNodeStyle. It
     * is read by getColor, the visual methods, lookup and getLabelInsets, so those need a prior
     * bind.
     */
    private PanelNodeStyle style;
    /**
     * Bound node; every geometry, bounds and visual method reads its layout, so a bind must happen
     * before any of them is used.
     */
    private INode node;
    /**
     * Static, so one factory serves every renderer and every PanelVisual; it is created lazily by
     * the first group that builds a shadow.
     */
    private static ShadowVisualFactory shadowFactory;

    /**
     * Gets the style instance to which this renderer is bound.
     * @return The value of the style property.
     */
    protected final PanelNodeStyle getStyle() {
        return style;
    }

    /**
     * Sets the style that is stored with this renderer.
     * @param value The new style.
     */
    protected final void setStyle(PanelNodeStyle value) {
        style = value;
    }

    /**
     * Gets the {@link INode} that is rendered by this renderer.
     */
    protected final INode getNode() {
        return node;
    }

    /**
     * Sets the current {@link INode}.
     */
    protected final void setNode(INode value) {
        node = value;
    }

    /**
     * Called after style and node have been set; does nothing by default.
     */
    protected void configure() {}

    /**
     * Returns this renderer when the style is a PanelNodeStyle; because it is shared, the caller
     * must use the result before another node is bound.
     */
    @Override
    @Obfuscation(stripAfterObfuscation = false, exclude = true)
    public IVisualCreator getVisualCreator(INode node, INodeStyle style) {
        PanelNodeStyle specific = style instanceof PanelNodeStyle ? (PanelNodeStyle) style : null;
        if (specific != null) {
            setStyle(specific);
            setNode(node);
            configure();
            return this;
        }
        return VoidVisualCreator.INSTANCE;
    }

    /**
     * Same binding as getVisualCreator; other styles get IBoundsProvider.EMPTY, so they contribute
     * no bounds.
     */
    @Override
    @Obfuscation(stripAfterObfuscation = false, exclude = true)
    public IBoundsProvider getBoundsProvider(INode node, INodeStyle style) {
        PanelNodeStyle specific = style instanceof PanelNodeStyle ? (PanelNodeStyle) style : null;
        if (specific != null) {
            setStyle(specific);
            setNode(node);
            configure();
            return this;
        }
        return IBoundsProvider.EMPTY;
    }

    /**
     * Non-panel styles get IHitTestable.NEVER, so such nodes are never hit through this renderer.
     */
    @Override
    @Obfuscation(stripAfterObfuscation = false, exclude = true)
    public IHitTestable getHitTestable(INode node, INodeStyle style) {
        PanelNodeStyle specific = style instanceof PanelNodeStyle ? (PanelNodeStyle) style : null;
        if (specific != null) {
            setStyle(specific);
            setNode(node);
            configure();
            return this;
        }
        return IHitTestable.NEVER;
    }

    /**
     * Non-panel styles get IMarqueeTestable.NEVER and are never marquee-selected.
     */
    @Override
    @Obfuscation(stripAfterObfuscation = false, exclude = true)
    public IMarqueeTestable getMarqueeTestable(INode node, INodeStyle style) {
        PanelNodeStyle specific = style instanceof PanelNodeStyle ? (PanelNodeStyle) style : null;
        if (specific != null) {
            setStyle(specific);
            setNode(node);
            configure();
            return this;
        }
        return IMarqueeTestable.NEVER;
    }

    @Override
    @Obfuscation(stripAfterObfuscation = false, exclude = true)
    public IVisibilityTestable getVisibilityTestable(INode node, INodeStyle style) {
        // Unlike the other factories this binds without calling configure.
        PanelNodeStyle specific = style instanceof PanelNodeStyle ? (PanelNodeStyle) style : null;
        if (specific != null) {
            setStyle(specific);
            setNode(node);
            return this;
        }
        return IVisibilityTestable.NEVER;
    }

    /**
     * Binds this instance to the given node and style and returns it if the style is a {@link PanelNodeStyle},
     * {@link ILookup#EMPTY} otherwise.
     */
    @Override
    @Obfuscation(stripAfterObfuscation = false, exclude = true)
    public ILookup getContext(INode node, INodeStyle style) {
        // Also skips configure; lookup calls configure itself before returning this renderer.
        PanelNodeStyle specific = style instanceof PanelNodeStyle ? (PanelNodeStyle) style : null;
        if (specific != null) {
            setStyle(specific);
            setNode(node);
            return this;
        }
        return ILookup.EMPTY;
    }

  /**
   * Determines whether the given point lies within the layout rectangle of the node, taking the
   * hit test radius of the context into account.
   * @param context The context.
   * @param point The point to be checked.
   * @return {@code true} if the point is inside the node, {@code false} otherwise.
   */
    @Override
    @Obfuscation(stripAfterObfuscation = false, exclude = true)
    public boolean isHit(IInputModeContext context, PointD point) {
        // The hit test radius widens the test around the layout rectangle, so a point slightly
        // outside a border can still count as a hit.
        return RectangleExtensions.rectangleContains(
                getLayout().getX(),
                getLayout().getY(),
                getLayout().getWidth(),
                getLayout().getHeight(),
                point.x,
                point.y,
                context.getHitTestRadius()
        );
    }

    /**
     * Determines whether the given {@link INode} intersects the specified box.
     * @param context The context.
     * @param box The box to be checked.
     * @return {@code true} if the box intersects the node, {@code false} otherwise.
     */
    @Override
    @Obfuscation(stripAfterObfuscation = false, exclude = true)
    public boolean isInBox(IInputModeContext context, RectD box) {
        IRectangle r = getLayout();
        RectD rd = new RectD(r);
        // Any overlap between box and layout is enough; the node need not lie fully inside the
        // box.
        return box.intersects(rd);
    }

    @Override
    public IShapeGeometry getShapeGeometry(INode node, INodeStyle style) {
        // Non-panel styles get VoidShapeGeometry.INSTANCE instead of this renderer.
        PanelNodeStyle specific = style instanceof PanelNodeStyle ? (PanelNodeStyle) style : null;
        if (specific != null) {
            setStyle(specific);
            setNode(node);
            configure();
            return this;
        }
        return VoidShapeGeometry.INSTANCE;
    }

    @Override
    public PointD getIntersection(PointD pointInside, PointD pointOutside) {
        RectD rect0 = RectangleExtensions.toRectD(getLayout());
        // If the supposed inner point is not in the layout rectangle, it is returned unchanged as
        // the result.
        if (!rect0.contains(pointInside, 0.0)) {
            return pointInside;
        }
        // Both points inside means the segment never crosses the border, so there is no
        // intersection and null is returned.
        if (rect0.contains(pointOutside, 0.0)) {
            return null;
        }

        return rect0.findLineIntersection(pointInside, pointOutside);
    }

    @Override
    public boolean isInside(PointD point) {
        // Uses an epsilon of zero, so only points within the exact layout rectangle count as
        // inside.
        return RectangleExtensions.toRectD(getLayout()).contains(point, 0d);
    }

    @Override
    public GeneralPath getOutline() {
        // The outline is just the node's layout rectangle, so the shape geometry matches the plain
        // rectangular panel.
        GeneralPath gp = new GeneralPath(4);
        gp.appendRectangle(node.getLayout(), false);
        return gp;
    }

    /**
     * Gets the layout information of the provided node.
     */
    public final IRectangle getLayout() {
        // Returns the live layout of the bound node, so every caller sees its current position and
        // size.
        return node.getLayout();
    }

    /**
     * Indicates whether to render the drop shadow for the node.
     */
    protected boolean drawShadow() {
        // Subclasses can return false to drop the shadow; isVisible, getBounds and the visuals all
        // consult this.
        return true;
    }

    /**
     * Gets the color that will be used to fill the node; by default the color of the style.
     */
    protected Color getColor() {
        // Subclass hook for the fill color; the inset band color always comes from the style.
        return style.getColor();
    }

    @Override
    public boolean isVisible(ICanvasContext context, RectD clip) {
        if (drawShadow()) {
            // For a drawn shadow, enlarge the rendering control box.
            RectD bounds = getLayout().toRectD();
            // The area reaches 1 past the layout on the left and top (+3 - 4) and 7 past it on the
            // right and bottom (+3 + 4); for a layout at (10,20) sized 100x50 it becomes (9,19)
            // sized 108x58.
            double minX = Math.min(bounds.getMinX(), bounds.getMinX() + 3 - 4);
            double minY = Math.min(bounds.getMinY(), bounds.getMinY() + 3 - 4);
            double maxX = Math.max(bounds.getMaxX(), bounds.getMaxX() + 3 + 4);
            double maxY = Math.max(bounds.getMaxY(), bounds.getMaxY() + 3 + 4);
            // Uses the same enlarged area as getBounds, so both must change together.
            return clip.intersects(new RectD(minX, minY, maxX - minX, maxY - minY));
        } else {
            return clip.intersects(new RectD(getLayout()));
        }
    }

    @Override
    public Node createVisual(IRenderContext context) {
        IRectangle layout = getLayout();
        // A zero or negative width or height yields no visual at all.
        if (!(layout.getWidth() <= 0 || layout.getHeight()<=0)) {
            // The label insets are collected anew on every call, so label changes show up on the
            // next render.
            return new PanelVisual().update(context, getColor(), style.getLabelInsetsColor(), getLayout(), getLabelInsets(), drawShadow());
        }
        return null;
    }

    @Override
    public Node updateVisual(IRenderContext context, Node oldVisual) {
        IRectangle layout = getLayout();
        if (!(layout.getWidth() <= 0 || layout.getHeight()<=0)) {
            // Reuses the old group only when it is a PanelVisual; any other visual is replaced by
            // a new one.
            PanelVisual panel = oldVisual instanceof PanelVisual ? (PanelVisual) oldVisual : null;
            if (panel != null) {
                return panel.update(context, getColor(), style.getLabelInsetsColor(), getLayout(), getLabelInsets(), drawShadow());
            }
            return createVisual(context);
        }
        return null;
    }

    @Override
    public <TLookup> TLookup lookup(Class<TLookup> tagClass) {
        //get the right lookup
        if (tagClass == INodeInsetsProvider.class) {
            // A new provider is created on each query and keeps the style that is bound now, so it
            // stays tied to that style even after this renderer is bound to another.
            return (TLookup) new PanelInsetsProvider(style);
        } else if (tagClass.isInstance(this)) {
            configure();
            return (TLookup) this;
        }
        else {
            return null;
        }
    }

    @Override
    public RectD getBounds(ICanvasContext context) {
        // Same shadow enlargement as isVisible: 1 extra on the left and top, 7 on the right and
        // bottom.
        if (drawShadow()) {
            // For a drawn shadow, enlarge the rendering control box.
            RectD layout = getLayout().toRectD();
            double minX = Math.min(layout.getMinX(), layout.getMinX() + 3 - 4);
            double minY = Math.min(layout.getMinY(), layout.getMinY() + 3 - 4);
            double maxX = Math.max(layout.getMaxX(), layout.getMaxX() + 3 + 4);
            double maxY = Math.max(layout.getMaxY(), layout.getMaxY() + 3 + 4);
            return new RectD(minX, minY, maxX - minX, maxY - minY);
        } else {
            return new RectD(getLayout());
        }
    }


    /**
     * Collects the union of the insets that the label models of the node's labels provide.
     * @return The label insets, or {@link InsetsD#EMPTY} if there are none or the label insets color is transparent.
     */
    private InsetsD getLabelInsets() {
        InsetsD labelInsets = InsetsD.EMPTY;
        // Bands are only collected when the node has labels and the insets color is not the
        // Color.TRANSPARENT constant; otherwise the result stays InsetsD.EMPTY.
        if (node.getLabels().size() > 0 && style.getLabelInsetsColor() != Color.TRANSPARENT) {
            // check if labels should be displayed using insets
            for (ILabel label : node.getLabels()) {
                // Each label's model is asked for insets; labels whose model offers no provider
                // add nothing, and the rest are merged with createUnion.
                INodeInsetsProvider provider = label.getLayoutParameter().getModel().lookup(INodeInsetsProvider.class);
                if (provider != null) {
                    labelInsets = labelInsets.createUnion(provider.getInsets(node));
                }
            }
        }
        return labelInsets;
    }


    /**
     * Supplies the style's configured insets for any node, whatever node is passed.
     */
    private static class PanelInsetsProvider implements INodeInsetsProvider {
        private final PanelNodeStyle style;

        PanelInsetsProvider(PanelNodeStyle style) {
            this.style = style;
        }

        @Override
        public final InsetsD getInsets(INode node) {
            // Reads the style at call time, so a later setInsets is seen by providers already
            // handed out.
            return style.getInsets();
        }
    }

    /**
     * Group that renders the panel: an optional shadow, a gradient background and the label insets.
     */
    class PanelVisual extends VisualGroup2 {
        /**
         * The fields below cache the values last rendered, so update can tell whether the children
         * must be rebuilt.
         */
        private Color insetsColor;
        private InsetsD insets = new InsetsD();
        private Color fillColor;
        private boolean shadowDrawn;
        /**
         * Kept across rebuilds so the shared factory can update this shadow node instead of
         * creating a new one.
         */
        private Node shadowNode;
        private ClipRegion contentGroup;
        private javafx.scene.shape.Rectangle clipRectangle;

        public PanelVisual() {
        }

        final PanelVisual update(IRenderContext context, Color fillColor, Color insetsColor, IRectangle rect, InsetsD insets, boolean shadowDrawn) {
            // A transparent insets color means no bands, so the insets are treated as empty for
            // both the comparison and the build.
            if(insetsColor == Color.TRANSPARENT) {
                insets = InsetsD.EMPTY;
            }
            // A rebuild happens when the colors, shadow flag, size or insets differ from the
            // cached ones; a change of position alone never rebuilds.
            if(!Objects.equals(fillColor, this.fillColor) ||
                shadowDrawn != this.shadowDrawn ||
                !Objects.equals(insetsColor,this.insetsColor) ||
                getSize().width != rect.getWidth() ||
                getSize().height != rect.getHeight() ||
                !InsetsD.equals(this.insets, insets)) {
                this.fillColor = fillColor;
                this.insetsColor = insetsColor;
                // The children are built in local coordinates starting at (0,0), so only the size
                // is stored here; the position goes to layoutX and layoutY.
                setSize(rect.toSizeD());
                this.insets = insets;
                this.shadowDrawn = shadowDrawn;
                // The old children must be removed first, or the rebuild would stack new shapes on
                // top of the old ones.
                getNullableChildren().clear();
                buildChildren(context, rect, fillColor, insetsColor, shadowDrawn, this.insets);
            } else {
                //just update layout
                setLayoutX(rect.getX());
                setLayoutY(rect.getY());
            }
            return this;
        }

        private void buildChildren(IRenderContext context, IRectangle rectangle, Color fillColor, Color lineColor, boolean shadowDrawn, InsetsD insets) {
            double w = rectangle.getWidth();
            double h = rectangle.getHeight();
            // Children are drawn relative to the group's own origin, which buildChildren later
            // moves to the node's position.
            double y = 0;
            double x = 0;

            if (shadowDrawn) {
                // Created once with zero offset and then shared through the static field by all
                // groups.
                if (shadowFactory == null) {
                    shadowFactory = new ShadowVisualFactory(this);
                    shadowFactory.setOffset(0.0);
                }
                // The first build creates the shadow node; later rebuilds hand it back to the
                // factory to update.
                if(shadowNode == null) {
                    shadowNode = shadowFactory.createVisual(context, this);
                } else {
                    shadowNode = shadowFactory.updateVisual(context, shadowNode, this);
                }

                // The shadow is added first so the background and bands are painted over it.
                getChildren().add(shadowNode);
            }

            // Vertical fill gradient: white at the top edge fading to the fill color at the bottom
            // edge.
            Stop[] stops = new Stop[]{new Stop(0, Color.WHITE), new Stop(1, fillColor)};
            LinearGradient gradient = new LinearGradient(x, y, x, (float) (y + h), false, CycleMethod.NO_CYCLE, stops);

            // Diagonal stroke gradient from the fill color mixed with black (factor 0.8) at the
            // top left to the plain fill color at the bottom right.
            stops = new Stop[]{new Stop(0, ImageSupport.mix(fillColor, Color.BLACK, 0.80000f)), new Stop(1, fillColor)};
            LinearGradient strokeGradient = new LinearGradient(x, y, (float) (x + w), (float) (y + h), false, CycleMethod.NO_CYCLE, stops);

            Rectangle background = new Rectangle(x, y, w, h);
            background.setStroke(strokeGradient);
            background.setFill(gradient);

            getChildren().add(background);

            // Bands are drawn only for non-empty insets and a non-transparent color; each side is
            // drawn only if its inset is positive.
            if (!insets.isEmpty() && lineColor != Color.TRANSPARENT) {
                double insetsTop = y;
                double insetsBottom = y + h;
                Color insetColor = this.insetsColor;

                // The top band spans the full width, and insetsTop moves down so the side bands
                // start below it.
                if (insets.top > 0) {
                    insetsTop += insets.top;
                    Rectangle labelInsetsTopRect = new Rectangle(x, y, w, insets.top);
                    labelInsetsTopRect.setFill(insetColor);

                    getChildren().add(labelInsetsTopRect);
                }
                // The bottom band also spans the full width, and insetsBottom moves up so the side
                // bands end above it.
                if (insets.bottom > 0) {
                    insetsBottom -= insets.bottom;
                    Rectangle labelInsetsBotRect = new Rectangle(x, insetsBottom, w, insets.bottom);
                    labelInsetsBotRect.setFill(insetColor);

                    getChildren().add(labelInsetsBotRect);
                }

                // Side bands fill only the height between top and bottom bands, so the corners are
                // not painted twice; for h=50, top 20 and bottom 10 they run from y=20 to y=40
                // (height 20), and they are skipped when the two bands meet or overlap.
                if (insets.left > 0 && insetsBottom - insetsTop > 0) {
                    Rectangle labelInsetsLeftRect = new Rectangle(x, insetsTop, insets.left, insetsBottom - insetsTop);
                    labelInsetsLeftRect.setFill(insetColor);

                    getChildren().add(labelInsetsLeftRect);
                }
                if (insets.right > 0 && insetsBottom - insetsTop > 0) {
                    Rectangle labelInsetsRightRect = new Rectangle(x + w - insets.right, insetsTop, insets.right, insetsBottom - insetsTop);
                    labelInsetsRightRect.setFill(insetColor);

                    getChildren().add(labelInsetsRightRect);
                }

                // Separator lines mark the inner edge of each band with the same stroke gradient
                // as the border.
                if (insets.top > 0) {
                    Line line = new Line(x, insetsTop, x + w, insetsTop);
                    line.setStroke(strokeGradient);

                    getChildren().add(line);
                }
                if (insets.bottom > 0) {
                    Line line = new Line(x, insetsBottom, x + w, insetsBottom);
                    line.setStroke(strokeGradient);

                    getChildren().add(line);
                }
                if (insets.left > 0) {
                    Line line = new Line(x + insets.left, insetsTop, x + insets.left, insetsBottom);
                    line.setStroke(strokeGradient);

                    getChildren().add(line);
                }
                if (insets.right > 0) {
                    Line line = new Line(x + w - insets.right, insetsTop, x + w - insets.right, insetsBottom);
                    line.setStroke(strokeGradient);

                    getChildren().add(line);
                }

                // The border is painted again last, with no fill, so the bands do not cover the
                // node's outline.
                Rectangle labelInsetsRect = new Rectangle(x, y, w, h);
                labelInsetsRect.setStroke(strokeGradient);
                labelInsetsRect.setFill(Color.TRANSPARENT);

                getChildren().add(labelInsetsRect);
            }


            // Moves the group to the node's position, since every child was built at local
            // coordinates.
            setLayoutX(rectangle.getX());
            setLayoutY(rectangle.getY());
        }
    }
}
