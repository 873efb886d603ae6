/*
 * Collects the handles of selected bends into one composite handle and keeps it in step with an
 * IGraphSelection. setSelection detaches from the old selection and drops its bend handles, then
 * attaches selected and deselected listeners to the new one and adds handles for bends the input
 * mode wants to show. Those listeners add or remove handles as the selection changes, and
 * refreshSelection rebuilds everything by detaching and reattaching.
 */
package com.syvoto.yfiles.input;

import com.syvoto.util.MethodId;
import com.syvoto.yfiles.graph.IBend;
import com.syvoto.yfiles.graph.IGraphSelection;
import com.syvoto.yfiles.model.IModelItem;
import com.syvoto.yfiles.model.ItemEventArgs;
import com.syvoto.yfiles.model.ItemEventHandler;
import com.syvoto.yfiles.support.FactoryDelegate;

/** 
 A composite handle that delegates to the {@link IHandle} instances
 supplied by the currently selected {@link IBend}s.
 */
final class CompositeBendHandles extends CompositeHandle<IBend> {
  /**
   * Asked through shouldShowHandles whether a selected bend gets a handle.
   */
  private final GraphEditorInputMode inputMode;
  private IGraphSelection selection;
  
  /**
   * Identifiers for the two listeners. createItemHandler compares them by reference to decide
   * which callback to run.
   */
  static final MethodId selectedMethodId = MethodId.create("com.syvoto.yfiles.input.CompositeBendHandles#graphSelection_ItemSelected(java.lang.Object,com.syvoto.yfiles.model.ItemEventArgs)yWorks.Canvas.Model.IModelItem");
  static final MethodId deselectedMethodId = MethodId.create("com.syvoto.yfiles.input.CompositeBendHandles#graphSelection_ItemDeselected(java.lang.Object,com.syvoto.yfiles.model.ItemEventArgs)yWorks.Canvas.Model.IModelItem");
  
  /**
   * Supplies the bend's own IHandle lookup to wrap, so the wrapper can obtain a handle for the
   * bend.
   */
  private final FactoryDelegate<IHandle, IBend> handleFactory = new FactoryDelegate<IHandle, IBend>() {
    @Override
    public IHandle create(IBend bend) {
      return bend.lookup(IHandle.class);
    }
  };
  
  /** 
   Creates a new instance of this handle that registers to the event listeners of the given selection.
   @param selection a graph selection to find handles to delegate to
   @param inputMode the input mode this instance belongs to
   */
  public CompositeBendHandles(IGraphSelection selection, GraphEditorInputMode inputMode) {
    this.inputMode = inputMode;
    setSelection(selection);
  }
  
  /**
   * Each call creates a new delegate bound to the owner and the method identifier. Adding and
   * removing listeners both create such delegates rather than keeping the added instance.
   */
  static ItemEventHandler.Delegate<IModelItem> createItemHandler(final CompositeBendHandles owner, final MethodId methodId) {
    return new ItemEventHandler.Delegate<IModelItem>(owner, methodId, new ItemEventHandler<IModelItem>() {
          @Override
          public void handle(Object sender, ItemEventArgs<IModelItem> args) {
            
            if (methodId == deselectedMethodId) {
              owner.onItemDeselected(sender, args);
              return;
            }
            if (methodId == selectedMethodId) {
              owner.onItemSelected(sender, args);
              return;
            }
            // Any identifier other than the two constants is rejected with
            // IllegalArgumentException.
            throw new IllegalArgumentException();
          }
        });
  }
  /** 
   The selection that current selected items are looked up in.
   */
  public final IGraphSelection getSelection() {
    return this.selection;
  }
  public final void setSelection(IGraphSelection value) {
    // Handles of the bends still selected in the old selection are removed before the listeners
    // are detached, so no stale handle outlives the switch.
    if (this.selection != null) {
      for (IBend bend : this.selection.getSelectedBends()) {
        removeHandles(bend);
      }
      
      this.selection.removeItemSelectedListener(CompositeBendHandles.createItemHandler(this, selectedMethodId));
      this.selection.removeItemDeselectedListener(CompositeBendHandles.createItemHandler(this, deselectedMethodId));
    }
    
    this.selection = value;
    
    // A null value just detaches, which leaves the composite without bend handles.
    if (this.selection != null) {
      this.selection.addItemSelectedListener(CompositeBendHandles.createItemHandler(this, selectedMethodId));
      this.selection.addItemDeselectedListener(CompositeBendHandles.createItemHandler(this, deselectedMethodId));
      for (IBend bend : this.selection.getSelectedBends()) {
        // Bends selected before attachment get handles here, because the selected listener only
        // sees later selections.
        if (inputMode.shouldShowHandles((IModelItem)bend)) {
          addBendHandle(bend);
        }
      }
      
    }
    
  }
  
  private void onItemDeselected(Object sender, ItemEventArgs<IModelItem> args) {
    // Removal does not re-check shouldShowHandles, so a bend deselected without having a handle is
    // also passed to removeHandles.
    if ((args.getItem() instanceof IBend)) {
      removeHandles((IBend)args.getItem());
    }
  }
  
  private void onItemSelected(Object sender, ItemEventArgs<IModelItem> args) {
    if ((args.getItem() instanceof IBend)) {
      IBend bend = (IBend)args.getItem();
      // Non-bend items are ignored, and a bend gets a handle only if the input mode approves it.
      if (inputMode.shouldShowHandles((IModelItem)bend)) {
        addBendHandle(bend);
      }
      
    }
    
  }
  
  private void addBendHandle(final IBend bend) {
    final IHandle handle = bend.lookup(IHandle.class);
    if (handle != null) {
      // The bend's handle is wrapped at the CENTER position. A bend without an IHandle adds
      // nothing.
      addHandles(bend, new IHandle[] {wrap(HandlePositions.CENTER, handle, handleFactory, bend)});
    }
    
  }
  
  /** 
   Forces the recalculation of the handles collection.
   */
  public final void refreshSelection() {
    final IGraphSelection selection = getSelection();
    // Setting null and then the same selection drops every bend handle and adds them again,
    // re-evaluating shouldShowHandles for each selected bend.
    setSelection((IGraphSelection)null);
    setSelection(selection);
  }
}
