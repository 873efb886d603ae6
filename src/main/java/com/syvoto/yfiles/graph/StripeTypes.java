package com.syvoto.yfiles.graph;

import com.syvoto.yfiles.utils.FlagsEnum;

/**
 * Bit flags for the kinds of stripes of a table: rows and columns.
 */
public final class StripeTypes extends FlagsEnum<StripeTypes> {
   public static final StripeTypes NONE = new StripeTypes(0, "NONE");
   public static final StripeTypes ROW = new StripeTypes(1, "ROW");
   public static final StripeTypes COLUMN = new StripeTypes(2, "COLUMN");

   private static final StripeTypes[] allItems = new StripeTypes[]{NONE, ROW, COLUMN};

   private StripeTypes(int ordinal, String name) {
      super(ordinal, name);
   }

   @Override
   protected final StripeTypes[] getItems() {
      return allItems;
   }

   @Override
   protected final StripeTypes fromOrdinalImpl(int ordinal) {
      return fromOrdinal(ordinal);
   }

   /**
    * Returns the shared constant for each single mask.
    */
   public static final StripeTypes fromOrdinal(int ordinal) {
      switch(ordinal) {
      case 0:
         return NONE;
      case 1:
         return ROW;
      case 2:
         return COLUMN;
      // A combined mask, such as 3 (ROW | COLUMN), gets an unnamed instance.
      default:
         return new StripeTypes(ordinal, null);
      }
   }
}
