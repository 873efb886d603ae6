package com.syvoto.yfiles.view;

import com.syvoto.yfiles.graphml.DashStyleValueSerializer;
import com.syvoto.yfiles.graphml.GraphML;
import com.syvoto.yfiles.utils.Obfuscation;

import java.util.ArrayList;
import java.util.List;

/**
 * Defines the style for a dashed line.
 *
 * To specify a dashed line the DashStyle is used with the attributes Dashes which specifies the
 * dash pattern and Offset which specifies at which distance from the start point to begin the
 * pattern.
 */
@GraphML(valueSerializer = DashStyleValueSerializer.class, singletonContainers = DashStyle.class)
@Obfuscation(stripAfterObfuscation = false, exclude = true, applyToMembers = false)
public class DashStyle extends Freezable {
  private List<Double> dashes;
  private double offset;

  /**
   * Initializes a new instance of the DashStyle class.
   */
  public DashStyle(double[] dashes, double offset) {
    // The offset is set even when dashes is null, and in that case the dash list stays null
    // instead of becoming empty.
    setOffset(offset);
    if (dashes != null) {
      List<Double> list = new ArrayList<>();
      // Copies the values into a new list, so later writes to the caller's array do not change
      // this style.
      for (double v : dashes) {
        list.add(v);
      }
      setDashes(list);
    }

  }

  /**
   * Initializes a new instance of the DashStyle class
   */
  public DashStyle() {
    // Starts with an empty list, which the solid style also uses, so empty means no dashes.
    setDashes(new ArrayList<>());
  }

  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  public final List<Double> getDashes() {
    return dashes;
  }

  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  public final void setDashes(List<Double> dashes) {
    // Throws once the style is frozen; the shared predefined styles are frozen, so this setter
    // cannot change them.
    this.checkMutability();
    // The list is kept by reference, so a caller can still change its contents afterwards without
    // going through the mutability check.
    this.dashes = dashes;
  }

  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  public final double getOffset() {
    return offset;
  }

  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  public final void setOffset(double offset) {
    this.checkMutability();
    this.offset = offset;
  }

  /**
   * Gets a default dash style using 2 on, 2 off.
   */
  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  public static DashStyle getDash() {
    return DashStyles.getDash();
  }

  /**
   * Gets a default dash dot style using 2 on, 2 off, 0 on, 2 off.
   */
  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  public static DashStyle getDashDot() {
    return DashStyles.getDashDot();
  }

  /**
   * Gets a default dash dot dot style using 2 on, 2 off, 0 on, 2 off, 0 on, 2 off
   */
  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  public static DashStyle getDashDotDot() {
    return DashStyles.getDashDotDot();
  }

  /**
   * Gets a default dot style using 0 on, 2 off.
   */
  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  public static DashStyle getDot() {
    return DashStyles.getDot();
  }

  /**
   * Gets a default solid dash style without dashes.
   */
  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  public static DashStyle getSolid() {
    return DashStyles.getSolid();
  }

  /**
   * Only calls the inherited check, giving no behaviour of its own.
   */
  @Override
  public boolean isFrozen() {
    return super.isFrozen();
  }

}
