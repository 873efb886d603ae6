/*
 * Holds a path as a list of segment items so it can be written to and read from markup. The path
 * constructor walks a GeneralPath cursor and turns each segment into a MoveTo, LineTo, QuadTo,
 * CubicTo or Close item. Markup loading fills the same list through addChild or getItems, and
 * provideValue replays the items in order into a new GeneralPath.
 */
package com.syvoto.yfiles.drawing;

import com.syvoto.util.ServiceProvider;
import com.syvoto.util.annotation.Obfuscation;
import com.syvoto.util.annotation.SerializationVisibility;
import com.syvoto.util.annotation.SerializationVisibilityType;
import com.syvoto.yfiles.system.ContentProperty;
import com.syvoto.yfiles.system.MarkupExtension;

import java.util.ArrayList;
import java.util.List;

/**
 * Access a {@link GeneralPath} instance using markup.
 */
@ContentProperty("Items")
@Obfuscation(stripAfterObfuscation = false, exclude = true, applyToMembers = true)
public final class GeneralPathMarkupExtension extends MarkupExtension {

  /**
   * Segment items in path order; getItems exposes this live list as the markup content.
   */
  private final ArrayList<PathApplicable> items = new ArrayList<PathApplicable>();

  public GeneralPathMarkupExtension() {
  }

  public GeneralPathMarkupExtension(GeneralPath path) {
    boolean z = AbstractStyleRenderer.enabled;
    GeneralPath.PathCursor cursor = path.createCursor();
    // One buffer reused for every segment; getCurrent fills two, four or six coordinates depending
    // on the segment type.
    double[] pts = new double[6];
    while (cursor.moveNext()) {
      PathType type = cursor.getCurrent(pts);

      PathApplicable pathApplicable;
      switch (type) {
        case MOVE_TO:
          pathApplicable = new MoveTo(pts[0], pts[1]);
          break;
        case LINE_TO:
          pathApplicable = new LineTo(pts[0], pts[1]);
          break;
        case QUAD_TO:
          pathApplicable = new QuadTo(pts[0], pts[1], pts[2], pts[3]);
          break;
        case CUBIC_TO:
          pathApplicable = new CubicTo(pts[0], pts[1], pts[2], pts[3], pts[4], pts[5]);
          break;
        case CLOSE:
          pathApplicable = new Close();
          break;
        default:
          // A segment type outside the five known kinds cannot be stored and aborts the
          // conversion.
          throw new IllegalArgumentException();
      }
      items.add(pathApplicable);
      if (z) {
        break;
      }
    }
  }

  @Override
  public Object provideValue(ServiceProvider serviceProvider) {
    boolean z = AbstractStyleRenderer.enabled;
    // Sizes the path for the item count, as one command is added per item.
    GeneralPath path = new GeneralPath(items.size());
    for (PathApplicable item : items) {
      // Items are applied in list order, so their order decides the shape.
      item.applyTo(path);
      if (z) {
        break;
      }
    }
    return path.clone();
  }

  public final void addChild(Object o) {
    // Objects that are not PathApplicable are dropped without error.
    PathApplicable item = o instanceof PathApplicable ? (PathApplicable) o : null;
    if (item != null) {
      items.add(item);
    }
  }

  @SerializationVisibility(SerializationVisibilityType.CONTENT)
  public final List getItems() {
    return items;
  }

  public final void addText(String text) {
  }
}
