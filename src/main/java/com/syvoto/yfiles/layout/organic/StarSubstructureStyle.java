/*
 * Enumerates the star substructure styles, each with an integer code. The codes are not
 * consecutive (0, then 3 to 5), so for every style but NONE the value field differs from the Java
 * ordinal. fromOrdinal searches values() for a matching code and throws IllegalArgumentException
 * otherwise, so a code such as 1 or 2 is rejected.
 */
package com.syvoto.yfiles.layout.organic;

/**
 * Represents the available styles for star substructures.
 */

public enum StarSubstructureStyle
{
      /**
       * Specifies that star substructures are not handled in a special way.
       */
      NONE(0),

      /**
       * Specifies a radial placement of the star substructure around its center node.
       */
      RADIAL(3),
      
      /**
       * Specifies a radial placement of the star substructure around its center node in which
       * different substructures are kept separated.
       */
      SEPARATED_RADIAL(4),
      
      /**
       * Specifies a circular placement of the star substructure around its center node.
       */
      CIRCULAR(5);

      private final int value;

      StarSubstructureStyle(int value) {
        this.value = value;
      }

      public int value() {
        return value;
      }

      public static final StarSubstructureStyle fromOrdinal(int value) {
        for (StarSubstructureStyle ms : StarSubstructureStyle.values()) {
          if (value == ms.value) {
            return ms;
          }
        }
        throw new IllegalArgumentException("Enum has no value " + value);
      }
    }
