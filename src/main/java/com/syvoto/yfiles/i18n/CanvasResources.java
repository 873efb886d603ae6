/*
 * Supplies the default visuals and localized texts for canvas input. getResources lazily fills one
 * shared map from resource keys to handle, indicator and snap-line templates, plus a snap-line pen
 * and color. Each template keeps the key it was registered under and branches on that key whenever
 * an instance is requested, so one template class serves several keys and every request yields a
 * fresh JavaFX node. Texts and key gestures come from a ResourceBundle named after this class for
 * the default locale, with fallback texts for absent entries. newRoutedCommand combines a
 * looked-up text with the parsed gestures into a Command.
 */
package com.syvoto.yfiles.i18n;

import com.syvoto.util.StringExtensions;
import com.syvoto.util.annotation.Internal;
import com.syvoto.yfiles.drawing.FillMode;
import com.syvoto.yfiles.drawing.FixedDistanceSnapLineContainer;
import com.syvoto.yfiles.drawing.GeneralPath;
import com.syvoto.yfiles.drawing.HatchPaints;
import com.syvoto.yfiles.drawing.InBetweenSnapLineContainer;
import com.syvoto.yfiles.drawing.Pens;
import com.syvoto.yfiles.drawing.SingleLineSnapLineContainer;
import com.syvoto.yfiles.drawing.SnapLineContainer;
import com.syvoto.yfiles.geometry.IRectangle;
import com.syvoto.yfiles.geometry.Matrix2D;
import com.syvoto.yfiles.geometry.PointD;
import com.syvoto.yfiles.graph.DefaultStripeInputVisualizationHelper;
import com.syvoto.yfiles.input.HandleInputMode;
import com.syvoto.yfiles.input.LabelPositionHandler;
import com.syvoto.yfiles.input.MarqueeSelectionInputMode;
import com.syvoto.yfiles.input.OverviewInputMode;
import com.syvoto.yfiles.input.SnapLine;
import com.syvoto.yfiles.support.ContentTemplate;
import com.syvoto.yfiles.support.DataTemplate;
import com.syvoto.yfiles.system.Command;
import com.syvoto.yfiles.system.ComponentResourceKey;
import com.syvoto.yfiles.system.DashStyles;
import com.syvoto.yfiles.system.InputGesture;
import com.syvoto.yfiles.system.InputGestureCollection;
import com.syvoto.yfiles.system.KeyGestureConverter;
import com.syvoto.yfiles.system.Pen;
import com.syvoto.yfiles.system.ResourceKey;

import java.util.HashMap;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import javafx.scene.Group;
import javafx.scene.Node;
import javafx.scene.paint.Color;
import javafx.scene.shape.Ellipse;
import javafx.scene.shape.LineTo;
import javafx.scene.shape.MoveTo;
import javafx.scene.shape.Path;
import javafx.scene.shape.Rectangle;
import javafx.scene.shape.StrokeType;

/**
 *	Provides properly localized texts from yFiles for JavaFX resource files.
 */
public final class CanvasResources {
  /**
   * Loaded once when the class initializes, using the fully qualified class name as the bundle
   * base name and the default locale at that moment. ResourceBundle.getBundle throws
   * MissingResourceException when no bundle exists for that base name, so the class would then
   * fail to initialize.
   */
  private static final ResourceBundle bundle = ResourceBundle.getBundle(
    CanvasResources.class.getName(),
    Locale.getDefault()
  );
      
  /**
   * Stays null until the first getResources call. After that, the same map instance is returned to
   * every caller.
   */
  private static HashMap<Object,Object> resources;
  /**
   * This method is used internally to get required default resources
   */
  public final static HashMap<Object,Object> getResources() {
    // The map is built only on the first call; later calls skip this block and return the map
    // filled earlier. Every put uses the key's own template, so a later put with an equal key
    // would replace an earlier entry.
    if (resources == null) {
      resources = new HashMap<>();
      ResourceKey key;
      // Seven handle kinds (default, move, resize, rotate, shear, warp, invisible) are registered
      // in four variants. Each entry gets its own HandleTemplate that remembers the key, and
      // HandleTemplate.createInstance picks the shape and colors from it.
      key = HandleInputMode.HANDLE_DRAWING_DEFAULT_KEY;
    resources.put(key, new HandleTemplate(key));
    key = HandleInputMode.HANDLE_DRAWING_MOVE_KEY;
    resources.put(key, new HandleTemplate(key));
    key = HandleInputMode.HANDLE_DRAWING_RESIZE_KEY;
    resources.put(key, new HandleTemplate(key));
    key = HandleInputMode.HANDLE_DRAWING_ROTATE_KEY;
    resources.put(key, new HandleTemplate(key));
    key = HandleInputMode.HANDLE_DRAWING_SHEAR_KEY;
    resources.put(key, new HandleTemplate(key));
    key = HandleInputMode.HANDLE_DRAWING_WARP_KEY;
    resources.put(key, new HandleTemplate(key));
    key = HandleInputMode.HANDLE_DRAWING_INVISIBLE_KEY;
    resources.put(key, new HandleTemplate(key));
    key = HandleInputMode.HANDLE_DRAWING_DEFAULT_VARIANT2_KEY;
    resources.put(key, new HandleTemplate(key));
    key = HandleInputMode.HANDLE_DRAWING_MOVE_VARIANT2_KEY;
    resources.put(key, new HandleTemplate(key));
    key = HandleInputMode.HANDLE_DRAWING_RESIZE_VARIANT2_KEY;
    resources.put(key, new HandleTemplate(key));
    key = HandleInputMode.HANDLE_DRAWING_ROTATE_VARIANT2_KEY;
    resources.put(key, new HandleTemplate(key));
    key = HandleInputMode.HANDLE_DRAWING_SHEAR_VARIANT2_KEY;
    resources.put(key, new HandleTemplate(key));
    key = HandleInputMode.HANDLE_DRAWING_WARP_VARIANT2_KEY;
    resources.put(key, new HandleTemplate(key));
    key = HandleInputMode.HANDLE_DRAWING_INVISIBLE_VARIANT2_KEY;
    resources.put(key, new HandleTemplate(key));
    key = HandleInputMode.HANDLE_DRAWING_DEFAULT_VARIANT3_KEY;
    resources.put(key, new HandleTemplate(key));
    key = HandleInputMode.HANDLE_DRAWING_MOVE_VARIANT3_KEY;
    resources.put(key, new HandleTemplate(key));
    key = HandleInputMode.HANDLE_DRAWING_RESIZE_VARIANT3_KEY;
    resources.put(key, new HandleTemplate(key));
    key = HandleInputMode.HANDLE_DRAWING_ROTATE_VARIANT3_KEY;
    resources.put(key, new HandleTemplate(key));
    key = HandleInputMode.HANDLE_DRAWING_SHEAR_VARIANT3_KEY;
    resources.put(key, new HandleTemplate(key));
    key = HandleInputMode.HANDLE_DRAWING_WARP_VARIANT3_KEY;
    resources.put(key, new HandleTemplate(key));
    key = HandleInputMode.HANDLE_DRAWING_INVISIBLE_VARIANT3_KEY;
    resources.put(key, new HandleTemplate(key));
    key = HandleInputMode.HANDLE_DRAWING_DEFAULT_VARIANT4_KEY;
    resources.put(key, new HandleTemplate(key));
    key = HandleInputMode.HANDLE_DRAWING_MOVE_VARIANT4_KEY;
    resources.put(key, new HandleTemplate(key));
    key = HandleInputMode.HANDLE_DRAWING_RESIZE_VARIANT4_KEY;
    resources.put(key, new HandleTemplate(key));
    key = HandleInputMode.HANDLE_DRAWING_ROTATE_VARIANT4_KEY;
    resources.put(key, new HandleTemplate(key));
    key = HandleInputMode.HANDLE_DRAWING_SHEAR_VARIANT4_KEY;
    resources.put(key, new HandleTemplate(key));
    key = HandleInputMode.HANDLE_DRAWING_WARP_VARIANT4_KEY;
    resources.put(key, new HandleTemplate(key));
    key = HandleInputMode.HANDLE_DRAWING_INVISIBLE_VARIANT4_KEY;
    resources.put(key, new HandleTemplate(key));
    // These keys are created from plain names rather than constants. RectangularIndicatorTemplate
    // matches them by comparing key.getKey() with the same literal strings, so a name changed here
    // must also be changed there, or createInstance throws IllegalArgumentException.
    key = new ResourceKey("RectangularHighlightIndicatorInstaller.Template");
    resources.put(key, new RectangularIndicatorTemplate(key));
    key = new ResourceKey("RectangularSelectionIndicatorInstaller.Template");
    resources.put(key, new RectangularIndicatorTemplate(key));
    key = new ResourceKey("RectangularFocusIndicatorInstaller.Template");
    resources.put(key, new RectangularIndicatorTemplate(key));
    // Unlike the other entries, the snap-line pen and color are stored as ready values rather than
    // templates that build nodes.
    key = SnapLine.SNAP_LINE_PEN_KEY;
    resources.put(key, Pens.getDarkGray());
    key = SnapLine.SNAP_LINE_COLOR_KEY;
    resources.put(key, Color.DARKGRAY);
    key = SnapLine.SNAP_LINE_EQUAL_WIDTH_KEY;
    // Both arrow keys share SnapLineArrowTemplate, which needs IRectangle content when an instance
    // is created.
    resources.put(key, new SnapLineArrowTemplate(key));
    key = SnapLine.SNAP_LINE_EQUAL_HEIGHT_KEY;
    resources.put(key, new SnapLineArrowTemplate(key));
    key = SnapLine.SNAP_LINE_FIXED_LINE_KEY;
    // Each of these ten keys falls into one of the three branches of
    // SnapLineContainerTemplate.createInstance; a key outside those branches would make that
    // method return null.
    resources.put(key, new SnapLineContainerTemplate(key));
    key = SnapLine.GRID_LINE_FIXED_LINE_KEY;
    resources.put(key, new SnapLineContainerTemplate(key));
    key = SnapLine.SNAP_LINE_VARIABLE_LINE_KEY;
    resources.put(key, new SnapLineContainerTemplate(key));
    key = SnapLine.SNAP_LINE_BLANK_VARIABLE_LINE_KEY;
    resources.put(key, new SnapLineContainerTemplate(key));
    key = SnapLine.SNAP_LINE_EXTENDED_VARIABLE_LINE_KEY;
    resources.put(key, new SnapLineContainerTemplate(key));
    key = SnapLine.SNAP_LINE_FIXED_DISTANCE_KEY;
    resources.put(key, new SnapLineContainerTemplate(key));
    key = SnapLine.SNAP_LINE_CENTER_BETWEEN_CENTERS_KEY;
    resources.put(key, new SnapLineContainerTemplate(key));
    key = SnapLine.SNAP_LINE_CENTER_BETWEEN_BOUNDS_KEY;
    resources.put(key, new SnapLineContainerTemplate(key));
    key = SnapLine.SNAP_LINE_EQUAL_DISTANCE_BETWEEN_CENTERS_KEY;
    resources.put(key, new SnapLineContainerTemplate(key));
    key = SnapLine.SNAP_LINE_EQUAL_DISTANCE_BETWEEN_BOUNDS_KEY;
    resources.put(key, new SnapLineContainerTemplate(key));
    // As with the rectangular indicators, OrientedRectangleTemplate recognizes these three by
    // comparing key.getKey() with the same literal names.
    key = new ResourceKey("OrientedRectangleHighlightIndicatorInstaller.Template");
    resources.put(key, new OrientedRectangleTemplate(key));
    key = new ResourceKey("OrientedRectangleSelectionIndicatorInstaller.Template");
    resources.put(key, new OrientedRectangleTemplate(key));
    key = new ResourceKey("OrientedRectangleFocusIndicatorInstaller.Template");
    resources.put(key, new OrientedRectangleTemplate(key));
    key = LabelPositionHandler.CANDIDATE_TEMPLATE_KEY;
    resources.put(key, new OrientedRectangleTemplate(key));
    key = LabelPositionHandler.HIGHLIGHT_TEMPLATE_KEY;
    resources.put(key, new OrientedRectangleTemplate(key));
    key = MarqueeSelectionInputMode.MARQUEE_RECTANGLE_TEMPLATE_KEY;
    resources.put(key, new RectangularIndicatorTemplate(key));
    // OverviewInputMode.VIEWPORT_TEMPLATE_KEY is typed as ComponentResourceKey, yet it is passed
    // where a ResourceKey is expected. The code therefore compiles only if ComponentResourceKey is
    // a subtype of ResourceKey.
    ComponentResourceKey componentKey;
    componentKey = OverviewInputMode.VIEWPORT_TEMPLATE_KEY;
    resources.put(componentKey, new RectangularIndicatorTemplate(componentKey));
    key = DefaultStripeInputVisualizationHelper.DROP_TARGET_STRIPE_TEMPLATE_KEY;
    resources.put(key, new RectangularIndicatorTemplate(key));
    key = DefaultStripeInputVisualizationHelper.RESIZE_STRIPE_TEMPLATE_KEY;
    resources.put(key, new RectangularIndicatorTemplate(key));
    key = DefaultStripeInputVisualizationHelper.SELECTED_STRIPE_TEMPLATE_KEY;
    resources.put(key, new RectangularIndicatorTemplate(key));
    key = DefaultStripeInputVisualizationHelper.DRAG_SOURCE_STRIPE_TEMPLATE_KEY;
    resources.put(key, new RectangularIndicatorTemplate(key));
    }
    return resources;
  }
  
  /**
   * A resizable black and white frame indicator.
   */
  private static final class IndicatorFrame extends Group {
    /**
     * Width and height outside MIN_SIZE..MAX_SIZE get the full three-line rectangle; sizes inside
     * the range get corner marks. For example, 150×40 gets corner marks and 250×40 gets the full
     * frame.
     */
    private static final int MAX_SIZE = 200;
    private static final int MIN_SIZE = 10;
    /**
     * Offset between the three nested outlines (black outside, white in the middle, black inside),
     * and also the stroke width of each outline.
     */
    private static final double BORDER_WIDTH = 1;

    /**
     * Reporting itself as resizable makes a layout pass call resize, which is what rebuilds the
     * children. Without it, the frame would keep whatever shapes it last drew.
     */
    @Override
    public boolean isResizable() {
      return true;
    }
    
    /**
     * The children are rebuilt from scratch on every call, because both drawing methods clear the
     * group first. Example: height 8 is below MIN_SIZE; with 10-unit corner arms, the top-left
     * mark would run from y -1 to y 10, past the bottom edge at 8.
     */
    @Override
    public void resize(double width, double height) {
      // Outside the size range a plain frame is drawn instead of corner marks
      if (width > MAX_SIZE || height > MAX_SIZE
          || width < MIN_SIZE || height < MIN_SIZE) {
        drawRectangleFrame(width, height);
        // When GraphResources.flowSwitch is 0, the plain frame stays. With any other value,
        // control falls through to drawCornerMarks, which clears the group and replaces the frame
        // with corner marks.
        if (GraphResources.flowSwitch == 0) {
          return;
        }
      }
      
      drawCornerMarks(width, height);
    }
    
    /**
     * Draws marks at the four corners only.
     */    
    private void drawCornerMarks(double width, double height) {
      // Length of each corner arm, measured from the frame origin side. Arm ends are not shifted
      // by BORDER_WIDTH, so the outer arms are 11 units long and the inner arms 9.
      final int edgeLength = 10;
      // Removes the shapes of the previous resize so marks do not pile up across calls.
      getChildren().clear();
   
      // Each of the three paths holds four L-shaped marks, each started by its own MoveTo, so the
      // corners are not joined. With width 100 and height 50, the outer top-right mark runs from
      // (101,10) to (101,-1) to (90,-1).
      Path outerPath = new Path(
        new MoveTo(edgeLength, -BORDER_WIDTH),
        new LineTo(-BORDER_WIDTH, -BORDER_WIDTH),
        new LineTo(-BORDER_WIDTH, edgeLength),
        new MoveTo(-BORDER_WIDTH, height - edgeLength),
        new LineTo(-BORDER_WIDTH, height + BORDER_WIDTH),
        new LineTo(edgeLength, height + BORDER_WIDTH),
        new MoveTo(width - edgeLength, height + BORDER_WIDTH),
        new LineTo(width + BORDER_WIDTH, height + BORDER_WIDTH),
        new LineTo(width + BORDER_WIDTH, height - edgeLength),
        new MoveTo(width + BORDER_WIDTH, edgeLength),
        new LineTo(width + BORDER_WIDTH, -BORDER_WIDTH),
        new LineTo(width - edgeLength, -BORDER_WIDTH)
      );
      outerPath.setStrokeWidth(BORDER_WIDTH);
      outerPath.setStrokeType(StrokeType.INSIDE);
      outerPath.setStroke(Color.BLACK);
      // All three paths are mouse transparent, so pointer events pass through the frame to
      // whatever lies beneath it.
      outerPath.setMouseTransparent(true);
      getChildren().add(outerPath);
      
      // This white mark lies exactly on the frame edge, between the black outer mark at -1 and the
      // black inner mark at +1, so the outline stays visible on both light and dark backgrounds.
      Path middlePath = new Path(
        new MoveTo(edgeLength, 0),
        new LineTo(0, 0),
        new LineTo(0, edgeLength),
        new MoveTo(0, height - edgeLength),
        new LineTo(0, height),
        new LineTo(edgeLength, height),
        new MoveTo(width - edgeLength, height),
        new LineTo(width, height),
        new LineTo(width, height - edgeLength),
        new MoveTo(width, edgeLength),
        new LineTo(width, 0),
        new LineTo(width - edgeLength, 0)
      );
      middlePath.setStrokeWidth(BORDER_WIDTH);
      middlePath.setStrokeType(StrokeType.INSIDE);
      middlePath.setStroke(Color.WHITE);
      middlePath.setMouseTransparent(true);
      getChildren().add(middlePath);
      
      // The inner marks are inset by BORDER_WIDTH. For width 100 the inner top-right corner is at
      // (99,1).
      Path innerPath = new Path(
        new MoveTo(edgeLength, BORDER_WIDTH),
        new LineTo(BORDER_WIDTH, BORDER_WIDTH),
        new LineTo(BORDER_WIDTH, edgeLength),
        new MoveTo(BORDER_WIDTH, height - edgeLength),
        new LineTo(BORDER_WIDTH, height - BORDER_WIDTH),
        new LineTo(edgeLength, height - BORDER_WIDTH),
        new MoveTo(width - edgeLength, height - BORDER_WIDTH),
        new LineTo(width - BORDER_WIDTH, height - BORDER_WIDTH),
        new LineTo(width - BORDER_WIDTH, height - edgeLength),
        new MoveTo(width - BORDER_WIDTH, edgeLength),
        new LineTo(width - BORDER_WIDTH, BORDER_WIDTH),
        new LineTo(width - edgeLength, BORDER_WIDTH)
      );
      innerPath.setStrokeWidth(BORDER_WIDTH);
      innerPath.setStrokeType(StrokeType.INSIDE);
      innerPath.setStroke(Color.BLACK);
      innerPath.setMouseTransparent(true);
      getChildren().add(innerPath);
    }
    
    /**
     * Draws three concentric rectangles instead of corner marks. Each one is a ResizableRectangle,
     * so a later resize of an individual child could change its size without moving its origin.
     */
    private void drawRectangleFrame(double width, double height) {
      getChildren().clear();
      
      // For width 250 and height 40 this gives (-1,-1,252,42). The middle rectangle is
      // (0,0,250,40) and the inner one (1,1,248,38).
      Rectangle outerRectangle = new ResizableRectangle(-BORDER_WIDTH, -BORDER_WIDTH,
         width + 2 * BORDER_WIDTH, height + 2 * BORDER_WIDTH);
      outerRectangle.setFill(Color.TRANSPARENT);
      outerRectangle.setStroke(Color.BLACK);
      outerRectangle.setStrokeWidth(BORDER_WIDTH);
      // With StrokeType.OUTSIDE, each 1-unit stroke lies just outside its rectangle's edge, so the
      // three outlines sit side by side instead of overlapping.
      outerRectangle.setStrokeType(StrokeType.OUTSIDE);
      outerRectangle.setMouseTransparent(true);
      getChildren().add(outerRectangle);
      
      Rectangle middleRectangle = new ResizableRectangle(0, 0, width, height);
      middleRectangle.setFill(Color.TRANSPARENT);
      middleRectangle.setStroke(Color.WHITE);
      middleRectangle.setStrokeWidth(BORDER_WIDTH);
      middleRectangle.setStrokeType(StrokeType.OUTSIDE);
      middleRectangle.setMouseTransparent(true);
      getChildren().add(middleRectangle);

      Rectangle innerRectangle = new ResizableRectangle(BORDER_WIDTH, BORDER_WIDTH,
        width - 2 * BORDER_WIDTH, height - 2 * BORDER_WIDTH);
      innerRectangle.setFill(Color.TRANSPARENT);
      innerRectangle.setStroke(Color.BLACK);
      innerRectangle.setStrokeWidth(BORDER_WIDTH);
      innerRectangle.setStrokeType(StrokeType.OUTSIDE);
      innerRectangle.setMouseTransparent(true);
      getChildren().add(innerRectangle);
    }
  }
  
  /**
   * A plain JavaFX Rectangle is not resizable, so layout calls to resize would leave its size
   * unchanged. This subclass reports itself resizable and applies the new size directly.
   */
  private static final class ResizableRectangle extends Rectangle {
    ResizableRectangle(double x, double y, double width, double height) {
      super(x, y, width, height);
    }

    @Override
    public boolean isResizable() {
      return true;
    }

    /**
     * Only width and height change; x and y stay at the values given to the constructor.
     */
    @Override
    public void resize(double width, double height) {
      setWidth(width);
      setHeight(height);
    }
  }
  
  /**
   *	Creates the rectangle indicator visuals for the rectangle template keys.
   */ 
  private static class RectangularIndicatorTemplate extends DataTemplate {
    /**
     * Decides which visual createInstance builds. It is compared either by name, through getKey(),
     * or by equality with a constant key.
     */
    final ResourceKey key;
    public RectangularIndicatorTemplate(ResourceKey key) {
      this.key = key;
    }
    @Override
    public Node createInstance() {
      // Created before the branches so each styled case can share it. Both IndicatorFrame branches
      // discard it unused. The 5×5 size is only a start value, since the rectangle is resizable.
      final Rectangle element = new ResizableRectangle(0, 0, 5, 5);
      // The highlight indicator is the black-white-black frame that switches between corner marks
      // and a full outline depending on its size.
      if ("RectangularHighlightIndicatorInstaller.Template".equals(key.getKey())) {
        return new IndicatorFrame();
      } else if ("RectangularSelectionIndicatorInstaller.Template".equals(key.getKey())) {
        new Pen(HatchPaints.HATCH_50, 4).styleShape(element);
        element.setFill(Color.TRANSPARENT);
        element.setMouseTransparent(true);
        return element;
      } else if ("RectangularFocusIndicatorInstaller.Template".equals(key.getKey())) {
        // The black pen is configured through cloneCurrentValue rather than on Pens.getBlack()
        // directly. Thickness 1 and a dash style are set before styleShape applies the pen to the
        // element.
        final Pen pen1 = Pens.getBlack().cloneCurrentValue();
        pen1.setThickness(1);
        pen1.setDashStyle(DashStyles.getDash());
        pen1.styleShape(element);
        pen1.setStrokeType(StrokeType.INSIDE);
        element.setFill(Color.TRANSPARENT);
        element.setMouseTransparent(true);
        return element;
      } else if (MarqueeSelectionInputMode.MARQUEE_RECTANGLE_TEMPLATE_KEY.equals(key)) {
        new Pen(Color.rgb(51, 153, 255), 1.0).styleShape(element);
        element.setFill(Color.rgb(153, 204, 255, 62.0 / 255.0));
        element.setMouseTransparent(true);
        return element;
      } else if (OverviewInputMode.VIEWPORT_TEMPLATE_KEY.equals(key)) {
        new Pen(Color.rgb(160, 160, 255, 64.0 / 255.0), 1.0).styleShape(element);
        element.setFill(Color.rgb(30, 30, 30, 30.0 / 255.0));
        return element;
      } else if (DefaultStripeInputVisualizationHelper.DROP_TARGET_STRIPE_TEMPLATE_KEY.equals(key)) {
        return new IndicatorFrame();
      } else if (DefaultStripeInputVisualizationHelper.RESIZE_STRIPE_TEMPLATE_KEY.equals(key)
          || DefaultStripeInputVisualizationHelper.DRAG_SOURCE_STRIPE_TEMPLATE_KEY.equals(key)) {
        new Pen(Color.BLACK, 2.0).styleShape(element);
        element.setFill(Color.valueOf("#80808080")); //Grey GrayA50
        element.setMouseTransparent(true);
        return element;
      } else if (DefaultStripeInputVisualizationHelper.SELECTED_STRIPE_TEMPLATE_KEY.equals(key)) {
        new Pen(HatchPaints.HATCH_50, 4).styleShape(element);
        element.setFill(Color.TRANSPARENT);
        element.setMouseTransparent(true);
        return element;
      }
      // Reached for any key that matches no branch, including keys never registered in
      // getResources.
      throw new IllegalArgumentException("Unknown rectangle template");
    }
  }


  /**
   * Creates the indicator visuals for oriented rectangles and label position candidates.
   */
  private static class OrientedRectangleTemplate extends DataTemplate {
    /**
     * Decides which of the five oriented-rectangle or label visuals createInstance builds. The
     * three indicator keys are matched by name, the two label keys by equality.
     */
    final ResourceKey key;
    
    public OrientedRectangleTemplate(ResourceKey key) {
      this.key = key;
    }
    
    @Override
    public Node createInstance() {
      // Every branch returns this same 5×5 resizable rectangle; only the pen and fill differ per
      // key.
      final Rectangle element = new ResizableRectangle(0, 0, 5, 5);
      if ("OrientedRectangleHighlightIndicatorInstaller.Template".equals(key.getKey())) {
        final Pen pen = Pens.getBlack().cloneCurrentValue();
        pen.setThickness(4.0);
        pen.styleShape(element);

        // In JavaFX's eight-digit hex form, the last two digits are alpha: 0x40 is 64/255, so this
        // light gray fill is about 25% opaque.
        element.setFill(Color.valueOf("#c4c4c440"));
        element.setMouseTransparent(true);
        return element;
      } else if ("OrientedRectangleSelectionIndicatorInstaller.Template".equals(key.getKey())) {
        // The selection indicator is the only branch here with a 3-unit stroke; the other branches
        // use 4.
        final Pen pen = Pens.getLightGray().cloneCurrentValue();
        pen.setThickness(3.0);
        pen.styleShape(element);

        element.setFill(Color.TRANSPARENT);
        element.setMouseTransparent(true);
        return element;
      } else if ("OrientedRectangleFocusIndicatorInstaller.Template".equals(key.getKey())) {
        // The focus indicator differs from the highlight indicator by its dash style and its
        // transparent fill.
        final Pen pen = Pens.getBlack().cloneCurrentValue();
        pen.setThickness(4.0);
        pen.setDashStyle(DashStyles.getDash());
        pen.styleShape(element);

        element.setFill(Color.TRANSPARENT);
        element.setMouseTransparent(true);
        return element;
      } else if (LabelPositionHandler.CANDIDATE_TEMPLATE_KEY.equals(key)) {
        final Pen pen = Pens.getLightGray().cloneCurrentValue();
        pen.setThickness(4.0);
        pen.styleShape(element);

        element.setFill(Color.TRANSPARENT);
        element.setMouseTransparent(true);
        return element;
      } else if (LabelPositionHandler.HIGHLIGHT_TEMPLATE_KEY.equals(key)) {
        final Pen pen = Pens.getBlack().cloneCurrentValue();
        pen.setThickness(4.0);
        pen.styleShape(element);

        element.setFill(Color.TRANSPARENT);
        element.setMouseTransparent(true);
        return element;
      }
      // Reached for any key that matches none of the five branches.
      throw new IllegalArgumentException("Unknown oriented rectangle template");
    }
  }
  
  /**
   * Builds the arrow shown with equal-width and equal-height snap lines. It reads its size from
   * the inherited content, which must be an IRectangle when createInstance runs.
   */
  private static class SnapLineArrowTemplate extends ContentTemplate {
    final ResourceKey key;
    public SnapLineArrowTemplate(ResourceKey key) {
      this.key = key;
    }

    @Override
    public Node createInstance() {
      if (SnapLine.SNAP_LINE_EQUAL_WIDTH_KEY.equals(key)) {
        // The instanceof check also rejects null content, which then reaches the
        // IllegalArgumentException below.
        if (content instanceof IRectangle) {
          IRectangle snapLineData = (IRectangle) content;
          Pen pen = Pens.getBlack();
          // The horizontal arrow runs 10 units above the origin across the full width. For width
          // 80 it goes from (0,-10) to (80,-10) with the black pen.
          return SnapLineContainer.createArrow(new PointD(0, -10), new PointD(snapLineData.getWidth(), -10), pen, 10);
        }
        throw new IllegalArgumentException("Template cannot display content: " + content);
      } else if (SnapLine.SNAP_LINE_EQUAL_HEIGHT_KEY.equals(key)) {
        if (content instanceof IRectangle) {
          IRectangle snapLineData = (IRectangle) content;
          Pen pen = Pens.getBlack();
          // The vertical arrow runs 10 units left of the origin down the full height. For height
          // 30 it goes from (-10,0) to (-10,30).
          return SnapLineContainer.createArrow(new PointD(-10, 0), new PointD(-10, snapLineData.getHeight()), pen, 10);
        }
        throw new IllegalArgumentException("Template cannot display content: " + content);
      }
      // Reached for any key other than the two arrow keys.
      throw new IllegalArgumentException("Unknown snap line arrow template");
    }
  }
  
  /**
   * Maps each snap-line key to one of three container types. The container is created empty;
   * nothing is configured on it here.
   */
  private static class SnapLineContainerTemplate extends DataTemplate {
    private final ResourceKey key;

    public SnapLineContainerTemplate(ResourceKey key) {
      this.key = key;
    }

    @Override
    public Node createInstance() {
      // Stays null for a key outside the three groups, so such a key yields null instead of an
      // exception.
      SnapLineContainer container = null;
      if (SnapLine.SNAP_LINE_FIXED_LINE_KEY.equals(key) 
          || SnapLine.GRID_LINE_FIXED_LINE_KEY.equals(key)
          || SnapLine.SNAP_LINE_VARIABLE_LINE_KEY.equals(key)
          || SnapLine.SNAP_LINE_BLANK_VARIABLE_LINE_KEY.equals(key)
          || SnapLine.SNAP_LINE_EXTENDED_VARIABLE_LINE_KEY.equals(key)) {
        container = new SingleLineSnapLineContainer();
      } else if (SnapLine.SNAP_LINE_FIXED_DISTANCE_KEY.equals(key)) {
        container = new FixedDistanceSnapLineContainer();
      } else if (SnapLine.SNAP_LINE_CENTER_BETWEEN_CENTERS_KEY.equals(key)
          || SnapLine.SNAP_LINE_CENTER_BETWEEN_BOUNDS_KEY.equals(key)
          || SnapLine.SNAP_LINE_EQUAL_DISTANCE_BETWEEN_CENTERS_KEY.equals(key)
          || SnapLine.SNAP_LINE_EQUAL_DISTANCE_BETWEEN_BOUNDS_KEY.equals(key)) {
        container = new InBetweenSnapLineContainer();
      }
      // Returns a new container on every call, so instances are never shared between snap lines.
      return container;
    }
  }

  /**
   *	Creates the handle visuals for the handle drawing keys.
   */
  private static class HandleTemplate extends DataTemplate {
    /**
     * One of the 28 handle drawing keys. createInstance tests it against each constant in turn.
     */
    private ResourceKey key;

    public HandleTemplate(ResourceKey key) {
      this.key = key;
    }

    @Override
    public Node createInstance() {
      // Each variant uses the same shape builders and differs only in its fill and stroke pair:
      // black/white, white/black, darkgray/lightgray, lightgray/darkgray.
      if (key.equals(HandleInputMode.HANDLE_DRAWING_DEFAULT_KEY)) { // Black square with white border
        return createSquareHandle(Color.BLACK, Color.WHITE);
      } else if (key.equals(HandleInputMode.HANDLE_DRAWING_MOVE_KEY)) { // Black circle with white border
        return createCircleHandle(Color.BLACK, Color.WHITE);
      } else if (key.equals(HandleInputMode.HANDLE_DRAWING_RESIZE_KEY)) { // Black filled square with white border
        return createFilledSquareHandle(Color.BLACK, Color.WHITE);
      } else if (key.equals(HandleInputMode.HANDLE_DRAWING_ROTATE_KEY)) { // Two concentric black circles with white border
        return createDoubleCircleHandle(Color.BLACK, Color.WHITE);
      } else if (key.equals(HandleInputMode.HANDLE_DRAWING_SHEAR_KEY)) { // Concentric black squares with white border
        return createDoubleSquareHandle(Color.BLACK, Color.WHITE);
      } else if (key.equals(HandleInputMode.HANDLE_DRAWING_WARP_KEY)) { // Black square with white corner marks
        return createCornerHandle(Color.BLACK, Color.WHITE);
      } else if (key.equals(HandleInputMode.HANDLE_DRAWING_INVISIBLE_KEY)) { // Empty group
        // Invisible handles still get a node, an empty Group, so callers always have something to
        // add to the scene.
        return new Group();
      } else if (key.equals(HandleInputMode.HANDLE_DRAWING_DEFAULT_VARIANT2_KEY)) { // White square with black border
        return createSquareHandle(Color.WHITE, Color.BLACK);
      } else if (key.equals(HandleInputMode.HANDLE_DRAWING_MOVE_VARIANT2_KEY)) { // White circle with black border
        return createCircleHandle(Color.WHITE, Color.BLACK);
      } else if (key.equals(HandleInputMode.HANDLE_DRAWING_RESIZE_VARIANT2_KEY)) { // White filled square with black border
        return createFilledSquareHandle(Color.WHITE, Color.BLACK);
      } else if (key.equals(HandleInputMode.HANDLE_DRAWING_ROTATE_VARIANT2_KEY)) { // Two concentric white circles with black border
        return createDoubleCircleHandle(Color.WHITE, Color.BLACK);
      } else if (key.equals(HandleInputMode.HANDLE_DRAWING_SHEAR_VARIANT2_KEY)) { // Concentric white squares with black border
        return createDoubleSquareHandle(Color.WHITE, Color.BLACK);
      } else if (key.equals(HandleInputMode.HANDLE_DRAWING_WARP_VARIANT2_KEY)) { // White square with black corner marks
        return createCornerHandle(Color.WHITE, Color.BLACK);
      } else if (key.equals(HandleInputMode.HANDLE_DRAWING_INVISIBLE_VARIANT2_KEY)) { // Empty group
        return new Group();
      } else if (key.equals(HandleInputMode.HANDLE_DRAWING_DEFAULT_VARIANT3_KEY)) { // Darker square with lighter border
        return createSquareHandle(Color.DARKGRAY, Color.LIGHTGRAY);
      } else if (key.equals(HandleInputMode.HANDLE_DRAWING_MOVE_VARIANT3_KEY)) { // Darker circle with lighter border
        return createCircleHandle(Color.DARKGRAY, Color.LIGHTGRAY);
      } else if (key.equals(HandleInputMode.HANDLE_DRAWING_RESIZE_VARIANT3_KEY)) { // Darker filled square with lighter border
        return createFilledSquareHandle(Color.DARKGRAY, Color.LIGHTGRAY);
      } else if (key.equals(HandleInputMode.HANDLE_DRAWING_ROTATE_VARIANT3_KEY)) { // Two concentric darker circles with lighter border
        return createDoubleCircleHandle(Color.DARKGRAY, Color.LIGHTGRAY);
      } else if (key.equals(HandleInputMode.HANDLE_DRAWING_SHEAR_VARIANT3_KEY)) { // Concentric darker squares with lighter border
        return createDoubleSquareHandle(Color.DARKGRAY, Color.LIGHTGRAY);
      } else if (key.equals(HandleInputMode.HANDLE_DRAWING_WARP_VARIANT3_KEY)) { // Darker square with lighter corner marks
        return createCornerHandle(Color.DARKGRAY, Color.LIGHTGRAY);
      } else if (key.equals(HandleInputMode.HANDLE_DRAWING_INVISIBLE_VARIANT3_KEY)) { // Empty group
        return new Group();
      } else if (key.equals(HandleInputMode.HANDLE_DRAWING_DEFAULT_VARIANT4_KEY)) { // Lighter square with darker border
        return createSquareHandle(Color.LIGHTGRAY, Color.DARKGRAY);
      } else if (key.equals(HandleInputMode.HANDLE_DRAWING_MOVE_VARIANT4_KEY)) { // Lighter circle with darker border
        return createCircleHandle(Color.LIGHTGRAY, Color.DARKGRAY);
      } else if (key.equals(HandleInputMode.HANDLE_DRAWING_RESIZE_VARIANT4_KEY)) { // Lighter filled square with darker border
        return createFilledSquareHandle(Color.LIGHTGRAY, Color.DARKGRAY);
      } else if (key.equals(HandleInputMode.HANDLE_DRAWING_ROTATE_VARIANT4_KEY)) { // Two concentric lighter circles with darker border
        return createDoubleCircleHandle(Color.LIGHTGRAY, Color.DARKGRAY);
      } else if (key.equals(HandleInputMode.HANDLE_DRAWING_SHEAR_VARIANT4_KEY)) { // Concentric lighter squares with darker border
        return createDoubleSquareHandle(Color.LIGHTGRAY, Color.DARKGRAY);
      } else if (key.equals(HandleInputMode.HANDLE_DRAWING_WARP_VARIANT4_KEY)) { // Lighter square with darker corner marks
        return createCornerHandle(Color.LIGHTGRAY, Color.DARKGRAY);
      } else if (key.equals(HandleInputMode.HANDLE_DRAWING_INVISIBLE_VARIANT4_KEY)) { // Empty group
        return new Group();
      }

      // Reached for a key that matches none of the 28 constants; the caller then receives null
      // rather than an exception.
      return null;
    }

    /**
     * A 6×6 square centered on the origin, from -3 to 3 on both axes, so the handle sits centered
     * on its anchor point.
     */
    private Node createSquareHandle(Color fillColor, Color strokeColor) {
      Rectangle outerRect = new Rectangle(-3, -3, 6, 6);
      outerRect.setFill(fillColor);
      outerRect.setStroke(strokeColor);
      return outerRect;
    }

    /**
     * Children are added in drawing order: the square is painted first, then the marks, then the
     * inner square on top.
     */
    private Group createCornerHandle(Color fillColor, Color strokeColor) {
      // A filled square with thin corner marks and a small inner square
      Group result = new Group();

      // The regular square handle
      final Rectangle outerRect = new Rectangle(-3.5, -3.5, 7, 7);
      outerRect.setFill(fillColor);
      result.getChildren().add(outerRect);

      // The corner marks
      GeneralPath cornerPaths = new GeneralPath();
      cornerPaths.moveTo(-3, -1);
      cornerPaths.lineTo(-3, -3);
      cornerPaths.lineTo(-1, -3);
      cornerPaths.moveTo(3, -1);
      cornerPaths.lineTo(3, -3);
      cornerPaths.lineTo(1, -3);
      cornerPaths.moveTo(-3, 1);
      cornerPaths.lineTo(-3, 3);
      cornerPaths.lineTo(-1, 3);
      cornerPaths.moveTo(3, 1);
      cornerPaths.lineTo(3, 3);
      cornerPaths.lineTo(1, 3);
      // FillMode.NEVER keeps the open L shapes from being filled, so only their strokes in
      // strokeColor are drawn over the square.
      result.getChildren().add(cornerPaths.createPath(
          strokeColor, new Pen(strokeColor), new Matrix2D(), FillMode.NEVER));

      // The small inner square
      Rectangle innerRect = new Rectangle(-1.5, -1.5, 3, 3);
      innerRect.setFill(strokeColor);
      result.getChildren().add(innerRect);

      return result;
    }

    /**
     * Both squares use the same fill and stroke, so the inner 2×2 square appears as a stroked
     * outline inside the 6×6 one.
     */
    private Node createDoubleSquareHandle(Color fillColor, Color strokeColor) {
      Group result = new Group();
      Rectangle outerRect = new Rectangle(-3, -3, 6, 6);
      outerRect.setFill(fillColor);
      outerRect.setStroke(strokeColor);
      result.getChildren().add(outerRect);
      Rectangle innerRect = new Rectangle(-1, -1, 2, 2);
      innerRect.setFill(fillColor);
      innerRect.setStroke(strokeColor);
      result.getChildren().add(innerRect);
      return result;
    }

    /**
     * The outer and inner circles share the center (0,0), with radii 3.5 and 1.5, and the same
     * fill and stroke.
     */
    private Node createDoubleCircleHandle(Color fillColor, Color strokeColor) {
      Group result = new Group();
      // This Ellipse constructor takes only the two radii, so the circle is centered on the origin
      // like the square handles.
      Ellipse outerEllipse = new Ellipse(3.5, 3.5);
      outerEllipse.setFill(fillColor);
      outerEllipse.setStroke(strokeColor);
      result.getChildren().add(outerEllipse);
      Ellipse innerEllipse = new Ellipse(1.5, 1.5);
      innerEllipse.setFill(fillColor);
      innerEllipse.setStroke(strokeColor);
      result.getChildren().add(innerEllipse);
      return result;
    }

    private Node createCircleHandle(Color fillColor, Color strokeColor) {
      Ellipse outerEllipse = new Ellipse(3.5, 3.5);
      outerEllipse.setFill(fillColor);
      outerEllipse.setStroke(strokeColor);
      return outerEllipse;
    }

    /**
     * Builds the same stroked 6×6 square centered on the origin as createSquareHandle, with the
     * same arguments.
     */
    private Node createFilledSquareHandle(Color fillColor, Color strokeColor) {
      Rectangle outerRect = new Rectangle(-3, -3, 6, 6);
      outerRect.setFill(fillColor);
      outerRect.setStroke(strokeColor);
      return outerRect;
    }
  }

  /**
   * Looks up a localized string in two fallback steps. Example: for key "Foo" with neither "Foo"
   * nor "Unavailable" in the bundle, the result is "Foo (Unavailable)".
   */
  @Deprecated
  @Internal
  public static final String getString(String key) {
    try {
      String value = null;
      try {
        // A missing key only leaves value null, so the code moves on to the "Unavailable" fallback
        // instead of failing.
        value = bundle.getString(key);
      } catch (MissingResourceException e) { }
      if (value != null) {
        return value;
      } else {
        // If this generic entry is also missing, the exception is caught by the outer try and the
        // key-based fallback is returned.
        return bundle.getString("Unavailable");
      }
    } catch (MissingResourceException e) {
      // Never returns null. The last fallback is built from the key itself, so the caller still
      // sees which entry was requested.
      return key + " (Unavailable)";
    }
  }

  /**
   * Uses the same fallback chain as getString, but formats the found text with args. The
   * "Unavailable" fallback text is returned without formatting.
   */
  @Deprecated
  @Internal
  public static final String formatString(String key, Object[] args) {
    try {
      String value = null;
      try {
        value = bundle.getString(key);
      } catch (MissingResourceException e) { }
      if (value == null) {
        // Returned as is, even when args are given, because the placeholders of the requested
        // entry are unknown here.
        return bundle.getString("Unavailable");
      }
      // A null or empty args array leaves the text unformatted. Any placeholders then remain
      // literally in the result.
      if (args != null && args.length > 0) {
        value = StringExtensions.format(Locale.getDefault(), value, args);
      }
      return value;
    } catch (MissingResourceException e) {
      return key + " (Unavailable)";
    }
  }

  /**
   * Created once and shared by every createGestures call to turn the combined key and display
   * strings into gesture objects.
   */
  private static final KeyGestureConverter gestureConverter = new KeyGestureConverter();

  /**
   * The name selects two bundle entries: for "Copy", the gestures come from "CopyKey" and their
   * display texts from "CopyKeyDisplayString".
   */
  @Deprecated
  @Internal
  public static final InputGestureCollection getGestures(String name) {
    return createGestures(name + "Key", name + "KeyDisplayString");
  }

  /**
   * Has three outcomes. An absent key entry gives an empty sealed collection; an empty entry gives
   * null; otherwise the parsed gestures are returned, or null if none could be converted.
   */
  private static final InputGestureCollection createGestures(String keyName, String displayKeyName) {
    String keyInvariant;
    try {
      // Only a missing entry takes the catch path. An entry that exists but is empty is handled
      // separately below and gives null instead of an empty collection.
      keyInvariant = bundle.getString(keyName);
    } catch (MissingResourceException e) {
      // no key gesture found - create empty gesture collection
      InputGestureCollection gestures = new InputGestureCollection();
      gestures.seal();
      return gestures;
    }
    
    // An entry present but empty means no gesture on purpose, so null is returned without reading
    // the display entry.
    if (StringExtensions.isNullOrEmpty(keyInvariant)) {
      return null;
    }
    
    String displayInvariant = null;
    try {
      displayInvariant = bundle.getString(displayKeyName);
    } catch (MissingResourceException e) { }

    // A missing or empty display entry becomes "", so the split below always receives a string.
    if (StringExtensions.isNullOrEmpty(displayInvariant)) {
      displayInvariant = "";
    }
    
    final InputGestureCollection gestures = new InputGestureCollection();

    // Key and display entries are both split on ';' and paired by index in the loop.
    final String[] keyInvariantParts = StringExtensions.split(keyInvariant, ';');
    final String[] displayInvariantParts = StringExtensions.split(displayInvariant, ';');

    for (int i=0; i<keyInvariantParts.length; i++) {
      String keyPart = keyInvariantParts[i];
      // When there are fewer display parts than key parts, the last display part is reused.
      // Example: keys "A;B;C" with display "X;Y" give the pairs A,X then B,Y then C,Y.
      String displayPart = displayInvariantParts[Math.min(displayInvariantParts.length - 1, i)];
      try {
        // Each pair is joined with a comma into the invariant form the converter expects. A part
        // the converter rejects with UnsupportedOperationException is skipped, while other
        // exceptions propagate to the caller.
        Object keyStrokeObject = gestureConverter.convertFromInvariantString(keyPart + "," + displayPart);
        // A conversion result that is not an InputGesture is dropped in the same way as a failed
        // conversion.
        InputGesture newGesture = keyStrokeObject instanceof InputGesture ? (InputGesture)keyStrokeObject : null;
        if (newGesture != null) {
          gestures.add(newGesture);
        }
      } catch (UnsupportedOperationException e) {
        // ignore exception - just don't add key gesture to collection
      }
    }
    
    // prevent changes
    gestures.seal();
    
    // maybe empty collection - return null
    return gestures.size() > 0 ? gestures : null;
  }

  /**
   * The command text comes from getString, so a missing entry yields a fallback text instead of an
   * error. The gestures from getGestures may be null or an empty collection, depending on the
   * bundle entries.
   */
  @Deprecated
  @Internal
  public static final Command newRoutedCommand(String name, Class type) {
    return new Command(getString(name), name, type, getGestures(name));
  }
}
