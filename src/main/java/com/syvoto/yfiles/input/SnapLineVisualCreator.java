/*
 * Draws a snap line result. setResult stores the result and resolves the DataTemplate registered
 * in CanvasResources under the snap line's resource key. createVisual builds a SnapLineContainer
 * from that template, gives it the pen, fills it from the result and applies the view transform.
 * updateVisual refreshes an existing container the same way and otherwise falls back to
 * createVisual. The visual always reflects the result set most recently.
 */
package com.syvoto.yfiles.input;

import com.syvoto.yfiles.drawing.IRenderContext;
import com.syvoto.yfiles.drawing.SnapLineContainer;
import com.syvoto.yfiles.drawing.VoidVisualCreator;
import com.syvoto.yfiles.i18n.CanvasResources;
import com.syvoto.yfiles.support.DataTemplate;
import com.syvoto.yfiles.system.ResourceKey;

import javafx.scene.Node;
import javafx.scene.transform.Transform;

/**
 * A visualization for the snapping process.
 * Shows the {@link SnapLine} of a {@link SnapLineSnapResult} using the {@link DataTemplate}
 * registered in the canvas resources for the snap line's resource key.
 * @see SnapLineSnapResult
 */
final class SnapLineVisualCreator implements ISnapLineSnapResultVisualCreator
{
  private SnapLineSnapResult snapResult;
  /**
   * Null when no resource is registered or it is not a DataTemplate; kept from the previous result
   * when the new one has no snap line.
   */
  private DataTemplate visualTemplate;

  /**
   * Gets the currently used {@link SnapLineSnapResult}.
   */
  @Override
  public final SnapLineSnapResult getResult() {
    return this.snapResult;
  }

  /**
   * Sets the currently used {@link SnapLineSnapResult}.
   */
  @Override
  public final void setResult(SnapLineSnapResult value) {
    this.snapResult = value;
    // value must be non-null, since its snap line is read immediately.
    SnapLine snapLine = value.getSnapLine();
    if(snapLine != null){
      ResourceKey resourceKey = snapLine.getResourceKey();
      Object resource = CanvasResources.getResources().get(resourceKey);
      this.visualTemplate = resource instanceof DataTemplate ? (DataTemplate)resource: null;
    }
  }

  /**
   * Creates a visualization for the {@link SnapLineSnapResult}s.
   * @param context the context.
   * @return A new {@link SnapLineContainer}.
   */
  @Override
  public final Node createVisual(IRenderContext context) {
    Node node = null;
    if (visualTemplate != null)
      node = (SnapLineContainer)visualTemplate.createInstance();
    // With no template, or a template that yields null, an empty visual from VoidVisualCreator is
    // returned.
    if (node == null)
      return VoidVisualCreator.INSTANCE.createVisual(context);

    // give the visual the pen from the render context. This is used to draw the view representation
    // of the snap lines
    SnapLineContainer container = (SnapLineContainer)node;
    // The pen resolved for this render context is stored on the container.
    container.setPen(container.getPen(context));
    container.updateValues(context, snapResult);

    Transform affineTransform = context.getViewTransform();
    if(affineTransform != null){
      // The transform list is cleared before the view transform is added, so repeated updates
      // never stack transforms.
      container.getTransforms().clear();
      container.getTransforms().add(affineTransform);
    }
    return container;
  }

  /**
   * Updates the visualization for the {@link SnapLineSnapResult}s.
   * @param context the context
   * @param oldVisual the old visual, reused visual
   * @return the updated visual
   */
  @Override
  public final Node updateVisual(IRenderContext context, Node oldVisual) {
    Node node;
    // Only a SnapLineContainer can be reused; any other visual is replaced by a new one.
    if (oldVisual instanceof SnapLineContainer) {
      SnapLineContainer container=(SnapLineContainer)oldVisual;
      container.updateValues(context, snapResult);
      Transform affineTransform = context.getViewTransform();
      if(affineTransform != null){
        container.getTransforms().clear();
        container.getTransforms().add(affineTransform);
      }
      node = container;
    }
    else{
      node = createVisual(context);
    }
    return node;
  }

}
