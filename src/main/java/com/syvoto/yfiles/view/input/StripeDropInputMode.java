package com.syvoto.yfiles.view.input;

import com.syvoto.yfiles.geometry.InsetsD;
import com.syvoto.yfiles.geometry.PointD;
import com.syvoto.yfiles.geometry.PointExtensions;
import com.syvoto.yfiles.geometry.RectD;
import com.syvoto.yfiles.geometry.RectangleExtensions;
import com.syvoto.yfiles.geometry.SizeD;
import com.syvoto.yfiles.geometry.SizeExtensions;
import com.syvoto.yfiles.graph.GraphExtensions;
import com.syvoto.yfiles.graph.IColumn;
import com.syvoto.yfiles.graph.IContextLookup;
import com.syvoto.yfiles.graph.IGraph;
import com.syvoto.yfiles.graph.IModelItem;
import com.syvoto.yfiles.graph.INode;
import com.syvoto.yfiles.graph.IRow;
import com.syvoto.yfiles.graph.IStripe;
import com.syvoto.yfiles.graph.ITable;
import com.syvoto.yfiles.graph.LookupExtensions;
import com.syvoto.yfiles.graph.StripeExtensions;
import com.syvoto.yfiles.graph.Table;
import com.syvoto.yfiles.graph.styles.AbstractNodeStyle;
import com.syvoto.yfiles.graph.styles.INodeStyle;
import com.syvoto.yfiles.graph.styles.TableNodeStyle;
import com.syvoto.yfiles.graph.styles.VoidStripeStyle;
import com.syvoto.yfiles.utils.AbstractDelegate;
import com.syvoto.yfiles.utils.BooleanReference;
import com.syvoto.yfiles.utils.IEventHandler;
import com.syvoto.yfiles.utils.ItemEventArgs;
import com.syvoto.yfiles.utils.IterableExtensions;
import com.syvoto.yfiles.utils.ListEnumerableExtensions;
import com.syvoto.yfiles.view.ICanvasObjectGroup;
import com.syvoto.yfiles.view.IRenderContext;

import javafx.scene.Node;
import javafx.scene.input.DataFormat;
import javafx.scene.input.DragEvent;
import javafx.scene.input.TransferMode;

/**
 * An input mode for dropping rows and columns onto existing tables in a graph.
 * A new stripe is created at the stripe the dragged item is dropped on.
 */
public class StripeDropInputMode extends ItemDropInputMode<IStripe> {
  private ReparentStripePositionHandler stripeReparentHandler;
  private PointD handlerLocation = new PointD();

  public StripeDropInputMode() {
    this(DATA_FORMAT_DROP_ID);
  }

  protected StripeDropInputMode(final DataFormat dataFormat) {
    super(IStripe.class, dataFormat);
    setItemCreator(new IDropCreationCallback<IStripe>() {

      @Override
      public IStripe createItem(IInputModeContext context, IGraph graph, IStripe draggedItem, IModelItem dropTarget, PointD dropLocation) {
        // Only a stripe can be a drop target for this creator; any other target, including null,
        // yields null, and no stripe is created.
        IStripe stripe = dropTarget instanceof IStripe ? (IStripe) dropTarget : null;
        return stripe != null ? createStripe(context, stripe) : null;
      }
    });
  }

  @Override
  public void cancel() {
    if (stripeReparentHandler != null) {
      // Cancels with the location recorded at drag enter, so the reparent handler can restore its
      // state before the fields are cleared.
      stripeReparentHandler.cancelDrag(createReparentContext(getInputModeContext()), handlerLocation);
    }
    this.stripeReparentHandler = null;
    super.cancel();
  }

  private IInputModeContext createReparentContext(final IInputModeContext context) {
    // Wraps the context so the reparent handler finds a DraggedStripeReparentHandler, which
    // creates a new stripe instead of moving the dragged one.
    return IInputModeContext.create(context.getParentInputMode(), context, new IContextLookup() {

      @Override
      public Object lookup(Object item, Class type) {
        if (type == IReparentStripeHandler.class) {
          return new DraggedStripeReparentHandler(LookupExtensions.lookup(IReparentStripeHandler.class, context), StripeDropInputMode.this);
        }
        return null;
      }
    });
  }

  /**
   * Creates a new stripe to be added at the given stripe based on the current {@link
   * #getDraggedItem() draggedItem}.
   * @param inputModeContext the context to create the stripe in
   * @param substituted the stripe the new stripe is added to; if it is a leaf stripe, its size is used
   */
  protected IStripe createStripe(IInputModeContext inputModeContext, IStripe substituted) {
    // When the static control flag is set, leaf stripes also fall back to the default size, and
    // the preview table, flattening and hit loop stop early.
    final boolean controlFlag = MultiplexingInputMode.controlFlag;
    ITable table = substituted.getTable();
    if (table == null) {
      // the stripe belongs to no table, so nothing is created
      return null;
    }

    IStripe dragged = getDraggedItem();
    IStripe created = null;
    if (dragged instanceof IRow) {
      IRow original = (IRow) substituted;
      double size;
      // leaf stripes pass their own size on, root and parent stripes use the default size
      if(StripeExtensions.isRoot(substituted) || IterableExtensions.count(StripeExtensions.getChildStripes(substituted)) > 0) {
        //dropping on the root row or a row with child rows -> new row with default height
        size = table.getRowDefaults().getSize();
      } else {
        // The insets are subtracted because the new row receives default insets, so it keeps only
        // the content height of the leaf it is dropped on.
        double margin = (substituted.getInsets().getVerticalInsets());
        //dropping on a leaf row -> copy that row's size without its insets
        size = StripeExtensions.getActualSize(original) - margin;
        if(controlFlag) {
          size = table.getRowDefaults().getSize();
        }
      }
      // The minimum size of -1 together with null insets, style and tag leaves these to the
      // table's row defaults, and index 0 inserts the row first under its parent.
      created = table.createRow(
          original, // parent stripe
          size,
          -1,
              null,
              null,
              null,
          0);
    } else if (dragged instanceof IColumn) {
      IColumn original = (IColumn) substituted;
      double size;
      // leaf stripes pass their own size on, root and parent stripes use the default size
      if(StripeExtensions.isRoot(substituted) || IterableExtensions.count(StripeExtensions.getChildStripes(substituted)) > 0) {
        //dropping on the root column or a column with child columns -> new column with default width
        size = table.getColumnDefaults().getSize();
      } else {
        // For example, a leaf column 120 wide with 10 left and 5 right insets yields a new column
        // 105 wide.
        double margin = (substituted.getInsets().getHorizontalInsets());
        //dropping on a leaf column -> copy that column's size without its insets
        size = StripeExtensions.getActualSize(original) - margin;
        if(controlFlag) {
          size = table.getColumnDefaults().getSize();
        }
      }
      created = table.createColumn(
          original, // parent stripe
          size,
          -1,
              null,
              null,
              null,
          0);
    }
    return created;
  }

  @Override
  protected void onDragDropped(DragEvent dragEvent) {
    if(getDraggedItem() != null) {
      //Make sure only the first creation call during this drop creates a stripe
      final IDropCreationCallback previousCreator = getItemCreator();
      final BooleanReference created = new BooleanReference(false);
      setItemCreator(new IDropCreationCallback<IStripe>() {

        @Override
        public IStripe createItem(IInputModeContext context, IGraph graph, IStripe draggedItem, IModelItem dropTarget, PointD dropLocation) {
          if (!created.value) {
            IStripe res = (IStripe) previousCreator.createItem(context, graph, draggedItem, dropTarget, dropLocation);
            created.value = true;
            return res;
          } else {
            return null;
          }
        }
      });

      if (stripeReparentHandler != null) {
        //finish the reparent gesture before the default drop handling
        stripeReparentHandler.dragFinished(createReparentContext(getInputModeContext()), handlerLocation, getDropLocation());
        // Marks the drop as completed at once, since the reparent handler has already created the
        // stripe.
        getLastDragEvent().setDropCompleted(true);
      }
      this.stripeReparentHandler = null;

      super.onDragDropped(dragEvent);
      // Restores the original creator so that later drops get a fresh one-shot wrapper.
      setItemCreator(previousCreator);

      // Adjusts the content rect through the editor when there is one, because the new stripe may
      // have grown the table node; otherwise the canvas is updated directly.
      GraphEditorInputMode geim = LookupExtensions.lookup(GraphEditorInputMode.class, getCanvasLookup());
      if (geim != null) {
        geim.adjustContentRect();
        if (!MultiplexingInputMode.controlFlag) {
          return;
        }
      }
      if (getCanvasComponent() != null) {
        getCanvasComponent().updateContentRect(new InsetsD(), (ICanvasObjectGroup) null);
      }
    }
  }

  @Override
  protected void onDragExited(DragEvent dragEvent) {
    if(stripeReparentHandler != null) {
      stripeReparentHandler.cancelDrag(createReparentContext(getInputModeContext()), handlerLocation);
    }
    this.stripeReparentHandler = null;
    super.onDragExited(dragEvent);
  }

  @Override
  protected void onDragEntered(DragEvent dragEvent) {
    final IStripe draggedStripe = getDraggedItem();
    if (draggedStripe == null) return;
    // The handler is created in dropping mode for the dragged stripe, which need not belong to
    // this graph, and it drives the insert feedback during the drag.
    ReparentStripePositionHandler reparentStripePositionHandler = new ReparentStripePositionHandler(draggedStripe);
    reparentStripePositionHandler.setDropping(true);
    this.stripeReparentHandler = reparentStripePositionHandler;

    stripeReparentHandler.initializeDrag(createReparentContext(getInputModeContext()));
    // Stores the start location, which cancelDrag and dragFinished both need later.
    this.handlerLocation = PointExtensions.toPointD(stripeReparentHandler.getLocation());
    super.onDragEntered(dragEvent);
  }

  private static final class PreviewNodeStyle extends AbstractNodeStyle {
    private final INodeStyle nodeStyle;

    PreviewNodeStyle(INodeStyle nodeStyle) {
      this.nodeStyle = nodeStyle;
    }

    @Override
    protected Node createVisual(IRenderContext context, INode node) {
      Node g = nodeStyle.getRenderer().getVisualCreator(node, nodeStyle).createVisual(context);
      // Makes the preview ignore the mouse, so it does not hide the real table under the pointer
      // from hit tests.
      g.setMouseTransparent(true);

      return g;
    }

    @Override
    protected Node updateVisual(IRenderContext context, Node oldVisual, INode node) {
      return nodeStyle.getRenderer().getVisualCreator(node, nodeStyle).updateVisual(context, oldVisual);
    }
  }

  @Override
  protected void populatePreviewGraph(IGraph g) {
    //add a preview node that renders the table of the dragged item
    ITable table = createPreviewTable();
    g.createNode(RectangleExtensions.toRectD(table.getLayout()), new PreviewNodeStyle(new TableNodeStyle(table)));
  }

  @Override
  protected void onDraggedOver(DragEvent dragEvent) {
    super.onDraggedOver(dragEvent);
    if(stripeReparentHandler != null) {
      // reject the transfer while the reparent policy is invalid
      getLastDragEvent().acceptTransferModes(stripeReparentHandler.getReparentPolicy() == StripeReparentPolicy.INVALID ? TransferMode.NONE : getTransferMode());
    }
  }

  /**
   * Returns the table of the dragged stripe or, if it has none, creates a new table that contains a copy of the dragged
   * stripe and a single perpendicular stripe of size 300 without a visible style.
   * @return the table to be used as the preview
   */
  protected ITable createPreviewTable() {
    IStripe dragged = getDraggedItem();
    
    ITable dragged_table = dragged.getTable();
    if(dragged_table != null) {
      return dragged_table;
    } else {
      // A stripe without a table cannot be rendered alone, so it is wrapped in a new table with
      // one perpendicular stripe of size 300 that gives it an extent.
      Table table = new Table();
      if (dragged instanceof IRow) {
        IRow draggedRow = ((IRow) dragged);
        table.createRow(
            table.getRootRow(),
            StripeExtensions.getActualSize(draggedRow),
            draggedRow.getMinimumSize(),
            draggedRow.getInsets(),
            draggedRow.getStyle(),
            draggedRow.getTag(),
            0);
        IColumn colStripe = table.createColumn(
            table.getRootColumn(),
            300,
            -1,
                null,
                VoidStripeStyle.INSTANCE,
                null,
            0);
        // With zero insets the invisible helper stripe adds no header area to the preview.
        table.setStripeInsets(colStripe, new InsetsD());
        
        if(!MultiplexingInputMode.controlFlag) {
          return table;
        }
      }
      if (dragged instanceof IColumn) {
        IColumn draggedCol = ((IColumn) dragged);
        table.createColumn(
            table.getRootColumn(),
            StripeExtensions.getActualSize(draggedCol),
            draggedCol.getMinimumSize(),
            draggedCol.getInsets(),
            draggedCol.getStyle(),
            draggedCol.getTag(),
            0);
        IRow rowStripe = table.createRow(
            table.getRootRow(),
            300,
            -1,
                null,
                VoidStripeStyle.INSTANCE,
                null,
            0);
        table.setStripeInsets(rowStripe, new InsetsD());
      }
      return table;
    }
  }

  private static class DraggedStripeReparentHandler implements IReparentStripeHandler {
    private final IReparentStripeHandler wrappedHandler;
    private final StripeDropInputMode owner;

    public DraggedStripeReparentHandler(IReparentStripeHandler wrappedHandler, StripeDropInputMode owner) {
      this.wrappedHandler = wrappedHandler;
      this.owner = owner;
    }

    @Override
    public final boolean shouldReparent(IInputModeContext context, IStripe stripeToReparent) {
      // The dragged stripe must always be handled as a reparent, so that reparent below can create
      // the new stripe.
      return true;
    }

    @Override
    public final boolean isValidParent(IInputModeContext context, IStripe stripeToReparent, IStripe parentStripe, int insertIndex, StripeReparentPolicy reparentPolicy) {
      return wrappedHandler.isValidParent(context, stripeToReparent, parentStripe, insertIndex, reparentPolicy);
    }

    @Override
    public final void reparent(IInputModeContext context, IStripe stripeToReparent, IStripe parentStripe, int insertIndex, StripeReparentPolicy reparentPolicy) {
      //we need a new instance:
      IStripe createdStripe = owner.getItemCreator().createItem(context, GraphExtensions.getGraph(context), owner.getDraggedItem(), parentStripe, PointExtensions.toPointD(owner.stripeReparentHandler.getLocation()));
      if (createdStripe != null) {
        wrappedHandler.reparent(context, createdStripe, parentStripe, insertIndex, reparentPolicy);
        // Fires only when a stripe was really created; a null result from the one-shot creator
        // raises no event.
        owner.onStripeCreated(new ItemEventArgs<IStripe>(createdStripe));
      }
    }
  }

  private IEventHandler.Delegate<ItemEventArgs<IStripe>> stripeCreatedDelegate;

  /**
   * Notifies the stripe-created listeners first and then the general item-created listeners.
   */
  protected void onStripeCreated(ItemEventArgs<IStripe> args) {
    if (stripeCreatedDelegate != null) {
      (stripeCreatedDelegate).onEvent(this, args);
    }
    onItemCreated(args);
  }

  public final void addStripeCreatedListener(IEventHandler<ItemEventArgs<IStripe>> listener) {
    this.stripeCreatedDelegate = AbstractDelegate.combine(this.stripeCreatedDelegate, IEventHandler.Delegate.create(listener));
  }

  public final void removeStripeCreatedListener(IEventHandler<ItemEventArgs<IStripe>> listener) {
    this.stripeCreatedDelegate = AbstractDelegate.remove(this.stripeCreatedDelegate, IEventHandler.Delegate.create(listener));
  }

  /**
   * Overrides {@link ItemDropInputMode#updatePreview} to set the layout of the single node rendered.
   * @param previewGraph the graph to preview
   * @param mouseLocation the mouse location
   */
  @Override
  protected void updatePreview(IGraph previewGraph, PointD mouseLocation) {
    // The preview graph holds exactly one node, added by populatePreviewGraph, so the first node
    // is the table preview.
    INode node = ListEnumerableExtensions.first(previewGraph.getNodes());
    if (node != null) {
      previewGraph.setNodeLayout(node, getPreviewTableLayout(mouseLocation, SizeExtensions.toSizeD(node.getLayout())));
      if (getCanvasComponent() != null) {
        getCanvasComponent().invalidate();
      }
    }
  }

  /**
   * Calculates a rectangle for the preview table layout. By default the upper left corner is placed at the current <code>mouseLocation</code>. The extent of the dimensions are based on the provided <code>tableSize</code>.
   * @param mouseLocation The current location of the mouse.
   * @param tableSize The original size of the table
   * @return The <code>Rect</code> that defines the layout of the preview table node.
   */
  protected RectD getPreviewTableLayout(PointD mouseLocation, SizeD tableSize) {
    // The mouse location is the top-left corner, not the center.
    return new RectD(mouseLocation, tableSize);
  }
}
