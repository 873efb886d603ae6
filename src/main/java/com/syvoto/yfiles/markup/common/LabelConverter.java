/*
 * Writes a live label or a folding label state into a LabelExtension for serialization. Both input
 * kinds go through the same branches: the live label is read when present, and the folding state
 * otherwise. Style, layout parameter and tag are each skipped when the matching disable property
 * in the write context applies to the label, while text is copied unconditionally. Preferred size
 * is written when no size predicate is configured or the predicate accepts the label.
 */
package com.syvoto.yfiles.markup.common;

import com.syvoto.yfiles.algorithms.GraphObject;
import com.syvoto.yfiles.geometry.SizeD;
import com.syvoto.yfiles.graph.FoldingLabelState;
import com.syvoto.yfiles.graph.ILabel;
import com.syvoto.yfiles.graphml.IMarkupExtensionConverter;
import com.syvoto.yfiles.graphml.IWriteContext;
import com.syvoto.yfiles.graphml.MarkupExtension;
import com.syvoto.yfiles.graphml.SerializationProperties;
import com.syvoto.yfiles.graphml.XamlHelper;
import com.syvoto.yfiles.utils.Internal;

import java.util.function.Predicate;

@Deprecated
@Internal
@XamlHelper
public final class LabelConverter implements IMarkupExtensionConverter {

  @Override
  @XamlHelper
  public final boolean canConvert(IWriteContext context, Object value) {
    return value instanceof ILabel || value instanceof FoldingLabelState;
  }

  @Override
  @XamlHelper
  public final MarkupExtension convert(IWriteContext context, Object value) {
    int breakFlag = UnspecifiedLabelStyle.breakFlag;
    LabelExtension extension = new LabelExtension();
    ILabel label = value instanceof ILabel ? (ILabel)value : null;
    FoldingLabelState foldingLabel = value instanceof FoldingLabelState ? (FoldingLabelState)value : null;
    // The folding state is wrapped as an ILabel so the same object can be passed to the three
    // disable checks for both input kinds.
    ILabel adaptedLabel = label != null ? label : foldingLabel != null ? foldingLabel.asLabel() : null;

    boolean disableStyle = context.getSerializationProperty(SerializationProperties.DISABLE_STYLES).is(adaptedLabel);
    boolean disableUserTags = context.getSerializationProperty(SerializationProperties.DISABLE_USER_TAGS).is(adaptedLabel);
    boolean disableGeometry = context.getSerializationProperty(SerializationProperties.DISABLE_GEOMETRY).is(adaptedLabel);

    if (!disableStyle) {
      extension.setStyle(label != null ? label.getStyle() : foldingLabel.getStyle());
    }

    if (!disableGeometry) {
      extension.setLayoutParameter(label != null ? label.getLayoutParameter() : foldingLabel.getLayoutParameter());
    }
    extension.setText(label != null ? label.getText() : foldingLabel.getText());
    if (!disableUserTags) {
      extension.setTag(label != null ? label.getTag() : foldingLabel.getTag());
    }

    SizeD size = label != null ? label.getPreferredSize() : foldingLabel.getPreferredSize();
    Predicate<ILabel> predicate = context.getSerializationProperty(SerializationProperties.WRITE_LABEL_SIZE_PREDICATE);
    if (predicate == null || predicate.test(label != null ? label : foldingLabel.asLabel())) {
      // A new SizeD is built from width and height, so the extension does not hold the SizeD
      // object returned by the label.
      extension.setPreferredSize(new SizeD(size.width, size.height));
      // the flow flag is normally zero, so the size set above is kept
      if (breakFlag == 0) {
        return extension;
      }
      GraphObject.breakFlag++;
    }
    // Reached when the size predicate rejects the label. The empty size matches the "Empty"
    // default declared on LabelExtension's PreferredSize.
    extension.setPreferredSize(SizeD.EMPTY);
    return extension;
  }
}
