package com.syvoto.yfiles.graph.portlocationmodels;

import com.syvoto.yfiles.geometry.PointD;
import com.syvoto.yfiles.geometry.PointExtensions;
import com.syvoto.yfiles.graph.GraphExtensions;
import com.syvoto.yfiles.graph.IBend;
import com.syvoto.yfiles.graph.IEdge;
import com.syvoto.yfiles.graph.ILookup;
import com.syvoto.yfiles.graph.IPort;
import com.syvoto.yfiles.graph.IPortOwner;
import com.syvoto.yfiles.graphml.GraphML;
import com.syvoto.yfiles.utils.HashSet;
import com.syvoto.yfiles.utils.IListEnumerable;
import com.syvoto.yfiles.utils.Obfuscation;

/**
 * A port location model that places ports on an edge at a ratio along one of its segments.
 * Only edges are supported as port owners.
 * Non-negative segment indices count from the source side, negative indices count from the
 * target side, i.e. <code>-1</code> denotes the last segment.
 * Indices out of range are clamped to the first or the last segment.
 */
@GraphML(name = "SegmentRatioPortLocationModel", singletonContainers = {})
@Obfuscation(stripAfterObfuscation = false, exclude = true, applyToMembers = false)
public final class SegmentRatioPortLocationModel implements IPortLocationModel
{
  /**
   * A shared instance of <code>SegmentRatioPortLocationModel</code>.
   */
  @GraphML(name = "Instance")
  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  public static final SegmentRatioPortLocationModel INSTANCE = new SegmentRatioPortLocationModel();

  // Ports whose location is being computed, used to detect re-entry; null whenever no computation
  // is in progress.
  private static HashSet<IPort> activePorts;

  /**
   * Gets the actual coordinates for the current parameter.
   * @param owner The owner.
   * @param parameter The parameter.
   * @return Returns the actual coordinates represented by the parameter.
   *
   * @see com.syvoto.yfiles.graph.portlocationmodels.SegmentRatioPortLocationModel.SegmentRatioParameter
   */
  public PointD getLocation(IPort owner, IPortLocationModelParameter parameter)
  {
    SegmentRatioParameter ratioParameter = (SegmentRatioParameter) parameter;
    // Ports not owned by an edge fall through to the origin.
    IEdge edge = owner.getOwner() instanceof IEdge ? (IEdge) owner.getOwner() : null;
    if (edge != null) {
      IListEnumerable<IBend> bends = edge.getBends();

      // guard against recursive evaluation for the same port
      if (activePorts == null) {
        activePorts = new HashSet<IPort>();
        activePorts.add(owner);
      } else if (activePorts.contains(owner)) {
        // Re-entry for the same port, e.g. when an end port's location depends on this port,
        // yields the origin instead of recursing endlessly.
        return PointD.ORIGIN;
      } else {
        activePorts.add(owner);
      }

      try {

        int index = ratioParameter.index;
        int segmentCount = bends.size() + 1;
        if (index < 0) {
          // Negative indices count from the target end: with 3 segments, -1 becomes 2, and -5
          // clamps to 0.
          index = Math.max(0, segmentCount + index);
        } else {
          // Indices past the end clamp to the last segment: with 3 segments, 7 becomes 2.
          index = Math.min(segmentCount - 1, index);
        }

        // Segment i runs from bend i-1 to bend i, with the source port before the first bend and
        // the target port after the last.
        PointD startLocation = index == 0
            ? GraphExtensions.getLocation(edge.getSourcePort())
            : PointExtensions.toPointD(bends.getItem(index - 1).getLocation());
        PointD endLocation = index == bends.size() ? GraphExtensions.getLocation(edge.getTargetPort()) : PointExtensions.toPointD(bends.getItem(index).getLocation());
        // Linear interpolation; ratio 0 is the segment start, 1 its end, and values outside 0..1
        // extrapolate along the segment line.
        return PointD.add(startLocation, PointD.times(ratioParameter.ratio, PointD.subtract(endLocation, startLocation)));
      }
      finally {
        // Resetting to null once the set is empty keeps the set from outliving the outermost call.
        if (activePorts != null) {
          activePorts.remove(owner);
          if (activePorts.size() == 0) {
            activePorts = null;
          }
        }
      }
    }
    return PointD.ORIGIN;
  }

  /**
   * {@inheritDoc}
   */
  public IPortLocationModelParameter createParameter(IPortOwner owner, PointD location) {
    if (owner instanceof IEdge) {
      IEdge edge = (IEdge) owner;
      IListEnumerable<IBend> bends = edge.getBends();
      // Polyline points: source, then each bend in order, then target; n bends give n+1 segments.
      PointD[] points = new PointD[bends.size() + 2];
      points[0] = GraphExtensions.getLocation(edge.getSourcePort());
      points[points.length - 1] = GraphExtensions.getLocation(edge.getTargetPort());
      for (int i = 0; i < bends.size(); i++) {
        points[i + 1] = PointExtensions.toPointD(bends.getItem(i).getLocation());
      }

      double minimalDistance = Double.MAX_VALUE;
      int minimalDistanceIndex = 0;

      //lets find the closest segment first
      for (int i = 0; i < points.length - 1; ++i) {
        double d = location.distanceToSegment(points[i], points[i + 1]);
        // Strict comparison keeps the first segment on ties.
        if (d < minimalDistance) {
          minimalDistance = d;
          minimalDistanceIndex = i;
        }
      }

      //let's translate the projected location to a ratio
      PointD projection = location.getProjectionOnSegment(points[minimalDistanceIndex], points[minimalDistanceIndex + 1]);
      double len = PointD.subtract(points[minimalDistanceIndex + 1], points[minimalDistanceIndex]).getVectorLength();

      if (len > 0) {
        double ratio = PointD.subtract(projection, points[minimalDistanceIndex]).getVectorLength()/len;
        // Segments past the middle are stored as negative indices counted from the target: with 3
        // bends, segment 2 becomes -2.
        if (minimalDistanceIndex > bends.size()/2) {
          minimalDistanceIndex -= bends.size() + 1;
        }
        // On a bendless edge a ratio past the middle is stored as segment -1, which still resolves
        // to the only segment.
        if (minimalDistanceIndex == 0 && ratio > 0.5 && bends.size() == 0) {
          minimalDistanceIndex = -1;
        }
        return createFromSource(ratio, minimalDistanceIndex);
      } else {
        // A zero-length segment has no direction, so the midpoint ratio 0.5 is used with the same
        // index mapping.
        if (minimalDistanceIndex > bends.size()/2) {
          minimalDistanceIndex -= bends.size() + 1;
        }
        return createFromSource(0.5, minimalDistanceIndex);
      }
    } else {
      // Non-edge owners get a default parameter for segment 0 at ratio 0.
      return createFromSource(0, 0);
    }
  }

  /**
   * Creates a parameter for the segment with the given index, counted from the source side.
   *
   * @param ratio The ratio along the segment, measured from the segment's source side end
   * @param segment The segment index; negative values count from the target side
   * @return The parameter that specifies the location of the associated port.
   */
  public IPortLocationModelParameter createFromSource(double ratio, int segment)
  {
    return new SegmentRatioParameter(this, ratio, segment);
  }

  /**
   * Creates a parameter for the segment with the given index, counted from the target side,
   * i.e. <code>0</code> denotes the last segment.
   *
   * @param ratio The ratio along the segment, measured from the segment's source side end
   * @param segment The segment index counted from the target side
   * @return The parameter that specifies the location of the associated port.
   */
  public IPortLocationModelParameter createFromTarget(double ratio, int segment)
  {
    // Maps target-side index 0 to -1, 1 to -2, and so on, the form getLocation reads as counted
    // from the target.
    return new SegmentRatioParameter(this, ratio, -1 - segment);
  }

  /**
   * Lookup operation.
   * @param type Service type to look for.
   * @return Always <code>null</code>.
   */
  public <TLookup> TLookup lookup(Class<TLookup> type) {
    return null;
  }

  public ILookup getContext(IPort port, IPortLocationModelParameter parameter) {
    return ILookup.EMPTY;
  }

  /**
   * Immutable parameter that holds the model, the ratio along a segment and the segment index.
   */
  @GraphML(markupExtensionConverter = SegmentRatioConverter.class)
  static final class SegmentRatioParameter implements IPortLocationModelParameter
  {
    private final IPortLocationModel model;
    final double ratio;
    final int index;

    /**
     * Initializes a new instance of the {@link SegmentRatioPortLocationModel.SegmentRatioParameter} class.
     * @param model The model that supports this parameter
     * @param ratio The ratio along the segment
     * @param index The index of the segment
     */
    public SegmentRatioParameter(IPortLocationModel model, double ratio, int index) {
      this.model = model;
      this.ratio = ratio;
      this.index = index;
    }

    /**
     * Returns the same reference as the parameter is immutable.
     * 
     * @return The same reference.
     */
    public SegmentRatioParameter clone() {
      return this;
    }

    public IPortLocationModel getModel() {
      return model;
    }

    /**
     * Determines whether the given port owner is supported; only edges are.
     *
     * @param forPortOwner The port owner.
     * @return A flag indicating whether the parameter supports the port owner.
     */
    public boolean supports(IPortOwner forPortOwner) {
      // Only edges are supported; getLocation returns the origin for any other owner.
      return forPortOwner instanceof IEdge;
    }
  }
}
