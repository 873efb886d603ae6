/*
 * Gives access to localized strings, keyboard gestures and JavaFX drawing templates. Strings come
 * from a resource bundle named after this class, loaded once for the default locale. getString and
 * formatString fall back to the bundle's "Unavailable" entry, and getGestures turns a pair of
 * bundle entries into a sealed gesture collection. newRoutedCommand combines the localized name
 * and those gestures into a Command. getResources lazily builds a cache from resource keys to
 * templates whose createInstance creates a fresh arrow, bend or port-candidate shape on each call.
 */
package com.syvoto.yfiles.i18n;

import com.syvoto.util.StringExtensions;
import com.syvoto.util.annotation.Internal;
import com.syvoto.yfiles.drawing.Pens;
import com.syvoto.yfiles.graph.DefaultPortCandidateDescriptor;
import com.syvoto.yfiles.support.DataTemplate;
import com.syvoto.yfiles.system.Command;
import com.syvoto.yfiles.system.InputGesture;
import com.syvoto.yfiles.system.InputGestureCollection;
import com.syvoto.yfiles.system.KeyGestureConverter;
import com.syvoto.yfiles.system.ResourceKey;

import java.util.HashMap;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import javafx.scene.Group;
import javafx.scene.Node;
import javafx.scene.paint.Color;
import javafx.scene.shape.ClosePath;
import javafx.scene.shape.CubicCurveTo;
import javafx.scene.shape.LineTo;
import javafx.scene.shape.MoveTo;
import javafx.scene.shape.Path;
import javafx.scene.shape.Rectangle;

/**
 * Provides access to the resources of this assembly.
 */
public final class GraphResources {
  /**
   * Loaded during class initialization; if no bundle is found, getBundle throws and this class
   * fails to initialize.
   */
  private final static ResourceBundle resourceBundle = ResourceBundle.getBundle(GraphResources.class.getName(),
      Locale.getDefault());

  /**
   * One shared converter parses every gesture string read from the bundle.
   */
  private final static KeyGestureConverter keyGestureConverter = new KeyGestureConverter();

  /**
   * Built on the first getResources call and returned directly afterwards, so every caller
   * receives the same map.
   */
  private static HashMap<Object, Object> resourceCache;

  static int flowSwitch;

  /**
   * Each key maps to a template constructed from that same key, which is how the template knows
   * what to draw. The arrow key strings must match the case labels in ArrowTypeTemplate.
   */
  public static final HashMap<Object, Object> getResources() {
    if (resourceCache == null) {
      resourceCache = new HashMap<Object, Object>();
      ResourceKey key;

      key = new ResourceKey("ArrowType.Default");//NON-NLS
      resourceCache.put(key, new ArrowTypeTemplate(key));

      key = new ResourceKey("ArrowType.Simple");//NON-NLS
      resourceCache.put(key, new ArrowTypeTemplate(key));

      key = new ResourceKey("ArrowType.Short");//NON-NLS
      resourceCache.put(key, new ArrowTypeTemplate(key));

      key = new ResourceKey("ArrowType.Diamond");//NON-NLS
      resourceCache.put(key, new ArrowTypeTemplate(key));

      key = new ResourceKey("ArrowType.Circle");//NON-NLS
      resourceCache.put(key, new ArrowTypeTemplate(key));

      key = new ResourceKey("ArrowType.Cross");//NON-NLS
      resourceCache.put(key, new ArrowTypeTemplate(key));

      key = new ResourceKey("ArrowType.Triangle");
      resourceCache.put(key, new ArrowTypeTemplate(key));

      key = new ResourceKey("DefaultBendDrawing");
      resourceCache.put(key, new BendDrawingTemplate(key));

      // The four candidate keys cover every combination of valid and focused;
      // CandidateDrawingTemplate rejects any other key.
      key = DefaultPortCandidateDescriptor.CANDIDATE_DRAWING_VALID_FOCUSED_KEY;
      resourceCache.put(key, new CandidateDrawingTemplate(key));

      key = DefaultPortCandidateDescriptor.CANDIDATE_DRAWING_VALID_NON_FOCUSED_KEY;
      resourceCache.put(key, new CandidateDrawingTemplate(key));

      key = DefaultPortCandidateDescriptor.CANDIDATE_DRAWING_INVALID_FOCUSED_KEY;
      resourceCache.put(key, new CandidateDrawingTemplate(key));

      key = DefaultPortCandidateDescriptor.CANDIDATE_DRAWING_INVALID_NON_FOCUSED_KEY;
      resourceCache.put(key, new CandidateDrawingTemplate(key));

    }
    return resourceCache;
  }


  /**
   * Looks up the localized string for the given key, falling back to the "Unavailable" entry.
   */
  @Deprecated
  @Internal
  public static final String getString(String key) {
    if (resourceBundle == null) {//never happens
      return key + " (Unavailable)";//NON-NLS
    }

    String res = null;
    // A missing key is swallowed and replaced by the "Unavailable" entry; if that entry is missing
    // too, null is returned.
    try {
      res = resourceBundle.getString(key);
    } catch (MissingResourceException ignored) {
    }

    if (res == null) {
      try {
        res = resourceBundle.getString("Unavailable");//NON-NLS
      } catch (MissingResourceException ignored) {
      }
    }

    return res;
  }

  @Deprecated
  @Internal
  public static final String formatString(String key, Object[] params) {
    if (resourceBundle == null) {//never happens
      return key + " (Unavailable)";//NON-NLS
    }

    String res = null;
    // Any exception here, not only a missing key, leads to the fallback path.
    try {
      res = resourceBundle.getString(key);
    } catch (Exception ignored) {
    }

    if (res == null) {
      // When the key is missing, the fallback text is returned directly, so params are not applied
      // to it.
      try {
        return resourceBundle.getString("Unavailable");//NON-NLS
      } catch (MissingResourceException ignored) {
      }
    }

    // With null or empty params the stored text is returned without formatting.
    if (params != null && params.length > 0) {
      return StringExtensions.format(Locale.getDefault(), res, params);
    }
    return res;
  }

  @Deprecated
  @Internal
  public static final InputGestureCollection getGestures(String resourceName) {
    // For example, the resource name "Copy" reads the entries "CopyKey" and
    // "CopyKeyDisplayString".
    return createGestures(resourceName + "Key", resourceName + "KeyDisplayString");//NON-NLS
  }

  private static final InputGestureCollection createGestures(String keysName, String keysDisplayName) {
    // Without a bundle an empty sealed collection is returned, whereas a missing key entry below
    // yields null.
    if (resourceBundle == null) {
      InputGestureCollection result = new InputGestureCollection();
      result.seal();
      return result;
    }

    String keys = null;
    try {
      keys = resourceBundle.getString(keysName);
    } catch (Exception ignored) {
    }
    if (StringExtensions.isNullOrEmpty(keys)) {
      return null;
    }
    String keysDisplay = null;
    try {
      keysDisplay = resourceBundle.getString(keysDisplayName);
    } catch (Exception ignored) {
    }
    if (StringExtensions.isNullOrEmpty(keysDisplay)) {
      keysDisplay = "";//NON-NLS
    }
    InputGestureCollection result = new InputGestureCollection();
    // Both entries are split on ';' and the i-th key alternative is paired with the i-th display
    // text, reusing the last display text when there are fewer. For example, keys "A;B;C" with
    // display "X;Y" give "A,X", "B,Y" and "C,Y".
    String[] alternatives = StringExtensions.split(keys, ';');
    String[] alternativesDisplay = StringExtensions.split(keysDisplay, ';');
    for (int i = 0; i < alternatives.length; i++) {
      String mapping = alternatives[i];
      String mappingDisplay = "";//NON-NLS
      if (alternativesDisplay.length > 0) {
        mappingDisplay = ',' + alternativesDisplay[Math.min(alternativesDisplay.length - 1, i)];
      }
      // An empty display text leaves just "," of length 1, which is dropped so the converter
      // receives only the key.
      if (mappingDisplay.length() < 2) {
        mappingDisplay = "";//NON-NLS
      }
      try {
        // An alternative for which the converter throws UnsupportedOperationException, or that
        // converts to something other than an InputGesture, is skipped without failing the others.
        Object conv = keyGestureConverter.convertFromInvariantString(mapping + mappingDisplay);
        InputGesture key = conv instanceof InputGesture ? (InputGesture) conv : null;
        if (key != null) {
          result.add(key);
        }
      } catch (UnsupportedOperationException ignored) {
      }
    }
    result.seal();
    // If no alternative could be converted, the result is null, just as when the key entry is
    // missing.
    return result.size() > 0 ? result : null;
  }

  @Deprecated
  @Internal
  public static final Command newRoutedCommand(String commandName, Class ownerType) {
    // The command name is the lookup key for both the localized text and the gestures.
    return new Command(getString(commandName), commandName, ownerType, getGestures(commandName));
  }

  /**
   * Draws a port candidate marker whose overall size depends on focus and whose center color
   * depends on validity.
   */
  private static class CandidateDrawingTemplate extends DataTemplate {
    private boolean valid;
    private boolean focused;

    public CandidateDrawingTemplate() {
    }

    public CandidateDrawingTemplate(boolean valid, boolean focused) {
      this.valid = valid;
      this.focused = focused;
    }

    /**
     * Maps each of the four candidate keys to its pair of flags. Any other key throws
     * IllegalArgumentException when the template is constructed, not when it draws.
     */
    public CandidateDrawingTemplate(ResourceKey key) {
      if (key.equals(DefaultPortCandidateDescriptor.CANDIDATE_DRAWING_VALID_FOCUSED_KEY)) {
        valid = true;
        focused = true;
      } else if (key.equals(DefaultPortCandidateDescriptor.CANDIDATE_DRAWING_VALID_NON_FOCUSED_KEY)) {
        valid = true;
        focused = false;
      } else if (key.equals(DefaultPortCandidateDescriptor.CANDIDATE_DRAWING_INVALID_FOCUSED_KEY)) {
        valid = false;
        focused = true;
      } else if (key.equals(DefaultPortCandidateDescriptor.CANDIDATE_DRAWING_INVALID_NON_FOCUSED_KEY)) {
        valid = false;
        focused = false;
      } else {
        throw new IllegalArgumentException("Unknown candidate template");
      }
    }

    /**
     * Creates the candidate drawing: a larger frame when focused, a green or red center depending on validity.
     */
    @Override
    public Node createInstance() {
      Group result = new Group();
      if (focused) {
        // Focused: a white 10x10 square centered on the origin, with corner brackets 0.5 inside
        // its edge and a 6x6 colored center added last so it sits on top.
        Rectangle rect = new Rectangle(-5, -5, 10, 10);
        rect.setFill(Color.WHITE);
        result.getChildren().add(rect);
        // Each MoveTo starts a separate L-shaped corner with arms 2.5 long, for example from
        // (-4.5,2) to (-4.5,4.5) and then to (-2,4.5), leaving the middle of each side open.
        Path path = new Path(
            new MoveTo(-4.5, 2),
            new LineTo(-4.5, 4.5),
            new LineTo(-2, 4.5),
            new MoveTo(2, 4.5),
            new LineTo(4.5, 4.5),
            new LineTo(4.5, 2),
            new MoveTo(4.5, -2),
            new LineTo(4.5, -4.5),
            new LineTo(2, -4.5),
            new MoveTo(-2, -4.5),
            new LineTo(-4.5, -4.5),
            new LineTo(-4.5, -2)
        );
        result.getChildren().add(path);
        rect = new Rectangle(-3, -3, 6, 6);
        if (valid) {
          rect.setFill(Color.GREEN);
        } else {
          rect.setFill(Color.RED);
        }
        result.getChildren().add(rect);

      } else {
        // Not focused: the same layout made smaller, an 8x8 white square with brackets at ±3.5 and
        // a 4x4 colored center.
        Rectangle rect = new Rectangle(-4, -4, 8, 8);
        rect.setFill(Color.WHITE);
        result.getChildren().add(rect);
        Path path = new Path(
            new MoveTo(-3.5, 1),
            new LineTo(-3.5, 3.5),
            new LineTo(-1, 3.5),
            new MoveTo(1, 3.5),
            new LineTo(3.5, 3.5),
            new LineTo(3.5, 1),
            new MoveTo(3.5, -1),
            new LineTo(3.5, -3.5),
            new LineTo(1, -3.5),
            new MoveTo(-1, -3.5),
            new LineTo(-3.5, -3.5),
            new LineTo(-3.5, -1));
        result.getChildren().add(path);
        rect = new Rectangle(-2, -2, 4, 4);
        if (valid) {
          rect.setFill(Color.GREEN);
        } else {
          rect.setFill(Color.RED);
        }
        result.getChildren().add(rect);
      }
      return result;
    }
  }

  private static class BendDrawingTemplate extends DataTemplate {
    final ResourceKey key;

    public BendDrawingTemplate(ResourceKey key) {
      this.key = key;
    }

    /**
     * Creates the default bend drawing, a small white diamond.
     */
    @Override
    public Node createInstance() {
      // Only the DefaultBendDrawing key is supported; any other key fails when an instance is
      // requested, not when the template is created.
      if ("DefaultBendDrawing".equals(key.getKey())) {
        // A diamond through (±3,0) and (0,±3), 6 units across, filled white and outlined with the
        // black pen.
        Path path = new Path(
            new MoveTo(-3, 0),
            new LineTo(0, 3),
            new LineTo(3, 0),
            new LineTo(0, -3),
            new ClosePath());
        path.setFill(Color.WHITE);
        Pens.getBlack().styleShape(path);
        return path;
      }
      throw new IllegalArgumentException("Unknown bend template");
    }
  }

  private static class ArrowTypeTemplate extends DataTemplate {
    private ResourceKey key;

    public ArrowTypeTemplate(ResourceKey key) {
      this.key = key;
    }

    /**
     * Creates the path of the arrow type named by the key; unknown keys yield an empty path.
     */
    @Override
    public Node createInstance() {
      // Each call returns a new Path, and a key without a matching case leaves it empty.
      Path path = new Path();
      switch (key.getKey()) {
        case "ArrowType.Cross"://NON-NLS

          // The cross is a single vertical stroke 6 units tall at x = 6.
          path.getElements().addAll(new MoveTo(6, 3), new LineTo(6, -3));
          break;
        case "ArrowType.Circle"://NON-NLS

          // Four cubic segments approximate a circle of radius 3 centered at (3.5,3), so it spans
          // y from 0 to 6.
          path.getElements().addAll(
              new MoveTo(0.5, 3),
              new CubicCurveTo(0.5, 1.5, 2, 0, 3.5, 0),
              new CubicCurveTo(5.0, 0, 6.5, 1.5, 6.5, 3),
              new CubicCurveTo(6.5, 4.5, 5, 6, 3.5, 6),
              new CubicCurveTo(2, 6, 0.5, 4.5, 0.5, 3)
          );
          break;
        case "ArrowType.Simple"://NON-NLS

          // An open V with its tip at (1.5,0) and arms reaching back to x = 11.5; Triangle uses
          // the same points but closes the path.
          path.getElements().addAll(
              new MoveTo(11.5, -3),
              new LineTo(1.5, 0),
              new LineTo(11.5, 3)
          );
          break;
        case "ArrowType.Short"://NON-NLS

          // A closed dart with its tip at (1,0) and wings at (4.5,±3), notched back to (3.5,0).
          path.getElements().addAll(
              new MoveTo(3.5, 0),
              new LineTo(4.5, 3),
              new LineTo(1, 0),
              new LineTo(4.5, -3),
              new ClosePath()
          );
          break;
        case "ArrowType.Diamond"://NON-NLS

          // The diamond spans x from 1 to 11 and y from -3 to 3.
          path.getElements().addAll(
              new MoveTo(1, 0),
              new LineTo(6, 3),
              new LineTo(11, 0),
              new LineTo(6, -3),
              new ClosePath()
          );
          break;
        case "ArrowType.Triangle"://NON-NLS

          path.getElements().addAll(
              new MoveTo(11.5, -3),
              new LineTo(1.5, 0),
              new LineTo(11.5, 3),
              new ClosePath());
          break;
        case "ArrowType.Default"://NON-NLS

          // Shaped like Short but longer: tip at (1.5,0), wings at (10,±3) and a notch at (7,0).
          path.getElements().addAll(
              new MoveTo(7, 0),
              new LineTo(10, 3),
              new LineTo(1.5, 0),
              new LineTo(10, -3),
              new ClosePath()
          );
          break;
      }
      return path;
    }
  }
}
