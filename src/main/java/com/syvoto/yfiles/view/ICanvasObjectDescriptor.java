package com.syvoto.yfiles.view;

import com.syvoto.yfiles.view.input.IHitTestable;

/**
 * Tells the canvas how to draw, measure, cull and hit test the user object of a canvas object.
 */
public interface ICanvasObjectDescriptor {
  /**
   * A descriptor for user objects that are their own visual creator, bounds provider, visibility
   * test and hit test, and that are redrawn on every update.
   */
  ICanvasObjectDescriptor DYNAMIC_DIRTY_INSTANCE = new ICanvasObjectDescriptor() {
    @Override
    public IVisualCreator getVisualCreator( Object item ) {
      return item instanceof IVisualCreator ? (IVisualCreator) item : VoidVisualCreator.INSTANCE;
    }

    @Override
    public boolean isDirty( ICanvasContext context, ICanvasObject canvasObject ) {
      return true;
    }

    @Override
    public IBoundsProvider getBoundsProvider( Object item ) {
      return item instanceof IBoundsProvider ? (IBoundsProvider) item : null;
    }

    @Override
    public IVisibilityTestable getVisibilityTestable( Object item ) {
      return item instanceof IVisibilityTestable ? (IVisibilityTestable) item : IVisibilityTestable.ALWAYS;
    }

    @Override
    public IHitTestable getHitTestable( Object item ) {
      return item instanceof IHitTestable ? (IHitTestable) item : null;
    }
  };

  /**
   * Returns the creator of the visual of the user object.
   */
  IVisualCreator getVisualCreator( Object item );

  /**
   * Tells whether the visual of the canvas object must be updated.
   */
  boolean isDirty( ICanvasContext context, ICanvasObject canvasObject );

  /**
   * Returns the bounds provider of the user object, or <code>null</code>.
   */
  IBoundsProvider getBoundsProvider( Object item );

  /**
   * Returns the visibility test of the user object, or <code>null</code>.
   */
  IVisibilityTestable getVisibilityTestable( Object item );

  /**
   * Returns the hit test of the user object, or <code>null</code>.
   */
  IHitTestable getHitTestable( Object item );
}
