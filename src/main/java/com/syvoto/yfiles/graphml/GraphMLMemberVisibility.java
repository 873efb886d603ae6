package com.syvoto.yfiles.graphml;

import com.syvoto.yfiles.utils.Obfuscation;

/**
 * Defines how a member is written to GraphML.
 */
@Obfuscation(stripAfterObfuscation = false, exclude = true, applyToMembers = false)
public enum GraphMLMemberVisibility {
  /**
   * The member is written as a property of its owner.
   */
  @Obfuscation(stripAfterObfuscation = false, exclude = true) VISIBLE,

  /**
   * The content of the member is written, not the member itself.
   */
  @Obfuscation(stripAfterObfuscation = false, exclude = true) CONTENT
}
