/*
 * Makes a drag that starts on a stripe's header move that stripe, by swapping this move mode's
 * position handler for the one in the stripe's lookup. onDragStarting stores the current handler
 * before the swap. onDragFinished and onDragCanceled put it back after the base class has handled
 * the event. A finished drag also refreshes the content rectangle, through the
 * GraphEditorInputMode in the event context or directly on the canvas.
 */
package com.syvoto.yfiles.view.input;

import com.syvoto.yfiles.geometry.InsetsD;
import com.syvoto.yfiles.geometry.PointD;
import com.syvoto.yfiles.graph.INode;
import com.syvoto.yfiles.graph.LookupExtensions;
import com.syvoto.yfiles.utils.IterableExtensions;
import com.syvoto.yfiles.view.ICanvasObjectGroup;

import java.util.function.Function;

/**
 * A {@link MoveInputMode} that moves a stripe when a drag starts on the header of that stripe.
 * <p>
 * The stripe is moved by the {@link IPositionHandler} found in its lookup; the previous position handler is restored
 * once the drag has finished or was canceled.
 */
public class ReparentStripeInputMode extends MoveInputMode
{
  /**
   * Handler that was active before a header drag swapped it in; finish and cancel both write it
   * back.
   */
  private IPositionHandler savedPositionHandler;


  @Override
  protected void onDragCanceled(InputModeEventArgs evt)
  {
    super.onDragCanceled(evt);
    setPositionHandler(savedPositionHandler);
  }


  @Override
  protected void onDragStarting(InputModeEventArgs evt)
  {
    // Hit-tests at the canvas's last event location; with no header there, or no position handler
    // on the stripe, the inherited handler stays and the drag is a plain move.
    StripeSubregion stripeSubregion = findHeaderSubregion(getCanvas().getLastEventLocation());
    if(stripeSubregion != null){
      IPositionHandler positionHandler = LookupExtensions.lookup(IPositionHandler.class, stripeSubregion.getStripe());
      if(positionHandler != null){
        savedPositionHandler = getPositionHandler();
        setPositionHandler(positionHandler);
      }
    }
    // The swap precedes the base call so the drag begins with the stripe's handler.
    super.onDragStarting(evt);
  }


  @Override
  protected void onDragFinished(InputModeEventArgs evt)
  {
    super.onDragFinished(evt);
    setPositionHandler(savedPositionHandler);
    GraphEditorInputMode geim = LookupExtensions.lookup(GraphEditorInputMode.class, evt.getContext());
    if(geim != null){
      geim.adjustContentRect();
      if(!MultiplexingInputMode.fallThrough){
        return;
      }
    }
    if(getCanvas() != null){
      getCanvas().updateContentRect(new InsetsD(), (ICanvasObjectGroup) null);
    }
  }


  // Finds the first stripe subregion at the given location whose type includes the header.
  private StripeSubregion findHeaderSubregion(PointD location)
  {
    INode node = TableEditorInputMode.findNodeAt(getCanvas(), getInputModeContext(), location);
    if(node != null){
      StripeHitTester stripeHitTester = LookupExtensions.lookup(StripeHitTester.class, node);
      IInputModeContext context = getChildInputModeContext();
      if(stripeHitTester != null){
        // Keeps the first hit whose subregion type shares the HEADER flag; a type without HEADER
        // gives NONE after the and, so that hit is skipped.
        return IterableExtensions.firstOrDefault(stripeHitTester.enumerateHits(context, location, node), new Function<StripeSubregion, Boolean>() {
          @Override
          public Boolean apply(StripeSubregion s)
          {
            return !StripeSubregionTypes.NONE.equals(s.getSubregionType().and(StripeSubregionTypes.HEADER));
          }
        });
      }
    }
    return null;
  }
}
