/*
 * Drives in-place label editing through a text editor input mode, both for changing existing
 * labels and for creating new ones. The public entry points choose a label or an owner and may
 * consult an IEditLabelHelper found by lookup. They all end in beginEditing, which fills the
 * editor's text and geometry and attaches listeners that remove themselves after one use. For new
 * labels, createLabelAndEdit edits a temporary SimpleLabel, validates the entered text through
 * onTextValidating, and only then has the subclass create the real label and resolves a Future.
 * Subclasses supply the editor mode, the contexts, the defaults and the actual create and apply
 * steps.
 */
package com.syvoto.yfiles.input;

import com.syvoto.util.Bridge;
import com.syvoto.util.EventArgs;
import com.syvoto.util.EventHandler;
import com.syvoto.util.ObjectExtensions;
import com.syvoto.util.ObjectReference;
import com.syvoto.util.Predicate;
import com.syvoto.yfiles.drawing.ILabelStyle;
import com.syvoto.yfiles.geometry.IOrientedRectangle;
import com.syvoto.yfiles.geometry.Point;
import com.syvoto.yfiles.geometry.SizeD;
import com.syvoto.yfiles.graph.ILabel;
import com.syvoto.yfiles.graph.ILabelModelParameter;
import com.syvoto.yfiles.graph.ILabeledItem;
import com.syvoto.yfiles.graph.SimpleLabel;
import com.syvoto.yfiles.model.IModelItem;
import com.syvoto.yfiles.model.ItemEventArgs;
import com.syvoto.yfiles.support.Future;
import com.syvoto.yfiles.system.OrientedRectangleExtensions;

/**
 * Internal Helper class to edit labels.
 */
abstract class AbstractLabelEditor {
    /**
     * Every editor access in this class goes through this method rather than a stored field.
     */
    protected abstract TextEditorInputMode getEditorMode();

    protected abstract IInputModeContext getModeContext();

    /**
     * Filters the items and the first labels of items that are considered by
     * {@link com.syvoto.yfiles.input.AbstractLabelEditor#editFirstLabel()} and
     * {@link com.syvoto.yfiles.input.AbstractLabelEditor#tryEditLabel(Iterable)}.
     * Items that do not satisfy the Predicate are ignored.
     * @see #editFirstLabel()
     * @see #tryEditLabel(Iterable)
     */
    public Predicate<IModelItem> itemFilter;

    /**
     * Filters the labels provided by an {@link IEditLabelHelper} in {@link #editFirstLabel()}.
     */
    public Predicate<ILabel> labelFilter;

    /**
     * Stops the edit mode if it is running.
     * If the editing process can not be stopped by the standard means (i.e. not valid) it
     * will be canceled then.
     * @param cancel whether to cancel the current edit process right away instead of trying to stop it first.
     */
    public void stopOrCancelEditing(boolean cancel) {
        // Nothing happens when no edit is running; otherwise a request to cancel outright, or a
        // stop that the editor rejects, ends in cancel.
        if (getEditorMode().isEditing()) {
            if (cancel || !getEditorMode().stop()) {
                getEditorMode().cancel();
            }
        }
    }

    /**
     * When false, tryEditLabel and editFirstLabel skip all candidates; editFirstLabel still
     * reaches its final checks, but with nothing found.
     */
    protected abstract boolean canEditLabels();

    protected abstract Iterable<IModelItem> getCandidateItems();

    protected abstract IInputModeContext getInputContext();

    /**
     * Launches the label editor for editing the given label.
     * When the editing finishes, the new text is applied using
     * {@link #applyLabelText(ILabel, String)}.
     * @param label The item that should be edited.
     */
    public void editLabel(final ILabel label) {
        // The helper may be null, and beginEditing then skips customizing the editor.
        IEditLabelHelper helper = label.lookup(IEditLabelHelper.class);
        beginEditing(label, new EventHandler() {            
            @Override
            public void onEvent(Object sender, EventArgs e) {
                // The finished text is read from the editor that raised the event and passed to
                // the subclass's applyLabelText.
                String newText = ((TextEditorInputMode)sender).getEditorText();
                applyLabelText(label, newText);
            }
        }, helper);
    }

    /**
     * Applies the new label text to the label.
     * What exactly this means depends on the concrete implementation.
     * @param label The label to update.
     * @param newText The new text.
     */
    protected abstract void applyLabelText(ILabel label, String newText);

    /**
     * Starts editing the label.
     * A running edit process is canceled first. If an {@link IEditLabelHelper} and an input mode context
     * are present, the helper is used to configure the text editor input mode.
     * @see com.syvoto.yfiles.input.TextEditorInputMode
     * @param label The label to be updated.
     * @param onFinished function to invoke when the text has been edited.
     * @param helper The edit helper to customize the editor's appearance.
     * @see com.syvoto.yfiles.input.AbstractLabelEditor#editLabel(ILabel label)
     */
    public final void beginEditing(final ILabel label, final EventHandler onFinished, IEditLabelHelper helper) {
        stopOrCancelEditing(true);

        getEditorMode().setEditorText(label.getText());

        IOrientedRectangle layout = getLabelLayout(label);

        // The editor is centered on the label's layout and oriented by the layout's up vector, and
        // the anchor (0.5, 0.5) takes the midpoint in both directions.
        getEditorMode().setLocation(OrientedRectangleExtensions.getCenter(layout).toMutablePoint());
        getEditorMode().setUpVector(Point.create(layout.getUpX(), layout.getUpY()));
        getEditorMode().setAnchor(Point.create(0.5, 0.5));

        // Helper configuration runs after the defaults above, so anything the helper sets
        // overrides the text, location, up vector and anchor.
        if (helper != null && getModeContext() != null) {
            helper.configureTextEditorInputMode(getModeContext(), getEditorMode(), label);
        }

        getEditorMode().setEditing(true);

        // Each handler must remove both itself and the other one, and an anonymous class cannot
        // read a local assigned later, so the handlers are shared through mutable references that
        // are filled in below.
        final ObjectReference<EventHandler> textEditedHandler = new ObjectReference<EventHandler>(null);
        final ObjectReference<EventHandler> cancelHandler = new ObjectReference<EventHandler>(null);

        //install a handler and uninstall it when the editor finishes
        textEditedHandler.value = new EventHandler() {            
            @Override
            public void onEvent(Object sender, EventArgs e) {
                ((TextEditorInputMode) sender).removeTextEditedListener(textEditedHandler.value);
                ((TextEditorInputMode) sender).removeEditingCanceledListener(cancelHandler.value);
                // Both listeners are removed before onFinished runs, so whichever event comes
                // first ends this session's wiring and a later session on the same editor never
                // calls this callback; onFinished may be null.
                if (onFinished != null) {
                    onFinished.onEvent(sender, e);
                }
            }
        };

        //install a handler and uninstall it when the editor finishes
        cancelHandler.value = new EventHandler() {            
            // Cancellation only removes the listeners and never calls onFinished, so a canceled
            // edit applies no text and, for a new label, leaves its future without a value.
            @Override
            public void onEvent(Object sender, EventArgs e) {
                ((TextEditorInputMode) sender).removeTextEditedListener(textEditedHandler.value);
                ((TextEditorInputMode) sender).removeEditingCanceledListener(cancelHandler.value);
            }
        };


        getEditorMode().addTextEditedListener(textEditedHandler.value);
        getEditorMode().addEditingCanceledListener(cancelHandler.value);
    }

    /**
     * Gets the initial layout of the given <see cref="ILabel"/> when starting the label editing.
     * The default implementation returns <see cref="ILabel::getLayout"/>.
     * @param label The label to get the layout of.
     * @return The orientation information of the given label.
     */
    protected IOrientedRectangle getLabelLayout(ILabel label) {
        return label.getLayout();
    }

    /**
     * Programmatically invoke to start the label edit process for a new label of a given item.
     * This method may utilize <see cref="IEditLabelHelper"/> to determine the label's parameter, style and size.
     * If the helper cancels the editing, an empty future is returned.
     * If no label is provided by the helper, the defaults are determined using
     * {@link #initLabelDefaults(ILabeledItem, ObjectReference, ObjectReference, ObjectReference)}.
     * @param owner The item that will own the new label.
     * @return A future that receives the created label.
     * @see IEditLabelHelper
     * @see AbstractLabelEditor#addLabel(ILabeledItem)
     */
    public Future<ILabel> beginLabelEdit(final ILabeledItem owner) {
        // These references act as out parameters, filled either from the helper's label or by
        // initLabelDefaults.
        ObjectReference<ILabelModelParameter> parameter = new ObjectReference<ILabelModelParameter>();
        ObjectReference<ILabelStyle> style = new ObjectReference<ILabelStyle>();
        ObjectReference<SizeD> size = new ObjectReference<SizeD>();

        //retrieve a edit label helper to query how the text editor is configured
        IEditLabelHelper helper = owner.lookup(IEditLabelHelper.class);

        if(helper != null && getModeContext() != null) {
            ObjectReference<ILabel> labelInfo = new ObjectReference<ILabel>();
            // A false answer means the helper declined, and the returned Future is never given a
            // value.
            if(!helper.editLabel(getModeContext(), labelInfo)) {
                //user has canceled out
                return new Future<ILabel>();
            }

            if (labelInfo.value != null) {
                parameter.value = labelInfo.value.getLabelModelParameter();
                style.value = labelInfo.value.getStyle();
                size.value = labelInfo.value.getPreferredSize();
                // An empty preferred size becomes null, so createLabelAndEdit measures the label
                // through its style instead.
                if (ObjectExtensions.equals(size.value, SizeD.getEmpty())) {
                    size.value = null;
                }
                return createLabelAndEdit(owner, helper, parameter.value, size.value, style.value);
            }
        }

        // Reached when there is no helper, no mode context, or a helper that accepted without
        // supplying a label; anything left null is filled in by createLabelAndEdit from the
        // default parameter and style.
        initLabelDefaults(owner, parameter, style, size);

        return createLabelAndEdit(owner, helper, parameter.value, size.value, style.value);
    }

    /**
     * Initializes the parameters associated with adding a label to an item.
     * @param owner The item to which the label should belong to.
     * @param parameter Gets the basic label model parameter.
     * @param style Gets the label's style.
     * @param size Gets the label's size.
     */
    protected abstract void initLabelDefaults(ILabeledItem owner, ObjectReference<ILabelModelParameter> parameter,
            ObjectReference<ILabelStyle> style, ObjectReference<SizeD> size);

    /**
     * Returns the default label model parameter to associate with new labels owned by the item.
     * @param item The item that is to be associated with new labels.
     * @return The default model parameter to align the label associated with item.
     */
    protected abstract ILabelModelParameter getDefaultModelParameter(ILabeledItem item);

    /**
     * Returns the default style to associate with new labels owned by the item.
     * @param item The item that is to be associated with new labels.
     * @return The default style to render the label associated with item.
     */
    protected abstract ILabelStyle getDefaultStyle(ILabeledItem item);

    /**
     * An inner helper methods to create the label template and
     * initialize the label editor.
     * @param owner The item that will own the newly created label.
     * @param helper The helper that provides hints about how to present or offer the label editing to the user.
     * @param parameter The model parameter to create the label with, or null to have the method determine the parameter.
     * @param size The size to create the label with, if not set a size will be determined using the label style.
     * @param style The style to create the label with, if not set an attempt will be made to determine the style.
     */
    private Future<ILabel> createLabelAndEdit(final ILabeledItem owner, IEditLabelHelper helper,
            ILabelModelParameter parameter, final SizeD size, ILabelStyle style) {
        final ObjectReference<ILabelStyle> styleRef = new ObjectReference<ILabelStyle>(style);
        final ObjectReference<ILabelModelParameter> parameterRef = new ObjectReference<ILabelModelParameter>(parameter);
        // A null parameter or style falls back to the subclass defaults, while the size is kept as
        // given, so a null size still reaches createLabel later.
        if (parameterRef.value == null) {
            parameterRef.value = getDefaultModelParameter(owner);
        }
        if (styleRef.value == null) {
            styleRef.value = getDefaultStyle(owner);
        }

        // The editor works on this detached SimpleLabel with empty text; the real label is created
        // only when editing finishes.
        final SimpleLabel editedLabel = new SimpleLabel(parameterRef.value, "");
        editedLabel.setOwner(owner);

        // Without a given size, the style's renderer measures the empty label, and the result is
        // raised to at least 10 wide and 20 high, so a style reporting (0, 0) gives a 10 by 20
        // editing area.
        SizeD s = (size == null) ? styleRef.value.getRenderer().getPreferredSize(editedLabel, styleRef.value) : size;
        editedLabel.setPreferredSize(new SizeD(Math.max(10, s.width), Math.max(20, s.height)));

        //the future receives the created label, or null if the text validation canceled the creation
        final Future<ILabel> future = new Future<ILabel>();
        final EventHandler editFinishedCallback = new EventHandler() {            
            @Override
            public void onEvent(Object source, EventArgs e) {
                String text = ((TextEditorInputMode)source).getEditorText();
                // A validation handler may replace the text or cancel; the text is read back
                // afterwards, so any replacement text is what gets stored.
                LabelTextValidatingEventArgs validateArgs = new LabelTextValidatingEventArgs(getInputContext(), editedLabel, text);
                onTextValidating(validateArgs);

                text = validateArgs.getNewText();
                if (!validateArgs.isCanceling()) {
                    // The original size argument, which may be null, is passed on rather than the
                    // measured size that was used for the editor.
                    ILabel label = createLabel(owner, text, size, parameterRef.value, styleRef.value);
                    // The future is resolved before onLabelCreated fires, and it receives null
                    // both on cancel and when createLabel returns null.
                    future.onValueDetermined(label);
                    if (label != null) {
                        onLabelCreated(new ItemEventArgs<ILabel>(label));
                    }
                }               
                else {
                    future.onValueDetermined(null);
                }
            }
        };

        beginEditing(editedLabel, editFinishedCallback, helper);

        return future;
    }

    /**
     * Called to validate the text the user has entered for a new label before the label is created.
     * @param args Additional event arguments.
     */
    protected abstract void onTextValidating(LabelTextValidatingEventArgs args);

    /**
     * Invoked when a user finished editing a text and a new label was created
     * as a result.
     * @param args Arguments containing the label that was created.
     */
    protected abstract void onLabelCreated(ItemEventArgs<ILabel> args);

    /**
     * Invoked when a user finished editing a label text.
     * @param args Arguments containing the label that had been changed.
     */
    protected abstract void onLabelChanged(ItemEventArgs<ILabel> args);

    /**
     * Programmatically invoke to start the label add process for a given item.
     * If an {@link IEditLabelHelper} is found, it provides the label to add or cancels the process,
     * otherwise {@link #beginLabelEdit(ILabeledItem)} is used.
     * @param owner The item to add the label to.
     * @see IEditLabelHelper
     * @see AbstractLabelEditor#beginLabelEdit(ILabeledItem)
     */
    public Future<ILabel> addLabel(ILabeledItem owner) {
        IEditLabelHelper helper = owner.lookup(IEditLabelHelper.class);

        if(helper != null) {
            ObjectReference<ILabel> labelInfo = new ObjectReference<ILabel>();
            // Here the helper is asked through getInputContext rather than the mode context, and a
            // refusal yields a Future that never gets a value.
            if (!helper.addLabel(getInputContext(), labelInfo)) {
                return new Future<ILabel>();
            }
            // The owner comes from the helper's label, which may differ from the item the helper
            // was found on, and that label's preferred size is passed on unchanged.
            return createLabelAndEdit(labelInfo.value.getOwner(), helper, labelInfo.value.getLabelModelParameter(),
                    labelInfo.value.getPreferredSize(), labelInfo.value.getStyle());
        } else {
            return beginLabelEdit(owner);
        }
    }

    /**
     * Creates a new label for the given owner.
     * @param owner The owner of the newly created label.
     * @param text The text to assign to the label.
     * @param size The preferred size for the label.
     * @param parameter The <see cref="ILabelModelParameter"/> for the label.
     * @param style The label's style.
     * @return The newly created label.
     */
    protected abstract ILabel createLabel(ILabeledItem owner, String text, SizeD size,
            ILabelModelParameter parameter, ILabelStyle style);

    /**
     * Tries to add or edit a label on the candidate items.
     */
    public void editSelectedLabel() {
        tryEditLabel(getCandidateItems());
    }

    /**
     * Tries to add a label to the first candidate item that provides an {@link IEditLabelHelper}
     * or to start editing a new label for the first labeled item that satisfies the item filter.
     */
    public final boolean tryEditLabel(Iterable<IModelItem> candidateItems) {

        ILabeledItem toEdit = null;

        if(canEditLabels()) {
            // Items are visited in order, and the first one with a helper decides the outcome: a
            // refusal returns false at once without looking at later items.
            for (IModelItem item : candidateItems) {
                IEditLabelHelper helper = item.lookup(IEditLabelHelper.class);
                if(helper != null) {
                    ObjectReference<ILabel> labelInfo = new ObjectReference<ILabel>();
                    if (!helper.addLabel(getInputContext(), labelInfo)) {
                        return false;
                    }
                    // An empty preferred size is mapped to null here, so the label is measured
                    // through its style instead.
                    createLabelAndEdit(labelInfo.value.getOwner(), helper, labelInfo.value.getLabelModelParameter(),
                            labelInfo.value.getPreferredSize().isEmpty() ? null : labelInfo.value.getPreferredSize(),
                            labelInfo.value.getStyle());
                    return true;
                } else if (item instanceof ILabeledItem) {
                    // A labeled item without a helper counts only if it passes itemFilter; the
                    // first match stops the scan and gets a new label through beginLabelEdit.
                    if (itemFilter.check(item)) {
                        toEdit = (ILabeledItem)item;
                        break;
                    }
                }
            }
        }

        if(toEdit != null) {
            beginLabelEdit(toEdit);
            return true;
        }

        return false;
    }

    /**
     * Queries the {@link #getCandidateItems()} for the first label and begins
     * label editing on it or, if there is no such label, uses an {@link IEditLabelHelper}
     * or the first label of the first labeled item. If that item has no suitable label,
     * editing of a new label for it is started.
     * @see IEditLabelHelper
     * @see #editLabel(ILabel label)
     * @see #beginLabelEdit(ILabeledItem)
     */
    public void editFirstLabel() {
        ILabeledItem toEdit = null;
        ObjectReference<ILabel> toEditLabel = new ObjectReference<ILabel>(null);

        // The candidates are scanned in two passes below, first for labels themselves, then for
        // helpers and labeled items.
        Iterable<IModelItem> selection = Bridge.wrapIterable(getCandidateItems());
        if (canEditLabels()) {
            for (IModelItem item : selection) {
                // First pass: a selected label that passes itemFilter is edited directly, and the
                // method ends there.
                if (item instanceof ILabel) {
                    if (itemFilter.check(item)) {
                        editLabel((ILabel) item);
                        return;
                    }
                }
            }
        }

        if(canEditLabels()) {
            for (IModelItem item : selection) {
                IEditLabelHelper helper = item.lookup(IEditLabelHelper.class);
                if(helper != null) {
                    // A helper that accepts fills toEditLabel; if labelFilter accepts that label,
                    // it is edited as a new label through createLabelAndEdit, otherwise the loop
                    // ends with toEditLabel still set.
                    if (helper.editLabel(getInputContext(), toEditLabel)) {
                        if (labelFilter.check(toEditLabel.value)) {
                            createLabelAndEdit(toEditLabel.value.getOwner(), helper, toEditLabel.value.getLabelModelParameter(),
                                    toEditLabel.value.getPreferredSize(), toEditLabel.value.getStyle());
                            return;
                        }
                        //the label provided by the helper is edited directly
                        break;
                    }
                    // A refusing helper must not leave a value behind, because a non-null
                    // toEditLabel after the loop would be edited.
                    toEditLabel.value = null;
                } else {
                    if (item instanceof ILabeledItem) {
                        if (itemFilter.check(item)) {
                            toEdit = (ILabeledItem)item;
                            // Only the item's first label is considered, and a match breaks the
                            // loop. An item without labels, or with a rejected first label, stays
                            // in toEdit while the scan goes on, so the last such item gets a new
                            // label if nothing else is found.
                            if(toEdit.getLabels().size() > 0) {
                                toEditLabel.value = toEdit.getLabels().getItem(0);
                                if(!itemFilter.check(toEditLabel.value)) {
                                    toEditLabel.value = null;
                                } else {
                                    break;
                                }
                            }
                        }
                    }
                }
            }
        }

        //if there is no label to edit, create a new label for the found item
        if (toEditLabel.value== null) {
            if(toEdit != null) {
                beginLabelEdit(toEdit);
            }
        }

        // This check runs after the block above, which never sets toEditLabel, so at most one of
        // the two branches acts.
        if (toEditLabel.value != null) {
            editLabel(toEditLabel.value);
        }
    }

    public abstract void updateLabelText(ILabel label,String text);
}
