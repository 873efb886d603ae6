/*
 * Writes bends as markup. canConvert accepts either a live bend or a folding bend state, and
 * convert builds a fresh BendExtension from it. The context's serialization properties are asked
 * separately for each bend, so one graph can write some bends with geometry and tags and others
 * without.
 */
package com.syvoto.yfiles.markup.common;

import com.syvoto.yfiles.geometry.PointD;
import com.syvoto.yfiles.graph.FoldingBendState;
import com.syvoto.yfiles.graph.IBend;
import com.syvoto.yfiles.graphml.IMarkupExtensionConverter;
import com.syvoto.yfiles.graphml.IWriteContext;
import com.syvoto.yfiles.graphml.MarkupExtension;
import com.syvoto.yfiles.graphml.SerializationProperties;
import com.syvoto.yfiles.graphml.XamlHelper;
import com.syvoto.yfiles.utils.Internal;

/**
 * Turns a bend or a folding bend state into bend markup; the location is left out when geometry
 * is disabled for the bend, the tag when user tags are.
 */
@Deprecated
@Internal
@XamlHelper
public final class BendConverter implements IMarkupExtensionConverter {

  @Override
  @XamlHelper
  public final boolean canConvert(IWriteContext context, Object value) {
    return value instanceof IBend || value instanceof FoldingBendState;
  }

  @Override
  @XamlHelper
  public final MarkupExtension convert(IWriteContext context, Object value) {
    BendExtension extension = new BendExtension();
    // A folding bend state is read through its bend view, so both kinds of input go through the
    // same code below; any other type fails the cast, so canConvert must have accepted the value
    // first.
    IBend bend = value instanceof IBend ? (IBend)value : ((FoldingBendState)value).asBend();

    boolean disableUserTags = context.getSerializationProperty(SerializationProperties.DISABLE_USER_TAGS).is(bend);
    boolean disableGeometry = context.getSerializationProperty(SerializationProperties.DISABLE_GEOMETRY).is(bend);

    if (!disableGeometry) {
      // A new PointD is built from the x and y read here; when geometry is skipped, the extension
      // keeps its own default point.
      extension.setLocation(new PointD(bend.getLocation().getX(), bend.getLocation().getY()));
    }
    if (!disableUserTags) {
      // When tags are skipped, the extension's tag stays at its NotSet starting value, which
      // differs from a tag set to null.
      extension.setTag(bend.getTag());
    }
    return extension;
  }
}
