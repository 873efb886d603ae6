/*
 * Draws a label as a container holding an optional background rectangle and a Text node, all in a
 * local box from (0,0) to (width, height). A container transform maps that box onto the layout's
 * anchor and up vector. createVisual records a LabelRenderState with every input of the build.
 * updateVisual compares that state with the current label, layout and style: if only the anchor
 * moved, it just replaces the transform; otherwise it overwrites the state and rebuilds the
 * children around the existing Text node. getPreferredSize measures the text alone with the
 * style's format.
 */
package com.syvoto.yfiles.drawing;

import com.syvoto.yfiles.canvas.CanvasContainer;
import com.syvoto.yfiles.geometry.RectD;
import com.syvoto.yfiles.geometry.SizeD;
import com.syvoto.yfiles.system.Pen;
import com.syvoto.yfiles.system.TextFormat;

import javafx.collections.ObservableList;
import javafx.geometry.Bounds;
import javafx.geometry.VPos;
import javafx.scene.Node;
import javafx.scene.paint.Paint;
import javafx.scene.shape.Rectangle;
import javafx.scene.text.Text;
import javafx.scene.transform.Affine;
import javafx.scene.transform.Transform;
import javafx.scene.transform.Translate;

public  class SimpleLabelStyleRenderer extends AbstractLabelStyleRenderer<ISimpleLabelStyle> 
{
  public SimpleLabelStyleRenderer() {
    super(ISimpleLabelStyle.class);
  }

/**
 * Read from the style on every build, so the value in effect is the one the style holds at build
 * time.
 */
protected VPos getVerticalAlignment() {
    return this.style.getVerticalTextAlignment();
  }

protected boolean isClippingText() {
    return this.style.isClippingText();
  }

  @Override
protected boolean isAutoFlip() {
    return this.style.isAutoFlipping();
  }

  @Override
protected SizeD getPreferredSize() {
    // A throwaway Text node styled with the label's format is measured. For text whose local
    // bounds are 48 by 15 the preferred size is 48 by 15, with no padding added.
    Text text = new Text(this.item.getText());
    this.style.getTextFormat().styleText(text);
    Bounds bounds = text.getBoundsInLocal();
    return new SizeD(bounds.getWidth(), bounds.getHeight());
  }

  @Override
public Node createVisual(IRenderContext context) {
    CanvasContainer container = new CanvasContainer();
    Text text = new Text(0, 0, this.item.getText());
        
    // The state records every input that shapes the visual, so a later update can tell whether
    // only the position changed.
    RenderStates.set(container, new LabelRenderState(
            item.getText(), layout.getAnchorX(), layout.getAnchorY(), layout.getWidth(), layout.getHeight(), layout.getUpX(), layout.getUpY(),
            style.getTextFormat(), style.getTextPaint(), style.getVerticalTextAlignment(), style.getBackgroundPaint(), style.getBackgroundPen(),
            style.isAutoFlipping()));
    return buildVisual(container, text);
  }

  @Override
public Node updateVisual(IRenderContext context, Node oldVisual) {
    boolean dynamicStyles = AbstractStyleRenderer.enabled;
    // A visual that is not a CanvasContainer was not built by this renderer and is returned
    // untouched.
    if (oldVisual instanceof CanvasContainer) {
      CanvasContainer container = (CanvasContainer) oldVisual;
      Object state = RenderStates.get(oldVisual);
      if (state instanceof LabelRenderState) {
        LabelRenderState renderState = (LabelRenderState) state;
        // Any difference in text, size, orientation or style values falls through to a full
        // rebuild below.
        if (renderState.text == this.item.getText() &&
            renderState.width == this.layout.getWidth() &&
            renderState.height == this.layout.getHeight() &&
            renderState.upX == this.layout.getUpX() &&
            renderState.upY == this.layout.getUpY() &&
            renderState.autoFlip == this.style.isAutoFlipping() &&
            renderState.textFormat == this.style.getTextFormat() &&
            renderState.textPaint == this.style.getTextPaint() &&
            renderState.verticalAlignment == this.style.getVerticalTextAlignment() &&
            renderState.backgroundPaint == this.style.getBackgroundPaint() &&
            renderState.backgroundPen == this.style.getBackgroundPen())
        {
          // nothing but the position may have changed, so only the transform needs an update
          if (renderState.anchorX != this.layout.getAnchorX() || renderState.anchorY != this.layout.getAnchorY()) {
            updateTransform(container);
          }
          return container;
        }

        // The state is overwritten in place, so the next update compares against the values the
        // rebuilt visual uses.
        renderState.text = this.item.getText();

        renderState.anchorX = this.layout.getAnchorX();
        renderState.anchorY = this.layout.getAnchorY();
        renderState.width = this.layout.getWidth();
        renderState.height = this.layout.getHeight();
        renderState.upX = this.layout.getUpX();
        renderState.upY = this.layout.getUpY();
        renderState.autoFlip = this.style.isAutoFlipping();

        renderState.textFormat = this.style.getTextFormat();
        renderState.textPaint = this.style.getTextPaint();
        renderState.verticalAlignment = this.style.getVerticalTextAlignment();

        renderState.backgroundPaint = this.style.getBackgroundPaint();
        renderState.backgroundPen = this.style.getBackgroundPen();
      }
      // A container that has no recorded state receives a fresh one here.
      if (!(state instanceof LabelRenderState) || dynamicStyles) {
        RenderStates.set(container, new LabelRenderState(
          this.item.getText(), this.layout.getAnchorX(), this.layout.getAnchorY(), this.layout.getWidth(), this.layout.getHeight(), this.layout.getUpX(), this.layout.getUpY(),
          this.style.getTextFormat(), this.style.getTextPaint(), this.style.getVerticalTextAlignment(), this.style.getBackgroundPaint(), this.style.getBackgroundPen(),
          this.style.isAutoFlipping()));
      }
      
      ObservableList<Node> children = container.getChildren();
      Text text;
      // buildVisual adds the background rectangle before the text, so with a background the Text
      // node sits at index 1, otherwise at index 0; the existing node is reused rather than
      // replaced.
      if (children.size() > 1) {
        text = (Text) children.get(1);
        if (dynamicStyles) {
          text = (Text) children.get(0);
        }
      } else {
        text = (Text) children.get(0);        
      }
      // The text is set here because buildVisual only styles, fills and positions the node it is
      // given.
      text.setText(item.getText());
      return buildVisual(container, text);      
    } else {
      return oldVisual;
    }
  }

  /**
   * Snapshot of the inputs of the last build, attached to the container through RenderStates.
   */
  private static class LabelRenderState {
    String text;
    TextFormat textFormat;
    Paint textPaint;
    VPos verticalAlignment;

    Paint backgroundPaint;
    Pen backgroundPen;

    double anchorX;
    double anchorY;
    double width;
    double height;
    double upX;
    double upY;
    boolean autoFlip;

    public LabelRenderState(String text, double anchorX, double anchorY, double width, double height, double upX, double upY,
                            TextFormat textFormat, Paint textPaint, VPos verticalAlignment, Paint backgroundPaint, Pen backgroundPen,
                            boolean autoFlip) {
      this.text = text;
      this.anchorX = anchorX;
      this.anchorY = anchorY;
      this.width = width;
      this.height = height;
      this.upX = upX;
      this.upY = upY;
      this.textFormat = textFormat;
      this.textPaint = textPaint;
      this.verticalAlignment = verticalAlignment;
      this.backgroundPaint = backgroundPaint;
      this.backgroundPen = backgroundPen;
      this.autoFlip = autoFlip;
    }
  }
  
  private Node buildVisual(CanvasContainer container, Text text) {
    boolean dynamicStyles = AbstractStyleRenderer.enabled;
    // Clearing first lets the same container be rebuilt without stacking old rectangles and text
    // nodes.
    container.getChildren().clear();
    style.getTextFormat().styleText(text);
    text.setFill(style.getTextPaint());
    
    double width = layout.getWidth();
    double height = layout.getHeight();
    
    // Negative sizes yield no visual, and the container has already been emptied at this point.
    if (width < 0 || height < 0) return null;

    VPos verticalAlignment = this.getVerticalAlignment();
    // The text origin makes the y value below refer to the text's top, center or bottom. For a
    // height of 20, CENTER puts the text's vertical center at y 10 and BOTTOM puts its bottom at y
    // 20.
    text.setTextOrigin(verticalAlignment);

    switch(verticalAlignment) {
      default:
        text.setY(layout.getHeight() / 2);
        if (!dynamicStyles) break;
      case TOP: text.setY(0.0); if (!dynamicStyles) break;
      case BOTTOM: text.setY(layout.getHeight()); if (!dynamicStyles) break;
      case BASELINE: throw new UnsupportedOperationException("VPos Baseline not supported yet: " + text.getText());
    }

    // The horizontal position uses the measured text width. For a label 100 wide and text 40 wide,
    // x is 60 for RIGHT, 30 for CENTER and 0 for LEFT.
    switch(style.getTextFormat().getTextAlignment()) {
      default: 
        text.setX(0.0);
        if (!dynamicStyles) break;
      case RIGHT: text.setX(width - text.getBoundsInLocal().getWidth()); if (!dynamicStyles) break;
      case CENTER: text.setX(width / 2 - text.getBoundsInLocal().getWidth() / 2);
    }

    Paint backgroundPaint = style.getBackgroundPaint();
    Pen backgroundPen = style.getBackgroundPen();

    RectD layoutBounds = new RectD(0, 0, width, height);
    if (backgroundPaint != null || backgroundPen != null) {
      // The rectangle covers the whole label box and starts with no fill and no stroke, so only
      // the configured parts show.
      Rectangle rect = new Rectangle(layoutBounds.getX(), layoutBounds.getY(), layoutBounds.getWidth(), layoutBounds.getHeight());
      rect.setFill(null);
      rect.setStroke(null);
      if (backgroundPaint != null) {
        rect.setFill(backgroundPaint);
      }

      if (backgroundPen != null) {
        backgroundPen.styleShape(rect);
      }
      // Added before the text so the text is drawn over the background.
      container.getChildren().add(rect); 
    }
    
    updateTransform(container);
    // Text longer than the label box is cut at the box; a reused text node loses an earlier clip.
    text.setClip(isClippingText() ? new Rectangle(0, 0, width, height) : null);
    container.getChildren().add(text);

    return container;
  }

  /**
   * Maps the local box onto the layout; the anchor is the box's lower-left corner as seen with the
   * up vector pointing up.
   */
  private void updateTransform(CanvasContainer container) {
    boolean dynamicStyles = AbstractStyleRenderer.enabled;
    double upY = this.layout.getUpY();
    double upX = this.layout.getUpX();

    double width = this.layout.getWidth();
    double height = this.layout.getHeight();

    double leftX = 0.0;
    double topY = 0.0;

    double ax = this.layout.getAnchorX();
    double ay = this.layout.getAnchorY();

    Transform transform;
    
    // Up vector (0,-1) is the unrotated case. For example, anchor (10,50) and height 20 move the
    // box's top-left corner to (10,30).
    if (upY == -1.0) {
      transform = Translate.translate(leftX + ax, topY + ay - height);
      if (!dynamicStyles) {
        ObservableList<Transform> transforms = container.getTransforms();
        transforms.clear();
        transforms.add(transform);
        return;
      }
    }

    // A positive upY means the up vector points down the screen, so the text would appear upside
    // down. Auto-flip instead draws it rotated by 180 degrees relative to the else branch, filling
    // the same box. Example: up (0,1), anchor (10,50) and width 40 give the identity matrix with
    // offset (-30,50), so upright text spans x from -30 to 10 and y from 50 to 50 plus height.
    if (upY > 0 && this.style.isAutoFlipping()) {
      transform = Affine.affine(upY, -upX,  upX, upY, leftX + ax - upY * width, topY + ay + upX * width);
      if (dynamicStyles) {
        transform = Affine.affine(-upY, upX,  -upX, -upY, leftX + ax + upX * height, topY + ay + upY * height);
      }
    } else {
      // The label's x axis becomes (-upY, upX) and its y axis the negated up vector. With up
      // (0,-1) this reduces to the plain translation above: identity matrix with offset (ax, ay -
      // height).
      transform = Affine.affine(-upY, upX, -upX, -upY, leftX + ax + upX * height, topY + ay + upY * height);
    }

    // All transforms are replaced, so repeated updates never compose with an earlier placement.
    ObservableList<Transform> transforms = container.getTransforms();
    transforms.clear();
    transforms.add(transform);
  }
}
