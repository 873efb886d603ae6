package com.syvoto.yfiles.graphml;

import com.syvoto.yfiles.utils.Obfuscation;

/**
 * Defines whether values may be shared by reference in GraphML.
 */
@Obfuscation(stripAfterObfuscation = false, exclude = true, applyToMembers = false)
public enum GraphMLSharingPolicy {
  /**
   * The writer decides whether the value is shared.
   */
  @Obfuscation(stripAfterObfuscation = false, exclude = true) AUTO,

  /**
   * The value is never shared; each use is written on its own.
   */
  @Obfuscation(stripAfterObfuscation = false, exclude = true) NEVER,

  /**
   * The value is always written once and referenced wherever it is used.
   */
  @Obfuscation(stripAfterObfuscation = false, exclude = true) ALWAYS
}
