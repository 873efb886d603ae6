/*
 * Answers label add and edit requests for nodes and edges by filling the event with a layout
 * parameter, a style and a preferred size. onLabelAdding always configures a new label.
 * onLabelEditing hands over the owner's first existing label if there is one, and otherwise
 * configures a new label the same way. Style and parameter come from the label defaults of the
 * node or edge defaults of a graph: the configured one, or else the one looked up from the input
 * mode context. When neither yields a value, FreeLabelModel's default parameter and VoidLabelStyle
 * are used.
 */
package com.syvoto.yfiles.view.input;

import com.syvoto.yfiles.geometry.SizeD;
import com.syvoto.yfiles.graph.IEdge;
import com.syvoto.yfiles.graph.IGraph;
import com.syvoto.yfiles.graph.ILabel;
import com.syvoto.yfiles.graph.ILabelOwner;
import com.syvoto.yfiles.graph.INode;
import com.syvoto.yfiles.graph.labelmodels.FreeLabelModel;
import com.syvoto.yfiles.graph.labelmodels.ILabelModelParameter;
import com.syvoto.yfiles.graph.styles.ILabelStyle;
import com.syvoto.yfiles.graph.styles.VoidLabelStyle;

/**
 * <p>
 * A simple {@link com.syvoto.yfiles.view.input.IEditLabelHelper} implementation that edits the first label
 * of an {@link com.syvoto.yfiles.graph.ILabelOwner} or provides a new one.
 * </p>
 * <p>
 * By default, the {@link com.syvoto.yfiles.view.input.EditLabelHelper} obtains the default styles and
 * label model parameters from the {@link com.syvoto.yfiles.graph.IGraph#getNodeDefaults()} or
 * {@link com.syvoto.yfiles.graph.IGraph#getEdgeDefaults()} configured for the given
 * {@link com.syvoto.yfiles.graph.ILabelOwner}.
 * </p>
 */
public class EditLabelHelper
  implements IEditLabelHelper
{

  /**
   * May stay null; the protected getters then look the graph up from the context on every call.
   */
  private IGraph graph;

  public final IGraph getGraph() {
    return graph;
  }

  public final void setGraph(IGraph value) {
    graph = value;
  }

  @Override
  public void onLabelAdding(final LabelEditingEventArgs evt) {
    final ILabelModelParameter labelParameter = getLabelParameter(evt.getContext(), evt.getOwner());
    // Null results, for owners that are neither nodes nor edges or when no graph is found, are
    // replaced by fallbacks, so the event never receives a null parameter or style.
    evt.setLayoutParameter(labelParameter != null ?
                           labelParameter :
                           FreeLabelModel.INSTANCE.createDefaultParameter());
    final ILabelStyle labelStyle = getLabelStyle(evt.getContext(), evt.getOwner());
    evt.setStyle(labelStyle != null ? labelStyle : VoidLabelStyle.INSTANCE);
    // No label exists yet, so null is passed; the default getPreferredSize returns null anyway.
    evt.setPreferredSize(getPreferredSize(evt.getContext(), null));
    // Every path marks the event handled, so this helper always claims the request.
    evt.setHandled(true);
  }

  @Override
  public void onLabelEditing(final LabelEditingEventArgs evt) {
    // A null owner, or one without labels, falls through to the new-label branch; otherwise label
    // index 0 is used and no style or parameter is set.
    if (evt.getOwner() != null && evt.getOwner().getLabels().size() > 0) {
      evt.setLabel(evt.getOwner().getLabels().getItem(0));
      evt.setHandled(true);
    } else {
      final ILabelModelParameter labelParameter = getLabelParameter(evt.getContext(), evt.getOwner());
      evt.setLayoutParameter(labelParameter != null ?
                             labelParameter :
                             FreeLabelModel.INSTANCE.createDefaultParameter());
      final ILabelStyle labelStyle = getLabelStyle(evt.getContext(), evt.getOwner());
      evt.setStyle(labelStyle != null ? labelStyle : VoidLabelStyle.INSTANCE);
      // Passes whatever label the event already carries, unlike onLabelAdding, which passes null.
      evt.setPreferredSize(getPreferredSize(evt.getContext(), evt.getLabel()));
      evt.setHandled(true);
    }
  }

  /**
   * Returns null for every label; subclasses can override it to supply a size.
   */
  protected SizeD getPreferredSize(IInputModeContext context, ILabel label) {
    return null;
  }

  /**
   * <p>
   * Creates an {@link com.syvoto.yfiles.graph.styles.ILabelStyle} to use for the new label.
   * By default, {@link com.syvoto.yfiles.view.input.EditLabelHelper} obtains the default style
   * of the appropriate label container of the configured {@link com.syvoto.yfiles.graph.IGraph}.
   * </p>
   * <p>
   * If the graph of this {@link com.syvoto.yfiles.view.input.EditLabelHelper} is null it is looked up
   * using the context.
   * </p>
   * @param context The {@link com.syvoto.yfiles.view.input.IInputModeContext}.
   * @param owner The {@link com.syvoto.yfiles.graph.ILabelOwner}.
   * @return The {@link com.syvoto.yfiles.graph.styles.ILabelStyle} to use for a new label.
   */
  protected ILabelStyle getLabelStyle(final IInputModeContext context, final ILabelOwner owner) {
    // A null owner matches neither instanceof check, so null is returned even when a graph is
    // found.
    IGraph currentGraph = graph != null ? graph : context.lookup(IGraph.class);
    if (currentGraph != null) {
      if (owner instanceof INode) {
        return currentGraph.getNodeDefaults().getLabelDefaults().getStyleInstance(owner);
      } else if (owner instanceof IEdge) {
        return currentGraph.getEdgeDefaults().getLabelDefaults().getStyleInstance(owner);
      }
    }
    return null;
  }

  /**
   * <p>
   * Creates an {@link com.syvoto.yfiles.graph.labelmodels.ILabelModelParameter} to place new labels for
   * {@link com.syvoto.yfiles.graph.ILabelOwner}s with.
   * By default, {@link com.syvoto.yfiles.view.input.EditLabelHelper} obtains the default label model parameter
   * of the appropriate label container of the configured
   * {@link com.syvoto.yfiles.graph.IGraph}.
   * </p>
   * <p>
   * If the graph of this {@link com.syvoto.yfiles.view.input.EditLabelHelper} is null it is looked up
   * using the context.
   * </p>
   * @param context The {@link com.syvoto.yfiles.view.input.IInputModeContext}
   * @param owner The {@link com.syvoto.yfiles.graph.ILabelOwner}.
   * @return The {@link com.syvoto.yfiles.graph.labelmodels.ILabelModelParameter} to use for a new label.
   */
  protected ILabelModelParameter getLabelParameter(IInputModeContext context, ILabelOwner owner) {
    // Resolved the same way as in getLabelStyle, so both use the same graph for a given context.
    IGraph currentGraph = graph != null ? graph : context.lookup(IGraph.class);
    if (currentGraph != null) {
      if (owner instanceof INode) {
        return currentGraph.getNodeDefaults().getLabelDefaults().getLayoutParameterInstance(owner);
      } else if (owner instanceof IEdge) {
        return currentGraph.getEdgeDefaults().getLabelDefaults().getLayoutParameterInstance(owner);
      }
    }
    return null;
  }
}
