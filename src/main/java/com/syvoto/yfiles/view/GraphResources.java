/*
 * Supplies the built-in resources of the graph view: a fixed table of display strings and keyboard
 * shortcut specs, and a lazily built map from resource keys to templates that create JavaFX nodes
 * for arrowheads, bends and port candidate markers. The string table is filled once in the static
 * initializer and is read by getString and getGestures. getGestures turns a "<name>Key" entry into
 * key combinations through a shared parser. Each template in the resource map holds its key and
 * builds a fresh node on every createNode call. Port candidate nodes expose their colors as CSS
 * properties, so stylesheets can restyle them.
 */
package com.syvoto.yfiles.view;

import com.syvoto.yfiles.utils.IList;
import com.syvoto.yfiles.utils.Internal;
import com.syvoto.yfiles.utils.StringExtensions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import javafx.css.CssMetaData;
import javafx.css.SimpleStyleableObjectProperty;
import javafx.css.StyleConverter;
import javafx.css.Styleable;
import javafx.css.StyleableObjectProperty;
import javafx.css.StyleableProperty;
import javafx.scene.Group;
import javafx.scene.Node;
import javafx.scene.input.KeyCodeCombination;
import javafx.scene.paint.Color;
import javafx.scene.paint.Paint;
import javafx.scene.shape.ClosePath;
import javafx.scene.shape.CubicCurveTo;
import javafx.scene.shape.LineTo;
import javafx.scene.shape.MoveTo;
import javafx.scene.shape.Path;
import javafx.scene.shape.Rectangle;

/**
 * Provides the default images for arrows and other ressources.
 */
@Deprecated
@Internal
public final class GraphResources {
  /**
   * Filled once by the static initializer and only read afterwards; holds display names, undo/redo
   * names, dialog texts and gesture specs under string ids.
   */
  private static final HashMap<String, String> strings = new HashMap<String, String>();

  /**
   * Lazily created map of the default drawing templates.
   */
  private static HashMap<Object, Object> resources;
  /**
   * One parser instance is shared by every parseGestures call, so it is created once during class
   * initialization.
   */
  private static final KeyCombinationParser keyParser;

  /**
   * Style class put on every port candidate node built from a resource key, so stylesheets can
   * select these nodes.
   */
  private static final String portCandidateStyleClass = "port-candidate";
  /**
   * Style class put on the default bend shape so stylesheets can restyle it.
   */
  private static final String defaultBendStyleClass = "default-bend";

  static {
    // Each row is an {id, value} pair. Ids ending in "Key" hold gesture specs, with several
    // gestures separated by ';'. An id that appeared twice would keep only the later value,
    // because the loop below calls put in row order.
    final String[][] components = new String[][] { 
        new String[] { "AddBend.RedoName", "Add Bend" },
        new String[] { "AddBend.UndoName", "Remove Bend" }, new String[] { "AddLabel.RedoName", "Add Label" },
        new String[] { "AddLabel.UndoName", "Remove Label" }, new String[] { "AddPort.RedoName", "Add Port" },
        new String[] { "AddPort.UndoName", "Remove Port" },
        new String[] { "AdjustGroupNodeSize", "Adjust Group Node Size" },
        new String[] { "AdjustGroupNodeSize.RedoName", "Adjust Group Node Size" },
        new String[] { "AdjustGroupNodeSize.UndoName", "Adjust Group Node Size" },
        new String[] {"AdjustGroupNodeSizeKey", "Shortcut+Shift+G"},
        new String[] { "BeginEdgeCreation", "Create Edge" }, new String[] { "CollapseGroup", "Collapse Group" }, 
        new String[] { "CollapseGroupKey", "Shortcut+Subtract;Shortcut+Minus" }, 
        new String[] { "CollapseNode.RedoName", "Collapse Node" },
        new String[] { "CollapseNode.UndoName", "Expand Node" },
        new String[] { "CreateEdge.RedoName", "Add Edge" }, new String[] { "CreateEdge.UndoName", "Remove Edge" },
        new String[] { "CreateNode.RedoName", "Add Node" }, new String[] { "CreateNode.UndoName", "Remove Node" },
        new String[] { "DeselectAll", "Deselect All" }, 
        new String[] {"DeselectAllKey", "Shortcut+Shift+A"},
        new String[] { "DeselectItem", "Deselect Item" }, new String[] { "EditLabel", "Edit Label" },
        new String[] { "EditLabelKey", "F2" }, new String[] { "EnterGroup", "Enter Group" }, 
        new String[] { "EnterGroupKey", "Shortcut+Enter" },
        new String[] { "ExitGroup", "Exit Group" }, 
        new String[] { "ExitGroupKey", "Shortcut+Back_Space" },
        new String[] { "ExpandGroup", "Expand Group" }, 
        new String[] { "ExpandGroupKey", "Shortcut+Add;Shortcut+Plus" }, 
        new String[] { "ExpandNode.RedoName", "Expand Node" },
        new String[] { "ExpandNode.UndoName", "Collapse Node" }, new String[] { "FitGraphBounds", "Fit Graph Bounds" }, 
        new String[] { "GroupSelection", "Group Selection" }, 
        new String[] { "GroupSelectionKey", "Shortcut+G" },
        new String[] { "Move.RedoName", "Move Items" },
        new String[] { "Move.UndoName", "Move Items" }, new String[] { "MoveHandle.RedoName", "Move Handle" },
        new String[] { "MoveHandle.UndoName", "Move Handle" },
        new String[] { "RemoveBend.RedoName", "Remove Bend" }, new String[] { "RemoveBend.UndoName", "Add Bend" },
        new String[] { "RemoveEdge.RedoName", "Remove Edge" }, new String[] { "RemoveEdge.UndoName", "Add Edge" },
        new String[] { "RemoveLabel.RedoName", "Remove Label" }, new String[] { "RemoveLabel.UndoName", "Add Label" },
        new String[] { "RemoveNode.RedoName", "Remove Node" }, new String[] { "RemoveNode.UndoName", "Add Node" },
        new String[] { "RemovePort.RedoName", "Remove Port" }, new String[] { "RemovePort.UndoName", "Add Port" },
        new String[] { "SelectItem", "Select Item" },
        new String[] { "SetEdgeStyle.RedoName", "Change Edge Style" },
        new String[] { "SetEdgeStyle.UndoName", "Change Edge Style" },
        new String[] { "SetLabelModelParameter.RedoName", "Change Label Position" },
        new String[] { "SetLabelModelParameter.UndoName", "Change Label Position" },
        new String[] { "SetLabelStyle.RedoName", "Change Label Style" },
        new String[] { "SetLabelStyle.UndoName", "Change Label Style" },
        new String[] { "SetLabelText.RedoName", "Change Label Text" },
        new String[] { "SetLabelText.UndoName", "Change Label Text" },
        new String[] { "SetLocationModelParameter.RedoName", "Change Port Location" },
        new String[] { "SetLocationModelParameter.UndoName", "Change Port Location" },
        new String[] { "SetNodeStyle.RedoName", "Change Node Style" },
        new String[] { "SetNodeStyle.UndoName", "Change Node Style" },
        new String[] { "SetParent.RedoName", "Change Parent" }, new String[] { "SetParent.UndoName", "Change Parent" },
        new String[] { "SetPorts.RedoName", "Reconnect Edge" }, new String[] { "SetPorts.UndoName", "Reconnect Edge" },
        new String[] { "SetPortStyle.RedoName", "Change Port Style" },
        new String[] { "SetPortStyle.UndoName", "Change Port Style" },
        new String[] { "SetPreferredLabelSize.RedoName", "Change Preferred Label Size" },
        new String[] { "SetPreferredLabelSize.UndoName", "Change Preferred Label Size" },
        new String[] { "ToggleExpansionState", "Toggle Group State" }, 
        new String[] { "ToggleExpansionStateKey", "Shortcut+Multiply" },
        new String[] { "ToggleItemSelection", "Toggle Selection" }, new String[] { "Unavailable", "Unavailable" },
        new String[] { "UngroupSelection", "Ungroup Selection" }, 
        new String[] { "UngroupSelectionKey", "Shortcut+U" },
        
        new String[] { "AddLabel", "Add Label" }, 
        new String[] { "AddLabelKey", "Shift+F2" }, 
        new String[] { "SetCurrentItem", "Set Current Item" },
        new String[] { "ToggleItemSelectionKey", "Ctrl+Space" }, 
        new String[] { "ZoomToCurrentItem", "Zoom To Current Item" },
        
        new String[] { "OpenFileFailed.Caption", "Error Loading File" },
        new String[] { "OpenFileFailed.Message", "There was a problem during the loading of the file." },
        new String[] { "SaveFileFailed.Caption", "Error Saving File" },
        new String[] { "SaveFileFailed.Message", "There was a problem during the saving of the file." },
        new String[] { "GraphControl.OpenFileDialog.DefaultExt", "graphml" },
        new String[] { "GraphControl.OpenFileDialog.Filter", "GraphML Files|*.graphml|XML Files|*.xml|All files|*.*" },
        new String[] { "GraphControl.OpenFileDialog.Title", "Open Diagram..." },
        new String[] { "GraphControl.SaveFileDialog.DefaultExt", "graphml" },
        new String[] { "GraphControl.SaveFileDialog.Filter", "GraphML Files|*.graphml|XML Files|*.xml|All files|*.*" },
        new String[] { "GraphControl.SaveFileDialog.Title", "Save Diagram..." },
        new String[] { "Cut.RedoName", "Redo Cut" },
        new String[] { "Cut.UndoName", "Undo Cut" },
        new String[] { "DeleteSelection.RedoName", "Redo Delete" },
        new String[] { "DeleteSelection.UndoName", "Undo Delete" },
        new String[] { "Paste.RedoName", "Redo Paste" },
        new String[] { "Paste.UndoName", "Undo Paste" },
        new String[] { "AdjustToSizeConstraints.RedoName", "Adjust Node Size" },
        new String[] { "AdjustToSizeConstraints.UndoName", "Adjust Node Size" },
        new String[] { "NodeDropInputMode.NodeDropped.RedoName", "Add Node" },
        new String[] { "NodeDropInputMode.NodeDropped.UndoName", "Remove Node" },
        new String[] { "ResizeNode.RedoName", "Resize Node" },
        new String[] { "ResizeNode.UndoName", "Resize Node" },
        new String[] { "SetLeaf.RedoName", "Convert Back to Group Node" },
        new String[] { "SetLeaf.UndoName", "Convert to Normal Node" },
        new String[] { "SetNonLeaf.RedoName", "Convert Back to Normal Node" },
        new String[] { "SetNonLeaf.UndoName", "Convert to Group Node" },
        new String[] { "CreateStripe.RedoName", "CreateStripe" },
        new String[] { "CreateStripe.UndoName", "Add Stripe" },
        new String[] { "RemoveStripe.RedoName", "Add Stripe" },
        new String[] { "RemoveStripe.UndoName", "Remove Stripe" },
        new String[] { "ReparentStripe.RedoName", "Reparent Stripe" },
        new String[] { "ReparentStripe.UndoName", "Reparent Stripe" },
        new String[] { "SetStripeInsets.RedoName", "Change Stripe Insets" },
        new String[] { "SetStripeInsets.UndoName", "Change Stripe Insets" },
        new String[] { "SetStripeMinimumSize.RedoName", "Change Minimum Stripe Size" },
        new String[] { "SetStripeMinimumSize.UndoName", "Change Minimum Stripe Size" },
        new String[] { "SetStripeSize.RedoName", "Change Stripe Size" },
        new String[] { "SetStripeSize.UndoName", "Change Stripe Size" },
        new String[] { "SetStripeStyle.RedoName", "Change Stripe Style" },
        new String[] { "SetStripeStyle.UndoName", "Change Stripe Style" },
        new String[] {"Duplicate", "Duplicate"},
        new String[] {"DuplicateKey", "Shortcut+D"},
        new String[] {"ReverseEdge", "Reverse Edge"},
        new String[] {"ReverseEdgeKey", "Shortcut+R"}
      };

    // Copies the table into the map: index 0 is the id and index 1 the value.
    for (String[] components1 : components) {
      strings.put(components1[0], components1[1]);
    }
    keyParser = new KeyCombinationParser();
  }

  /**
   * Returns the template map.
   */
  public static final HashMap<Object, Object> getResources() {
    // The map is built only on the first call; later calls get the same instance without
    // rebuilding it.
    if(resources == null) {  
      resources = new HashMap<>();
      
      // Add default arrows
      ResourceKey key = new ResourceKey("ArrowType.Default");
      // Each arrow template only stores its key; the key string chooses which path createNode
      // draws.
      resources.put(key, new ArrowDrawing(key));
      
      key = new ResourceKey("ArrowType.Simple");
      resources.put(key, new ArrowDrawing(key));
  
      key = new ResourceKey("ArrowType.Short");
      resources.put(key, new ArrowDrawing(key));
  
      key = new ResourceKey("ArrowType.Diamond");
      resources.put(key, new ArrowDrawing(key));
  
      key = new ResourceKey("ArrowType.Circle");
      resources.put(key, new ArrowDrawing(key));
  
      key = new ResourceKey("ArrowType.Cross");
      resources.put(key, new ArrowDrawing(key));
  
      key = new ResourceKey("ArrowType.Triangle");
      resources.put(key, new ArrowDrawing(key));
      
      // Add default bend visualization
      key = new ResourceKey("DefaultBendDrawing");
      // The bend template accepts only this exact key string and throws for any other.
      resources.put(key, new DefaultBendDrawing(key));
      
      // Add port candidate indicators
      key = DefaultPortCandidateDescriptor.CANDIDATE_DRAWING_VALID_FOCUSED_KEY;
      // The four port candidate keys come from DefaultPortCandidateDescriptor, and the
      // PortCandidateDrawing constructor turns each one into a valid/focused flag pair.
      resources.put(key, new PortCandidateDrawing(key));
      
      key = DefaultPortCandidateDescriptor.CANDIDATE_DRAWING_VALID_NON_FOCUSED_KEY;
      resources.put(key, new PortCandidateDrawing(key));
      
      key = DefaultPortCandidateDescriptor.CANDIDATE_DRAWING_INVALID_FOCUSED_KEY;
      resources.put(key, new PortCandidateDrawing(key));
      
      key = DefaultPortCandidateDescriptor.CANDIDATE_DRAWING_INVALID_NON_FOCUSED_KEY;
      resources.put(key, new PortCandidateDrawing(key));
    }
    
    // The live map is returned, not a copy, so entries a caller adds or replaces are seen by every
    // later caller.
    return resources;
  }

  /**
   * Gets the string for the passed resource ID from the resources.
   * If the string is not found, the "Unavailable" string is returned.
   * @param id the resource ID
   */
  @Internal
  @Deprecated
  public static final String getString(String id) {
    if (strings == null) {
      return id + " (Unavailable)";
    }

    // A known id returns its value, for example "EditLabel" gives "Edit Label". An unknown id such
    // as "Foo" gives the "Unavailable" entry, which is the text "Unavailable" itself.
    String result = strings.get(id);
    if (result == null) {
      result = strings.get("Unavailable");
    }

    return result;
  }

  /**
   * Gets all gesture bindings that are stored as {@code resourceName}Key in the resources.
   * Returns {@code null} if no binding is found.
   * @param resourceName the name of the resource the bindings belong to
   */
  @Internal
  @Deprecated
  public static final List<KeyCodeCombination> getGestures(String resourceName) {
    // For resourceName "CollapseGroup" this looks up "CollapseGroupKey" for the gestures and
    // "CollapseGroupKeyDisplayString" for the optional display texts.
    return parseGestures((resourceName + "Key"), (resourceName + "KeyDisplayString"));
  }

  private static List<KeyCodeCombination> parseGestures(String keyResourceName, String displayString) {
    if (strings == null) {
      return IList.EMPTY;
    }

    // When no spec is stored under the key, the result is null rather than an empty list, so
    // callers have to handle null.
    String keysString = strings.get(keyResourceName);
    if (StringExtensions.isNullOrEmpty(keysString)) {
      return null;
    }

    // A missing display entry is treated as an empty string so the split below still has input. No
    // "KeyDisplayString" ids are in the table, so this branch is taken for every built-in gesture.
    String displaysString = strings.get(displayString);
    if (StringExtensions.isNullOrEmpty(displaysString)) {
      displaysString = "";
    }

    ArrayList<KeyCodeCombination> parsedKeyCodeCombinations =
        new ArrayList<>();
    // A spec such as "Shortcut+Subtract;Shortcut+Minus" splits into two gesture strings, and each
    // one is parsed on its own.
    String[] keysStrings = StringExtensions.split(keysString, ';');
    String[] displayStrings = StringExtensions.split(displaysString, ';');

    for (int i = 0; i < keysStrings.length; i++) {
      String ks = keysStrings[i];
      // Display texts are matched to gestures by index, and the last text is reused once the texts
      // run out. With texts "A" and two gestures, both get ",A" appended.
      String ds = displayStrings.length > 0 ? ("," + displayStrings[Math.min((displayStrings.length - 1), i)])
              : "";
      // An empty display text gives just "," (length 1). That case is dropped so no lone comma is
      // sent to the parser.
      if (ds.length() < 2) {
        ds = "";
      }
      try {
        // A gesture the parser rejects with UnsupportedOperationException is skipped, and the
        // other gestures in the same spec are still parsed.
        Object parsed = GraphResources.keyParser.parse(ks + ds);
        // Parse results that are not KeyCodeCombination instances are dropped, so only key-code
        // gestures reach the result list.
        KeyCodeCombination keyCombination = parsed instanceof KeyCodeCombination ? (KeyCodeCombination) parsed : null;
        if (keyCombination != null) {
          parsedKeyCodeCombinations.add(keyCombination);
        }
      } catch (UnsupportedOperationException ex) {
        // ignore
      }
    }
    // If nothing was parsed, null is returned, the same as when no spec exists at all.
    return parsedKeyCodeCombinations.size() > 0 ? parsedKeyCodeCombinations : null;
  }

  /**
   * Arrowhead template. Each shape is drawn along the x axis within y from -3 to 3 (the circle
   * spans 0 to 6), with its tip near the origin. The Path gets no paint here, so the Path's own
   * default fill and stroke apply unless someone styles it later.
   */
  private static class ArrowDrawing extends ResourceTemplate {
    private ResourceKey key;
    
    public ArrowDrawing(ResourceKey key) {
      this.key = key;
    }

    @Override
    public Node createNode() {
      // A new Path is built on every call, so each caller owns its node. An unknown key falls to
      // the default branch and gets an empty path.
      Path p = new Path();

      // while the flag is set, each shape falls through to the shapes of the following cases
      switch (key.getKey()) {
        // Four cubic curves trace a closed loop through (0.5,3), (3.5,0), (6.5,3) and (3.5,6),
        // which is roughly a circle of radius 3 centered at (3.5,3).
        case "ArrowType.Circle":
          p.getElements().addAll(
                  new MoveTo(0.5, 3.0),
                  new CubicCurveTo(0.5, 1.5, 2.0, 0.0, 3.5, 0.0),
                  new CubicCurveTo(5.0, 0.0, 6.5, 1.5, 6.5, 3.0),
                  new CubicCurveTo(6.5, 4.5, 5.0, 6.0, 3.5, 6.0),
                  new CubicCurveTo(2.0, 6.0, 0.5, 4.5, 0.5, 3.0)
              );
          if(!CanvasControl.fallThroughFlag) {
            return p;
          }
        // A single vertical stroke at x=6 from y=3 to y=-3.
        case "ArrowType.Cross":
          p.getElements().addAll(
                  new MoveTo(6.0, 3.0),
                  new LineTo(6.0, -3.0)
              );
          if(!CanvasControl.fallThroughFlag) {
            return p;
          }
        // Closed, notched head: tip at (1.5,0), barbs at (10,±3), notch at (7,0), so it is 8.5
        // units long.
        case "ArrowType.Default":
          p.getElements().addAll(
                  new MoveTo(7.0, 0.0),
                  new LineTo(10.0, 3.0),
                  new LineTo(1.5, 0.0),
                  new LineTo(10.0, -3.0),
                  new ClosePath()
              );
          if(!CanvasControl.fallThroughFlag) {
            return p;
          }
        // Closed rhombus from x=1 to x=11 with its widest point, ±3, at x=6.
        case "ArrowType.Diamond":
          p.getElements().addAll(
                  new MoveTo(1.0, 0.0),
                  new LineTo(6.0, 3.0),
                  new LineTo(11.0, 0.0),
                  new LineTo(6.0, -3.0),
                  new ClosePath()
              );
          if(!CanvasControl.fallThroughFlag) {
            return p;
          }
        // A shorter version of the default shape: tip at (1,0), barbs at (4.5,±3), notch at
        // (3.5,0).
        case "ArrowType.Short":
          p.getElements().addAll(
                  new MoveTo(3.5, 0.0),
                  new LineTo(4.5, 3.0),
                  new LineTo(1.0, 0.0),
                  new LineTo(4.5, -3.0),
                  new ClosePath()
              );
          if(!CanvasControl.fallThroughFlag) {
            return p;
          }
        // Open chevron: two strokes from (11.5,±3) meet at the tip (1.5,0) with no closing
        // segment.
        case "ArrowType.Simple":
          p.getElements().addAll(
                  new MoveTo(11.5, -3.0),
                  new LineTo(1.5, 0.0),
                  new LineTo(11.5, 3.0)
              );
          if(!CanvasControl.fallThroughFlag) {
            return p;
          }
        // Same points as the simple arrow, but closed into a triangle. This case is always the
        // last one and returns without checking the flag.
        case "ArrowType.Triangle":
          p.getElements().addAll(
                  new MoveTo(11.5, -3.0),
                  new LineTo(1.5, 0.0),
                  new LineTo(11.5, 3.0),
                  new ClosePath()
              );
          return p;
        // Keys that match none of the arrow names return the still empty path instead of throwing.
        default:
          return p;
      }
    }
  }
  
  /**
   * Template for the bend marker: a diamond with corners 3 units from the origin along each axis,
   * filled white.
   */
  private static class DefaultBendDrawing extends ResourceTemplate {
    final ResourceKey key;
    
    public DefaultBendDrawing(ResourceKey key) {
      this.key = key;
    }
    
    @Override
    public Node createNode() {
      // The key is checked on every createNode call, not in the constructor, so a wrong key only
      // fails when a node is first requested.
      if("DefaultBendDrawing".equals(key.getKey())) {
        Path p = new Path(
              new MoveTo(-3.0f, 0.0f), new LineTo(0.0f, 3.0f), new LineTo(3.0f, 0.0f), new LineTo(0.0f, -3.0f), new ClosePath()
          );
        // The fill is set before the pen styles the shape, and the style class is added last, so
        // stylesheet rules matching "default-bend" can override both.
        p.setFill(Color.WHITE);
        Pen.getBlack().styleShape(p);
        p.getStyleClass().add(defaultBendStyleClass);
        return p;
      } else {
        // Any key other than "DefaultBendDrawing" is rejected here.
        throw new IllegalArgumentException("Unknown bend template");
      }
    } 
  }
  
  /**
   * Template for port candidate markers. The valid and focused flags choose the marker's size and
   * its center color, and each createNode call returns a new PortCandidateNode.
   */
  private static class PortCandidateDrawing extends ResourceTemplate {
    private boolean valid;
    private boolean focused;
    /**
     * Set only by the ResourceKey constructor, and createNode adds it to every node's style
     * classes.
     */
    private String styleClass;
    
    public PortCandidateDrawing() {}
    
    public PortCandidateDrawing(boolean valid, boolean focused) {
      this.valid = valid;
      this.focused = focused;
    }
    
    /**
     * Maps each of the four descriptor keys to one flag pair. The keys are compared with equals,
     * so another key object that equals one of them gives the same flags.
     */
    public PortCandidateDrawing(ResourceKey key) {
      this.styleClass = portCandidateStyleClass;
      
      if(key.equals(DefaultPortCandidateDescriptor.CANDIDATE_DRAWING_VALID_FOCUSED_KEY)) {
        valid = true;
        focused = true;
      } else if(key.equals(DefaultPortCandidateDescriptor.CANDIDATE_DRAWING_VALID_NON_FOCUSED_KEY)) {
        valid = true;
        focused = false;
      } else if(key.equals(DefaultPortCandidateDescriptor.CANDIDATE_DRAWING_INVALID_FOCUSED_KEY)) {
        valid = false;
        focused = true;
      } else if(key.equals(DefaultPortCandidateDescriptor.CANDIDATE_DRAWING_INVALID_NON_FOCUSED_KEY)) {
        valid = false;
        focused = false;
      } else {
        // A key that matches none of the four descriptor keys is rejected when the template is
        // built, not when a node is created.
        throw new IllegalArgumentException("Unknown candidate template");
      }
    }

    @Override
    public Node createNode() {
      // Flags are copied into the node at creation, so changing this template afterwards does not
      // affect nodes already built.
      final PortCandidateNode n = new PortCandidateNode(valid, focused);
      n.getStyleClass().add(styleClass);
      return n;
    }
    
    /**
     * A Group of three shapes drawn in this order: an unstroked square background, four corner
     * brackets, and an inner square whose fill shows valid or invalid state. Its five paints are
     * lazily created styleable properties that CSS can set.
     */
    private static final class PortCandidateNode extends Group {
      private final boolean valid;
      private final boolean focused;
      
      /**
       * These shape references are kept so resize can repaint them later. If both size variants
       * are built, they point to the second set.
       */
      private Rectangle outerShape;
      private Path bracketPath;
      private Rectangle centerShape;
      
      /**
       * These property fields stay null until a setter, a property accessor or the CSS engine asks
       * for them; the getters return defaults until then.
       */
      private StyleableObjectProperty<Paint> strokePaint;
      private StyleableObjectProperty<Paint> fillPaint;

      public PortCandidateNode(boolean valid, boolean focused) {
        this.valid = valid;
        this.focused = focused;
        
        // The shapes are painted with the paints current at construction time, which are normally
        // the defaults because no property exists yet.
        buildShapes();
      }
      
      private void buildShapes() {
        // Focused markers are larger: a 10x10 background from -5 to 5, brackets at ±4.5 with arms
        // 2.5 long, and a 6x6 center.
        if (focused) {
          outerShape = new Rectangle(-5, -5, 10, 10);
          outerShape.setFill(getFillPaint());
          outerShape.setStroke(null);
          getChildren().add(outerShape);

          bracketPath = new Path(
             new MoveTo(-4.5f, 2f), new LineTo(-4.5f, 4.5f), new LineTo(-2f, 4.5f),
             new MoveTo(2f, 4.5f), new LineTo(4.5f, 4.5f), new LineTo(4.5f, 2f),
             new MoveTo(4.5f, -2f), new LineTo(4.5f, -4.5f), new LineTo(2f, -4.5f),
             new MoveTo(-2f, -4.5f), new LineTo(-4.5f, -4.5f), new LineTo(-4.5f, -2f) 
          );
          bracketPath.setStroke(getStrokePaint());
          getChildren().add(bracketPath);

          centerShape = new Rectangle(-3, -3, 6, 6);
          centerShape.setStroke(null);
          centerShape.setFill(centerPaint());
          getChildren().add(centerShape);
          
          // When the flag is set, the unfocused shapes below are added on top of the focused ones.
          if(!CanvasControl.fallThroughFlag) {
            return;
          }
        }
        // Unfocused size: an 8x8 background from -4 to 4, brackets at ±3.5 with arms 2.5 long, and
        // a 4x4 center.
        outerShape = new Rectangle(-4, -4, 8, 8);
        outerShape.setFill(getFillPaint());
        outerShape.setStroke(null);
        getChildren().add(outerShape);

        bracketPath = new Path(
        		new MoveTo(-3.5f, 1f), new LineTo(-3.5f, 3.5f), new LineTo(-1f, 3.5f), 
        		new MoveTo(1f, 3.5f), new LineTo(3.5f, 3.5f), new LineTo(3.5f, 1f), 
        		new MoveTo(3.5f, -1f), new LineTo(3.5f, -3.5f), new LineTo(1f, -3.5f), 
        		new MoveTo(-1f, -3.5f), new LineTo(-3.5f, -3.5f), new LineTo(-3.5f, -1f) 
        );
        bracketPath.setStroke(getStrokePaint());
        getChildren().add(bracketPath);

        centerShape = new Rectangle(-2, -2, 4, 4);
        centerShape.setStroke(null);
        centerShape.setFill(centerPaint());
        getChildren().add(centerShape);
      }
      
      /**
       * Chooses the center paint: valid and focused gives the focus paint, valid and unfocused
       * gives the valid paint, and an invalid marker gets the invalid paint.
       */
      private Paint centerPaint() {
        if (valid) {
          // The focus and valid paints both default to green, so the two cases look the same until
          // a stylesheet or setter changes one of them.
          Paint result = focused ? getFocusPaint() : getValidPaint();
          if(!CanvasControl.fallThroughFlag) {
            return result;
          }
        }
        return getInvalidPaint();
      }
      
      @Override
      public boolean isResizable() {
        // Returning true makes parent layouts call resize, and resize is where the paints are
        // applied again.
        return true;
      }

      @Override
      public void resize(double width, double height) {
        // Width and height are ignored: the shapes keep a fixed size. The call only copies the
        // current property values onto the shapes, because they were given plain paint values at
        // build time and do not follow later CSS or setter changes on their own.
        outerShape.setFill(getFillPaint());        
        bracketPath.setStroke(getStrokePaint());
        centerShape.setFill(centerPaint());
      }
      
      public Paint getStrokePaint() {
        // Reading the paint never creates the property, so an unstyled node keeps the field null
        // and uses black.
        return strokePaint == null ? Color.BLACK : strokePaint.get();
      }
      public void setStrokePaint(Paint paint) {
        strokePaintProperty().set(paint);
      }
      StyleableObjectProperty<Paint> strokePaintProperty() {
        // The first call creates the property with black as its initial value and binds it to its
        // CSS metadata, so the CSS engine can set it from then on.
        if (strokePaint == null) {
          strokePaint = new SimpleStyleableObjectProperty<Paint>(PortCandidateCssMetaData.strokePaintMetaData,
              this, "paint1", Color.BLACK);
        }
        return strokePaint;
      }

      public Paint getFillPaint() {
        // White is returned until the fill property exists, matching the initial value given when
        // it is created below.
        return fillPaint == null ? Color.WHITE : fillPaint.get();
      }
      public void setFillPaint(Paint paint) {
        fillPaintProperty().set(paint);
      }
      StyleableObjectProperty<Paint> fillPaintProperty() {
        if (fillPaint == null) {
          fillPaint = new SimpleStyleableObjectProperty<Paint>(PortCandidateCssMetaData.fillPaintMetaData,
              this, "paint2", Color.WHITE);
        }
        return fillPaint;
      }

      /**
       * Also used as the CSS property name in validPaintMetaData, so stylesheets set this color
       * with "valid-paint".
       */
      private static final String validPaintKey = "valid-paint";
      private static final Color validPaintDefault = Color.GREEN;
      private StyleableObjectProperty<Paint> validPaint;
      public Paint getValidPaint() {
        return validPaint == null ? validPaintDefault : validPaint.get();
      }
      public void setValidPaint(Paint paint) {
        validPaintProperty().set(paint);
      }
      StyleableObjectProperty<Paint> validPaintProperty() {
        if (validPaint == null) {
          validPaint = new SimpleStyleableObjectProperty<Paint>(PortCandidateCssMetaData.validPaintMetaData,
              this, validPaintKey, validPaintDefault);
        }
        return validPaint;
      }

      /**
       * Stylesheets set this color with "focus-paint". Its default equals the valid paint's
       * default.
       */
      private static final String focusPaintKey = "focus-paint";
      private static final Color focusPaintDefault = Color.GREEN;
      private StyleableObjectProperty<Paint> focusPaint;
      public Paint getFocusPaint() {
        return focusPaint == null ? focusPaintDefault : focusPaint.get();
      }
      public void setFocusPaint(Paint paint) {
        focusPaintProperty().set(paint);
      }
      StyleableObjectProperty<Paint> focusPaintProperty() {
        if (focusPaint == null) {
          focusPaint = new SimpleStyleableObjectProperty<Paint>(PortCandidateCssMetaData.focusPaintMetaData,
              this, focusPaintKey, focusPaintDefault);
        }
        return focusPaint;
      }

      /**
       * Stylesheets set this color with "invalid-paint". Its red default is what makes invalid
       * centers differ from valid ones.
       */
      private static final String invalidPaintKey = "invalid-paint";
      private static final Color invalidPaintDefault = Color.RED;
      private StyleableObjectProperty<Paint> invalidPaint;
      public Paint getInvalidPaint() {
        return invalidPaint == null ? invalidPaintDefault : invalidPaint.get();
      }
      public void setInvalidPaint(Paint paint) {
        invalidPaintProperty().set(paint);
      }
      StyleableObjectProperty<Paint> invalidPaintProperty() {
        if (invalidPaint == null) {
          invalidPaint = new SimpleStyleableObjectProperty<Paint>(PortCandidateCssMetaData.invalidPaintMetaData,
              this, invalidPaintKey, invalidPaintDefault);
        }
        return invalidPaint;
      }

      /**
       * Returning the extended list lets the CSS engine see the five paint properties in addition
       * to the inherited Group properties.
       */
      @Override
      public List<CssMetaData<? extends Styleable, ?>> getCssMetaData() {
        return PortCandidateCssMetaData.cssMetaData;
      }
      
      /**
       * Holds one CssMetaData per paint. Each one gives the stylesheet property name and the paint
       * converter, says whether CSS may set the value, and returns the matching property, creating
       * it if needed.
       */
      private static class PortCandidateCssMetaData {
        
        private static final CssMetaData<PortCandidateNode, Paint> strokePaintMetaData =
            new CssMetaData<PortCandidateNode, Paint>("paint1", StyleConverter.getPaintConverter()) {
              @Override
              public boolean isSettable(PortCandidateNode node) {
                // CSS may set the paint while the property does not exist yet or is not bound; a
                // bound property is left to its binding.
                return node.strokePaint == null || !node.strokePaint.isBound();
              }

              @Override
              public StyleableProperty<Paint> getStyleableProperty(PortCandidateNode node) {
                return node.strokePaintProperty();
              }
            };

        private static final CssMetaData<PortCandidateNode, Paint> fillPaintMetaData =
            new CssMetaData<PortCandidateNode, Paint>("paint2", StyleConverter.getPaintConverter()) {
              @Override
              public boolean isSettable(PortCandidateNode node) {
                return node.fillPaint == null || !node.fillPaint.isBound();
              }

              @Override
              public StyleableProperty<Paint> getStyleableProperty(PortCandidateNode node) {
                return node.fillPaintProperty();
              }
            };
            
        private static final CssMetaData<PortCandidateNode, Paint> validPaintMetaData =
            new CssMetaData<PortCandidateNode, Paint>(validPaintKey, StyleConverter.getPaintConverter()) {
              @Override
              public boolean isSettable(PortCandidateNode node) {
                return node.validPaint == null || !node.validPaint.isBound();
              }

              @Override
              public StyleableProperty<Paint> getStyleableProperty(PortCandidateNode node) {
                return node.validPaintProperty();
              }
            };
            
        private static final CssMetaData<PortCandidateNode, Paint> focusPaintMetaData =
            new CssMetaData<PortCandidateNode, Paint>(focusPaintKey, StyleConverter.getPaintConverter()) {
              @Override
              public boolean isSettable(PortCandidateNode node) {
                return node.focusPaint == null || !node.focusPaint.isBound();
              }

              @Override
              public StyleableProperty<Paint> getStyleableProperty(PortCandidateNode node) {
                return node.focusPaintProperty();
              }
            };
            
        private static final CssMetaData<PortCandidateNode, Paint> invalidPaintMetaData =
            new CssMetaData<PortCandidateNode, Paint>(invalidPaintKey, StyleConverter.getPaintConverter()) {
              @Override
              public boolean isSettable(PortCandidateNode node) {
                return node.invalidPaint == null || !node.invalidPaint.isBound();
              }

              @Override
              public StyleableProperty<Paint> getStyleableProperty(PortCandidateNode node) {
                return node.invalidPaintProperty();
              }
            };

        private static final List<CssMetaData<? extends Styleable, ?>> cssMetaData;

        static {
          // The inherited Group metadata comes first so normal Group styling keeps working, and
          // the five paint entries are appended after it.
          ArrayList<CssMetaData<? extends Styleable, ?>> metaDataList =
              new ArrayList<CssMetaData<? extends Styleable, ?>>(Group.getClassCssMetaData());
          Collections.addAll(metaDataList, strokePaintMetaData, fillPaintMetaData,
              validPaintMetaData, focusPaintMetaData, invalidPaintMetaData);
          // Wrapped as unmodifiable because the same list is returned to every node by
          // getCssMetaData.
          cssMetaData = Collections.unmodifiableList(metaDataList);
        }
      }
    }
  }
}
