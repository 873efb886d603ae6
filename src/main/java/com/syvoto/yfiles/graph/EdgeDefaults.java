/*
 * Holds the style, label defaults and port defaults for new edges, plus a switch for whether
 * callers get the shared style object or a copy. The constructor sets up a polyline style with a
 * default target arrow, labels placed on the edge without auto-rotation, and ports anchored at the
 * first bend. Properties are mapped for GraphML under the names in their annotations. Every setter
 * rejects null and the constructor fills every reference, so the getters never return null.
 */
package com.syvoto.yfiles.graph;

import com.syvoto.yfiles.graph.labelmodels.EdgeSegmentLabelModel;
import com.syvoto.yfiles.graph.labelmodels.EdgeSides;
import com.syvoto.yfiles.graph.portlocationmodels.BendAnchoredPortLocationModel;
import com.syvoto.yfiles.graph.styles.IArrow;
import com.syvoto.yfiles.graph.styles.IEdgeStyle;
import com.syvoto.yfiles.graph.styles.PolylineEdgeStyle;
import com.syvoto.yfiles.graphml.DefaultValue;
import com.syvoto.yfiles.graphml.GraphML;
import com.syvoto.yfiles.utils.ExceptionHelper;
import com.syvoto.yfiles.utils.Obfuscation;

/**
 * Default implementation for holding default property values for edges in a graph.
 * @see IEdgeDefaults
 */

@GraphML(name = "EdgeDefaults")
@Obfuscation(stripAfterObfuscation = false, exclude = true, applyToMembers = false)
public class EdgeDefaults implements IEdgeDefaults {
  private ILabelDefaults labelDefaults;
  private IPortDefaults portDefaults;
  private IEdgeStyle style;
  /**
   * Starts true, which matches the default value declared on its accessors.
   */
  private boolean styleInstanceSharingEnabled = true;

  /**
   * Initializes a new instance of the {@link EdgeDefaults} class.
   */
  public EdgeDefaults() {

    PolylineEdgeStyle polylineEdgeStyle = new PolylineEdgeStyle();
    // Only the target end gets the default arrow here.
    polylineEdgeStyle.setTargetArrow(IArrow.DEFAULT);
    this.style = polylineEdgeStyle;

    // create LabelDefaults instance that is used by default
    LabelDefaults labelDefaults = new LabelDefaults();

    // we want labels for edges to be centered on the edge
    EdgeSegmentLabelModel defaultModel = new EdgeSegmentLabelModel();
    // Auto-rotation is turned off on the model before the label parameter is created from it.
    defaultModel.setAutoRotationEnabled(false);

    // The parameter places the label on segment 0 counted from the source, at ratio 0.5, i.e.
    // halfway along the first segment, directly on the edge.
    labelDefaults.setLayoutParameter(defaultModel.createParameterFromSource(0, 0.5, EdgeSides.ON_EDGE));
    this.labelDefaults = labelDefaults;

    // ports are placed at the location of the first bend
    PortDefaults defaultPortDefaults = new PortDefaults();
    defaultPortDefaults.setLocationParameter(BendAnchoredPortLocationModel.FIRST_BEND);
    this.portDefaults = defaultPortDefaults;
  }

  @Override
  @GraphML(name = "Labels")
  @Obfuscation(exclude = true, stripAfterObfuscation = false)
  public final ILabelDefaults getLabelDefaults() {
    return labelDefaults;
  }

  @Override
  @GraphML(name = "Labels")
  @Obfuscation(exclude = true, stripAfterObfuscation = false)
  public final void setLabelDefaults(ILabelDefaults value) {
    // Null is refused here, so code reading getLabelDefaults needs no null check; the port and
    // style setters follow the same rule.
    if (value == null) throw ExceptionHelper.createArgumentNullException();
    labelDefaults = value;
  }

  @Override
  @GraphML(name = "Ports")
  @Obfuscation(exclude = true, stripAfterObfuscation = false)
  public final IPortDefaults getPortDefaults() {
    return portDefaults;
  }

  @Override
  @GraphML(name = "Ports")
  @Obfuscation(exclude = true, stripAfterObfuscation = false)
  public final void setPortDefaults(IPortDefaults value) {
    if (value == null) throw ExceptionHelper.createArgumentNullException();
    portDefaults = value;
  }

  @Override
  @GraphML(name = "Style")
  @Obfuscation(exclude = true, stripAfterObfuscation = false)
  public final IEdgeStyle getStyle() {
    return style;
  }

  @Override
  @GraphML(name = "Style")
  @Obfuscation(exclude = true, stripAfterObfuscation = false)
  public final void setStyle(IEdgeStyle value) {
    if (value == null) throw ExceptionHelper.createArgumentNullException();
    style = value;
  }

  @Override
  @DefaultValue(booleanValue = true, valueType = DefaultValue.ValueType.BOOLEAN_TYPE)
  @GraphML(name = "ShareStyleInstance")
  @Obfuscation(exclude = true, stripAfterObfuscation = false)
  public final boolean isStyleInstanceSharingEnabled() {
    return styleInstanceSharingEnabled;
  }

  @Override
  @DefaultValue(booleanValue = true, valueType = DefaultValue.ValueType.BOOLEAN_TYPE)
  @GraphML(name = "ShareStyleInstance")
  @Obfuscation(exclude = true, stripAfterObfuscation = false)
  public final void setStyleInstanceSharingEnabled(boolean value) {
    styleInstanceSharingEnabled = value;
  }

  /**
   * Returns the style, or a clone of it if style instance sharing is disabled.
   */
  @Override
  public IEdgeStyle getStyleInstance() {
    // With sharing on, every call returns the same style object, so all callers hold one instance.
    // With sharing off, each call gets a fresh clone of the current style.
    return styleInstanceSharingEnabled ? getStyle() : (IEdgeStyle)getStyle().clone();
  }
}
