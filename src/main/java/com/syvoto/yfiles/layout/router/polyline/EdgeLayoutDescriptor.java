/*
 * Holds the mutable route settings for one edge, which EdgeRouter looks up per edge under its
 * descriptor key, falling back to its single default descriptor shared by all edges without their
 * own. Setters store values unchecked, so changing a shared descriptor affects every edge that
 * uses it.
 */
package com.syvoto.yfiles.layout.router.polyline;

import com.syvoto.yfiles.layout.router.MonotonicPathRestriction;

/**
 * The settings of the {@link EdgeRouter} for the route of one edge: distances, segment lengths, the
 * monotonic path restriction and the penalties of the path search.
 */
public class EdgeLayoutDescriptor {
  private double minimumEdgeToEdgeDistance = 3;
  private double minimumNodeCornerDistance = 3;
  private double minimumFirstSegmentLength = 5;
  private double minimumLastSegmentLength = 10;
  private MonotonicPathRestriction monotonicPathRestriction = MonotonicPathRestriction.NONE;
  /**
   * Each descriptor starts with its own settings object; getPenaltySettings hands out that
   * instance itself, so edits made through it change this descriptor's penalties.
   */
  private PenaltySettings penaltySettings = new PenaltySettings();

  public double getMinimumEdgeToEdgeDistance() {
    return minimumEdgeToEdgeDistance;
  }

  public void setMinimumEdgeToEdgeDistance(double minimumEdgeToEdgeDistance) {
    this.minimumEdgeToEdgeDistance = minimumEdgeToEdgeDistance;
  }

  /**
   * Returns the minimum distance this edge keeps to other edges; the same as
   * {@link #getMinimumEdgeToEdgeDistance()}.
   */
  public double getMinimalEdgeToEdgeDistance() {
    // Delegates to the getter rather than reading the field, so a subclass overriding
    // getMinimumEdgeToEdgeDistance changes both results.
    return getMinimumEdgeToEdgeDistance();
  }

  public double getMinimumNodeCornerDistance() {
    return minimumNodeCornerDistance;
  }

  public void setMinimumNodeCornerDistance(double minimumNodeCornerDistance) {
    this.minimumNodeCornerDistance = minimumNodeCornerDistance;
  }

  public double getMinimumFirstSegmentLength() {
    return minimumFirstSegmentLength;
  }

  public void setMinimumFirstSegmentLength(double minimumFirstSegmentLength) {
    this.minimumFirstSegmentLength = minimumFirstSegmentLength;
  }

  public double getMinimumLastSegmentLength() {
    return minimumLastSegmentLength;
  }

  public void setMinimumLastSegmentLength(double minimumLastSegmentLength) {
    this.minimumLastSegmentLength = minimumLastSegmentLength;
  }

  public MonotonicPathRestriction getMonotonicPathRestriction() {
    return monotonicPathRestriction;
  }

  public void setMonotonicPathRestriction(MonotonicPathRestriction monotonicPathRestriction) {
    this.monotonicPathRestriction = monotonicPathRestriction;
  }

  public PenaltySettings getPenaltySettings() {
    return penaltySettings;
  }

  /**
   * Stores the value as given, null included, with no check or copy.
   */
  public void setPenaltySettings(PenaltySettings value) {
    this.penaltySettings = value;
  }
}
