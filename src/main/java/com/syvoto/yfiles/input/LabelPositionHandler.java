package com.syvoto.yfiles.input;

import com.syvoto.yfiles.geometry.IOrientedRectangle;
import com.syvoto.yfiles.geometry.ImmutablePoint;
import com.syvoto.yfiles.geometry.IPoint;
import com.syvoto.yfiles.geometry.OrientedRectangle;
import com.syvoto.yfiles.geometry.PointD;
import com.syvoto.yfiles.graph.DefaultLabelModelParameterFinder;
import com.syvoto.yfiles.graph.IGraph;
import com.syvoto.yfiles.graph.ILabel;
import com.syvoto.yfiles.graph.ILabelModel;
import com.syvoto.yfiles.graph.ILabelModelParameter;
import com.syvoto.yfiles.graph.ILabelModelParameterFinder;
import com.syvoto.yfiles.system.ResourceKey;

/**
 * Drags a label: while the mouse moves, the label takes the parameter of its label model whose
 * layout lies closest to the dragged layout. With {@link #isUsingFinder() the finder} on, the
 * {@link ILabelModelParameterFinder} that the label or its model offers chooses the parameter;
 * otherwise the {@link DefaultLabelModelParameterFinder} does.
 */
public class LabelPositionHandler implements IPositionHandler {
  /**
   * The key of the template that marks the candidate positions in the canvas resources.
   */
  public static final ResourceKey CANDIDATE_TEMPLATE_KEY = new ResourceKey("LabelPositionHandler.CandidateTemplate");

  /**
   * The key of the template that marks the chosen position in the canvas resources.
   */
  public static final ResourceKey HIGHLIGHT_TEMPLATE_KEY = new ResourceKey("LabelPositionHandler.HighlightTemplate");

  private final ILabel label;
  private boolean usingFinder;
  private ILabelModelParameter originalParameter;
  private OrientedRectangle originalLayout;
  private IGraph graph;

  public LabelPositionHandler(ILabel label) {
    this.label = label;
  }

  public final void setUsingFinder(boolean value) {
    usingFinder = value;
  }

  /**
   * Returns the center of the label's layout.
   */
  @Override
  public IPoint getLocation() {
    PointD center = centerOf(label.getLayout());
    return new ImmutablePoint(center.x, center.y);
  }

  private static PointD centerOf(IOrientedRectangle rectangle) {
    // The anchor is the lower left corner; the up vector points from it towards the top.
    double upX = rectangle.getUpX();
    double upY = rectangle.getUpY();
    double rightX = -upY;
    double rightY = upX;
    return new PointD(rectangle.getAnchorX() + upX * rectangle.getHeight() * 0.5 + rightX * rectangle.getWidth() * 0.5,
        rectangle.getAnchorY() + upY * rectangle.getHeight() * 0.5 + rightY * rectangle.getWidth() * 0.5);
  }

  @Override
  public void initializeDrag(IInputModeContext context) {
    graph = context.lookup(IGraph.class);
    originalParameter = label.getLabelModelParameter();
    originalLayout = new OrientedRectangle(label.getLayout());
  }

  @Override
  public boolean handleMove(IInputModeContext context, PointD originalLocation, PointD newLocation) {
    setPosition(new PointD(centerOf(originalLayout).x + newLocation.x - originalLocation.x,
        centerOf(originalLayout).y + newLocation.y - originalLocation.y));
    return true;
  }

  @Override
  public void cancelDrag(IInputModeContext context, PointD originalLocation) {
    if (graph != null && originalParameter != null) {
      graph.setLabelModelParameter(label, originalParameter);
    }
    graph = null;
  }

  @Override
  public void dragFinished(IInputModeContext context, PointD originalLocation, PointD newLocation) {
    handleMove(context, originalLocation, newLocation);
    graph = null;
  }

  /**
   * Moves the label so that its center lies as close to the given point as its model allows.
   */
  @Override
  public void setPosition(PointD newPosition) {
    if (graph == null || originalLayout == null) {
      return;
    }
    PointD center = centerOf(originalLayout);
    OrientedRectangle moved = new OrientedRectangle(originalLayout);
    moved.setAnchor(new ImmutablePoint(originalLayout.getAnchorX() + newPosition.x - center.x,
        originalLayout.getAnchorY() + newPosition.y - center.y));
    ILabelModel model = label.getLabelModelParameter().getModel();
    ILabelModelParameterFinder finder = null;
    if (usingFinder) {
      finder = label.lookup(ILabelModelParameterFinder.class);
      if (finder == null) {
        finder = model.lookup(ILabelModelParameterFinder.class);
      }
    }
    if (finder == null) {
      finder = DefaultLabelModelParameterFinder.INSTANCE;
    }
    ILabelModelParameter parameter = finder.findBestParameter(label, model, moved);
    if (parameter != null && parameter != label.getLabelModelParameter()) {
      graph.setLabelModelParameter(label, parameter);
    }
  }
}
