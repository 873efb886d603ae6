/*
 * Builds drop shadows for rectangular shapes from pre-blurred image pieces. The constructor draws
 * rounded frames once and blurs them. It cuts them into corner, edge and strip tiles.
 * createShadowNode and decorate then lay these tiles out as ImageViews around a shape of any size.
 * The pieces depend only on size and shadowColor, and the padding fields shift every layout.
 */
package com.syvoto.yfiles.drawing;

import com.syvoto.yfiles.geometry.PointD;
import com.syvoto.yfiles.geometry.SizeD;

import javafx.collections.ObservableList;
import javafx.scene.Group;
import javafx.scene.Node;
import javafx.scene.image.ImageView;
import javafx.scene.image.PixelWriter;
import javafx.scene.image.WritableImage;
import javafx.scene.paint.Color;
import javafx.scene.shape.Rectangle;

class ShadowFrameRenderer {
  static final int DEFAULT_PADDING_X = 3;
  static final int DEFAULT_PADDING_Y = 3;
  /**
   * Every source image gets the same blur, with this radius and a factor of 2.0, so tiles cut from
   * different images blend at the same rate.
   */
  static final int BLUR_RADIUS = 9;

  /**
   * Used as the corner radius and inset when drawing the frames. Divided by 16, it also gives the
   * stretch factor for layout.
   */
  private int size;
  private Color shadowColor;

  /**
   * Padding offsets every shadow piece and adds twice its value per axis to the transparent bounds
   * rectangle.
   */
  private int paddingX = DEFAULT_PADDING_X;
  private int paddingY = DEFAULT_PADDING_Y;

  /**
   * Nine 32x32 tiles of one blurred 96x96 image, used for shapes larger than one tile in both
   * directions.
   */
  private WritableImage topLeftCorner;
  private WritableImage topEdge;
  private WritableImage topRightCorner;
  private WritableImage leftEdge;
  private WritableImage rightEdge;
  private WritableImage bottomLeftCorner;
  private WritableImage bottomEdge;
  private WritableImage bottomRightCorner;
  private WritableImage centerPiece;

  /**
   * Three-part strips for shapes that are narrow (top, middle, bottom) or short (left, middle,
   * right) in only one direction.
   */
  private WritableImage leftStrip;
  private WritableImage middleStrip;
  private WritableImage rightStrip;
  private WritableImage topStrip;
  private WritableImage middleHorizontalStrip;
  private WritableImage bottomStrip;
  private WritableImage smallCenterPiece;

  public final int getSize() {
    return size;
  }

  public ShadowFrameRenderer(int size) {
    this(size, Color.rgb(0, 0, 0, 0.3607843137254902));
  }
  public ShadowFrameRenderer(int size, Color shadowColor) {
    this.size = size;
    this.shadowColor = shadowColor;
    buildPieces();
  }

  /**
   * Rounds before comparing, so a requested size of 4.6 matches a renderer built with size 5.
   */
  public final boolean matchesSize(double size) {
    return ((int) (Math.round(size))) == getSize();
  }

  private final void buildPieces() {
    // With 96 the grid step is 32 and the margin is 16. The 64x64 frame sits 16 pixels in from
    // each side, leaving room for the blur to spread before the image is cut into thirds.
    int sourceSize = 96;
    int step = sourceSize / 3;
    int piece = step / 2;

    WritableImage shadowImage = new WritableImage(sourceSize, sourceSize);
    drawRoundedFrame(shadowImage, piece, piece, step * 2, step * 2, size, shadowColor);
    ImageSupport.gaussianBlur(shadowImage, 2.0, BLUR_RADIUS);

    topLeftCorner = ImageSupport.getCroppedImage(shadowImage, 0, 0, step, step);
    topEdge = ImageSupport.getCroppedImage(shadowImage, step, 0, step, step);
    topRightCorner = ImageSupport.getCroppedImage(shadowImage, 2 * step, 0, step, step);
    leftEdge = ImageSupport.getCroppedImage(shadowImage, 0, step, step, step);
    rightEdge = ImageSupport.getCroppedImage(shadowImage, 2 * step, step, step, step);
    bottomLeftCorner = ImageSupport.getCroppedImage(shadowImage, 0, 2 * step, step, step);
    bottomEdge = ImageSupport.getCroppedImage(shadowImage, step, 2 * step, step, step);
    centerPiece = ImageSupport.getCroppedImage(shadowImage, step, step, step, step);
    bottomRightCorner = ImageSupport.getCroppedImage(shadowImage, 2 * step, 2 * step, step, step);

    // The frame is one step wide and two steps tall here. Cutting it into thirds gives strips
    // whose blurred left and right edges sit close together, for narrow shapes.
    WritableImage shadowImageTop = new WritableImage(2 * step, 3 * step);
    drawRoundedFrame(shadowImageTop, piece, piece, step, 2 * step, size, shadowColor);
    ImageSupport.gaussianBlur(shadowImageTop, 2.0, BLUR_RADIUS);

    topStrip = ImageSupport.getCroppedImage(shadowImageTop, 0, 0, 2 * step, step);
    middleHorizontalStrip = ImageSupport.getCroppedImage(shadowImageTop, 0, step, 2 * step, step);
    bottomStrip = ImageSupport.getCroppedImage(shadowImageTop, 0, 2 * step, 2 * step, step);

    // This is the transposed case: a frame two steps wide and one step tall, cut into vertical
    // thirds for short shapes.
    WritableImage shadowImageLeft = new WritableImage(3 * step, 2 * step);
    drawRoundedFrame(shadowImageLeft, piece, piece, 2 * step, step, size, shadowColor);
    ImageSupport.gaussianBlur(shadowImageLeft, 2.0, BLUR_RADIUS);

    leftStrip = ImageSupport.getCroppedImage(shadowImageLeft, 0, 0, step, 2 * step);
    middleStrip = ImageSupport.getCroppedImage(shadowImageLeft, step, 0, step, 2 * step);
    rightStrip = ImageSupport.getCroppedImage(shadowImageLeft, 2 * step, 0, step, 2 * step);

    // A 32x32 frame in a 64x64 image is kept whole and stretched over shapes small in both
    // directions.
    WritableImage shadowImageSmall = new WritableImage(2 * step, 2 * step);
    drawRoundedFrame(shadowImageSmall, piece, piece, step, step, size, shadowColor);
    ImageSupport.gaussianBlur(shadowImageSmall, 2.0, BLUR_RADIUS);

    smallCenterPiece = shadowImageSmall;
  }

  /**
   * Fills a rectangle whose corners are rounded with radius strokeWidth. First it fills everything
   * but the four strokeWidth-square corners, then it fills those corners from a quarter-circle
   * mask.
   */
  private static void drawRoundedFrame(WritableImage image, int x, int y, int width, int height,
                                       int strokeWidth, Color color) {
    int right = x + width;
    int bottom = y + height;
    PixelWriter pw = image.getPixelWriter();

    for (int i = x; i < right; i++) {
      for (int j = y; j < bottom; j++) {
        // A pixel is set when its column is inside the horizontal inset or its row is inside the
        // vertical inset, which forms a cross. For x=16, width=64 and strokeWidth=5, columns
        // 21..74 are filled on every row, and so are rows 21..74 on every column.
        if ((i >= x + strokeWidth && i < right - strokeWidth) || (j >= y + strokeWidth && j < bottom - strokeWidth)) {
          pw.setColor(i, j, color);
        }
      }
    }

    // The mask covers the top-left corner. Mirroring the indices against right-1 and bottom-1 puts
    // the same quarter circle into the other three corners.
    int[][] mask = computeCircleMask(strokeWidth);
    for (int i = 0; i < strokeWidth; i++) {
      for (int j = 0; j < strokeWidth; j++) {
        if (mask[i][j] == 1) {
          pw.setColor(i + x, j + y, color);
          pw.setColor(right - 1 - i, j + y, color);
          pw.setColor(i + x, bottom - 1 - j, color);
          pw.setColor(right - 1 - i, bottom - 1 - j, color);
        }
      }
    }
  }

  // Rasterizes a circle with the midpoint algorithm and returns the cells of its
  // top-left quadrant that lie behind the outline in each row.
  private static int[][] computeCircleMask(int radius)  {
    int[][] mask = new int[radius * 2 + 1][radius * 2 + 1];

    int centerX = radius;
    int centerY = radius;
    int x = radius;
    int y = 0;
    // Integer decision term of the midpoint circle algorithm. It chooses whether x steps inward as
    // y advances, and each step sets the eight symmetric points.
    int decisionParam = 3 -  2 * radius;

    while (x >= y)  {
      mask[centerX + x][centerY + y] = 1;
      mask[centerX + x][centerY - y] =  1;
      mask[centerX - x][centerY + y] =  1;
      mask[centerX - x][centerY - y] =  1;

      mask[centerX + y][centerY + x] =  1;
      mask[centerX + y][centerY - x] =  1;
      mask[centerX - y][centerY + x] =  1;
      mask[centerX - y][centerY - x] =  1;
      if (decisionParam < 0)
        decisionParam = decisionParam + 4 * y + 6;
      else {
        decisionParam = decisionParam + 4 * (y - x) + 10;
        x --;
      }
      y ++;
    }

    // Only the first radius rows and columns are copied, so the result covers exactly one
    // quadrant. A radius of 0 gives an empty array.
    int[][] result = new int[radius][radius];
    for (int i = 0; i < radius; i++) {
      int[] row = mask[i];
      boolean isSet = false;
      for (int j = 0; j < radius; j++) {
        if (row[j] == 1) {
          isSet = true;
        } else if (isSet) {
          result[i][j] = 1;
        } else {
          result[i][j] = 0;
        }
      }
    }

    return result;
  }

  /**
   * Reuses a Group made earlier by createShadowNode, recognised by a Rectangle as its last child,
   * and rebuilds its pieces for the new dimensions. Any other node is replaced by a new shadow
   * node.
   */
  public final Node decorate(Node template, SizeD dimensions) {
    if (template instanceof Group) {
      Group g = (Group)template;
      g.setMouseTransparent(true);

      ObservableList<Node> nodes = g.getChildren();
      if (nodes.get(nodes.size()-1) instanceof Rectangle) {
        Rectangle rect = (Rectangle) nodes.get(nodes.size()-1);
        rect.setWidth(dimensions.getWidth() + paddingX * 2);
        rect.setHeight(dimensions.getHeight() + paddingY * 2);

        // The rectangle is taken out with the other children and added back after the pieces, so
        // it stays the last child and decorate can recognise the group again.
        nodes.clear();

        addShadowPieces(g, dimensions.getWidth(), dimensions.getHeight());
        nodes.add(rect);
        return g;
      }
    }
    return createShadowNode(dimensions.toSizeD());
  }

  /**
   * The transparent rectangle spans the shape plus padding on both sides. The group is
   * mouse-transparent, so the shadow never takes input events.
   */
  public final Node createShadowNode(SizeD dimensions) {
    Rectangle rect = new Rectangle(0, 0, dimensions.getWidth() + paddingX * 2, dimensions.getHeight() + paddingY * 2);
    rect.setFill(Color.TRANSPARENT);
    Group leaf = new Group();
    leaf.setMouseTransparent(true);
    addShadowPieces(leaf, dimensions.getWidth(), dimensions.getHeight());
    leaf.getChildren().add(rect);
    return leaf;
  }

  /**
   * A zero width or height adds nothing. Otherwise one of four layouts is chosen by whether width
   * and height fit within one step: the single small piece, horizontal strips, vertical strips, or
   * the nine-patch.
   */
  private final Node addShadowPieces(Group leaf, double originWidth, double originHeight) {
    if ((originWidth == 0) || (originHeight == 0)) {
      return leaf;
    }
    SizeD dimensions = new SizeD(originWidth, originHeight);

    int step = 32;
    int piece = 16;

    // Sizes above 16 enlarge the step and the margin. For example, size 24 gives stretch 1.5 and a
    // threshold of 48 instead of 32, so the bigger blur still fits the tiles.
    double stretch = size /(double) piece;
    boolean stretchIsEnlarge = stretch > 1.0d;
    int scaledStep = (int) (step * stretch);

    if (((stretchIsEnlarge == false) && (originWidth <= 32)) || ((stretchIsEnlarge != false) && (originWidth <= scaledStep))) {
      if (((stretchIsEnlarge == false) && (originHeight <= 32)) || ((stretchIsEnlarge != false) && (originHeight <= scaledStep))) {
        // The small piece spans twice the shape and starts half a shape up and left. For a 20x10
        // shape with padding 3, it lies at (-7,-2) with size 40x20.
        PointD topLeft = new PointD(-dimensions.getWidth() * 0.5 + paddingX, -dimensions.getHeight() * 0.5 + paddingY);
        double shadowWidth = dimensions.getWidth() * 2.0;
        double shadowHeight = dimensions.getHeight() * 2.0;
        Node node = createPiece(topLeft.getX(), topLeft.getY(), shadowWidth, shadowHeight, smallCenterPiece);
        leaf.getChildren().add(node);
        return leaf;
      }
      // Margins are only scaled up, never down, so small sizes keep the 32/16 layout.
      if (stretchIsEnlarge != false) {
        step = (int) (32 * stretch);
        piece = (int) (16 * stretch);
      }
      {
        // The strips span twice the width, centred horizontally. Vertically they start one margin
        // above the shape and cover its height plus one step.
        PointD topLeft = new PointD(-dimensions.getWidth() * 0.5 + paddingX, -piece + paddingY);
        double sideMargin = step;
        double shadowWidth = dimensions.getWidth() * 2.0;
        double shadowHeight = dimensions.getHeight() + step;
        double middleHeight = shadowHeight - sideMargin - sideMargin;
        double x1 = topLeft.getX();
        double y1 = topLeft.getY();
        double y2 = y1 + sideMargin;
        Node node;
        node = createPiece(x1, y1, shadowWidth, sideMargin, topStrip);
        leaf.getChildren().add(node);
        node = createPiece(x1, y2, shadowWidth, middleHeight, middleHorizontalStrip);
        leaf.getChildren().add(node);
        node = createPiece(x1, y2 + middleHeight, shadowWidth, sideMargin, bottomStrip);
        leaf.getChildren().add(node);
      }
      return leaf;
    } else if (((stretchIsEnlarge == false) && (originHeight <= 32)) || ((stretchIsEnlarge != false) && (originHeight <= scaledStep))) {
      if (stretchIsEnlarge != false) {
        step = (int) (32 * stretch);
        piece = (int) (16 * stretch);
      }
      {
        // This mirrors the narrow case with the axes swapped: twice the height, and the width plus
        // one step.
        PointD topLeft = new PointD(-piece + paddingX, -dimensions.getHeight() * 0.5 + paddingY);
        double sideMargin = step;
        double shadowWidth = dimensions.getWidth() + step;
        double shadowHeight = dimensions.getHeight() * 2.0;
        double middleWidth = shadowWidth - sideMargin - sideMargin;
        double x1 = topLeft.getX();
        double y1 = topLeft.getY();
        double x2 = x1 + sideMargin;
        Node node;
        node = createPiece(x1, y1, sideMargin, shadowHeight, leftStrip);
        leaf.getChildren().add(node);
        node = createPiece(x2, y1, middleWidth, shadowHeight, middleStrip);
        leaf.getChildren().add(node);
        node = createPiece(x2 + middleWidth, y1, sideMargin, shadowHeight, rightStrip);
        leaf.getChildren().add(node);
      }
      return leaf;
    } else {
      if (stretchIsEnlarge != false) {
        step = (int) (32 * stretch);
        piece = (int) (16 * stretch);
      }
      {
        // Corners keep their tile size and edges stretch between them. For a 100x50 shape with
        // step 32, margin 16 and padding 3, the box starts at (-13,-13) and measures 132x82. The
        // middle width is 68, so the right corners start at x=87.
        PointD topLeft = new PointD(-piece + paddingX, -piece + paddingY);
        double sideMargin = step;
        double shadowWidth = dimensions.getWidth() + step;
        double shadowHeight = dimensions.getHeight() + step;
        double middleWidth = shadowWidth - sideMargin - sideMargin;
        double middleHeight = shadowHeight - sideMargin - sideMargin;
        double x1 = topLeft.getX();
        double y1 = topLeft.getY();
        double x2 = x1 + sideMargin;
        double y2 = y1 + sideMargin;
        Node node;
        node = createPiece(x1, y1, sideMargin, sideMargin, topLeftCorner);
        leaf.getChildren().add(node);
        node = createPiece(x2 + middleWidth, y1, sideMargin, sideMargin, topRightCorner);
        leaf.getChildren().add(node);
        node = createPiece(x1, y2 + middleHeight, sideMargin, sideMargin, bottomLeftCorner);
        leaf.getChildren().add(node);
        node = createPiece(x2 + middleWidth, y2 + middleHeight, sideMargin, sideMargin, bottomRightCorner);
        leaf.getChildren().add(node);
        // Edge tiles appear only when the shape is longer than one step in that direction.
        // Otherwise the corners alone cover the shadow.
        if ((originWidth - step) > 0) {
          node = createPiece(x2, y1, middleWidth, sideMargin, topEdge);
          leaf.getChildren().add(node);
          node = createPiece(x2, y2 + middleHeight, middleWidth, sideMargin, bottomEdge);
          leaf.getChildren().add(node);
        }
        if ((originHeight - step) > 0) {
          node = createPiece(x1, y2, sideMargin, middleHeight, leftEdge);
          leaf.getChildren().add(node);
          node = createPiece(x2 + middleWidth, y2, sideMargin, middleHeight, rightEdge);
          leaf.getChildren().add(node);
        }
        if (((originWidth - step) > 0) && ((originHeight - step) > 0)) {
          node = createPiece(x2, y2, middleWidth, middleHeight, centerPiece);
          leaf.getChildren().add(node);
        }
      }
      return leaf;
    }
  }

  /**
   * Fit width and height scale the tile to the target box, which stretches edge and middle pieces.
   */
  private ImageView createPiece(double x, double y, double width, double height, WritableImage image) {
    ImageView piece = new ImageView(image);
    piece.setLayoutX(x);
    piece.setLayoutY(y);
    piece.setFitWidth(width);
    piece.setFitHeight(height);
    return piece;
  }

  Color getShadowColor() {
    return shadowColor;
  }

  int getPaddingX() {
    return paddingX;
  }

  void setPaddingX(int paddingX) {
    this.paddingX = paddingX;
  }

  int getPaddingY() {
    return paddingY;
  }

  void setPaddingY(int paddingY) {
    this.paddingY = paddingY;
  }
}
