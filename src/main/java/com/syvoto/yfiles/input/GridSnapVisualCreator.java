/*
 * Builds and refreshes a JavaFX node that draws the axes of a grid through a
 * GridSnapResultSnapLineContainer, for a stored grid provider and origin point. createVisual makes
 * a new container, and updateVisual reuses one that is passed back, creating a new one otherwise.
 * Both feed the container the provider and position, then apply the render context's view
 * transform.
 */
package com.syvoto.yfiles.input;

import com.syvoto.yfiles.drawing.GridSnapResultSnapLineContainer;
import com.syvoto.yfiles.drawing.IRenderContext;
import com.syvoto.yfiles.drawing.IVisualCreator;
import com.syvoto.yfiles.geometry.PointD;

import javafx.scene.Node;
import javafx.scene.transform.Transform;

/** 
 Creates {@link GridSnapResultSnapLineContainer} visuals for a grid position.
 @see GridSnapResultSnapLineContainer
 */
class GridSnapVisualCreator<T> implements IVisualCreator {
  /** 
   The grid to create visuals for.
  */
  protected IGridConstraintProvider<T> gridConstraintProvider;
  
  /** 
   The point that represents the origin of the coordinate axes.
  */
  protected PointD position;
  
  /** 
   The snap distance, 80 by default.
  */
  protected double snapDistance;
  
  /** 
   Creates a new instance of the {@link GridSnapVisualCreator} class.
   @param gridConstraintProvider the grid to create visuals for
   @param position the origin of the coordinate axes; a copy of it is stored
   */
  public GridSnapVisualCreator(IGridConstraintProvider<T> gridConstraintProvider, PointD position) {
    this.position = new PointD();
    // Set to 80 on construction. Subclasses can read or change it through the protected field.
    this.snapDistance = 80;
    this.gridConstraintProvider = gridConstraintProvider;
    // Stores a clone, so later changes to the caller's point do not move the drawn axes.
    this.position = position.clone();
  }
  
  /** 
   Creates a javafx Node that shows the axes of a grid.
   @param context the context that will be used for rendering
   @return The created Node instance
   */
  @Override
  public final Node createVisual(IRenderContext context) {
    GridSnapResultSnapLineContainer container = new GridSnapResultSnapLineContainer();
    // The pen is obtained from the container for this render context and then assigned back, so
    // the container draws with a context-dependent pen.
    container.setPen(container.getPen(context));
    container.updateValues(context, gridConstraintProvider, position);
    Transform viewTransform = context.getViewTransform();
    // Clearing before adding keeps exactly one transform on the container, so repeated calls do
    // not stack view transforms. When the context has no view transform, any existing transforms
    // stay.
    if (viewTransform != null) {
      container.getTransforms().clear();
      container.getTransforms().add(viewTransform);
    }
    return container;
  }
  
  /** 
   Updates the supplied javafx Node that shows the axes of a grid.
   @param context the context that will be used for rendering
   @param visual The Node that has been returned in a previous call to {@link #createVisual} or
   {@link #updateVisual}.
   @return One of the following: 
   <ul><li>The supplied instance after it has been updated
   </li><li>A new instance if the supplied one is no {@link GridSnapResultSnapLineContainer}</li></ul>
   */
  @Override
  public final Node updateVisual(IRenderContext context, Node visual) {
    // Only a container created by this class can be updated in place; any other node is replaced
    // by a fresh visual.
    if (visual instanceof GridSnapResultSnapLineContainer) {
      GridSnapResultSnapLineContainer container = (GridSnapResultSnapLineContainer)visual;
      container.updateValues(context, gridConstraintProvider, position);
      Transform viewTransform = context.getViewTransform();
      if (viewTransform != null) {
        container.getTransforms().clear();
        container.getTransforms().add(viewTransform);
      }
      return container;
    }
    return createVisual(context);
  }
}
