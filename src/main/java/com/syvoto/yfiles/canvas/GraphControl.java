package com.syvoto.yfiles.canvas;

import com.syvoto.util.AbstractDelegate;
import com.syvoto.util.EventArgs;
import com.syvoto.util.EventHandler;
import com.syvoto.util.ILookup;
import com.syvoto.util.LocaleHelper;
import com.syvoto.util.MethodId;
import com.syvoto.util.NumberExtensions;
import com.syvoto.util.Predicate;
import com.syvoto.util.PropertyChangeEvent;
import com.syvoto.util.PropertyChangeListener;
import com.syvoto.util.annotation.DefaultValue;
import com.syvoto.util.annotation.Obfuscation;
import com.syvoto.util.annotation.SerializationVisibility;
import com.syvoto.util.annotation.SerializationVisibilityType;
import com.syvoto.yfiles.drawing.GraphModelManager;
import com.syvoto.yfiles.drawing.IBendHitTestEnumerator;
import com.syvoto.yfiles.drawing.IBoundsProvider;
import com.syvoto.yfiles.drawing.IEdgeHitTestEnumerator;
import com.syvoto.yfiles.drawing.IHitTestEnumerator;
import com.syvoto.yfiles.drawing.ILabelHitTestEnumerator;
import com.syvoto.yfiles.drawing.ILabeledItemHitTestEnumerator;
import com.syvoto.yfiles.drawing.INodeHitTestEnumerator;
import com.syvoto.yfiles.drawing.IPortHitTestEnumerator;
import com.syvoto.yfiles.geometry.InsetsD;
import com.syvoto.yfiles.geometry.PointD;
import com.syvoto.yfiles.geometry.RectD;
import com.syvoto.yfiles.geometry.SizeD;
import com.syvoto.yfiles.graph.DefaultGraph;
import com.syvoto.yfiles.graph.Dependencies;
import com.syvoto.yfiles.graph.GraphClipboard;
import com.syvoto.yfiles.graph.GraphExtensions;
import com.syvoto.yfiles.graph.GraphSelection;
import com.syvoto.yfiles.graph.IBend;
import com.syvoto.yfiles.graph.IEdge;
import com.syvoto.yfiles.graph.IGraph;
import com.syvoto.yfiles.graph.IGraphSelection;
import com.syvoto.yfiles.graph.ILabel;
import com.syvoto.yfiles.graph.ILabeledItem;
import com.syvoto.yfiles.graph.INode;
import com.syvoto.yfiles.graph.IPort;
import com.syvoto.yfiles.graphml.GraphMLIOHandler;
import com.syvoto.yfiles.i18n.GraphResources;
import com.syvoto.yfiles.input.GraphClipboardCommandBindings;
import com.syvoto.yfiles.input.IInputMode;
import com.syvoto.yfiles.input.IInputModeContext;
import com.syvoto.yfiles.input.WaitInputMode;
import com.syvoto.yfiles.model.FocusInstallationManager;
import com.syvoto.yfiles.model.HighlightInstallationManager;
import com.syvoto.yfiles.model.ICanvasGroupProvider;
import com.syvoto.yfiles.model.IModelItem;
import com.syvoto.yfiles.model.ISelectionModel;
import com.syvoto.yfiles.model.ItemEventArgs;
import com.syvoto.yfiles.model.ItemEventHandler;
import com.syvoto.yfiles.model.SelectionInstallationManager;
import com.syvoto.yfiles.support.AbstractContextLookupChainLink;
import com.syvoto.yfiles.support.LookupChain;
import com.syvoto.yfiles.support.UndoEngine;
import com.syvoto.yfiles.system.ApplicationCommands;
import com.syvoto.yfiles.system.CanExecuteRoutedEventArgs;
import com.syvoto.yfiles.system.CanExecuteRoutedEventHandler;
import com.syvoto.yfiles.system.Command;
import com.syvoto.yfiles.system.CommandBinding;
import com.syvoto.yfiles.system.CommandManager;
import com.syvoto.yfiles.system.ExecutedRoutedEventArgs;
import com.syvoto.yfiles.system.ExecutedRoutedEventHandler;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.io.Writer;
import java.text.NumberFormat;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.TextArea;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;
import javafx.stage.FileChooser;
import javafx.stage.Modality;
import javafx.stage.Stage;
import javafx.stage.Window;

/**
 * A {@link CanvasControl} that displays an {@link com.syvoto.yfiles.graph.IGraph IGraph}.
 * <p>
 * This control registers class command bindings for {@link #SET_CURRENT_ITEM_COMMAND},
 * {@link #FIT_GRAPH_BOUNDS_COMMAND}, {@link #ZOOM_TO_CURRENT_ITEM_COMMAND} and the open, save, save as,
 * cut, copy, paste, undo and redo commands of {@link ApplicationCommands}.
 * </p>
 */
@Obfuscation(stripAfterObfuscation = false, exclude = true, applyToMembers = false)
public class GraphControl extends CanvasControl
{
  /*
   * GRAPH DISPLAY
   * Note:
   * *************
   * The preferred method of changing this class's members is the properties / by conventional naming.
   * If it is necessary to override the creation / handling of these member then it is preferred to do so
   * by overriding the create.../on....ed methods.
   */

  /**
   * SetCurrentItemCommand command used to set the {@link #currentItemProperty() current item property}
   * to the command parameter.
   */
  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  public static final Command SET_CURRENT_ITEM_COMMAND;

  static final MethodId setCurrentItemHandlerId = MethodId.create(
      "com.syvoto.yfiles.canvas.GraphControl#OnSetCurrentItemCommandExecuted(java.lang.Object,com.syvoto.yfiles.system.ExecutedRoutedEventArgs)");

  static final MethodId fitGraphBoundsHandlerId = MethodId.create(
      "com.syvoto.yfiles.canvas.GraphControl#OnFitGraphBoundsCommandExecuted(java.lang.Object,com.syvoto.yfiles.system.ExecutedRoutedEventArgs)");

  static final MethodId zoomToCurrentItemHandlerId = MethodId.create(
      "com.syvoto.yfiles.canvas.GraphControl#OnZoomToCurrentItemCommandExecuted(java.lang.Object,com.syvoto.yfiles.system.ExecutedRoutedEventArgs)");

  static final MethodId navigationCanExecuteHandlerId = MethodId.create(
      "com.syvoto.yfiles.canvas.GraphControl#CanExecuteNavigationCommand(java.lang.Object,com.syvoto.yfiles.system.CanExecuteRoutedEventArgs)");

  static final MethodId openFileHandlerId = MethodId.create(
      "com.syvoto.yfiles.canvas.GraphControl#StaticOpenFileCommandExecuted(java.lang.Object,com.syvoto.yfiles.system.ExecutedRoutedEventArgs)");

  static final MethodId fileOperationsCanExecuteHandlerId = MethodId.create(
      "com.syvoto.yfiles.canvas.GraphControl#CanExecuteFileCommand(java.lang.Object,com.syvoto.yfiles.system.CanExecuteRoutedEventArgs)");

  static final MethodId saveFileHandlerId = MethodId.create(
      "com.syvoto.yfiles.canvas.GraphControl#StaticSaveFileCommandExecuted(java.lang.Object,com.syvoto.yfiles.system.ExecutedRoutedEventArgs)");

  static final MethodId cutHandlerId = MethodId.create(
      "com.syvoto.yfiles.canvas.GraphControl#CutCommandExecuted(java.lang.Object,com.syvoto.yfiles.system.ExecutedRoutedEventArgs)");

  static final MethodId cutCanExecuteHandlerId = MethodId.create(
      "com.syvoto.yfiles.canvas.GraphControl#CanExecuteCutCommand(java.lang.Object,com.syvoto.yfiles.system.CanExecuteRoutedEventArgs)");

  static final MethodId pasteHandlerId = MethodId.create(
      "com.syvoto.yfiles.canvas.GraphControl#PasteCommandExecuted(java.lang.Object,com.syvoto.yfiles.system.ExecutedRoutedEventArgs)");

  static final MethodId pasteCanExecuteHandlerId = MethodId.create(
      "com.syvoto.yfiles.canvas.GraphControl#CanExecutePasteCommand(java.lang.Object,com.syvoto.yfiles.system.CanExecuteRoutedEventArgs)");

  static final MethodId copyHandlerId = MethodId.create(
      "com.syvoto.yfiles.canvas.GraphControl#CopyCommandExecuted(java.lang.Object,com.syvoto.yfiles.system.ExecutedRoutedEventArgs)");

  static final MethodId copyCanExecuteHandlerId = MethodId.create(
      "com.syvoto.yfiles.canvas.GraphControl#CanExecuteCopyCommand(java.lang.Object,com.syvoto.yfiles.system.CanExecuteRoutedEventArgs)");

  static final MethodId undoHandlerId = MethodId.create(
      "com.syvoto.yfiles.canvas.GraphControl#UndoCommandExecuted(java.lang.Object,com.syvoto.yfiles.system.ExecutedRoutedEventArgs)");

  static final MethodId undoCanExecuteHandlerId = MethodId.create(
      "com.syvoto.yfiles.canvas.GraphControl#CanExecuteUndoCommand(java.lang.Object,com.syvoto.yfiles.system.CanExecuteRoutedEventArgs)");

  static final MethodId redoHandlerId = MethodId.create(
      "com.syvoto.yfiles.canvas.GraphControl#RedoCommandExecuted(java.lang.Object,com.syvoto.yfiles.system.ExecutedRoutedEventArgs)");

  static final MethodId redoCanExecuteHandlerId = MethodId.create(
      "com.syvoto.yfiles.canvas.GraphControl#CanExecuteRedoCommand(java.lang.Object,com.syvoto.yfiles.system.CanExecuteRoutedEventArgs)");


  // instance members

  private FileChooser openFileDialog;
  private File currentFile;
  private FileChooser saveFileDialog;

  private SelectionInstallationManager<IModelItem> selectionInstallationManager;
  private EventHandler.Delegate selectionInstallationManagerChanged;
  private HighlightInstallationManager<IModelItem> highlightInstallationManager;
  private EventHandler.Delegate highlightInstallationManagerChanged;
  private FocusInstallationManager<IModelItem> focusInstallationManager;
  private PropertyChangeListener.Delegate focusInstallationManagerChanged;
  private GraphModelManager graphModelManager;
  private EventHandler.Delegate graphModelManagerChanged;
  private ICanvasObjectGroup contentGroup;
  private EventHandler.Delegate contentGroupChanged;
  private ICanvasObjectGroup highlightGroup;
  private ICanvasObjectGroup focusGroup;
  private PropertyChangeListener.Delegate focusGroupChanged;
  private EventHandler.Delegate highlightGroupChanged;
  private ICanvasObjectGroup selectionGroup;
  private EventHandler.Delegate selectionGroupChanged;
  private ICanvasObjectGroup inputModeGroup;
  private EventHandler.Delegate inputModeGroupChanged;
  private ICanvasObjectGroup backgroundGroup;
  private EventHandler.Delegate backgroundGroupChanged;
  private ObjectProperty<IGraph> graphProperty = new SimpleObjectProperty<IGraph>(this, "graph");
  static final MethodId displaysInvalidatedHandlerId = MethodId.create(
      "com.syvoto.yfiles.canvas.GraphControl#graphDisplayInvalidated(java.lang.Object,com.syvoto.util.EventArgs)");
  static final MethodId itemRemovedHandlerId = MethodId.create(
      "com.syvoto.yfiles.canvas.GraphControl#OnGraphItemRemoved(java.lang.Object,com.syvoto.yfiles.model.ItemEventArgs)yWorks.Canvas.Model.IModelItem");

  private ObjectProperty<IGraphSelection> selectionProperty = new SimpleObjectProperty<IGraphSelection>(this,
                                                                                                        "selection");
  private GraphClipboard clipboard;
  private ObjectProperty<IModelItem> currentItemProperty = new SimpleObjectProperty<IModelItem>(this, "currentItem");

  /**
   * Fit to graph bounds command.
   */
  @Obfuscation(exclude = true, stripAfterObfuscation = false)
  public static final Command FIT_GRAPH_BOUNDS_COMMAND;

  /*
   * File operation members
   */
  private boolean fileOperationsEnabled;

  /*
   * Undo / Redo members
   */
  private boolean undoabilityEnabled = true;

  /*
   * Clipboard members
   */
  private boolean clipboardEnabled;
  private GraphClipboardCommandBindings clipboardCommandBindings;

  /**
   * Zoom to current item command.
   */
  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  public static final Command ZOOM_TO_CURRENT_ITEM_COMMAND;

  /**
   * Extension for GraphML files.
   */
  private static final String GRAPHML_EXTENSION = ".graphml";

  static {
    // Each command is created once per class, and its bindings are registered for GraphControl as
    // a class. Every instance therefore shares them, and the handlers find the control through the
    // sender.
    SET_CURRENT_ITEM_COMMAND = GraphResources.newRoutedCommand("SetCurrentItem", GraphControl.class);
    CommandManager.registerClassCommandBinding(GraphControl.class,
                                               new CommandBinding(SET_CURRENT_ITEM_COMMAND,
                                                                  createExecutedHandler(setCurrentItemHandlerId)));

    FIT_GRAPH_BOUNDS_COMMAND = GraphResources.newRoutedCommand("FitGraphBounds", GraphControl.class);
    CommandManager.registerClassCommandBinding(GraphControl.class,
                                              new CommandBinding(FIT_GRAPH_BOUNDS_COMMAND,
                                                                 createExecutedHandler(fitGraphBoundsHandlerId)));
    ZOOM_TO_CURRENT_ITEM_COMMAND = GraphResources.newRoutedCommand("ZoomToCurrentItem", GraphControl.class);
    CommandManager.registerClassCommandBinding(GraphControl.class,
                                               new CommandBinding(ZOOM_TO_CURRENT_ITEM_COMMAND,
                                                                  createExecutedHandler(zoomToCurrentItemHandlerId),
                                                                  createCanExecuteHandler(navigationCanExecuteHandlerId)));
    // Open, save and save as share one availability check, so all three follow
    // isFileOperationsEnabled together.
    CommandManager.registerClassCommandBinding(GraphControl.class,
        new CommandBinding(ApplicationCommands.OPEN_COMMAND,
                           createExecutedHandler(openFileHandlerId),
                           createCanExecuteHandler(fileOperationsCanExecuteHandlerId)));
    CommandManager.registerClassCommandBinding(GraphControl.class,
        new CommandBinding(ApplicationCommands.SAVE_COMMAND,
                           createExecutedHandler(saveFileHandlerId),
                           createCanExecuteHandler(fileOperationsCanExecuteHandlerId)));
    // Save and save as share one handler. handleSaveCommand tells them apart by the command
    // instance.
    CommandManager.registerClassCommandBinding(GraphControl.class,
        new CommandBinding(ApplicationCommands.SAVE_AS_COMMAND,
                           createExecutedHandler(saveFileHandlerId),
                           createCanExecuteHandler(fileOperationsCanExecuteHandlerId)));
    CommandManager.registerClassCommandBinding(GraphControl.class,
        new CommandBinding(ApplicationCommands.CUT_COMMAND,
                           createExecutedHandler(cutHandlerId),
                           createCanExecuteHandler(cutCanExecuteHandlerId)));
    CommandManager.registerClassCommandBinding(GraphControl.class,
        new CommandBinding(ApplicationCommands.PASTE_COMMAND,
                           createExecutedHandler(pasteHandlerId),
                           createCanExecuteHandler(pasteCanExecuteHandlerId)));
    CommandManager.registerClassCommandBinding(GraphControl.class,
        new CommandBinding(ApplicationCommands.COPY_COMMAND,
                           createExecutedHandler(copyHandlerId),
                           createCanExecuteHandler(copyCanExecuteHandlerId)));
    CommandManager.registerClassCommandBinding(GraphControl.class,
        new CommandBinding(ApplicationCommands.UNDO_COMMAND,
                           createExecutedHandler(undoHandlerId),
                           createCanExecuteHandler(undoCanExecuteHandlerId)));
    CommandManager.registerClassCommandBinding(GraphControl.class,
        new CommandBinding(ApplicationCommands.REDO_COMMAND,
                           createExecutedHandler(redoHandlerId),
                           createCanExecuteHandler(redoCanExecuteHandlerId)));
  }

  /**
   * Initializes a new instance of the {@link GraphControl GraphControl} class.
   * This constructor sets the graph created by {@link #createGraph()}.
   */
  public GraphControl() {
    // The hit test link goes into the input mode context lookup, while the manager link goes into
    // the control's own lookup chain. The two links serve different consumers.
    getInputModeContextLookupChain().add(new HitTestLookupLink(this));
    // The control's own chain is optional. Without it the manager link is simply not installed.
    LookupChain lookupChain = super.lookup(LookupChain.class);
    if (lookupChain != null) {
      lookupChain.add(new ManagerLookupLink(this));
    }

    // The default fit margin is 10 on every side. The fitGraphBounds methods use their own insets
    // instead.
    setFitContentViewMargins(new InsetsD(10));
    // The clipboard is switched on here, so the default is true even though the field starts as
    // false.
    setClipboardEnabled(true);
    setMaxSize(Double.MAX_VALUE, Double.MAX_VALUE);

    // Focus changes update the focus indicator and make commands re-evaluate, since several
    // availability checks depend on the focused control.
    focusedProperty().addListener(new ChangeListener<Boolean>() {
      @Override
      public void changed(ObservableValue<? extends Boolean> observableValue, Boolean oldValue, Boolean newValue) {
        if (newValue.booleanValue()) {
          onGotFocus();
        } else {
          onLostFocus();
        }
      }
    });

    currentItemProperty().addListener(new ChangeListener<IModelItem>() {
      @Override
      public void changed(ObservableValue<? extends IModelItem> observableValue, IModelItem oldValue, IModelItem newValue) {
        onCurrentItemChanged(oldValue, newValue);
      }
    });

    graphProperty().addListener(new ChangeListener<IGraph>() {
      @Override
      public void changed(ObservableValue<? extends IGraph> observableValue, IGraph oldValue, IGraph newValue) {
        onGraphChanged(oldValue, newValue);
      }
    });

    selectionProperty().addListener(new ChangeListener<IGraphSelection>() {
      @Override
      public void changed(ObservableValue<? extends IGraphSelection> observableValue, IGraphSelection oldValue, IGraphSelection newValue) {
        onSelectionChanged(oldValue, newValue);
      }
    });

    // set up the clipboard command bindings with default instances
    ClipboardCommandBindingsImpl clippOpts = new ClipboardCommandBindingsImpl(this);
    clippOpts.setInputModeContext(new InputModeContextImpl(this));
    // Every pasted item passes this predicate. paste clears the old selection first, so the pasted
    // items end up as the whole selection.
    clippOpts.setShouldSelectPastedItemPredicate(new Predicate<IModelItem>() {
      /**
       * Selects every item pasted into the graph by default.
       * @param item the item to evaluate for selection
       * @return <code>true</code> if the item should be selected
       */
      public boolean check(IModelItem item) {
        return true;
      }
    });
    clipboardCommandBindings = clippOpts;

    // ensure a graph
    setGraph(createGraph());
  }

  /**
   * Called when the control loses the focus.
   */
  protected void onLostFocus() {
    getFocusInstallationManager().setFocused(false);
    CommandManager.invalidateRequerySuggested();
  }

  /**
   * Called when the control gains the focus.
   */
  protected void onGotFocus() {
    getFocusInstallationManager().setFocused(true);
    CommandManager.invalidateRequerySuggested();
  }

  /**
   * Called when the {@link #currentItemProperty() currentItem} property changed.
   * @param oldValue the old value
   * @param newValue the new value
   */
  protected void onCurrentItemChanged(IModelItem oldValue, IModelItem newValue) {
    getFocusInstallationManager().setFocusedItem(newValue);
  }

  /**
   * Gets the current item.
   * The current item is the item that has the focus.
   * @return the current item
   * @see #setCurrentItem(com.syvoto.yfiles.model.IModelItem IModelItem)
   */
  @DefaultValue(valueType = DefaultValue.ValueType.NULL)
  @SerializationVisibility(SerializationVisibilityType.HIDDEN)
  @Obfuscation(exclude = true, stripAfterObfuscation = false)
  public final IModelItem getCurrentItem() {
    return currentItemProperty.get();
  }

  /**
   * Sets the value of the current item property.
   * The current item is the item that has the focus.
   * @param value the new current item
   * @see #getCurrentItem()
   */
  @DefaultValue(valueType = DefaultValue.ValueType.NULL)
  @SerializationVisibility(SerializationVisibilityType.HIDDEN)
  @Obfuscation(exclude = true, stripAfterObfuscation = false)
  public final void setCurrentItem(IModelItem value) {
    // The guard compares the property object with the item. The property's own set still skips
    // events when the value is unchanged.
    if (currentItemProperty != value) {
      currentItemProperty.set(value);
    }
  }


  private static final void setCurrentItemExecuted(final Object sender, final ExecutedRoutedEventArgs eventArgs) {
    // Commands can be routed from any sender. Senders that are not a GraphControl are ignored.
    GraphControl owner = sender instanceof GraphControl ? (GraphControl)sender : null;
    if (owner != null) {
      Object data = eventArgs.getParameter();
      // A parameter that is missing or not an item leaves the command unhandled, and the current
      // item is left unchanged.
      IModelItem currentItem = data instanceof IModelItem ? (IModelItem)data : null;
      if (currentItem != null) {
        owner.setCurrentItem(currentItem);
        eventArgs.setHandled(true);
      }
    }
  }

  /**
   * Creates an executed command delegate for given definition.
   * @param methodId the unique id of the executed command
   * @return the executed command delegate
   */
  static ExecutedRoutedEventHandler.Delegate createExecutedHandler(final MethodId methodId) {
    // A single generic delegate dispatches on the method id, which is compared by identity. Only
    // the static MethodId constants above can match, and any other id throws.
    return new ExecutedRoutedEventHandler.Delegate(null, methodId, new ExecutedRoutedEventHandler() {
      public void execute(Object Object, ExecutedRoutedEventArgs args) {
        if (methodId == redoHandlerId) {
          GraphControl.redoExecuted(Object, args);
        } else if (methodId == undoHandlerId) {
          GraphControl.undoExecuted(Object, args);
        } else if (methodId == copyHandlerId) {
          GraphControl.copyExecuted(Object, args);
        } else if (methodId == pasteHandlerId) {
          GraphControl.pasteExecuted(Object, args);
        } else if (methodId == cutHandlerId) {
          GraphControl.cutExecuted(Object, args);
        } else if (methodId == saveFileHandlerId) {
          GraphControl.saveFileExecuted(Object, args);
        } else if (methodId == openFileHandlerId) {
          GraphControl.openFileExecuted(Object, args);
        } else if (methodId == zoomToCurrentItemHandlerId) {
          GraphControl.zoomToCurrentItemExecuted(Object, args);
        } else if (methodId == fitGraphBoundsHandlerId) {
          GraphControl.fitGraphBoundsExecuted(Object, args);
        } else if (methodId == setCurrentItemHandlerId) {
          GraphControl.setCurrentItemExecuted(Object, args);
        } else {
          throw new IllegalArgumentException();
        }
      }
    });
  }

  /**
   * Creates a can execute delegate for given definition.
   * @param methodId the unique id of the can execute method
   * @return the can execute delegate
   */
  static CanExecuteRoutedEventHandler.Delegate createCanExecuteHandler(final MethodId methodId) {
     // The dispatch works the same way as for executed handlers. The ids must be the static
     // constants, otherwise the call throws IllegalArgumentException.
     return new CanExecuteRoutedEventHandler.Delegate(null, methodId, new CanExecuteRoutedEventHandler() {
      public void canExecute(Object Object, CanExecuteRoutedEventArgs args) {
        if (methodId == redoCanExecuteHandlerId) {
          GraphControl.canExecuteRedo(Object, args);
        } else if (methodId == undoCanExecuteHandlerId) {
          GraphControl.canExecuteUndo(Object, args);
        } else if (methodId == copyCanExecuteHandlerId) {
          GraphControl.canExecuteCopy(Object, args);
        } else if (methodId == pasteCanExecuteHandlerId) {
          GraphControl.canExecutePaste(Object, args);
        } else if (methodId == cutCanExecuteHandlerId) {
          GraphControl.canExecuteCut(Object, args);
        } else if (methodId == fileOperationsCanExecuteHandlerId) {
          GraphControl.canExecuteFileOperation(Object, args);
        } else if (methodId == navigationCanExecuteHandlerId) {
          GraphControl.canExecuteNavigation(Object, args);
        } else {
          throw new IllegalArgumentException();
        }
      }
    });
  }

  private static final void canExecuteFileOperation(final Object sender,
                                                     final CanExecuteRoutedEventArgs eventArgs)
  {
    GraphControl owner = sender instanceof GraphControl ? (GraphControl) sender : null;
    if (owner != null) {
      if (owner.isFileOperationsEnabled()) {
        eventArgs.setExecutable(true);
        eventArgs.setHandled(true);
        return;
      }
    }
    // When file operations are off, the event is marked unhandled so that another binding may
    // decide.
    eventArgs.setHandled(false);
  }

  /**
   * Tries to open a file, activating the wait input mode.
   * @param sender the original sender of the command
   * @param eventArgs the original event arguments
   */
  private static final void openFileExecuted(final Object sender,
                                              final ExecutedRoutedEventArgs eventArgs)
  {
    GraphControl owner = sender instanceof GraphControl ? (GraphControl) sender : null;
    if (owner != null) {
      owner.openFileWithWaitIndicator();
      eventArgs.setHandled(true);
      return;
    }
    eventArgs.setHandled(false);
  }

  /**
   * Tries to open a file, activating the wait input mode.
   */
  private void openFileWithWaitIndicator() {
    // Opening is ignored entirely while file operations are disabled, even if the handler is
    // called directly.
    if (isFileOperationsEnabled()) {
      WaitInputMode wim = lookup(WaitInputMode.class);
      // The wait state is only entered if nothing else is already waiting and the controller can
      // take the mutex. The finally block still resets it whenever a wait mode exists.
      if (wim != null && !wim.isWaiting()) {
        if (wim.getController() != null && wim.getController().canRequestMutex()) {
          wim.setWaiting(true);
        }
      }
      try {
        openFile();
      } finally {
        if (wim != null) {
          wim.setWaiting(false);
        }
      }
    }
  }

  /**
   * Shows a file selection dialog, and tries to open the selected file.
   * @return true if the file could be opened successfully, false otherwise
   */
  public boolean openFile() {
    // The dialog is created once and reused, so the chosen directory and filters persist between
    // calls.
    if (openFileDialog == null) {
      openFileDialog = createOpenFileDialog();
    }

    // A subclass may return null from createOpenFileDialog, which turns off the dialog. The method
    // then returns false.
    if (openFileDialog != null) {
      // The dialog starts in the folder of the last opened or saved file.
      if (currentFile != null) {
        openFileDialog.setInitialDirectory(currentFile.getParentFile());
      }
      // The dialog gets no owner while the control is not yet in a window.
      Window owner = (getScene() != null && getScene().getWindow() != null) ? getScene().getWindow() : null;
      File result = openFileDialog.showOpenDialog(owner);
      if (result != null) {
        try {
          // currentFile is updated only after a successful import, so a failed read keeps the
          // previous target for save.
          importFromGraphML(result);
          currentFile = result;
          return true;
        } catch (IOException ex) {
          // Only IOException is reported in a dialog. Other exceptions from the import propagate
          // to the caller.
          showErrorDialog(GraphResources.getString("OpenFileFailed.Message"), GraphResources.getString("OpenFileFailed.Caption"), ex);
          return false;
        }
      }
    }
    return false;
  }

  final void showErrorDialog(String message, String title, Exception exception) {
    final Stage dialogStage = new Stage();

    // The dialog blocks only its owner window when there is one, and the whole application
    // otherwise.
    if (getScene() != null && getScene().getWindow() != null) {
      dialogStage.initModality(Modality.WINDOW_MODAL);
      dialogStage.initOwner(getScene().getWindow());
    }
    else {
      dialogStage.initModality(Modality.APPLICATION_MODAL);
    }

    dialogStage.setTitle(title);

    VBox dialogVbox = new VBox(10);
    Button okButton = new Button("OK");
    okButton.setOnAction(new javafx.event.EventHandler<ActionEvent>() {
      @Override
      public void handle(ActionEvent actionEvent) {
        dialogStage.hide();
      }
    });

    Label messageLabel = new Label(message);
    Label detailsLabel = new Label("Details:");
    TextArea area = new TextArea();

    StackPane msgPane = new StackPane();
    StackPane detailsPane = new StackPane();

    msgPane.setPrefHeight(150);
    msgPane.setPrefWidth(200);

    StackPane.setAlignment(okButton, Pos.BOTTOM_RIGHT);
    StackPane.setAlignment(detailsLabel, Pos.TOP_LEFT);
    StackPane.setMargin(okButton, new Insets(0, 15, 15, 0));
    StackPane.setMargin(area, new Insets(25, 15, 15, 15));
    StackPane.setMargin(detailsLabel, new Insets(0, 0, 0, 15));

    msgPane.getChildren().addAll(messageLabel, okButton);
    detailsPane.getChildren().addAll(detailsLabel, area);

    area.setMinHeight(100);
    // The text area lists the exception, its stack frames and then each cause in turn with its own
    // frames.
    area.setText(exception.toString() + "\nStackTrace:");
    StackTraceElement[] elements = exception.getStackTrace();
    for (StackTraceElement element : elements) {
      area.setText(area.getText() + "\nat " + element.toString());
    }
    while (exception.getCause() != null) {
      // Each cause is cast to Exception, so this loop assumes that causes are Exceptions rather
      // than other Throwables.
      exception = (Exception) exception.getCause();
      area.setText(area.getText() + "\n\nCaused by: " + exception);
      for (StackTraceElement element : exception.getStackTrace()) {
        area.setText(area.getText() + "\nat " + element.toString());
      }
    }

    dialogVbox.getChildren().addAll(msgPane, detailsPane);
    Scene dialogScene = new Scene(dialogVbox);
    dialogStage.setScene(dialogScene);
    dialogStage.show();
  }


  private static final void saveFileExecuted(final Object sender,
                                              final ExecutedRoutedEventArgs eventArgs)
  {
    GraphControl owner = sender instanceof GraphControl ? (GraphControl) sender : null;
    if (owner != null) {
      owner.handleSaveCommand(eventArgs);
      eventArgs.setHandled(true);
      return;
    }
    eventArgs.setHandled(false);
  }

  /**
   * Save and save as get the same wait handling and the same enablement check as opening.
   */
  private final void handleSaveCommand(final ExecutedRoutedEventArgs eventArgs) {
    if (isFileOperationsEnabled()) {
      WaitInputMode wim = lookup(WaitInputMode.class);
      if (wim != null && !wim.isWaiting()) {
        if (wim.getController() != null && wim.getController().canRequestMutex()) {
          wim.setWaiting(true);
        }
      }
      try {
        // Commands are told apart by instance identity. Any other command routed here does nothing
        // but is still marked handled by the caller.
        if (eventArgs.getCommand() == ApplicationCommands.SAVE_COMMAND) {
          saveFile();
        } else if (eventArgs.getCommand() == ApplicationCommands.SAVE_AS_COMMAND) {
          saveFileAs();
        }
      } finally {
        if (wim != null) {
          wim.setWaiting(false);
        }
      }
    }
  }

  /**
   * Saves the current document to the current file.
   * If no current file is set, then {@link #saveFileAs() } is called.
   * @return true if the file could be saved successfully, false otherwise
   */
  public boolean saveFile() {
    try {
      // Without a current file the method falls through to saveFileAs and its dialog.
      if (currentFile != null) {
        // a 'real' file is selected as it is, just export to it
        exportToGraphML(currentFile.getPath());
        return true;
      }
    } catch (Exception ex) {
      showErrorDialog(GraphResources.getString("SaveFileFailed.Message") +
                                   ": " + ex.getMessage(),
                                   GraphResources.getString("SaveFileFailed.Caption"),
                                   ex);
      return false;
    }
    return saveFileAs();
  }

  /**
   * Shows a File Save dialog, to select a file to save to, then writes to that file.
   * @return true if the file could be saved successfully, false otherwise
   */
  public boolean saveFileAs() {
    try {
      if (saveFileDialog == null) {
        saveFileDialog = createSaveFileDialog();
      }
      // A null dialog from createSaveFileDialog turns off save as without an error.
      if (saveFileDialog == null) {
        return false;
      }
      if (currentFile != null) {
        saveFileDialog.setInitialDirectory(currentFile.getParentFile());
      }
      Window owner = (getScene() != null && getScene().getWindow() != null) ? getScene().getWindow() : null;
      // A cancelled dialog returns null, and the method then returns false without writing.
      File result = saveFileDialog.showSaveDialog(owner);
      if (result != null) {
        String fileName = result.getPath();
        // The check ignores case, so "a.GraphML" keeps its name and "a" becomes "a.graphml".
        if (!fileName.toLowerCase().endsWith(GRAPHML_EXTENSION)) {
          fileName += GRAPHML_EXTENSION;
        }
        exportToGraphML(fileName);
        currentFile = new File(fileName);
        return true;
      }
    } catch (Exception ex) {
      showErrorDialog(GraphResources.getString("SaveFileFailed.Message") +
                                  ": " + ex.getMessage(),
                                  GraphResources.getString("SaveFileFailed.Caption"),
                                  ex);
      return false;
    }
    return false;
  }

  /**
   * Creates an FileChooser that prompts the user to select a file to open.
   * Override this method if you want to use a different OpenDialog,
   * e.g. if you implement a custom IO mechanism.
   * @return the file open dialog
   */
  protected FileChooser createOpenFileDialog() {
    FileChooser dlg = new FileChooser();
    addExtensionFilters(dlg, GraphResources.getString("GraphControl.OpenFileDialog.Filter"));
    dlg.setTitle(GraphResources.getString("GraphControl.OpenFileDialog.Title"));
    return dlg;
  }

  /**
   * Creates a SaveFileDialog that prompts the user for a file path to write to.
   * Override this method if you want to use a different SaveDialog,
   * e.g. if you implement a custom IO mechanism.
   * @return the file save dialog instance.
   */
  protected FileChooser createSaveFileDialog() {
    FileChooser dlg = new FileChooser();
    addExtensionFilters(dlg, GraphResources.getString("GraphControl.SaveFileDialog.Filter"));
    dlg.setTitle(GraphResources.getString("GraphControl.SaveFileDialog.Title"));
    return dlg;
  }

  // Adds extension filters from a string of alternating descriptions and patterns separated by '|'
  private void addExtensionFilters(FileChooser fileChooser, String filter) {
    ObservableList<FileChooser.ExtensionFilter> filterList = fileChooser.getExtensionFilters();
    // The filter string alternates description and pattern separated by '|', so it must contain an
    // even number of parts. For example, "GraphML|*.graphml" yields one filter.
    String[] filtersWithNames = filter.split("\\|");
    for (int i = 0; i < filtersWithNames.length;) {
      String name = filtersWithNames[i++];
      String filterItem = filtersWithNames[i++];
      filterList.add(new FileChooser.ExtensionFilter(name, filterItem));
    }
  }


  private static final void canExecuteCut(final Object sender,
                                           final CanExecuteRoutedEventArgs eventArgs)
  {
    GraphControl owner = sender instanceof GraphControl ? (GraphControl) sender : null;
    // With the clipboard disabled, cut, copy and paste stay unhandled here so that another binding
    // can decide.
    if (owner != null && owner.isClipboardEnabled()) {
      // Cut needs an editable control and a non-empty selection. Copy only needs the selection.
      eventArgs.setExecutable(owner.isEditable() && owner.getSelection().getCount() > 0);
      eventArgs.setHandled(true);
      return;
    }
    eventArgs.setHandled(false);
  }

  private static final void cutExecuted(final Object sender,
                                         final ExecutedRoutedEventArgs eventArgs)
  {
    GraphControl owner = sender instanceof GraphControl ? (GraphControl) sender : null;
    if (owner != null) {
      owner.cut();
      eventArgs.setHandled(true);
    }
  }

  private static final void canExecuteCopy(final Object sender,
                                            final CanExecuteRoutedEventArgs eventArgs)
  {
    GraphControl owner = sender instanceof GraphControl ? (GraphControl) sender : null;
    if (owner != null && owner.isClipboardEnabled()) {
      eventArgs.setExecutable(owner.getSelection().getCount() > 0);
      eventArgs.setHandled(true);
      return;
    }
    eventArgs.setHandled(false);
  }

  private static final void copyExecuted(final Object sender,
                                          final ExecutedRoutedEventArgs eventArgs)
  {
    GraphControl owner = sender instanceof GraphControl ? (GraphControl) sender : null;
    if (owner != null) {
      owner.copy();
      eventArgs.setHandled(true);
    }
  }

  private static final void canExecutePaste(final Object sender,
                                             final CanExecuteRoutedEventArgs eventArgs)
  {
    GraphControl owner = sender instanceof GraphControl ? (GraphControl) sender : null;
    if (owner != null && owner.isClipboardEnabled()) {
      // Paste is offered only when the clipboard holds something and the control is editable.
      eventArgs.setExecutable(owner.isEditable() && !owner.getClipboard().isEmpty());
      eventArgs.setHandled(true);
      return;
    }
    eventArgs.setHandled(false);
  }

  private static final void pasteExecuted(final Object sender,
                                           final ExecutedRoutedEventArgs eventArgs)
  {
    GraphControl owner = sender instanceof GraphControl ? (GraphControl) sender : null;
    if (owner != null) {
      owner.paste();
      eventArgs.setHandled(true);
    }
  }

  private static final void canExecuteRedo(final Object sender,
                                            final CanExecuteRoutedEventArgs eventArgs)
  {
    GraphControl owner = sender instanceof GraphControl ? (GraphControl) sender : null;
    // Undo and redo availability also needs an undo engine in the graph lookup. canUndo and
    // canRedo return false without one.
    if (owner != null && owner.isUndoabilityEnabled()) {
      eventArgs.setExecutable(owner.canRedo());
      eventArgs.setHandled(true);
      return;
    }
    eventArgs.setHandled(false);
  }

  private static final void redoExecuted(final Object sender,
                                           final ExecutedRoutedEventArgs eventArgs)
  {
    GraphControl owner = sender instanceof GraphControl ? (GraphControl) sender : null;
    if (owner != null) {
      owner.redo();
      eventArgs.setHandled(true);
    }
  }

  private static final void canExecuteUndo(final Object sender,
                                            final CanExecuteRoutedEventArgs eventArgs)
  {
    GraphControl owner = sender instanceof GraphControl ? (GraphControl) sender : null;
    if (owner != null && owner.isUndoabilityEnabled()) {
      eventArgs.setExecutable(owner.canUndo());
      eventArgs.setHandled(true);
      return;
    }
    eventArgs.setHandled(false);
  }

  private static final void undoExecuted(final Object sender,
                                          final ExecutedRoutedEventArgs eventArgs)
  {
    GraphControl owner = sender instanceof GraphControl ? (GraphControl) sender : null;
    if (owner != null) {
      owner.undo();
      eventArgs.setHandled(true);
    }
  }

  /**
   * Gets the selection installation manager property.
   * This property provides a bridge between the {@link #selectionProperty() selection property} and the
   * {@link #getSelectionGroup() selection group}.
   * @return the selection installation manager property
   */
  @SerializationVisibility(SerializationVisibilityType.HIDDEN)
  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  public final SelectionInstallationManager<IModelItem> getSelectionInstallationManager() {
    if (selectionInstallationManager == null) {
      // The first access creates the manager and sends the changed notification with a null old
      // value, so listeners added earlier still learn of it.
      selectionInstallationManager = createSelectionInstallationManager();
      // fire initial event
      onSelectionInstallationManagerChanged(null, selectionInstallationManager);
    }
    return selectionInstallationManager;
  }

  /**
   * Sets the selection installation manager property.
   * This property provides a bridge between the {@link #selectionProperty() selection property} and the
   * {@link #getSelectionGroup() selection group}.
   * @param value the selection installation manager property
   */
  @SerializationVisibility(SerializationVisibilityType.HIDDEN)
  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  public final void setSelectionInstallationManager(SelectionInstallationManager<IModelItem> value) {
    if (selectionInstallationManager != value) {
      SelectionInstallationManager<IModelItem> oldSelectionManager = this.selectionInstallationManager;
      selectionInstallationManager = value;
      onSelectionInstallationManagerChanged(oldSelectionManager, value);
    }
  }

  /**
   * Adds an EventListener instance for the {@code SelectionInstallationManagerChanged} events.
   * @param listener the event listener to add
   */
  protected final void addSelectionInstallationManagerChangedListener(EventHandler listener) {
    this.selectionInstallationManagerChanged =
            AbstractDelegate.combine(this.selectionInstallationManagerChanged, EventHandler.Delegate.create(listener));
  }

  /**
   * Removes an EventListener instance for the {@code SelectionInstallationManagerChanged} events.
   * @param listener the event listener to remove
   */
  protected final void removeSelectionInstallationManagerChangedListener(EventHandler listener) {
    this.selectionInstallationManagerChanged =
            AbstractDelegate.remove(this.selectionInstallationManagerChanged,
                                    EventHandler.Delegate.create(listener));
  }

  /**
   * Fires a selection installation manager changed event.
   * @param oldValue the old value
   * @param newValue the new value
   */
  protected void onSelectionInstallationManagerChanged(SelectionInstallationManager<IModelItem> oldValue, SelectionInstallationManager<IModelItem> newValue) {
    // Detaching the old manager from its model and selection stops it from keeping feedback for
    // the graph it no longer serves.
    if (oldValue != null) {
      oldValue.setModel(null);
      oldValue.setSelectionModel(null);
    }
    if (newValue != null) {
      // The property values are read directly so that this method never triggers lazy creation of
      // a graph or selection.
      if (graphProperty.get() != null) {
        newValue.setModel(getGraph().getCollectionModel());
      }

      if (selectionProperty.get() != null) {
        newValue.setSelectionModel(getSelection());
      }
    }

    // Listeners are notified only after the new manager has been wired, so they see a usable
    // manager.
    if (this.selectionInstallationManagerChanged != null) {
      this.selectionInstallationManagerChanged.onEvent(this, EventArgs.EMPTY);
    }
  }

  /**
   * Creates a selection installation manager instance with the model of the current {@link #getGraph() graph} and
   * the current {@link #getSelection() selection} associated.
   * @return a new selection installation manager
   */
  protected SelectionInstallationManager<IModelItem> createSelectionInstallationManager() {
    SelectionInstallationManager<IModelItem> schelm =
        new SelectionInstallationManager<IModelItem>(this, getGraph().getCollectionModel(), getSelection());
    schelm.setGroupProvider(getSelectionGroupProvider());
    return schelm;
  }

  /**
   * Gets the highlight installation manager property.
   * This property provides a bridge between the highlighted items and the
   * {@link #getHighlightGroup() highlight group}.
   * @return the highlight installation manager property
   */
  @SerializationVisibility(SerializationVisibilityType.HIDDEN)
  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  public final HighlightInstallationManager<IModelItem> getHighlightInstallationManager() {
    if (highlightInstallationManager == null) {
      highlightInstallationManager = createHighlightInstallationManager();
      // fire initial event
      onHighlightInstallationManagerChanged(null, highlightInstallationManager);
    }
    return highlightInstallationManager;
  }

  /**
   * Sets the highlight installation manager property.
   * This property provides a bridge between the highlighted items and the
   * {@link #getHighlightGroup() highlight group}.
   * @param value the highlight installation manager property
   * @throws NullPointerException if <code>null</code> is passed as argument.
   */
  @SerializationVisibility(SerializationVisibilityType.HIDDEN)
  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  public final void setHighlightInstallationManager(HighlightInstallationManager<IModelItem> value) {
    // Null is refused so that the lazy getter never has to recreate a manager that was replaced on
    // purpose.
    if (value == null) {
      throw new NullPointerException();
    }
    if (highlightInstallationManager != value) {
      HighlightInstallationManager<IModelItem> oldValue = highlightInstallationManager;
      highlightInstallationManager = value;
      onHighlightInstallationManagerChanged(oldValue, value);
    }
  }

  /**
   * Adds an EventListener instance for the {@code HighlightInstallationManagerChanged} events.
   * @param listener the event listener to add
   */
  protected final void addHighlightInstallationManagerChangedListener(EventHandler listener) {
    this.highlightInstallationManagerChanged =
            AbstractDelegate.combine(this.highlightInstallationManagerChanged, EventHandler.Delegate.create(listener));
  }

  /**
   * Removes an EventListener instance for the {@code HighlightInstallationManagerChanged} events.
   * @param listener the event listener to remove
   */
  protected final void removeHighlightInstallationManagerChangedListener(EventHandler listener) {
    this.highlightInstallationManagerChanged =
            AbstractDelegate.remove(this.highlightInstallationManagerChanged,
                                    EventHandler.Delegate.create(listener));
  }

  /**
   * Fires an highlight installation manager changed event.
   * @param oldValue the old value
   * @param newValue the new value
   */
  protected void onHighlightInstallationManagerChanged(HighlightInstallationManager<IModelItem> oldValue, HighlightInstallationManager<IModelItem> newValue) {
    if (this.highlightInstallationManagerChanged != null) {
      this.highlightInstallationManagerChanged.onEvent(this, EventArgs.EMPTY);
    }
  }

  /**
   * Creates a highlight installation manager instance with the {@link #getHighlightGroupProvider()
   * highlight group provider} associated.
   * @return a new highlight installation manager.
   */
  protected HighlightInstallationManager<IModelItem> createHighlightInstallationManager() {
    HighlightInstallationManager<IModelItem> hlm = new HighlightInstallationManager<IModelItem>(this);
    hlm.setGroupProvider(getHighlightGroupProvider());
    return hlm;
  }

  /**
   * Gets the focus installation manager property.
   * This property provides a bridge between the {@link #isFocused() focused property} and the
   * {@link #getFocusGroup() focus group}.
   * @return the focus installation manager property
   */
  @SerializationVisibility(SerializationVisibilityType.HIDDEN)
  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  public final FocusInstallationManager<IModelItem> getFocusInstallationManager() {
    if (focusInstallationManager == null) {
      focusInstallationManager = createFocusInstallationManager();
      // fire initial event
      onFocusInstallationManagerChanged(null, focusInstallationManager);
    }
    return focusInstallationManager;
  }

  /**
   * Sets the focus installation manager property.
   * This property provides a bridge between the {@link #isFocused() focused property} and the
   * {@link #getFocusGroup() focus group}.
   * @param value the focus installation manager property
   * @throws NullPointerException if <code>null</code> is passed as argument.
   */
  @SerializationVisibility(SerializationVisibilityType.HIDDEN)
  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  public final void setFocusInstallationManager(FocusInstallationManager<IModelItem> value) {
    // Null is refused because focus handling calls into this manager without a null check.
    if (value == null) {
      throw new NullPointerException();
    }
    if (value != focusInstallationManager) {
      FocusInstallationManager<IModelItem> oldValue = focusInstallationManager;
      focusInstallationManager = value;
      onFocusInstallationManagerChanged(oldValue, value);
    }
  }

  /**
   * Adds an EventListener instance for the {@code FocusInstallationManagerChanged} events.
   * @param listener the event listener to add
   */
  protected final void addFocusInstallationManagerChangedListener(PropertyChangeListener listener) {
    this.focusInstallationManagerChanged =
            AbstractDelegate.combine(this.focusInstallationManagerChanged, PropertyChangeListener.Delegate.create(listener));
  }

  /**
   * Removes an EventListener instance for the {@code FocusInstallationManagerChanged} events.
   * @param listener the event listener to remove
   */
  protected final void removeFocusInstallationManagerChangedListener(PropertyChangeListener listener) {
    this.focusInstallationManagerChanged =
            AbstractDelegate.remove(this.focusInstallationManagerChanged,
                                    PropertyChangeListener.Delegate.create(listener));
  }

  /**
   * Fires a focus installation manager changed event.
   * @param oldValue the old value
   * @param newValue the new value
   */
  protected void onFocusInstallationManagerChanged(FocusInstallationManager<IModelItem> oldValue, FocusInstallationManager<IModelItem> newValue) {
    // This event carries a PropertyChangeEvent named after the property, unlike most sibling
    // events, which use EventArgs.EMPTY.
    if (focusInstallationManagerChanged != null) {
      focusInstallationManagerChanged.onEvent(this, new PropertyChangeEvent("FocusInstallationManager"));
    }
    // The focused flag is copied to the new manager because it only hears later focus changes, not
    // the current state.
    if (newValue != null) {
      // ensure the correct focus state, could be a new manager
      newValue.setFocused(isFocused());
    }
  }

  /**
   * Creates a focus installation manager instance with the
   * {@link #getFocusGroupProvider() focus group provider} associated.
   * @return a new focus installation manager.
   */
  protected FocusInstallationManager<IModelItem> createFocusInstallationManager() {
    FocusInstallationManager<IModelItem> hlm = new FocusInstallationManager<IModelItem>(this);
    hlm.setGroupProvider(getFocusGroupProvider());
    return hlm;
  }

  /**
   * Gets the graph model manager property.
   * The graph model manager displays the items of the {@link #getGraph() graph} in the
   * {@link #getContentGroup() content group}.
   * @return the graph model manager property
   */
  @SerializationVisibility(SerializationVisibilityType.HIDDEN)
  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  public final GraphModelManager getGraphModelManager() {
    if (graphModelManager == null) {
      graphModelManager = createGraphModelManager();
      // fire initial event
      onGraphModelManagerChanged(null, graphModelManager);
    }
    return graphModelManager;
  }

  /**
   * Sets the graph model manager property.
   * The graph model manager displays the items of the {@link #getGraph() graph} in the
   * {@link #getContentGroup() content group}.
   * @param value the graph model manager property
   */
  @SerializationVisibility(SerializationVisibilityType.HIDDEN)
  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  public final void setGraphModelManager(GraphModelManager value) {
    if (graphModelManager != value) {
      GraphModelManager oldValue = graphModelManager;
      graphModelManager = value;
      onGraphModelManagerChanged(oldValue, graphModelManager);
    }
  }

  /**
   * Adds an EventListener instance for the {@code GraphModelManagerChanged} events.
   * @param listener the event listener to add
   */
  protected final void addGraphModelManagerChangedListener(EventHandler listener) {
    this.graphModelManagerChanged = AbstractDelegate.combine(this.graphModelManagerChanged, EventHandler.Delegate.create(listener));
  }

  /**
   * Removes an EventListener instance for the {@code GraphModelManagerChanged} events.
   * @param listener the event listener to remove
   */
  protected final void removeGraphModelManagerChangedListener(EventHandler listener) {
    this.graphModelManagerChanged = AbstractDelegate.remove(this.graphModelManagerChanged, EventHandler.Delegate.create(listener));
  }

  /**
   * Fires a graph model manager changed event after detaching the graph from the old manager and
   * {@link com.syvoto.yfiles.drawing.GraphModelManager#setGraph setting} it at the new one.
   * @param oldValue the old value
   * @param newValue the new value
   */
  protected void onGraphModelManagerChanged(GraphModelManager oldValue, GraphModelManager newValue) {
    // The old manager drops its graph so it stops rendering items into its group.
    if (oldValue != null) {
      oldValue.setGraph(null);
    }
    if (newValue != null) {
      // getGraph may create a default graph here if none has been set yet.
      newValue.setGraph(getGraph());
    }
    if (this.graphModelManagerChanged != null) {
      this.graphModelManagerChanged.onEvent(this, EventArgs.EMPTY);
    }
  }

  /**
   * Creates a new graph model manager that uses the current {@link #getContentGroup() content group}.
   * @return a new graph model manager.
   */
  protected GraphModelManager createGraphModelManager() {
    // The content group is fetched, and created if needed, before the manager that renders into
    // it.
    return new GraphModelManager(this, getContentGroup());
  }

  /**
   * Gets the content group property.
   * The content group usually is the {@link ICanvasObjectGroup CanvasObjectGroup}
   * used to render the items of <code>IGraph</code>.
   * @return the content group property
   */
  @SerializationVisibility(SerializationVisibilityType.HIDDEN)
  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  public final ICanvasObjectGroup getContentGroup() {
    if (contentGroup == null) {
      contentGroup = createContentGroup();
      // fire initial event
      onContentGroupChanged(null, contentGroup);
    }
    return contentGroup;
  }

  /**
   * Sets the content group property.
   * The content group usually is the {@link ICanvasObjectGroup CanvasObjectGroup}
   * used to render the items of <code>IGraph</code>.
   * @param value the content group property
   */
  @SerializationVisibility(SerializationVisibilityType.HIDDEN)
  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  public final void setContentGroup(ICanvasObjectGroup value) {
    if (contentGroup != value) {
      ICanvasObjectGroup oldValue = contentGroup;
      contentGroup = value;
      onContentGroupChanged(oldValue, contentGroup);
    }
  }

  /**
   * Adds an EventListener instance for the {@code ContentGroupChanged} events.
   * @param listener the event listener to add
   */
  protected final void addContentGroupChangedListener(EventHandler listener) {
    this.contentGroupChanged = AbstractDelegate.combine(this.contentGroupChanged, EventHandler.Delegate.create(listener));
  }

  /**
   * Removes an EventListener instance for the {@code ContentGroupChanged} events.
   * @param listener the event listener to remove
   */
  protected final void removeContentGroupChangedListener(EventHandler listener) {
    this.contentGroupChanged = AbstractDelegate.remove(this.contentGroupChanged, EventHandler.Delegate.create(listener));
  }

  /**
   * Fires a content group changed event.
   * @param oldValue the old value
   * @param newValue the new value
   */
  protected void onContentGroupChanged(ICanvasObjectGroup oldValue, ICanvasObjectGroup newValue) {
    if (this.contentGroupChanged != null) {
      this.contentGroupChanged.onEvent(this, EventArgs.EMPTY);
    }
  }

  /**
   * Creates a new {@link ICanvasObjectGroup CanvasObjectGroup} instance
   * that acts as the {@link #getContentGroup() content group} of this.
   * @return a newly created CanvasObjectGroup.
   */
  protected ICanvasObjectGroup createContentGroup() {
    // The content group gets no explicit ordering. It sits wherever the canvas puts a newly added
    // group, and the other groups are positioned relative to it.
    return addGroup();
  }

  /**
   * Gets an ICanvasGroupProvider&lt;T&gt; that returns the
   * {@link #getContentGroup() content group} of the control it is asked for.
   * @return a ICanvasGroupProvider&lt;T&gt; for the {@link #getContentGroup() content group}.
   */
  public final <T> ICanvasGroupProvider<T> getContentGroupProvider() {
    return new ContentGroupProvider<T>();
  }

  /**
   * Gets the highlight group property.
   * The highlight group is placed after the {@link #getSelectionGroup() selection group}
   * and shows highlight feedback.
   * @return the highlight group property
   */
  @SerializationVisibility(SerializationVisibilityType.HIDDEN)
  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  public final ICanvasObjectGroup getHighlightGroup() {
    if (highlightGroup == null) {
      highlightGroup = createHighlightGroup();
      // fire initial event
      onHighlightGroupChanged(null, highlightGroup);
    }
    return highlightGroup;
  }

  /**
   * Sets the highlight group property.
   * The highlight group is placed after the {@link #getSelectionGroup() selection group}
   * and shows highlight feedback.
   * @param value the highlight group property
   */
  @SerializationVisibility(SerializationVisibilityType.HIDDEN)
  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  public final void setHighlightGroup(ICanvasObjectGroup value) {
    if (highlightGroup != value) {
      ICanvasObjectGroup oldValue = highlightGroup;
      highlightGroup = value;
      onHighlightGroupChanged(oldValue, highlightGroup);
    }
  }

  /**
   * Gets the focus group property.
   * The focus group contains the focus indicator.
   * @return the focus group property
   */
  @SerializationVisibility(SerializationVisibilityType.HIDDEN)
  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  public final ICanvasObjectGroup getFocusGroup() {
    if (focusGroup == null) {
      focusGroup = createFocusGroup();
      // fire initial event
      onFocusGroupChanged(null, focusGroup);
    }
    return focusGroup;
  }

  /**
   * Sets the focus group property.
   * The focus group contains the focus indicator.
   * @param value the focus group property
   */
  @SerializationVisibility(SerializationVisibilityType.HIDDEN)
  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  public final void setFocusGroup(ICanvasObjectGroup value) {
    if (focusGroup != value) {
      ICanvasObjectGroup oldValue = focusGroup;
      focusGroup = value;
      onFocusGroupChanged(oldValue, focusGroup);
    }
  }

  /**
   * Adds an EventListener instance for the {@code FocusGroupChanged} events.
   * @param listener the event listener to add
   */
  protected final void addFocusGroupChangedListener(PropertyChangeListener listener) {
    this.focusGroupChanged = AbstractDelegate.combine(this.focusGroupChanged, PropertyChangeListener.Delegate.create(listener));
  }

  /**
   * Removes an EventListener instance for the {@code FocusGroupChanged} events.
   * @param listener the event listener to remove
   */
  protected final void removeFocusGroupChangedListener(PropertyChangeListener listener) {
    this.focusGroupChanged = AbstractDelegate.remove(this.focusGroupChanged, PropertyChangeListener.Delegate.create(listener));
  }

  /**
   * Fires a focus group changed event.
   * @param oldValue the old value
   * @param newValue the new value
   */
  protected void onFocusGroupChanged(ICanvasObjectGroup oldValue, ICanvasObjectGroup newValue) {
    if (this.focusGroupChanged != null) {
      this.focusGroupChanged.onEvent(this, new PropertyChangeEvent("FocusGroup"));
    }
  }

  /**
   * Adds an EventListener instance for the {@code HighlightGroupChanged} events.
   * @param listener the event listener to add
   */
  protected final void addHighlightGroupChangedListener(EventHandler listener) {
    this.highlightGroupChanged = AbstractDelegate.combine(this.highlightGroupChanged, EventHandler.Delegate.create(listener));
  }

  /**
   * Removes an EventListener instance for the {@code HighlightGroupChanged} events.
   * @param listener the event listener to remove
   */
  protected final void removeHighlightGroupChangedListener(EventHandler listener) {
    this.highlightGroupChanged = AbstractDelegate.remove(this.highlightGroupChanged, EventHandler.Delegate.create(listener));
  }

  /**
   * Fires a highlight group changed event.
   * @param oldValue the old value
   * @param newValue the new value
   */
  protected void onHighlightGroupChanged(ICanvasObjectGroup oldValue, ICanvasObjectGroup newValue) {
    if (this.highlightGroupChanged != null) {
      this.highlightGroupChanged.onEvent(this, EventArgs.EMPTY);
    }
  }

  /**
   * Creates a new {@link ICanvasObjectGroup ICanvasObjectGroup} instance
   * that acts as the {@link #getHighlightGroup() highlight group} of this.
   * @return a newly created <code>ICanvasObjectGroup</code>.
   */
  protected ICanvasObjectGroup createHighlightGroup() {
    ICanvasObjectGroup group = addGroup();
    // The groups are stacked from bottom to top as content, selection, focus, highlight, input
    // mode. Creating this group first forces the selection group, and through it the content
    // group, into existence so that the ordering call has a reference.
    group.after(getSelectionGroup());
    return group;
  }

  /**
   * Creates a new {@link ICanvasObjectGroup CanvasObjectGroup} instance
   * that acts as the {@link #getFocusGroup() focus group} of this.
   * @return a newly created <code>ICanvasObjectGroup</code>.
   */
  protected ICanvasObjectGroup createFocusGroup() {
    ICanvasObjectGroup group = addGroup();
    // Focus is placed just below highlight, which puts it between selection and highlight. Calling
    // getHighlightGroup here may create the highlight and selection groups first.
    group.before(getHighlightGroup());
    return group;
  }

  /**
   * Gets the selection group property.
   * The selection group usually is the child <code>ICanvasObjectGroup</code>
   * in charge of showing selection feedback.
   * @return the selection group property
   */
  @SerializationVisibility(SerializationVisibilityType.HIDDEN)
  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  public final ICanvasObjectGroup getSelectionGroup() {
    if (selectionGroup == null) {
      selectionGroup = createSelectionGroup();
      // fire initial event
      onSelectionGroupChanged(null, selectionGroup);
    }
    return selectionGroup;
  }

  /**
   * Sets the selection group property.
   * The selection group usually is the child <code>ICanvasObjectGroup</code>
   * in charge of showing selection feedback.
   * @param value the selection group property
   */
  @SerializationVisibility(SerializationVisibilityType.HIDDEN)
  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  public final void setSelectionGroup(ICanvasObjectGroup value) {
    if (selectionGroup != value) {
      ICanvasObjectGroup oldValue = selectionGroup;
      selectionGroup = value;
      onSelectionGroupChanged(oldValue, selectionGroup);
    }
  }

  /**
   * Adds an EventListener instance for the {@code SelectionGroupChanged} events.
   * @param listener the event listener to add
   */
  protected final void addSelectionGroupChangedListener(EventHandler listener) {
    this.selectionGroupChanged = AbstractDelegate.combine(this.selectionGroupChanged, EventHandler.Delegate.create(listener));
  }

  /**
   * Removes an EventListener instance for the {@code SelectionGroupChanged} events.
   * @param listener the event listener to remove
   */
  protected final void removeSelectionGroupChangedListener(EventHandler listener) {
    this.selectionGroupChanged = AbstractDelegate.remove(this.selectionGroupChanged, EventHandler.Delegate.create(listener));
  }

  /**
   * Fires a selection group changed event.
   * @param oldValue the old value
   * @param newValue the new value
   */
  protected void onSelectionGroupChanged(ICanvasObjectGroup oldValue, ICanvasObjectGroup newValue) {
    if (selectionGroupChanged != null) {
      selectionGroupChanged.onEvent(this, EventArgs.EMPTY);
    }
  }

  /**
   * Creates a new {@link ICanvasObjectGroup ICanvasObjectGroup} instance
   * that acts as the {@link #getSelectionGroup() selection group} of this.
   * @return a newly created <code>ICanvasObjectGroup</code>.
   */
  protected ICanvasObjectGroup createSelectionGroup() {
    ICanvasObjectGroup group = addGroup();
    // Selection feedback is drawn above the graph items. Fetching the content group here creates
    // it on demand.
    group.after(getContentGroup());
    return group;
  }

  /**
   * Gets an ICanvasGroupProvider&lt;T&gt; that returns the
   * {@link #getSelectionGroup() selection group} of the control it is asked for.
   * @return a ICanvasGroupProvider&lt;T&gt; for the {@link #getSelectionGroup() selection group}.
   */
  public <T> ICanvasGroupProvider<T> getSelectionGroupProvider() {
    return new SelectionGroupProvider<T>();
  }

  /**
   * Gets an ICanvasGroupProvider&lt;T&gt; that returns the
   * {@link #getHighlightGroup() highlight group} of the control it is asked for.
   * @return a ICanvasGroupProvider&lt;T&gt; for the {@link #getHighlightGroup() highlight group}.
   */
  public <T> ICanvasGroupProvider<T> getHighlightGroupProvider() {
    return new HighlightGroupProvider<T>();
  }

  /**
   * Gets an ICanvasGroupProvider&lt;T&gt; that returns the
   * {@link #getFocusGroup() focus group} of the control it is asked for.
   * @return a ICanvasGroupProvider&lt;T&gt; for the {@link #getFocusGroup() focus group}.
   */
  public <T> ICanvasGroupProvider<T> getFocusGroupProvider() {
    return new FocusGroupProvider<T>();
  }

  /**
   * Gets the input mode group property.
   * The input mode group usually is the child <code>ICanvasObjectGroup</code> of <code>CanvasControl</code>
   * in charge of showing input mode feedback.
   * @return the input mode group property
   */
  @SerializationVisibility(SerializationVisibilityType.HIDDEN)
  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  public final ICanvasObjectGroup getInputModeGroup() {
    if (inputModeGroup == null) {
      inputModeGroup = createInputModeGroup();
      // fire initial event
      onInputModeGroupChanged(null, inputModeGroup);
    }
    return inputModeGroup;
  }

  /**
   * Sets the input mode group property.
   * The input mode group usually is the child <code>ICanvasObjectGroup</code> of <code>CanvasControl</code>
   * in charge of showing input mode feedback.
   * @param value the input mode group property
   */
  @SerializationVisibility(SerializationVisibilityType.HIDDEN)
  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  public final void setInputModeGroup(ICanvasObjectGroup value) {
    if (inputModeGroup != value) {
      ICanvasObjectGroup oldValue = inputModeGroup;
      inputModeGroup = value;
      onInputModeGroupChanged(oldValue, inputModeGroup);
    }
  }

  /**
   * Adds an EventListener instance for the {@code InputModeGroupChanged} events.
   * @param listener the event listener to add
   */
  protected final void addInputModeGroupChangedListener(EventHandler listener) {
    this.inputModeGroupChanged = AbstractDelegate.combine(this.inputModeGroupChanged, EventHandler.Delegate.create(listener));
  }

  /**
   * Removes an EventListener instance for the {@code InputModeGroupChanged} events.
   * @param listener the event listener to remove
   */
  protected final void removeInputModeGroupChangedListener(EventHandler listener) {
    this.inputModeGroupChanged = AbstractDelegate.remove(this.inputModeGroupChanged, EventHandler.Delegate.create(listener));
  }

  /**
   * Fires a input mode group changed event.
   * @param oldValue the old value
   * @param newValue the new value
   */
  protected void onInputModeGroupChanged(ICanvasObjectGroup oldValue, ICanvasObjectGroup newValue) {
    if (this.inputModeGroupChanged != null) {
      this.inputModeGroupChanged.onEvent(this, EventArgs.EMPTY);
    }
  }

  /**
   * Creates a new {@link ICanvasObjectGroup ICanvasObjectGroup} instance
   * that acts as the {@link #getInputModeGroup() input mode group} of this.
   * @return a newly created <code>ICanvasObjectGroup</code>.
   */
  protected ICanvasObjectGroup createInputModeGroup() {
    ICanvasObjectGroup group = addGroup();
    // Input mode feedback goes on top of highlight feedback, which makes it the topmost of these
    // groups.
    group.after(getHighlightGroup());
    return group;
  }

  /**
   * Gets an ICanvasGroupProvider&lt;T&gt; that returns the
   * {@link #getInputModeGroup() input mode group} of the control it is asked for.
   * @return a ICanvasGroupProvider&lt;T&gt; for the {@link #getInputModeGroup() input mode group}.
   */
  public final <T> ICanvasGroupProvider<T> getInputModeGroupProvider() {
    return new InputModeGroupProvider<T>();
  }

  /**
   * Gets the background group property.
   * The background group usually is the child <code>ICanvasObjectGroup</code> of <code>CanvasControl</code>
   * that is located at bottom of all other child groups.
   * It is dedicated for objects like for example background displays that need always to appear
   * on bottom.
   * @return the background group property
   */
  @SerializationVisibility(SerializationVisibilityType.HIDDEN)
  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  public final ICanvasObjectGroup getBackgroundGroup() {
    if (backgroundGroup == null) {
      backgroundGroup = createBackgroundGroup();
      // fire initial event
      onBackgroundGroupChanged(null, backgroundGroup);
    }
    return backgroundGroup;
  }

  /**
   * Sets the background group property.
   * The background group usually is the child <code>ICanvasObjectGroup</code> of <code>CanvasControl</code>
   * that is located at bottom of all other child groups.
   * It is dedicated for objects like for example background displays that need always to appear
   * on bottom.
   * @param value the background group property
   */
  @SerializationVisibility(SerializationVisibilityType.HIDDEN)
  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  public final void setBackgroundGroup(ICanvasObjectGroup value) {
    if (backgroundGroup != value) {
      ICanvasObjectGroup oldValue = backgroundGroup;
      backgroundGroup = value;
      onBackgroundGroupChanged(oldValue, backgroundGroup);
    }
  }

  /**
   * Adds an EventListener instance for the {@code BackgroundGroupChanged} events.
   * @param listener the event listener to add
   */
  protected final void addBackgroundGroupChangedListener(EventHandler listener) {
    this.backgroundGroupChanged = AbstractDelegate.combine(this.backgroundGroupChanged, EventHandler.Delegate.create(listener));
  }

  /**
   * Removes an EventListener instance for the {@code BackgroundGroupChanged} events.
   * @param listener the event listener to remove
   */
  protected final void removeBackgroundGroupChangedListener(EventHandler listener) {
    this.backgroundGroupChanged = AbstractDelegate.remove(this.backgroundGroupChanged, EventHandler.Delegate.create(listener));
  }

  /**
   * Fires a background group changed event.
   * @param oldValue the old value
   * @param newValue the new value
   */
  protected void onBackgroundGroupChanged(ICanvasObjectGroup oldValue, ICanvasObjectGroup newValue) {
    if (this.backgroundGroupChanged != null) {
      this.backgroundGroupChanged.onEvent(this, EventArgs.EMPTY);
    }
  }

  /**
   * Creates a new {@link ICanvasObjectGroup ICanvasObjectGroup} instance
   * that acts as the {@link #getBackgroundGroup() background group} of this.
   * @return a newly created <code>ICanvasObjectGroup</code>.
   */
  protected ICanvasObjectGroup createBackgroundGroup() {
    ICanvasObjectGroup group = addGroup();
    // The background group is moved below every group that exists at this point. Groups added
    // later are not placed under it by this call.
    group.toBack();
    return group;
  }

  /**
   * Gets an ICanvasGroupProvider&lt;T&gt; that returns the
   * {@link #getBackgroundGroup() background group} of the control it is asked for.
   * @return a ICanvasGroupProvider&lt;T&gt; for the {@link #getBackgroundGroup() background group}.
   */
  public final <T> ICanvasGroupProvider<T> getBackgroundGroupProvider() {
    return new BackgroundGroupProvider<T>();
  }

  /**
   * The {@link com.syvoto.yfiles.graph.IGraph graph} to display.
   * @return the graph property of this instance
   */
  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  public ObjectProperty<IGraph> graphProperty() {
    return graphProperty;
  }

  /**
   * Gets the displayed graph.
   * If no graph is set, one is created by {@link #createGraph()}.
   * @return the graph
   * @see #getGraphModelManager() getGraphModelManager
   */
  @SerializationVisibility(SerializationVisibilityType.HIDDEN)
  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  public final IGraph getGraph() {
    // A null graph is replaced lazily by a new one. Setting it fires the graph listener, so
    // onGraphChanged runs from inside this getter.
    if (graphProperty.get() == null) {
      // A created graph is stored through the property so that the change listener wires it up.
      graphProperty.set(createGraph());
    }
    return graphProperty.get();
  }

  /**
   * Sets the graph to display.
   * @param value the graph
   * @throws NullPointerException if <code>null</code> is passed as argument.
   */
  @SerializationVisibility(SerializationVisibilityType.HIDDEN)
  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  public final void setGraph(IGraph value) {
    // Null is rejected here, even though onGraphChanged also handles a null new value. That null
    // branch can still run if graphProperty is set directly.
    if (value == null) {
      throw new NullPointerException();
    }
    // Setting the same instance again is skipped, which means no change event is fired for it.
    if (graphProperty.get() != value) {
      graphProperty.set(value);
    }
  }

  /**
   * Called after the {@link #graphProperty() graph property} has changed.
   * Sets the new graph at the {@link #getGraphModelManager() graph model manager}, moves the
   * displays invalidated and item removed listeners from the old graph to the new one, updates the
   * {@link #getSelectionInstallationManager() selection installation manager} and the
   * {@link #getSelection() selection}, and invalidates this control.
   * @param oldValue the one before change
   * @param newValue the new graph instance
   */
  protected void onGraphChanged(IGraph oldValue, IGraph newValue) {
    // hand the new graph to the graph model manager
    getGraphModelManager().setGraph(newValue);
    if (oldValue != null) {
      // Removal builds a new delegate with the same control and method id. Removal therefore
      // relies on AbstractDelegate matching delegates by that pair rather than by instance.
      oldValue.removeDisplaysInvalidatedListener(createDisplaysInvalidatedHandler(this, displaysInvalidatedHandlerId));
      oldValue.getCollectionModel().removeItemRemovedListener(createItemRemovedHandler(this, itemRemovedHandlerId));

      // if the old item was in there, better get rid of it
      if (getCurrentItem() != null && oldValue.contains(getCurrentItem())) {
        setCurrentItem(null);
      }
    }
    if (newValue != null) {
      // update the selection installation manager
      getSelectionInstallationManager().setModel(newValue.getCollectionModel());

      // listen to invalidated displays and removed items of the new graph
      newValue.addDisplaysInvalidatedListener(createDisplaysInvalidatedHandler(this, displaysInvalidatedHandlerId));
      newValue.getCollectionModel().addItemRemovedListener(createItemRemovedHandler(this, itemRemovedHandlerId));
    } else {
      getSelectionInstallationManager().setModel(null);
    }
    // Only the default GraphSelection type is re-pointed at the new graph. A custom
    // IGraphSelection keeps whatever graph it was built for.
    if (getSelection() instanceof GraphSelection) {
      ((GraphSelection) getSelection()).setGraph(newValue);
    }
    // The control is repainted because the displayed items have been swapped wholesale.
    invalidate();
  }

  /**
   * Creates a DisplaysInvalidated delegate for given definition.
   * @param control the control that handles the event
   * @param methodId the unique id of the DisplaysInvalidated handler
   * @return the DisplaysInvalidated delegate
   */
  static EventHandler.Delegate createDisplaysInvalidatedHandler(final GraphControl control, final MethodId methodId) {
    //noinspection unchecked
    return new EventHandler.Delegate(control, methodId, new EventHandler() {
      public void onEvent(Object Object, EventArgs args) {
        // The id is checked so that the delegate can only ever route to onDisplaysInvalidated.
        if (methodId == displaysInvalidatedHandlerId) {
          control.onDisplaysInvalidated(Object, args);
        } else {
          throw new IllegalArgumentException();
        }
      }
    });
  }

  /**
   * Creates an ItemRemoved delegate for given definition.
   * @param control the control that handles the event
   * @param methodId the unique id of the ItemRemoved handler
   * @return the ItemRemoved delegate
   */
  static ItemEventHandler.Delegate<IModelItem> createItemRemovedHandler(final GraphControl control, final MethodId methodId) {
    //noinspection unchecked
    return new ItemEventHandler.Delegate<IModelItem>(control, methodId, new ItemEventHandler<IModelItem>() {
      public void handle(Object Object, ItemEventArgs<IModelItem> args) {
        if (methodId == itemRemovedHandlerId) {
          control.onItemRemoved(Object, args);
        } else {
          throw new IllegalArgumentException();
        }
      }
    });
  }

  private final void onItemRemoved(final Object sender,
                                    final ItemEventArgs<IModelItem> eventArgs)
  {
    // The current item is cleared when it is removed from the graph, so focus never refers to a
    // removed item.
    if (eventArgs.getItem() == getCurrentItem()) {
      setCurrentItem(null);
    }
  }

  /**
   * Any change in how the items are drawn triggers a repaint of the whole control.
   */
  private final void onDisplaysInvalidated(Object sender, EventArgs eventArgs) {
    invalidate();
  }

  /**
   * Creates a new {@link com.syvoto.yfiles.graph.DefaultGraph DefaultGraph} instance that will initially be used as {@link #getGraph() graph}
   * of this.
   * @return a newly created <code>DefaultGraph</code> instance.
   */
  protected IGraph createGraph() {
    return new DefaultGraph();
  }



  /*
   * SELECTION
   */

  /**
   * Gets the current item property.
   * The current item is the item that has the focus.
   * @return the current item property
   */
  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  public ObjectProperty<IModelItem> currentItemProperty() {
    return currentItemProperty;
  }

  /**
   * The selection model property.
   * A non-<code>null</code> implementation of the {@link com.syvoto.yfiles.model.ISelectionModel ISelectionModel} interface.
   * @return the selection model property
   * @see #getSelection()
   * @see #setSelection(com.syvoto.yfiles.graph.IGraphSelection IGraphSelection)
   */
  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  public ObjectProperty<IGraphSelection> selectionProperty() {
    return selectionProperty;
  }

  /**
   * A non-<code>null</code> implementation of the {@link com.syvoto.yfiles.model.ISelectionModel ISelectionModel} interface.
   * @return the selection property
   * @see #selectionProperty()
   * @see #setSelection(com.syvoto.yfiles.graph.IGraphSelection IGraphSelection)
   */
  @SerializationVisibility(SerializationVisibilityType.HIDDEN)
  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  public final IGraphSelection getSelection() {
    // The selection is created lazily like the graph. createSelection calls getGraph, so a graph
    // is created first if none is set yet.
    if (selectionProperty.get() == null) {
      selectionProperty.set(createSelection());
    }
    return selectionProperty.get();
  }

  /**
   * Sets the generic, non-<code>null</code> implementation of the {@link com.syvoto.yfiles.model.ISelectionModel ISelectionModel} interface.
   * @param value the selection property
   * @see #getSelection() getSelection
   */
  @SerializationVisibility(SerializationVisibilityType.HIDDEN)
  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  public final void setSelection(IGraphSelection value) {
    if (selectionProperty.get() != value) {
      selectionProperty.set(value);
    }
  }

  /**
   * Notification method that will be called once the {@link #selectionProperty() selection property} has been changed.
   * This method will set up the {@link #getSelectionInstallationManager() selection installation manager} accordingly,
   * if it has already been created.
   * @param oldValue the old selection model instance
   * @param newValue the new selection model instance
   */
  protected void onSelectionChanged(IGraphSelection oldValue, IGraphSelection newValue) {
    // The field is checked instead of calling the getter. Otherwise a selection change could
    // create the installation manager too early.
    if (selectionInstallationManager != null) {
      getSelectionInstallationManager().setSelectionModel(newValue);
    }
  }

  /**
   * Creates a new selection model instance, to be set as {@link #getSelection() selection} of <code>this</code>.
   * @return a newly created, non-<code>null</code> <code>IGraphSelection</code> instance.
   */
  protected IGraphSelection createSelection() {
    return new GraphSelection(getGraph());
  }



  /*
   * FIT GRAPH
   */

  private static final void fitGraphBoundsExecuted(final Object sender, final ExecutedRoutedEventArgs eventArgs) {
    GraphControl owner = sender instanceof GraphControl ? (GraphControl) sender : null;
    if (owner != null) {
      // The insets are cloned so that later changes to the command parameter do not affect the
      // fit.
      if (eventArgs.getParameter() instanceof InsetsD) {
        owner.fitGraphBounds(((InsetsD) eventArgs.getParameter()).clone());
      } else if (eventArgs.getParameter() instanceof Number) {
        // A numeric parameter becomes uniform insets, parsed with the invariant locale so that it
        // does not depend on the user's locale.
        owner.fitGraphBounds(new InsetsD(NumberExtensions.toDouble((Number) eventArgs.getParameter(),
            NumberFormat.getInstance(LocaleHelper.getInvariantLocale()))));
      } else {
        owner.fitGraphBounds();
      }
      eventArgs.setHandled(true);
    }
  }

  /**
   * Performs a fit graph bounds operation with insets of 1.
   */
  public void fitGraphBounds() {
    // The content rectangle is recomputed from the content group with 1 unit of margin before
    // fitting.
    updateContentRect(new InsetsD(1), getContentGroup());
    fitContent();
  }

  /**
   * Performs a fit graph bounds operation with the given insets.
   * @param insets the insets
   */
  public void fitGraphBounds(InsetsD insets) {
    updateContentRect(insets, getContentGroup());
    fitContent();
  }



  /*
   * Graph ML Export / Import
   */

  /**
   * Writes the graph as GraphML to the supplied stream.
   * @param stream The output stream.
   * @exception IOException if any I/O exception occurs while writing to the stream.
   */
  public void exportToGraphML(OutputStream stream) throws IOException {
    getGraphMLIOHandler().write(getGraph(), stream);
  }

  /**
   * Gets the IO handler to read to and write from. The default implementation looks first
   * for a handler in this object's lookup, if that fails in the graph's lookup.
   * If both fail, a new handler is created.
   * @return the GraphMLIOHandler to be used.
   * @see com.syvoto.yfiles.graph.Dependencies#getGraphMLIOHandlerFactory()
   */
  protected GraphMLIOHandler getGraphMLIOHandler() {
    // The handler is looked up on the control first, then on the graph, and otherwise a fresh
    // handler comes from the factory.
    GraphMLIOHandler ioHandler = lookup(GraphMLIOHandler.class);
    if (ioHandler == null) {
      //see if the graph contains a serializer
      ioHandler = getGraph().lookup(GraphMLIOHandler.class);
    }
    if (ioHandler == null) {
      // A fresh handler is created on each call that finds none in a lookup, so nothing is cached.
      ioHandler = Dependencies.getInstance().getGraphMLIOHandlerFactory().createGraphMLIOHandler();
    }
    return ioHandler;
  }

  /**
   * Writes the graph as GraphML to the supplied file descriptor.
   * @param fileName The path and name of the file to write to.
   * @exception IOException if any I/O exception occurs while writing to the file.
   */
  public void exportToGraphML(String fileName) throws IOException {
    getGraphMLIOHandler().write(getGraph(), fileName);
  }

  /**
   * Writes the graph as GraphML to the supplied stream.
   * @param w The writer to write to.
   * @exception IOException if any I/O exception occurs while writing to the stream.
   */
  public void exportToGraphML(Writer w) throws IOException {
    getGraphMLIOHandler().write(getGraph(), w);
  }

  /**
   * Reads the graph from a GraphML file.
   * This clears the graph first if it contains elements.
   * @param file The file to read from.
   * @exception IOException if any I/O exception occurs while reading from the stream.
   */
  public void importFromGraphML(File file) throws IOException {
    // Only the File overload clears the graph, so the other import overloads merge into the
    // existing graph.
    GraphExtensions.clear(getGraph());
    getGraphMLIOHandler().read(getGraph(), file.getAbsolutePath());
    // The view is fitted and the undo history is dropped after loading, so undo cannot step back
    // past the load.
    fitGraphBounds();

    // discard the undo history
    UndoEngine ue = getUndoEngine();
    // A graph without an undo engine in its lookup just skips the clearing.
    if (ue != null) {
      ue.clear();
    }
  }

  /**
   * Reads the graph from an input stream containing GraphML.
   * The graph is not cleared before reading.
   * @param stream The stream to read from.
   * @exception IOException if any I/O exception occurs while reading from the stream.
   */
  public void importFromGraphML(InputStream stream) throws IOException {
    getGraphMLIOHandler().read(getGraph(), stream);

    fitGraphBounds();

    // discard the undo history
    UndoEngine ue = getUndoEngine();
    if (ue != null) {
      ue.clear();
    }
  }

  /**
   * Reads the graph from a GraphML file.
   * The graph is not cleared before reading.
   * @param fileName The path and name of the file to read from.
   * @exception IOException if any I/O exception occurs while reading from the stream.
   */
  public void importFromGraphML(String fileName) throws IOException {
    getGraphMLIOHandler().read(getGraph(), fileName);

    fitGraphBounds();

    // discard the undo history
    UndoEngine ue = getUndoEngine();
    if (ue != null) {
      ue.clear();
    }
  }

  /**
   * Reads the graph from a reader containing GraphML.
   * The graph is not cleared before reading.
   * @param r The reader to read from.
   * @exception IOException if any I/O exception occurs while reading from the stream.
   */
  public void importFromGraphML(Reader r) throws IOException {

    getGraphMLIOHandler().read(getGraph(), r);

    fitGraphBounds();

    // discard the undo history
    UndoEngine ue = getUndoEngine();
    if (ue != null) {
      ue.clear();
    }
  }

  /*
   * End of Graph ML Import / Export
   */



  /**
   * Holds a value indicating whether file operations are enabled.
   *
   * If file operations are enabled then the
   * {@link ApplicationCommands#OPEN_COMMAND ApplicationCommands.OPEN_COMMAND},
   * {@link ApplicationCommands#SAVE_COMMAND ApplicationCommands.SAVE_COMMAND} and
   * {@link ApplicationCommands#SAVE_AS_COMMAND ApplicationCommands.SAVE_AS_COMMAND}
   * commands will be enabled.
   * <p/>
   * The default value is false.
   * @return the file operations enabled property
   * @see ApplicationCommands#OPEN_COMMAND ApplicationCommands.OPEN_COMMAND
   * @see ApplicationCommands#SAVE_COMMAND ApplicationCommands.SAVE_COMMAND
   * @see ApplicationCommands#SAVE_AS_COMMAND ApplicationCommands.SAVE_AS_COMMAND
   */
  @DefaultValue(booleanValue = false, valueType = DefaultValue.ValueType.BOOLEAN_TYPE)
  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  public final boolean isFileOperationsEnabled() {
    return fileOperationsEnabled;
  }

  /**
   * Sets the file operations enabled property.
   * @param value the file operations enabled property
   * @see #isFileOperationsEnabled() isFileOperationsEnabled
   */
  @DefaultValue(booleanValue = false, valueType = DefaultValue.ValueType.BOOLEAN_TYPE)
  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  public final void setFileOperationsEnabled(boolean value) {
    fileOperationsEnabled = value;
  }



  /*
   * Undo/Redo
   */

  /**
   * Holds a value indicating whether undo/ redo is enabled.
   * If undo/ redo is enabled then the
   * {@link ApplicationCommands#UNDO_COMMAND ApplicationCommands.UNDO_COMMAND} and
   * {@link ApplicationCommands#REDO_COMMAND ApplicationCommands.REDO_COMMAND} commands
   * will be available.
   * <p/>
   * The default value is <code>true</code>.
   * @return the undo / redo enabled property
   * @see ApplicationCommands#UNDO_COMMAND ApplicationCommands.UNDO_COMMAND
   * @see ApplicationCommands#REDO_COMMAND ApplicationCommands.REDO_COMMAND
   * @see GraphControl#canUndo() canUndo
   * @see GraphControl#getUndoEngine() getUndoEngine
   */
  @DefaultValue(booleanValue = true, valueType = DefaultValue.ValueType.BOOLEAN_TYPE)
  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  public final boolean isUndoabilityEnabled() {
    return undoabilityEnabled;
  }

  /**
   * Sets the undo / redo enabled property.
   * @param enabled the undo / redo enabled property
   * @see #isUndoabilityEnabled() isUndoabilityEnabled
   */
  @DefaultValue(booleanValue = true, valueType = DefaultValue.ValueType.BOOLEAN_TYPE)
  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  public final void setUndoabilityEnabled(boolean enabled) {
    // Commands are re-queried only on a real change, so that the undo and redo buttons update.
    if (undoabilityEnabled != enabled) {
      undoabilityEnabled = enabled;
      // requery the command states
      CommandManager.invalidateRequerySuggested();
    }
  }

  /**
   * Gets the undo engine from the lookup of the {@link #getGraph() graph}.
   * @return the UndoEngine associated with the graph, or <code>null</code>
   */
  public UndoEngine getUndoEngine() {
    // The engine comes from the graph lookup, so replacing the graph also replaces the undo
    // history in use.
    return getGraph().lookup(UndoEngine.class);
  }

  /**
   * Determines whether an undo operation is possible.
   * @return <code>true</code> if there is an undo engine that can undo
   */
  public boolean canUndo() {
    UndoEngine ue = getUndoEngine();
    return ue != null && ue.canUndo();
  }

  /**
   * Determines whether a redo operation is possible.
   * @return <code>true</code> if there is an undo engine that can redo
   */
  public boolean canRedo() {
    UndoEngine ue = getUndoEngine();
    return ue != null && ue.canRedo();
  }

  /**
   * Performs an undo operation if possible.
   */
  public void undo() {
    UndoEngine ue = getUndoEngine();
    // Undo and redo do nothing quietly when no engine exists or it has nothing to do.
    if (ue != null && ue.canUndo()) {
      ue.undo();
    }
  }

  /**
   * Performs a redo operation if possible.
   */
  public void redo() {
    UndoEngine ue = getUndoEngine();
    if (ue != null && ue.canRedo()) {
      ue.redo();
    }
  }

  /*
   * End of Undo / Redo
   */



  /**
   * Holds a value specifying whether the clipboard commands are enabled.
   * If clipboard support is enabled, then commands {@code ApplicationCommands.CUT}, {@code ApplicationCommands.COPY}
   * and {@code ApplicationCommands.PASTE} will operate on the graph's clipboard.
   * <p/>
   * The default value is <code>true</code>.
   * @return the clipboard enabled property
   * @see ApplicationCommands#CUT_COMMAND ApplicationCommands.CUT_COMMAND
   * @see ApplicationCommands#COPY_COMMAND ApplicationCommands.COPY_COMMAND
   * @see ApplicationCommands#PASTE_COMMAND ApplicationCommands.PASTE_COMMAND
   */
  @DefaultValue(booleanValue = true, valueType = DefaultValue.ValueType.BOOLEAN_TYPE)
  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  public final boolean isClipboardEnabled() {
    return clipboardEnabled;
  }

  /**
   * Sets the clipboard enabled property.
   * @param value the clipboard enabled property
   * @see #isClipboardEnabled() isClipboardEnabled
   */
  @DefaultValue(booleanValue = true, valueType = DefaultValue.ValueType.BOOLEAN_TYPE)
  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  public final void setClipboardEnabled(boolean value) {
    clipboardEnabled = value;
  }

  /**
   * The clipboard for copy, cut, and paste operation.
   * If no clipboard is set, one is created by {@link #createGraphClipboard()}.
   * @return the clipboard property
   * @see #setClipboard(com.syvoto.yfiles.graph.GraphClipboard GraphClipboard)
   * @see #getGraph() getGraph
   */
  @SerializationVisibility(SerializationVisibilityType.HIDDEN)
  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  public final GraphClipboard getClipboard() {
    // The clipboard is created lazily on first use. A null passed to setClipboard makes the next
    // getter call create a new one.
    if (clipboard == null) {
      clipboard = createGraphClipboard();
    }
    return clipboard;
  }

  /**
   * Sets the clipboard property.
   * @param value the clipboard property
   * @see #getClipboard() getClipboard
   */
  @SerializationVisibility(SerializationVisibilityType.HIDDEN)
  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  public final void setClipboard(GraphClipboard value) {
    clipboard = value;
  }

  /*
   * CLIPBOARD COMMANDS BEGIN
   */

  /**
   * Cuts the current selection to the clipboard.
   * The cut elements can be pasted by {@link #paste()}.
   */
  public void cut() {
    // The cut, copy and paste methods use the bindings built in the constructor, with their own
    // context, not the control's input mode context.
    clipboardCommandBindings.cut();
  }

  /**
   * Copies the current selection to the internal clipboard.
   * The copied elements can be pasted by {@link #paste()}.
   */
  public void copy() {
    clipboardCommandBindings.copy();
  }

  /**
   * Pastes the current clipboard content into the graph.<br/>
   * If the current selection is not empty when paste is called, then it will be cleared before the paste.
   */
  public void paste() {
    // The selection is cleared before pasting, because selectPasted only adds items to it.
    getSelection().clear();
    clipboardCommandBindings.paste();
  }

  /*
   * CLIPBOARD COMMANDS END
   */

  /**
   * Creates the clipboard that handles copy, cut and paste.
   * This implementation simply returns a new {@link com.syvoto.yfiles.graph.GraphClipboard GraphClipboard} instance
   * @return An object to handle copy/cut/paste.
   * @see #getClipboard() getClipboard
   * @see #setClipboard(com.syvoto.yfiles.graph.GraphClipboard GraphClipboard)
   */
  protected GraphClipboard createGraphClipboard() {
    return new GraphClipboard();
  }



  private static final void zoomToCurrentItemExecuted(final Object sender,
                                                      final ExecutedRoutedEventArgs eventArgs)
  {
    final GraphControl owner = sender instanceof GraphControl ? (GraphControl) sender : null;
    if (owner != null && owner.getCurrentItem() != null) {
      // The handled flag follows the animation result. An item without bounds leaves the command
      // unhandled so other bindings can still act on it.
      eventArgs.setHandled(animateToLookupBounds(owner, owner.getCurrentItem()));
    }
  }

  private static final void canExecuteNavigation(final Object sender,
                                            final CanExecuteRoutedEventArgs eventArgs)
  {
    GraphControl owner = sender instanceof GraphControl ? (GraphControl) sender : null;
    // Zoom to current item is available only while navigation commands are enabled. It is still
    // left unhandled if there is no current item.
    if (owner != null && owner.isNavigationCommandsEnabled()) {
      eventArgs.setExecutable(true);
      eventArgs.setHandled(true);
      return;
    }
    eventArgs.setHandled(false);
  }

  /**
  * Generic method to animate to the bounds provided by an items lookup.
  * @param canvas the canvas to act upon
  * @param item the item to animate to
  * @return <code>true</code> if animation started successfully, <code>false</code> otherwise
  */
  private static boolean animateToLookupBounds(CanvasControl canvas, ILookup item)
  {
    //noinspection unchecked
    IBoundsProvider adaptable = item.lookup(IBoundsProvider.class);
    // Items whose lookup offers no bounds provider are left alone. The method then returns false,
    // which leaves the zoom command unhandled.
    if (adaptable != null) {
      RectD bounds = adaptable.getBounds(canvas.getCanvasContext());

      // The item's size is compared with the control's size in view pixels. Example: a 800x200
      // item in a 400x400 view needs zoom min(400/800, 400/200) = 0.5.
      SizeD contentSize = bounds.getSize();
      SizeD size = SizeD.fromSize(canvas.getSize());
      // Zoom stays at 1 whenever the item fits. This method only zooms out to fit an item and
      // never zooms in on a small one.
      double zoom = 1.0d;
      // adjust the zoom so we can see the whole item
      if (size.width < contentSize.width || size.height < contentSize.height) {
        // we have to zoom out,
        // try to determine how much
        zoom = Math.min(size.width / contentSize.width, size.height / contentSize.height);
      }
      // The scroll target is the top-left view point in world units, chosen so the item's center
      // lands at the view center. Half the view size is divided by the zoom because view pixels
      // cover 1/zoom world units. Example: an item at x=100, width 40, view width 400 and zoom 1
      // gives 100 + 20 - 200 = -80.
      canvas.animateScrollTo(new PointD(bounds.x + (bounds.width / 2.0d) - (size.width / 2.0d / zoom),
                                        bounds.y + (bounds.height / 2.0d) - (size.height / 2.0d / zoom)),
                              zoom);

      return true;
    }
    return false;
  }

  /**
   * Event arguments that hold a pair of values.
   */
  static final class ValuePair<T> implements EventArgs {

    private T first;
    private T second;

    public T getFirst() {
      return first;
    }

    public void setFirst(T first) {
      this.first = first;
    }

    public T getSecond() {
      return second;
    }

    public void setSecond(T second) {
      this.second = second;
    }
  }

  private static class BackgroundGroupProvider<T> implements ICanvasGroupProvider<T> {
    public final ICanvasObjectGroup getCanvasObjectGroup(CanvasControl canvasControl, T item) {
      // Each provider casts the control, so these providers only work with GraphControl instances.
      return ((GraphControl) canvasControl).getBackgroundGroup();
    }
  }

  private static class InputModeGroupProvider<T> implements ICanvasGroupProvider<T> {
    public final ICanvasObjectGroup getCanvasObjectGroup(CanvasControl canvasControl, T item) {
      return ((GraphControl) canvasControl).getInputModeGroup();
    }
  }

  private static class FocusGroupProvider<T> implements ICanvasGroupProvider<T> {
    public final ICanvasObjectGroup getCanvasObjectGroup(CanvasControl canvasControl, T item) {
      return ((GraphControl) canvasControl).getFocusGroup();
    }
  }

  private static class HighlightGroupProvider<T> implements ICanvasGroupProvider<T> {
    public final ICanvasObjectGroup getCanvasObjectGroup(CanvasControl canvasControl, T item) {
      return ((GraphControl) canvasControl).getHighlightGroup();
    }
  }

  private static class SelectionGroupProvider<T> implements ICanvasGroupProvider<T> {
    public final ICanvasObjectGroup getCanvasObjectGroup(CanvasControl canvasControl, T item) {
      return ((GraphControl) canvasControl).getSelectionGroup();
    }
  }

  private static class ContentGroupProvider<T> implements ICanvasGroupProvider<T> {
    public final ICanvasObjectGroup getCanvasObjectGroup(CanvasControl canvasControl, T item) {
      return ((GraphControl) canvasControl).getContentGroup();
    }
  }

  private static class InputModeContextImpl implements IInputModeContext {
    private final GraphControl graphControl;

    public InputModeContextImpl(GraphControl graphControl) {
      this.graphControl = graphControl;
    }

    public final CanvasControl getCanvasControl() {
      return graphControl;
    }

    /**
     * This context has no parent input mode because it serves the clipboard bindings and not an
     * input mode tree.
     */
    public final IInputMode getParentInputMode() {
      return null;
    }

    public final <TLookup> TLookup lookup(Class<TLookup> type) {
      if (type == GraphClipboard.class) {
        // Only these three types resolve in this context. Every other lookup returns null and
        // there is no parent fallback.
        return (TLookup) graphControl.getClipboard();
      }
      if (type == IGraph.class) {
        return (TLookup) graphControl.getGraph();
      }
      if (type == IGraphSelection.class) {
        return (TLookup) graphControl.getSelection();
      }
      return null;
    }
  }

  /**
   * Custom GraphClipboardCommandBindings for GraphControl.
   * Pasted items are added to the selection without clearing it first.
   */
  private static class ClipboardCommandBindingsImpl extends GraphClipboardCommandBindings {
    private final GraphControl graphControl;

    public ClipboardCommandBindingsImpl(GraphControl graphControl) {
      this.graphControl = graphControl;
    }

    @Override
    protected void selectPasted(IModelItem item) {
      // just select it, do not clear!, clearing is done at GraphControl.paste()
      graphControl.getSelection().setSelected(item, true);
    }
  }

  /*
   *
   * LOOKUP LINK IMPLEMENTATION
   *
   */

  /**
   * Provides the graph, the graph model manager, the installation managers, the selection and,
   * if the clipboard is enabled, the clipboard of the control.
   * @see LookupChain
   */
  private static class ManagerLookupLink extends AbstractContextLookupChainLink {
    private final GraphControl graphControl;

    public ManagerLookupLink(GraphControl graphControl) {
      this.graphControl = graphControl;
    }

    @Override
    public Object lookup(Object lookupContext, Class aType) {
      if (aType == IGraph.class) {
        return graphControl.getGraph();
      } else if (aType == GraphModelManager.class) {
        return graphControl.getGraphModelManager();
      } else if (aType == SelectionInstallationManager.class) {
        return graphControl.getSelectionInstallationManager();
      } else if (aType == HighlightInstallationManager.class) {
        return graphControl.getHighlightInstallationManager();
      } else if (aType == FocusInstallationManager.class) {
        return graphControl.getFocusInstallationManager();
      } else if (aType == IGraphSelection.class) {
        return graphControl.getSelection();
      } else if (aType == ISelectionModel.class) {
        // The selection is returned as an ISelectionModel only if it implements that interface,
        // and null is returned otherwise.
        IGraphSelection sel = graphControl.getSelection();
        return sel instanceof ISelectionModel<?> ? (ISelectionModel<?>) sel : null;
      } else if (aType == GraphClipboard.class && graphControl.isClipboardEnabled()) {
        return graphControl.getClipboard();
      }
      return super.lookup(lookupContext, aType);
    }
  }

  /**
   * Provides the hit test enumerators of the graph model manager, the highlight installation manager,
   * the graph, the selection and the undo engine to the input mode context.
   * @see LookupChain
   */
  private static class HitTestLookupLink extends AbstractContextLookupChainLink {

    private final GraphControl graphControl;

    public HitTestLookupLink(GraphControl graphControl) {
      this.graphControl = graphControl;
    }

    @Override
    public Object lookup(Object context, Class type) {
      // Hit test enumerators are fetched from the graph model manager each time, so they always
      // reflect the current manager.
      if (type == IHitTestEnumerator.class) {
        return graphControl.getGraphModelManager().getHitTestEnumerator();
      } else if (type == INodeHitTestEnumerator.class) {
        return graphControl.getGraphModelManager().createHitTestEnumerator(INode.class);
      } else if (type == IEdgeHitTestEnumerator.class) {
        return graphControl.getGraphModelManager().createHitTestEnumerator(IEdge.class);
      } else if (type == IBendHitTestEnumerator.class) {
        return graphControl.getGraphModelManager().createHitTestEnumerator(IBend.class);
      } else if (type == ILabelHitTestEnumerator.class) {
        return graphControl.getGraphModelManager().createHitTestEnumerator(ILabel.class);
      } else if (type == IPortHitTestEnumerator.class) {
        return graphControl.getGraphModelManager().createHitTestEnumerator(IPort.class);
      } else if (type == ILabeledItemHitTestEnumerator.class) {
        return graphControl.getGraphModelManager().createHitTestEnumerator(ILabeledItem.class);
      } else if (type == HighlightInstallationManager.class) {
        return graphControl.getHighlightInstallationManager();
      } else if (type == IGraph.class) {
        return graphControl.getGraph();
      } else if (type == IGraphSelection.class) {
        IGraphSelection sel = graphControl.getSelection();
        return sel instanceof IGraphSelection ? sel : null;
      } else if (type == UndoEngine.class) {
        return graphControl.getUndoEngine();
      }
      return super.lookup(context, type);
    }

  }
}
