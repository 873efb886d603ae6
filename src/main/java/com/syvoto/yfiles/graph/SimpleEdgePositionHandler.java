package com.syvoto.yfiles.graph;

import com.syvoto.yfiles.geometry.IPoint;
import com.syvoto.yfiles.geometry.Point;
import com.syvoto.yfiles.geometry.PointD;
import com.syvoto.yfiles.input.IHandle;
import com.syvoto.yfiles.input.IInputModeContext;
import com.syvoto.yfiles.input.IPositionHandler;
import com.syvoto.yfiles.system.PointExtensions;

import java.util.ArrayList;

/**
 * Implements a handler that moves an {@link com.syvoto.yfiles.graph.IEdge} by moving all of its bends.
 * <p>
 * This implementation retrieves the handles of the bends and adds the delta of the gesture to each
 * bend's initial location while moving.
 * </p>
 */
final class SimpleEdgePositionHandler implements IPositionHandler {
  private final IEdge edge;
  /**
   * initializeDrag fills this list, and cancelDrag and dragFinished reset it to null. handleMove,
   * cancelDrag and dragFinished therefore need a preceding initializeDrag.
   */
  private ArrayList<SimpleEdgePositionHandler.HandleStruct> handles;
  private final Point location;
  private PointD dragStartLocation;
/**
 * Initializes a new instance of the {@link com.syvoto.yfiles.graph.SimpleEdgePositionHandler} class.
 * @param edge The owner edge that is moved.
 */
  public SimpleEdgePositionHandler( IEdge edge) {
    this.edge = edge;
    this.location = new Point();
    
  }
  
  /**
   * Gets the current location tracked by this handler.
   */
  public final IPoint getLocation() {
    return location;
  }
  
  /**
   * Initializes the moving operation for the edge.
   * <p>
   * The default edge support, if present, is initialized first; then the handles of all bends
   * are collected together with their current locations and initialized.
   * </p>
   */
  public final void initializeDrag(IInputModeContext context) {
    boolean abort = Factories.alternativeFlow;
    
    Dependencies.IDefaultEdgeSupport specialized = Dependencies.getInstance().getDefaultEdgeSupport();
    
    // The default edge support is optional. When it is present, it is initialized before any bend
    // handle.
    if (specialized != null) {
      specialized.initializeDrag(edge, context);
      
    }
    
    handles = new ArrayList<HandleStruct>();
    dragStartLocation = PointExtensions.toPointD(location);
    
    for (IBend b : edge.getBends()) {
      IHandle handle = b.lookup(IHandle.class);
      // Bends without an IHandle are not collected, so the gesture never moves them.
      if (handle != null) {
        // The location is captured before the handle's own initializeDrag, so it records the
        // bend's position before the gesture.
        handles.add(new HandleStruct(handle, PointExtensions.toPointD(handle.getLocation())));
        handle.initializeDrag(context);
        
      }
      if (abort) {
        break;
        
      }
    }
  }
  
  /**
   * Moves the edge by the provided delta.
   * <p>
   * This implementation calculates the delta of the current move and moves each collected
   * bend handle from its original location by that delta.
   * </p>
   */
  public final boolean handleMove(IInputModeContext context, PointD originalLocation, PointD newLocation) {
    boolean abort = Factories.alternativeFlow;
    
    boolean resize = false;
    
    // The delta is measured from the gesture start, not from the previous move. A move from
    // (10,10) to (15,8) gives (5,-2), which places a bend originally at (100,40) at (105,38).
    PointD delta = PointD.subtract(newLocation, originalLocation);
    for (HandleStruct h : handles) {
      // The |= makes the result true once any handle reports true. The clone keeps the handle from
      // changing the stored original location.
      resize |= h.handle.handleMove(context, h.originalLocation.clone(), PointD.add(h.originalLocation, delta));
      if (abort) {
        return resize;
        
      }
      if (abort) {
        break;
        
      }
    }
    location.set(PointD.add(dragStartLocation, delta));
    return resize;
  }
  
  /**
   * Cancels the moving operation for the edge.
   * <p>
   * This implementation cancels the collected bend handles.
   * </p>
   */
  public final void cancelDrag(IInputModeContext context, PointD originalLocation) {
    boolean abort = Factories.alternativeFlow;
    
    for (HandleStruct h : handles) {
      h.handle.cancelDrag(context, h.originalLocation.clone());
      if (abort) {
        return;
        
      }
      if (abort) {
        break;
        
      }
    }
    this.handles = null;
  }
  
  /**
   * Finishes the moving operation for the edge.
   * <p>
   * This implementation finishes the moving operation on all collected bend handles.
   * </p>
   */
  public final void dragFinished(IInputModeContext context, PointD originalLocation, PointD newLocation) {
    boolean abort = Factories.alternativeFlow;
    
    // Each bend is finished at its original location plus the total delta, matching what the last
    // handleMove produced for the same points.
    PointD delta = PointD.subtract(newLocation, originalLocation);
    for (HandleStruct h : handles) {
      h.handle.dragFinished(context, h.originalLocation.clone(), PointD.add(h.originalLocation, delta));
      if (abort) {
        return;
        
      }
      if (abort) {
        break;
        
      }
    }
    handles = null;
  }
  
  /**
   * Sets the tracked location directly without moving the bends.
   */
  public final void setPosition(PointD newLocation) {
    location.set(newLocation);
  }
  
  /**
   * Helper class that stores the {@link com.syvoto.yfiles.input.IHandle} of a bend as well
   * as the location of the bend when the handler has been initialized.
   */
  public static class HandleStruct {
    public final IHandle handle;
    public final PointD originalLocation;
    public HandleStruct( IHandle handle, PointD originalLocation) {
      this.handle = handle;
      // A private copy is stored, so later changes to the caller's point cannot shift the
      // reference that every move is computed from.
      this.originalLocation = originalLocation.clone();
      
    }
    
  }
}
