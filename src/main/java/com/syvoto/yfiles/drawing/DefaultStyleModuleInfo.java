/*
 * Registers factory callbacks on a Dependencies object, so code that only sees the factory
 * interfaces can obtain the default node, edge and label styles. Every callback builds a new style
 * object on each call, so no two requests share a style instance.
 */
package com.syvoto.yfiles.drawing;

import com.syvoto.util.annotation.Internal;
import com.syvoto.yfiles.graph.Dependencies;
import com.syvoto.yfiles.graph.Factories;
import com.syvoto.yfiles.system.Pen;

import javafx.geometry.VPos;
import javafx.scene.text.TextAlignment;

/**
 * Wrapper class that provides an Init method for registering dependencies
 */
@Deprecated
@Internal
public final class DefaultStyleModuleInfo
{
  /**
   * Private so the class serves only through its static init method.
   */
  private DefaultStyleModuleInfo()
  {
  }

  /**
   * Registers the default style factories with the given dependencies.
   * @param deps The {@link Dependencies} instance to use for registration
   */
  @Deprecated
  @Internal
  public static final void init(Dependencies deps)
  {
    // Each anonymous class below adapts one factory interface to the construction of a default
    // style.
    deps.setCollapsibleNodeStyleDecoratorFactory(new Factories.CollapsibleNodeStyleDecoratorFactory() {
      @Override
      public INodeStyle createCollapsibleNodeStyleDecorator() {
        return new CollapsibleNodeStyleDecorator();
      }
    });
    deps.setDefaultStripeLabelStyleFactory(new Factories.DefaultStripeLabelStyleFactory() {
      @Override
      public ILabelStyle createDefaultStripeLabelStyle() {
        // Stripe labels get a new SimpleLabelStyle centered both vertically and horizontally.
        SimpleLabelStyle defaultLabelStyle = new SimpleLabelStyle();
        defaultLabelStyle.setVerticalTextAlignment(VPos.CENTER);
        defaultLabelStyle.getTextFormat().setTextAlignment(TextAlignment.CENTER);
        return defaultLabelStyle;
      }
    });
    deps.setPolylineEdgeStyleFactory(new Factories.PolylineEdgeStyleFactory() {
        @Override
        public IEdgeStyle createPolylineEdgeStyle() {
          return new PolylineEdgeStyle();
        }
      });
    deps.setPolylineEdgeStyleFactoryT1(new Factories.PolylineEdgeStyleFactoryT1() {
      @Override
      public IEdgeStyle createPolylineEdgeStyle(IArrow template) {
        PolylineEdgeStyle polylineStyle = new PolylineEdgeStyle();
        // The supplied arrow becomes the target arrow only; the source arrow keeps the style's
        // default.
        polylineStyle.setTargetArrow(template);
        return polylineStyle;
      }
    });
    deps.setShapeNodeStyleFactory(new Factories.ShapeNodeStyleFactory() {
      @Override
      public INodeStyle createShapeNodeStyle() {
        return new ShapeNodeStyle();
      }
    });
    deps.setShapeNodeStyleFactoryT2(new Factories.ShapeNodeStyleFactoryT2() {
      @Override
      public INodeStyle createShapeNodeStyle(Pen pen, javafx.scene.paint.Paint brush) {
        // Delegates so that a null pen or paint leaves the ShapeNodeStyle defaults in place.
        return DefaultStyleModuleInfo.createShapeStyle(pen,  brush);
      }
    });
    deps.setSimpleLableStyleFactory(new Factories.SimpleLabelStyleFactory() {
      @Override
      public ILabelStyle createSimpleLabelStyle() {
        return new SimpleLabelStyle();
      }
    });
  }

  private static final INodeStyle createShapeStyle(Pen pen, javafx.scene.paint.Paint paint)
  {
    ShapeNodeStyle shapeStyle = new ShapeNodeStyle();
    // Null checks keep the new style's defaults instead of writing null into it.
    if(pen != null)
    {
      shapeStyle.setPen(pen);
    }
    if(paint != null)
    {
      shapeStyle.setPaint(paint);
    }
    return shapeStyle;
  }
}
