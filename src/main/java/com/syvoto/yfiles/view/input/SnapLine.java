/*
 * Describes one snap line by its snap type, resource key, coordinates, tag and weight, all fixed
 * at construction, plus a start and end point that can be replaced later. The constructor fills
 * every field and the getters return the stored objects as they are. The class also defines public
 * resource keys, each built from this class and a name.
 */
package com.syvoto.yfiles.view.input;

import com.syvoto.yfiles.geometry.PointD;
import com.syvoto.yfiles.utils.Obfuscation;
import com.syvoto.yfiles.view.ResourceKey;

@Obfuscation(exclude = true, stripAfterObfuscation = false, applyToMembers = false)
public class SnapLine {
  /**
   * Flag combination from SnapLineSnapTypes, either a single side such as LEFT or a combined value
   * such as VERTICAL.
   */
  private final SnapLineSnapTypes snapType;
  
  /**
   * The reference is kept as passed, and getCoordinates returns that same object.
   */
  private final PointD coordinates;
  
  private final Object tag;
  
  /**
   * Fixed at construction; this class neither interprets nor range-checks it.
   */
  private final double weight;
  
  /**
   * Set by the creator and not checked against the constants below, so any ResourceKey is
   * accepted, null included.
   */
  private final ResourceKey resourceKey;
  
  /**
   * Each key below pairs this class with a name; it is created once when the class loads and
   * shared by every instance.
   */
  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  public static final ResourceKey SNAP_LINE_FIXED_LINE_KEY = new ResourceKey(SnapLine.class, "SnapLineFixedLineKey");
  
  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  public static final ResourceKey SNAP_LINE_EDGE_SEGMENT_KEY = new ResourceKey(SnapLine.class, ResourceKeyNames.EDGE_SEGMENT);
  
  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  public static final ResourceKey GRID_LINE_FIXED_LINE_KEY = new ResourceKey(SnapLine.class, "GridLineFixedLineKey");
  
  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  public static final ResourceKey SNAP_LINE_VARIABLE_LINE_KEY = new ResourceKey(SnapLine.class, "SnapLineVariableLineKey");
  
  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  public static final ResourceKey SNAP_LINE_BLANK_VARIABLE_LINE_KEY = new ResourceKey(SnapLine.class, "SnapLineBlankVariableLineKey");
  
  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  public static final ResourceKey SNAP_LINE_EXTENDED_VARIABLE_LINE_KEY = new ResourceKey(SnapLine.class, "SnapLineExtendedVariableLineKey");
  
  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  public static final ResourceKey SNAP_LINE_FIXED_DISTANCE_KEY = new ResourceKey(SnapLine.class, "SnapLineFixedDistanceKey");
  
  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  public static final ResourceKey SNAP_LINE_CENTER_BETWEEN_BOUNDS_KEY = new ResourceKey(SnapLine.class, "SnapLineCenterBetweenBoundsKey");
  
  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  public static final ResourceKey SNAP_LINE_CENTER_BETWEEN_CENTERS_KEY = new ResourceKey(SnapLine.class, "SnapLineCenterBetweenCentersKey");
  
  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  public static final ResourceKey SNAP_LINE_EQUAL_DISTANCE_BETWEEN_BOUNDS_KEY = new ResourceKey(SnapLine.class, "SnapLineEqualDistanceBetweenBoundsKey");
  
  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  public static final ResourceKey SNAP_LINE_EQUAL_DISTANCE_BETWEEN_CENTERS_KEY = new ResourceKey(SnapLine.class, "SnapLineEqualDistanceBetweenCentersKey");
  
  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  public static final ResourceKey SNAP_LINE_EQUAL_WIDTH_KEY = new ResourceKey(SnapLine.class, "SnapLineEqualWidthKey");
  
  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  public static final ResourceKey SNAP_LINE_EQUAL_HEIGHT_KEY = new ResourceKey(SnapLine.class, "SnapLineEqualHeightKey");
  
  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  public static final ResourceKey SNAP_TO_GRID_KEY = new ResourceKey(SnapLine.class, "SnapToGridKey");
  
  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  public static final ResourceKey SNAP_LINE_PEN_KEY = new ResourceKey(SnapLine.class, "SnapLinePenKey");
  
  /**
   * Start and end points; unlike the other fields these stay writable through setFrom and setTo.
   */
  private PointD from;
  
  private PointD to;
  
  public SnapLine(SnapLineSnapTypes snapType, ResourceKey resourceKey, PointD coordinates, PointD from, PointD to, Object tag, double weight) {
    // These placeholders are overwritten by setTo and setFrom below, so after construction from
    // and to hold exactly the passed arguments, null included.
    this.from = new PointD();
    this.to = new PointD();
    this.snapType = snapType;
    this.resourceKey = resourceKey;
    this.coordinates = coordinates;
    this.tag = tag;
    // The setters store the reference without copying, and calling to before from changes nothing,
    // since each setter writes only its own field.
    setTo(to);
    setFrom(from);
    this.weight = weight;
  }
  
  public final SnapLineSnapTypes getSnapType() {
    return this.snapType;
  }
  
  public final PointD getCoordinates() {
    return this.coordinates;
  }
  
  public final Object getTag() {
    return this.tag;
  }
  
  public final double getWeight() {
    return this.weight;
  }
  
  public final PointD getFrom() {
    return this.from;
  }
  
  /**
   * No validation: any point, or null, replaces the start point.
   */
  public final void setFrom(PointD value) {
    this.from = value;
  }
  
  public final PointD getTo() {
    return this.to;
  }
  
  public final void setTo(PointD value) {
    this.to = value;
  }
  
  public final ResourceKey getResourceKey() {
    return this.resourceKey;
  }
}
