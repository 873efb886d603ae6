package com.syvoto.yfiles.drawing;

import com.syvoto.util.ILookup;
import com.syvoto.util.annotation.DefaultValue;
import com.syvoto.util.annotation.Obfuscation;
import com.syvoto.util.annotation.TypeConverter;
import com.syvoto.util.typesystem.ITypeDescriptorContext;
import com.syvoto.yfiles.geometry.IOrientedRectangle;
import com.syvoto.yfiles.geometry.ImmutableOrientedRectangle;
import com.syvoto.yfiles.graph.DefaultLabelModelParameterFinder;
import com.syvoto.yfiles.graph.ILabel;
import com.syvoto.yfiles.graph.ILabelModel;
import com.syvoto.yfiles.graph.ILabelModelParameter;
import com.syvoto.yfiles.graph.ILabelModelParameterFinder;
import com.syvoto.yfiles.graph.ILabelModelParameterProvider;
import com.syvoto.yfiles.graphml.GraphML;
import com.syvoto.yfiles.markup.ui.GenericConverter;
import com.syvoto.yfiles.markup.ui.IMarkupExtensionFactory;
import com.syvoto.yfiles.markup.ui.SideSliderLabelModelParameterExtension;
import com.syvoto.yfiles.support.Lookups;
import com.syvoto.yfiles.system.MarkupExtension;

import java.util.ArrayList;

/**
 * A label model that places labels on the left or right side along an edge.
 * This label model allows to position edge labels parallel to the edge's path.
 * It provides the left or right placement by means of two {@link SliderEdgeLabelModel} instances.
 * 
 */
@Obfuscation(stripAfterObfuscation = false, exclude = true, applyToMembers = false)
public class SideSliderEdgeLabelModel implements ILabelModel, ILabelModelParameterProvider {

  /**
   * Two slider models with mirrored distances give the left and right sides; every setter updates
   * both so they stay symmetric.
   */
  private final SliderEdgeLabelModel leftModel = new SliderEdgeLabelModel(1.01, 0, true); 
  private final SliderEdgeLabelModel rightModel = new SliderEdgeLabelModel(-1.01, 0, true);
  
  /**
   * Gets the shift distance of the label from the edge's path.
   */
  @DefaultValue(doubleValue= 1.0d, valueType=DefaultValue.ValueType.DOUBLE_TYPE)  
  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  public final double getDistance() {
    // The stored distance carries an extra 0.01, which is removed here so a value passed to
    // setDistance reads back unchanged.
    return leftModel.getDistance() - 0.01;
  }

  /**
   * Sets the shift distance of the label from the edge's path, if distanceRelativeToEdge is false, or relative to edge's length.
   * @see #setPositionRelativeToEdge
   * @param value The value to set.
   */
  @DefaultValue(doubleValue= 1.0d, valueType=DefaultValue.ValueType.DOUBLE_TYPE)  
  @Obfuscation(stripAfterObfuscation = false, exclude = true)  
  public final void setDistance(double value) {
    // Negative distances are rejected because the side is chosen by the left or right model, not
    // by the sign of the value.
    if(value < 0) {
      throw new IllegalArgumentException("Value must be non-negative!");
    }
    
    // setDistance(1) stores 1.01 on the left model and -1.01 on the right model.
    leftModel.setDistance(value + 0.01);
    rightModel.setDistance(-(value + 0.01));
  }

  /**
   * Gets whether the label will be placed shifted by a distance from the edge's path if it is relative, or by a distance relative to the length of the edge.
   */
  @DefaultValue(booleanValue = true, valueType=DefaultValue.ValueType.BOOLEAN_TYPE)  
  @GraphML(name="EdgeRelativePosition")
  @Obfuscation(stripAfterObfuscation = false, exclude = true)  
  public final boolean isPositionRelativeToEdge() {
    // Both models always get the same flag, so reading the left one is enough.
    return leftModel.isDistanceRelativeToEdge();
  }

  /**
   * Sets whether the label will be placed shifted by a distance from the edge's path if it is relative, or by a distance relative to the length of the edge.
   * @see #setDistance
   * @param value The value to set.
   */
  @DefaultValue(booleanValue = true, valueType=DefaultValue.ValueType.BOOLEAN_TYPE)  
  @Obfuscation(stripAfterObfuscation = false, exclude = true)    
  public final void setPositionRelativeToEdge(boolean value) {
    leftModel.setDistanceRelativeToEdge(value);
    rightModel.setDistanceRelativeToEdge(value);
  }

  /**
   * Gets the angle offset of the label.
   */
  @DefaultValue(doubleValue = 0, valueType = DefaultValue.ValueType.DOUBLE_TYPE)  
  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  public final double getAngle() {
    return leftModel.getAngle();
  }

  /**
   * Sets the angle offset of the label.
   * @param value The value to set.
   */
  @DefaultValue(doubleValue = 0, valueType = DefaultValue.ValueType.DOUBLE_TYPE)  
  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  public final void setAngle(double value) {
    leftModel.setAngle(value);
    rightModel.setAngle(value);
  }
  
  @Override
  public final IOrientedRectangle getGeometry(ILabelModelParameter param, ILabel item) {
    // The geometry is taken from the wrapped slider parameter, from the model that created it. A
    // parameter of any other type yields the empty rectangle instead of an exception.
    SideSliderParameter slideParam = param instanceof SideSliderParameter ? (SideSliderParameter)param : null;
    if (slideParam != null) {
      return slideParam.parameter.getModel().getGeometry(slideParam.parameter, item);
    }
    
    return ImmutableOrientedRectangle.EMPTY;
  }

  /**
   * Returns the default {@link ILabelModelParameter}.
   * The parameter returned by this function places the label on the left side, measured from the source.
   * @see #createParameterLeftFromSource
   * @see #createParameterRightFromSource
   * @see #createParameterLeftFromTarget
   * @see #createParameterRightFromTarget
   * @see ILabelModelParameterFinder
   * @return a default parameter.
   */
  @Override
  public ILabelModelParameter createDefaultParameter() {
    // The location flags describe the side and the reference end; the wrapped slider parameter
    // does the actual placement.
    return new SideSliderParameter(this, SliderParameterLocation.FROM_SOURCE.or(SliderParameterLocation.LEFT), leftModel.createDefaultParameter());
  }

  @Override
  public ILookup getContext(ILabel owner, ILabelModelParameter param) {
    // This model provides no extra per-label context.
    return Lookups.EMPTY;
  }


  /**
   * Creates the parameter to position a label on the left side of the owning edge at a specific position parallel to the edge's path.
   * The position is calculated from the source port of the edge.
   * @param segmentIndex Index of the edge path segment that contains the label
   * @param relativeSegmentPosition Position ratio along the edge segment from the source.
   * @return a {@link ILabelModelParameter} instance that may be used with a label model to position an edge label.
   */
  public ILabelModelParameter createParameterLeftFromSource(int segmentIndex, double relativeSegmentPosition) {
    return new SideSliderParameter(this, SliderParameterLocation.LEFT.or(SliderParameterLocation.FROM_SOURCE), leftModel.createParameterFromSource(segmentIndex, relativeSegmentPosition));
  }

  /**
   * Creates the parameter to position a label on the right side of the owning edge at a specific position parallel to the edge's path.
   * The position is calculated from the source port of the edge.
   * @param segmentIndex Index of the edge path segment that contains the label
   * @param relativeSegmentPosition Position ratio along the edge segment from the source.
   * @return a {@link ILabelModelParameter} instance that may be used with a label model to position an edge label.
   */
  public ILabelModelParameter createParameterRightFromSource(int segmentIndex, double relativeSegmentPosition) {
    return new SideSliderParameter(this, SliderParameterLocation.FROM_SOURCE.or(SliderParameterLocation.RIGHT), rightModel.createParameterFromSource(segmentIndex, relativeSegmentPosition));
  }

  /**
   * Creates the parameter to position a label on the left side of the owning edge at a specific position parallel to the edge's path.
   * The position is calculated from the target port of the edge.
   * @param segmentIndex Index of the edge path segment that contains the label
   * @param relativeSegmentPosition Position ratio along the edge segment from the target.
   * @return a {@link ILabelModelParameter} instance that may be used with a label model to position an edge label.
   */
  public ILabelModelParameter createParameterLeftFromTarget(int segmentIndex, double relativeSegmentPosition) {
    return new SideSliderParameter(this, SliderParameterLocation.FROM_TARGET.or(SliderParameterLocation.LEFT), leftModel.createParameterFromTarget(segmentIndex, relativeSegmentPosition));
  }

  /**
   * Creates the parameter to position a label on the right side of the owning edge at a specific position parallel to the edge's path.
   * The position is calculated from the target port of the edge.
   * @param segmentIndex Index of the edge path segment that contains the label
   * @param relativeSegmentPosition Position ratio along the edge segment from the target.
   * @return a {@link ILabelModelParameter} instance that may be used with a label model to position an edge label.
   */
  public ILabelModelParameter createParameterRightFromTarget(int segmentIndex, double relativeSegmentPosition) {
    return new SideSliderParameter(this, SliderParameterLocation.FROM_TARGET.or(SliderParameterLocation.RIGHT), rightModel.createParameterFromTarget(segmentIndex, relativeSegmentPosition));
  }
  
  @Override
  public <TLookup>  TLookup lookup(Class<TLookup> type) {
    if(type == ILabelModelParameterProvider.class) {
      return (TLookup) this;
    }
    else if(type == ILabelModelParameterFinder.class) {
      return (TLookup) DefaultLabelModelParameterFinder.INSTANCE;
    }
    
    // Only a parameter provider and a parameter finder are supplied; any other lookup type yields
    // null.
    return null;
  }
  
  @TypeConverter(GenericConverter.class)
  static class SideSliderParameter implements ILabelModelParameter, IMarkupExtensionFactory {
    private final ILabelModel model;
    private final SliderParameterLocation location;
    public final ILabelModelParameter parameter;

    public SideSliderParameter(SideSliderEdgeLabelModel model, SliderParameterLocation location, ILabelModelParameter parameter) {
      this.model = model;
      this.location = location;
      this.parameter = parameter;
    }

    @Override
    public final ILabelModel getModel() {
      return model;
    }

    @Override
    public final boolean supports(ILabel label) {
      return this.parameter.supports(label);
    }

    @Override
    public final SideSliderParameter clone() {
      // All fields are final, so the same instance is returned instead of a copy.
      return this;
    }

    @Override
    public final MarkupExtension createMarkupExtension(ITypeDescriptorContext context) {
      // The wrapped parameter must be a SliderEdgeLabelModel.SliderParameter; any other type
      // throws ClassCastException here.
      SliderEdgeLabelModel.SliderParameter side = (SliderEdgeLabelModel.SliderParameter)this.parameter;
      
      if(SliderParameterLocation.FROM_TARGET.equals(location.and(SliderParameterLocation.FROM_TARGET))) {
        // Parameters counted from the target are written with a negative segment index and a ratio
        // counted from the source end. Index 2 with ratio 0.25 becomes -3 with ratio 0.75.
        return new SideSliderLabelModelParameterExtension(location, -1 - side.segmentIndex, 1.0 - (side.segmentRatio), model);
      }
      else {
        return new SideSliderLabelModelParameterExtension(location, side.segmentIndex, side.segmentRatio, model);          
      }
    }
  }

  @Override
  public final Iterable<ILabelModelParameter> getParameters(ILabel label, ILabelModel model) {
    boolean enabled = AbstractStyleRenderer.enabled;
    // The model argument must be a SideSliderEdgeLabelModel, because the candidates come from its
    // inner models rather than from this instance's.
    SideSliderEdgeLabelModel sslm =  (SideSliderEdgeLabelModel)model;
    
    ArrayList<ILabelModelParameter> result = new ArrayList<>();
    
    for(ILabelModelParameter parameter : sslm.leftModel.getParameters(label, sslm.leftModel)) {
      if (enabled) {
        return result;
      }
      // A negative segment index marks a parameter counted from the target, so it is flagged
      // FROM_TARGET.
      result.add(new SideSliderParameter(this, SliderParameterLocation.LEFT.or(((SliderEdgeLabelModel.SliderParameter)parameter).segmentIndex >= 0 ? SliderParameterLocation.FROM_SOURCE : SliderParameterLocation.FROM_TARGET), parameter));
    }
    
    // Right-side candidates follow all left-side ones, so the result keeps the left ones first.
    for(ILabelModelParameter parameter : sslm.rightModel.getParameters(label, sslm.rightModel)) {
      if (enabled) {
        return result;
      }
      result.add(new SideSliderParameter(this, SliderParameterLocation.RIGHT.or(((SliderEdgeLabelModel.SliderParameter)parameter).segmentIndex >= 0 ? SliderParameterLocation.FROM_SOURCE : SliderParameterLocation.FROM_TARGET), parameter));
    }
    
    return result;
  }
}
