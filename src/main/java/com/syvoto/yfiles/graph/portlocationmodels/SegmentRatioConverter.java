/*
 * Turns a segment-ratio port location parameter into a markup extension for GraphML writing:
 * canConvert accepts only that parameter type, and convert copies its model, ratio and segment
 * index into a new extension.
 */
package com.syvoto.yfiles.graph.portlocationmodels;

import com.syvoto.yfiles.graphml.IMarkupExtensionConverter;
import com.syvoto.yfiles.graphml.IWriteContext;
import com.syvoto.yfiles.graphml.MarkupExtension;
import com.syvoto.yfiles.graphml.XamlHelper;
import com.syvoto.yfiles.markup.common.SegmentRatioParameterExtension;
import com.syvoto.yfiles.utils.Internal;

@XamlHelper
@Deprecated
@Internal
public final class SegmentRatioConverter implements IMarkupExtensionConverter
{
  @XamlHelper
  public final boolean canConvert(IWriteContext context, Object o)
  {
    return o instanceof SegmentRatioPortLocationModel.SegmentRatioParameter;
  }

  @XamlHelper
  public final MarkupExtension convert(IWriteContext context, Object o)
  {
    // The cast fails with a ClassCastException unless canConvert returned true for the same
    // object.
    SegmentRatioPortLocationModel.SegmentRatioParameter parameter = (SegmentRatioPortLocationModel.SegmentRatioParameter)o;
    SegmentRatioParameterExtension mex = new SegmentRatioParameterExtension();
    // The shared INSTANCE is stored as a null model, so only other model instances are written
    // explicitly.
    mex.setModel(parameter.getModel() == SegmentRatioPortLocationModel.INSTANCE ? null : parameter.getModel());
    mex.setRatio(parameter.ratio);
    mex.setIndex(parameter.index);
    return mex;
  }
}
