/*
 * Adds a canvas object for an item that renders a visual template arranged on an oriented
 * rectangle. The rectangle is either the one passed to the constructor or the result of the
 * overridable getRectangle hook. The template is resolved on the first install, unless getTemplate
 * or setTemplate was called earlier. The nested descriptor keeps one mutable rectangle that it
 * reshapes from the item on every request for a creator, bounds, visibility test or hit test, and
 * then renders, measures and tests against that shape.
 */
package com.syvoto.yfiles.view;

import com.syvoto.yfiles.geometry.IOrientedRectangle;
import com.syvoto.yfiles.geometry.OrientedRectangle;
import com.syvoto.yfiles.geometry.OrientedRectangleExtensions;
import com.syvoto.yfiles.geometry.PointD;
import com.syvoto.yfiles.geometry.RectD;
import com.syvoto.yfiles.graph.styles.UIElementHelpers;
import com.syvoto.yfiles.utils.Internal;
import com.syvoto.yfiles.utils.MethodId;
import com.syvoto.yfiles.utils.Obfuscation;
import com.syvoto.yfiles.view.input.IHitTestable;
import com.syvoto.yfiles.view.input.IInputModeContext;

import java.util.function.Function;

import javafx.scene.Node;
import javafx.scene.transform.Transform;

@Obfuscation(stripAfterObfuscation = false, exclude = true, applyToMembers = false)
public class OrientedRectangleIndicatorInstaller implements
    ISelectionIndicatorInstaller, IHighlightIndicatorInstaller, IFocusIndicatorInstaller {

  /**
   * When non-null, this rectangle is used for every item and getRectangle is never consulted.
   */
  private IOrientedRectangle rectangle;

  @Obfuscation(stripAfterObfuscation=false, exclude=true)
  public static final ResourceKey SELECTION_TEMPLATE_KEY = new ResourceKey(OrientedRectangleIndicatorInstaller.class, "SelectionTemplateKey");
  @Obfuscation(stripAfterObfuscation=false, exclude=true)
  public static final ResourceKey FOCUS_TEMPLATE_KEY = new ResourceKey(OrientedRectangleIndicatorInstaller.class, "FocusTemplateKey");
  @Obfuscation(stripAfterObfuscation=false, exclude=true)
  public static final ResourceKey HIGHLIGHT_TEMPLATE_KEY = new ResourceKey(OrientedRectangleIndicatorInstaller.class, "HighlightTemplateKey");

  /**
   * Shared by all instances and loaded from CanvasResources by the first constructor call that
   * finds it null; it stays null if the resource is not an IVisualTemplate.
   */
  private static IVisualTemplate defaultTemplate;

  private ResourceKey templateKey;
  private IVisualTemplate template;
  /**
   * Set by both getTemplate and setTemplate; once true, addCanvasObject no longer resolves the
   * template from the canvas properties.
   */
  private boolean templateFixed;

  public OrientedRectangleIndicatorInstaller() {
    if (defaultTemplate == null) {
      Object value;
      defaultTemplate = (value = CanvasResources.getResources().get(
          new ResourceKey("OrientedRectangleSelectionIndicatorInstaller.Template"))) instanceof IVisualTemplate ? (IVisualTemplate) value : null;
    }
    this.template = defaultTemplate;
  }

  public OrientedRectangleIndicatorInstaller(IOrientedRectangle rectangle) {
    this(rectangle, null);
  }

  public OrientedRectangleIndicatorInstaller(IOrientedRectangle rectangle, ResourceKey templateKey) {
    this();
    this.rectangle = rectangle;
    this.templateKey = templateKey;
  }

  @Override
  public final ICanvasObject addCanvasObject(ICanvasContext context, ICanvasObjectGroup group, Object item) {
    CanvasControl canvasControl = context.getCanvasControl();

    // Because setTemplate marks the template as fixed, the lookup runs only on the first install,
    // and later installs on another canvas keep the first result.
    if (!templateFixed) {
      if (this.templateKey != null) {
        Object value;
        // The default template is used when the key is missing or maps to something that is not an
        // IVisualTemplate.
        this.setTemplate((value = canvasControl.getProperties().get(this.templateKey)) instanceof IVisualTemplate ? (IVisualTemplate) value : OrientedRectangleIndicatorInstaller.defaultTemplate);
        if (CanvasControl.controlFlowFlag) {
          this.setTemplate(OrientedRectangleIndicatorInstaller.defaultTemplate);
        }
      } else {
        this.setTemplate(OrientedRectangleIndicatorInstaller.defaultTemplate);
      }
    }

    // When no fixed rectangle exists and getRectangle returns null, as the base implementation
    // does, no canvas object is added and null is returned.
    IOrientedRectangle rectangle = resolveRectangle(item);
    if (rectangle != null) {
      // The descriptor gets a function instead of a rectangle, so each query re-resolves the
      // rectangle for its user object and follows later changes.
      return group.addChild(item, new OrientedRectangleDescriptor(getTemplate(), createRectangleFunction(this, installItemId)));
    }

    return null;
  }

  static final MethodId installItemId =
      MethodId.create("com.syvoto.yfiles.view.OrientedRectangleIndicatorInstaller#GetInstallItem(java.lang.Object)objectyWorks.Geometry.IOrientedRectangle");

  /**
   * The returned function only answers for installItemId; any other id ends in an
   * IllegalArgumentException.
   */
  static Function<Object, IOrientedRectangle> createRectangleFunction(
      final OrientedRectangleIndicatorInstaller installer, final MethodId methodId) {
    return new Function<Object, IOrientedRectangle>() {

      @Override
      public IOrientedRectangle apply(Object input) {
        try {
          if (methodId == installItemId) {
            return installer.resolveRectangle(input);
          }
        } catch (IllegalArgumentException ex) {
          throw ex;
        }
        throw new IllegalArgumentException();
      }
    };
  }

  private IOrientedRectangle resolveRectangle(Object item) {
    return rectangle != null ? rectangle : getRectangle(item);
  }

  /**
   * Reading the template also fixes it, so calling this before the first install stops the lookup
   * by resource key.
   */
  @Obfuscation(stripAfterObfuscation=false, exclude=true)
  public final IVisualTemplate getTemplate() {
    this.templateFixed = true;
    return template;
  }

  @Obfuscation(stripAfterObfuscation=false, exclude=true)
  public final void setTemplate(IVisualTemplate value) {
    this.template = value;
    this.templateFixed = true;
  }

  /**
   * Hook for subclasses that derive the rectangle from the item; it is used only when no rectangle
   * was given to the constructor.
   */
  protected IOrientedRectangle getRectangle(Object item) {
    return null;
  }

  @Deprecated
  @Internal
  public static class OrientedRectangleDescriptor implements ICanvasObjectDescriptor, IVisualCreator, IBoundsProvider, IVisibilityTestable, IHitTestable {
    private final IVisualTemplate template;
    /**
     * One shared instance that every get* call reshapes; it always holds the shape of the user
     * object queried most recently.
     */
    private final OrientedRectangle rectangle;
    private final Function<Object, IOrientedRectangle> rectangleFunction;

    public OrientedRectangleDescriptor(IVisualTemplate template, Function<Object, IOrientedRectangle> rectangleFunction) {
      this.template = template;
      this.rectangle = new OrientedRectangle();
      this.rectangleFunction = rectangleFunction;
    }

    @Override
    public final IVisualCreator getVisualCreator(Object forUserObject) {
      rectangle.reshape(rectangleFunction.apply(forUserObject));
      return this;
    }

    @Override
    public final boolean isDirty(ICanvasContext context, ICanvasObject installedObject) {
      // Reporting dirty on every check makes the canvas call updateVisual each time, which keeps
      // the arranged shape in sync with the reshaped rectangle.
      return true;
    }

    @Override
    public final IBoundsProvider getBoundsProvider(Object forUserObject) {
      rectangle.reshape(rectangleFunction.apply(forUserObject));
      return this;
    }

    @Override
    public final IVisibilityTestable getVisibilityTestable(Object forUserObject) {
      rectangle.reshape(rectangleFunction.apply(forUserObject));
      return this;
    }

    @Override
    public final IHitTestable getHitTestable(Object forUserObject) {
      rectangle.reshape(rectangleFunction.apply(forUserObject));
      return this;
    }

    @Override
    public final Node createVisual(IRenderContext context) {
      VisualGroup result = new VisualGroup();

      // If the template yields no node, no visual is created and null is returned.
      Node child = CanvasControl.createVisualFromTemplate(template, null, context, null, rectangle);
      if (child != null) {
        result.getNullableChildren().add(child);

        return updateVisual(context, result);
      } else {
        return null;
      }
    }

    @Override
    public final Node updateVisual(IRenderContext context, Node oldVisual) {
      VisualGroup element = oldVisual instanceof VisualGroup ? (VisualGroup) oldVisual : null;
      // Anything other than a VisualGroup with exactly one child is rebuilt from scratch.
      if (element == null || element.getNullableChildren().size() != 1) {
        return createVisual(context);
      }

      Node child;
      Node child2 = (child = element.getNullableChildren().get(0)) instanceof Node ? child : null;

      if (child2 != null) {
        // When the context supplies a view transform, it replaces all transforms on the group.
        Transform m = context.getViewTransform();
        if (m != null) {
          element.getTransforms().clear();
          element.getTransforms().add(m);
        }

        // The up vector is carried into view space by mapping the anchor and the anchor plus up,
        // then normalizing their difference. For example, anchor (10,20) and up (0,-1) at zoom 2
        // with no offset map to (20,40) and (20,38), which gives the up vector (0,-1).
        PointD anchorPos = new PointD(rectangle.getAnchor());
        PointD upPos = PointD.add(anchorPos, OrientedRectangleExtensions.getUp(rectangle));
        anchorPos = context.toViewCoordinates(anchorPos);
        upPos = context.toViewCoordinates(upPos);

        OrientedRectangle r = new OrientedRectangle();
        OrientedRectangleExtensions.setUpVector(r, PointD.subtract(upPos, anchorPos).getNormalized());
        OrientedRectangleExtensions.setAnchor(r, anchorPos);

        // The sizes are scaled by the zoom, so a width of 30 at zoom 2 becomes 60 view units.
        r.setWidth(rectangle.getWidth() * context.getZoom());
        r.setHeight(rectangle.getHeight() * context.getZoom());

        UIElementHelpers.arrangeByLayout(child2, r, false, true);
        return element;
      } else {
        return createVisual(context);
      }
    }

    @Override
    public final boolean isHit(IInputModeContext context, PointD p) {
      // The tolerance is the hit-test radius plus one view pixel expressed in world units; a
      // radius of 3 at zoom 2 gives 3.5.
      return OrientedRectangleExtensions.contains(this.rectangle, p, context.getHitTestRadius() + 1d / context.getZoom());
    }

    @Override
    public final RectD getBounds(ICanvasContext context) {
      // These are the axis-aligned bounds of the current, possibly rotated, rectangle.
      return OrientedRectangleExtensions.getBounds(this.rectangle);
    }

    @Override
    public final boolean isVisible(ICanvasContext context, RectD rectangle) {
      // The margin of 1/zoom is one view pixel in world units; at zoom 4 it is 0.25.
      return rectangle.intersects(this.rectangle, 1 / context.getZoom());
    }
  }
}
