/*
 * Supplies the label for a label editing or adding gesture. editLabel returns the owner's first
 * label when one exists; otherwise editLabel and addLabel both build a new SimpleLabel through
 * createNewLabel. Its style and model parameter come from the label defaults of the fixed graph,
 * or of the context's graph, and are chosen by node or edge owner. Its preferred size comes from
 * getPreferredSize. New labels are never added to the graph here.
 */
package com.syvoto.yfiles.input;

import com.syvoto.util.ObjectReference;
import com.syvoto.yfiles.drawing.ILabelStyle;
import com.syvoto.yfiles.geometry.SizeD;
import com.syvoto.yfiles.graph.IGraph;
import com.syvoto.yfiles.graph.ILabel;
import com.syvoto.yfiles.graph.ILabelModelParameter;
import com.syvoto.yfiles.graph.ILabeledItem;
import com.syvoto.yfiles.graph.INode;
import com.syvoto.yfiles.graph.SimpleLabel;

/**
 * A helper class implementing the {@link com.syvoto.yfiles.input.IEditLabelHelper} interface
 * by providing label instances directly.
 * New labels get the provided owner instance, the default label style
 * and the default label model parameter.
 */
public class EditLabelHelper implements IEditLabelHelper
{
  /**
   * Initializes a new {@link com.syvoto.yfiles.input.EditLabelHelper} instance. The owner must be provided explicitly.
   */
  public EditLabelHelper()
  {
  }

  /**
   * Initializes a new {@link com.syvoto.yfiles.input.EditLabelHelper} instance.
   * @param owner the owner for edited labels
   */
  public EditLabelHelper(ILabeledItem owner)
  {
    // With the parameterless constructor the owner stays null until setOwner is called. New labels
    // then have no owner and take the edge defaults.
    this.owner = owner;
  }

  /**
   * The fixed owner for which labels will be edited with this
   * {@link com.syvoto.yfiles.input.EditLabelHelper} implementation.
   */
  public final ILabeledItem getOwner() {
    return this.owner;
  }

  public final void setOwner(ILabeledItem value) {
    this.owner = value;
  }

  private ILabeledItem owner;

  /**
   * The fixed {@link com.syvoto.yfiles.graph.IGraph} to get defaults from.
   * If this value is <code>null</code>, the {@link com.syvoto.yfiles.graph.IGraph} instance
   * will be obtained from the {@link com.syvoto.yfiles.input.IInputModeContext}.
   */
  public final IGraph getGraph() {
    return this.graph;
  }

  public final void setGraph(IGraph value) {
    this.graph = value;
  }

  /**
   * When null, getLabelStyle and getLabelParameter look the graph up in the context; the context
   * must then be non-null.
   */
  private IGraph graph;

  /**
   * This method gets called when an edit label operation was started.
   * The implementation provides the first label of the {@link #getOwner() owner};
   * if no label is associated with the owner, this implementation
   * will create a new label with default values initialized by
   * {@link com.syvoto.yfiles.input.EditLabelHelper#createNewLabel(com.syvoto.yfiles.input.IInputModeContext)}.
   * <p>
   * Overwriting
   * {@link com.syvoto.yfiles.input.EditLabelHelper#createNewLabel(com.syvoto.yfiles.input.IInputModeContext)} allows
   * for modifications on the
   * created label instance to provide custom defaults like the layout or style of the label.
   * </p>
   * @param context The context containing the label's owner and other
   * relevant objects.
   * @param label Out parameter.
   * Set this parameter to the edited label.
   * @return <code>true</code> if a label instance was provided; <code>false</code> otherwise.
   */
  public boolean editLabel(IInputModeContext context, ObjectReference<ILabel> label) {
    // Only the label at index 0 is offered, even when the owner has several.
    if (this.owner != null && this.owner.getLabels().size() > 0) {
      label.value = this.owner.getLabels().getItem(0);
      return true;
    } else {
      // Both branches return true, so this implementation never reports that no label was
      // provided.
      label.value = this.createNewLabel(context);
      return true;
    }
  }

  /**
   * This method is called when a new empty label should be created.
   * The default implementation creates a new label by calling
   * {@link com.syvoto.yfiles.input.EditLabelHelper#createNewLabel(com.syvoto.yfiles.input.IInputModeContext)}.
   * @param context The context containing
   * the label's owner and other
   * relevant objects.
   * @param label Out parameter. Set this parameter to the newly created label.
   * @return <code>true</code> if a label instance was provided; <code>false</code> otherwise.
   */
  public boolean addLabel(IInputModeContext context, ObjectReference<ILabel> label) {
    label.value = this.createNewLabel(context);
    return true;
  }

  /**
   * This callback is invoked for configuring the text editor used for editing labels.
   * The default implementation does nothing. Subclasses may override it in order to configure the editor.
   * @param editorContext The context that provides useful data to configure the editor.
   * @param textEditor The textEditor that may be configured.
   * @param newLabel the label to be edited
   */
  public void configureTextEditorInputMode(IInputModeContext editorContext, TextEditorInputMode textEditor, ILabel newLabel) {
  }

  /**
   * Creates a new label for the {@link #getOwner() owner} which then can be
   * added explicitly.
   * This method will give the new label the preferred size
   * provided by {@link com.syvoto.yfiles.input.EditLabelHelper#getPreferredSize(com.syvoto.yfiles.input.IInputModeContext,com.syvoto.yfiles.graph.ILabel)},
   * or an empty size if none is provided.
   * Also, the style provided by {@link #getLabelStyle(IInputModeContext)} and the
   * label model parameter provided by {@link #getLabelParameter(IInputModeContext)}
   * will be set to the label instance.
   * This label will not be added to the graph.
   * The label text is an empty string.
   */
  protected ILabel createNewLabel(IInputModeContext context) {
    SimpleLabel newLabel;
    // The model parameter is set before the style and the size, and may be null when no graph can
    // be found.
    newLabel = new SimpleLabel(this.getLabelParameter(context), "");

    newLabel.setStyle(this.getLabelStyle(context));
    newLabel.setOwner(this.owner);
    // The size is queried after style and owner are set, so an override can look at them. A null
    // size becomes SizeD.getEmpty(), and a non-null size is cloned first.
    SizeD size = this.getPreferredSize(context, newLabel);
    if (size != null) {
      newLabel.setPreferredSize(size.clone());
    } else {
      newLabel.setPreferredSize(SizeD.getEmpty());
    }
    return newLabel;
  }

  /**
   * Subclasses may override this method to determine the {@link ILabel#getPreferredSize() preferred size}
   * to assign to the label.
   * @param context Given context
   * @param label Label instance to determine preferred size for
   * @return The label's preferred size, if specified,
   * or <code>null</code> to use an empty size
   */
  protected SizeD getPreferredSize(IInputModeContext context, ILabel label) {
    // Returning null here makes createNewLabel use an empty size.
    return null;
  }

  /**
   * Obtains the style for the created label from the graph configuration.
   */
  protected ILabelStyle getLabelStyle(IInputModeContext context) {
    IGraph g = this.graph;
    if (g == null) {
      g = context.lookup(IGraph.class);
    }
    if (g != null) {
      // Any owner that is not an INode, including a null owner, takes the edge label defaults.
      // Without any graph the method returns null.
      if (this.owner instanceof INode) {
        return g.getNodeDefaults().getLabels().getStyleInstance(this.owner);
      } else {
        return g.getEdgeDefaults().getLabels().getStyleInstance(this.owner);
      }
    }
    return null;
  }

  /**
   * Obtains the label model parameter for the created label from the graph configuration.
   */
  protected ILabelModelParameter getLabelParameter(IInputModeContext context) {
    // Same graph lookup and node-or-edge choice as getLabelStyle, returning the default label
    // model parameter instead.
    IGraph g = this.graph;
    if (g == null) {
      g = context.lookup(IGraph.class);
    }
    if (g != null) {
      if (this.owner instanceof INode) {
        return g.getNodeDefaults().getLabels().getLabelModelParameterInstance(this.owner);
      } else {
        return g.getEdgeDefaults().getLabels().getLabelModelParameterInstance(this.owner);
      }
    }
    return null;
  }
}
