/*
 * Presents a graph selection and a stripe selection as one IGraphSelection. Queries and changes go
 * to whichever model holds the item's type, while the count and the enumeration span both models.
 * The constructor registers four forwarding handlers on the two models, and their events are
 * raised again to this object's own listeners with this object as sender. When mixed selection is
 * switched off, a selection in either model clears the other model right after the selection event
 * is raised. dispose() passes matching handlers to the models' remove methods.
 */
package com.syvoto.yfiles.graph;

import com.syvoto.util.AbstractDelegate;
import com.syvoto.util.Bridge;
import com.syvoto.util.CollectionExtensions;
import com.syvoto.util.Disposable;
import com.syvoto.util.Enumerable;
import com.syvoto.util.Enumerator;
import com.syvoto.util.MethodId;
import com.syvoto.yfiles.model.IModelItem;
import com.syvoto.yfiles.model.ISelectionModel;
import com.syvoto.yfiles.model.ItemEventArgs;
import com.syvoto.yfiles.model.ItemEventHandler;
import com.syvoto.yfiles.support.CompositeEnumerator;

import java.util.Iterator;

public class CompositeStripeSelection implements IGraphSelection, Disposable, Enumerable<IModelItem> {
  /**
   * Both models are stored as given and shared with their other users; every query below reads
   * them live rather than keeping its own copy of the selected items.
   */
  private final IStripeSelection stripeSelection;
  private final IGraphSelection graphSelection;

  
  /**
   * The handler factories compare methodId to these four constants by reference, so only these
   * exact instances select a branch; each delegate is also built with its owner and id.
   */
  static final MethodId stripeSelectedId = MethodId.create(
      "com.syvoto.yfiles.graph.CompositeStripeSelection#stripeSelection_ItemSelected(java.lang.Object,com.syvoto.yfiles.model.ItemEventArgs)yWorks.yFiles.UI.Model.IStripe");
  
  static final MethodId stripeDeselectedId = MethodId.create(
      "com.syvoto.yfiles.graph.CompositeStripeSelection#stripeSelection_ItemDeselected(java.lang.Object,com.syvoto.yfiles.model.ItemEventArgs)yWorks.yFiles.UI.Model.IStripe");
  
  static final MethodId graphSelectedId = MethodId.create(
      "com.syvoto.yfiles.graph.CompositeStripeSelection#graphSelection_ItemSelected(java.lang.Object,com.syvoto.yfiles.model.ItemEventArgs)yWorks.Canvas.Model.IModelItem");
  
  static final MethodId graphDeselectedId = MethodId.create(
      "com.syvoto.yfiles.graph.CompositeStripeSelection#graphSelection_ItemDeselected(java.lang.Object,com.syvoto.yfiles.model.ItemEventArgs)yWorks.Canvas.Model.IModelItem");
  
  /**
   * Builds a delegate whose handler picks the stripe callback by the identity of methodId:
   * stripeDeselectedId goes to handleStripeItemDeselected and stripeSelectedId to
   * handleStripeItemSelected. Any other id is accepted here but makes every later event throw
   * IllegalArgumentException when it is handled.
   */
  static  ItemEventHandler.Delegate<IStripe> createStripeHandler(final CompositeStripeSelection owner, final MethodId methodId){
    return new ItemEventHandler.Delegate<IStripe>(owner, methodId, new ItemEventHandler<IStripe>() {public void handle(
      Object sender, ItemEventArgs<IStripe> e) { 
      if (methodId == stripeDeselectedId) {
        owner.handleStripeItemDeselected(sender, e);
      } else {
        if (methodId == stripeSelectedId) {
          owner.handleStripeItemSelected(sender, e);
        } else {
            throw new IllegalArgumentException();
        }
      }
     }});
   }
  
  /**
   * Same dispatch as createStripeHandler, but for the graph model's IModelItem events, keyed by
   * graphSelectedId and graphDeselectedId.
   */
  static  ItemEventHandler.Delegate<IModelItem> createGraphHandler(final CompositeStripeSelection owner, final MethodId methodId){
    return new ItemEventHandler.Delegate<IModelItem>(owner, methodId, new ItemEventHandler<IModelItem>() {public void handle(
      Object sender, ItemEventArgs<IModelItem> e) { 
      if (methodId == graphDeselectedId) {
        owner.handleGraphItemDeselected(sender, e);
      } else {
        if (methodId == graphSelectedId) {
          owner.handleGraphItemSelected(sender, e);
        } else {
            throw new IllegalArgumentException();
        }
      }
     }});
   }
  /**
   * Combined chain of external listeners; it is null while none is registered, which
   * onItemSelected checks before calling.
   */
  private ItemEventHandler.Delegate<IModelItem> itemSelectedDelegate;
  
  private ItemEventHandler.Delegate<IModelItem> itemDeselectedDelegate;
  /**
   * Defaults to true, so both models may hold items at once. The flag is read on each new
   * selection event, so setting it to false leaves an existing mixed selection untouched.
   */
  private boolean mixedSelectionAllowed = true;
  
  public CompositeStripeSelection(IGraphSelection graphSelection, IStripeSelection stripeSelection) {
    this.stripeSelection = stripeSelection;
    this.graphSelection = graphSelection;

    stripeSelection.addItemSelectedListener(createStripeHandler(this, stripeSelectedId));
    stripeSelection.addItemDeselectedListener(createStripeHandler(this, stripeDeselectedId));

    graphSelection.addItemSelectedListener(createGraphHandler(this, graphSelectedId));
    graphSelection.addItemDeselectedListener(createGraphHandler(this, graphDeselectedId));
  }

  private final void handleGraphItemDeselected(Object sender, ItemEventArgs<IModelItem> e) {
    onItemDeselected(e);
  }

  /**
   * The selection is announced before the stripe selection is cleared, so listeners see the new
   * item first and any deselection events raised by the clear afterwards.
   */
  private final void handleGraphItemSelected(Object sender, ItemEventArgs<IModelItem> e) {
    onItemSelected(e);
    if (!isMixedSelectionAllowed()) {
      stripeSelection.clear();
    }
  }

  public final IStripeSelection getStripeSelection() {
    return stripeSelection;
  }

  private final void handleStripeItemSelected(Object sender, ItemEventArgs<IStripe> e) {
    // Stripe events are wrapped in new ItemEventArgs typed for IModelItem, carrying the same item,
    // because this object's listeners take IModelItem arguments.
    onItemSelected(new ItemEventArgs<IModelItem>(e.getItem()));
    if (!isMixedSelectionAllowed()) {
      // Mirror of handleGraphItemSelected: selecting a stripe clears the graph items when mixing
      // is off.
      graphSelection.clear();
    }
  }

  private final void handleStripeItemDeselected(Object sender, ItemEventArgs<IStripe> e) {
    
    onItemDeselected(new ItemEventArgs<IModelItem>(e.getItem()));
  }

  /**
   * Protected hook that does nothing while no listener is registered; the sender passed on is
   * always this composite, never the underlying model.
   */
  protected void onItemSelected(ItemEventArgs<IModelItem> evt) {
    if (itemSelectedDelegate != null) {
      itemSelectedDelegate.handle(this, evt);
    }
  }

  protected void onItemDeselected(ItemEventArgs<IModelItem> evt) {
    if (itemDeselectedDelegate != null) {
      itemDeselectedDelegate.handle(this, evt);
    }
  }

  public final int getCount() {
    // Sum of both models; for example, 3 selected nodes and 2 selected stripes give 5.
    return stripeSelection.getCount() + graphSelection.getCount();
  }

  public final void addItemSelectedListener(ItemEventHandler<IModelItem> value) {itemSelectedDelegate = AbstractDelegate.combine(itemSelectedDelegate,ItemEventHandler.Delegate.create(value));}

  public final void removeItemSelectedListener(ItemEventHandler<IModelItem> value) {itemSelectedDelegate = AbstractDelegate.remove(itemSelectedDelegate,ItemEventHandler.Delegate.create(value));}

  public final void addItemDeselectedListener(ItemEventHandler<IModelItem> value) {itemDeselectedDelegate = AbstractDelegate.combine(itemDeselectedDelegate,ItemEventHandler.Delegate.create(value));}

  public final void removeItemDeselectedListener(ItemEventHandler<IModelItem> value) {itemDeselectedDelegate = AbstractDelegate.remove(itemDeselectedDelegate,ItemEventHandler.Delegate.create(value));}

  public final boolean isMixedSelectionAllowed() {
    return mixedSelectionAllowed;
  }

  public final void setMixedSelectionAllowed(boolean mixedSelectionAllowed) {
    this.mixedSelectionAllowed = mixedSelectionAllowed;
  }

  /**
   * Clears stripes first, then graph items; any deselection events these raise come back through
   * the registered handlers.
   */
  public final void clear() {
    stripeSelection.clear();
    graphSelection.clear();
  }

  public final boolean isSelected(IModelItem item) {
    // Any item that is not an IStripe, including nodes, edges, labels, ports and bends, is routed
    // to the graph selection.
    if (item instanceof IStripe) {
      return stripeSelection.isSelected((IStripe) item);
    } else {
      return graphSelection.isSelected(item);
    }
  }

  public final void setSelected(IModelItem item, boolean selected) {
    if (item instanceof IStripe) {
      stripeSelection.setSelected((IStripe) item, selected);
    } else {
      graphSelection.setSelected(item, selected);
    }
  }

  /**
   * The typed sub-selections come only from the graph model, so stripes appear in none of them.
   */
  public final ISelectionModel<INode> getSelectedNodes() {
    return graphSelection.getSelectedNodes();
  }

  public final ISelectionModel<ILabel> getSelectedLabels() {
    return graphSelection.getSelectedLabels();
  }

  public final ISelectionModel<IEdge> getSelectedEdges() {
    return graphSelection.getSelectedEdges();
  }

  public final ISelectionModel<IPort> getSelectedPorts() {
    return graphSelection.getSelectedPorts();
  }

  public final ISelectionModel<IBend> getSelectedBends() {
    return graphSelection.getSelectedBends();
  }

  public final Enumerator objectEnumerator() {
    return CollectionExtensions.getEnumerator(this);
  }

  public final Enumerator<IModelItem> enumerator_2() {
    // Enumerates graph items first and then stripes, the reverse of the order clear() uses.
    return new CompositeEnumerator<IModelItem>(CollectionExtensions.getEnumerator(graphSelection), CollectionExtensions.getEnumerator(stripeSelection));
  }

  public final void dispose() {
    // Builds new delegates with the same owner and id as the constructor did and hands one to each
    // remove method, matching the four registrations.
    stripeSelection.removeItemSelectedListener(createStripeHandler(this, stripeSelectedId));
    stripeSelection.removeItemDeselectedListener(createStripeHandler(this, stripeDeselectedId));

    graphSelection.removeItemSelectedListener(createGraphHandler(this, graphSelectedId));
    graphSelection.removeItemDeselectedListener(createGraphHandler(this, graphDeselectedId));
  }

  public Iterator<IModelItem> iterator() {
    // Adapts the composite enumerator so the selection works in Java for-each loops.
    return Bridge.< IModelItem> wrapEnumerator(this.enumerator_2());
  }
}
