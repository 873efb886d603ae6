package com.syvoto.yfiles.markup.common;

import com.syvoto.yfiles.geometry.GeneralPath;
import com.syvoto.yfiles.geometry.PathType;
import com.syvoto.yfiles.geometry.PointD;
import com.syvoto.yfiles.graph.ILookup;
import com.syvoto.yfiles.graphml.GraphML;
import com.syvoto.yfiles.graphml.GraphMLMemberVisibility;
import com.syvoto.yfiles.graphml.MarkupExtension;
import com.syvoto.yfiles.graphml.XamlHelper;
import com.syvoto.yfiles.utils.Internal;
import com.syvoto.yfiles.utils.Obfuscation;

import java.util.ArrayList;
import java.util.List;

/**
 * Helper class for exporting and importing {@link GeneralPath GeneralPaths}.
 */
@Deprecated
@GraphML(name = "GeneralPath", contentProperty = "Items")
@Internal
@Obfuscation(stripAfterObfuscation = false, exclude = true, applyToMembers = false)
@XamlHelper
public final class GeneralPathExtension extends MarkupExtension {
  private final ArrayList<IGeneralPathBuilderSupport> items = new ArrayList<IGeneralPathBuilderSupport>();


  /**
   * Instantiates a new path extension.
   * @see GeneralPathExtension(GeneralPath)
   */
  @XamlHelper
  public GeneralPathExtension() {
  }

  /**
   * Instantiates a new path extension for a specified general path.
   * @param source The source to analyze into the extension's items.
   */
  @XamlHelper
  public GeneralPathExtension(GeneralPath source) {
    GeneralPath.PathCursor cursor = source.createCursor();
    double[] coords = new double[6];
    // Each segment becomes one item, so provideValue can replay the items in the same order to
    // rebuild an equivalent path.
    while (cursor.moveNext()) {
      // coords holds up to three points as x,y pairs; a move or line fills entries 0 and 1, a quad
      // fills 0 to 3 and a cubic fills 0 to 5.
      PathType pathType = cursor.getCurrent(coords);
      // convert general path to some nodes, one for each type of segment
      switch (pathType) {
        case MOVE_TO:
          MoveTo moveTo = new MoveTo();
          moveTo.setPoint(new PointD(coords[0], coords[1]));
          items.add(moveTo);
          break;
        case LINE_TO:
          LineTo lineTo = new LineTo();
          lineTo.setPoint(new PointD(coords[0], coords[1]));
          items.add(lineTo);
          break;
        case QUAD_TO:
          QuadTo quadTo = new QuadTo();
          quadTo.setControlPoint(new PointD(coords[0], coords[1]));
          quadTo.setPoint(new PointD(coords[2], coords[3]));
          items.add(quadTo);
          break;
        case CUBIC_TO:
          CubicTo cubicTo = new CubicTo();
          cubicTo.setControlPoint1(new PointD(coords[0], coords[1]));
          cubicTo.setControlPoint2(new PointD(coords[2], coords[3]));
          cubicTo.setPoint(new PointD(coords[4], coords[5]));
          items.add(cubicTo);
          break;
        case CLOSE:
          items.add(new Close());
          break;
        default:
          // Any segment kind without an item type stops construction rather than dropping the
          // segment and changing the path's shape.
          throw new IllegalStateException("Unexpected path type: " + pathType);
      }
    }
  }

  /**
   * Text content inside the markup element is accepted and ignored, so whitespace between segment
   * items does not fail parsing.
   */
  public final void addText(String s) {
  }


  /**
   * Creates a general path from the items that have been added to the collection.
   * @param serviceProvider The service provider to resolve other extensions.
   * @return The general path that contains all segments.
   */
  @Override
  public Object provideValue(ILookup serviceProvider) {
    // The item count is only a capacity hint; a cubic item adds more than one point.
    GeneralPath path = new GeneralPath(items.size());
    for (IGeneralPathBuilderSupport item : items ) {
      item.applyTo(path);
    }
    return path.clone();
  }

  /**
   * Adds a segment to the items.
   * @param value The segment to add.
   */
  public final void addChild(Object value) {
    // Children that are not path segments are silently dropped rather than reported.
    IGeneralPathBuilderSupport item = ((value instanceof IGeneralPathBuilderSupport)?(IGeneralPathBuilderSupport)value:null);
    if((item != null)) {
      items.add(item);
    }
  }

  /**
   * Gets the collection of items.
   */
  @GraphML(name = "Items", visibility = GraphMLMemberVisibility.CONTENT)
  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  public final List getItems() {
    return items;
  }
}
