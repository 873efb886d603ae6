package com.syvoto.yfiles.view;

import com.syvoto.yfiles.geometry.InsetsD;
import com.syvoto.yfiles.geometry.RectD;
import com.syvoto.yfiles.utils.AbstractDelegate;
import com.syvoto.yfiles.utils.IEventHandler;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.DoubleProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleDoubleProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.print.PageLayout;
import javafx.print.PrinterJob;
import javafx.scene.Node;
import javafx.scene.shape.Line;
import javafx.scene.shape.Rectangle;
import javafx.scene.transform.Scale;
import javafx.scene.transform.Translate;
import javafx.stage.Window;

/**
 * Class for printing the canvas content.
 * <p>
 *   To print the {@link #getCanvas() canvas} current content all you need is to create an instance of
 *   {@code CanvasPrinter}, customize some printing options, and then invoke {@link #print(PrinterJob, boolean) print} method.
 * </p>
 * <p>
 *   Here is a sample code printing the whole {@code canvas} content:
 *   <pre>
 *     CanvasControl canvas;
 *     PrinterJob printerJob = PrinterJob.createPrinterJob();
 *     if (printerJob != null)
 *     {
 *       CanvasPrinter printer = new CanvasPrinter(canvas);
 *       printer.print(printerJob, true);
 *       printerJob.endJob();
 *     }
 *   </pre>
 * </p>
 * <p>
 *   This class can additionally draw {@link #setPageMarkPrintingEnabled(boolean) page marks}, {@link #isScalingUpToFitPageEnabled() scale up},
 *   {@link #isScalingDownToFitPageEnabled() scale down}, and {@link #setCenteringContentEnabled(boolean) center} the content on the page.
 * </p>
 * <p>
 *   It also allows to customize the printed content by {@link #printingListeners}
 *   and {@link #printedListeners events}.
 * </p>
 * <p>
 *   Finally it's written in a way which allows easily extend it and override methods controlling
 *   various aspects of calculations and drawing.
 * </p>
 */
public class CanvasPrinter {

  /**
   * Base factor applied to every print scale; with the default scale 1.0 content prints at 0.75 of
   * its world size before any fit scaling.
   */
  private static final double PRINT_SCALE = 0.75;

  private BooleanProperty centeringContentEnabled
      = new SimpleBooleanProperty(this, "centeringContentEnabled", true);
  private ObjectProperty<CanvasControl> canvas
      = new SimpleObjectProperty<>(this, "canvas", null);
  private BooleanProperty scalingUpToFitPageEnabled
      = new SimpleBooleanProperty(this, "scalingUpToFitPageEnabled", false);
  private BooleanProperty scalingDownToFitPageEnabled
      = new SimpleBooleanProperty(this, "scalingDownToFitPageEnabled", true);
  private BooleanProperty pageMarkPrintingEnabled
      = new SimpleBooleanProperty(this, "pageMarkPrintingEnabled", false);
  private DoubleProperty scale = new SimpleDoubleProperty(this, "scale", 1.0d);
  private ObjectProperty<InsetsD> contentMargins
      = new SimpleObjectProperty<>(this, "contentMargins", new InsetsD(0, 0, 0, 0));
  private ObjectProperty<RectD> printRectangle
      = new SimpleObjectProperty<>(this, "printRectangle", null);
  private IEventHandler.Delegate<PrintingEvent> printingListeners;
  private IEventHandler.Delegate<PrintingEvent> printedListeners;


  /**
   * Creates a new instance of {@link CanvasPrinter} class
   */
  public CanvasPrinter() {
    this(null);
  }

  /**
   * Creates a new instance of {@link CanvasPrinter CanvasPrinter} canvas that holds specified canvas
   * @param canvas The canvas
   */
  public CanvasPrinter(CanvasControl canvas) {
    this.canvas.set(canvas);
    // With no canvas a 300 by 300 rectangle at the origin is used so later size math has finite
    // extents.
    printRectangle.set(canvas != null ? canvas.getContentRect() : new RectD(0, 0, 300, 300));
  }

  public ObjectProperty<CanvasControl> canvasProperty() {
    return canvas;
  }

  public CanvasControl getCanvas() {
    return canvasProperty().get();
  }

  public void setCanvas(CanvasControl canvas) {
    canvasProperty().set(canvas);
  }

  /**
   * Property holds the {@link RectD} to print
   */
  public ObjectProperty<RectD> printRectangleProperty() {
    return printRectangle;
  }

  public RectD getPrintRectangle() {
    return printRectangleProperty().get();
  }

  /**
   * Property holds the {@link RectD} to print
   */
  public void setPrintRectangle(RectD printRectangle) {
    printRectangleProperty().set(printRectangle);
  }

  /**
   * Flag indicating whether the content should be centered on the page
   *
   * @return The enabled BooleanProperty
   */
  public BooleanProperty centeringContentEnabledProperty() {
    return centeringContentEnabled;
  }

  /**
   * Indicates whether the content should be centered on the page
   */
  public boolean isCenteringContentEnabled() {
    return centeringContentEnabledProperty().get();
  }

  public void setCenteringContentEnabled(boolean value) {
    centeringContentEnabledProperty().set(value);
  }


  /**
   * Flag indicating whether the content to be printed may be scaled down, maybe even to such an
   * extend that it fits onto less or even one printed page.
   *
   * @return The enabled BooleanProperty
   */
  public BooleanProperty scalingDownToFitPageEnabledProperty() {
    return scalingDownToFitPageEnabled;
  }

  /**
   * Flag indicating whether the content to be printed may be scaled down, maybe even to such an
   * extend that it fits onto less or even one printed page.
   * @return the printed page(s) may be scaled down
   */
  public boolean isScalingDownToFitPageEnabled() {
    return scalingDownToFitPageEnabledProperty().get();
  }

  public void setScalingDownToFitPageEnabled(boolean value) {
    scalingDownToFitPageEnabledProperty().set(value);
  }

  /**
   *
   * Flag indicating whether the content to be printed may be scaled up, maybe even to such an
   * extend that it fits onto one printed page. A value of {@code false} preserves the scaling if the
   * content is scaled up.
   * @return the printed page(s) may be scaled
   */
  public BooleanProperty scalingUpToFitPageEnabledProperty() {
    return scalingUpToFitPageEnabled;
  }

  public boolean isScalingUpToFitPageEnabled() {
    return scalingUpToFitPageEnabledProperty().get();
  }

  public void setScalingUpToFitPageEnabled(boolean value) {
    scalingUpToFitPageEnabledProperty().set(value);
  }

  /**
   * Flag indicating whether page marks should be printed
   * @return page marks should be printed
   */
  public BooleanProperty pageMarkPrintingEnabledProperty() {
    return pageMarkPrintingEnabled;
  }

  /**
   * Indicates whether page marks should be printed
   * @return page marks should be printed
   */
  public boolean isPageMarkPrintingEnabled() {
    return pageMarkPrintingEnabledProperty().get();
  }

  /**
   * Flag indicating whether page marks should be printed
   * @param value page marks should be printed
   */
  public void setPageMarkPrintingEnabled(boolean value) {
    pageMarkPrintingEnabledProperty().set(value);
  }

  /**
   * @param rectangle Rectangle
   * @return The ContextConfigurator for the rectangle
   */
  protected ContextConfigurator createContextConfigurator(RectD rectangle) {
    return new ContextConfigurator(rectangle);
  }

  /**
   * Prints the canvas using the given printer job, optionally showing the print dialog first.
   *
   * @param printerJob The printer job to use
   * @param showPrintDialog Whether the print dialog should be shown
   * @return {@code true} if all pages were printed; {@code false} if the dialog was cancelled or a page failed
   */
  public boolean print(PrinterJob printerJob, boolean showPrintDialog) {
    // Checked before anything else so a missing job fails fast instead of deep in layout code.
    if (printerJob == null) {
      throw new IllegalArgumentException("Printerjob cannot be null");
    }

    //get the window from the canvas
    CanvasControl canvas = getCanvas();
    // A canvas not yet in a scene has no window, so the dialog gets null as owner.
    Window window = canvas.getScene() != null ? canvas.getScene().getWindow() : null;

    // Cancelling the dialog prints nothing and reports false; with showPrintDialog false the
    // dialog is never shown.
    if (showPrintDialog && !printerJob.showPrintDialog(window)) {
      return false;
    }

    PageLayout pageLayout = printerJob.getJobSettings().getPageLayout();
    double printableWidth = pageLayout.getPrintableWidth();
    double printableHeight = pageLayout.getPrintableHeight();

    PrintInfo info = createPrintInfo(pageLayout);

    RectD printRect = getPrintRectangle();
    // The configurator gets the final scale from createPrintInfo, which already includes
    // fit-to-page changes.
    ContextConfigurator pContextConfigurator = createContextConfigurator(printRect);
    pContextConfigurator.setScale(info.getScale());
    IRenderContext context = pContextConfigurator.createRenderContext(canvas);

    Node node = createPrintingNode(context);

    double scale = info.getScale();
    double printRectX = printRect.getX();
    double printRectY = printRect.getY();
    double printRectWidth = printRect.getWidth();
    double printHeight = printRect.getHeight();
    double leftInsets = getContentMargins().getLeft();
    double topInsets = getContentMargins().getTop();
    double rightInsets = getContentMargins().getRight();
    double bottomInsets = getContentMargins().getBottom();
    // Clip is in world coordinates because it is set before the node's transforms are applied to
    // the clip region.
    node.setClip(new Rectangle(printRectX, printRectY, printRectWidth, printHeight));
    final int numColumns = info.getColumnCount();
    final int numRows = info.getRowCount();

    // Centering applies only to a single page; free space is split evenly, e.g. 500 wide
    // printable, 0 margins, 200 wide content at scale 1 shifts by 150.
    if (isCenteringContentEnabled() && numColumns == 1 && numRows == 1) {
      // Clamped to 0 so content wider than the page is never shifted left by centering.
      double dx = Math.max(0, printableWidth - leftInsets - rightInsets - printRectWidth * scale);
      double dy = Math.max(0, printableHeight - topInsets - bottomInsets - printHeight * scale);
      node.getTransforms().add(new Translate(dx / 2.0, dy / 2.0));
    }

    // This one transform is reused and moved per page; its position before Scale means page
    // offsets are in page units, not world units.
    Translate visualOriginTransform = new Translate();
    node.getTransforms().add(visualOriginTransform);
    node.getTransforms().add(new Scale(scale, scale));
    // set translate to print area
    Translate t = new Translate(-printRectX, -printRectY);
    node.getTransforms().add(t);

    // The inner group carries the per-page content clip; the outer group also holds page marks,
    // which therefore are not clipped.
    final VisualGroup grp = new VisualGroup(node);
    VisualGroup group = new VisualGroup(grp);
    // Mirrors the canvas orientation so right-to-left canvases print the same way.
    group.setNodeOrientation( canvas.getEffectiveNodeOrientation() );
    grp.setClip(info.getContentRectangle());

    boolean result = true;
    final boolean doPageMarks = isPageMarkPrintingEnabled();
    for (int row = 0; row < numRows; row++) {
      for (int column = 0; column < numColumns; column++) {
        // Pages are numbered row-major: index = row * columns + column.
        final Node marks = doPageMarks ? createPageMarks(pageLayout, row * numColumns + column) : null;
        if (doPageMarks) {
          group.getChildren().add(marks);
        }
        try {
          // Set the translate
          visualOriginTransform.setX(-(column * printableWidth) + leftInsets
              + column * (leftInsets + rightInsets));
          visualOriginTransform.setY(-(row * printableHeight) + topInsets
              + row * (topInsets + bottomInsets));
          onPrintingPage(new PrintingEvent(context, PrintingEvent.PREPROCESS,
              group, row, column, info));
          // Print the page.
          result &= printerJob.printPage(pageLayout, group);
          onPrintedPage(new PrintingEvent(context, PrintingEvent.POSTPROCESS,
              group, row, column, info));
        } finally {
          // Marks are removed even when a listener or printing throws, so the shared group does
          // not collect marks across pages.
          if (doPageMarks) {
            group.getChildren().remove(marks);
          }
        }
      }
    }

    return result;
  }

  /**
   * @param context The render context to export the content with
   * @return The node for printing
   */
  protected Node createPrintingNode(IRenderContext context) {
    // Overridable hook; the node returned here gets clip and transforms set by print.
    return getCanvas().exportContent(context);
  }

  /**
   * Add a printing event listener to the {@link CanvasPrinter}
   * @param listener The printing event listener
   */
  public final void addPrintingListener(IEventHandler<PrintingEvent> listener) {
    printingListeners = AbstractDelegate.combine(printingListeners, IEventHandler.Delegate.create(listener));
  }

  /**
   * Removes a printing event listener from the {@link CanvasPrinter}
   * @param listener The printing event listener
   */
  public final void removePrintingListener(IEventHandler<PrintingEvent> listener) {
    printingListeners = AbstractDelegate.remove(printingListeners, IEventHandler.Delegate.create(listener));
  }

  /**
   * Add a printed event listener to the {@link CanvasPrinter}
   * @param listener The printed event listener
   */
  public final void addPrintedListener(IEventHandler<PrintingEvent> listener) {
    printedListeners = AbstractDelegate.combine(printedListeners, IEventHandler.Delegate.create(listener));
  }

  /**
   * Removes a printed event listener from the {@link CanvasPrinter}
   * @param listener The printed event listener
   */
  public final void removePrintedListener(IEventHandler<PrintingEvent> listener) {
    printedListeners = AbstractDelegate.remove(printedListeners, IEventHandler.Delegate.create(listener));
  }


  /**
   * Raises the {@link #printingListeners} event before a page is printed.
   */
  protected void onPrintingPage(PrintingEvent e) {
    // No listeners leaves the field null, so raising is skipped.
    if (printingListeners != null) {
      printingListeners.onEvent(this, e);
    }
  }

  /**
   * Raises the {@link #printedListeners} event after a page has been printed.
   */
  protected void onPrintedPage(PrintingEvent e) {
    if (printedListeners != null) {
      printedListeners.onEvent(this, e);
    }
  }

  /**
   * The scale of the printed content
   * @return the scale of the printed content
   */
  public DoubleProperty scaleProperty() {
    return scale;
  }

  public double getScale() {
    return scaleProperty().get();
  }

  public void setScale(double scale) {
    scaleProperty().set(scale);
  }

  /**
   * The margin for printed page(s) content
   */
  public ObjectProperty<InsetsD> contentMarginsProperty() {
    return contentMargins;
  }

  public InsetsD getContentMargins() {
    return contentMarginsProperty().get();
  }

  public void setContentMargins(InsetsD contentMargins) {
    this.contentMargins.set(contentMargins);
  }

  /**
   * @param pageLayout PageLayout is page layout
   * @return The PrintInfo for the page layout
   */
  public PrintInfo createPrintInfo(PageLayout pageLayout) {
    // initial settings
    double printableWidth = pageLayout.getPrintableWidth() - getContentMargins().getHorizontalInsets();
    double printableHeight = pageLayout.getPrintableHeight() - getContentMargins().getVerticalInsets();
    double scale = getScale() * PRINT_SCALE;

    // calculate the number of necessary pages in horizontal and vertical direction
    RectD contentRect = getPrintRectangle();
    double width = contentRect.getWidth() * scale;
    double height = contentRect.getHeight() * scale;
    // Tile counts round up, e.g. 1100 wide content on 500 wide pages needs 3 columns.
    int columnCount = (int) Math.ceil(width / printableWidth);
    int rowCount = (int) Math.ceil(height / printableHeight);
    // The tighter axis limits the fit, e.g. ratios 0.45 and 0.8 give 0.45; an empty rectangle
    // gives infinite ratios here.
    double scaleDown = Math.min(printableWidth / width, printableHeight / height);
    // apply fudge factor to compensate for floating point arithmetics and rounding errors
    scaleDown *= 0.9999999;

    // Scale-down forces one page even when content already fits and the scale is unchanged.
    if (isScalingDownToFitPageEnabled()) {
      // we only scale on one page
      rowCount = 1;
      columnCount = 1;
      if (scaleDown < 1d) {
        // recompute the scale coefficient if necessary
        scale *= scaleDown;
      }
    }
    // Scale-up is checked separately; if both flags are on, content is enlarged to fill one page,
    // but the tile counts from before remain unless scale-down also set them to 1.
    if (isScalingUpToFitPageEnabled() && scaleDown > 1d) {
      // recompute the scale coefficient if necessary
      scale *= scaleDown;
    }

    // Every page gets the full margin-reduced area as its clip, even if the last tile holds less
    // content.
    double canvasWidth = printableWidth;
    double canvasHeight = printableHeight;
    return new PrintInfo(new Rectangle(getContentMargins().getLeft(), getContentMargins().getTop(), canvasWidth,
        canvasHeight), scale, rowCount, columnCount);
  }

  /**
   * Creates one visual tree for page marks at every page possibility.
   * Note that page marks get usually added to the parent of the node supplied by
   * {@link #createPrintingNode(IRenderContext)}.
   *
   * @param pageLayout the page layout
   * @param pageIndex the page index
   * @return A node for drawing page marks around each page
   */
  protected Node createPageMarks(PageLayout pageLayout, int pageIndex) {
    // Marks start 15 units outside the margin box and run 30 units further out, so they stay out
    // of the content clip area.
    double insetSize = 15d;
    double markLength = 30d;

    // calculate my printable bounds
    InsetsD insets = getContentMargins();
    double left = insets.getLeft();
    double top = insets.getTop();
    double right = pageLayout.getPrintableWidth() - insets.getRight();
    double bottom = pageLayout.getPrintableHeight() - insets.getBottom();
    double centerH = 0.5d * (left + right);
    double centerV = 0.5d * (top + bottom);

    // calculate the positions where the marks start, outside the printable bounds
    double top1 = top - insetSize;
    double bottom1 = bottom + insetSize;
    double left1 = left - insetSize;
    double right1 = right + insetSize;

    return new VisualGroup(createLine(centerH, top1, centerH, top1 - markLength),
                           createLine(centerH, bottom1, centerH, bottom1 + markLength),
                           createLine(left, top1, left, top1 - markLength),
                           createLine(left, bottom1, left, bottom1 + markLength),
                           createLine(right, top1, right, top1 - markLength),
                           createLine(right, bottom1, right, bottom1 + markLength),
                           createLine(left1, centerV, left1 - markLength, centerV),
                           createLine(right1, centerV, right1 + markLength, centerV),
                           createLine(left1, top, left1 - markLength, top),
                           createLine(right1, top, right1 + markLength, top),
                           createLine(left1, bottom, left1 - markLength, bottom),
                           createLine(right1, bottom, right1 + markLength, bottom));
  }

  private static javafx.scene.shape.Line createLine(double x1, double y1, double x2, double y2){
    Line line = new Line(x1,y1,x2,y2);
    // All marks use the shared black pen style.
    Pen.getBlack().styleShape(line);
    return line;
  }

  /**
   * This class holds printing information.
   */
  public static class PrintInfo {
    final Rectangle contentRectangle;
    final double scale;
    final int rowCount;
    final int columnCount;


    public PrintInfo(Rectangle contentRectangle, double scale, int rowCount, int columnCount) {
      this.contentRectangle = contentRectangle;
      this.scale = scale;
      this.rowCount = rowCount;
      this.columnCount = columnCount;
    }

    /**
     * This is the destination rectangle the content of the {@link CanvasControl}
     * will be drawn to after scaling.
     * The x and y values are set to the upper-left margin.
     * This is also the maximum size of one of the pages to be printed.
     * Subclasses may use this information for drawing extra elements on every page.
     */
    public Rectangle getContentRectangle() {
      return contentRectangle;
    }

    /**
     * Gets the scale of the content in this printable representation.
     */
    public double getScale() {
      return scale;
    }

    /**
     * Gets the number of rows to print.
     */
    public int getRowCount() {
      return rowCount;
    }

    /**
     * Gets the number of columns to print.
     */
    public int getColumnCount() {
      return columnCount;
    }
  }
}
