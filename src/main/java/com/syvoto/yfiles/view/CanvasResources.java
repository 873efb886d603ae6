/*
 * Supplies the default look of the canvas's interactive overlays and a table of user-interface
 * strings and keyboard shortcuts. getResources builds, on its first call, a map from resource keys
 * to template objects, plus one Pen; each template keeps its key and branches on it when asked for
 * a JavaFX node. Rectangle indicators for highlights and drop targets use IndicatorGroup, which
 * draws corner brackets or full frames depending on its size and takes two CSS-styleable paints.
 * The string table is filled once in the static initializer and is read by getString, formatString
 * and getGestures, which turns "…Key" entries into KeyCodeCombination lists.
 */
package com.syvoto.yfiles.view;

import com.syvoto.yfiles.geometry.GeneralPath;
import com.syvoto.yfiles.geometry.Matrix2D;
import com.syvoto.yfiles.geometry.PointD;
import com.syvoto.yfiles.geometry.RectD;
import com.syvoto.yfiles.utils.Internal;
import com.syvoto.yfiles.utils.StringExtensions;
import com.syvoto.yfiles.view.input.DefaultStripeInputVisualizationHelper;
import com.syvoto.yfiles.view.input.HandleInputMode;
import com.syvoto.yfiles.view.input.MarqueeSelectionInputMode;
import com.syvoto.yfiles.view.input.OverviewInputMode;
import com.syvoto.yfiles.view.input.SnapLine;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import javafx.css.CssMetaData;
import javafx.css.SimpleStyleableObjectProperty;
import javafx.css.StyleConverter;
import javafx.css.Styleable;
import javafx.css.StyleableObjectProperty;
import javafx.css.StyleableProperty;
import javafx.scene.Group;
import javafx.scene.Node;
import javafx.scene.image.PixelWriter;
import javafx.scene.image.WritableImage;
import javafx.scene.input.KeyCodeCombination;
import javafx.scene.paint.Color;
import javafx.scene.paint.ImagePattern;
import javafx.scene.paint.Paint;
import javafx.scene.shape.Ellipse;
import javafx.scene.shape.LineTo;
import javafx.scene.shape.MoveTo;
import javafx.scene.shape.Path;
import javafx.scene.shape.PathElement;
import javafx.scene.shape.Rectangle;
import javafx.scene.shape.StrokeType;

/**
 * Static holder with no instances in use: all state lives in static fields, and all entry points
 * are static methods.
 */
@Deprecated
@Internal
public final class CanvasResources {

    /**
     * Maps a resource name to its display text, or, for names ending in "Key", to one or more
     * shortcut specifications separated by ';'. It is filled only in the static initializer and
     * read by getString, formatString and getKeyCombinations.
     */
    private static final HashMap<String, String> resourceStrings;
    /**
     * Turns a "keys,display" text into a key combination; only getKeyCombinations uses it.
     */
    private static final KeyCombinationParser parser;
    /**
     * CSS style classes added to the created nodes so a stylesheet can restyle each kind of
     * indicator without code changes.
     */
    private static final String orientedSelectionStyleClass = "oriented-selection-indicator";
    private static final String orientedHighlightStyleClass = "oriented-highlight-indicator";
    private static final String orientedFocusStyleClass = "oriented-focus-indicator";
    private static final String selectionStyleClass = "selection-indicator";
    private static final String highlightStyleClass = "highlight-indicator";
    private static final String focusStyleClass = "focus-indicator";
    private static final String labelCandidateStyleClass = "label-candidate-indicator";
    private static final String highlightedLabelCandidateStyleClass = "highlighted-label-candidate-indicator";
    private static final String stripeDropTargetStyleClass = "stripe-drop-target-highlight-indicator";
    private static final String overviewViewportStyleClass = "overview-viewport";
    private static final String marqueeStyleClass = "marquee";

    /**
     * A plain Rectangle reports itself as not resizable, so a parent's layout would leave its size
     * alone; this subclass opts in and maps resize onto width and height.
     */
    private static final class ResizableRectangle extends Rectangle {
        ResizableRectangle(double x, double y, double width, double height) {
            super(x, y, width, height);
        }

        @Override
        public boolean isResizable() { return true; }

        /**
         * Only the size changes; x and y stay where the constructor put them.
         */
        @Override
        public void resize(double w, double h) {
            this.setWidth(w);
            this.setHeight(h);
        }
    }

    /**
     * Builds the axis-aligned rectangle indicators; one instance is registered per key in
     * getResources, and createNode picks the look from that key.
     */
    private static class RectangleTemplate extends ResourceTemplate {
        final ResourceKey key;
        public RectangleTemplate(ResourceKey key) {
            this.key = key;
        }

        /**
         * Each call builds a new node, so callers never share one node between indicators. Unknown
         * keys end in an IllegalArgumentException rather than a null node.
         */
        @Override
        public Node createNode() {
            ResizableRectangle rect = new ResizableRectangle(0d, 0d, 5d, 5d);

            // The 5×5 start size is a placeholder that the owner's resize later replaces.
            // Unmanaged means a parent's layout pass does not position or size this rectangle on
            // its own.
            rect.setManaged(false);
            // Highlights use the bracket/frame group, not the plain rectangle, so the rectangle
            // built above is discarded on this branch.
            if (RectangleIndicatorInstaller.HIGHLIGHT_TEMPLATE_KEY.equals(key)) {
                return new IndicatorGroup(highlightStyleClass);
            } else if (RectangleIndicatorInstaller.SELECTION_TEMPLATE_KEY.equals(key)) {
                // A 4-unit stroke painted with the 2×2 checker pattern gives the alternating black
                // and white selection border; the fill is transparent so only the border shows.
                Pen pen = new Pen(HATCH_50, 4);
                pen.styleShape(rect);
                rect.setFill(Color.TRANSPARENT);
                rect.setMouseTransparent(true);
                rect.getStyleClass().add(selectionStyleClass);
                return rect;
            } else if (RectangleIndicatorInstaller.FOCUS_TEMPLATE_KEY.equals(key)) {
                // Changes are made on the result of cloneCurrentValue, not on the pen returned by
                // getBlack itself.
                Pen pen = Pen.getBlack().cloneCurrentValue();
                pen.setThickness(1);
                pen.setDashStyle(DashStyle.getDash());
                pen.styleShape(rect);
                rect.setFill(Color.TRANSPARENT);
                rect.setMouseTransparent(true);
                rect.getStyleClass().add(focusStyleClass);
                return rect;
            } else if (MarqueeSelectionInputMode.MARQUEE_RECTANGLE_TEMPLATE_KEY.equals(key)) {
                // The marquee gets a solid blue border and a light blue fill at alpha 62/255, so
                // items under the drag rectangle stay visible.
                Pen pen = new Pen(Color.rgb(51, 153, 255), 1);
                pen.styleShape(rect);
                rect.setFill(Color.rgb(153, 204, 255, 62d/255d));
                rect.setMouseTransparent(true);
                rect.getStyleClass().add(marqueeStyleClass);
                return rect;
            } else if (OverviewInputMode.VIEWPORT_TEMPLATE_KEY.equals(key)) {
                // Unlike the other rectangles, the overview viewport is not set mouse-transparent,
                // so it can still be hit by pointer input.
                Pen pen = new Pen(Color.rgb(160, 160, 255, 64d/255d), 1);
                pen.styleShape(rect);
                rect.setFill(Color.rgb(30, 30, 30, 30d/255d));
                rect.getStyleClass().add(overviewViewportStyleClass);
                return rect;
            } else if (DefaultStripeInputVisualizationHelper.DROP_TARGET_STRIPE_TEMPLATE_KEY.equals(key)) {
                // Stripe drop targets share the IndicatorGroup look with the rectangle highlight;
                // only the style class differs.
                return new IndicatorGroup(stripeDropTargetStyleClass);
            } else if (DefaultStripeInputVisualizationHelper.RESIZE_STRIPE_TEMPLATE_KEY.equals(key) ||
                    DefaultStripeInputVisualizationHelper.DRAG_SOURCE_STRIPE_TEMPLATE_KEY.equals(key)) {
                // Resize and drag-source stripes share one look, and both carry the
                // oriented-highlight style class.
                Pen pen = new Pen(Color.BLACK, 2);
                pen.styleShape(rect);
                rect.setFill(Color.valueOf("#80808080"));
                rect.setMouseTransparent(true);
                rect.getStyleClass().add(orientedHighlightStyleClass);
                return rect;
            } else if (DefaultStripeInputVisualizationHelper.SELECTED_STRIPE_TEMPLATE_KEY.equals(key)) {
                // A selected stripe is drawn exactly like the rectangle selection, with the same
                // style class.
                Pen pen = new Pen(HATCH_50, 4);
                pen.styleShape(rect);
                rect.setFill(Color.TRANSPARENT);
                rect.setMouseTransparent(true);
                rect.getStyleClass().add(selectionStyleClass);
                return rect;
            }
            // Reached only when the key matches none of the branches above.
            throw new IllegalArgumentException("Unknown rectangle template");
        }

        /**
         * Draws a three-line indicator (paint1, paint2, paint1 from outside in) around a w×h box.
         * Sizes from 10 to 200 in both directions get four corner brackets; anything else gets
         * three full concentric frames. Which child set exists depends on the last resize call.
         */
        private static final class IndicatorGroup extends Group {
            /**
             * MAX_SIZE and MARGIN bound the range where brackets are used, and MARGIN is also the
             * length of each bracket arm; LINE_WIDTH is the stroke width of each of the three
             * lines.
             */
            private static final int MAX_SIZE = 200;
            private static final int MARGIN = 10;
            private static final double LINE_WIDTH = 1d;

            /**
             * Despite the name, this is true while the rectangles are the current children and
             * false while the bracket paths are, as set at the end of each branch of resize.
             */
            private boolean pathsBuilt = false;

            /**
             * The three bracket paths share one geometry and differ only by a 1-unit offset:
             * outward, none, inward.
             */
            private Path outerPath;
            private Path middlePath;
            private Path innerPath;

            /**
             * The three frame rectangles, or null while the brackets are shown; resize nulls
             * whichever set it is not using.
             */
            private Rectangle outerRect;
            private Rectangle middleRect;
            private Rectangle innerRect;

            /**
             * Starts with no children; the first resize call creates either the paths or the
             * rectangles.
             */
            public IndicatorGroup(String styleClass) {
                super();

                getStyleClass().add(styleClass);
            }

            @Override
            public boolean isResizable() {
                return true;
            }

            /**
             * Rebuilds the children only when the mode changes or nothing exists yet; otherwise it
             * moves the existing shapes. Example: 150×80 draws brackets, and a later 300×80 clears
             * them and creates rectangles, since 300 exceeds MAX_SIZE.
             */
            @Override
            public void resize(double w, double h) {
                // Out of range means either side is larger than 200 or smaller than 10; both cases
                // use full frames, since brackets would be too large or would overlap.
                if (isOutOfRange(w, h)) {
                    // New rectangles are needed when the previous mode was brackets, or when no
                    // rectangle exists yet, such as on the very first call.
                    if (!pathsBuilt || outerRect == null) {
                        outerPath = null;
                        middlePath = null;
                        innerPath = null;
                        createRectangles(w, h);
                    } else {
                        updateRectangles(w, h);
                    }
                    pathsBuilt = true;
                } else {
                    // If rectangles were shown last, or no path exists yet, the paths are built
                    // from scratch; otherwise only their points and paints are refreshed.
                    if (pathsBuilt || outerPath == null) {
                        outerRect = null;
                        middleRect = null;
                        innerRect = null;
                        createPaths(w, h);
                        pathsBuilt = false;
                    } else {
                        updatePathStrokes(w, h);
                        pathsBuilt = false;
                    }
                }
            }

            /**
             * Sizes exactly 10 or exactly 200 count as in range and get brackets.
             */
            private boolean isOutOfRange(double width, double height) {
                return width > MAX_SIZE || height > MAX_SIZE || width < MARGIN || height < MARGIN;
            }

            /**
             * The children list is cleared first, so any rectangles from the frame mode are
             * removed before the three paths are added.
             */
            private void createPaths(double w, double h) {
                Pen pen = new Pen(getPaint1());
                pen.setThickness(LINE_WIDTH);
                pen.setStrokeType(StrokeType.INSIDE);
                // Cleared before adding, so switching modes never leaves the old shapes behind.
                this.getChildren().clear();

                outerPath = createPath();
                pen.styleShape(outerPath);
                outerPath.setMouseTransparent(true);
                this.getChildren().add(outerPath);

                // The middle path is styled directly, not through the pen, so it takes paint2
                // while the outer and inner lines take paint1.
                middlePath = createPath();
                middlePath.setStrokeWidth(LINE_WIDTH);
                middlePath.setStrokeType(StrokeType.INSIDE);
                middlePath.setStroke(getPaint2());
                middlePath.setMouseTransparent(true);
                this.getChildren().add(middlePath);

                innerPath = createPath();
                pen.styleShape(innerPath);
                innerPath.setMouseTransparent(true);
                this.getChildren().add(innerPath);

                // Sets the actual points and paints; createPath only makes empty elements.
                updatePathStrokes(w, h);
            }

            /**
             * Builds four subpaths of one MoveTo and two LineTo elements each, which is 12
             * elements in a fixed order. updatePathPoints fills them by index, so the order here
             * must match the indices there.
             */
            private Path createPath() {
                return new Path(
                    new MoveTo(),
                    new LineTo(),
                    new LineTo(),
                    new MoveTo(),
                    new LineTo(),
                    new LineTo(),
                    new MoveTo(),
                    new LineTo(),
                    new LineTo(),
                    new MoveTo(),
                    new LineTo(),
                    new LineTo());
            }

            /**
             * Reads both paints again on every call, so a paint changed by CSS shows after the
             * next resize.
             */
            private void updatePathStrokes(double w, double h) {
                outerPath.setStroke(getPaint1());
                updatePathPoints(outerPath, 1, w, h);
                middlePath.setStroke(getPaint2());
                updatePathPoints(middlePath, 0, w, h);
                innerPath.setStroke(getPaint1());
                updatePathPoints(innerPath, -1, w, h);
            }

            /**
             * Each triple is one L-shaped corner: a point 10 along one edge, the corner, then a
             * point 10 along the other edge, with the corner pushed outward by off. Example w=100,
             * h=50, off=1: the top-left corner goes (10,-1) → (-1,-1) → (-1,10), and the
             * bottom-right goes (90,51) → (101,51) → (101,40).
             */
            private void updatePathPoints(Path p, double off, double w, double h) {
                setElementPoint(p.getElements().get(0),  MARGIN,       -off);
                setElementPoint(p.getElements().get(1),  -off,         -off);
                setElementPoint(p.getElements().get(2),  -off,         MARGIN);
                setElementPoint(p.getElements().get(3),  -off,         h - MARGIN);
                setElementPoint(p.getElements().get(4),  -off,         h + off);
                setElementPoint(p.getElements().get(5),  MARGIN,       h + off);
                setElementPoint(p.getElements().get(6),  w - MARGIN,   h + off);
                setElementPoint(p.getElements().get(7),  w + off,      h + off);
                setElementPoint(p.getElements().get(8),  w + off,      h - MARGIN);
                setElementPoint(p.getElements().get(9),  w + off,      MARGIN);
                setElementPoint(p.getElements().get(10), w + off,      -off);
                setElementPoint(p.getElements().get(11), w - MARGIN,   -off);
            }

            /**
             * Both element types carry x and y, but they have no shared setter, so each type is
             * cast on its own; any other element type is left unchanged.
             */
            private void setElementPoint(PathElement elem, double x, double y) {
                if (elem instanceof MoveTo) {
                    MoveTo mt = (MoveTo) elem;
                    mt.setX(x);
                    mt.setY(y);
                }
                if (elem instanceof LineTo) {
                    LineTo lt = (LineTo) elem;
                    lt.setX(x);
                    lt.setY(y);
                }
            }

            /**
             * With an inside stroke of width 1, the frames at offsets -1, 0 and +1 give three
             * adjacent one-unit bands. The outer and inner ones use the pen with paint1, and the
             * middle one uses paint2.
             */
            private void createRectangles(double w, double h) {
                Pen pen = new Pen(getPaint1());
                pen.setThickness(LINE_WIDTH);
                pen.setStrokeType(StrokeType.INSIDE);
                this.getChildren().clear();

                // Starts one unit outside the box on each side, so it is 2 units larger than w×h.
                outerRect = new ResizableRectangle(-1, -1, w + 2, h + 2);
                outerRect.setFill(Color.TRANSPARENT);
                pen.styleShape(outerRect);
                outerRect.setMouseTransparent(true);
                this.getChildren().add(outerRect);

                middleRect = new ResizableRectangle(0, 0, w, h);
                middleRect.setFill(Color.TRANSPARENT);
                middleRect.setStroke(getPaint2());
                middleRect.setStrokeWidth(LINE_WIDTH);
                middleRect.setStrokeType(StrokeType.INSIDE);
                middleRect.setMouseTransparent(true);
                this.getChildren().add(middleRect);

                // Starts one unit inside the box, so its size shrinks by 2 in each direction.
                innerRect = new ResizableRectangle(1, 1, w - 2, h - 2);
                innerRect.setFill(Color.TRANSPARENT);
                pen.styleShape(innerRect);
                innerRect.setMouseTransparent(true);
                this.getChildren().add(innerRect);
            }

            /**
             * Keeps the same -1/0/+1 offsets as createRectangles. Only sizes and paints change,
             * because the x and y positions stay constant.
             */
            private void updateRectangles(double w, double h) {
                outerRect.setStroke(getPaint1());
                outerRect.resize(w + 2, h + 2);
                middleRect.setStroke(getPaint2());
                middleRect.resize(w, h);
                innerRect.setStroke(getPaint1());
                innerRect.resize(w - 2, h - 2);
            }

            // Start of JavaFX CSS support code

            private static class IndicatorStyles {
                /**
                 * Declares the "paint1" CSS property and parses its value with the standard paint
                 * converter, so a stylesheet rule for the group's style class can set it.
                 */
                private static final CssMetaData<IndicatorGroup, Paint> PAINT1_META =
                    new CssMetaData<IndicatorGroup, Paint>("paint1", StyleConverter.getPaintConverter()) {
                        @Override
                        public boolean isSettable(IndicatorGroup group) {
                            // CSS may style the paint unless the property has been bound in code.
                            // An unset property counts as settable, and getStyleableProperty then
                            // creates it on demand.
                            return group.paint1Prop == null || !group.paint1Prop.isBound();
                        }

                        @Override
                        public StyleableProperty<Paint> getStyleableProperty(IndicatorGroup group) {
                            return group.paint1Property();
                        }
                    };

                private static final CssMetaData<IndicatorGroup, Paint> PAINT2_META =
                    new CssMetaData<IndicatorGroup, Paint>("paint2", StyleConverter.getPaintConverter()) {
                        @Override
                        public boolean isSettable(IndicatorGroup group) {
                            return group.paint2Prop == null || !group.paint2Prop.isBound();
                        }

                        @Override
                        public StyleableProperty<Paint> getStyleableProperty(IndicatorGroup group) {
                            return group.paint2Property();
                        }
                    };

                /**
                 * The inherited class-level metadata plus the two paint entries, built once and
                 * exposed read-only through getCssMetaData.
                 */
                private static final List<CssMetaData<? extends Styleable, ?>> CSS_META_DATA;

                static {
                    // Starts from the inherited list so the standard properties stay styleable
                    // alongside the two new ones.
                    final List<CssMetaData<? extends Styleable, ?>> metaDataList = new ArrayList<>(getClassCssMetaData());
                    Collections.addAll(metaDataList, PAINT1_META, PAINT2_META);
                    CSS_META_DATA = Collections.unmodifiableList(metaDataList);
                }
            }

            /**
             * Created on first use; until then getPaint1 returns black without allocating a
             * property.
             */
            private StyleableObjectProperty<Paint> paint1Prop;
            public Paint getPaint1() {
                // The fallback of black must match the property's initial value, or the paint
                // would change the moment the property is created.
                return (paint1Prop == null) ? Color.BLACK : paint1Prop.get();
            }
            public void setPaint1(Paint value) {
                paint1Property().set(value);
            }
            /**
             * Package-private accessor used by the CSS metadata; it creates the property with
             * initial value black the first time it is called.
             */
            StyleableObjectProperty<Paint> paint1Property() {
                if (paint1Prop == null) {
                    paint1Prop = new SimpleStyleableObjectProperty<>(IndicatorStyles.PAINT1_META, this,
                            "paint1", Color.BLACK);
                }
                return paint1Prop;
            }

            private StyleableObjectProperty<Paint> paint2Prop;
            public Paint getPaint2() {
                // Defaults to white, the same value paint2Property starts with.
                return (paint2Prop == null) ? Color.WHITE : paint2Prop.get();
            }
            public void setPaint2(Paint value) {
                paint2Property().set(value);
            }
            StyleableObjectProperty<Paint> paint2Property() {
                if (paint2Prop == null) {
                    paint2Prop = new SimpleStyleableObjectProperty<>(IndicatorStyles.PAINT2_META, this,
                            "paint2", Color.WHITE);
                }
                return paint2Prop;
            }

            /**
             * Returning the shared list lets JavaFX's CSS engine discover paint1 and paint2 for
             * every IndicatorGroup.
             */
            @Override
            public List<CssMetaData<? extends Styleable, ?>> getCssMetaData() {
                return IndicatorStyles.CSS_META_DATA;
            }

            // End of CSS support code
        }
    }

    /**
     * Builds indicators for rectangles that may be rotated, and for label candidate positions.
     * Like RectangleTemplate, each instance dispatches on the key it was registered under.
     */
    private static class OrientedRectangleTemplate extends ResourceTemplate {
        final ResourceKey key;
        public OrientedRectangleTemplate(ResourceKey key) {
            this.key = key;
        }

        @Override
        public Node createNode() {
            // A fresh 5×5 rectangle that the caller resizes. Unlike RectangleTemplate, it is not
            // made unmanaged here.
            ResizableRectangle rect = new ResizableRectangle(0d, 0d, 5d, 5d);

            if (OrientedRectangleIndicatorInstaller.HIGHLIGHT_TEMPLATE_KEY.equals(key)) {
                // Oriented highlights get a 4-unit black border over a translucent grey fill, the
                // only filled shape in this template.
                Pen pen = Pen.getBlack().cloneCurrentValue();
                pen.setThickness(4);
                pen.styleShape(rect);
                rect.setFill(Color.valueOf("#40c4c4c4"));
                rect.setMouseTransparent(true);
                rect.getStyleClass().add(orientedHighlightStyleClass);
                return rect;
            } else if (OrientedRectangleIndicatorInstaller.SELECTION_TEMPLATE_KEY.equals(key)) {
                Pen pen = Pen.getLightGray().cloneCurrentValue();
                pen.setThickness(3);
                pen.styleShape(rect);
                rect.setFill(Color.TRANSPARENT);
                rect.setMouseTransparent(true);
                rect.getStyleClass().add(orientedSelectionStyleClass);
                return rect;
            } else if (OrientedRectangleIndicatorInstaller.FOCUS_TEMPLATE_KEY.equals(key)) {
                Pen pen = Pen.getBlack().cloneCurrentValue();
                pen.setThickness(4);
                pen.setDashStyle(DashStyle.getDash());
                pen.styleShape(rect);
                rect.setFill(Color.TRANSPARENT);
                rect.setMouseTransparent(true);
                rect.getStyleClass().add(orientedFocusStyleClass);
                return rect;
            } else if ("LabelPositionHandler.CandidateTemplate".equals(key.getKey())) {
                Pen pen = Pen.getLightGray().cloneCurrentValue();
                pen.setThickness(4);
                pen.styleShape(rect);
                rect.setFill(Color.TRANSPARENT);
                rect.setMouseTransparent(true);
                rect.getStyleClass().add(labelCandidateStyleClass);
                return rect;
            } else if ("LabelPositionHandler.HighlightTemplate".equals(key.getKey())) {
                Pen pen = Pen.getBlack().cloneCurrentValue();
                pen.setThickness(4);
                pen.styleShape(rect);
                rect.setFill(Color.TRANSPARENT);
                rect.setMouseTransparent(true);
                rect.getStyleClass().add(highlightedLabelCandidateStyleClass);
                return rect;
            }
            // No fallback node: unknown keys throw.
            throw new IllegalArgumentException("Unknown oriented rectangle template");
        }
    }

    /**
     * Draws the measurement markers shown when snapping makes sizes equal. It implements the
     * visual-template interface directly and works from the bounds handed in.
     */
    private static class SnapLineTemplate implements IVisualTemplate {
        final ResourceKey key;

        public SnapLineTemplate(ResourceKey key) {
            this.key = key;
        }

        @Override
        public Node createVisual(final IRenderContext context, final RectD bounds, final Object dataItem) {
            // Equal width draws a horizontal marker 10 units above the top edge, spanning the full
            // width. Example width 80: the line runs (0,-10) → (80,-10), with a 10-unit end bar
            // and arrowheads 5 units long at each end.
            if (SnapLine.SNAP_LINE_EQUAL_WIDTH_KEY.equals(key)) {
                final Pen pen = Pen.getBlack();
                final double space = 10d;
                final Path path = createLine(
                        new PointD(0, -space),
                        new PointD(bounds.getWidth(), -space),
                        pen,
                        space);
                path.getStyleClass().add("equal-width");
                return path;
            } else if (SnapLine.SNAP_LINE_EQUAL_HEIGHT_KEY.equals(key)) {
                // Equal height mirrors this: a vertical marker 10 units left of the box, running
                // from y=0 to the height.
                final Pen pen = Pen.getBlack();
                final double space = 10d;
                final Path path = createLine(
                        new PointD(-space, 0),
                        new PointD(-space, bounds.getHeight()),
                        pen,
                        space);
                path.getStyleClass().add("equal-height");
                return path;
            }
            // Any other key yields no visual.
            return null;
        }

        @Override
        public Node updateVisual(final IRenderContext context, final Node oldNode, final RectD bounds, final Object dataItem) {
            // The old node is ignored, and a new one is built on each update.
            return createVisual(context, bounds, dataItem);
        }

        /**
         * Creates a line that is marked by arrows at both ends
         */
        public static Path createLine(final PointD start, final PointD end, final Pen pen, final double space) {
            // The line counts as vertical only when both x values are exactly equal; all other
            // pairs are drawn horizontally, and only start.y is used as the line's y.
            if (start.x == end.x) {
                return createVerticalLine(start.y, start.x, end.y, pen, space);
            } else {
                return createHorizontalLine(start.x, start.y, end.x, pen, space);
            }
        }

        /**
         * Each end gets a perpendicular bar of length space and two arrow strokes that reach
         * halfSpace along and halfSpace across.
         */
        private static Path createHorizontalLine(double x1, double y, double x2, Pen pen, double space){
            final double halfSpace = space / 2d;
            final Path p = new Path();
            // start
            p.getElements().add(new MoveTo(x1, y - halfSpace));
            p.getElements().add(new LineTo(x1, y + halfSpace));
            // MoveTo back to the start point, so each arrow stroke starts at the tip and does not
            // join the previous stroke.
            p.getElements().add(new MoveTo(x1, y));
            p.getElements().add(new LineTo(x1 + halfSpace, y - halfSpace));
            p.getElements().add(new MoveTo(x1, y));
            p.getElements().add(new LineTo(x1 + halfSpace, y + halfSpace));
            // line
            p.getElements().add(new MoveTo(x1, y));
            p.getElements().add(new LineTo(x2, y));
            // end
            p.getElements().add(new LineTo(x2 - halfSpace, y - halfSpace));
            // The first end stroke continued from (x2, y) after the main line, so only the second
            // stroke needs a MoveTo back to the tip.
            p.getElements().add(new MoveTo(x2, y));
            p.getElements().add(new LineTo(x2 - halfSpace, y + halfSpace));
            p.getElements().add(new MoveTo(x2, y - halfSpace));
            p.getElements().add(new LineTo(x2, y + halfSpace));

            pen.styleShape(p);
            return p;
        }

        /**
         * Same construction as the horizontal line with the axes swapped; the arrows point toward
         * the middle along y.
         */
        private static Path createVerticalLine(double y1, double x, double y2, Pen pen, double space) {
            final double halfSpace = space / 2d;
            final Path p = new Path();
            // start
            p.getElements().add(new MoveTo(x - halfSpace, y1));
            p.getElements().add(new LineTo(x + halfSpace, y1));
            p.getElements().add(new MoveTo(x, y1));
            p.getElements().add(new LineTo(x - halfSpace, y1 + halfSpace));
            p.getElements().add(new MoveTo(x, y1));
            p.getElements().add(new LineTo(x + halfSpace, y1 + halfSpace));
            // line
            p.getElements().add(new MoveTo(x, y1));
            p.getElements().add(new LineTo(x, y2));
            // end
            p.getElements().add(new LineTo(x - halfSpace, y2 - halfSpace));
            p.getElements().add(new MoveTo(x, y2));
            p.getElements().add(new LineTo(x + halfSpace, y2 - halfSpace));
            p.getElements().add(new MoveTo(x - halfSpace, y2));
            p.getElements().add(new LineTo(x + halfSpace, y2));

            pen.styleShape(p);
            return p;
        }
    }

    /**
     * Builds the small handle markers drawn at handle positions. There are seven kinds (default,
     * move, resize, rotate, shear, warp, invisible) in four colour variants.
     */
    private static class HandleTemplate extends ResourceTemplate {
        private ResourceKey key;
        public HandleTemplate(ResourceKey key) {
            super();
            this.key = key;
        }

        @Override
        public Node createNode() {
            // Variant 1 is black fill with white stroke, variant 2 swaps them, and variants 3 and
            // 4 do the same with dark and light grey. The style class suffix (none, 2, 3, 4) lets
            // CSS tell them apart.
            if(key.equals(HandleInputMode.HANDLE_DRAWING_DEFAULT_KEY)) {
                return createSquare(Color.BLACK, Color.WHITE, "default");
            } else if(key.equals(HandleInputMode.HANDLE_DRAWING_MOVE_KEY)) {
                return createEllipse(Color.BLACK, Color.WHITE, "move");
            } else if(key.equals(HandleInputMode.HANDLE_DRAWING_RESIZE_KEY)) {
                return createSquareHandle(Color.BLACK, Color.WHITE, "resize");
            } else if(key.equals(HandleInputMode.HANDLE_DRAWING_ROTATE_KEY)) {
                return createDoubleEllipse(Color.BLACK, Color.WHITE, "rotate");
            } else if(key.equals(HandleInputMode.HANDLE_DRAWING_SHEAR_KEY)) {
                return createDoubleSquare(Color.BLACK, Color.WHITE, "shear");
            } else if(key.equals(HandleInputMode.HANDLE_DRAWING_WARP_KEY)) {
                return createCrossHandle(Color.BLACK, Color.WHITE, "warp");
            } else if(key.equals(HandleInputMode.HANDLE_DRAWING_INVISIBLE_KEY)) {
                // Invisible handles still get a node, an empty Group, so callers receive a valid
                // node that draws nothing.
                return new Group();
            } else if(key.equals(HandleInputMode.HANDLE_DRAWING_DEFAULT_VARIANT2_KEY)) {
                return createSquare(Color.WHITE, Color.BLACK, "default2");
            } else if(key.equals(HandleInputMode.HANDLE_DRAWING_MOVE_VARIANT2_KEY)) {
                return createEllipse(Color.WHITE, Color.BLACK, "move2");
            } else if(key.equals(HandleInputMode.HANDLE_DRAWING_RESIZE_VARIANT2_KEY)) {
                return createSquareHandle(Color.WHITE, Color.BLACK, "resize2");
            } else if(key.equals(HandleInputMode.HANDLE_DRAWING_ROTATE_VARIANT2_KEY)) {
                return createDoubleEllipse(Color.WHITE, Color.BLACK, "rotate2");
            } else if(key.equals(HandleInputMode.HANDLE_DRAWING_SHEAR_VARIANT2_KEY)) {
                return createDoubleSquare(Color.WHITE, Color.BLACK, "shear2");
            } else if(key.equals(HandleInputMode.HANDLE_DRAWING_WARP_VARIANT2_KEY)) {
                return createCrossHandle(Color.WHITE, Color.BLACK, "warp2");
            } else if(key.equals(HandleInputMode.HANDLE_DRAWING_INVISIBLE_VARIANT2_KEY)) {
                return new Group();
            } else if(key.equals(HandleInputMode.HANDLE_DRAWING_DEFAULT_VARIANT3_KEY)) {
                return createSquare(Color.DARKGRAY, Color.LIGHTGRAY, "default3");
            } else if(key.equals(HandleInputMode.HANDLE_DRAWING_MOVE_VARIANT3_KEY)) {
                return createEllipse(Color.DARKGRAY, Color.LIGHTGRAY, "move3");
            } else if(key.equals(HandleInputMode.HANDLE_DRAWING_RESIZE_VARIANT3_KEY)) {
                return createSquareHandle(Color.DARKGRAY, Color.LIGHTGRAY, "resize3");
            } else if(key.equals(HandleInputMode.HANDLE_DRAWING_ROTATE_VARIANT3_KEY)) {
                return createDoubleEllipse(Color.DARKGRAY, Color.LIGHTGRAY, "rotate3");
            } else if(key.equals(HandleInputMode.HANDLE_DRAWING_SHEAR_VARIANT3_KEY)) {
                return createDoubleSquare(Color.DARKGRAY, Color.LIGHTGRAY, "shear3");
            } else if(key.equals(HandleInputMode.HANDLE_DRAWING_WARP_VARIANT3_KEY)) {
                return createCrossHandle(Color.DARKGRAY, Color.LIGHTGRAY, "warp3");
            } else if(key.equals(HandleInputMode.HANDLE_DRAWING_INVISIBLE_VARIANT3_KEY)) {
                return new Group();
            } else if(key.equals(HandleInputMode.HANDLE_DRAWING_DEFAULT_VARIANT4_KEY)) {
                return createSquare(Color.LIGHTGRAY, Color.DARKGRAY, "default4");
            } else if(key.equals(HandleInputMode.HANDLE_DRAWING_MOVE_VARIANT4_KEY)) {
                return createEllipse(Color.LIGHTGRAY, Color.DARKGRAY, "move4");
            } else if(key.equals(HandleInputMode.HANDLE_DRAWING_RESIZE_VARIANT4_KEY)) {
                return createSquareHandle(Color.LIGHTGRAY, Color.DARKGRAY, "resize4");
            } else if(key.equals(HandleInputMode.HANDLE_DRAWING_ROTATE_VARIANT4_KEY)) {
                return createDoubleEllipse(Color.LIGHTGRAY, Color.DARKGRAY, "rotate4");
            } else if(key.equals(HandleInputMode.HANDLE_DRAWING_SHEAR_VARIANT4_KEY)) {
                return createDoubleSquare(Color.LIGHTGRAY, Color.DARKGRAY, "shear4");
            } else if(key.equals(HandleInputMode.HANDLE_DRAWING_WARP_VARIANT4_KEY)) {
                return createCrossHandle(Color.LIGHTGRAY, Color.DARKGRAY, "warp4");
            } else if(key.equals(HandleInputMode.HANDLE_DRAWING_INVISIBLE_VARIANT4_KEY)) {
                return new Group();
            } else {
                // Unlike the rectangle templates, an unknown key gives null here instead of an
                // exception.
                return null;
            }
        }

        /**
         * A 6×6 square centred on the origin, so the handle's node origin is the handle's
         * location.
         */
        private Node createSquare(Color fill, Color stroke, String variant) {
            Rectangle rect = new Rectangle(-3, -3, 6, 6);
            rect.setFill(fill);
            rect.setStroke(stroke);
            rect.getStyleClass().addAll(handleStyleClass, variant);
            return rect;
        }

        /**
         * Every part of every handle gets this class plus its variant class, so CSS can target all
         * handles or one variant.
         */
        private static final String handleStyleClass = "handle";

        /**
         * A 7×7 filled square, four L-shaped corner marks in the stroke colour, and a 3×3 centre
         * square. The size, from -3.5 to 3.5, is half a unit larger per side than the plain
         * square.
         */
        private Group createCrossHandle(Color fill, Color stroke, String variant) {
            Group group = new Group();

            Rectangle base = new Rectangle(-3.5, -3.5, 7, 7);
            base.setFill(fill);
            base.getStyleClass().addAll(handleStyleClass, variant);
            group.getChildren().add(base);

            // Each corner mark is a two-unit L: for example, (-3,-1) → (-3,-3) → (-1,-3) at the
            // top-left, mirrored to the other three corners.
            GeneralPath arrows = new GeneralPath();
            arrows.moveTo(-3, -1);
            arrows.lineTo(-3, -3);
            arrows.lineTo(-1, -3);
            arrows.moveTo(3, -1);
            arrows.lineTo(3, -3);
            arrows.lineTo(1, -3);
            arrows.moveTo(-3, 1);
            arrows.lineTo(-3, 3);
            arrows.lineTo(-1, 3);
            arrows.moveTo(3, 1);
            arrows.lineTo(3, 3);
            arrows.lineTo(1, 3);
            // The path is given the stroke colour as both fill and stroke, so the L-shaped marks
            // are drawn solid.
            Path arrowPath = arrows.createPath(new Matrix2D());
            arrowPath.setFill(stroke);
            new Pen(stroke).styleShape(arrowPath);
            arrowPath.getStyleClass().addAll(handleStyleClass, variant);
            group.getChildren().add(arrowPath);

            // The centre square uses the stroke colour, which gives it contrast against the base
            // square.
            Rectangle arrowBase = new Rectangle(-1.5, -1.5, 3, 3);
            arrowBase.setFill(stroke);
            arrowBase.getStyleClass().addAll(handleStyleClass, variant);
            group.getChildren().add(arrowBase);

            return group;
        }

        /**
         * A 6×6 square with a 2×2 square at its centre, both sharing fill and stroke colours.
         */
        private Node createDoubleSquare(Color fill, Color stroke, String variant) {
            Group group = new Group();
            Rectangle rect2 = new Rectangle(-3, -3, 6, 6);
            rect2.setFill(fill);
            rect2.setStroke(stroke);
            rect2.getStyleClass().addAll(handleStyleClass, variant);
            group.getChildren().add(rect2);

            // Added after the outer square, so it is drawn on top.
            Rectangle r = new Rectangle(-1, -1, 2, 2);
            r.setFill(fill);
            r.setStroke(stroke);
            group.getChildren().add(r);
            r.getStyleClass().addAll(handleStyleClass, variant);
            return group;
        }

        /**
         * A circle of radius 3.5 with a radius-1.5 circle at its centre; Ellipse defaults to
         * centre (0,0), so both are centred on the origin.
         */
        private Node createDoubleEllipse(Color fill, Color stroke, String variant) {
            Group group = new Group();
            Ellipse ellipse1 = new Ellipse(3.5, 3.5);
            ellipse1.setFill(fill);
            ellipse1.setStroke(stroke);
            ellipse1.getStyleClass().addAll(handleStyleClass, variant);
            group.getChildren().add(ellipse1);

            Ellipse e = new Ellipse(1.5, 1.5);
            e.setFill(fill);
            e.setStroke(stroke);
            group.getChildren().add(e);
            e.getStyleClass().addAll(handleStyleClass, variant);
            return group;
        }

        /**
         * A single circle of radius 3.5, centred on the origin, for move handles.
         */
        private Node createEllipse(Color fill, Color stroke, String variant) {
            Ellipse ellipse = new Ellipse(3.5, 3.5);
            ellipse.setFill(fill);
            ellipse.setStroke(stroke);
            ellipse.getStyleClass().addAll(handleStyleClass, variant);
            return ellipse;
        }

        /**
         * Same geometry as createSquare, a 6×6 square centred on the origin; resize handles rely
         * only on the "resize" style classes to differ.
         */
        private Node createSquareHandle(Color fill, Color stroke, String variant) {
            Rectangle rect = new Rectangle(-3, -3, 6, 6);
            rect.setFill(fill);
            rect.setStroke(stroke);
            rect.getStyleClass().addAll(handleStyleClass, variant);
            return rect;
        }
    }

    /**
     * A 2×2 checkerboard (black on one diagonal, white on the other) tiled every 2 units in
     * absolute coordinates, because proportional is false. Used as the stroke paint of the 4-unit
     * selection borders.
     */
    public static final Paint HATCH_50 = new ImagePattern(new WritableImage(2, 2) {{
        final PixelWriter w = this.getPixelWriter();
        w.setColor(0, 0, Color.BLACK);
        w.setColor(0, 1, Color.WHITE);
        w.setColor(1, 0, Color.WHITE);
        w.setColor(1, 1, Color.BLACK);
    }}, 0, 0, 2, 2, false);

    /**
     * Null until the first getResources call; after that it holds the one shared map.
     */
    private static HashMap<Object, Object> templates;

    /**
     * Builds the map only on the first call; later calls return the same instance, including any
     * entries a caller has added or removed. Values are mostly templates, but one entry is a Pen,
     * so the value type is Object.
     */
    public static HashMap<Object, Object> getResources(){
        if (templates == null){
            templates = new HashMap<Object, Object>();
            ResourceKey k;

            // Each entry's template stores the same key it is registered under, since createNode
            // dispatches on that stored key.
            k = HandleInputMode.HANDLE_DRAWING_DEFAULT_KEY;
            templates.put(k, new HandleTemplate(k));
            k = HandleInputMode.HANDLE_DRAWING_MOVE_KEY;
            templates.put(k, new HandleTemplate(k));
            k = HandleInputMode.HANDLE_DRAWING_RESIZE_KEY;
            templates.put(k, new HandleTemplate(k));
            k = HandleInputMode.HANDLE_DRAWING_ROTATE_KEY;
            templates.put(k, new HandleTemplate(k));
            k = HandleInputMode.HANDLE_DRAWING_SHEAR_KEY;
            templates.put(k, new HandleTemplate(k));
            k = HandleInputMode.HANDLE_DRAWING_WARP_KEY;
            templates.put(k, new HandleTemplate(k));
            k = HandleInputMode.HANDLE_DRAWING_INVISIBLE_KEY;
            templates.put(k, new HandleTemplate(k));
            k = HandleInputMode.HANDLE_DRAWING_DEFAULT_VARIANT2_KEY;
            templates.put(k, new HandleTemplate(k));
            k = HandleInputMode.HANDLE_DRAWING_MOVE_VARIANT2_KEY;
            templates.put(k, new HandleTemplate(k));
            k = HandleInputMode.HANDLE_DRAWING_RESIZE_VARIANT2_KEY;
            templates.put(k, new HandleTemplate(k));
            k = HandleInputMode.HANDLE_DRAWING_ROTATE_VARIANT2_KEY;
            templates.put(k, new HandleTemplate(k));
            k = HandleInputMode.HANDLE_DRAWING_SHEAR_VARIANT2_KEY;
            templates.put(k, new HandleTemplate(k));
            k = HandleInputMode.HANDLE_DRAWING_WARP_VARIANT2_KEY;
            templates.put(k, new HandleTemplate(k));
            k = HandleInputMode.HANDLE_DRAWING_INVISIBLE_VARIANT2_KEY;
            templates.put(k, new HandleTemplate(k));
            k = HandleInputMode.HANDLE_DRAWING_DEFAULT_VARIANT3_KEY;
            templates.put(k, new HandleTemplate(k));
            k = HandleInputMode.HANDLE_DRAWING_MOVE_VARIANT3_KEY;
            templates.put(k, new HandleTemplate(k));
            k = HandleInputMode.HANDLE_DRAWING_RESIZE_VARIANT3_KEY;
            templates.put(k, new HandleTemplate(k));
            k = HandleInputMode.HANDLE_DRAWING_ROTATE_VARIANT3_KEY;
            templates.put(k, new HandleTemplate(k));
            k = HandleInputMode.HANDLE_DRAWING_SHEAR_VARIANT3_KEY;
            templates.put(k, new HandleTemplate(k));
            k = HandleInputMode.HANDLE_DRAWING_WARP_VARIANT3_KEY;
            templates.put(k, new HandleTemplate(k));
            k = HandleInputMode.HANDLE_DRAWING_INVISIBLE_VARIANT3_KEY;
            templates.put(k, new HandleTemplate(k));
            k = HandleInputMode.HANDLE_DRAWING_DEFAULT_VARIANT4_KEY;
            templates.put(k, new HandleTemplate(k));
            k = HandleInputMode.HANDLE_DRAWING_MOVE_VARIANT4_KEY;
            templates.put(k, new HandleTemplate(k));
            k = HandleInputMode.HANDLE_DRAWING_RESIZE_VARIANT4_KEY;
            templates.put(k, new HandleTemplate(k));
            k = HandleInputMode.HANDLE_DRAWING_ROTATE_VARIANT4_KEY;
            templates.put(k, new HandleTemplate(k));
            k = HandleInputMode.HANDLE_DRAWING_SHEAR_VARIANT4_KEY;
            templates.put(k, new HandleTemplate(k));
            k = HandleInputMode.HANDLE_DRAWING_WARP_VARIANT4_KEY;
            templates.put(k, new HandleTemplate(k));
            k = HandleInputMode.HANDLE_DRAWING_INVISIBLE_VARIANT4_KEY;
            templates.put(k, new HandleTemplate(k));

            // Only the three installer keys, the marquee key, the viewport key and the four stripe
            // keys below map to RectangleTemplate, which covers every key its createNode accepts.
            k = RectangleIndicatorInstaller.HIGHLIGHT_TEMPLATE_KEY;
            templates.put(k, new RectangleTemplate(k));
            k = RectangleIndicatorInstaller.SELECTION_TEMPLATE_KEY;
            templates.put(k, new RectangleTemplate(k));
            k = RectangleIndicatorInstaller.FOCUS_TEMPLATE_KEY;
            templates.put(k, new RectangleTemplate(k));

            // This entry is a Pen value rather than a template.
            k = SnapLine.SNAP_LINE_PEN_KEY;
            templates.put(k, Pen.getDarkGray());
            k = SnapLine.SNAP_LINE_EQUAL_WIDTH_KEY;
            templates.put(k, new SnapLineTemplate(k));
            k = SnapLine.SNAP_LINE_EQUAL_HEIGHT_KEY;
            templates.put(k, new SnapLineTemplate(k));

            k = OrientedRectangleIndicatorInstaller.HIGHLIGHT_TEMPLATE_KEY;
            templates.put(k, new OrientedRectangleTemplate(k));
            k = OrientedRectangleIndicatorInstaller.SELECTION_TEMPLATE_KEY;
            templates.put(k, new OrientedRectangleTemplate(k));
            k = OrientedRectangleIndicatorInstaller.FOCUS_TEMPLATE_KEY;
            templates.put(k, new OrientedRectangleTemplate(k));

            // New ResourceKey instances are made here; OrientedRectangleTemplate matches them by
            // name, so lookups need a key that is equal to these.
            k = new ResourceKey("LabelPositionHandler.CandidateTemplate");
            templates.put(k, new OrientedRectangleTemplate(k));
            k = new ResourceKey("LabelPositionHandler.HighlightTemplate");
            templates.put(k, new OrientedRectangleTemplate(k));

            // Registered apart from the installer keys, but handled by the same RectangleTemplate
            // dispatch.
            k = MarqueeSelectionInputMode.MARQUEE_RECTANGLE_TEMPLATE_KEY;
            templates.put(k, new RectangleTemplate(k));

            k = OverviewInputMode.VIEWPORT_TEMPLATE_KEY;
            templates.put(k, new RectangleTemplate(k));
            k = DefaultStripeInputVisualizationHelper.DROP_TARGET_STRIPE_TEMPLATE_KEY;
            templates.put(k, new RectangleTemplate(k));
            k = DefaultStripeInputVisualizationHelper.RESIZE_STRIPE_TEMPLATE_KEY;
            templates.put(k, new RectangleTemplate(k));
            k = DefaultStripeInputVisualizationHelper.SELECTED_STRIPE_TEMPLATE_KEY;
            templates.put(k, new RectangleTemplate(k));
            k = DefaultStripeInputVisualizationHelper.DRAG_SOURCE_STRIPE_TEMPLATE_KEY;
            templates.put(k, new RectangleTemplate(k));
        }
        return templates;
    }

    static {
        // Each row is name then value. Entries ending in "Key" hold ';'-separated shortcut texts,
        // and the others hold display text.
        resourceStrings = new HashMap<String, String>();
        for (String[] item : new String[][] {
                { "CopyKey", "Shortcut+C;Ctrl+Insert" },
                { "Copy", "Copy" },
                { "Cut", "Cut" },
                { "CutKey", "Shortcut+X;Shift+Delete" },
                { "DecreaseZoom", "Zoom Out" },
                { "Delete", "Delete" },
                { "DeleteKey", "Delete" },
                { "ExtendSelectionDown", "Extend Selection Down" },
                { "ExtendSelectionDownKey", "Shift+Down" },
                { "ExtendSelectionLeft", "Extend Selection Left" },
                { "ExtendSelectionLeftKey", "Shift+Left" },
                { "ExtendSelectionRight", "Extend Selection Right" },
                { "ExtendSelectionRightKey", "Shift+Right" },
                { "ExtendSelectionUp", "Extend Selection Up" },
                { "ExtendSelectionUpKey", "Shift+Up" },
                { "SelectToPageUp", "Extend Selection To Parent" },
                { "SelectToPageUpKey", "Shift+page_up" },
                { "SelectToPageDown", "Extend Selection To Child" },
                { "SelectToPageDownKey", "Shift+page_down" },
                { "FitContent", "Fit Content" },
                { "IncreaseZoom", "Zoom In" },
                { "MoveDown", "Move Down" },
                { "MoveDownKey", "Down" },
                { "MoveFocusBackward", "Move Focus Backward" },
                { "MoveFocusBackwardKey", "Shortcut+Left" },
                { "MoveFocusDown", "Move Focus Down" },
                { "MoveFocusDownKey", "Shortcut+Down" },
                { "MoveFocusForward", "Move Focus Forward" },
                { "MoveFocusForwardKey", "Shortcut+Right" },
                { "MoveFocusUp", "Move Focus Up" },
                { "MoveFocusUpKey", "Shortcut+Up" },
                { "MoveFocusPageUp", "Move Focus To Parent" },
                { "MoveFocusPageUpKey", "Shortcut+page_up" },
                { "MoveFocusPageDown", "Move Focus To Child" },
                { "MoveFocusPageDownKey", "Shortcut+page_down" },
                { "MoveLeft", "Move Left" },
                { "MoveLeftKey", "Left" },
                { "MoveRight", "Move Right" },
                { "MoveRightKey", "Right" },
                { "MoveToPageDown", "Move Page Down" },
                { "MoveToPageDownKey", "page_down" },
                { "MoveToPageUp", "Move Page Up" },
                { "MoveToPageUpKey", "page_up" },
                { "MoveUp", "Move Up" },
                { "MoveUpKey", "Up" },
                { "New", "New" },
                { "NewKey", "Shortcut+N" },
                { "Open", "Open" },
                { "OpenKey", "Shortcut+O" },
                { "Paste", "Paste" },
                { "PasteKey", "Shortcut+V;Shift+Insert" },
                { "PixelImageExporter.OutOfMemory", "Not enough memory for temporary image." },
                { "Print", "Print" },
                { "PrintJob.Description", "Canvas Contents" },
                { "PrintKey", "Shortcut+P" },
                { "PrintPreview", "PrintPreview" },
                { "PrintPreview.DocumentViewer.Window.Title", "Print Preview" },
                { "PrintPreviewKey", "Shortcut+F2" },
                { "Redo", "Redo" },
                { "RedoKey", "Shortcut+Y;Shortcut+Shift+Z" },
                { "Save", "Save" },
                { "SaveKey", "Shortcut+S" },
                { "SaveAs", "Save As..." },
                { "ScrollPageDown", "Scroll Page Down" },
                { "ScrollPageDownKey", "page_down" },
                { "ScrollPageLeft", "Scroll Page Left" },
                { "ScrollPageRight", "Scroll Page Right" },
                { "ScrollPageUp", "Scroll Page Up" },
                { "ScrollPageUpKey", "page_up" },
                { "SelectAll", "Select All" },
                { "SelectAllKey", "Shortcut+A" },
                { "Unavailable", "Unavailable" },
                { "Undo", "Undo" },
                { "UndoKey", "Shortcut+Z" },
                { "UpdateContentRect", "Update Content Rectangle" },
                { "Zoom", "Zoom" }
        }) {
            // A later row with the same name would replace an earlier one.
            resourceStrings.put(item[0], item[1]);
        }
        // Created after the table so it is ready before any getGestures call can reach it.
        parser = new KeyCombinationParser();
    }

    /**
     * Looks up display text by name and never returns null.
     */
    @Deprecated
    @Internal
    public static final String getString(String name) {
        // Unknown names fall back to the "Unavailable" entry's text. The name plus "
        // (Unavailable)" is used only if that entry is missing too.
        String s = resourceStrings.get(name);
        if (s == null) {
            s = resourceStrings.get("Unavailable");
            return (s != null) ? s : name + " (Unavailable)";
        }
        return s;
    }
    
    /**
     * Looks up the entry named by format and, if arguments are given, formats it with the default
     * locale. An unknown name falls back to the "Unavailable" text, which is then formatted with
     * the same arguments.
     */
    static final String formatString(String format, Object[] args) {
        String s = resourceStrings.get(format);
        if (s == null) {
            s = resourceStrings.get("Unavailable");
            if (s == null) {
                return format + " (Unavailable)";
            }
        }
        // Null or empty args leave the text as stored, so a string with placeholders is returned
        // unformatted.
        if (args != null && args.length > 0) {
            s = StringExtensions.format(Locale.getDefault(), s, args);
        }
        return s;
    }

    /**
     * Builds the shortcuts for a command from its "<name>Key" entry. For example, "Copy" reads
     * "CopyKey" = "Shortcut+C;Ctrl+Insert" and yields up to two combinations.
     */
    @Deprecated
    @Internal
    public static final List<KeyCodeCombination> getGestures(String name) {
        return getKeyCombinations(name + "Key", name + "KeyDisplayString");
    }

    /**
     * Returns null, not an empty list, both when no key text exists and when none of its parts
     * parses into a KeyCodeCombination.
     */
    private static List<KeyCodeCombination> getKeyCombinations(final String keys, final String displayStrings) {
        String keysStr = resourceStrings.get(keys);
        // A missing or empty key entry means the command has no shortcut.
        if (StringExtensions.isNullOrEmpty(keysStr)) return null;

        String keysDisplayStr = resourceStrings.get(displayStrings);
        // A missing display entry becomes an empty string, so every shortcut is parsed with an
        // empty display part.
        if (StringExtensions.isNullOrEmpty(keysDisplayStr)) keysDisplayStr = "";

        List<KeyCodeCombination> keyCodeCombinations = new ArrayList<>();

        // Shortcuts and display strings are paired by position after splitting on ';'.
        String[] keysArr = StringExtensions.split(keysStr, ';');
        String[] keysDisplayArr = StringExtensions.split(keysDisplayStr, ';');

        for (int i = 0; i < keysArr.length; i++) {
            String kv = keysArr[i];
            // If there are fewer display strings than keys, the later keys reuse the last display
            // string. Example: with 2 keys and 1 display string, i=1 picks index min(0,1)=0.
            String kd = keysDisplayArr[Math.min(keysDisplayArr.length - 1, i)];

            // A part whose parse throws UnsupportedOperationException is skipped, and so is a
            // result that is not a KeyCodeCombination; the other parts are still added.
            try {
                Object k = parser.parse(kv + "," + kd);
                KeyCodeCombination kc = k instanceof KeyCodeCombination ? (KeyCodeCombination) k : null;
                if (kc != null) {
                    keyCodeCombinations.add(kc);
                }
            } catch (UnsupportedOperationException ex) { }

        }

        // An empty result becomes null, matching the case with no key text at all.
        return keyCodeCombinations.size() > 0 ? keyCodeCombinations : null;
    }

}
