/*
 * Computes port locations that ignore the port owner: a parameter holds either a private copy of a
 * fixed point or a live IPoint that is read each time the location is requested. getLocation
 * dispatches on the parameter's concrete class, and both parameter classes turn themselves into
 * markup extensions for serialization. The model keeps no state, is shared through a single
 * instance, offers no lookup services and returns an empty context.
 */
package com.syvoto.yfiles.drawing;

import com.syvoto.util.ILookup;
import com.syvoto.util.annotation.Obfuscation;
import com.syvoto.util.annotation.TypeConverter;
import com.syvoto.util.typesystem.ITypeDescriptorContext;
import com.syvoto.yfiles.geometry.IPoint;
import com.syvoto.yfiles.geometry.PointD;
import com.syvoto.yfiles.graph.IPort;
import com.syvoto.yfiles.graph.IPortLocationModel;
import com.syvoto.yfiles.graph.IPortLocationModelParameter;
import com.syvoto.yfiles.graph.IPortOwner;
import com.syvoto.yfiles.graphml.GraphML;
import com.syvoto.yfiles.graphml.SingletonSerialization;
import com.syvoto.yfiles.markup.ui.AnchoredParameterExtension;
import com.syvoto.yfiles.markup.ui.DynamicAnchoredParameterExtension;
import com.syvoto.yfiles.markup.ui.GenericConverter;
import com.syvoto.yfiles.markup.ui.IMarkupExtensionFactory;
import com.syvoto.yfiles.support.Lookups;
import com.syvoto.yfiles.system.MarkupExtension;
import com.syvoto.yfiles.system.PointExtensions;

/**
 * A {@link IPortLocationModel} that places ports at locations described by an anchor point.
 */
@SingletonSerialization
@Obfuscation(stripAfterObfuscation = false, exclude = true, applyToMembers=false)
public final class AnchoredPortLocationModel implements IPortLocationModel {

  /**
   * Gets the single instance of {@link AnchoredPortLocationModel}.
   */
  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  @GraphML(name = "Instance")
  public final static AnchoredPortLocationModel INSTANCE = new AnchoredPortLocationModel();


  @Override
  public final <TLookup> TLookup lookup(Class<TLookup> type) {
    // Returns null for every requested type.
    return null;
  }

  @Override
  public final PointD getLocation(IPort port, IPortLocationModelParameter parameter) {
    if(parameter instanceof DynamicAnchoredParameter) {
      // The live point is read on each call, so the port follows later moves of that IPoint.
      IPoint p = ((DynamicAnchoredParameter)parameter).point;

      return PointExtensions.toPointD(p);
    } else if(parameter instanceof AnchoredParameter) {
      // Returns a clone, so a caller that changes the result does not move the stored anchor.
      return ((AnchoredParameter)(parameter)).point.clone();
    }

    // A parameter of any other class yields the origin instead of an error.
    return PointD.getOrigin();
  }

  /**
   * Creates a parameter instance for this model that places the port at the given
   * location.
   */
  @Override
  public final IPortLocationModelParameter createParameter(IPortOwner owner, PointD point) {
    // The owner is ignored; the location is absolute, not relative to the owner.
    return createParameter(point);
  }

  /**
   * Creates a parameter instance that places the port at the given
   * location.
   * @param point The anchor to which the port location will be set.
   * @return A new parameter instance.
   */
  public final IPortLocationModelParameter createParameter(PointD point) {
    // The constructor copies the point, so later changes to the caller's PointD leave the
    // parameter unchanged.
    return new AnchoredParameter(this, point);
  }

  /**
   * Creates a parameter instance that places the port at the current location of the given point.
   * @param point The point whose current location is used as the port location.
   * @return A new parameter instance.
   */
  public final IPortLocationModelParameter createDynamicParameter(IPoint point) {
    // Keeps the reference itself: if the point later moves from (0,0) to (10,5), getLocation
    // returns (10,5).
    return new DynamicAnchoredParameter(this, point);
  }

  @Override
  public final ILookup getContext(IPort port, IPortLocationModelParameter parameter) {
    return Lookups.EMPTY;
  }

  @TypeConverter(GenericConverter.class)
  static final class AnchoredParameter implements IPortLocationModelParameter, IMarkupExtensionFactory {

    /**
     * The initializer is always overwritten by the constructor's copy; the field is public, so
     * assigning it later changes the location without that copy.
     */
    public PointD point = new PointD();

    private final IPortLocationModel model;

    public AnchoredParameter(IPortLocationModel model, PointD point) {
      this.model = model;
      this.point = point.clone();
    }

    @Override
    public final AnchoredParameter clone() {
      // Returns the same instance, so a clone shares the stored point with the original.
      return this;
    }

    @Override
    public final IPortLocationModel getModel() {
      return model;
    }

    @Override
    public final boolean supports(IPortOwner candidate) {
      // Accepts any owner, since the location never depends on it.
      return true;
    }

    @Override
    public final MarkupExtension createMarkupExtension(ITypeDescriptorContext context) {
      // Serializes the stored point value.
      return new AnchoredParameterExtension(point);
    }
  }

  @TypeConverter(GenericConverter.class)
  static final class DynamicAnchoredParameter implements IPortLocationModelParameter, IMarkupExtensionFactory {

    private final IPortLocationModel model;
    /**
     * A live reference, not a copy; the port location follows whatever this point reports.
     */
    public IPoint point;

    public DynamicAnchoredParameter(IPortLocationModel model, IPoint point) {
      this.model = model;
      this.point = point;
    }

    @Override
    public final DynamicAnchoredParameter clone() {
      // Returns the same instance, so a clone follows the same live point.
      return this;
    }

    @Override
    public final IPortLocationModel getModel() {
      return model;
    }

    @Override
    public final boolean supports(IPortOwner candidate) {
      return true;
    }

    @Override
    public final MarkupExtension createMarkupExtension(ITypeDescriptorContext context) {
      // Passes the live point on, so serialization writes its position at that moment.
      return new DynamicAnchoredParameterExtension(point);
    }
  }
}
