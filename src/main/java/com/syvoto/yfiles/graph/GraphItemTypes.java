/*
 * Bit-flag item kinds for graph elements. The six single-bit values (NODE 1, EDGE 2, NODE_LABEL 4,
 * EDGE_LABEL 8, PORT 16, BEND 32) combine into the composites LABEL, LABEL_OWNER and ALL.
 * fromOrdinal maps masks back to the shared constants, and fromName matches names
 * case-insensitively. The instance and static helpers classify model items by delegating to
 * GraphItemTypeSupport.
 */
package com.syvoto.yfiles.graph;

import com.syvoto.yfiles.utils.FlagsEnum;
import com.syvoto.yfiles.utils.Obfuscation;

@Obfuscation(
   stripAfterObfuscation = false,
   exclude = true,
   applyToMembers = false
)
public final class GraphItemTypes extends FlagsEnum<GraphItemTypes> {
   @Obfuscation(
      exclude = true,
      stripAfterObfuscation = false
   )
   public static final GraphItemTypes NODE = new GraphItemTypes(1, "NODE");
   @Obfuscation(
      exclude = true,
      stripAfterObfuscation = false
   )
   public static final GraphItemTypes EDGE = new GraphItemTypes(2, "EDGE");
   @Obfuscation(
      exclude = true,
      stripAfterObfuscation = false
   )
   public static final GraphItemTypes NODE_LABEL = new GraphItemTypes(4, "NODE_LABEL");
   @Obfuscation(
      exclude = true,
      stripAfterObfuscation = false
   )
   public static final GraphItemTypes EDGE_LABEL = new GraphItemTypes(8, "EDGE_LABEL");
   @Obfuscation(
      exclude = true,
      stripAfterObfuscation = false
   )
   public static final GraphItemTypes PORT = new GraphItemTypes(16, "PORT");
   /**
    * LABEL is 12, which is NODE_LABEL (4) | EDGE_LABEL (8), so it covers both label kinds.
    */
   @Obfuscation(
      exclude = true,
      stripAfterObfuscation = false
   )
   public static final GraphItemTypes LABEL = new GraphItemTypes(12, "LABEL");
   /**
    * LABEL_OWNER is 3, which is NODE (1) | EDGE (2), the two kinds that can own labels here.
    */
   @Obfuscation(
      exclude = true,
      stripAfterObfuscation = false
   )
   public static final GraphItemTypes LABEL_OWNER = new GraphItemTypes(3, "LABEL_OWNER");
   @Obfuscation(
      exclude = true,
      stripAfterObfuscation = false
   )
   public static final GraphItemTypes BEND = new GraphItemTypes(32, "BEND");
   /**
    * ALL is 63, which is 1+2+4+8+16+32, every single-bit type set.
    */
   @Obfuscation(
      exclude = true,
      stripAfterObfuscation = false
   )
   public static final GraphItemTypes ALL = new GraphItemTypes(63, "ALL");
   /**
    * NONE is 0, the empty mask with no bits set.
    */
   @Obfuscation(
      exclude = true,
      stripAfterObfuscation = false
   )
   public static final GraphItemTypes NONE = new GraphItemTypes(0, "NONE");
   /**
    * Lists every named constant, composites included. fromName searches it in this order, and
    * getItems returns this same array rather than a copy.
    */
   private static final GraphItemTypes[] allItems = new GraphItemTypes[]{NODE, EDGE, NODE_LABEL, EDGE_LABEL, PORT, LABEL, LABEL_OWNER, BEND, ALL, NONE};

   @Override
   protected final GraphItemTypes[] getItems() {
      return allItems;
   }

   private GraphItemTypes(int ordinal, String name) {
      super(ordinal, name);
   }

   @Override
   protected final GraphItemTypes fromOrdinalImpl(int ordinal) {
      return fromOrdinal(ordinal);
   }

   /**
    * Returns the shared constant for each predefined mask. For example, 12 yields LABEL and 3
    * yields LABEL_OWNER.
    */
   public static final GraphItemTypes fromOrdinal(int ordinal) {
      switch(ordinal) {
      case 0:
         return NONE;
      case 1:
         return NODE;
      case 2:
         return EDGE;
      case 3:
         return LABEL_OWNER;
      case 4:
         return NODE_LABEL;
      case 8:
         return EDGE_LABEL;
      case 12:
         return LABEL;
      case 16:
         return PORT;
      case 32:
         return BEND;
      case 63:
         return ALL;
      // Any other mask, such as 5 (NODE | NODE_LABEL), gets a fresh unnamed instance on each call,
      // so two results for the same mask are not the same object.
      default:
         return new GraphItemTypes(ordinal, null);
      }
   }

   /**
    * Returns the first predefined constant whose toString matches name ignoring case, or null when
    * none match.
    */
   public static final GraphItemTypes fromName(String name) {
      boolean abort = LookupExtensions.traceEnabled;
      GraphItemTypes[] items = allItems;
      int length = items.length;
      int index = 0;
      while(index < length) {
         GraphItemTypes value = items[index];
         // compareToIgnoreCase is called with name, so a null name throws NullPointerException.
         if(value.toString().compareToIgnoreCase(name) == 0) {
            return value;
         }

         ++index;
         if(abort) {
            break;
         }
      }

      return null;
   }

   /**
    * The ordinal is the bit mask itself. For example, LABEL returns 12.
    */
   public int value() {
      return this.ordinal();
   }

   /**
    * This method and the rest below delegate to GraphItemTypeSupport, so classification and
    * containment rules come from that class.
    */
   public static GraphItemTypes getItemType(IModelItem item) {
      return GraphItemTypeSupport.getItemType(item);
   }

   public boolean is(IModelItem item) {
      return GraphItemTypeSupport.is(this, item);
   }

   public boolean contains(Iterable<IModelItem> items) {
      return GraphItemTypeSupport.contains(this, items);
   }

   public boolean notContains(Iterable<IModelItem> items) {
      return GraphItemTypeSupport.notContains(this, items);
   }

   public static GraphItemTypes getItemTypes(Iterable<IModelItem> items) {
      return GraphItemTypeSupport.getItemTypes(items);
   }
}
