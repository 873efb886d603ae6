/*
 * Declares shared routed commands for graph editing as static final constants. Each is created
 * once by GraphResources.newRoutedCommand from a name key and GraphCommands.class as owner. Two
 * are initialized at their declaration and the rest in the static block. Java runs both in textual
 * order during class initialization, so every constant is set before outside code can read it.
 */
package com.syvoto.yfiles.input;

import com.syvoto.util.annotation.Obfuscation;
import com.syvoto.yfiles.i18n.GraphResources;
import com.syvoto.yfiles.system.Command;

/**
 * Commonly used <seealso cref="com.syvoto.yfiles.system.ICommand">ICommands</seealso> that relate to {@link
 * IGraph graph} objects.
 */
@Obfuscation(
   stripAfterObfuscation = false,
   exclude = true
)
public final class GraphCommands {
   /**
    * Created inline with key "SelectItem", so it already exists when the static block below
    * starts.
    */
   @Obfuscation(
      stripAfterObfuscation = false,
      exclude = true
   )
   public static final Command SELECT_ITEM_COMMAND = GraphResources.newRoutedCommand("SelectItem", GraphCommands.class);
   /**
    * Blank final: Java requires the static block to assign it exactly once, which it does with key
    * "ToggleItemSelection".
    */
   @Obfuscation(
      stripAfterObfuscation = false,
      exclude = true
   )
   public static final Command TOGGLE_ITEM_SELECTION_COMMAND;
   /**
    * Second inline constant, keyed "DeselectItem"; like SELECT_ITEM_COMMAND it is set before the
    * static block runs.
    */
   @Obfuscation(
      stripAfterObfuscation = false,
      exclude = true
   )
   public static final Command DESELECT_ITEM_COMMAND = GraphResources.newRoutedCommand("DeselectItem", GraphCommands.class);
   /**
    * Assigned in the static block with key "EditLabel", which is the first assignment there.
    */
   @Obfuscation(
      stripAfterObfuscation = false,
      exclude = true
   )
   public static final Command EDIT_LABEL_COMMAND;
   @Obfuscation(
      stripAfterObfuscation = false,
      exclude = true
   )
   public static final Command ADD_LABEL_COMMAND;
   @Obfuscation(
      stripAfterObfuscation = false,
      exclude = true
   )
   public static final Command GROUP_SELECTION_COMMAND;
   @Obfuscation(
      stripAfterObfuscation = false,
      exclude = true
   )
   public static final Command ADJUST_GROUP_NODE_SIZE_COMMAND;
   @Obfuscation(
      stripAfterObfuscation = false,
      exclude = true
   )
   public static final Command UNGROUP_SELECTION_COMMAND;
   @Obfuscation(
      stripAfterObfuscation = false,
      exclude = true
   )
   public static final Command DESELECT_ALL_COMMAND;
   @Obfuscation(
      stripAfterObfuscation = false,
      exclude = true
   )
   public static final Command EXPAND_GROUP_COMMAND;
   @Obfuscation(
      stripAfterObfuscation = false,
      exclude = true
   )
   public static final Command COLLAPSE_GROUP_COMMAND;
   @Obfuscation(
      stripAfterObfuscation = false,
      exclude = true
   )
   public static final Command TOGGLE_GROUP_STATE_COMMAND;
   @Obfuscation(
      stripAfterObfuscation = false,
      exclude = true
   )
   public static final Command ENTER_GROUP_COMMAND;
   @Obfuscation(
      stripAfterObfuscation = false,
      exclude = true
   )
   public static final Command EXIT_GROUP_COMMAND;
   @Obfuscation(
      stripAfterObfuscation = false,
      exclude = true
   )
   public static final Command BEGIN_EDGE_CREATION_COMMAND;

   /**
    * Private and empty, so no instances exist and all use goes through the static fields.
    */
   private GraphCommands() {
   }

   static {
      // Assignments run in this order; a static initializer here that read a constant before its
      // assignment would see null.
      TOGGLE_ITEM_SELECTION_COMMAND = GraphResources.newRoutedCommand("ToggleItemSelection", GraphCommands.class);
      EDIT_LABEL_COMMAND = GraphResources.newRoutedCommand("EditLabel", GraphCommands.class);
      ADD_LABEL_COMMAND = GraphResources.newRoutedCommand("AddLabel", GraphCommands.class);
      GROUP_SELECTION_COMMAND = GraphResources.newRoutedCommand("GroupSelection", GraphCommands.class);
      ADJUST_GROUP_NODE_SIZE_COMMAND = GraphResources.newRoutedCommand("AdjustGroupNodeSize", GraphCommands.class);
      UNGROUP_SELECTION_COMMAND = GraphResources.newRoutedCommand("UngroupSelection", GraphCommands.class);
      DESELECT_ALL_COMMAND = GraphResources.newRoutedCommand("DeselectAll", GraphCommands.class);
      EXPAND_GROUP_COMMAND = GraphResources.newRoutedCommand("ExpandGroup", GraphCommands.class);
      COLLAPSE_GROUP_COMMAND = GraphResources.newRoutedCommand("CollapseGroup", GraphCommands.class);
      ENTER_GROUP_COMMAND = GraphResources.newRoutedCommand("EnterGroup", GraphCommands.class);
      EXIT_GROUP_COMMAND = GraphResources.newRoutedCommand("ExitGroup", GraphCommands.class);
      // Declared before EXIT_GROUP_COMMAND but assigned after it; for blank finals only the
      // assignment order in this block matters.
      TOGGLE_GROUP_STATE_COMMAND = GraphResources.newRoutedCommand("ToggleGroupState", GraphCommands.class);
      BEGIN_EDGE_CREATION_COMMAND = GraphResources.newRoutedCommand("BeginEdgeCreation", GraphCommands.class);
   }
}
