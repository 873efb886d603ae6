/*
 * Draws a template-based indicator over an oriented rectangle, used for selection, highlight and
 * focus alike. The first install resolves the template: first from the canvas resources, then from
 * a shared default read from CanvasResources. It then adds the rectangle to the canvas together
 * with a fresh RectangleIndicatorDescriptor. That descriptor answers the canvas's visual, bounds,
 * visibility and hit-test queries. Each time the canvas redraws, it lays out a single template
 * node to fit the rectangle in view coordinates.
 */
package com.syvoto.yfiles.drawing;

import com.syvoto.util.annotation.Obfuscation;
import com.syvoto.yfiles.canvas.CanvasContainer;
import com.syvoto.yfiles.canvas.CanvasControl;
import com.syvoto.yfiles.canvas.ICanvasContext;
import com.syvoto.yfiles.canvas.ICanvasObject;
import com.syvoto.yfiles.canvas.ICanvasObjectDescriptor;
import com.syvoto.yfiles.geometry.IOrientedRectangle;
import com.syvoto.yfiles.geometry.OrientedRectangle;
import com.syvoto.yfiles.geometry.PointD;
import com.syvoto.yfiles.geometry.RectD;
import com.syvoto.yfiles.graph.styles.UIElementHelpers;
import com.syvoto.yfiles.i18n.CanvasResources;
import com.syvoto.yfiles.input.IFocusIndicatorInstaller;
import com.syvoto.yfiles.input.IHighlightIndicatorInstaller;
import com.syvoto.yfiles.model.IInstallerContext;
import com.syvoto.yfiles.model.ISelectionIndicatorInstaller;
import com.syvoto.yfiles.support.DataTemplate;
import com.syvoto.yfiles.system.ComponentResourceKey;
import com.syvoto.yfiles.system.OrientedRectangleExtensions;
import com.syvoto.yfiles.system.ResourceKey;

import javafx.scene.Node;
import javafx.scene.transform.Transform;

@Obfuscation(stripAfterObfuscation = false, exclude = true, applyToMembers = false)
public class OrientedRectangleSelectionIndicatorInstaller implements ISelectionIndicatorInstaller, IHighlightIndicatorInstaller, IFocusIndicatorInstaller {
  /**
   * Rectangle that getRectangle returns whatever the item is; if it is null, install adds nothing
   * to the canvas.
   */
  private IOrientedRectangle rectangle;

  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  public static final ResourceKey TEMPLATE_KEY = new ComponentResourceKey(OrientedRectangleSelectionIndicatorInstaller.class, "TemplateKey");

  /**
   * Shared by all instances and loaded by the first constructor; if the resource is missing or not
   * a DataTemplate it stays null, and each later constructor tries the lookup again.
   */
  private static DataTemplate defaultTemplate;
  private DataTemplate rectangleTemplate;
  /**
   * Once true, install no longer queries the canvas; the getter also sets it, so reading the
   * template before the first install fixes the current value and skips the canvas lookup.
   */
  private boolean templateResolved;

  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  public final DataTemplate getRectangleTemplate() {
    templateResolved = true;
    return rectangleTemplate;
  }

  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  public final void setRectangleTemplate(DataTemplate rectangleTemplate) {
    this.rectangleTemplate = rectangleTemplate;
    this.templateResolved = true;
  }

  public OrientedRectangleSelectionIndicatorInstaller() {
    if (defaultTemplate == null) {
      Object o;
      defaultTemplate = (o = CanvasResources.getResources().get(new ResourceKey("OrientedRectangleSelectionIndicatorInstaller.Template"))) instanceof DataTemplate ? (DataTemplate) o : null;
    }
    // Seeds each instance with the shared default, which then serves as the value until install or
    // the setter replaces it.
    rectangleTemplate = defaultTemplate;
  }

  public OrientedRectangleSelectionIndicatorInstaller(final IOrientedRectangle rectangle) {
    // Chains to the default constructor so the shared default template is loaded before the
    // rectangle is stored.
    this();
    this.rectangle = rectangle;
  }

  @Override
  public final void install(IInstallerContext context, Object item) {
    final CanvasControl canvas = context.getCanvas();
    // On the first install the canvas resource found under getTemplateKey wins; otherwise
    // defaultTemplate is used; setRectangleTemplate then marks the template resolved, so later
    // installs, even on other canvases, keep this choice.
    if (!templateResolved) {
      Object o;
      DataTemplate dataTemplate;
      setRectangleTemplate((dataTemplate = (o = canvas.tryFindResource(getTemplateKey())) instanceof DataTemplate ? (DataTemplate) o : null) != null ? dataTemplate : defaultTemplate);
    }
    IOrientedRectangle rectangle = getRectangle(item);
    if (rectangle != null) {
      // Each install gets its own descriptor around the current template; the canvas object goes
      // into the context's group and is registered with addInstalled.
      context.addInstalled(canvas.add(rectangle, createDescriptor(getRectangleTemplate()), context.getCanvasObjectGroup()));
    }
  }

  /**
   * Overridable hook for subclasses that need a different descriptor for the given template.
   */
  public ICanvasObjectDescriptor createDescriptor(DataTemplate t) {
    return new RectangleIndicatorDescriptor(t);
  }

  protected ResourceKey getTemplateKey() {
    return TEMPLATE_KEY;
  }

  /**
   * Subclasses can override this to take the rectangle from the item; the base version ignores the
   * item.
   */
  protected IOrientedRectangle getRectangle(Object item) {
    return rectangle;
  }

  /**
   * One instance plays every role. Each getX(item) copies the item's geometry into the shared
   * orientedRectangle and returns this, so the next query uses the geometry of the item passed
   * last. An item that is not an IOrientedRectangle fails the cast.
   */
  private static class RectangleIndicatorDescriptor implements ICanvasObjectDescriptor, IVisualCreator, IHitTestable, IBoundsProvider, IVisibilityTest {
    private final DataTemplate template;
    private final OrientedRectangle orientedRectangle;

    public RectangleIndicatorDescriptor(final DataTemplate t) {
      this.template = t;
      this.orientedRectangle = OrientedRectangle.create();
    }

    @Override
    public final IVisualCreator getVisualCreator(Object item) {
      this.orientedRectangle.set((IOrientedRectangle) item);
      return this;
    }

    @Override
    public final boolean isDirty(ICanvasObject obj, ICanvasContext context) {
      // Reporting dirty on every pass makes the canvas call updateVisual on each repaint, so the
      // layout follows rectangle and zoom changes.
      return true;
    }

    @Override
    public final IBoundsProvider getBoundsProvider(Object item) {
      this.orientedRectangle.set((IOrientedRectangle) item);
      return this;
    }

    @Override
    public final RectD getBounds(ICanvasContext context) {
      return OrientedRectangleExtensions.getBounds(this.orientedRectangle);
    }

    @Override
    public final IVisibilityTest getVisibilityTest(Object item) {
      this.orientedRectangle.set((IOrientedRectangle) item);
      return this;
    }

    @Override
    public final boolean isVisible(RectD clip, ICanvasContext context) {
      // Grows the clip test by the blue pen's width in world units: a thickness of 1 at zoom 2
      // gives 0.5.
      double tolerance = Pens.getBlue().getThickness() / context.getZoom();
      return clip.intersects(orientedRectangle, tolerance);
    }

    @Override
    public final IHitTestable getHitTestable(Object item) {
      this.orientedRectangle.set((IOrientedRectangle) item);
      return this;
    }

    @Override
    public final boolean isHit(PointD p, ICanvasContext context) {
      // The hit radius adds the pen width in world units to the context's radius: radius 2,
      // thickness 1, zoom 0.5 gives 2 + 2 = 4.
      return OrientedRectangleExtensions.contains(this.orientedRectangle, p, context.getHitTestRadius() + Pens.getBlue().getThickness() / context.getZoom());
    }

    @Override
    public final javafx.scene.Node createVisual(IRenderContext context) {
      final CanvasContainer container = new CanvasContainer();
      final Node element = CanvasControl.createVisualFromTemplate(this.template, null);
      if (element != null) {
        container.getNullableChildren().add(element);
        // Layout is left to updateVisual; the new container holds exactly one child, so it passes
        // the reuse check there.
        return updateVisual(context, container);
      }
      return null;
    }

    @Override
    public final javafx.scene.Node updateVisual(IRenderContext context, javafx.scene.Node oldVisual) {
      Object o;
      final CanvasContainer container = ((o = oldVisual) instanceof CanvasContainer ? (CanvasContainer) o : null);
      // Only a container holding exactly one node is reused; any other visual is rebuilt through
      // createVisual.
      if (container != null && container.getNullableChildren().size() == 1) {
        Object o1;
        final Node child = (o1 = container.getNullableChildren().get(0)) instanceof javafx.scene.Node ? (Node) o1 : null;
        if (child != null) {
          final Transform viewTransform = context.getViewTransform();
          if (viewTransform != null) {
            // Clearing first keeps view transforms from piling up on the container over repeated
            // updates.
            container.getTransforms().clear();
            container.getTransforms().add(viewTransform);
          }

          // the template is laid out with the rectangle converted to view coordinates
          final PointD anchor = new PointD(this.orientedRectangle.getAnchor());
          // The up direction is turned into a second point, anchor plus up, so both ends go
          // through the same view conversion; their normalized difference is the up vector in view
          // space.
          final PointD up = new PointD(PointD.add(anchor, OrientedRectangleExtensions.getUp(this.orientedRectangle)));
          final PointD localAnchor = context.toViewCoordinates(anchor.clone());
          final PointD localUp = context.toViewCoordinates(up.clone());

          final OrientedRectangle localOrientedRectangle = new OrientedRectangle();
          OrientedRectangleExtensions.setUpVector(localOrientedRectangle, PointD.subtract(localUp, localAnchor).getNormalized());
          OrientedRectangleExtensions.setAnchor(localOrientedRectangle, localAnchor);
          // World sizes are scaled by the zoom to match: width 30 at zoom 2 becomes 60.
          localOrientedRectangle.setWidth(this.orientedRectangle.getWidth() * context.getZoom());
          localOrientedRectangle.setHeight(this.orientedRectangle.getHeight() * context.getZoom());
          UIElementHelpers.arrangeByLayout(child, localOrientedRectangle, false);
          return container;
        }
      }
      // Also reached when the old visual came from elsewhere or has lost its single child.
      return createVisual(context);
    }
  }
}
