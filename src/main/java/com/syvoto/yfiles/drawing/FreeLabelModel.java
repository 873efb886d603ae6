/*
 * Places labels freely, independent of their owner: each parameter writes a position, size and
 * rotation into an oriented rectangle, and getGeometry hands it a new one to fill. Absolute
 * parameters hold copied coordinates and an angle, anchored ones read an IPoint whenever geometry
 * is computed, and dynamic ones copy anchor, up vector and size from a stored rectangle.
 * findBestParameter turns any box back into an absolute parameter, and the absolute and anchored
 * kinds produce markup extensions.
 */
package com.syvoto.yfiles.drawing;

import com.syvoto.util.ILookup;
import com.syvoto.util.annotation.Obfuscation;
import com.syvoto.util.annotation.TypeConverter;
import com.syvoto.util.typesystem.ITypeDescriptorContext;
import com.syvoto.yfiles.geometry.IMutableOrientedRectangle;
import com.syvoto.yfiles.geometry.IOrientedRectangle;
import com.syvoto.yfiles.geometry.IPoint;
import com.syvoto.yfiles.geometry.OrientedRectangle;
import com.syvoto.yfiles.geometry.PointD;
import com.syvoto.yfiles.graph.AbstractLabelModelParameter;
import com.syvoto.yfiles.graph.ILabel;
import com.syvoto.yfiles.graph.ILabelModel;
import com.syvoto.yfiles.graph.ILabelModelParameter;
import com.syvoto.yfiles.graph.ILabelModelParameterFinder;
import com.syvoto.yfiles.markup.ui.AnchoredLabelModelParameterExtension;
import com.syvoto.yfiles.markup.ui.FixedLabelModelParameterExtension;
import com.syvoto.yfiles.markup.ui.GenericConverter;
import com.syvoto.yfiles.markup.ui.IMarkupExtensionFactory;
import com.syvoto.yfiles.support.Lookups;
import com.syvoto.yfiles.system.MarkupExtension;
import com.syvoto.yfiles.system.OrientedRectangleExtensions;

@Obfuscation( stripAfterObfuscation = false,
    exclude = true,
    applyToMembers = false )
public class FreeLabelModel implements ILabelModelParameterFinder, ILabelModel
{
  /**
   * Shared instance; the markup extensions pass a null model for parameters that belong to it.
   */
  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  public static final FreeLabelModel INSTANCE = new FreeLabelModel();

  /**
   * The parameter must be an AbstractLabelModelParameter for this model or the cast throws. A new
   * rectangle is made on every call, and its starting 0, 0, 10, 10 values are overwritten because
   * each parameter type here sets anchor, size and up vector.
   */
  public final IOrientedRectangle getGeometry( ILabelModelParameter parameter, ILabel label ) {
    OrientedRectangle mutableOrientedRectangle = OrientedRectangle.create( 0, 0, 10, 10 );
    ((AbstractLabelModelParameter<FreeLabelModel>)parameter).setGeometry( this, label, mutableOrientedRectangle );
    return mutableOrientedRectangle;
  }

  public final ILabelModelParameter createDefaultParameter() {
    // Angle 0 gives an up vector of (0, -1), so the default is an unrotated label anchored at the
    // origin.
    return createAbsolute( PointD.getOrigin(), 0 );
  }

  public ILookup getContext( ILabel item, ILabelModelParameter parameter ) {
    return Lookups.EMPTY;
  }

  public final ILabelModelParameter createAbsolute( PointD location, double angle ) {
    return new AbsoluteLabelModelParameter( this, location.x, location.y, angle );
  }

  public final ILabelModelParameter createDynamic( IOrientedRectangle rectangle ) {
    return new DynamicLabelModelParameter(this, rectangle);
  }

  public final ILabelModelParameter createAnchored( IPoint anchor, double angle ) {
    return new AnchoredLabelModelParameter( this, anchor, angle );
  }

  /**
   * Only ILabelModelParameterFinder is answered, with this model itself; every other type yields
   * null.
   */
  public <TLookup> TLookup lookup( Class<TLookup> type ) {
    return (TLookup)(type == ILabelModelParameterFinder.class? this instanceof ILabelModelParameterFinder? this:null:null);
  }

  @TypeConverter( GenericConverter.class )
  private static class AnchoredLabelModelParameter extends AbstractLabelModelParameter<FreeLabelModel>
    implements IMarkupExtensionFactory
  {
    /**
     * The point itself is kept, so getX and getY are read each time setGeometry runs and the label
     * follows later changes to the point.
     */
    private final IPoint anchor;
    private final double angle;

    public AnchoredLabelModelParameter( FreeLabelModel lm, IPoint anchor, double angle ) {
      super( lm );
      this.anchor = anchor;
      this.angle = angle;
    }

    public void setGeometry(FreeLabelModel model, ILabel label, IMutableOrientedRectangle mutableRectangle) {
      mutableRectangle.setAnchorX(anchor.getX());
      mutableRectangle.setAnchorY(anchor.getY());
      mutableRectangle.setWidth(label.getPreferredSize().width);
      mutableRectangle.setHeight(label.getPreferredSize().height);
      // The angle maps to the up vector (sin, -cos): 0 gives (0, -1) and π/2 gives (1, 0);
      // findBestParameter inverts this with atan2.
      mutableRectangle.setUpVector(Math.sin(angle), -Math.cos(angle));
    }

    public boolean supports( ILabel label ) {
      return true;
    }

    /**
     * Returns this instance rather than a copy; all fields are final.
     */
    public AnchoredLabelModelParameter clone()
    {
      return this;
    }

    public final MarkupExtension createMarkupExtension( ITypeDescriptorContext context ) {
      // A parameter of the shared INSTANCE passes null as the model; any other FreeLabelModel is
      // passed along.
      FreeLabelModel lm = getModel() != FreeLabelModel.INSTANCE ? (FreeLabelModel) getModel() : null;
      return new AnchoredLabelModelParameterExtension( anchor, angle, lm );
    }

  }

  @TypeConverter( GenericConverter.class )
  private static class AbsoluteLabelModelParameter extends AbstractLabelModelParameter<FreeLabelModel>
    implements IMarkupExtensionFactory
  {
    private final double x;
    private final double y;
    private final double angle;

    public AbsoluteLabelModelParameter(
        FreeLabelModel lm,
        double x,
        double y,
        double angle) {
      super(lm);
      this.x = x;
      this.y = y;
      this.angle = angle;
    }

    /**
     * Unlike anchor and angle, the size is not stored; it is always taken from the label's
     * preferred size at the time of the call.
     */
    public void setGeometry(FreeLabelModel model, ILabel label, IMutableOrientedRectangle mutableRectangle) {
      mutableRectangle.setAnchorX(x);
      mutableRectangle.setAnchorY(y);
      mutableRectangle.setWidth(label.getPreferredSize().width);
      mutableRectangle.setHeight(label.getPreferredSize().height);
      mutableRectangle.setUpVector(Math.sin(angle), -Math.cos(angle));
    }

    public boolean supports( ILabel label ) {
      return true;
    }

    public AbsoluteLabelModelParameter clone()
    {
      return this;
    }

    public final MarkupExtension createMarkupExtension( ITypeDescriptorContext context ) {
      FreeLabelModel lm = getModel() != FreeLabelModel.INSTANCE ? (FreeLabelModel) getModel() : null;
      return new FixedLabelModelParameterExtension( new PointD( x, y ), angle, lm );
    }

  }

  private static class DynamicLabelModelParameter extends AbstractLabelModelParameter<FreeLabelModel>
  {
    /**
     * Kept by reference and read on each setGeometry call; its size replaces the label's preferred
     * size.
     */
    private final IOrientedRectangle rectangle;

    public DynamicLabelModelParameter(FreeLabelModel lm, IOrientedRectangle rectangle) {
      super(lm);
      this.rectangle = rectangle;
    }

    public boolean supports(ILabel label) {
      return true;
    }

    public void setGeometry(FreeLabelModel model, ILabel label, IMutableOrientedRectangle mutableRectangle) {
      OrientedRectangleExtensions.setAnchor(mutableRectangle, OrientedRectangleExtensions.getAnchorLocation(rectangle));
      OrientedRectangleExtensions.setUpVector(mutableRectangle, OrientedRectangleExtensions.getUp(rectangle));
      OrientedRectangleExtensions.setSize(mutableRectangle, rectangle);
    }

    public DynamicLabelModelParameter clone()
    {
      return this;
    }

  }

  /**
   * The model must be a FreeLabelModel or the cast throws.
   */
  public final ILabelModelParameter findBestParameter( ILabel label,
                                                       ILabelModel model,
                                                       IOrientedRectangle labelBox ) {
    FreeLabelModel freeLabelModel = (FreeLabelModel)model;

    // same as label layout
    OrientedRectangle layout = OrientedRectangle.create(labelBox);
    // The copy keeps labelBox's orientation and is then resized and moved so its center matches
    // labelBox's center. For example, a 100 by 40 box centered at (50, 20) and a 60 by 10
    // preferred size give a 60 by 10 rectangle still centered at (50, 20).
    layout.setWidth(label.getPreferredSize().width);
    layout.setHeight(label.getPreferredSize().height);
    OrientedRectangleExtensions.setCenter(layout, OrientedRectangleExtensions.getCenter(labelBox));

    // atan2(upX, -upY) recovers the angle that produced the up vector, so up (1, 0) gives atan2(1,
    // 0) = π/2. The absolute parameter then rebuilds this same rectangle for the label.
    return freeLabelModel.createAbsolute(OrientedRectangleExtensions.getAnchorLocation(layout), Math.atan2(layout.getUpX(), -layout.getUpY()));
  }
}
