/*
 * Provides a DefaultArrow that draws nothing and takes no space, plus a converter that writes it
 * to markup as an arrow of type NONE and reads the string "None" back as the shared
 * DefaultArrow.NONE.
 */
package com.syvoto.yfiles.drawing;

import com.syvoto.util.annotation.TypeConverter;
import com.syvoto.util.typesystem.ITypeDescriptorContext;
import com.syvoto.yfiles.geometry.PointD;
import com.syvoto.yfiles.graph.IEdge;
import com.syvoto.yfiles.graphml.SingletonSerialization;
import com.syvoto.yfiles.markup.ui.ArrowExtension;
import com.syvoto.yfiles.system.MarkupExtension;

import java.util.Locale;

import javafx.scene.paint.Color;

/**
 * A {@link DefaultArrow} that renders nothing. It is serialized as
 * <code>DefaultArrow.NONE</code>.
 */
@TypeConverter(NoneDefaultArrow.NoneArrowTypeConverter.class)
// Ensure that the value is serialized to <code>DefaultArrow.NONE</code>
@SingletonSerialization(DefaultArrow.class)
class NoneDefaultArrow extends DefaultArrow {
  /**
   * Creates an arrow that renders nothing.
   */
  public NoneDefaultArrow(double arrowLength, double arrowWidth) {
    super(arrowLength, arrowWidth, 1);
  }

  @Override
  public IVisualCreator getVisualCreator(IEdge owner, boolean atSource, PointD start, PointD end) {
    // No visual is produced for this arrow at either end of the edge.
    return VoidVisualCreator.INSTANCE;
  }

  @Override
  public IBoundsProvider getBoundsProvider(IEdge owner, boolean atSource, PointD start, PointD end) {
    // Empty bounds, so the arrow adds no area to the edge's extent.
    return BoundsProvider.EMPTY;
  }

  /**
   * Type converter for {@link NoneDefaultArrow}.
   */
  public static class NoneArrowTypeConverter extends com.syvoto.util.typesystem.TypeConverter {
    @Override
    public boolean canConvertTo(ITypeDescriptorContext context, Class destinationType) {
      // Markup extensions are the only target this converter claims it can produce.
      return destinationType == MarkupExtension.class;
    }

    @Override
    public Object convertTo(ITypeDescriptorContext context, Locale culture, Object value, Class destinationType) {
      NoneDefaultArrow arrow = value instanceof NoneDefaultArrow ? (NoneDefaultArrow) value : null;
      if (arrow != null && destinationType == MarkupExtension.class) {
        // Writes the type as NONE with a fixed black pen and color, keeping only this arrow's
        // scale and crop length.
        return new ArrowExtension(ArrowType.NONE, Pens.getBlack(), Color.BLACK, arrow.scale, arrow.getCropLength());
      }
      // Other values or targets are left to the base converter.
      return super.convertTo(context, culture, value, destinationType);
    }

    /**
     * Supports conversion from strings.
     */
    @Override
    public boolean canConvertFrom(ITypeDescriptorContext context, Class sourceType) {
      // Any string is accepted here, but convertFrom resolves only the exact text "None" itself.
      return sourceType == String.class || super.canConvertFrom(context, sourceType);
    }

    /**
     * Converts the string "None" to <code>DefaultArrow.NONE</code>.
     */
    @Override
    public Object convertFrom(ITypeDescriptorContext context, Locale culture, Object value) {
      // The match is case-sensitive; "none" or any other string is passed to the base converter.
      return "None".equals(value) ? NONE : super.convertFrom(context, culture, value);
    }
  }
}
