package com.syvoto.yfiles.input;

import com.syvoto.util.AbstractDelegate;
import com.syvoto.util.CollectionExtensions;
import com.syvoto.util.Enumerator;
import com.syvoto.util.EventHandler;
import com.syvoto.util.Func2;
import com.syvoto.util.IterableExtensions;
import com.syvoto.util.MapExtensions;
import com.syvoto.util.ObjectReference;
import com.syvoto.util.Predicate;
import com.syvoto.yfiles.canvas.CanvasContext;
import com.syvoto.yfiles.canvas.CanvasControl;
import com.syvoto.yfiles.canvas.ICanvasContext;
import com.syvoto.yfiles.canvas.ICanvasObject;
import com.syvoto.yfiles.canvas.ICanvasObjectGroup;
import com.syvoto.yfiles.drawing.IHitTestEnumerator;
import com.syvoto.yfiles.drawing.INodeHitTestEnumerator;
import com.syvoto.yfiles.drawing.IVisualCreator;
import com.syvoto.yfiles.drawing.StripeHitTestEnumerator;
import com.syvoto.yfiles.geometry.IPoint;
import com.syvoto.yfiles.geometry.IRectangle;
import com.syvoto.yfiles.geometry.InsetsD;
import com.syvoto.yfiles.geometry.PointD;
import com.syvoto.yfiles.geometry.RectD;
import com.syvoto.yfiles.geometry.SizeD;
import com.syvoto.yfiles.graph.GraphExtensions;
import com.syvoto.yfiles.graph.GroupedGraphExtensions;
import com.syvoto.yfiles.graph.HierarchyExtensions;
import com.syvoto.yfiles.graph.IBend;
import com.syvoto.yfiles.graph.IColumn;
import com.syvoto.yfiles.graph.IGroupedGraph;
import com.syvoto.yfiles.graph.INode;
import com.syvoto.yfiles.graph.IRow;
import com.syvoto.yfiles.graph.IStripe;
import com.syvoto.yfiles.graph.IStripeInputVisualizationHelper;
import com.syvoto.yfiles.graph.ITable;
import com.syvoto.yfiles.graph.StripeExtensions;
import com.syvoto.yfiles.graph.StripeSubregion;
import com.syvoto.yfiles.graph.StripeSubregionDescriptor;
import com.syvoto.yfiles.graph.StripeVisualizationType;
import com.syvoto.yfiles.graph.TableExtensions;
import com.syvoto.yfiles.model.ItemEventArgs;
import com.syvoto.yfiles.support.LookupCallback;
import com.syvoto.yfiles.system.PointExtensions;
import com.syvoto.yfiles.system.RectangleExtensions;
import com.syvoto.yfiles.system.SizeExtensions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.NoSuchElementException;

/**
 * A position handler for reparenting stripes.
 * <p>
 * The reparenting itself is delegated to an {@link IReparentStripeHandler}.
 * </p>
 */
public class ReparentStripePositionHandler implements IPositionHandler, IPoint
{
  private ICanvasObject sourceGhost;
  private PointD dragOffset = new PointD();
  private ICanvasObject targetGhost;
  private IInputModeContext dragContext;
  private ITable table;
  private IStripe movedStripe;
  private INode tableNode;
  private StripeHitTestEnumerator hitTestEnumerator;
  private ReparentGesture gesture = ReparentGesture.INVALID;
  private IStripe targetStripe;

  private boolean hitTestDisabled;

  @Override
  public final IPoint getLocation() {
    return this;
  }

  /**
   * Initializes a new instance of the class.
   * @param movedStripe The stripe to reparent.
   */
  public ReparentStripePositionHandler(IStripe movedStripe) {
    this.setMovedStripe(movedStripe);
  }

  /**
   * Gets/sets the stripe to reparent.
   * @return the value of movedStripe
   */
  public final IStripe getMovedStripe() {
    return this.movedStripe;
  }

  private final void setMovedStripe(IStripe value) {
    this.movedStripe = value;
  }

  /**
   * The lookup context must be created before findTableNode, because that method reads the graph
   * from dragContext.
   */
  @Override
  public final void initializeDrag(IInputModeContext context) {
    if (this.getMovedStripe() != null) {
      this.dragContext = createLookupContext(context);
      this.dragOffset = PointD.getOrigin();
      this.table = this.getMovedStripe().getTable();
      this.tableNode = this.findTableNode(this.table);

      this.hitTestEnumerator = getHitTestEnumerator(this.tableNode);

      this.updateSourceGhost(context);
    }
  }

  private static StripeHitTestEnumerator getHitTestEnumerator(INode tableNode) {
    return tableNode == null ? null : tableNode.<StripeHitTestEnumerator>lookup(StripeHitTestEnumerator.class);
  }

  private INode findTableNode(final ITable table) {
    if (table == null) {
      return null;
    }

    return IterableExtensions.firstOrDefault(
        GraphExtensions.getGraph(dragContext).getNodes(),
        new Func2<INode, Boolean>() {
          @Override
          public Boolean func(INode p) {
            return p.<ITable>lookup(ITable.class) == table;
          }
        }
    );
  }

  /**
   * Creates a new target ghost visualization.
   * <p>
   * This implementation uses the IStripeInputVisualizationHelper that is provided for the targetStripe over
   * a ILookup.
   * </p>
   * @param context The context.
   * @param targetStripe The target stripe.
   * @return A new target ghost visualization.
   */
  protected ICanvasObject createTargetGhostVisualization(IInputModeContext context, IStripe targetStripe) {
    if (targetStripe != null) {
      IStripeInputVisualizationHelper helper = targetStripe.<IStripeInputVisualizationHelper>lookup(IStripeInputVisualizationHelper.class);
      if (helper != null) {
        INode tableNode = findTableNode(targetStripe.getTable());
        IVisualCreator targetVisualCreator = helper.getVisualCreator(this.getInputModeContext(), tableNode, StripeVisualizationType.DROP_TARGET);
        ICanvasObjectGroup targetVisualizationGroup = TableEditorInputMode.getInputVisualizationGroup(context);
        if (context.getCanvasControl() != null) {
          return context.getCanvasControl().addCreator(targetVisualCreator, targetVisualizationGroup);
        }
      }
    }
    return null;
  }

  private void updateSourceGhost(IInputModeContext context) {
    if (this.tableNode == null) {
      return;
    }
    this.sourceGhost = createSourceGhostVisualization(context);
  }

  /**
   * Creates a new drag ghost.
   * <p>
   * This implementation uses the IStripeInputVisualizationHelper that is provided for the movedStripe over
   * a ILookup.
   * </p>
   * @param context The input mode context that will be used for the visualization.
   * @return A new drag ghost visualization.
   */
  protected ICanvasObject createSourceGhostVisualization(IInputModeContext context) {
    // Only reached when a table node was found. The helper lookup result is used without a null
    // check.
    IStripeInputVisualizationHelper helper = this.getMovedStripe().<IStripeInputVisualizationHelper>lookup(IStripeInputVisualizationHelper.class);

    IVisualCreator sourceVisualCreator = helper.getVisualCreator(this.getInputModeContext(), tableNode, StripeVisualizationType.DRAG_SOURCE);
    ICanvasObjectGroup sourceVisualizationGroup = TableEditorInputMode.getInputVisualizationGroup(context);
    if (context.getCanvasControl() != null) {
      return context.getCanvasControl().addCreator(sourceVisualCreator, sourceVisualizationGroup);
    }

    return null;
  }

  /**
   * Gets the current gesture.
   * <p>
   * This is updated while dragging the position handler and is retrieved over an ILookup.
   * </p>
   * @return the value of gesture
   */
  final ReparentGesture getGesture() {
    return this.gesture;
  }

  final void setGesture(ReparentGesture value) {
    this.gesture = value;
  }

  /**
   * Reports true whenever a moved stripe exists, even if no target is under the cursor. In that
   * case the ghosts are hidden and the gesture becomes INVALID. The reparent itself happens only
   * in setPosition.
   */
  @Override
  public final boolean handleMove(IInputModeContext context, PointD originalLocation, PointD newLocation) {
    if (this.getMovedStripe() != null) {
      // The offset is exposed through getX and getY, because this handler serves as its own
      // location.
      this.dragOffset = PointD.subtract(newLocation, originalLocation);

      ObjectReference<INode> tableNodeReference = new ObjectReference<INode>();
      StripeSubregionDescriptor currentTargetStripe = this.getTargetSubregion(newLocation.clone(), tableNodeReference);

      if (currentTargetStripe != null) {
        RectD currentBounds = StripeExtensions.getAbsoluteBounds(currentTargetStripe.getStripe(), tableNodeReference.value, context);

        ReparentGesture gesture = determineGesture(context, newLocation, this.getMovedStripe(), currentTargetStripe, currentBounds.clone());
        this.setGesture(gesture);

        currentBounds = updateTargetVisualizationBounds(currentBounds.clone(), gesture, currentTargetStripe.getStripe());
        this.targetGhost = updateTargetVisualization(this.targetGhost, currentTargetStripe.getStripe(), gesture, currentBounds.clone(), context);
        this.sourceGhost = updateSourceVisualization(this.sourceGhost, this.getMovedStripe(), gesture, context);

        switch (gesture) {
          case ADD_CHILD:
            break;
          case INSERT_BEFORE:
            break;
          case INSERT_AFTER:
            break;
          case INVALID:
          default:
            break;
        }
        return true;
      } else {
        // update ghosts with invalid status and reset handler
        updateTargetVisualization(this.targetGhost, null, ReparentGesture.INVALID, RectD.getEmpty(), context);
        updateSourceVisualization(this.sourceGhost, null, ReparentGesture.INVALID, context);
        this.setGesture(ReparentGesture.INVALID);
        return true;
      }
    }

    this.setGesture(ReparentGesture.INVALID);
    return false;
  }

  /**
   * Updates the target visualization.
   * @param targetVisualization The target visualization reference.
   * @param targetStripe The target stripe.
   * @param gesture The gesture.
   * @param targetBounds The target bounds.
   * @param context The context.
   * @return The visual representation.
   */
  protected ICanvasObject updateTargetVisualization(ICanvasObject targetVisualization, IStripe targetStripe, ReparentGesture gesture, RectD targetBounds, IInputModeContext context) {
    // The ghost is reused only while the target stripe stays the same. Otherwise it is removed and
    // recreated for the new stripe, and it is hidden for INVALID.
    if (targetVisualization != null && targetStripe == this.targetStripe) {
      targetVisualization.setVisible(!ReparentGesture.INVALID.equals(gesture));
      targetVisualization.invalidate();
    } else {
      //recreate visualization
      if (targetVisualization != null && targetVisualization.getGroup() != null) {
        targetVisualization.remove();
      }
      targetVisualization = createTargetGhostVisualization(context, targetStripe);
      if (targetVisualization != null) {
        targetVisualization.setVisible(!ReparentGesture.INVALID.equals(gesture));
        targetVisualization.invalidate();
      }
    }

    // cache current target stripe
    this.targetStripe = targetStripe;
    return targetVisualization;
  }

  /**
   * Updates the source visualization.
   *
   * <p>
   * This method is called on each move while dragging.
   * </p>
   *
   * @param sourceGhost The ghost.
   * @param targetStripe The moved stripe, or <code>null</code> if there is no target.
   * @param gesture The determined gesture for the stripe target.
   * @param context The current input mode context.
   * @return The updated visual representation.
   */
  protected ICanvasObject updateSourceVisualization(ICanvasObject sourceGhost, IStripe targetStripe, ReparentGesture gesture, IInputModeContext context) {
    // by default, do nothing

    return sourceGhost;
  }

  /**
   * Gets/sets whether the target is searched with the node hit tests instead of only within the table of the moved stripe.
   * @return the value of hitTestDisabled
   */
  final boolean isHitTestDisabled() {
    return this.hitTestDisabled;
  }

  final void setHitTestDisabled(boolean value) {
    this.hitTestDisabled = value;
  }

  /**
   * Hit-tests nodes at the location, using the INodeHitTestEnumerator when present and otherwise
   * the canvas objects whose user object is an INode. The first hit, or its nearest ancestor in
   * the grouped hierarchy that carries an ITable, becomes the table node. The table node is reset
   * to null whenever no matching stripe is found.
   */
  private StripeSubregionDescriptor findSubregion(PointD location, ObjectReference<INode> tableNodeReference) {
    // reset node
    tableNodeReference.value = null;

    Enumerator<INode> nodeEnumerator = null;

    // find target table
    IInputModeContext canvasContext = this.getInputModeContext();

    // first try to use the existing node hit tests
    if (canvasContext != null) {
      IHitTestEnumerator hitTester = canvasContext.lookup(INodeHitTestEnumerator.class);
      if (hitTester != null) {
        nodeEnumerator = CollectionExtensions.getEnumerator(AbstractInputMode.enumerateHits(hitTester, location.clone(), canvasContext));
      }
    }

    // if this didn't work, try to find a node via the control which does not use the node hit testers
    CanvasControl canvasControl = this.getInputModeContext().getCanvasControl();
    if (nodeEnumerator == null) {
      // no canvas control available anymore...
      if (canvasControl == null) {
        tableNodeReference.value = null;
        return null;
      }

      // enumerate the nodes hit at the location
      nodeEnumerator = new CanvasNodeEnumerator(
          canvasControl.enumerateHits(
              location,
              canvasControl.getRoot(),
              new Predicate<ICanvasObject>() {
                @Override
                public boolean check(ICanvasObject p) {
                  return p.getUserObject() instanceof INode;
                }
              },
              AbstractInputMode.getHitTestContext(canvasContext.getParentInputMode(), canvasContext)
          )
      );
    }

    if (nodeEnumerator == null || !nodeEnumerator.moveNext()) {
      // there is no match
      // no node present
      // abort
    } else {
      //  now go through the ancestor nodes and check for a table
      INode node = nodeEnumerator.current();
      ITable tempTable;
      tempTable = node.lookup(ITable.class);

      if (tempTable != null) {
        // found the table
        tableNodeReference.value = node;
      } else {
        IGroupedGraph concreteContext = GroupedGraphExtensions.getGroupedGraph(this.getInputModeContext());
        if (concreteContext == null) {
          // no grouped graph found -> there is no viable ancestor
          // node is not a table
        } else {
          // now we have the grouped graph, so we travel the hierarchy
          // look if the parent group is a table
          if (concreteContext.getHierarchy().contains(node)) {
            for (INode ancestor : HierarchyExtensions.getPathToRoot(concreteContext.getHierarchy(), node)) {
              if (ancestor == null) {
                continue;
              }
              tempTable = ancestor.lookup(ITable.class);
              if (tempTable != null) {
                tableNodeReference.value = ancestor;
                break;
              }
            }
          }
        }
      }
    }

    if (tableNodeReference.value != null) {
      StripeHitTestEnumerator localHitTest = getHitTestEnumerator(tableNodeReference.value);

      ICanvasContext ctx = canvasControl == null ? CanvasContext.DEFAULT : canvasControl.getCanvasContext();
      if (localHitTest != null) {
        // Only the first matching stripe is used. A match needs the stripe body or a header flag,
        // and the same kind of stripe (row or column) as the moved one, so rows never target
        // columns.
        return IterableExtensions.firstOrDefault(localHitTest.enumerateHits(ctx, location.clone(), tableNodeReference.value),
            new Func2<StripeSubregionDescriptor, Boolean>() {
                 @Override
                 public Boolean func(StripeSubregionDescriptor p) {
                   return (
                       // we are within the subregion
                       (StripeSubregion.STRIPE.equals(p.getSubregion()) // or
                           || p.getSubregion().and(StripeSubregion.HEADER).value() != 0 // or
                       )
                           && // it is a valid target
                           (
                               // row type is same
                               (ReparentStripePositionHandler.this.getMovedStripe() instanceof IRow && p.getStripe() instanceof IRow)
                                   || // column type is the same
                                   (ReparentStripePositionHandler.this.getMovedStripe() instanceof IColumn && p.getStripe() instanceof IColumn)
                       )
                   );
                 }
               }
        );
      }
    }

    // not in sub region
    tableNodeReference.value = null;
    return null;
  }

  /**
   * Gets the target table (or <code>null</code>) and subregion that is currently under the mouse.
   * @param location The mouse location in world coordinates.
   * @param tableNodeReference Output parameter for the table node
   * @return The target table (or null) and subregion.
   */
  protected StripeSubregionDescriptor getTargetSubregion(PointD location, ObjectReference<INode> tableNodeReference) {
    // When hit testing is not disabled, the search stays inside the moved stripe's own table
    // through the enumerator cached in initializeDrag. That enumerator is null when no table node
    // was found.
    final StripeSubregionDescriptor targetTable;

    if (!this.isHitTestDisabled()) {
      tableNodeReference.value = this.tableNode;

      ICanvasContext ctx = this.getInputModeContext().getCanvasControl() == null ? CanvasContext.DEFAULT : this.getInputModeContext().getCanvasControl().getCanvasContext();
      targetTable = IterableExtensions.firstOrDefault(
          hitTestEnumerator.enumerateHits(ctx, location.clone(), tableNodeReference.value),
          new Func2<StripeSubregionDescriptor, Boolean>() {
            @Override
            public Boolean func(StripeSubregionDescriptor p) {
              return (
                  // we are within the subregion
                  (StripeSubregion.STRIPE.equals(p.getSubregion()) // or
                      || p.getSubregion().and(StripeSubregion.HEADER).value() != 0// or
                  )
                      && // it is a valid target
                      (
                          // row type is same
                          (ReparentStripePositionHandler.this.getMovedStripe() instanceof IRow && p.getStripe() instanceof IRow)
                              || // column type is the same
                              (ReparentStripePositionHandler.this.getMovedStripe() instanceof IColumn && p.getStripe() instanceof IColumn)
                  )
              );
            }
          });

      return targetTable;
    }
    // hit testing means node hit testing...

    return findSubregion(location.clone(), tableNodeReference);
  }

  /**
   * Updates the target visualization bounds.
   * <p>
   * Use this for custom visualization of your layout.
   * </p>
   * @param targetBounds The current bounds of the stripe under the cursor.
   * @param gesture The gesture.
   * @param targetStripe The target stripe.
   * @return The updated bounds.
   */
  protected RectD updateTargetVisualizationBounds(RectD targetBounds, ReparentGesture gesture, IStripe targetStripe) {
    //depending on the gesture, set valid bounds
    switch (gesture) {
      case ADD_CHILD: {
        // make the ghost leave out the insets of the stripe
        InsetsD insets = targetStripe.getInsets();
        if (targetStripe instanceof IRow) {
          return targetBounds.getEnlarged(InsetsD.fromLTRB(
              -insets.left, 0,
              -insets.right, 0));
        }
        if (targetStripe instanceof IColumn) {
          return targetBounds.getEnlarged(InsetsD.fromLTRB(
              0, -insets.top,
              0, -insets.bottom));
        }
        break;
      }

      case INSERT_BEFORE:
        // make the ghost use the top and the left half of the bounds
        if (targetStripe instanceof IRow) {
          return targetBounds.getEnlarged(InsetsD.fromLTRB(
              0, 0,
              0, -targetBounds.height / 2));
        }
        if (targetStripe instanceof IColumn) {
          return targetBounds.getEnlarged(InsetsD.fromLTRB(
              0, 0,
              -targetBounds.width / 2, 0));
        }
        break;

      case INSERT_AFTER:
        // make the ghost use the bottom and the right half of the bounds
        if (targetStripe instanceof IRow) {
          return targetBounds.getEnlarged(InsetsD.fromLTRB(0,
              -targetBounds.height / 2,
              0, 0));
        }

        if (targetStripe instanceof IColumn) {
          return targetBounds.getEnlarged(InsetsD.fromLTRB(
              -targetBounds.width / 2,
              0,
              0, 0));
        }
        break;

      case INVALID:
        return RectD.getEmpty();
    }
    return RectD.getEmpty();
  }

  /**
   * Determines the reparent gesture for a target table.
   * @param context The context for the gesture.
   * @param location The location of the mouse
   * @param movedStripe The stripe to be reparented.
   * @param target The target table and subregion.
   * @param targetBounds The absolute bounds of the stripe into which this handler may reparent.
   * @return The determined gesture.
   */
  protected ReparentGesture determineGesture(IInputModeContext context, IPoint location, IStripe movedStripe, StripeSubregionDescriptor target, RectD targetBounds) {
    // null target tables return INVALID
    if (target != null) {
      IReparentStripeHandler reparentHandler = context.lookup(IReparentStripeHandler.class);
      if (reparentHandler == null) {
        return ReparentGesture.INVALID;
      }

      // fail fast
      if (!reparentHandler.canReparent(context, this.getMovedStripe())) {
        return ReparentGesture.INVALID;
      }

      IStripe targetStripe = target.getStripe();
      ReparentGesture currentGesture = ReparentGesture.INVALID;

      if (StripeSubregion.STRIPE.equals(target.getSubregion())) {
        // start with add child
        currentGesture = ReparentGesture.ADD_CHILD;
      } else {
        // gesture derived from subregion
        currentGesture = this.chooseInsertGesture(targetStripe, location, targetBounds.clone(), currentGesture);
      }

      // determine the new index
      IStripe targetParent = StripeExtensions.getParent(targetStripe);
      int newIndexInParent = computeInsertIndex(this.getMovedStripe(), targetStripe, currentGesture, targetParent);

      // check if the reparent can be performed
      if (reparentHandler.isValidParent(context, this.getMovedStripe(), target.getStripe(), newIndexInParent, currentGesture)) {
        return currentGesture;
      }

      // if the current gesture was ADD_CHILD and failed, check insertBefore/-after
      if (ReparentGesture.ADD_CHILD.equals(currentGesture)) {
        currentGesture = this.chooseInsertGesture(targetStripe, location, targetBounds.clone(), currentGesture);

        // determine the new index
        newIndexInParent = computeInsertIndex(this.getMovedStripe(), targetStripe, currentGesture, targetParent);

        // check if the reparent can be performed
        if (reparentHandler.isValidParent(context, this.getMovedStripe(), target.getStripe(), newIndexInParent, currentGesture)) {
          return currentGesture;
        }

        return ReparentGesture.INVALID;
      }
    }

    return ReparentGesture.INVALID;
  }

  /**
   * A point exactly on the center line counts as INSERT_BEFORE. For a stripe that is neither a row
   * nor a column, the passed gesture is returned unchanged.
   */
  private ReparentGesture chooseInsertGesture(IStripe stripe, IPoint point, RectD targetBounds, ReparentGesture currentGesture) {
    if (stripe instanceof IRow) {
      currentGesture = point.getY() <= RectangleExtensions.getCenter(targetBounds).y
          ? ReparentGesture.INSERT_BEFORE
          : ReparentGesture.INSERT_AFTER;
      return currentGesture;
    }
    if (stripe instanceof IColumn) {
      currentGesture = point.getX() <= RectangleExtensions.getCenter(targetBounds).x
          ? ReparentGesture.INSERT_BEFORE
          : ReparentGesture.INSERT_AFTER;
    }
    return currentGesture;
  }

  /**
   * Creates an {@link IInputModeContext} that additionally provides this handler, the current gesture and the
   * table reshape marker.
   * @param context The context of this position handler.
   * @return The wrapping input mode context.
   */
  private IInputModeContext createLookupContext(IInputModeContext context) {
    // This wrapper exposes the reshape marker, this handler and the current gesture to lookups
    // made by the reparent and reshape handlers.
    return SimpleInputModeContext.create(context.getParentInputMode(), context, new LookupCallback() {
      @Override
      public Object lookup(Object item, Class type) {

        if (type == TableReshapeHandler.ReshapeMarker.class) {
          return TableReshapeHandler.ReshapeMarker.getInstance();
        }
        if (type == ReparentStripePositionHandler.class) {
          return ReparentStripePositionHandler.this;
        }
        if (type == ReparentGesture.class) {
          // The gesture is read at lookup time, so callers see the value from the latest move.
          return ReparentStripePositionHandler.this.getGesture();
        }
        return null;
      }
    });
  }

  /**
   * setPosition runs after the moved stripe is cleared, so it returns without reparenting
   * anything.
   */
  @Override
  public final void cancelDrag(IInputModeContext context, PointD originalLocation) {
    this.dragContext = createLookupContext(context);

    // remove ghosts, if present
    if (this.sourceGhost != null && this.sourceGhost.getGroup() != null) {
      this.sourceGhost.remove();
    }
    if (this.targetGhost != null && this.targetGhost.getGroup() != null) {
      this.targetGhost.remove();
    }

    this.targetStripe = null;
    this.sourceGhost = null;
    this.dragOffset = PointD.getOrigin();
    this.targetGhost = null;
    this.setMovedStripe(null);
    this.setPosition(originalLocation);
    this.tableNode = null;
    this.table = null;
    this.dragContext = null;
  }

  /**
   * The ghosts are removed before setPosition runs the reparent inside one undo transaction. The
   * state is cleared only afterwards, because setPosition needs the moved stripe, the table and
   * the drag context.
   */
  @Override
  public final void dragFinished(IInputModeContext context, PointD originalLocation, PointD newLocation) {
    this.dragContext = createLookupContext(context);

    // remove ghosts, if present
    if (this.sourceGhost != null && this.sourceGhost.getGroup() != null) {
      this.sourceGhost.remove();
    }
    if (this.targetGhost != null && this.targetGhost.getGroup() != null) {
      this.targetGhost.remove();
    }

    this.targetStripe = null;

    // export the reparent to the undo engine
    UndoTransaction parent = new UndoTransaction("Reparent Stripe", "Reparent Stripe");
    parent.beginUndoEdit(this.getInputModeContext());
    this.setPosition(newLocation);
    parent.endUndoEdit(this.getInputModeContext());

    // reset handler
    this.sourceGhost = null;
    this.dragOffset = PointD.getOrigin();
    this.targetGhost = null;
    this.tableNode = null;
    this.table = null;
    this.setMovedStripe(null);
    this.dragContext = null;
  }

  protected final IInputModeContext getInputModeContext() {
    return this.dragContext;
  }

  /**
   * Sets the stripe position.
   * <p>
   * Reparents the moved stripe according to the gesture that is determined for the given location.
   * </p>
   * @param location The new location.
   */
  @Override
  public final void setPosition(PointD location) {
    // determine target subregion for the moved stripe
    if (this.getMovedStripe() != null) {
      ObjectReference<INode> nodeReference = new ObjectReference<INode>();
      StripeSubregionDescriptor currentTargetStripe = this.getTargetSubregion(location.clone(), nodeReference);

      // if the target stripe is valid before the reparent, do the reparent
      if (currentTargetStripe != null) {
        RectD currentBounds = StripeExtensions.getAbsoluteBounds(currentTargetStripe.getStripe(), nodeReference.value);

        // determine the current gesture
        ReparentGesture gesture = determineGesture(this.getInputModeContext(), location, this.getMovedStripe(), currentTargetStripe, currentBounds);
        // perform the reparent

        switch (gesture) {
          case ADD_CHILD:
            this.reparentAsChild(currentTargetStripe.getStripe(), gesture, nodeReference.value);
            return;
          case INSERT_BEFORE:
            break;
          case INSERT_AFTER:
            break;
          case INVALID:
          default:
            return;
        }
        //reparent as sibling
        this.reparentStripeAt(currentTargetStripe.getStripe(), gesture, nodeReference.value);
      }
    }
  }

  /**
   * Shifts the table's top-left corner by the change in accumulated insets, so the content stays
   * in place on screen. Example: if the left inset grows from 10 to 30, the new x is the old x
   * minus 20. The new size is taken from the table layout. The reshape is applied and then
   * finished right away.
   */
  private static void reshapeTableToFit(ITable table, IReshapeHandler handler, RectD originalBounds, InsetsD originalAccumulateInsets, IInputModeContext context) {
    // A null handler means prepareReshape found no reshape handler for this table, so nothing is
    // reshaped.
    if (handler != null) {
      // update the size of the owning table
      InsetsD newInsets = TableExtensions.getAccumulatedInsets(table);
      // NB: also update location, since the relative location may have changed
      PointD newLocation = PointD.subtract(
          originalBounds.getTopLeft(),
          new PointD(
              newInsets.left - originalAccumulateInsets.left,
              newInsets.top - originalAccumulateInsets.top
          )
      );
      SizeD newSize = SizeExtensions.toSizeD(table.getLayout());

      RectD newBounds = new RectD(newLocation, new SizeD(newSize.width, newSize.height));

      handler.handleReshape(context, originalBounds.clone(), newBounds.clone());
      handler.reshapeFinished(context, originalBounds.clone(), newBounds.clone());
    }
  }

  /**
   * The steps must run in this order: record sibling bounds, start the reshapes, reparent, fit
   * both tables, move the sibling contents back, then refit the nodes. Recording after the
   * reparent would capture the new positions and no offsets would be found.
   */
  private void reparentAsChild(IStripe targetStripe, ReparentGesture gesture, INode targetNode) {
    // get the gesture handler for the current context
    IReparentStripeHandler reparentHandler = this.dragContext.lookup(IReparentStripeHandler.class);
    if (reparentHandler == null) {
      // if there is no reparent handler, do nothing
      return;
    }

    Map<IStripe, StripeMoveInfo> originalTargetSiblings = new HashMap<IStripe, StripeMoveInfo>();
    //collect the current bounds of the siblings
    collectSiblingMoves(targetStripe, originalTargetSiblings, this.dragContext);

    // initialize the owning table reshape handlers
    ObjectReference<ITable> originalTargetTable = new ObjectReference<ITable>();
    ObjectReference<IReshapeHandler> originalTargetReshapeHandler = new ObjectReference<IReshapeHandler>();
    ObjectReference<RectD> originalTargetTableBounds = new ObjectReference<RectD>();
    ObjectReference<InsetsD> originalTargetAccumulatedInsets = new ObjectReference<InsetsD>();

    ObjectReference<RectD> originalFrom = new ObjectReference<RectD>();
    ObjectReference<InsetsD> originalFromAccumulatedInsets = new ObjectReference<InsetsD>();


    IReshapeHandler reshapeHandler = prepareReshape(targetStripe, targetNode, originalTargetTable,
        originalTargetReshapeHandler, originalTargetTableBounds, originalTargetAccumulatedInsets, originalFrom, originalFromAccumulatedInsets);

    // do the reparent
    reparentHandler.reparent(this.dragContext, this.getMovedStripe(), targetStripe, 0, ReparentGesture.ADD_CHILD);
    // explicitly set the stripe to notify the user
    this.onStripeChanged(new ItemEventArgs<IStripe>(this.getMovedStripe()));

    // adapt the size of the owning table
    // adapt the size of the from table
    reshapeTableToFit(this.table, reshapeHandler, originalTargetTableBounds.value.clone(), originalTargetAccumulatedInsets.value, this.dragContext);
    reshapeTableToFit(originalTargetTable.value, originalTargetReshapeHandler.value, originalFrom.value.clone(), originalFromAccumulatedInsets.value, this.dragContext);

    //move the contents of the siblings back to their old locations
    collectStripeMoves(originalTargetSiblings, this.tableNode, this.getMovedStripe(), this.dragContext);

    //resize the tables to fit their contents
    fitNodeToTable(this.tableNode, this.table);
    fitNodeToTable(targetNode, originalTargetTable.value);
  }

  /**
   * Adds a stripe at the given index in the given table.
   * @param table The table to add a stripe to.
   * @param userClickedLeaf The user-clicked leaf to determine the add type.
   * @param index The index of the new stripe.
   * @param size The size of the new stripe.
   * @param tableNode The table node.
   * @param context The current input mode context.
   * @return The added stripe.
   */
  static IStripe addStripe(ITable table, IStripe userClickedLeaf, int index, double size, INode tableNode, IInputModeContext context) {
    // adapts the context for lookup of the table
    IInputModeContext parent = SimpleInputModeContext.create(context.getParentInputMode(), context, new LookupCallback() {
      @Override
      public Object lookup(Object item, Class type) {
        if (type == TableReshapeHandler.ReshapeMarker.class) {
          return TableReshapeHandler.ReshapeMarker.getInstance();
        }
        return null;
      }
    });

    // create a transaction
    UndoTransaction transaction = new UndoTransaction("Add Stripe", "Add Stripe");
    transaction.beginUndoEdit(parent);

    // ensure all siblings can stay at their location
    Map<IStripe, StripeMoveInfo> required = new HashMap<IStripe, StripeMoveInfo>();
    collectSiblingBounds(userClickedLeaf, tableNode, required, parent);

    ObjectReference<RectD> oldTableBounds = new ObjectReference<RectD>();
    ObjectReference<InsetsD> oldAccumulatedTableInsets = new ObjectReference<InsetsD>();
    IReshapeHandler reshapeHandler = prepareTableReshape(table, tableNode, parent, oldTableBounds, oldAccumulatedTableInsets);

    // and add the new stripe
    IStripe newStripe;

    // Any stripe that is not a column is treated as a row and cast to IRow.
    if (userClickedLeaf instanceof IColumn) {
      newStripe = TableExtensions.createColumn(table, (IColumn) userClickedLeaf, index, size);
    } else {
      newStripe = TableExtensions.createRow(table, (IRow) userClickedLeaf, index, size);
    }

    // adapt the size of the owning table
    reshapeTableToFit(table, reshapeHandler, oldTableBounds.value.clone(), oldAccumulatedTableInsets.value, parent);

    //restore the siblings locations
    collectStripeMoves(required, tableNode, newStripe, parent);

    //resize the tables to fit their contents
    fitNodeToTable(tableNode, table);

    // finish the transaction
    transaction.endUndoEdit(parent);

    return newStripe;
  }

  /**
   * Grows the last leaf row and the last leaf column until the table fills the node, with the
   * table's relative location counted in. Example: node height 200, table height 150 at relative y
   * 10 gives 200 - 150 + 10 = 60 more height for the last row. A table is never shrunk here.
   */
  private static void fitNodeToTable(INode node, ITable table) {
    // handle corner case
    if (node == null || table == null) {
      return;
    }
    // enlarge the table to fill the node
    final IRectangle stripeLayout = table.getLayout();
    final IRectangle bounds = node.getLayout();

    // determine how much the table needs to grow
    double yDirectionDelta = bounds.getHeight() - stripeLayout.getHeight() + table.getRelativeLocation().y;
    double xDirectionDelta = bounds.getWidth() - stripeLayout.getWidth() + table.getRelativeLocation().x;

    // increase the size of the last leaf
    if (yDirectionDelta > 0) {
      IRow lastRow = IterableExtensions.<IRow>lastOrDefault(StripeExtensions.<IRow>getLeaves(table.getRootRow()));
      if (lastRow != null) {
        table.setSize(
            lastRow,
            StripeExtensions.getActualSize(lastRow) + yDirectionDelta
        );
      }
    }

    if (xDirectionDelta > 0) {
      IColumn lastColumn = IterableExtensions.<IColumn>lastOrDefault(StripeExtensions.<IColumn>getLeaves(table.getRootColumn()));
      if (lastColumn != null) {
        table.setSize(
            lastColumn,
            StripeExtensions.getActualSize(lastColumn) + xDirectionDelta
        );
      }
    }
  }

  /**
   * Prepares the reparent operation by retrieving the reshape handlers for the containing tables.
   * @param stripe The target stripe.
   * @param targetTableNode The node of the target table.
   * @param targetTable Receives the target table if it differs from the table of the moved stripe.
   * @param reshapeHandler Receives the reshape handler of the target table.
   * @param tableBounds Receives the bounds of the table of the moved stripe.
   * @param tableAccumIns Receives the accumulated insets of the table of the moved stripe.
   * @param oldFromBounds Receives the bounds of the target table.
   * @param oldFromAccumIns Receives the accumulated insets of the target table.
   * @return The reshape handler of the table of the moved stripe.
   */
  private IReshapeHandler prepareReshape(IStripe stripe, INode targetTableNode, ObjectReference<ITable> targetTable, ObjectReference<IReshapeHandler> reshapeHandler, ObjectReference<RectD> tableBounds, ObjectReference<InsetsD> tableAccumIns, ObjectReference<RectD> oldFromBounds, ObjectReference<InsetsD> oldFromAccumIns) {
    // adapt the size of the owning table
    final IReshapeHandler currentTableReshapeHandler;
    tableBounds.value = RectD.getEmpty();
    tableAccumIns.value = InsetsD.getEmpty();
    reshapeHandler.value = null;
    oldFromAccumIns.value = InsetsD.getEmpty();
    oldFromBounds.value = RectD.getEmpty();

    // update the current reshape handler
    if (this.table != null && this.tableNode != null) {
      tableAccumIns.value = TableExtensions.getAccumulatedInsets(this.table);
      currentTableReshapeHandler = this.tableNode.<IReshapeHandler>lookup(IReshapeHandler.class);
      if (currentTableReshapeHandler != null) {
        currentTableReshapeHandler.initializeReshape(this.getInputModeContext());
        tableBounds.value = RectangleExtensions.toRectD(currentTableReshapeHandler.getBounds());
      }
    } else {
      currentTableReshapeHandler = null;
    }

    // the target table, if it is another one
    targetTable.value = null;
    // The target table is only reported when its node differs from the source table node. This
    // keeps the same table from being reshaped twice.
    if (targetTableNode != null && this.tableNode != targetTableNode) {
      targetTable.value = stripe.getTable();
    }

    // prepare the target table reshape
    if (targetTable.value != null) {
      oldFromAccumIns.value = TableExtensions.getAccumulatedInsets(targetTable.value);

      reshapeHandler.value = targetTableNode.<IReshapeHandler>lookup(IReshapeHandler.class);
      if (reshapeHandler.value != null) {
        reshapeHandler.value.initializeReshape(this.getInputModeContext());
        oldFromBounds.value = RectangleExtensions.toRectD(reshapeHandler.value.getBounds());
      }
    }

    return currentTableReshapeHandler;
  }

  /**
   * Prepares the reshape of a table by retrieving the reshape handler of its node.
   * @param table The table.
   * @param tableNode The node of the table.
   * @param context The input mode context.
   * @param tableBounds The bounds of the table.
   * @param tableAccumIns The accumulated insets of the table.
   * @return The reshape handler of the table node.
   */
  private static IReshapeHandler prepareTableReshape(ITable table, INode tableNode, IInputModeContext context, ObjectReference<RectD> tableBounds, ObjectReference<InsetsD> tableAccumIns) {
    final IReshapeHandler currentTableReshapeHandler;
    tableBounds.value = RectD.getEmpty();
    tableAccumIns.value = InsetsD.getEmpty();

    if (table != null && tableNode != null) {
      tableAccumIns.value = TableExtensions.getAccumulatedInsets(table);
      currentTableReshapeHandler = tableNode.<IReshapeHandler>lookup(IReshapeHandler.class);
      if (currentTableReshapeHandler != null) {
        currentTableReshapeHandler.initializeReshape(context);
        tableBounds.value = RectangleExtensions.toRectD(currentTableReshapeHandler.getBounds());
      }
    } else {
      currentTableReshapeHandler = null;
    }

    return currentTableReshapeHandler;
  }

  /**
   * Moves the contents of the stripes whose location has changed back by their offset.
   * <p>
   * The stripes are grouped by their offset and the nodes and bends of each group are moved together.
   * </p>
   * @param requiredSiblingBounds The required bounds for all stripes.
   * @param oldTableNode The node that owned the stripes prior to reparent.
   * @param addedStripe The added or moved stripe.
   * @param context The context.
   */
  private static void collectStripeMoves(Map<IStripe, StripeMoveInfo> requiredSiblingBounds, INode oldTableNode, IStripe addedStripe, IInputModeContext context) {
    // now for each stripe, find the offset (the delta)
    // where the stripe ended up after

    // group them by offset
    Map<PointD, OffsetMoveGroup> offsetGroups = new HashMap<PointD, OffsetMoveGroup>();

    // The flag is true for columns: columns sit side by side, so a column move keeps only the x
    // part of each sibling's offset, and a row move keeps only the y part.
    boolean isRow = addedStripe instanceof IColumn;

    for (IStripe stripe : requiredSiblingBounds.keySet()) {
      groupByOffset(offsetGroups, requiredSiblingBounds, stripe, isRow, context);
    }

    // assemble moving items, for each item in each group

    for (PointD offset : offsetGroups.keySet()) {
      applyOffsetMove(offset.clone(), offsetGroups.get(offset), oldTableNode, context);
    }
  }

  /**
   * Collects the current bounds of the sibling leaves so that they can be restored after the reparent.
   * @param movedStripe The target stripe.
   * @param requiredSiblingBounds The resulting sibling bounds, used to correct the positions afterwards.
   * @param context The context.
   */
  private void collectSiblingMoves(IStripe movedStripe, Map<IStripe, StripeMoveInfo> requiredSiblingBounds, IInputModeContext context) {
    ITable currentTable = movedStripe.getTable();

    if (currentTable != this.table) {
      // the target lies in another table
      if (currentTable != null) {
        // keep the siblings in the original table at their locations
        if (this.tableNode != null) {
          for (IStripe sibling : StripeExtensions.getSiblingLeaves(this.getMovedStripe())) {
            requiredSiblingBounds.put(sibling, createStripeMoveInfo(sibling, this.tableNode, context));
          }
        }

        // and the siblings in the target table
        INode foundNode = this.findTableNode(currentTable);
        if (foundNode != null) {
          for (IStripe sibling : StripeExtensions.getSiblingLeaves(movedStripe)) {
            requiredSiblingBounds.put(sibling, createStripeMoveInfo(sibling, foundNode, context));
          }
        }
      } else {
        // the target stripe is not contained in any table

        // collect the bounds of the original stripe
        if (this.tableNode != null) {
          for (IStripe sibling : StripeExtensions.getSiblingLeaves(this.getMovedStripe())) {
            requiredSiblingBounds.put(sibling, createStripeMoveInfo(sibling, this.tableNode, context));
          }
        }
      }

    }
    else if (this.tableNode != null) {
      // the target lies in the same table
      // make sure the siblings stay at their old location

      for (IStripe sibling : StripeExtensions.getSiblingLeaves(this.getMovedStripe())) {
        requiredSiblingBounds.put(sibling, createStripeMoveInfo(sibling, this.tableNode, context));
      }
    }
  }

  /**
   * Retrieves the bounds of the stripe.
   * @param movedStripe The stripe.
   * @param tableNode The table node.
   * @param requiredSiblingBounds The map that receives the old bounds.
   * @param context The input mode context.
   */
  private static void collectSiblingBounds(IStripe movedStripe, INode tableNode, Map<IStripe, StripeMoveInfo> requiredSiblingBounds, IInputModeContext context) {
    // store all the old bounds
    for (IStripe sibling : StripeExtensions.getSiblingLeaves(movedStripe)) {
      requiredSiblingBounds.put(sibling, createStripeMoveInfo(sibling, tableNode, context));
    }
  }

  private void reparentStripeAt(IStripe targetStripe, ReparentGesture gesture, INode targetTableNode) {
    // get the gesture handler for the current context
    IReparentStripeHandler reparentHandler = this.dragContext.lookup(IReparentStripeHandler.class);
    if (reparentHandler == null) {
      // if there is no reparent handler, do nothing
      return;
    }

    //collect the current bounds of the siblings
    Map<IStripe, StripeMoveInfo> originalTargetSiblings = new HashMap<IStripe, StripeMoveInfo>();
    collectSiblingMoves(targetStripe, originalTargetSiblings, this.dragContext);

    // initialize the owning table reshape handlers
    ObjectReference<ITable> originalTargetTable = new ObjectReference<ITable>();
    ObjectReference<IReshapeHandler> originalTargetReshapeHandler = new ObjectReference<IReshapeHandler>();
    ObjectReference<RectD> originalTableBounds = new ObjectReference<RectD>();
    ObjectReference<InsetsD> originalAccumulatedInsets = new ObjectReference<InsetsD>();

    // initialize the from table reshape handlers
    ObjectReference<RectD> originalFrom = new ObjectReference<RectD>();
    ObjectReference<InsetsD> originalFromAccumulatedInsets = new ObjectReference<InsetsD>();

    IReshapeHandler reshapeHandler = this.prepareReshape(targetStripe, targetTableNode, originalTargetTable, originalTargetReshapeHandler, originalTableBounds, originalAccumulatedInsets, originalFrom, originalFromAccumulatedInsets);


    // do the reparent
    //    determine the new index
    IStripe targetParent = StripeExtensions.getParent(targetStripe);
    // The index must be computed before reparent runs, because it assumes the moved stripe is
    // still at its old position.
    int newIndexInParent = computeInsertIndex(this.getMovedStripe(), targetStripe, gesture, targetParent);
    // For insertions the new parent is the target's parent, not the target stripe, with the index
    // from computeInsertIndex.
    reparentHandler.reparent(this.dragContext, this.getMovedStripe(), targetParent, newIndexInParent, gesture);
    // explicitly set the stripe to notify the user
    this.onStripeChanged(new ItemEventArgs<IStripe>(this.getMovedStripe()));

    // adapt the size of the owning table
    // adapt the size of the from table
    reshapeTableToFit(this.table, reshapeHandler, originalTableBounds.value.clone(), originalAccumulatedInsets.value, this.dragContext);
    reshapeTableToFit(originalTargetTable.value, originalTargetReshapeHandler.value, originalFrom.value.clone(), originalFromAccumulatedInsets.value, this.dragContext);

    //move the contents of the siblings back to their old locations
    collectStripeMoves(originalTargetSiblings, this.tableNode, this.getMovedStripe(), this.dragContext);

    //resize the tables to fit their contents
    fitNodeToTable(this.tableNode, this.table);
    fitNodeToTable(targetTableNode, originalTargetTable.value);
  }

  /**
   * Example: the moved stripe is at index 1 and the target at index 3 under the same parent.
   * INSERT_BEFORE gives 3 - 1 = 2, because the moved stripe still occupies index 1 when the index
   * is computed. INSERT_AFTER keeps 3 in that case. With a different parent, INSERT_AFTER gives 4
   * and INSERT_BEFORE keeps 3.
   */
  private static int computeInsertIndex(IStripe movedStripe, IStripe targetStripe, ReparentGesture gesture, IStripe targetParent) {
    int index = StripeExtensions.getIndex(targetStripe);

    // this is only the new relative index in parent, but the original stripe has not been removed yet
    if (ReparentGesture.INSERT_AFTER.equals(gesture)) {
      // if the parent will change
      if (targetParent != StripeExtensions.getParent(movedStripe)) {
        index++;
      } else {
        // only if the target stripe lies before the moved stripe
        if (index < StripeExtensions.getIndex(movedStripe)) {
          index++;
        }
      }
    }
    if (ReparentGesture.INSERT_BEFORE.equals(gesture)) {
      // within the same parent, decrease if the target stripe lies after the moved stripe
      if (targetParent == StripeExtensions.getParent(movedStripe) && index > StripeExtensions.getIndex(movedStripe)) {
        index--;
      }
    }
    // the new target index
    return index;
  }

  /**
   * Gets called when the moved stripe is set by the handler in the handler gesture.
   * @param evt The event arguments.
   */
  protected void onStripeChanged(ItemEventArgs<IStripe> evt) {
    if (this.stripeChangedDelegate != null) {
      this.stripeChangedDelegate.onEvent(this, evt);
    }
  }

  public final void addStripeChangedListener(EventHandler<ItemEventArgs<IStripe>> value) {
    this.stripeChangedDelegate = AbstractDelegate.combine(this.stripeChangedDelegate, EventHandler.Delegate.create(value));
  }

  public final void removeStripeChangedListener(EventHandler<ItemEventArgs<IStripe>> value) {
    this.stripeChangedDelegate = AbstractDelegate.remove(this.stripeChangedDelegate, EventHandler.Delegate.create(value));
  }

  private EventHandler.Delegate<ItemEventArgs<IStripe>> stripeChangedDelegate;

  private static StripeMoveInfo createStripeMoveInfo(IStripe stripe, INode tableNode, IInputModeContext context) {
    HashSet<INode> nodesToMove = new HashSet<INode>();
    HashSet<IBend> bendsToIgnore = new HashSet<IBend>();

    ArrayList<IStripe> stripesToAdd = new ArrayList<IStripe>();
    stripesToAdd.add(stripe);
    StripeExtensions.getElementsToMove(context, stripesToAdd, nodesToMove, bendsToIgnore, tableNode);

    StripeMoveInfo sm = new StripeMoveInfo();
    sm.bounds = StripeExtensions.getAbsoluteBounds(stripe, tableNode, context);
    sm.node = tableNode;
    StripeMoveInfo m = sm;
    CollectionExtensions.addAll(m.bends, bendsToIgnore);
    CollectionExtensions.addAll(m.nodes, nodesToMove);
    return m;
  }

  /**
   * Moves the collected nodes and bends as one drag from the origin to the offset. The move runs
   * between ModeSuspender.begin and end, so the other input modes stay suspended while the
   * contents are shifted.
   */
  private static void applyOffsetMove(PointD offset, OffsetMoveGroup value, INode tableNode, IInputModeContext context) {
    // translate all the nodes and bends by that offset

    // create a composite position handler
    CompositePositionHandler compositeHandler = new CompositePositionHandler();

    for (INode node : value.nodes) {
      compositeHandler.addPositionHandler(tableNode, node);
    }
    for (IBend bend : value.bends) {
      // A bend collected before the reparent may no longer belong to the graph. Such bends are
      // skipped so that no position handler is created for a removed item.
      if (GraphExtensions.getGraph(context).contains(bend)) {
        compositeHandler.addPositionHandler(tableNode, bend);
      }
    }

    ModeSuspender suspension = new ModeSuspender();
    suspension.beginDrag(context);
    compositeHandler.initializeDrag(context);
    suspension.markDragInitialized(context);

    compositeHandler.handleMove(context, PointD.getOrigin(), PointD.add(PointD.getOrigin(), offset));
    compositeHandler.dragFinished(context, PointD.getOrigin(), PointD.add(PointD.getOrigin(), offset));

    suspension.finishDrag(context);
  }

  private static void groupByOffset(Map<PointD, OffsetMoveGroup> offsetGroups, Map<IStripe, StripeMoveInfo> requiredSiblingBounds, IStripe stripe, boolean isRow, IInputModeContext context) {
    // get the old bounds
    StripeMoveInfo moveInfo = requiredSiblingBounds.get(stripe);
    // Only stripes that were recorded before the reparent can be restored. A missing entry is
    // skipped.
    if (moveInfo == null) {
      return;
    }

    RectD targetBounds = StripeExtensions.getAbsoluteBounds(stripe, moveInfo.node, context);
    PointD oldLocation = moveInfo.bounds.getTopLeft();

    // Siblings whose top-left corner did not change create no group, so their contents are not
    // moved.
    if (PointD.equals(targetBounds.getTopLeft(), oldLocation)) {
      return;
    }

    // Deltas in the other axis are dropped, so two siblings that shift by the same amount along
    // the stripe axis fall into the same group and are moved in one pass.
    PointD sinkArgument = (isRow
        ? new PointD(targetBounds.getTopLeft().x - oldLocation.x, 0)
        : new PointD(0, targetBounds.getTopLeft().y - oldLocation.y)
    ).clone();


    ObjectReference<OffsetMoveGroup> moveGroup = new ObjectReference<OffsetMoveGroup>();
    if (!MapExtensions.tryGetValue(offsetGroups, sinkArgument, moveGroup)) {
      moveGroup.value = new OffsetMoveGroup();
      offsetGroups.put(sinkArgument, moveGroup.value);
    }
    CollectionExtensions.addAll(moveGroup.value.nodes, moveInfo.nodes);
    CollectionExtensions.addAll(moveGroup.value.bends, moveInfo.bends);
  }

  private static class StripeMoveInfo {
    public final ArrayList<INode> nodes = new ArrayList<INode>();
    public final ArrayList<IBend> bends = new ArrayList<IBend>();
    public RectD bounds = new RectD();

    public INode node;
  }

  private static class OffsetMoveGroup {

    public final ArrayList<INode> nodes = new ArrayList<INode>();
    public final ArrayList<IBend> bends = new ArrayList<IBend>();
  }

  /**
   * A node enumerator that wraps the canvas object enumerator.
   */
  private static class CanvasNodeEnumerator implements Enumerator<INode>, Iterator<INode> {
    private final Enumerator<ICanvasObject> canvasEnumerator;

    public CanvasNodeEnumerator(Enumerator<ICanvasObject> canvasEnumerator) {
      this.canvasEnumerator = canvasEnumerator;
    }

    /**
     * Releases all resources used by this object.
     */
    @Override
    public final void dispose() {
      this.canvasEnumerator.dispose();
    }

    /**
     * Advances the enumerator to the next element of the collection.
     * @return Whether there is a next element.
     */
    @Override
    public final boolean moveNext() {
      return this.canvasEnumerator.moveNext();
    }

    /**
     * Sets the enumerator to its initial position, which is before the first element in the collection.
     */
    @Override
    public final void reset() {
      this.canvasEnumerator.reset();
    }

    /**
     * Gets the current element in the collection.
     * @return The current element in the collection.
     */
    public final Object currentAsObject() {
      return this.current();
    }

    /**
     * Gets the current element in the collection.
     * @return The current element in the collection.
     */
    @Override
    public final INode current() {
      final ICanvasObject cObj = this.canvasEnumerator.current();
      // The filter in findSubregion lets through only canvas objects whose user object is an
      // INode, so this cast holds there.
      return (INode) cObj.getUserObject();
    }

    private boolean started;
    private boolean peekResult;

    /**
     * Iterator view over moveNext and current. hasNext peeks once, and next consumes the peeked
     * element.
     */
    @Override
    public INode next() {
      if (!this.started) {
        this.started = true;
        this.peekResult = this.moveNext();
      }
      if (this.peekResult) {
        this.started = false;
        return this.current();
      } else {
        throw new NoSuchElementException();
      }
    }

    @Override
    public boolean hasNext() {
      if (!this.started) {
        this.started = true;
        this.peekResult = this.moveNext();
      }
      return this.peekResult;
    }

    @Override
    public void remove() {
      throw new UnsupportedOperationException();
    }
  }

  /**
   * The location reports the drag offset, not an absolute position. It is the origin outside of a
   * drag.
   */
  @Override
  public final double getX() {
    return this.dragOffset.x;
  }

  @Override
  public final double getY() {
    return this.dragOffset.y;
  }

  @Override
  public PointD toPointD() {
    return PointExtensions.toPointD(this);
  }
}
