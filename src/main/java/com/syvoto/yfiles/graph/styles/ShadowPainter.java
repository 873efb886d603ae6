/*
 * Draws soft drop shadows as JavaFX groups built from tiles of a blurred rounded rectangle. The
 * constructor paints and blurs four source images once and slices them into nine-slice tiles,
 * three-band strips and one compact image. Callers then ask for a shadow of some content size.
 * addShadowPieces picks the compact image, the vertical or horizontal strips, or the nine tiles
 * depending on how the size compares with one corner tile, and stretches each piece with an
 * ImageView. A transparent rectangle, always added last, gives the group its extent, and wrapNode
 * checks for it when deciding whether it can rebuild an existing group.
 */
package com.syvoto.yfiles.graph.styles;

import com.syvoto.yfiles.geometry.PointD;
import com.syvoto.yfiles.geometry.SizeD;
import com.syvoto.yfiles.utils.ImageSupport;

import javafx.collections.ObservableList;
import javafx.geometry.NodeOrientation;
import javafx.scene.Group;
import javafx.scene.Node;
import javafx.scene.image.ImageView;
import javafx.scene.image.PixelWriter;
import javafx.scene.image.WritableImage;
import javafx.scene.paint.Color;
import javafx.scene.shape.Rectangle;

/**
 * Helper class that creates 9-sliced shadow images for JavaFX.
 */
class ShadowPainter {

  final static int cornerTileCount = 3;
  final static int edgeTileCount = 3;
  final static int blurKernelSize = 9; // determines blur strength

  /**
   * Cut from the 96×96 image into 32×32 thirds; the corner tiles hold 16 pixels of margin and 16
   * pixels of the shape.
   */
  private WritableImage topLeftCorner;
  private WritableImage topEdge;
  private WritableImage topRightCorner;
  private WritableImage leftEdge;
  private WritableImage rightEdge;
  private WritableImage bottomLeftCorner;
  private WritableImage bottomEdge;
  private WritableImage center;
  private WritableImage bottomRightCorner;

  /**
   * 32×64 column strips cut from the 96×64 image, used when the content is no taller than one
   * tile.
   */
  private WritableImage tallLeft;
  private WritableImage tallCenter;
  private WritableImage tallRight;

  /**
   * 64×32 row strips cut from the 64×96 image, used when the content is no wider than one tile.
   */
  private WritableImage wideTop;
  private WritableImage wideMiddle;
  private WritableImage wideBottom;

  /**
   * The whole blurred 64×64 image, used when the content fits within one tile both ways.
   */
  private WritableImage compact;

  final int getSize() {
    return size;
  }

  /**
   * Corner radius given to drawRing, and compared with 16 to decide whether tiles are drawn
   * larger.
   */
  private int size;
  private Color color;

  /**
   * Offsets every piece and enlarges the wrapper rectangle by this much on each side.
   */
  private int paddingX = 3;
  private int paddingY = 3;

  public ShadowPainter(int width) {
    // Default is black at 92/255 alpha, about 36% opacity.
    this(width, Color.rgb(0, 0, 0, 92 / 255.0));
  }

  public ShadowPainter(int width, Color color) {
    this.size = width;
    this.color = color;
    // Tiles are built only here, so changing the padding later moves pieces but never redraws
    // them.
    createImages();
  }

  public final boolean matchesSize(double size) {
    // Rounds before comparing; for example 15.6 rounds to 16 and matches a painter built with
    // width 16.
    return (int) Math.round(size) == getSize();
  }

  private void createImages() {
    // create base image
    WritableImage image = new WritableImage(96, 96);

    // draw a ring of the given width
    drawRing(image, 16, 16, 64, 64, size, color);

    // blur that image
    ImageSupport.gaussianBlur(image, 2, blurKernelSize);

    // create repeatable images by slicing the original one
    topLeftCorner = ImageSupport.getCroppedImage(image, 0, 0, 32, 32);
    // Cuts at 32 and 64 split both axes into thirds, so the shape's rounded corners fall inside
    // the corner tiles and the straight sides fall inside the edge tiles.
    topEdge = ImageSupport.getCroppedImage(image, 32, 0, 32, 32);
    topRightCorner = ImageSupport.getCroppedImage(image, 64, 0, 32, 32);
    leftEdge = ImageSupport.getCroppedImage(image, 0, 32, 32, 32);
    rightEdge = ImageSupport.getCroppedImage(image, 64, 32, 32, 32);
    bottomLeftCorner = ImageSupport.getCroppedImage(image, 0, 64, 32, 32);
    bottomEdge = ImageSupport.getCroppedImage(image, 32, 64, 32, 32);
    center = ImageSupport.getCroppedImage(image, 32, 32, 32, 32);
    bottomRightCorner = ImageSupport.getCroppedImage(image, 64, 64, 32, 32);

    // side ring
    image = new WritableImage(64, 96);
    // Shape 32 wide by 64 tall, sliced horizontally into top, middle and bottom bands.
    drawRing(image, 16, 16, 32, 64, size, color);
    ImageSupport.gaussianBlur(image, 2, blurKernelSize);
    wideTop = ImageSupport.getCroppedImage(image, 0, 0, 64, 32);
    wideMiddle = ImageSupport.getCroppedImage(image, 0, 32, 64, 32);
    wideBottom = ImageSupport.getCroppedImage(image, 0, 64, 64, 32);

    // top/bottom ring
    image = new WritableImage(96, 64);
    // Shape 64 wide by 32 tall, sliced vertically into left, centre and right columns.
    drawRing(image, 16, 16, 64, 32, size, color);
    ImageSupport.gaussianBlur(image, 2, blurKernelSize);
    tallLeft = ImageSupport.getCroppedImage(image, 0, 0, 32, 64);
    tallCenter = ImageSupport.getCroppedImage(image, 32, 0, 32, 64);
    tallRight = ImageSupport.getCroppedImage(image, 64, 0, 32, 64);

    // compact
    image = new WritableImage(64, 64);
    drawRing(image, 16, 16, 32, 32, size, color);
    ImageSupport.gaussianBlur(image, 2, blurKernelSize);
    compact = image;
  }

  /**
   * Fills the whole rectangle except its four thickness-sized corner squares, then paints each
   * corner from a circle mask. For example rx 16, width 64 and thickness 8 give maxX 80: columns
   * 24..71 are filled top to bottom, rows 24..71 left to right, and the squares 16..23 and 72..79
   * are left to the mask. A thickness of 0 fills the whole rectangle.
   */
  private static void drawRing(WritableImage image, int rx, int ry, int ring_width, int ring_height, int ringThickness, Color color) {
    int maxX = rx + ring_width;
    int maxY = ry + ring_height;
    int thickness = ringThickness;
    PixelWriter pixelWriter = image.getPixelWriter();

    for (int x = rx; x < maxX; x++) {
      for (int y = ry; y < maxY; y++) {
        if (x >= rx + thickness && x < maxX - thickness || y >= ry + thickness && y < maxY - thickness) {
          pixelWriter.setColor(x, y, color);
        }
      }
    }

    // draw bresenham
    int[][] mask = createCircleMask(thickness);
    // Mask cell (x, y) is mirrored into all four corners, so the top-left quarter circle becomes
    // rounded corners everywhere.
    for (int x = 0; x < thickness; x++) {
      for (int y = 0; y < thickness; y++) {
        if (mask[x][y] == 1) {
          pixelWriter.setColor(x + rx, y + ry, color);
          pixelWriter.setColor(maxX - 1 - x, y + ry, color);
          pixelWriter.setColor(x + rx, maxY - 1 - y, color);
          pixelWriter.setColor(maxX - 1 - x, maxY - 1 - y, color);
        }
      }
    }
  }

  /**
   * Traces a circle of the given radius with the midpoint circle method into a (2r+1)-square grid,
   * writing the eight symmetric octant points for each step. It then returns an r×r quarter in
   * which only the cells past the outline are set. A radius of 0 writes only the centre and
   * returns an empty array.
   */
  private static int[][] createCircleMask(int radius) {
    // Initialise the variables
    int[][] mask = new int[2 * radius + 1][2 * radius + 1];

    int cx = radius;
    int cy = radius;
    int x = 0, y = radius;
    // Initial decision value; for radius 4 it is -5, so the first step keeps y.
    int d = 3 - 2 * radius;

    while (true) {
      // Output the points
      mask[cx + x][cy + y] = 1;
      mask[cx + x][cy - y] = 1;
      mask[cx - x][cy + y] = 1;
      mask[cx - x][cy - y] = 1;
      mask[cx + y][cy + x] = 1;
      mask[cx + y][cy - x] = 1;
      mask[cx - y][cy + x] = 1;
      mask[cx - y][cy - x] = 1;

      // Check for decision parameter
      // and correspondingly
      // update d, x, y
      if (d < 0) {
        // Negative d means the midpoint lies inside the circle, so only x advances.
        d = d + 4 * x + 6;
      } else {
        // Otherwise the outline also steps one row inward.
        d = d + 4 * (x - y) + 10;
        y--;
      }
      x++;
      if (x > y)
        break;
    }

    // fill each row of the quarter behind the first outline pixel; outline pixels themselves stay unset
    int[][] result = new int[radius][radius];
    // The row index is the x coordinate, and indices below radius cover the quarter toward (0, 0).
    // Cells beyond the first outline pixel lie between the outline and the centre, so after
    // drawRing maps index (0, 0) to the outer corner, the pixels outside the arc stay unpainted.
    for (int x2 = 0; x2 < radius; x2++) {
      int[] row = mask[x2];
      boolean inside = false;
      for (int y2 = 0; y2 < radius; y2++) {
        if (row[y2] == 1) {
          inside = true;
          continue;
        }
        if (inside) {
          result[x2][y2] = 1;
        } else {
          result[x2][y2] = 0;
        }
      }
    }
    return result;
  }

  /**
   * Creates a shadow Group of the given size, or updates the given node if it already is such a Group.
   */
  public final Node wrapNode(Node content, SizeD size) {
    // if there already is a wrapper node, update its content
    if (content instanceof Group) {
      // Only a group whose last child is a Rectangle, as createShadowNode leaves it, is rebuilt in
      // place; any other node is not kept, and a new group is returned instead.
      Group group = (Group) content;
      group.setMouseTransparent(true);
      ObservableList<Node> children = group.getChildren();
      if (children.get(children.size() - 1) instanceof Rectangle) {
        Rectangle wrapperRectangle = (Rectangle) children.get(children.size() - 1);
        wrapperRectangle.setWidth(size.getWidth() + paddingX * 2);
        wrapperRectangle.setHeight(size.getHeight() + paddingY * 2);

        // rebuild content
        children.clear();
        addShadowPieces(group, size.getWidth(), size.getHeight());
        children.add(wrapperRectangle);
        return group;
      }
    }
    //create new
    return createShadowNode(size.toSizeD());
  }

  /**
   * Creates a new shadow Node for the given size.
   */
  public final Node createShadowNode(SizeD size) {
    // Spans from (0, 0) to the content size plus padding on both sides; for example 100×60 with
    // padding 3 gives 106×66.
    Rectangle wrappedRect = new Rectangle(0, 0, size.getWidth() + paddingX * 2, size.getHeight() + paddingY * 2);
    wrappedRect.setFill(Color.TRANSPARENT);

    Group g = new Group();
    // The shadow does not take mouse events, so they reach whatever lies beneath it.
    g.setMouseTransparent(true);
    addShadowPieces(g, size.getWidth(), size.getHeight());
    g.getChildren().add(wrappedRect);
    return g;
  }

  private final Node addShadowPieces(Group g, double wrappedWidth, double wrappedHeight) {
    //exit on 0 size
    if (wrappedWidth == 0 || wrappedHeight == 0) {
      return g;
    }
    SizeD s = new SizeD(wrappedWidth, wrappedHeight);

    int cornerTileSize = 32;
    int cornerTileBorderPadding = 16;
    // Tiles grow only for a size above 16; for example a size of 24 scales the 32-pixel tile to 48
    // and the 16-pixel margin to 24.
    boolean scale = (size / (double) 16) > 1.0;
    int scaledCornerTileSize = (int) (cornerTileSize * (size / (double) 16));
    int scaledCornerTileBorderPadding = (int) (cornerTileBorderPadding * (size / (double) 16));

    if (!scale && wrappedWidth <= cornerTileSize || scale && wrappedWidth <= scaledCornerTileSize) {
      if (!scale && wrappedHeight <= cornerTileSize || scale && wrappedHeight <= scaledCornerTileSize) {
        // The compact image is drawn at twice the content size, starting half a size up and left,
        // so its middle half, which holds the shape, lines up with the content. For example 20×20
        // with padding 3 places a 40×40 image at (-7, -7).
        PointD location = new PointD(-s.getWidth() * 0.5 + paddingX, -s.getHeight() * 0.5 + paddingY);
        double w = s.getWidth() * 2;
        double h = s.getHeight() * 2;

        g.getChildren().add(createPiece(location.getX(), location.getY(), w, h, compact));
        return g;
      }

      // whole wide side ring
      int borderPadding = scale ? scaledCornerTileBorderPadding : cornerTileBorderPadding;
      int cornerTileHeight = scale ? scaledCornerTileSize : cornerTileSize;
      PointD location = new PointD(-s.getWidth() * 0.5 + paddingX, -borderPadding + paddingY);
      double x = location.getX();
      double y0 = location.getY();
      double w0 = s.getWidth() * 2;
      double h0 = s.getHeight() + cornerTileHeight;
      double h1 = h0 - cornerTileHeight - cornerTileHeight;
      double y2 = location.getY() + cornerTileHeight + h1;

      g.getChildren().add(createPiece(x, y0, w0, cornerTileHeight, wideTop));
      g.getChildren().add(createPiece(x, y0 + cornerTileHeight, w0, h1, wideMiddle));
      g.getChildren().add(createPiece(x, y2, w0, cornerTileHeight, wideBottom));
      return g;
    }

    // whole tall top/bottom ring
    if (!scale && wrappedHeight <= cornerTileSize || scale && wrappedHeight <= scaledCornerTileSize) {
      int borderPadding = scale ? scaledCornerTileBorderPadding : cornerTileBorderPadding;
      int cornerTileHeight = scale ? scaledCornerTileSize : cornerTileSize;
      PointD location = new PointD(-borderPadding + paddingX, -s.getHeight() * 0.5 + paddingY);
      double w0 = s.getWidth() + cornerTileHeight;
      double h0 = s.getHeight() * 2;
      double w1 = w0 - cornerTileHeight - cornerTileHeight;
      double x1 = location.getX() + cornerTileHeight;
      double x2 = location.getX() + cornerTileHeight + w1;
      double y = location.getY();

      g.getChildren().add(createPiece(location.getX(), y, cornerTileHeight, h0, tallLeft));
      g.getChildren().add(createPiece(x1, y, w1, h0, tallCenter));
      g.getChildren().add(createPiece(x2, y, cornerTileHeight, h0, tallRight));
      return g;
    }

    // general case: nine slice scaling
    {
      // The location is moved back by the tile margin so the shape's edge meets the content. For
      // example 100×60 with size 8 starts at (-13, -13) and gives w1 = 68, h1 = 28, corner columns
      // at x -13 and 87, and corner rows at y -13 and 47.
      int borderPadding = scale ? scaledCornerTileBorderPadding : cornerTileBorderPadding;
      int cornerTileHeight = scale ? scaledCornerTileSize : cornerTileSize;
      PointD location = new PointD(-borderPadding + paddingX, -borderPadding + paddingY);
      double w0 = s.getWidth() + cornerTileHeight;
      double h0 = s.getHeight() + cornerTileHeight;
      double w1 = w0 - cornerTileHeight - cornerTileHeight;
      double h1 = h0 - cornerTileHeight - cornerTileHeight;

      double x0 = location.getX();
      double x1 = location.getX() + cornerTileHeight;
      double x2 = location.getX() + cornerTileHeight + w1;
      double y0 = location.getY();
      double y1 = location.getY() + cornerTileHeight;
      double y2 = location.getY() + cornerTileHeight + h1;

      g.getChildren().add(createPiece(x0, y0, cornerTileHeight, cornerTileHeight, topLeftCorner));
      g.getChildren().add(createPiece(x2, y0, cornerTileHeight, cornerTileHeight, topRightCorner));
      g.getChildren().add(createPiece(x0, y2, cornerTileHeight, cornerTileHeight, bottomLeftCorner));
      g.getChildren().add(createPiece(x2, y2, cornerTileHeight, cornerTileHeight, bottomRightCorner));
      if (wrappedWidth - cornerTileHeight > 0) {
        g.getChildren().add(createPiece(x1, y0, w1, cornerTileHeight, topEdge));
        g.getChildren().add(createPiece(x1, y2, w1, cornerTileHeight, bottomEdge));
      }
      if (wrappedHeight - cornerTileHeight > 0) {
        g.getChildren().add(createPiece(x0, y1, cornerTileHeight, h1, leftEdge));
        g.getChildren().add(createPiece(x2, y1, cornerTileHeight, h1, rightEdge));
      }
      if (wrappedWidth - cornerTileHeight > 0 && wrappedHeight - cornerTileHeight > 0) {
        g.getChildren().add(createPiece(x1, y1, w1, h1, center));
      }
      return g;
    }
  }

  /**
   * Fit width and height stretch the tile to exactly the given box, since the ImageView keeps its
   * default of not preserving the aspect ratio.
   */
  private ImageView createPiece(double x0, double y0, double width, double height, WritableImage img) {
    ImageView piece = new ImageView(img);
    piece.setNodeOrientation(NodeOrientation.INHERIT);
    piece.setLayoutX(x0);
    piece.setLayoutY(y0);
    piece.setFitWidth(width);
    piece.setFitHeight(height);
    return piece;
  }

  Color getColor() {
    return color;
  }

  int getPaddingX() {
    return paddingX;
  }

  /**
   * Affects only shadows created or rewrapped after the change.
   */
  void setPaddingX(int paddingX) {
    this.paddingX = paddingX;
  }

  int getPaddingY() {
    return paddingY;
  }

  /**
   * Affects only shadows created or rewrapped after the change.
   */
  void setPaddingY(int paddingY) {
    this.paddingY = paddingY;
  }

}
