/*
 * Writes a live port or a folding port state into a PortExtension for serialization. The location
 * parameter, style and tag are each copied only when two conditions hold: the matching disable
 * property in the write context does not apply to the port, and the value is not the corresponding
 * not-set marker. When either fails, that property stays at the extension's default.
 */
package com.syvoto.yfiles.markup.common;

import com.syvoto.yfiles.algorithms.GraphObject;
import com.syvoto.yfiles.graph.FoldingPortState;
import com.syvoto.yfiles.graph.IPort;
import com.syvoto.yfiles.graph.portlocationmodels.IPortLocationModelParameter;
import com.syvoto.yfiles.graph.styles.IPortStyle;
import com.syvoto.yfiles.graphml.IMarkupExtensionConverter;
import com.syvoto.yfiles.graphml.IWriteContext;
import com.syvoto.yfiles.graphml.MarkupExtension;
import com.syvoto.yfiles.graphml.NotSetObject;
import com.syvoto.yfiles.graphml.PortViewStateNotSetParameter;
import com.syvoto.yfiles.graphml.PortViewStateNotSetPortStyle;
import com.syvoto.yfiles.graphml.SerializationProperties;
import com.syvoto.yfiles.graphml.XamlHelper;
import com.syvoto.yfiles.utils.Internal;

@Deprecated
@Internal
@XamlHelper
public final class PortConverter implements IMarkupExtensionConverter {

  @Override
  @XamlHelper
  public final boolean canConvert(IWriteContext context, Object value) {
    return value instanceof IPort || value instanceof FoldingPortState;
  }

  @Override
  @XamlHelper
  public final MarkupExtension convert(IWriteContext context, Object value) {
    int breakFlag = UnspecifiedLabelStyle.breakFlag;
    PortExtension extension = new PortExtension();
    IPort port = value instanceof IPort ? (IPort)value : null;
    FoldingPortState foldingPort = value instanceof FoldingPortState ? (FoldingPortState)value : null;
    // Folding states are adapted to an IPort so the same object feeds all three disable checks.
    IPort adaptedPort = port != null ? port : foldingPort != null ? foldingPort.asPort() : null;

    boolean disableStyle = context.getSerializationProperty(SerializationProperties.DISABLE_STYLES).is(adaptedPort);
    boolean disableUserTags = context.getSerializationProperty(SerializationProperties.DISABLE_USER_TAGS).is(adaptedPort);
    boolean disableGeometry = context.getSerializationProperty(SerializationProperties.DISABLE_GEOMETRY).is(adaptedPort);

    IPortLocationModelParameter parameter = port != null ? port.getLocationParameter() : foldingPort.getLocationParameter();
    // The not-set parameter is compared by identity. Skipping it keeps the placeholder out of the
    // extension, which leaves the location property unset.
    if (!disableGeometry && parameter != PortViewStateNotSetParameter.PARAMETER_INSTANCE) {
      extension.setLocationParameter(parameter);
    }
    IPortStyle style = port != null ? port.getStyle() : foldingPort.getStyle();
    // As with the parameter, the not-set style instance is detected by identity and left out of
    // the extension.
    if (!disableStyle && style != PortViewStateNotSetPortStyle.INSTANCE) {
      extension.setStyle(style);
    }
    Object tag = port != null ? port.getTag() : foldingPort.getTag();
    // A tag equal to the NotSetObject marker is not copied, so an unset tag is not written as a
    // value.
    if (!disableUserTags && tag != NotSetObject.INSTANCE) {
      extension.setTag(tag);
    }
    if (GraphObject.breakFlag != 0) {
      breakFlag++;
      UnspecifiedLabelStyle.breakFlag = breakFlag;
    }

    return extension;
  }
}
