package com.syvoto.yfiles.view;

import com.syvoto.yfiles.utils.Obfuscation;

import java.util.ArrayList;

/**
 * Provides predefined DashStyle instances.
 */
@Obfuscation(stripAfterObfuscation = false, exclude = true, applyToMembers = true)
final class DashStyles {
  private static DashStyle _solid;
  private static DashStyle _dash;
  private static DashStyle _dashDot;
  private static DashStyle _dashDotDot;
  private static DashStyle _dot;

  /**
   * No instances; the class exists only for its static accessors.
   */
  private DashStyles() {
  }


  /**
   * Gets a default dash dot style using 2 on, 2 off, 0 on, 2 off.
   */
  static final DashStyle getDashDot() {
    // Created on first use without locking, so two threads calling at once could each build a
    // separate instance.
    if (_dashDot == null) {
      // An offset of 1.0 starts the pattern partway into the first 2.0 dash.
      _dashDot = new DashStyle(new double[]{2.0, 2.0, 0.0, 2.0}, 1.0);
      _dashDot.freeze();
    }
    return _dashDot;
  }

  /**
   * Gets a default dash dot dot style using 2 on, 2 off, 0 on, 2 off, 0 on, 2 off
   */
  static final DashStyle getDashDotDot() {
    if (_dashDotDot == null) {
      _dashDotDot = new DashStyle(new double[]{2.0, 2.0, 0.0, 2.0, 0.0, 2.0}, 1.0);
      _dashDotDot.freeze();
    }
    return _dashDotDot;
  }

  /**
   * Gets a default dot style using 0 on, 2 off.
   */
  static final DashStyle getDot() {
    if (_dot == null) {
      // Dashes of length 0 are drawn as dots only if the stroke's line cap gives them size.
      _dot = new DashStyle(new double[]{0.0, 2.0}, 0.0);
      _dot.freeze();
    }
    return _dot;
  }

  /**
   * Gets a default dash style using 2 on, 2 off.
   */
  static final DashStyle getDash() {
    if (_dash == null) {
      _dash = new DashStyle(new double[]{2.0, 2.0}, 1.0);
      _dash.freeze();
    }
    return _dash;
  }

  /**
   * Gets a default solid dash style without dashes.
   */
  static final DashStyle getSolid() {
    if (_solid == null) {
      _solid = new DashStyle();
      // Repeats the empty list the constructor already set; this has to happen before freeze,
      // because afterwards the setter throws.
      _solid.setDashes(new ArrayList<>());
      _solid.freeze();
    }
    return _solid;
  }
}
