package com.syvoto.yfiles.markup.common;

import com.syvoto.yfiles.geometry.PointD;
import com.syvoto.yfiles.graph.ILookup;
import com.syvoto.yfiles.graph.portlocationmodels.FreeNodePortLocationModel;
import com.syvoto.yfiles.graphml.DefaultValue;
import com.syvoto.yfiles.graphml.GraphML;
import com.syvoto.yfiles.graphml.MarkupExtension;
import com.syvoto.yfiles.graphml.XamlHelper;
import com.syvoto.yfiles.utils.Internal;
import com.syvoto.yfiles.utils.Obfuscation;

/**
 * Helper class for creating a FreeNodePortLocationModel parameter from markup.
 */
@Deprecated
@GraphML(name = "FreeNodePortLocationModelParameter")
@Internal
@Obfuscation(stripAfterObfuscation = false, exclude = true, applyToMembers = false)
@XamlHelper
public class FreeNodePortLocationModelParameterExtension extends MarkupExtension {
  private PointD ratio = new PointD();
  private PointD offset = new PointD();


  /**
   * Instantiates a new parameter extension.
   * @see FreeNodePortLocationModelParameterExtension(PointD, PointD)
   */
  @XamlHelper
  public FreeNodePortLocationModelParameterExtension() {
    // Set through the setters so the same copying applies as for markup-assigned values, and to
    // match the declared defaults of "0.5,0.5" and "0,0".
    this.setRatio(new PointD(0.5, 0.5));
    this.setOffset(PointD.ORIGIN);
  }

  /**
   * Instantiates a new parameter extension.
   * @param ratio The ratio of the resulting parameter.
   * @param offset The offset of the resulting parameter.
   */
  @XamlHelper
  public FreeNodePortLocationModelParameterExtension(PointD ratio, PointD offset) {
    this.setRatio(ratio);
    this.setOffset(offset);
  }

  /**
   * Gets the ratio of the resulting parameter.
   */
  @DefaultValue(stringValue = "0.5,0.5", classValue = PointD.class)
  @GraphML(name = "Ratio")
  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  @XamlHelper
  public final PointD getRatio() {
    // A copy is returned so callers cannot change the stored point through the result; the setters
    // copy for the same reason.
    return (ratio).clone();
  }

  /**
   * Sets the ratio of the resulting parameter.
   * @param value The desired ratio.
   */
  @DefaultValue(stringValue = "0.5,0.5", classValue = PointD.class)
  @GraphML(name = "Ratio")
  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  @XamlHelper
  public final void setRatio(PointD value) {
    // Copying means a later change to the caller's point does not alter this extension.
    ratio = (value).clone();
  }

  /**
   * Gets the offset of the resulting parameter.
   */
  @DefaultValue(stringValue = "0,0", classValue = PointD.class)
  @GraphML(name = "Offset")
  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  @XamlHelper
  public final PointD getOffset() {
    return (offset).clone();
  }

  /**
   * Sets the offset of the resulting parameter.
   * @param value The desired offset.
   */
  @DefaultValue(stringValue = "0,0", classValue = PointD.class)
  @GraphML(name = "Offset")
  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  @XamlHelper
  public final void setOffset(PointD value) {
    offset = (value).clone();
  }

  /**
   * Creates the {@link IPortLocationModelParameter} based on the values of this
   *                extension.
   * @param serviceProvider A service provider.
   * @return The port location model parameter.
   */
  @Override
  @XamlHelper
  public Object provideValue(ILookup serviceProvider) {
    // A ratio of (0.5, 0.5) with zero offset yields the shared center-anchored parameter instead
    // of a new equal one, so the default case shares one instance.
    if(PointD.equals(getRatio(), new PointD(0.5, 0.5)) && PointD.equals(getOffset(), PointD.ORIGIN)) {
      return FreeNodePortLocationModel.NODE_CENTER_ANCHORED;
    } else {
      return FreeNodePortLocationModel.INSTANCE.createParameter(getRatio(), getOffset());
    }
  }
}
