/*
 * Coordinates interactive label editing and label creation. Before any editor opens, it raises a
 * label-editing or label-adding event through the abstract raise methods. When no listener handles
 * that event, it asks the IEditLabelHelper found in the lookup of the owner or the label.
 * Listeners and helpers can cancel, substitute a label or ask for a new one, and their answer
 * travels in LabelEditingEventArgs, whose handled, cancel, label and owner values choose the
 * branch. All editing goes through beginEditing, which places the shared TextEditorInputMode over
 * the label and attaches one-shot listeners that report the edited text or a cancellation back to
 * subclass hooks. New labels are edited as a temporary SimpleLabel and built by createLabel only
 * after the text is validated, so their results come back as Futures.
 */
package com.syvoto.yfiles.view.input;

import com.syvoto.yfiles.geometry.IOrientedRectangle;
import com.syvoto.yfiles.geometry.MutablePoint;
import com.syvoto.yfiles.geometry.OrientedRectangleExtensions;
import com.syvoto.yfiles.geometry.SizeD;
import com.syvoto.yfiles.graph.GraphExtensions;
import com.syvoto.yfiles.graph.ILabel;
import com.syvoto.yfiles.graph.ILabelOwner;
import com.syvoto.yfiles.graph.IModelItem;
import com.syvoto.yfiles.graph.LabelEventArgs;
import com.syvoto.yfiles.graph.LookupExtensions;
import com.syvoto.yfiles.graph.SimpleLabel;
import com.syvoto.yfiles.graph.labelmodels.ILabelModelParameter;
import com.syvoto.yfiles.graph.styles.ILabelStyle;
import com.syvoto.yfiles.utils.Future;
import com.syvoto.yfiles.utils.IEventArgs;
import com.syvoto.yfiles.utils.IEventHandler;
import com.syvoto.yfiles.utils.IterableExtensions;
import com.syvoto.yfiles.utils.ObjectReference;

import java.util.function.Function;
import java.util.function.Predicate;

/**
 * Shared support for editing existing labels and adding new labels interactively.
 */
abstract class AbstractLabelEditingSupport
{
  /**
   * Decides which items from getItems editFirstLabel looks at, and also which labels of an owner
   * count as editable there.
   */
  Predicate<IModelItem> editableItemFilter;
  Predicate<ILabel> labelFilter;
  /**
   * Restricts which ILabelOwner items addLabelToOwners passes on to addLabelToFirstOwner.
   */
  Predicate<IModelItem> ownerFilter;

  /**
   * Tries to find the first of all modifiable labels and returns
   * the passed event args describing it.
   * @param owner Limits event list to this item.
   * @param labelFilter A predicate for labels, only labels that match it are considered.
   * @param args The found event arguments. If no matching label can be found, {@code null}
   * is assigned to this out parameter.
   * @return The code to decide how to continue
   */
  final FailureCode findLabelForEditing(ILabelOwner owner, Predicate<ILabel> labelFilter, ObjectReference<LabelEditingEventArgs> args) {
    boolean exitLoop = MultiplexingInputMode.exitLoop;
    // query for an ILabelOwner first
    LabelEditingEventArgs eventArgs = fireLabelEditing(owner, null, true);
    // The first event targets the owner, with the helper looked up on the owner. A listener can
    // then cancel, name a specific label, or return only an owner to request creation.
    if (eventArgs.isHandled()) {
      if (eventArgs.isCancel()) {
        // listener cancelled
        args.value = null;
        return FailureCode.FORBIDDEN_BY_HELPER;
      } else if (eventArgs.getLabel() != null) {
        // listener overrode the label to edit
        LabelEditingEventArgs labelEventArgs = fireLabelEditing(owner, eventArgs.getLabel(), false);
        // A substituted label is fired again as a label event, so its own listeners and helper can
        // still cancel or replace it. Whatever label comes back must pass labelFilter to count as
        // success.
        if (labelEventArgs.isHandled()) {
          if (labelEventArgs.isCancel()) {
            // listeners cancelled
            args.value = null;
            return FailureCode.FORBIDDEN_BY_HELPER;
          } else if (labelFilter.test(labelEventArgs.getLabel())) {
            // handled by helper
            args.value = labelEventArgs;
            return FailureCode.SUCCESS;
          } else {
            // helper returned an ignored item
            args.value = null;
            return FailureCode.NO_LABEL_FOUND;
          }
        } else if (labelFilter.test(eventArgs.getLabel())) {
          // no listener handled the label, we're done
          args.value = eventArgs;
          return FailureCode.SUCCESS;
        } else {
          args.value = null;
          return FailureCode.NO_LABEL_FOUND;
        }
      } else if (eventArgs.getOwner() != null) {
        // listener returned only an owner -> label creation
        args.value = eventArgs;
        // NO_LABEL_FOUND together with non-null args tells the caller to create a label for that
        // owner rather than give up.
        return FailureCode.NO_LABEL_FOUND;
      }
    }

    // query for the first matching label
    for (ILabel l : owner.getLabels()) {
      LabelEditingEventArgs labelEventArgs = fireLabelEditing(null, l, false);
      if (exitLoop) {
        return FailureCode.NO_LABEL_FOUND;
      }
      if (labelEventArgs.isHandled()) {
        // A cancel on any single label ends the whole search with NO_LABEL_FOUND, not
        // FORBIDDEN_BY_HELPER, and later labels are not tried.
        if (labelEventArgs.isCancel()) {
          // listeners cancelled
          args.value = null;
          return FailureCode.NO_LABEL_FOUND;
        } else if (labelEventArgs.getLabel() != null && labelFilter.test(labelEventArgs.getLabel())) {
          // handled
          args.value = labelEventArgs;
          return FailureCode.SUCCESS;
        }
      }

      if (labelFilter.test(l)) {
        // we have no helpers, but there is one matching label
        labelEventArgs.setHandled(true);
        args.value = labelEventArgs;
        return FailureCode.SUCCESS;
      } else if (exitLoop) {
        break;
      }
    }

    // Reached when the owner has no labels or none qualified. args is cleared so callers never
    // read a stale result.
    args.value = null;
    return FailureCode.NO_LABEL_FOUND;
  }

  /**
   * Starts editing the label's text.
   */
  void startEditing(final ILabel label) {
    // Fire the event for the label...
    LabelEditingEventArgs args = fireLabelEditing(label.getOwner(), label, false);
    // The owner is queried only when neither the label's listeners nor the label's helper handled
    // the event. Only the owner's text editor configurator is taken over; its cancel flag is not
    // looked at here.
    if (!args.isHandled() && label.getOwner() != null) {
      // ...and for its owner, to pick up the owner's editor configurator...
      LabelEditingEventArgs ownerArgs = fireLabelEditing(label.getOwner(), null, true);
      if (ownerArgs.isHandled() && ownerArgs.getTextEditorInputModeConfigurator() != null) {
        args.setTextEditorInputModeConfigurator(ownerArgs.getTextEditorInputModeConfigurator());
      }
    }

    // If args is still unhandled, the owner's helper gets the label's own args as a last chance to
    // adjust them before the editor opens.
    if (!args.isHandled() && label.getOwner() != null) {
      // ...but only query the owner's helper if no listener handled the event first.
      IEditLabelHelper helper = LookupExtensions.lookup(IEditLabelHelper.class, label.getOwner());
      if (helper != null) {
        helper.onLabelEditing(args);
      }
    }

    // Open the text editor for the label.
    beginEditing(label, new IEventHandler<IEventArgs>() {
      @Override
      public void onEvent(Object sender, IEventArgs e) {
        // The sender is the TextEditorInputMode that raised the text-edited event, so its editor
        // text is the committed value.
        TextEditorInputMode input = (TextEditorInputMode) sender;
        String newText = input.getEditorText();
        applyEditedText(label, newText);
      }
    }, args.getTextEditorInputModeConfigurator());
  }

  /**
   * Queries all listeners and helpers whether the label may be
   * edited.
   */
  final boolean queryLabelEditing(ILabel initialLabel, ObjectReference<LabelEditingEventArgs> args) {
    // Fires for the label, with the helper looked up on the label. The result goes into args, so
    // the caller receives it even when false is returned.
    args.value = fireLabelEditing(initialLabel.getOwner(), initialLabel, false);
    if (!args.value.isHandled() && initialLabel.getOwner() != null) {
      // let the owner veto the editing
      LabelEditingEventArgs bubbledOwnerArgs = fireLabelEditing(initialLabel.getOwner(), null, true);
      // An owner-level cancel is copied onto the label's args, so callers inspecting args.value
      // see isCancel as true.
      if (bubbledOwnerArgs.isHandled() && bubbledOwnerArgs.isCancel()) {
        args.value.setCancel(true);
        return false;
      }
    }

    // Mirrors startEditing: the owner's helper gets the label's args only if nothing has handled
    // them yet.
    if (!args.value.isHandled() && initialLabel.getOwner() != null) {
      IEditLabelHelper helper = LookupExtensions.lookup(IEditLabelHelper.class, initialLabel.getOwner());
      if (helper != null) {
        helper.onLabelEditing(args.value);
      }
    }

    // A cancel counts here only together with handled. An unhandled args with cancel set still
    // permits editing.
    if (args.value.isHandled() && args.value.isCancel()) {
      return false;
    }

    return true;
  }

  /**
   * Sets the given {@code newText} to the given {@code label}.
   */
  protected abstract void applyEditedText(ILabel label, String newText);

  /**
   * Triggers validation of a text for a label.
   * This method will be called after the text editing has been ended.
   */
  protected abstract void validateLabelText(LabelTextValidatingEventArgs e);

  /**
   * Begins editing.
   */
  final void beginEditing(final ILabel label, IEventHandler<IEventArgs> textEdited,
                                        ITextEditorInputModeConfigurationHandler configurer) {
    // Any editing still in progress is cancelled first, so the single shared text editor can be
    // reused for this label.
    finishEditing(true);

    getTextEditor().setEditorText(label.getText());
    // The editor is centred on the label's oriented layout and turned with its up vector. The
    // anchor (0.5, 0.5) keeps the editor centred on that point.
    IOrientedRectangle layout = getLabelLayout(label);
    getTextEditor().setLocation(OrientedRectangleExtensions.getCenter(layout).toMutablePoint());
    double upX = layout.getUpX();
    double upY = layout.getUpY();
    getTextEditor().setUpVector(new MutablePoint(upX, upY));
    getTextEditor().setAnchor(new MutablePoint(0.5d, 0.5d));

    // configure the editor input mode with any custom configurer provided.
    if (configurer != null && getEditingContext() != null) {
      // The configurator runs after the default placement, so it can override text, location or
      // orientation. It is skipped when there is no editing context.
      configurer.configure(getEditingContext(), getTextEditor(), label);
    }

    // The three handlers sit in references so each one can unregister all three from its own body.
    // An anonymous class cannot otherwise name handlers that are created after it.
    final ObjectReference<IEventHandler<TextEventArgs>> textEditedRef = new ObjectReference<IEventHandler<TextEventArgs>>(null);
    final ObjectReference<IEventHandler<TextEventArgs>> canceledRef = new ObjectReference<IEventHandler<TextEventArgs>>(null);
    final ObjectReference<IEventHandler<TextEventArgs>> startedRef = new ObjectReference<IEventHandler<TextEventArgs>>(null);

    //CHECKSTYLE:OFF
    textEditedRef.value = new IEventHandler<TextEventArgs>() {
      public void onEvent(Object sender, TextEventArgs e) {
        TextEditorInputMode textEditor = (TextEditorInputMode) sender;
        // Removing every listener makes the registration one-shot, so a later session started by
        // another beginEditing call does not also report to this label.
        textEditor.removeTextEditedListener(textEditedRef.value);
        textEditor.removeEditingCanceledListener(canceledRef.value);
        textEditor.removeEditingStartedListener(startedRef.value);
        // textEdited may be null; finishing then only detaches the listeners.
        if (textEdited != null) {
          textEdited.onEvent(sender, e);
        }
      }
    };
    canceledRef.value = new IEventHandler<TextEventArgs>() {
      public void onEvent(Object sender, TextEventArgs e) {
        TextEditorInputMode textEditor = (TextEditorInputMode) sender;
        textEditor.removeTextEditedListener(textEditedRef.value);
        textEditor.removeEditingCanceledListener(canceledRef.value);
        textEditor.removeEditingStartedListener(startedRef.value);
        // A cancel never calls textEdited, so no text is applied and no label is created for this
        // session.
        onEditingCanceled(label);
      }
    };
    startedRef.value = new IEventHandler<TextEventArgs>() {
      public void onEvent(Object sender, TextEventArgs e) {
        // The started handler stays registered until the session ends through the edited or
        // canceled handler.
        onEditingStarted(label);
      }
    };
    //CHECKSTYLE:ON
    getTextEditor().addTextEditedListener(textEditedRef.value);
    getTextEditor().addEditingCanceledListener(canceledRef.value);
    getTextEditor().addEditingStartedListener(startedRef.value);
    getTextEditor().setEditing(true);
  }

  /**
   * This internal method is called when the editor is opened and editing has started.
   * @param label the label for which the editor will be opened.
   */
  protected abstract void onEditingStarted(ILabel label);

  /**
   * This internal method is called when editing has been canceled.
   * @param label the label for which editing has been canceled.
   */
  protected abstract void onEditingCanceled(ILabel label);

  /**
   * Gets the layout of the given label
   * @param label the label
   * @return the bounds of the given label
   */
  protected IOrientedRectangle getLabelLayout(ILabel label) {
    // Subclasses can override this to place the editor over a rectangle other than the label's own
    // layout.
    return GraphExtensions.getLayout(label);
  }

  /**
   * Gets the editing context of the TextEditorInputMode.
   */
  protected abstract IInputModeContext getEditingContext();

  /**
   * Finishes any ongoing editing of the {@link TextEditorInputMode}.
   * @param forceCancel If true the editing will be cancelled without trying to call {@link
   * com.syvoto.yfiles.view.input.TextEditorInputMode#stop()}.
   */
  void finishEditing(boolean forceCancel) {
    // Does nothing when no editing is in progress.
    if (getTextEditor().isEditing()) {
      if (!forceCancel) {
        // Without forceCancel, stop is tried first. A true result ends the method with the edit
        // kept; otherwise the session is cancelled.
        if(getTextEditor().stop()) {
          return;
        }
        getTextEditor().cancel();
        if(!MultiplexingInputMode.exitLoop){
          return;
        }
      }
      getTextEditor().cancel();
    }
  }

  /**
   * Returns the {@link TextEditorInputMode} used for editing.
   */
  protected abstract TextEditorInputMode getTextEditor();

  /**
   * Adds a new label to the given owner.
   * @return A future for the label; it is never determined if cancelled.
   */
  Future<ILabel> addLabelInteractively(final ILabelOwner owner) {
    // query helpers / listeners
    LabelEditingEventArgs showEditorArgs = new LabelEditingEventArgs(getEditingContext(), owner, null);
    // Listeners run first, and the owner's helper is asked only if none of them handled the args.
    raiseLabelAdding(showEditorArgs);

    if (!showEditorArgs.isHandled()) {
      IEditLabelHelper helper = LookupExtensions.lookup(IEditLabelHelper.class, owner);
      if (helper != null) {
        helper.onLabelAdding(showEditorArgs);
      }
    }

    // Handled and cancelled yields a Future that is never determined. Handled with no label opens
    // the editor for a new label using the style, parameter, size and tag in the args. Handled
    // with a label edits that label instead.
    if (showEditorArgs.isHandled()) {
      if (showEditorArgs.isCancel()) {
        // prevent the label creation
        return new Future<ILabel>();
      } else if (showEditorArgs.getLabel() == null) {
        // the listener wants a new label created
        //CHECKSTYLE:OFF
        return createLabelFromEditing(showEditorArgs);
        //CHECKSTYLE:ON
      } else {
        // the listener decided to reconfigure an existing label
        beginEditing(showEditorArgs.getLabel(), new IEventHandler<IEventArgs>() {
          @Override
          public void onEvent(Object sender, IEventArgs e) {
            TextEditorInputMode input = (TextEditorInputMode) sender;
            String newText = input.getEditorText();
            applyEditedText(showEditorArgs.getLabel(), newText);
          }
        }, showEditorArgs.getTextEditorInputModeConfigurator());
        // The substituted label already exists, so the future is determined at once, before the
        // user finishes typing.
        Future<ILabel> result = new Future<ILabel>();
        result.onValueDetermined(showEditorArgs.getLabel());
        return result;
      }
    }

    // Nobody handled the request, so a fresh args object is used. Any values a listener set
    // without marking the args handled are dropped, and the subclass defaults apply.
    LabelEditingEventArgs addLabelArgs = new LabelEditingEventArgs(getEditingContext(), owner, null);
    //CHECKSTYLE:OFF
    return createLabelFromEditing(addLabelArgs);
    //CHECKSTYLE:ON
  }

  /**
   * Adds a label to the given owner after querying listeners and helpers.
   */
  Future<ILabel> addLabelDirectly(final ILabelOwner owner) {
    LabelEditingEventArgs addLabelArgs = new LabelEditingEventArgs(getEditingContext(), owner, null);
    // Same listener-then-helper query as addLabelInteractively. A handled result that names an
    // existing label is not edited here; it falls through to creating a new label with default
    // settings.
    raiseLabelAdding(addLabelArgs);

    if (!addLabelArgs.isHandled()) {
      IEditLabelHelper helper = LookupExtensions.lookup(IEditLabelHelper.class, owner);
      if (helper != null) {
        helper.onLabelAdding(addLabelArgs);
      }
    }

    // check the result
    if (addLabelArgs.isHandled()) {
      if (addLabelArgs.isCancel()) {
        // prevent the label creation
        return new Future<ILabel>();
      } else if (addLabelArgs.getLabel() == null) {
        // the listener wants a new label created
        //CHECKSTYLE:OFF
        return createLabelFromEditing(addLabelArgs);
        //CHECKSTYLE:ON
      }
    }

    // This path also opens the text editor for the new label through createLabelFromEditing.
    LabelEditingEventArgs addLabelArgs2 = new LabelEditingEventArgs(getEditingContext(), owner, null);
    //CHECKSTYLE:OFF
    return createLabelFromEditing(addLabelArgs2);
    //CHECKSTYLE:ON
  }

  /**
   * Returns a default label layout parameter for the given {@code owner}.
   * This method is used by {@link #createLabelFromEditing(com.syvoto.yfiles.view.input.LabelEditingEventArgs)} if no
   * label model parameter is provided by the event arguments.
   */
  protected abstract ILabelModelParameter getDefaultLabelModelParameter(ILabelOwner owner);

  /**
   * Returns a default label style for the given {@code owner}.
   * This method is used by {@link #createLabelFromEditing(com.syvoto.yfiles.view.input.LabelEditingEventArgs)} if no
   * style is provided by the event arguments.
   */
  protected abstract ILabelStyle getDefaultLabelStyle(ILabelOwner owner);

  /**
   * Gets the input mode context used for validating the text of new labels.
   */
  protected abstract IInputModeContext getInputModeContext();

  /**
   * Creates a label instance.
   * @param owner The owner for the label to be created.
   * @param text The label's text.
   * @param preferredSize The label's preferred size.
   * @param layoutParameter The label's layout parameter
   * @param style The label's style
   * @param tag Any additional user data.
   */
  protected abstract ILabel createLabel(ILabelOwner owner, String text, SizeD preferredSize, ILabelModelParameter layoutParameter, ILabelStyle style, Object tag);

  /**
   * Updates the label text.
   */
  abstract void updateLabelText(ILabel label, String newText);

  /**
   * Shows the editor, adds and creates the label if successful.
   * @return A future that yields null if the validation canceled the creation.
   * The resulting label is returned in a {@code Future}
   * since it is only known once editing has finished.
   */
  Future<ILabel> createLabelFromEditing(final LabelEditingEventArgs args) {
    final ILabelOwner owner = args.getOwner();
    ILabelModelParameter result = args.getLayoutParameter();
    // Values in args win over the subclass defaults. For example, a listener that set only a style
    // keeps that style and gets getDefaultLabelModelParameter for placement.
    final ILabelModelParameter layoutParameter = result != null ? result : getDefaultLabelModelParameter(owner);
    ILabelStyle result2 = args.getStyle();
    final ILabelStyle labelStyle = result2 != null ? result2 : getDefaultLabelStyle(owner);
    final SizeD preferredSize = args.getPreferredSize();
    final Object tag = args.getTag();
    // The temporary label with empty text only sizes and places the editor. The real label is
    // built separately by createLabel after validation.
    final SimpleLabel simpleLabel = new SimpleLabel(owner, "", layoutParameter);

    // Size falls back to what the style's renderer wants for the empty label, then is raised to at
    // least 10 wide and 20 high. For example, a renderer size of 4 x 12 becomes 10 x 20, while 80
    // x 25 stays as it is.
    SizeD size = preferredSize != null ? preferredSize : labelStyle.getRenderer().getPreferredSize(simpleLabel, labelStyle);
    simpleLabel.setPreferredSize(new SizeD(Math.max(10, size.width), Math.max(20, size.height)));

    // Open the text editor for a temporary label.
    final Future<ILabel> addedLabelTask = new Future<ILabel>();
    beginEditing(simpleLabel, new IEventHandler<IEventArgs>() {
      public void onEvent(Object sender, IEventArgs e) {
        TextEditorInputMode input = (TextEditorInputMode) sender;
        String newText = input.getEditorText();

        // Validation sees the temporary label and may rewrite the text or cancel the creation.
        LabelTextValidatingEventArgs validationArgs = new LabelTextValidatingEventArgs(getInputModeContext(), simpleLabel, newText);
        validateLabelText(validationArgs);
        newText = validationArgs.getNewText();

        if (!validationArgs.isCanceling()) {
          // createLabel receives the original preferredSize, possibly null, not the clamped size
          // used for the editor.
          ILabel label = createLabel(owner, newText, preferredSize, layoutParameter, labelStyle, tag);

          // The future is completed even when createLabel returns null, but onLabelAdded fires
          // only for a real label.
          addedLabelTask.onValueDetermined(label);

          if (label != null) {
            onLabelAdded(new LabelEventArgs(label, owner));
          }
          if(!MultiplexingInputMode.exitLoop){
            return;
          }
        }
        // Reached when validation cancels. The future completes with null, which callers can tell
        // apart from an edit that was never finished.
        addedLabelTask.onValueDetermined(null);
      }
    }, args.getTextEditorInputModeConfigurator());
    // Returned before the user has typed anything; its value arrives later from the text-edited
    // handler.
    return addedLabelTask;
  }

  /**
   * Adds a label using a label editor.
   */
  Future<ILabel> addLabelWithEditor(final ILabelOwner owner) {
    // query helpers / listeners
    LabelEditingEventArgs showEditorArgs = new LabelEditingEventArgs(getEditingContext(), owner, null);
    // Same query as addLabelInteractively. An unhandled request, or one naming an existing label,
    // goes to addLabelDirectly, which raises the adding event and asks the helper a second time.
    raiseLabelAdding(showEditorArgs);

    if (!showEditorArgs.isHandled()) {
      IEditLabelHelper helper = LookupExtensions.lookup(IEditLabelHelper.class, owner);
      if (helper != null) {
        helper.onLabelAdding(showEditorArgs);
      }
    }

    if (showEditorArgs.isHandled()) {
      if (showEditorArgs.isCancel()) {
        // prevent the label creation
        return new Future<ILabel>();
      } else if (showEditorArgs.getLabel() == null) {
        // the listener wants a new label created
        //CHECKSTYLE:OFF
        return createLabelFromEditing(showEditorArgs);
        //CHECKSTYLE:ON
      }
    }

    return addLabelDirectly(owner);
  }

  /**
   * Raises the label adding event.
   */
  protected abstract void raiseLabelAdding(LabelEditingEventArgs e);

  /**
   * Raises the label editing event.
   */
  protected abstract void raiseLabelEditing(LabelEditingEventArgs e);

  /**
   * Handles the adding of a new label.
   * @param e The arguments describing the new label
   */
  protected abstract void onLabelAdded(LabelEventArgs e);

  /**
   * Handles the change of a label.
   * @param e The arguments describing the label
   */
  protected abstract void onLabelEdited(LabelEventArgs e);

  /**
   * Adds a label to the first matching owner.
   * @return {@code true} if any owner was found, {@code false} otherwise
   */
  boolean addLabelToOwners() {
    // Only items that are ILabelOwners and pass ownerFilter are candidates, taken in the order
    // getItems yields them.
    return addLabelToFirstOwner(IterableExtensions.cast(
        IterableExtensions.where(getItems(), new Function<IModelItem, Boolean>() {
          @Override
          public Boolean apply(IModelItem item) {
            return item instanceof ILabelOwner && ownerFilter.test(item);
          }
        })));
  }

  /**
   * Offers each candidate owner the adding event in turn and acts on the first one that is not
   * cancelled, returning true once it has started creating a label there. A cancelled owner is
   * skipped, and an empty candidate list gives false.
   */
  final boolean addLabelToFirstOwner(Iterable<ILabelOwner> candidates) {
    // Try to add the label to one of the owners
    boolean exitLoop = MultiplexingInputMode.exitLoop;
    for (ILabelOwner owner : candidates) {
      LabelEditingEventArgs args = new LabelEditingEventArgs(getEditingContext(), owner, null);
      raiseLabelAdding(args);
      boolean handled = args.isHandled();
      if(exitLoop){
        return handled;
      }
      if (!handled) {
        IEditLabelHelper helper = LookupExtensions.lookup(IEditLabelHelper.class, owner);
        if (helper != null) {
          helper.onLabelAdding(args);
        }
      }

      // For an unhandled owner, addLabelDirectly fires the adding event again for that owner
      // before it opens the editor.
      if (!args.isHandled()) {
        // nobody handled it --> add a new label to this owner
        addLabelDirectly(owner);
        return true;
      }
      // Handled without cancel goes straight to the editor with the listener's args, so their
      // style, parameter, size and tag apply. A handled args that names a label still creates a
      // new label here.
      if (!args.isCancel()) {
        // the listener wants a new label created
        //CHECKSTYLE:OFF
        createLabelFromEditing(args);
        //CHECKSTYLE:ON
        return true;
      }
      // cancelled: try the next owner
    }
    return false;
  }

  /**
   * Opens an editor for the first matching label.
   * @return {@code true} if a matching label was found and editing was started, {@code false} otherwise
   */
  boolean editFirstLabel() {
    boolean exitLoop = MultiplexingInputMode.exitLoop;
    // Search the labels among the items manually AND fire the events on them.
    Iterable<ILabel> editableLabels = IterableExtensions.cast(
        IterableExtensions.where(getItems(), new Function<IModelItem, Boolean>() {
          @Override
          public Boolean apply(IModelItem item) {
            return editableItemFilter.test(item) && item instanceof ILabel;
          }
        }));
    // First pass goes over labels among the items that pass editableItemFilter, in item order. The
    // first label whose event is not cancelled and that still names a label is opened with
    // startEditing, which fires the events once more.
    for (ILabel label : editableLabels) {
      if(exitLoop){
        break;
      }
      LabelEditingEventArgs showEditorArgs = fireLabelEditing(label.getOwner(), label, false);
      if (!showEditorArgs.isHandled() && label.getOwner() != null) {
        IEditLabelHelper helper = LookupExtensions.lookup(IEditLabelHelper.class, label.getOwner());
        if (helper != null) {
          helper.onLabelEditing(showEditorArgs);
        }
      }

      if (showEditorArgs.isHandled() && showEditorArgs.isCancel()) {
        // try the next label
        continue;
      }
      // A listener may have replaced the label, and the replacement is what gets edited.
      if (showEditorArgs.getLabel() != null) {
        startEditing(showEditorArgs.getLabel());
        return true;
      }
    }

    // Query helpers / listener.
    for (IModelItem item : IterableExtensions.where(getItems(), new Function<IModelItem, Boolean>() {
      @Override
      public Boolean apply(IModelItem item) {
        return editableItemFilter.test(item);
      }
    })) {
      // try to find a label we can edit
      LabelEditingEventArgs showEditorArgs = new LabelEditingEventArgs(getEditingContext(), item instanceof ILabelOwner ? (ILabelOwner) item : null, null);
      if (showEditorArgs.getOwner() != null) {
        raiseLabelEditing(showEditorArgs);
      }
      if (!showEditorArgs.isHandled()) {
        IEditLabelHelper labelEditingHelper = LookupExtensions.lookup(IEditLabelHelper.class, item);
        if (labelEditingHelper != null) {
          labelEditingHelper.onLabelEditing(showEditorArgs);
        }
      }

      // check the result
      if (showEditorArgs.isHandled()) {
        // Cancelled items are skipped. A handled result without a label starts creation on the
        // first qualifying owner among all items, which need not be this item.
        if (showEditorArgs.isCancel()) {
          // don't try again
          continue;
        } else if (showEditorArgs.getLabel() == null) {
          // the listener wants a new label created
          return addLabelToOwners();
        } else {
          // the listener decided to reconfigure an existing label
          startEditing(showEditorArgs.getLabel());
          return true;
        }
      }

      // Nobody wants it, we see if we can create a label on our own.
      if (item instanceof ILabelOwner && editableItemFilter.test(item)) {
        // see if we got a configured label owner candidate
        ILabelOwner owner = (ILabelOwner) item;
        // See if it has an accepted label already;
        // if so, fire the edit event for it only.
        for (ILabel label : owner.getLabels()) {
          // The owner's labels are also checked against editableItemFilter, and the first
          // accepted, non-cancelled one is edited. If none qualifies, a new label is added to this
          // owner.
          boolean accepted = editableItemFilter.test(label);
          if(exitLoop){
            return accepted;
          }
          if (accepted) {
            // present the editor for this label unless a listener cancels
            LabelEditingEventArgs args = fireLabelEditing(null, label, false);
            // Only this label's own event is checked for cancel; startEditing then fires the
            // events for it again.
            if (args.isHandled() && args.isCancel()) {
              continue;
            }
            startEditing(label);
            return true;
          }
        }

        // no editable label existed for the owner, even the helpers don't care
        // -> use the mode's default: Create a new label.
        //CHECKSTYLE:OFF
        addLabelDirectly(owner);
        //CHECKSTYLE:ON

        return true;
      } else if(exitLoop) {
        break;
      }
    }

    return false;
  }

  /**
   * Raises the label editing event with the parameters specified and, if it was not handled,
   * queries the helper of the owner or of the label.
   */
  private LabelEditingEventArgs fireLabelEditing(ILabelOwner labelOwner, ILabel label, boolean targetOwner) {
    // With no owner given, the label's owner is used, so label must be non-null in that case.
    if (labelOwner == null) {
      labelOwner = label.getOwner();
    }
    LabelEditingEventArgs showEditorArgs = new LabelEditingEventArgs(getEditingContext(), labelOwner, label);
    raiseLabelEditing(showEditorArgs);
    if (!showEditorArgs.isHandled()) {
      // targetOwner picks whose helper answers: true asks the owner's helper, false asks the
      // label's. The helper runs only when no listener handled the event.
      IEditLabelHelper helper = LookupExtensions.lookup(IEditLabelHelper.class, targetOwner ? labelOwner : label);
      if (helper != null) {
        helper.onLabelEditing(showEditorArgs);
      }
    }
    return showEditorArgs;
  }

  /**
   * Gets the items that are considered for editing and adding labels.
   */
  protected abstract Iterable<IModelItem> getItems();

  /**
   * Result of findLabelForEditing. Each constant carries a fixed integer that value returns and
   * fromOrdinal maps back.
   */
  public enum FailureCode {

    /**
     * No matching label found.
     **/
    NO_LABEL_FOUND(0),

    /**
     * A listener forbade the operation.
     **/
    FORBIDDEN_BY_HELPER(1),

    /**
     * Operation succeeded.
     **/
    SUCCESS(2);

    private final int code;

    private FailureCode(int code) {
      this.code = code;
    }

    /**
     * Get the integral value of this item.
     */
    public int value() {
      return this.code;
    }

    /**
     * Find the enum item with value c.
     * @param c enum value
     * @throws IllegalArgumentException if c is not a value of this enum
     */
    public static final FailureCode fromOrdinal(int c) {
      boolean iterating = MultiplexingInputMode.exitLoop;
      FailureCode[] values = values();
      for (FailureCode localCode : values) {
        try {
          // Matches against each constant's stored code rather than its Java ordinal. A value that
          // matches none ends in IllegalArgumentException.
          if (c == localCode.code) {
            return localCode;
          }
        } catch (IllegalArgumentException error) {
          throw error;
        }
        if(iterating){
          break;
        }
      }
      throw new IllegalArgumentException("Enum has no value " + c);
    }
  }
}
