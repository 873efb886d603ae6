package com.syvoto.yfiles.input;

import com.syvoto.util.MethodId;
import com.syvoto.util.Predicate;
import com.syvoto.util.annotation.SerializationVisibility;
import com.syvoto.util.annotation.SerializationVisibilityType;
import com.syvoto.yfiles.canvas.ICanvasContext;
import com.syvoto.yfiles.drawing.HitTestable;
import com.syvoto.yfiles.drawing.HitTestableHandler;
import com.syvoto.yfiles.drawing.IHitTestable;
import com.syvoto.yfiles.drawing.ILabelStyle;
import com.syvoto.yfiles.geometry.PointD;
import com.syvoto.yfiles.graph.IGraph;
import com.syvoto.yfiles.graph.IGraphSelection;
import com.syvoto.yfiles.graph.ILabel;
import com.syvoto.yfiles.model.IModelItem;
import com.syvoto.yfiles.model.ModelExtensions;

/**
 * Input mode for {@link #getMoveGesture() dragging} a {@link IGraphSelection#getSelectedLabels() selected} {@link
 * ILabel}.
 * 
 */
public class MoveLabelInputMode extends MoveInputMode
{

	/**
	 * Initializes a new instance of the MoveLabelInputMode class
	 * 
	 * @see #getGraph()
	 */
	public MoveLabelInputMode()
	{
		this(null, null);
	}

	/**
	 * Initializes a new instance of the MoveLabelInputMode class
	 * @param graph the graph that contains the labels to move.
	 * @param graphSelection the selection model for the labels of the given graph that are eligible for selection
	 * within this input mode.
	 */
	public MoveLabelInputMode(IGraph graph, IGraphSelection graphSelection)
	{
		this.graph = graph;
		this.graphSelection = graphSelection;
	}

	/**
	 * Initializes this instance. This method is called lazily, either before the mode becomes active, or before some
	 * specific operation is performed, e.g. before some collection is queried.
	 * @see #enterStartState()
	 * @see #isActive()
	 * @see #getCanvasContext()
	 */
	@Override
	protected void initialize()
	{
		super.initialize();
		// Clear any handler and movable left from the base setup; the real handler is set only in
		// onDragStarting, once a label has been hit.
		setPositionHandler(null);
		setMovable(null);


		// Dragging can start only where the single selected label is hit, so the hit testable is
		// replaced by a label-specific one.
		setHitTestable(createLabelHitTestable());
	}

	/**
	 * Returns a hit testable implementation that determines when the potentially dragged label is actually considered
	 * hit.
	 */
	protected IHitTestable createLabelHitTestable()
	{
		return HitTestable.create(MoveLabelInputMode.createHitTestableDelegate(this, isValidLabelHitMethodId));
	}

	/**
	 * Creates a delegate that dispatches hit tests for the given method id to the given input mode.
	 */
	static HitTestableHandler.Delegate createHitTestableDelegate(final MoveLabelInputMode mode, final MethodId methodId)
	{
		// The delegate carries the method id and this mode, so the hit test is routed back to
		// isValidLabelHit, which a subclass may override.
		return new HitTestableHandler.Delegate(mode, methodId,
			new HitTestableHandler()
			{
				@Override
				public boolean isHit(PointD location, ICanvasContext context)
				{
					if (methodId == MoveLabelInputMode.isValidLabelHitMethodId)
					{
						return mode.isValidLabelHit(location, context);
					} else
					{
						// Only isValidLabelHitMethodId is dispatched; any other id fails here
						// rather than reporting a miss.
						throw new IllegalArgumentException();
					}
				}
			});
	}


	static final MethodId isValidLabelHitMethodId = MethodId
		.create("com.syvoto.yfiles.input.MoveLabelInputMode#IsValidLabelHit(com.syvoto.yfiles.geometry.PointD,com.syvoto.yfiles.canvas.ICanvasContext)");

	private IPositionHandler labelPositionHandler;

	/**
	 * Returns a value indicating whether the given location hits the label that may be dragged.
	 * <p>
	 * This method may be overridden to change the default behavior.
	 * </p>
	 * @param modelPoint the point of interest in model coordinates.
	 * @return {@code true} if the location hits the label, {@code false} otherwise.
	 */
	protected boolean isValidLabelHit(PointD modelPoint, ICanvasContext context)
	{
		// Reset first so a miss never leaves the handler from an earlier hit; onDragStarting
		// installs whatever this field holds.
		labelPositionHandler = null;

		ILabel candidate = getHitLabel(modelPoint, context);
		if (candidate != null)
		{
			// A label counts as hit only when it also yields a position handler; candidateLabel
			// keeps its old value on a miss.
			labelPositionHandler = createLabelPositionHandler(getGraph(), candidate);
			if (labelPositionHandler != null)
			{
				candidateLabel = candidate;
				return true;
			} else
			{
				return false;
			}
		}
		return false;
	}

	/**
	 * Gets the label at the given position if there is some.
	 * <p>
	 * This method queries the {@link #getGraphSelection() selection} model for the selected label at the given
	 * position. Override this method to select a label at a position in some other way.
	 * </p>
	 * @param modelPoint the point to query the label
	 * @return the label at the given position or {@code null} if there is none
	 * @see #getGraphSelection()
	 */
	protected ILabel getHitLabel(PointD modelPoint, ICanvasContext context)
	{
		IGraphSelection selection = getGraphSelection();
		// Only a selection of exactly one label qualifies; with zero or several selected labels
		// nothing is returned.
		if (selection != null && selection.getSelectedLabels().getCount() == 1)
		{
			ILabel label = ModelExtensions.first(selection.getSelectedLabels());
			if (shouldBeMovable(label, context))
			{
				ILabelStyle style = label.getStyle();
				// The hit test uses the renderer of the label's current style, so it matches the
				// shape as it is drawn.
				if (style.getRenderer().getHitTestable(label, style).isHit(modelPoint, context))
				{
					return label;
				}
			}
		}
		return null;
	}

	/**
	 * Checks whether the <paramref name="label"/> should be movable by this input mode
	 * @param label the label to check for
	 * @return <A>true</A> if and only if the label should be movable, <A>false</A> otherwise
	 * @see #getMovableLabelPredicate()
	 * @see #setMovableLabelPredicate(com.syvoto.util.Predicate)
	 */
	protected boolean shouldBeMovable(ILabel label, ICanvasContext context)
	{
		// With no predicate set, every label is movable.
		return getMovableLabelPredicate() != null ? getMovableLabelPredicate().check(label) : true;
	}

	/**
	 *
	 * Creates a position handler for the {@paramref label}.
	 * The position handler implements the actual changes of the
	 * label's position during the drag.
	 * 
	 * @param graph The graph that contains the label.
	 * @param label A position handler is created for this label.
	 * @return A position handler for the given label.
	 */
	protected IPositionHandler createLabelPositionHandler(IGraph graph, ILabel label)
	{
		LabelPositionHandler handler = new LabelPositionHandler(label);
		// The finder flag affects only the default handler; a handler found by lookup below is
		// returned unchanged.
		handler.setUsingFinder(isUsingLabelModelParameterFinderEnabled());
		IPositionHandler lookedUpHandler;
		// A handler from the label's lookup takes precedence over the default
		// LabelPositionHandler.
		return (lookedUpHandler = label.lookup(IPositionHandler.class)) != null ? lookedUpHandler : handler;
	}

	/**
	 * Called when a drag is starting.
	 * @param evt The event arguments that describe this event.
	 */
	@Override
	protected void onDragStarting(InputModeEventArgs evt)
	{
		// Install the handler and label from the last successful hit test before the base class
		// begins the drag, which needs them.
		setPositionHandler(labelPositionHandler);
		setMovedLabel(candidateLabel);
		super.onDragStarting(evt);
	}

	/**
	 * Called when a drag was canceled.
	 * @param evt The event arguments that describe this event.
	 */
	@Override
	protected void onDragCanceled(InputModeEventArgs evt)
	{
		// The base class runs first while the handler is still set; state is cleared only
		// afterwards.
		super.onDragCanceled(evt);
		setPositionHandler(null);
		setMovedLabel((ILabel) null);
		candidateLabel = null;
	}

	/**
	 * Called when a drag is finished.
	 * @param evt The event arguments that describe this event.
	 */
	@Override
	protected void onDragFinished(InputModeEventArgs evt)
	{
		// As on cancel, the base class finishes the drag before the handler and labels are reset.
		super.onDragFinished(evt);
		setPositionHandler(null);
		setMovedLabel((ILabel) null);
		candidateLabel = null;

	}

	private boolean usingLabelModelParameterFinder = true;

	/**
	 * Gets whether the {@link LabelModelParameterFinder} is used to get the nearest label model parameter.
	 * @see #setUsingLabelModelParameterFinderEnabled(boolean)
	 * @return {@code true} if the {@link LabelModelParameterFinder} is used to get the nearest label model parameter
	 * , {@code false} otherwise.
	 */
	public final boolean isUsingLabelModelParameterFinderEnabled()
	{
		return usingLabelModelParameterFinder;
	}

	/**
	 * Sets whether the {@link LabelModelParameterFinder} should be used.
	 * <b>The default is true</b>.
	 * <p>
	 * See {@link LabelPositionHandler#setUsingFinder(boolean)} for more detailed information.
	 * </p>
	 * @param value the value to set
	 * @see #isUsingLabelModelParameterFinderEnabled()
	 */
	public final void setUsingLabelModelParameterFinderEnabled(final boolean value)
	{
		this.usingLabelModelParameterFinder = value;
	}

	private ILabel candidateLabel;
	private ILabel movedLabel;

	/**
	 * Gets the instance of the {@link ILabel} that is currently dragged or null, if none is dragged.
	 */
	public final ILabel getMovedLabel()
	{
		return movedLabel;
	}

	private void setMovedLabel(final ILabel value)
	{
		movedLabel = value;
	}

	private IGraphSelection graphSelection;

	/**
	 * Gets the model item instance for which the graph selection is handled.
	 */
	@SerializationVisibility(SerializationVisibilityType.HIDDEN)
	public final IGraphSelection getGraphSelection()
	{
		if (graphSelection != null)
		{
			return graphSelection;
		} else if (getInputModeContext() != null)
		{
			// An explicit selection wins; otherwise it is looked up in the input mode context on
			// every call and never cached.
			return getInputModeContext().lookup(IGraphSelection.class);
		} else
		{
			return null;
		}
	}

	/**
	 * Sets the model item instance for which the graph selection is handled.
	 */
	@SerializationVisibility(SerializationVisibilityType.HIDDEN)
	public final void setGraphSelection(final IGraphSelection value)
	{
		setGraphSelectionCore(value);
	}

	/**
	 * Notifies subclasses that the graph selection has changed.
	 * @param oldSelection The old graph selection.
	 * @param newSelection The new graph selection.
	 */
	protected void onGraphSelectionChanged(IGraphSelection oldSelection, IGraphSelection newSelection)
	{
	}

	protected final void setGraphSelectionCore(final IGraphSelection value)
	{
		// The comparison uses the effective selection, which may come from the context, so setting
		// the context's own selection fires no change notification.
		if (getGraphSelection() != value)
		{
			IGraphSelection old = getGraphSelection();
			graphSelection = value;
			onGraphSelectionChanged(old, value);
		}
		// The field is always stored, even if no notification was sent.
		graphSelection = value;
	}

	private IGraph graph;

	/**
	 * Gets the model item instance for which the graph is handled.
	 */
	@SerializationVisibility(SerializationVisibilityType.HIDDEN)
	public final IGraph getGraph()
	{
		if (graph != null)
		{
			return graph;
		} else if (getInputModeContext() != null)
		{
			// An explicit graph wins; otherwise it is looked up in the input mode context on every
			// call.
			return getInputModeContext().lookup(IGraph.class);
		} else
		{
			return null;
		}
	}

	/**
	 * Sets the model item instance for which the graph is handled.
	 */
	@SerializationVisibility(SerializationVisibilityType.HIDDEN)
	public final void setGraph(final IGraph value)
	{
		setGraphCore(value);
	}

	private Predicate<ILabel> movableLabelPredicate;

	/**
	 * A predicate that determines whether some given label should be movable by this input mode
	 * @see #shouldBeMovable(com.syvoto.yfiles.graph.ILabel, com.syvoto.yfiles.canvas.ICanvasContext)
	 */
	final Predicate<ILabel> getMovableLabelPredicate()
	{
		return movableLabelPredicate;
	}

	final void setMovableLabelPredicate(Predicate<ILabel> movableLabelPredicate)
	{
		this.movableLabelPredicate = movableLabelPredicate;
	}

	/**
	 * Notifies subclasses that the graph has changed.
	 * @param oldGraph The old graph.
	 * @param newGraph The new graph.
	 */
	protected void onGraphChanged(IGraph oldGraph, final IGraph newGraph)
	{
	}

	protected final void setGraphCore(final IGraph value)
	{
		// The comparison uses the effective graph, including one taken from the context, so
		// onGraphChanged runs only when that value really changes.
		if (getGraph() != value)
		{
			IGraph old = getGraph();
			graph = value;
			onGraphChanged(old, value);
		}
		graph = value;
	}
}
