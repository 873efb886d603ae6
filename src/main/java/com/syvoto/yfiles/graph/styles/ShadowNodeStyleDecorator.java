/*
 * Gives any node style a drop-shadow look by wrapping it. Rendering, hit testing, marquee testing,
 * shape geometry and most lookups are forwarded to the wrapped style's renderer. The inner visual
 * is placed in a group that carries a shadow effect, and the reported bounds are widened to leave
 * room for the shadow. Each decorator owns one renderer. Every get...(node, style) call on that
 * renderer stores the decorator and node in its fields and returns the renderer itself. The
 * returned object therefore answers for the most recently configured node and should be used
 * before the next configuring call.
 */
package com.syvoto.yfiles.graph.styles;

import com.syvoto.yfiles.geometry.GeneralPath;
import com.syvoto.yfiles.geometry.IRectangle;
import com.syvoto.yfiles.geometry.PointD;
import com.syvoto.yfiles.geometry.RectD;
import com.syvoto.yfiles.geometry.RectangleExtensions;
import com.syvoto.yfiles.graph.IGroupBoundsCalculator;
import com.syvoto.yfiles.graph.ILookup;
import com.syvoto.yfiles.graph.INode;
import com.syvoto.yfiles.graphml.GraphML;
import com.syvoto.yfiles.utils.ExceptionHelper;
import com.syvoto.yfiles.utils.MethodId;
import com.syvoto.yfiles.utils.Obfuscation;
import com.syvoto.yfiles.view.IBoundsProvider;
import com.syvoto.yfiles.view.ICanvasContext;
import com.syvoto.yfiles.view.IDisposeVisualCallback;
import com.syvoto.yfiles.view.IRenderContext;
import com.syvoto.yfiles.view.IVisibilityTestable;
import com.syvoto.yfiles.view.IVisualCreator;
import com.syvoto.yfiles.view.RenderContextExtensions;
import com.syvoto.yfiles.view.VisualGroup;
import com.syvoto.yfiles.view.VoidVisualCreator;
import com.syvoto.yfiles.view.input.IHitTestable;
import com.syvoto.yfiles.view.input.IInputModeContext;
import com.syvoto.yfiles.view.input.IMarqueeTestable;
import com.syvoto.yfiles.view.input.INodeInsetsProvider;
import com.syvoto.yfiles.view.input.INodeSizeConstraintProvider;

import javafx.scene.Node;
import javafx.scene.effect.DropShadow;
import javafx.scene.paint.Color;

/**
 * An <see cref="INodeStyle"/> implementation that decorates an inner style with a shadow effect.
 */
@GraphML(contentProperty = "Wrapped")
@Obfuscation(stripAfterObfuscation = false, exclude = true, applyToMembers = false)
public class ShadowNodeStyleDecorator implements INodeStyle, Cloneable {
  private INodeStyle wrapped;
  /**
   * Created once per decorator, so every node drawn with this decorator shares this single
   * renderer and its stored node.
   */
  private final ShadowNodeStyleRenderer renderer = new ShadowNodeStyleRenderer();

  /**
   * Creates a new instance with shape node style for the inner {@link #getWrapped() wrapped} style.
   */
  public ShadowNodeStyleDecorator() {
    // By default the inner style is a new ShapeNodeStyle.
    this(new ShapeNodeStyle());
  }

  /**
   * Creates a new instance with the given inner {@link #getWrapped() wrapped} style.
   */
  public ShadowNodeStyleDecorator(INodeStyle wrapped){
    // Together with the check in setWrapped, this keeps wrapped non-null, which the renderer
    // relies on when it reads decorator.wrapped without checks.
    if (wrapped == null) {
      throw ExceptionHelper.createArgumentNullException("wrapped");
    }
    this.wrapped = wrapped;
  }

  /**
   * Gets the inner style that this decorator draws using a shadow effect.
   */
  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  public final INodeStyle getWrapped() {
    return wrapped;
  }

  /**
   * Sets the inner style that this decorator draws using a shadow effect.
   */
  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  public final void setWrapped(INodeStyle value) {
    if (value == null) {
      throw ExceptionHelper.createArgumentNullException();
    }
    wrapped = value;
  }

  /**
   * Gets the shadow style node style renderer implementation.
   */
  @Override
  public final INodeStyleRenderer getRenderer() {
    // Returns the same renderer for every call; callers configure it through its get...(node,
    // style) methods.
    return renderer;
  }

  @Override
  public final ShadowNodeStyleDecorator clone() {
    try {
      // Object.clone copies fields shallowly, so the copy shares both the wrapped style and the
      // renderer instance with this decorator.
      return (ShadowNodeStyleDecorator) super.clone();
    } catch (CloneNotSupportedException e) {
      throw new RuntimeException("Class doesn't implement java.lang.Cloneable");
    }
  }

  /**
   * Implements each query interface itself so the configuring methods can return this; every
   * answer depends on the decorator and node fields set last.
   */
  private static class ShadowNodeStyleRenderer implements INodeStyleRenderer, IShapeGeometry, IBoundsProvider, IVisibilityTestable, IMarqueeTestable, IHitTestable, ILookup, IVisualCreator {
    /**
     * Set only by the configuring methods and null until the first such call, so the query methods
     * need one to have run before them.
     */
    private ShadowNodeStyleDecorator decorator;
    private INode node;
    /**
     * Distance added around the inner bounds in getBounds to make room for the shadow.
     */
    private static final int boundsMargin = 10;
    private static final int shadowInset = 2;
    private static final int shadowSpread = 2;
    /**
     * Translucent black used as the shadow colour.
     */
    private static final Color shadowColor = Color.rgb(0, 0, 0, 0.3764705882352941);

    private void refresh() {
    }

    @Override
    @Obfuscation(stripAfterObfuscation = false, exclude = true)
    public final IVisualCreator getVisualCreator(INode node, INodeStyle style) {
      // A style of another type yields VoidVisualCreator, which draws nothing; otherwise the
      // decorator and node are remembered for the following createVisual or updateVisual.
      ShadowNodeStyleDecorator dec = style instanceof ShadowNodeStyleDecorator ? (ShadowNodeStyleDecorator) style : null;
      if (dec != null) {
        decorator = dec;
        this.node = node;
        refresh();
        return this;
      } else {
        return VoidVisualCreator.INSTANCE;
      }
    }

    @Override
    @Obfuscation(stripAfterObfuscation = false, exclude = true)
    public final IBoundsProvider getBoundsProvider(INode node, INodeStyle style) {
      ShadowNodeStyleDecorator decorator = style instanceof ShadowNodeStyleDecorator ? (ShadowNodeStyleDecorator) style : null;
      if (decorator != null) {
        this.decorator = decorator;
        this.node = node;
        refresh();
        return this;
      } else {
        return IBoundsProvider.EMPTY;
      }
    }

    @Override
    @Obfuscation(stripAfterObfuscation = false, exclude = true)
    public final IHitTestable getHitTestable(INode node, INodeStyle style) {
      ShadowNodeStyleDecorator decorator = style instanceof ShadowNodeStyleDecorator ? (ShadowNodeStyleDecorator) style : null;
      if (decorator != null) {
        this.decorator = decorator;
        this.node = node;
        refresh();
        return this;
      } else {
        return IHitTestable.NEVER;
      }
    }

    @Override
    @Obfuscation(stripAfterObfuscation = false, exclude = true)
    public final IMarqueeTestable getMarqueeTestable(INode node, INodeStyle style) {
      ShadowNodeStyleDecorator decorator = style instanceof ShadowNodeStyleDecorator ? (ShadowNodeStyleDecorator) style : null;
      if (decorator != null) {
        this.decorator = decorator;
        this.node = node;
        refresh();
        return this;
      } else {
        return IMarqueeTestable.NEVER;
      }
    }

    @Override
    @Obfuscation(stripAfterObfuscation = false, exclude = true)
    public final IVisibilityTestable getVisibilityTestable(INode node, INodeStyle style) {
      ShadowNodeStyleDecorator decorator = style instanceof ShadowNodeStyleDecorator ? (ShadowNodeStyleDecorator) style : null;
      if (decorator != null) {
        this.decorator = decorator;
        this.node = node;
        return this;
      } else {
        return IVisibilityTestable.NEVER;
      }
    }

    @Override
    @Obfuscation(stripAfterObfuscation = false, exclude = true)
    public final ILookup getContext(INode node, INodeStyle style) {
      ShadowNodeStyleDecorator decorator = style instanceof ShadowNodeStyleDecorator ? (ShadowNodeStyleDecorator) style : null;
      if (decorator != null) {
        this.decorator = decorator;
        this.node = node;
        return this;
      } else {
        return ILookup.EMPTY;
      }
    }

    @Override
    @Obfuscation(stripAfterObfuscation = false, exclude = true)
    public final boolean isVisible(ICanvasContext canvasContext, RectD clip) {
      // Tests the node's layout rectangle alone, not the enlarged rectangle that getBounds
      // reports.
      IRectangle layout = getNodeLayout();
      return clip.intersects(new RectD(layout));
    }

    private IRectangle getNodeLayout() {
      return node.getLayout();
    }

    private final DropShadow dropShadow;

    public ShadowNodeStyleRenderer() {
      //Use a drop shadow effect to create a shadow for all (supported) shapes
      DropShadow dropShadow = new DropShadow()
      ;
      dropShadow.setColor(shadowColor);
      // The shadow is shifted by shadowInset + 1 = 3 in both x and y and blurred with radius
      // shadowInset + shadowSpread = 4.
      dropShadow.setOffsetX(shadowInset + 1);
      dropShadow.setOffsetY(shadowInset + 1);
      dropShadow.setRadius(shadowInset + shadowSpread);
      this.dropShadow = dropShadow;
    }

    @Override
    public final boolean isHit(IInputModeContext canvasContext, PointD p) {
      // Hit tests go to the wrapped style for the same node, so a point on the shadow outside the
      // inner shape is not a hit; isInBox treats marquee tests the same way.
      return decorator.wrapped.getRenderer().getHitTestable(node, decorator.wrapped).isHit(canvasContext, p);
    }

    @Override
    public final boolean isInBox(IInputModeContext canvasContext, RectD box) {
      return decorator.wrapped.getRenderer().getMarqueeTestable(node, decorator.wrapped).isInBox(canvasContext, box);
    }

    @Override
    public final RectD getBounds(ICanvasContext canvasContext) {
      // make room for the shadow
      int margin = boundsMargin;
      // Example: inner bounds (0, 0, 100, 50) with margin 10 and inset 2 give the rectangle (-8,
      // -8, 120, 70), which reaches 8 past the left and top and 12 past the right and bottom,
      // where the offset shadow falls.
      IBoundsProvider provider = decorator.wrapped.getRenderer().getBoundsProvider(node, decorator.wrapped);
      RectD box = provider.getBounds(canvasContext);
      // Zero, negative or NaN sizes fail this test and fall back to the node layout enlarged by
      // the margin.
      if (!(box.width > 0 && box.height > 0))
        return RectangleExtensions.toRectD(getNodeLayout()).getEnlarged(margin);
      else {
        // enlarge the bounding box by a margin
        double x = box.x - margin + shadowInset;
        double y = box.y - margin + shadowInset;
        double width = box.width + margin + margin;
        double height = box.height + margin + margin;
        RectD rect1 = new RectD(x, y, width, height);
        // The union with the inner bounds makes sure the result still covers the whole inner
        // visual.
        return RectD.add(box, rect1);
      }
    }

    @Override
    public final IShapeGeometry getShapeGeometry(INode node, INodeStyle style) {
      ShadowNodeStyleDecorator dec = style instanceof ShadowNodeStyleDecorator ? (ShadowNodeStyleDecorator) style : null;
      if (dec != null) {
        // Handed on unchanged, so geometry queries see the inner shape without the shadow.
        return dec.wrapped.getRenderer().getShapeGeometry(node, dec.wrapped);
      }
      return VoidShapeGeometry.INSTANCE;
    }

    @Override
    public final PointD getIntersection(PointD inner, PointD outer) {
      // Uses the stored node and decorator, so a configuring call must have come first; isInside
      // and getOutline rely on the same rule.
      return getShapeGeometry(node, decorator).getIntersection(inner, outer);
    }

    @Override
    public final boolean isInside(PointD location) {
      return getShapeGeometry(node, decorator).isInside(location);
    }

    @Override
    public final GeneralPath getOutline() {
      return getShapeGeometry(node, decorator).getOutline();
    }

    @Override
    public final Node createVisual(IRenderContext canvasContext) {
      // get the inner node style
      INodeStyle inner = decorator.getWrapped();
      // get an INodeStyleRenderer for it
      INodeStyleRenderer innerRenderer = inner.getRenderer();
      // get an IVisualCreator for the node style
      IVisualCreator decoratedCreator = innerRenderer.getVisualCreator(node, inner);

      // let the IVisualCreator create the root visual for the inner style
      Node root = decoratedCreator.createVisual(canvasContext);
      // The inner visual becomes the group's only child at index 0, which updateVisual depends on.
      // The group records the inner style and is registered so that disposing it disposes its
      // children; a null inner visual yields null and no group.
      if (root != null) {
        // add a group as root visual that can render the shadow effect
        ShadowVisualGroup group = new ShadowVisualGroup();
        // and add the root of the inner style to the group
        group.add(root);
        // add the drop shadow effect
        group.setEffect(dropShadow);
        // remember used style for update
        group.wrappedStyle = (inner);

        // we use the group as the root visual; mark it for cleanup:
        RenderContextExtensions.registerForChildrenIfNecessary(canvasContext, group, ShadowNodeStyleRenderer.createDisposeCallback(group, disposeChildrenId));
        return group;
      } else {
        return null;
      }
    }

    static IDisposeVisualCallback createDisposeCallback(VisualGroup group, MethodId methodId) {
      // The callback handles only disposeChildrenId, matched by reference; any other id throws
      // IllegalArgumentException.
      return (context, node, recyclable) -> {
        if(methodId ==  disposeChildrenId)
            return group.disposeChildren(context, node,recyclable);

        throw new IllegalArgumentException();
      };
    }

    @Override
    public final Node updateVisual(IRenderContext canvasContext, Node oldVisual) {
      // A visual that is not a ShadowVisualGroup was not made here, so it is replaced by a fresh
      // one from createVisual.
      ShadowVisualGroup rootVisual = oldVisual instanceof ShadowVisualGroup ? (ShadowVisualGroup) oldVisual : null;
      // check whether only a decorated style changed or the decorator itself
      if (rootVisual != null) {
        INodeStyle lastStyle = rootVisual.wrappedStyle;
        INodeStyle innermostStyle = decorator.wrapped;

        IVisualCreator decoratedCreator = innermostStyle.getRenderer().getVisualCreator(node, innermostStyle);
        Node child = rootVisual.getNullableChildren().get(0);
        Node newChild;
        // If setWrapped has replaced the inner style since the last build, the old child cannot be
        // updated by the new style's creator, so a new child is created; otherwise the existing
        // child is updated in place.
        if (innermostStyle != lastStyle) {
          rootVisual.wrappedStyle = (innermostStyle);
          newChild = decoratedCreator != null ? decoratedCreator.createVisual(canvasContext) : null;
        } else {
          newChild = decoratedCreator != null ? decoratedCreator.updateVisual(canvasContext, child) : null;
        }
        // When the inner creator returns a different node, it takes the old child's place at index
        // 0 and the old child is reported as removed so its cleanup runs.
        if (child != newChild) {
          rootVisual.getNullableChildren().set(0, newChild);
          RenderContextExtensions.childVisualRemoved(canvasContext, child);
        }
        // The dispose callback is registered again on every update; a null inner visual makes the
        // whole result null.
        if (newChild != null) {
          //Mark for cleanup in container
          RenderContextExtensions.registerForChildrenIfNecessary(canvasContext, rootVisual, createDisposeCallback(rootVisual, disposeChildrenId));
          return rootVisual;
        } else {
          return null;
        }
      } else {
        return createVisual(canvasContext);
      }
    }

    /**
     * The four listed types go straight to the wrapped style's context even though this renderer
     * implements IShapeGeometry, so the inner style's answers win. For other types, this renderer
     * answers if it matches and the inner context is asked only if it does not.
     */
    @Override
    @SuppressWarnings("unchecked")
    public final <TLookup> TLookup lookup(Class<TLookup> type) {
      // pass some lookups
      if (type == INodeInsetsProvider.class || type == INodeSizeConstraintProvider.class || type == IGroupBoundsCalculator.class || type == IShapeGeometry.class) {
        ILookup tempVar = decorator.wrapped.getRenderer().getContext(node, decorator.wrapped);
        return tempVar.lookup(type);
      }

      if (type.isInstance(this)) {
        refresh();
        return (TLookup) this;
      } else {
        ILookup tempVar2 = decorator.wrapped.getRenderer().getContext(node, decorator.wrapped);
        return tempVar2.lookup(type);
      }
    }

    /**
     * Identifies VisualGroup's disposeChildren method; createDisposeCallback compares against this
     * constant by reference.
     */
    static final MethodId disposeChildrenId = MethodId.create("com.syvoto.yfiles.view.VisualGroup#DisposeChildren(com.syvoto.yfiles.view.IRenderContext,javafx.scene.Node,boolean)");

    /**
     * Remembers which inner style built its child, so updateVisual can tell whether that style was
     * replaced.
     */
    private static class ShadowVisualGroup extends VisualGroup {
      INodeStyle wrappedStyle;
    }
  }
}
