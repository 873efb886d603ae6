/*
 * Resolves a port's position on an edge from a bend index stored in an immutable BendParameter.
 * Non-negative indices count bends from the source, and negative ones count from the target, with
 * -1 meaning the last bend. The shared INSTANCE creates parameters either directly by index or by
 * picking the bend nearest to a point. getLocation turns a parameter back into coordinates by
 * clamping the index to the edge's current bend list. An edge without bends yields the midpoint of
 * its two port locations, a per-thread set of ports in progress cuts off lookups that loop back to
 * the same port, and owners that are not edges resolve to the origin.
 */
package com.syvoto.yfiles.drawing;

import com.syvoto.util.IListEnumerable;
import com.syvoto.util.ILookup;
import com.syvoto.util.annotation.Obfuscation;
import com.syvoto.util.annotation.TypeConverter;
import com.syvoto.util.typesystem.ITypeDescriptorContext;
import com.syvoto.yfiles.geometry.PointD;
import com.syvoto.yfiles.graph.IBend;
import com.syvoto.yfiles.graph.IEdge;
import com.syvoto.yfiles.graph.IPort;
import com.syvoto.yfiles.graph.IPortLocationModel;
import com.syvoto.yfiles.graph.IPortLocationModelParameter;
import com.syvoto.yfiles.graph.IPortOwner;
import com.syvoto.yfiles.graphml.GraphML;
import com.syvoto.yfiles.graphml.SingletonSerialization;
import com.syvoto.yfiles.markup.ui.BendAnchoredParameterExtension;
import com.syvoto.yfiles.markup.ui.GenericConverter;
import com.syvoto.yfiles.markup.ui.IMarkupExtensionFactory;
import com.syvoto.yfiles.support.HashSet;
import com.syvoto.yfiles.support.Lookups;
import com.syvoto.yfiles.system.MarkupExtension;
import com.syvoto.yfiles.system.PointExtensions;

/**
 * A port location model that places ports at the bends of an edge.
 * There are three modes:
 * 
 * <ul>
 * <li> Place a port at a specific index from the start of the edge: 
 * Use {@link #createFromSource(int)} to create an appropriate parameter.</li> 
 * <li> Place a port at a specific index from the end of the edge: 
 * Use {@link #createFromTarget(int)} .</li>
 * <li> Place the port at the bend that is nearest to a given location: 
 * Use {@link #createParameter(IPortOwner, com.syvoto.yfiles.geometry.PointD)}.</li>
 * </ul>
 * 
 * If the edge has no bends, the port is placed at the midpoint between source and target port.
 *
 * @see #createFromSource(int)
 * @see #createFromTarget(int)
 * @see #createParameter(IPortOwner, PointD)
 */
@Obfuscation(stripAfterObfuscation = false, exclude = true, applyToMembers = false)
@SingletonSerialization()
public final class BendAnchoredPortLocationModel implements IPortLocationModel {
  /**
   * Per-thread set of ports whose midpoint location is being computed right now. It is null
   * whenever no such computation runs on the thread, so threads never see each other's ports.
   */
  private static ThreadLocal<HashSet<IPort>> visiting = new ThreadLocal<>();
  
  /**
   * The parameter that places the port for the edge at the first bend or, if no bend is present,
   * the midpoint between source and target port.
   */
  @GraphML(name = "FirstBend")
  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  public static final IPortLocationModelParameter FIRST_BEND;
  
  /**
   * The parameter that places the port for the edge at the last bend or, if no bend is present,
   * the midpoint between source and target port.
   */
  @GraphML(name = "LastBend")
  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  public static final IPortLocationModelParameter LAST_BEND;

  /**
   * The singleton instance of this type.
   */
  @GraphML(name = "Instance")
  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  public static final BendAnchoredPortLocationModel INSTANCE = new BendAnchoredPortLocationModel();
  
  static {
    // Runs after INSTANCE is assigned because that field's initializer comes earlier in the text;
    // moving this block above it would call createFromSource on a null reference. FIRST_BEND
    // stores index 0 and LAST_BEND stores index -1.
    FIRST_BEND = INSTANCE.createFromSource(0);
    LAST_BEND = INSTANCE.createFromTarget(0);
  }

  /**
   * @see Specified by {@link IPortLocationModel#lookup(Class)}.
   */
  @Override
  public final <TLookup> TLookup lookup(Class<TLookup> type) {
    // The model offers no services through lookup; every requested type yields null.
    return null;
  }

  /**
   * Returns a port location model parameter that places a port on the <code>n</code>-th bend as determined from the
   * source port.
   * @param dist the index of the bend to place the port at.
   */
  public final IPortLocationModelParameter createFromSource(final int dist) {
    // The index is stored unchanged, so 0 means the first bend; an index past the end is clamped
    // only when the location is resolved.
    return new BendParameter(this, dist);
  }

  /**
   * Returns a port location model parameter that places a port on the <code>n</code>-th bend as determined from the
   * target port.
   * @param dist the index of the bend to place the port at.
   */
  public final IPortLocationModelParameter createFromTarget(final int dist) {
    // Encodes a target-based distance as a negative index so both directions fit in one int:
    // distance 0 becomes -1 (the last bend) and distance 2 becomes -3. For non-negative dist this
    // never collides with a source-based index, which is at least 0.
    return new BendParameter(this, -(1 + dist));
  }

  /**
   * Determines the nearest bend of the given owner that is around the given location and returns
   * a port location model parameter that will place a port at that bend.
   * If the given owner is not an edge or it has no bends,
   * this will return the parameter pointing at the first bend, i.e. the imaginary bend
   * at the edge's center.
   * 
   * @see Specified by {@link IPortLocationModel#createParameter(IPortOwner, PointD)}.
   */
  @Override
  public final IPortLocationModelParameter createParameter(final IPortOwner owner, final PointD location) {
    // Non-edge owners and edges without bends fall through to FIRST_BEND at the end.
    if (owner instanceof IEdge)  {
      IListEnumerable<IBend> bends = ((IEdge)owner).getBends();
      if (bends.size() > 0) {
        double best = Double.MAX_VALUE;
        int nearestIndex = 0;
        int index = 0;
        for (final IBend bend : bends) {
          // Squared distances are compared to avoid a square root, since the order is the same.
          // Because the test is strict, a tie keeps the earlier bend.
          final double dist = PointD.subtract(location, PointExtensions.toPointD(bend.getLocation())).getSquaredVectorLength();
          if (dist < best) {
            best = dist;
            nearestIndex = index;
          }
          ++index;
        }
        // The nearest index is expressed from whichever end is closer. With 5 bends, index 1
        // satisfies 1 < 5/2 = 2 and becomes createFromSource(1). Index 3 does not, so it becomes
        // createFromTarget(5 - 1 - 3 = 1) and is stored as -2.
        if (nearestIndex == 0) {
          return FIRST_BEND;
        } else if (nearestIndex == bends.size() - 1) {
          return LAST_BEND;
        } else if (nearestIndex < bends.size() / 2) {
          return createFromSource(nearestIndex);
        } else {
          return createFromTarget(bends.size() - 1 - nearestIndex);
        }
      } //else fall back
    } //else fall back
    return FIRST_BEND;
  }

  /**
   * @see Specified by {@link IPortLocationModel#getLocation(IPort, IPortLocationModelParameter)}.
   */
  @Override
  public final PointD getLocation(final IPort port, final IPortLocationModelParameter parameter) {
    // The parameter is cast without a check, so a parameter of another type throws
    // ClassCastException.
    BendParameter bp = (BendParameter)parameter; 
    IPortOwner owner = port.getOwner();
    IEdge edge = owner instanceof IEdge ? (IEdge) owner : null;
    if (edge != null) {
      IListEnumerable<IBend> bends = edge.getBends();
      // Reading the end ports' locations can lead back into this method for the same port, so the
      // set below records the ports in progress.
      if (bends.size() == 0) {
        // guard against cyclic location lookups for the same port
        if (visiting.get() == null) {
          visiting.set(new HashSet<>());
          visiting.get().add(port);
        }
        else if (visiting.get().contains(port)) {
          return PointD.getOrigin();
        }
        else {
          visiting.get().add(port);
        }
        try {
          PointD spl = PointExtensions.toPointD(edge.getSourcePort().getLocation());
          PointD tpl = PointExtensions.toPointD(edge.getTargetPort().getLocation());
          // Midpoint of the two end ports: ends at (0,0) and (100,40) put the port at (50,20).
          return PointD.times(PointD.add(spl, tpl), 0.5);
        } finally {
          if (visiting.get() != null) {
            visiting.get().remove(port);
            if (visiting.get().size() == 0) {
              visiting.set(null);
            }
          }
        }
      }
      // Clamps the stored index to the current bend list, which may have changed since the
      // parameter was made. With 3 bends, -1 resolves to 2, -5 resolves to max(0, -2) = 0, and 5
      // resolves to min(2, 5) = 2. For a negative index, size + idx is already at most size - 1,
      // so the cap under AbstractStyleRenderer.enabled gives the same result.
      int idx = bp.bendIndex;
      if (idx < 0) {
        idx = Math.max(0, bends.size() + idx);
        if (AbstractStyleRenderer.enabled) {
          idx = Math.min(bends.size() - 1, idx);
        }
      } else {
        idx = Math.min(bends.size() -1, idx);
      }
      return PointExtensions.toPointD(bends.getItem(idx).getLocation());
    }
    // Reached only when the owner is not an edge.
    return PointD.getOrigin();
  }

  /**
   * @see Specified by {@link IPortLocationModel#getContext(IPort, IPortLocationModelParameter)}.
   */
  @Override
  public final ILookup getContext(IPort port, IPortLocationModelParameter parameter) {
    // No extra context is offered for any port or parameter.
    return Lookups.EMPTY;
  }
    
  /**
   * A port location model parameter that places a port on the <code>n</code>-th bend as determined from either the
   * source or target port of an edge.
   */
  @TypeConverter(GenericConverter.class)
  @SingletonSerialization(BendAnchoredPortLocationModel.class)
  static final class BendParameter implements IPortLocationModelParameter, IMarkupExtensionFactory {
    /**
     * The index of the bend to place the port at. If the index is negative it is interpreted as the n-th bend
     * as determined from the target backward.
     */
    public final int bendIndex;
    /**
     * The port location model associated with this parameter.
     */
    private final IPortLocationModel model;

    /**
     * Creates a new parameter instance with the given bend index.
     */
    public BendParameter(IPortLocationModel model, int bendIndex) {
      this.model = model;
      // Stores the signed index as given; negative values come from the encoding in
      // createFromTarget.
      this.bendIndex = bendIndex;
    }

    /**
     * @see Specified by {@link IPortLocationModelParameter#supports(IPortOwner)}.
     */
    @Override
    public final boolean supports(IPortOwner owner) {
      // Only edges have bends, so only edge owners are accepted.
      return owner instanceof IEdge;
    }

    /**
     * @see Specified by {@link IPortLocationModelParameter#clone()}.
     */
    @Override
    public final BendParameter clone() {
      // Both fields are final, so the instance itself is shared instead of copied.
      return this;
    }

    /**
     * @see Specified by {@link IPortLocationModelParameter#getModel()}.
     */
    @Override
    public final IPortLocationModel getModel() {
      return model;
    }

    /**
     * Turns the signed index back into a distance and a from-source flag for markup. Index 2 gives
     * (2, true) and index -3 gives (2, false), which inverts createFromTarget.
     */
    @Override
    public final MarkupExtension createMarkupExtension(ITypeDescriptorContext context) {
      return new BendAnchoredParameterExtension(bendIndex < 0 ? -(bendIndex) - 1 : bendIndex, bendIndex >= 0);
    }
  }


}
