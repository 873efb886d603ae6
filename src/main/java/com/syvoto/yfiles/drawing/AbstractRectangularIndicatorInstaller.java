/*
 * Adds a canvas object that draws a frame around a rectangle, for subclasses that name the
 * resource key of their template. install takes the template set on this installer or, failing
 * that, the one stored under the subclass key in the canvas resources. It then adds a descriptor
 * that acts as its own visual creator, bounds provider and visibility test. Because that
 * descriptor reports dirty on every pass, updateVisual applies the view transform again each time.
 * It also moves and resizes the template node to the rectangle's corners in view coordinates.
 */
package com.syvoto.yfiles.drawing;

import com.syvoto.yfiles.canvas.CanvasControl;
import com.syvoto.yfiles.canvas.ICanvasContext;
import com.syvoto.yfiles.canvas.ICanvasObject;
import com.syvoto.yfiles.canvas.ICanvasObjectDescriptor;
import com.syvoto.yfiles.geometry.IRectangle;
import com.syvoto.yfiles.geometry.PointD;
import com.syvoto.yfiles.geometry.RectD;
import com.syvoto.yfiles.i18n.CanvasResources;
import com.syvoto.yfiles.model.IInstallerContext;
import com.syvoto.yfiles.support.DataTemplate;
import com.syvoto.yfiles.system.ResourceKey;

import javafx.scene.Group;
import javafx.scene.Node;
import javafx.scene.shape.Shape;
import javafx.scene.transform.Transform;

/**
 * Installs an indicator that frames a rectangle: the node of a template from the canvas resources,
 * laid out in view coordinates, so that its lines keep their width whatever the zoom.
 */
abstract class AbstractRectangularIndicatorInstaller {
  /**
   * The rectangle is read again on every pass, so the frame follows changes to it.
   */
  private final IRectangle rectangle;
  private DataTemplate rectangleTemplate;
  /**
   * When this is enabled, a template node that is a Shape loses its fill, so only its stroke is
   * painted.
   */
  private boolean fillPropertyClearingEnabled;

  protected AbstractRectangularIndicatorInstaller(IRectangle rectangle) {
    this.rectangle = rectangle;
  }

  /**
   * Returns the key of the default template in the canvas resources.
   */
  protected abstract ResourceKey getTemplateKey();

  public final DataTemplate getRectangleTemplate() {
    return rectangleTemplate;
  }

  /**
   * Sets the template of the indicator; <code>null</code> takes the one from the canvas resources.
   */
  public final void setRectangleTemplate(DataTemplate value) {
    rectangleTemplate = value;
  }

  public final void setFillPropertyClearingEnabled(boolean value) {
    fillPropertyClearingEnabled = value;
  }

  public void install(IInstallerContext context, Object item) {
    CanvasControl canvas = context.getCanvas();
    // Without a canvas there is nothing to add to, and without a rectangle there is nothing to
    // frame; install then does nothing.
    if (canvas == null || rectangle == null) {
      return;
    }
    DataTemplate template = rectangleTemplate;
    if (template == null) {
      // If the resource is missing or is not a DataTemplate, the template stays null; the object
      // is still added, but createVisual then yields null.
      Object resource = CanvasResources.getResources().get(getTemplateKey());
      template = resource instanceof DataTemplate ? (DataTemplate) resource : null;
    }
    // Each install builds a new descriptor that keeps the template chosen at this moment, so a
    // later setRectangleTemplate affects only later installs.
    ICanvasObject canvasObject = canvas.add(item, new Descriptor(this, template), context.getCanvasObjectGroup());
    // Registers the object with the context, which keeps track of what was installed.
    context.addInstalled(canvasObject);
  }

  private static final class Descriptor implements ICanvasObjectDescriptor, IVisualCreator, IBoundsProvider, IVisibilityTest {
    private final AbstractRectangularIndicatorInstaller installer;
    private final DataTemplate template;

    Descriptor(AbstractRectangularIndicatorInstaller installer, DataTemplate template) {
      this.installer = installer;
      this.template = template;
    }

    @Override
    public IVisualCreator getVisualCreator(Object userObject) {
      return this;
    }

    @Override
    public boolean isDirty(ICanvasObject canvasObject, ICanvasContext context) {
      // The rectangle may have moved since the last pass.
      return true;
    }

    @Override
    public IBoundsProvider getBoundsProvider(Object userObject) {
      return this;
    }

    @Override
    public IVisibilityTest getVisibilityTest(Object userObject) {
      return this;
    }

    @Override
    public IHitTestable getHitTestable(Object userObject) {
      return HitTestable.NEVER;
    }

    @Override
    public RectD getBounds(ICanvasContext context) {
      return RectD.fromRectangle(installer.rectangle);
    }

    /**
     * The margin is 10 view pixels expressed in world units. For example, at zoom 2 it is 10 / 2 =
     * 5 world units on each side.
     */
    @Override
    public boolean isVisible(RectD clip, ICanvasContext context) {
      // The frame reaches a few pixels beyond the rectangle.
      return clip.intersects(getBounds(context).getEnlarged(10 / context.getZoom()));
    }

    @Override
    public Node createVisual(IRenderContext context) {
      // With no template there is no visual, and the canvas object shows nothing.
      Node node = template != null ? template.createInstance() : null;
      if (node == null) {
        return null;
      }
      if (installer.fillPropertyClearingEnabled && node instanceof Shape) {
        ((Shape) node).setFill(null);
      }
      // The Group wrapper lets updateVisual recognise its own visual and set transforms on it
      // without touching the template node. Making it mouse transparent keeps the frame from
      // catching clicks.
      Group container = new Group(node);
      container.setMouseTransparent(true);
      // Positioning is left to updateVisual, so a new visual and a reused one are laid out the
      // same way.
      return updateVisual(context, container);
    }

    @Override
    public Node updateVisual(IRenderContext context, Node oldVisual) {
      // Any other visual, or an empty group, is replaced by a fresh one. createVisual passes in a
      // group with one child, so this branch never calls back into it.
      if (!(oldVisual instanceof Group) || ((Group) oldVisual).getChildren().isEmpty()) {
        return createVisual(context);
      }
      Group container = (Group) oldVisual;
      Transform viewTransform = context.getViewTransform();
      // setAll replaces the transforms instead of adding to them, so they do not pile up across
      // passes.
      container.getTransforms().setAll(viewTransform);
      IRectangle r = installer.rectangle;
      // For example, take a view that only doubles coordinates (zoom 2, no scroll) and a rectangle
      // at (10, 20) of size 30 by 40. Its corners map to (20, 40) and (80, 120), so the node is
      // moved to (20, 40) and sized 60 by 80.
      PointD topLeft = context.toViewCoordinates(new PointD(r.getX(), r.getY()));
      PointD bottomRight = context.toViewCoordinates(new PointD(r.getX() + r.getWidth(), r.getY() + r.getHeight()));
      // Child 0 is the template node that createVisual put into the group.
      Node node = container.getChildren().get(0);
      node.relocate(topLeft.x, topLeft.y);
      node.resize(bottomRight.x - topLeft.x, bottomRight.y - topLeft.y);
      return container;
    }
  }
}
