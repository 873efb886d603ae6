/*
 * Enumerates positions along an edge, and ties each one to a distinct power-of-two int that
 * value() exposes and fromOrdinal maps back to a constant.
 */
package com.syvoto.yfiles.graph.labelmodels;

import com.syvoto.yfiles.graphml.GraphML;
import com.syvoto.yfiles.utils.Obfuscation;

@Obfuscation(stripAfterObfuscation = false, exclude = true, applyToMembers = false)
@GraphML(name = "PlaceAlongEdge")
public enum PlaceAlongEdge {
  @GraphML(name = "AtSource")
  @Obfuscation(exclude = true, stripAfterObfuscation = false)
  AT_SOURCE(1),
  @GraphML(name = "AtTarget")
  @Obfuscation(exclude = true, stripAfterObfuscation = false)
  AT_TARGET(2),
  @GraphML(name = "AtCenter")
  @Obfuscation(exclude = true, stripAfterObfuscation = false)
  AT_CENTER(4);

  /**
   * This number is fixed per constant. The values 1, 2 and 4 share no bits.
   */
  private final int value;

  private PlaceAlongEdge(int value) {
    this.value = value;
  }

  /**
   * Returns the int value that represents this element.
   */
  public int value() {
    return value;
  }

  /**
   * Searches by the assigned int, not the Java ordinal. fromOrdinal(4) yields AT_CENTER, while 0,
   * 3 or any other unassigned number ends in IllegalArgumentException.
   */
  public static final PlaceAlongEdge fromOrdinal(int value) {
    PlaceAlongEdge[] enumValues = values();
    for (PlaceAlongEdge e : enumValues) {
      try {
        if (value == e.value) {
          return e;
        }
      } catch (IllegalArgumentException ex) {
        throw ex;
      }
    }

    throw new IllegalArgumentException("Enum has no value " + value);
  }
}
