package com.syvoto.yfiles.view;

import com.syvoto.yfiles.geometry.InsetsD;
import com.syvoto.yfiles.geometry.PointD;
import com.syvoto.yfiles.geometry.RectD;
import com.syvoto.yfiles.geometry.SizeD;
import com.syvoto.yfiles.graph.AbstractContextLookupChainLink;
import com.syvoto.yfiles.graph.BendEventArgs;
import com.syvoto.yfiles.graph.DefaultGraph;
import com.syvoto.yfiles.graph.EdgeEventArgs;
import com.syvoto.yfiles.graph.GraphClipboard;
import com.syvoto.yfiles.graph.GraphExtensions;
import com.syvoto.yfiles.graph.IBend;
import com.syvoto.yfiles.graph.IEdge;
import com.syvoto.yfiles.graph.IGraph;
import com.syvoto.yfiles.graph.ILabel;
import com.syvoto.yfiles.graph.ILabelOwner;
import com.syvoto.yfiles.graph.ILookup;
import com.syvoto.yfiles.graph.IModelItem;
import com.syvoto.yfiles.graph.INode;
import com.syvoto.yfiles.graph.IPort;
import com.syvoto.yfiles.graph.LabelEventArgs;
import com.syvoto.yfiles.graph.LayoutUtilities;
import com.syvoto.yfiles.graph.LookupChain;
import com.syvoto.yfiles.graph.LookupExtensions;
import com.syvoto.yfiles.graph.NodeEventArgs;
import com.syvoto.yfiles.graph.PortEventArgs;
import com.syvoto.yfiles.graph.UndoEngine;
import com.syvoto.yfiles.graphml.DefaultValue;
import com.syvoto.yfiles.graphml.GraphMLIOHandler;
import com.syvoto.yfiles.layout.ILayoutAlgorithm;
import com.syvoto.yfiles.layout.LayoutData;
import com.syvoto.yfiles.layout.LayoutEventArgs;
import com.syvoto.yfiles.utils.ExceptionHelper;
import com.syvoto.yfiles.utils.IEnumerable;
import com.syvoto.yfiles.utils.IEventArgs;
import com.syvoto.yfiles.utils.IEventHandler;
import com.syvoto.yfiles.utils.IObservableCollection;
import com.syvoto.yfiles.utils.ItemEventArgs;
import com.syvoto.yfiles.utils.LocaleHelper;
import com.syvoto.yfiles.utils.MethodId;
import com.syvoto.yfiles.utils.NumberExtensions;
import com.syvoto.yfiles.utils.Obfuscation;
import com.syvoto.yfiles.view.input.CanExecuteRoutedEventArgs;
import com.syvoto.yfiles.view.input.CommandManager;
import com.syvoto.yfiles.view.input.ExecutedRoutedEventArgs;
import com.syvoto.yfiles.view.input.IBendHitTester;
import com.syvoto.yfiles.view.input.ICommand;
import com.syvoto.yfiles.view.input.IEdgeHitTester;
import com.syvoto.yfiles.view.input.IHitTester;
import com.syvoto.yfiles.view.input.IInputModeContext;
import com.syvoto.yfiles.view.input.ILabelHitTester;
import com.syvoto.yfiles.view.input.ILabelOwnerHitTester;
import com.syvoto.yfiles.view.input.INodeHitTester;
import com.syvoto.yfiles.view.input.IPortHitTester;
import com.syvoto.yfiles.view.input.WaitInputMode;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.io.Writer;
import java.net.URI;
import java.net.URL;
import java.nio.charset.Charset;
import java.time.Duration;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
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

/**
 * The {@link GraphControl} is a view component that displays an {@link IGraph} and
 * handles the navigation and GraphML file commands for it.
 */
@Obfuscation(stripAfterObfuscation = false, exclude = true, applyToMembers = false)
public class GraphControl extends CanvasControl {
  private FileChooser openFileChooser;
  private File currentFile;
  private FileChooser saveFileChooser;
  private GraphMLIOHandler graphMLIOHandler;

  /**
   * Creates a new instance of the GraphControl.
   */
  public GraphControl() {
    super();
    getInputModeContextLookupChain().add(new InputModeLookupLink(this));

    // make the control extend to the maximum available size by default in order fill the complete visible area
    setMaxSize(Double.MAX_VALUE, Double.MAX_VALUE);
    focusedProperty().addListener(new ChangeListener<Boolean>() {
      @Override
      public void changed(ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue) {
        if (newValue) {
          onFocusGained(IEventArgs.EMPTY);
        } else {
          onFocusLost(IEventArgs.EMPTY);
        }
      }
    });

    currentItemProperty().addListener(new ChangeListener<IModelItem>() {
      @Override
      public void changed(ObservableValue<? extends IModelItem> observableValue,
                          IModelItem iModelItem,
                          IModelItem iModelItem1) {
        onCurrentItemChanged(iModelItem, iModelItem1);
      }
    });

    graphProperty().addListener(new ChangeListener<IGraph>() {
      @Override
      public void changed(ObservableValue<? extends IGraph> observableValue, IGraph iModelItem, IGraph iModelItem1) {
        onGraphChanged(iModelItem, iModelItem1);
      }
    });

    selectionProperty().addListener(new ChangeListener<IGraphSelection>() {
      @Override
      public void changed(ObservableValue<? extends IGraphSelection> observableValue,
                          IGraphSelection oldSelection,
                          IGraphSelection newSelection) {
        onSelectionChanged(oldSelection, newSelection);
      }
    });

    selectionIndicatorManagerProperty()
        .addListener(new ChangeListener<SelectionIndicatorManager<IModelItem>>() {
          @Override
          public void changed(ObservableValue<? extends SelectionIndicatorManager<IModelItem>> value,
                              SelectionIndicatorManager<IModelItem> oldValue,
                              SelectionIndicatorManager<IModelItem> newValue) {
            onSelectionIndicatorManagerChanged(oldValue, newValue);
          }
        });

    focusIndicatorManagerProperty()
        .addListener(new ChangeListener<FocusIndicatorManager<IModelItem>>() {
          @Override
          public void changed(ObservableValue<? extends FocusIndicatorManager<IModelItem>> value,
                              FocusIndicatorManager<IModelItem> oldManager,
                              FocusIndicatorManager<IModelItem> newManager) {
            onFocusIndicatorManagerChanged(oldManager, newManager);
          }
        });

    graphModelManagerProperty().addListener(new ChangeListener<GraphModelManager>() {
      @Override
      public void changed(ObservableValue<? extends GraphModelManager> value,
                          GraphModelManager oldValue,
                          GraphModelManager newValue) {
        onGraphModelManagerChanged(oldValue, newValue);
      }
    });

    // The model link is added only when the base control offers a lookup chain.
    LookupChain chain = super.lookup(LookupChain.class);
    if (chain != null) {
      chain.add(new ModelLookupLink(this));
    }
    // create an empty graph
    setGraph(createGraph());

    getStyleClass().add("graph-control");

    // Add the default resources to the control.
    getProperties().putAll(GraphResources.getResources());
  }

  /**
   * Tells the {@link FocusIndicatorManager focus indicator manager} that this control lost the focus
   * and requests a requery of the commands.
   */
  private void onFocusLost(IEventArgs evt) {
    getFocusIndicatorManager().setFocused(false);
    ICommand.invalidateRequerySuggested();
  }

  /**
   * Tells the {@link FocusIndicatorManager focus indicator manager} that this control gained the focus
   * and requests a requery of the commands.
   */
  private void onFocusGained(IEventArgs evt) {
    getFocusIndicatorManager().setFocused(true);
    ICommand.invalidateRequerySuggested();
  }

  /**
   * Initializes all managers in use.
   */
  private void initializeManagers() {
    getGraph();
    getSelection();
    getGraphModelManager();
    getSelectionIndicatorManager();
    getHighlightIndicatorManager();
    getFocusIndicatorManager();
    getClipboard();
  }

  //region Current Item

  /**
   * Moves the {@link FocusIndicatorManager focus indicator} to the new current item.
   */
  /*package*/void onCurrentItemChanged(IModelItem oldValue, IModelItem newValue) {
    getFocusIndicatorManager().setFocusedItem(newValue);
  }

  private ObjectProperty<IModelItem> currentItem = new SimpleObjectProperty<IModelItem>(this, "currentItem");

  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  public final ObjectProperty<IModelItem> currentItemProperty() {
    return currentItem;
  }

  /**
   * Gets the current item, which is shown by the focus indicator.
   * @see ICommand#SET_CURRENT_ITEM
   */
  @Obfuscation(exclude = true, stripAfterObfuscation = false)
  public final IModelItem getCurrentItem() {
    return currentItem.get();
  }

  /**
   * Sets the current item.
   *
   * @see #currentItemProperty()
   */
  @Obfuscation(exclude = true, stripAfterObfuscation = false)
  public final void setCurrentItem(IModelItem value) {
    // This compares the property object with the value, which never match, so the set always runs;
    // the property itself fires only on a real change.
    if (currentItem != value) {
      currentItem.set(value);
    }
  }

  /**
   * Identifies the handler for {@link ICommand#SET_CURRENT_ITEM}, which takes an {@link IModelItem} as parameter.
   */
  static final MethodId setCurrentItemCommand = MethodId
      .create("com.syvoto.yfiles.view.GraphControl#OnSetCurrentItemCommandExecuted(java.lang.Object,com.syvoto.yfiles.view.input.ExecutedRoutedEventArgs)yWorks.Controls.Input.ExecutedRoutedEventArgs");

  private static void executeSetCurrentItem(Object sender, ExecutedRoutedEventArgs args) {
    GraphControl control = sender instanceof GraphControl ? (GraphControl)sender : null;
    if (control != null) {
      IModelItem modelItem = args.getParameter() instanceof IModelItem ? (IModelItem)args.getParameter() : null;
      if (modelItem != null) {
        control.setCurrentItem(modelItem);
        args.setHandled(true);
      }
    }
  }

  //endregion

  static IEventHandler.Delegate<ExecutedRoutedEventArgs> createExecutedDelegate(
      MethodId method) {
    return new IEventHandler.Delegate<ExecutedRoutedEventArgs>(null, method, new IEventHandler<ExecutedRoutedEventArgs>() {
      @Override
      public void onEvent(Object o, ExecutedRoutedEventArgs args) {
        // Dispatch compares method ids by identity, so each id must be the same static instance
        // used at registration; an unknown id throws.
        if (method == saveFileCommand) {
          executeSaveFileCommand(o, args);
          return;
        }
        if (method == openFileCommand) {
          executeOpenFileCommand(o, args);
          return;
        }
        if (method == zoomToCurrentItemCommand) {
          executeZoomToCurrentItem(o, args);
          return;
        }
        if (method == fitGraphBoundsCommand) {
          executeFitGraphBoundsCommand(o, args);
          return;
        }
        if (method == setCurrentItemCommand) {
          executeSetCurrentItem(o, args);
          return;
        }
        throw new IllegalArgumentException();
      }
    });
  }

  static IEventHandler.Delegate<CanExecuteRoutedEventArgs> createCanExecuteDelegate(
      MethodId method) {
    return new IEventHandler.Delegate<CanExecuteRoutedEventArgs>(null, method, new IEventHandler<CanExecuteRoutedEventArgs>() {
      @Override
      public void onEvent(Object o, CanExecuteRoutedEventArgs args) {
        // Only the two can-execute ids created in this class are dispatched; any other id throws
        // IllegalArgumentException.
        if (method == canExecuteFileCommand) {
          canExecuteFile(o, args);
          return;
        }
        if (method == canExecuteNavigationCommand) {
          canExecuteNavigation(o, args);
          return;
        }
        throw new IllegalArgumentException();
      }
    });
  }

  static final MethodId canExecuteFileCommand = MethodId
      .create("com.syvoto.yfiles.view.GraphControl#CanExecuteFileCommand(java.lang.Object,com.syvoto.yfiles.view.input.CanExecuteRoutedEventArgs)yWorks.Controls.Input.CanExecuteRoutedEventArgs");

  private static void canExecuteFile(Object sender, CanExecuteRoutedEventArgs args) {
    GraphControl control = sender instanceof GraphControl ? (GraphControl)sender : null;
    // When file IO is disabled or the sender is not a GraphControl, the query is left unhandled
    // with routing enabled, so a parent command target may still answer it.
    if (control != null && control.isFileIOEnabled()) {
      args.setExecutable(true);
      args.setHandled(true);
    } else {
      // enable delegation to parent command targets
      args.setContinuingRoutingEnabled(true);
      args.setHandled(false);
    }
  }

  //Open/Save

  static final MethodId openFileCommand = MethodId
      .create("com.syvoto.yfiles.view.GraphControl#StaticOpenFileCommandExecuted(java.lang.Object,com.syvoto.yfiles.view.input.ExecutedRoutedEventArgs)yWorks.Controls.Input.ExecutedRoutedEventArgs");

  private static void executeOpenFileCommand(Object sender, ExecutedRoutedEventArgs args) {
    GraphControl control = sender instanceof GraphControl ? (GraphControl)sender : null;
    if (control != null) {
      control.runOpenFile();
      args.setHandled(true);
    } else {
      args.setHandled(false);
    }
  }

  private void runOpenFile() {
    if (isFileIOEnabled()) {
      WaitInputMode waitInputMode = this.lookup(WaitInputMode.class);
      // Waiting is started only if no wait is in progress and the mode allows it, yet the finally
      // block always ends waiting whenever the mode exists.
      if (waitInputMode != null && !waitInputMode.isWaiting() && waitInputMode.canStartWaiting()) {
        waitInputMode.setWaiting(true);
      }

      // The finally block ends waiting even when openFile throws, so the wait state is not left
      // on.
      try {
        openFile();
      } finally {
        if (waitInputMode != null) {
          waitInputMode.setWaiting(false);
        }
      }
    }
  }

  static final MethodId saveFileCommand = MethodId
      .create("com.syvoto.yfiles.view.GraphControl#StaticSaveFileCommandExecuted(java.lang.Object,com.syvoto.yfiles.view.input.ExecutedRoutedEventArgs)yWorks.Controls.Input.ExecutedRoutedEventArgs");

  private static void executeSaveFileCommand(Object sender, ExecutedRoutedEventArgs args) {
    GraphControl control = sender instanceof GraphControl ? (GraphControl)sender : null;
    if (control != null) {
      control.executeSaveCommand(args);
      args.setHandled(true);
    } else {
      args.setHandled(false);
    }
  }

  private void executeSaveCommand(ExecutedRoutedEventArgs args) {
    if (isFileIOEnabled()) {
      WaitInputMode waitInputMode = this.lookup(WaitInputMode.class);
      if (waitInputMode != null && !waitInputMode.isWaiting() && waitInputMode.canStartWaiting()) {
        waitInputMode.setWaiting(true);
      }

      try {
        // OPEN is bound separately; SAVE and SAVE_AS share one handler, which picks the action
        // from the command. Any other command does nothing.
        if (args.getCommand() == ICommand.SAVE) {
          saveFile();
        } else if (args.getCommand() == ICommand.SAVE_AS) {
          saveFileAs();
        }
      } finally {
        if (waitInputMode != null) {
          waitInputMode.setWaiting(false);
        }
      }
    }
  }

  /**
   * Shows the 'open file' dialog and {@link #importFromGraphML(java.io.File) imports} the file.
   */
  protected void openFile() {
    // The chooser is created once and reused; a subclass returning null from the factory disables
    // the dialog, and the factory is then called again on the next open.
    if (openFileChooser == null) {
      openFileChooser = createOpenFileDialog();
    }

    if (openFileChooser != null) {
      // The dialog starts in the folder of the last opened or saved file.
      if (currentFile != null) {
        openFileChooser.setInitialDirectory(currentFile.getParentFile());
      }
      File selectedFile = openFileChooser.showOpenDialog(this.getScene() != null && this.getScene().getWindow() != null ? this.getScene().getWindow() : null);
      if (selectedFile != null) {
        try {
          importFromGraphML(selectedFile);
          // currentFile is updated only after a successful import, so a failed import keeps the
          // previous save target.
          currentFile = selectedFile;
        } catch (IOException e) {
          showErrorDialog(GraphResources.getString("OpenFileFailed.Message"),
                     GraphResources.getString("OpenFileFailed.Caption"), e);
        }
      }
    }
  }

  /*package*/ void showErrorDialog(final String message, String caption, Exception exception) {
    // The dialog is modal to the owning window when the control is in a shown scene, and modal to
    // the whole application otherwise.
    final Stage messageDialog = new Stage();
    if (getScene() != null && getScene().getWindow() != null) {
      messageDialog.initModality(Modality.WINDOW_MODAL);
      messageDialog.initOwner(this.getScene().getWindow());
    } else {
      messageDialog.initModality(Modality.APPLICATION_MODAL);
    }
    messageDialog.setTitle(caption);

    VBox box = new VBox(10);
    Button okButton = new Button("OK");
    // close the window
    okButton.setOnAction(new EventHandler<ActionEvent>() {
      @Override
      public void handle(ActionEvent actionEvent) {
        messageDialog.hide();
      }
    });

    Label messageLabel = new Label(message);
    Label stackTraceLabel = new Label("Details:");
    TextArea textArea = new TextArea();
    StackPane root = new StackPane();
    StackPane stackTraceRoot = new StackPane();

    root.setPrefHeight(150);
    root.setPrefWidth(200);

    StackPane.setAlignment(okButton, Pos.BOTTOM_RIGHT);
    StackPane.setAlignment(stackTraceLabel, Pos.TOP_LEFT);
    StackPane.setMargin(okButton, new Insets(0,15,15,0));
    StackPane.setMargin(textArea, new Insets(25,15,15,15));
    StackPane.setMargin(stackTraceLabel, new Insets(0,0,0,15));

    root.getChildren().addAll(messageLabel, okButton);
    stackTraceRoot.getChildren().addAll(stackTraceLabel, textArea);
    textArea.setMinHeight(100);

    // build the text for the stack trace
    textArea.setText(exception.toString() + "\nStackTrace:");
    // The text holds the exception, its stack trace, and then each cause in turn with its own
    // trace, until getCause returns null.
    for (StackTraceElement element : exception.getStackTrace()) {
      textArea.setText(textArea.getText() + "\nat " + element.toString());
    }
    // display all inner exceptions
    Throwable innerException = exception.getCause();
    while (innerException != null) {
      textArea.setText(textArea.getText() + "\n\nCaused by: " + innerException);
      for (StackTraceElement element : innerException.getStackTrace()) {
        textArea.setText(textArea.getText() + "\nat " + element.toString());
      }
      innerException = innerException.getCause();
    }

    box.getChildren().addAll(root, stackTraceRoot);

    Scene dialogScene = new Scene(box);
    messageDialog.setScene(dialogScene);
    messageDialog.show();

  }

  /**
   * {@link #exportToGraphML(String) Exports} the graph to the current file, if there is one;
   * otherwise, or if that fails, {@link #saveFileAs() asks for a file}.
   */
  protected void saveFile() {
    // A failed export to the current file shows an error and then falls through to the save-as
    // dialog, as does the case with no current file.
    try {
      if (currentFile != null) {
        exportToGraphML(currentFile.getPath());
        return;
      }
    } catch (Exception ex) {
      showErrorDialog(GraphResources.getString("SaveFileFailed.Message") + ": " + ex.getMessage(),
                     GraphResources.getString("SaveFileFailed.Caption"), ex);
    }
    saveFileAs();
  }

  /**
   * Shows the 'save file' dialog and {@link #exportToGraphML(String) exports} the graph to the selected file.
   */
  protected void saveFileAs() {
    try {
      if (saveFileChooser == null) {
        saveFileChooser = createSaveFileDialog();
      }
      if (saveFileChooser != null) {
        if (currentFile != null) {
          saveFileChooser.setInitialDirectory(currentFile.getParentFile());
        }
        File selectedFile = saveFileChooser.showSaveDialog(this.getScene() != null && this.getScene().getWindow() != null ? this.getScene().getWindow() : null);
        if (selectedFile != null) {
          String filename = selectedFile.getPath();
          // The extension check ignores case, so "a.GraphML" is kept and "a" becomes "a.graphml".
          if (!filename.toLowerCase().endsWith(graphmlExtension)) {
            filename += graphmlExtension;
          }

          exportToGraphML(filename);
          // currentFile is set only after the export succeeds, and holds the path with the
          // appended extension.
          currentFile = new File(filename);
        }
      }
    } catch (Exception ex) {
      showErrorDialog(GraphResources.getString("SaveFileFailed.Message") + ": " + ex.getMessage(),
                     GraphResources.getString("SaveFileFailed.Caption"), ex);
    }
  }

  private static final String graphmlExtension = ".graphml";

  /**
   * Called when the 'open file' dialog is to be displayed. The default implementation
   * creates a localized dialog for GraphML files.
   */
  protected FileChooser createOpenFileDialog() {
    FileChooser dialog = new FileChooser();
    addExtensionFilters(dialog, GraphResources.getString("GraphControl.OpenFileDialog.Filter"));
    dialog.setTitle(GraphResources.getString("GraphControl.OpenFileDialog.Title"));
    return dialog;
  }

  /**
   * Called when the 'save file' dialog is to be displayed. The default implementation
   * creates a localized dialog for GraphML files.
   */
  protected FileChooser createSaveFileDialog() {
    FileChooser dialog = new FileChooser();
    addExtensionFilters(dialog, GraphResources.getString("GraphControl.SaveFileDialog.Filter"));
    dialog.setTitle(GraphResources.getString("GraphControl.SaveFileDialog.Title"));
    return dialog;
  }

  // the resource holds pairs of description and extension pattern, separated by '|'
  private void addExtensionFilters(FileChooser chooser, String resource) {
    ObservableList<FileChooser.ExtensionFilter> extensionFilters = chooser.getExtensionFilters();
    // The resource alternates description and pattern, like "Desc|*.graphml"; an odd count of
    // parts makes the final i + 1 index out of bounds.
    String[] fileFilters = resource.split("\\|");
    for (int i = 0; i < fileFilters.length; i += 2) {
      String name = fileFilters[i];
      String extension = fileFilters[i + 1];
      extensionFilters.add(new FileChooser.ExtensionFilter(name, extension));
    }
  }

  //region Indicator Managers

  //Selection

  /*package*/ void onSelectionIndicatorManagerChanged(SelectionIndicatorManager<IModelItem> oldManager, SelectionIndicatorManager<IModelItem> newManager) {
    // cleanup old manager
    if (oldManager != null) {
      // The old manager's model is cleared before the collection is disposed; only collections of
      // type GraphItemCollection are disposed here.
      final IObservableCollection model = oldManager.getModel();
      GraphItemCollection graphItemCollection = (model instanceof GraphItemCollection ? (GraphItemCollection)model : null);
      oldManager.setModel(null);
      if (graphItemCollection != null) {
        graphItemCollection.dispose();
      }
      oldManager.setSelectionModel(null);
    }
    // initialize new manager
    if (newManager != null) {
      // The raw property values are read here, not the lazy getters, so the new manager is not
      // given a model or selection that does not exist yet.
      if (graph.get() != null) {
        newManager.setModel(new GraphItemCollection(getGraph()));
      }
      if (selection.get() != null) {
        newManager.setSelectionModel(getSelection());
      }
    }
  }

  protected SelectionIndicatorManager<IModelItem> createSelectionIndicatorManager() {
    return new SelectionIndicatorManager<IModelItem>(this, new GraphItemCollection(getGraph()), getSelection());
  }

  private ObjectProperty<SelectionIndicatorManager<IModelItem>> selectionIndicatorManager = new SimpleObjectProperty<SelectionIndicatorManager<IModelItem>>(this, "selectionIndicatorManager", null);

  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  public final ObjectProperty<SelectionIndicatorManager<IModelItem>> selectionIndicatorManagerProperty() {
    return selectionIndicatorManager;
  }

  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  public final SelectionIndicatorManager<IModelItem> getSelectionIndicatorManager() {
    //force graph initialization
    this.getGraph();
    if (selectionIndicatorManager.get() == null) {
      selectionIndicatorManager.set(createSelectionIndicatorManager());
    }
    return selectionIndicatorManager.get();
  }

  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  public final void setSelectionIndicatorManager(SelectionIndicatorManager<IModelItem> selectionIndicatorManager) {
    this.selectionIndicatorManager.set(selectionIndicatorManager);
  }

  //endregion

  //Highlight

  private ObjectProperty<HighlightIndicatorManager<IModelItem>> highlightIndicatorManager = new SimpleObjectProperty<HighlightIndicatorManager<IModelItem>>(this, "highlightIndicatorManager", null);

  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  public final ObjectProperty<HighlightIndicatorManager<IModelItem>> highlightIndicatorManagerProperty() {
    return highlightIndicatorManager;
  }

  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  public final HighlightIndicatorManager<IModelItem> getHighlightIndicatorManager() {
    if (highlightIndicatorManager.get() == null) {
      highlightIndicatorManager.set(createHighlightIndicatorManager());
    }
    return highlightIndicatorManager.get();
  }

  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  public final void setHighlightIndicatorManager(HighlightIndicatorManager<IModelItem> highlightIndicatorManager) {
    // Unlike the selection indicator manager, the highlight and focus managers reject null, since
    // other code calls them without a null check.
    if (highlightIndicatorManager == null) {
      throw ExceptionHelper.createArgumentNullException();
    }
    this.highlightIndicatorManager.set(highlightIndicatorManager);
  }

  protected HighlightIndicatorManager<IModelItem> createHighlightIndicatorManager() {
    // The highlight manager starts without a selection model.
    return new HighlightIndicatorManager<IModelItem>(this, (ISelectionModel<IModelItem>)null);
  }

  //Focus

  private ObjectProperty<FocusIndicatorManager<IModelItem>> focusIndicatorManager = new SimpleObjectProperty<FocusIndicatorManager<IModelItem>>(this, "focusIndicatorManager", null);

  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  public final ObjectProperty<FocusIndicatorManager<IModelItem>> focusIndicatorManagerProperty() {
    return focusIndicatorManager;
  }

  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  public final FocusIndicatorManager<IModelItem> getFocusIndicatorManager() {
    if (focusIndicatorManager.get() == null) {
      focusIndicatorManager.set(createFocusIndicatorManager());
    }
    return focusIndicatorManager.get();
  }

  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  public final void setFocusIndicatorManager(FocusIndicatorManager<IModelItem> focusIndicatorManager) {
    if (focusIndicatorManager == null) {
      throw ExceptionHelper.createArgumentNullException();
    }
    this.focusIndicatorManager.set(focusIndicatorManager);
  }

  /**
   * Tells the new {@link FocusIndicatorManager focus indicator manager} whether this control is focused.
   */
  /*package*/ void onFocusIndicatorManagerChanged(FocusIndicatorManager<IModelItem> oldValue, FocusIndicatorManager<IModelItem> newValue) {
    if (newValue != null) {
      // A replacement focus manager takes the control's present focus state, because the focus
      // listener reports only changes.
      newValue.setFocused(isFocused());
    }
  }

  protected FocusIndicatorManager<IModelItem> createFocusIndicatorManager() {
    return new FocusIndicatorManager<IModelItem>(this);
  }

  //region GraphModel

  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  public final ObjectProperty<GraphModelManager> graphModelManagerProperty() {
    return graphModelManager;
  }

  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  public final GraphModelManager getGraphModelManager() {
    if (graphModelManager.get() == null) {
      graphModelManager.set(createGraphModelManager());
    }
    return graphModelManager.get();
  }

  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  public final void setGraphModelManager(GraphModelManager graphModelManager) {
    this.graphModelManager.set(graphModelManager);
  }

  private ObjectProperty<GraphModelManager> graphModelManager = new SimpleObjectProperty<GraphModelManager>(this, "graphModelManagerChangedEvent", null);

  void onGraphModelManagerChanged(GraphModelManager oldValue, GraphModelManager newValue) {
    // The old manager is detached from the graph before the new one attaches to it.
    if (oldValue != null) {
      oldValue.setGraph(null);
    }
    if (newValue != null) {
      newValue.setGraph(getGraph());
    }
  }

  protected GraphModelManager createGraphModelManager() {
    GraphModelManager result = new GraphModelManager(this, getContentGroup());
    // These getters are called so the group objects are created now, in this order, under the
    // content group.
    result.getEdgeGroup();
    result.getNodeGroup();
    result.getPortGroup();
    result.getEdgeLabelGroup();
    result.getNodeLabelGroup();
    return result;
  }

  //endregion

  //region Graph

  /**
   * Creates a new, empty graph.
   */
  protected IGraph createGraph() {
    return new DefaultGraph();
  }

  private ObjectProperty<IGraph> graph = new SimpleObjectProperty<IGraph>(this, "graph");

  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  public final ObjectProperty<IGraph> graphProperty() {
    return graph;
  }

  /**
   * Returns the current graph.
   */
  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  public final IGraph getGraph() {
    // The getter lazily creates a graph, so it never returns null; setGraph rejects null.
    if (graph.get() == null) {
      graph.set(createGraph());
    }
    return graph.get();
  }

  /**
   * Sets the graph.
   *
   * @param graph the graph to be displayed
   */
  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  public final void setGraph(IGraph graph) {
    if (graph == null) {
      throw ExceptionHelper.createArgumentNullException();
    }
    // Setting the same graph again fires no change, so listeners are not registered twice.
    if (this.graph.get() != graph) {
      this.graph.set(graph);
    }
  }

  void onGraphChanged(IGraph oldValue, IGraph newValue) {
    updateGraph(oldValue, newValue);
  }

  private void updateGraph(IGraph oldValue, IGraph newValue) {
    // The model manager switches to the new graph before the old graph's listeners are removed and
    // the selection is updated.
    getGraphModelManager().setGraph(newValue);
    if (oldValue != null) {
      // Removal relies on the delegates created here matching the ones added earlier for the same
      // owner and method id, since a new delegate instance is built for each call.
      oldValue.removeDisplaysInvalidatedListener(createDisplaysInvalidatedHandler(this, displaysInvalidatedMethod));
      oldValue.removeNodeRemovedListener(createNodeRemovedHandler(this, nodeRemovedMethod));
      oldValue.removeEdgeRemovedListener(createEdgeRemovedHandler(this, edgeRemovedMethod));
      oldValue.removePortRemovedListener(createPortRemovedHandler(this, portRemovedMethod));
      oldValue.removeLabelRemovedListener(createLabelRemovedHandler(this, labelRemovedMethod));
      oldValue.removeBendRemovedListener(createBendRemovedHandler(this, bendRemovedMethod));
      // The current item is cleared only when it belonged to the old graph, so an item from
      // another source survives a graph switch.
      if (getCurrentItem() != null) {
        if (oldValue.contains(getCurrentItem())) {
          setCurrentItem(null);
        }
      }
    }

    // cleanup old model of the selection indicator manager
    final IObservableCollection oldModel = getSelectionIndicatorManager().getModel();
    GraphItemCollection coll = (oldModel instanceof GraphItemCollection ? (GraphItemCollection)oldModel : null);
    getSelectionIndicatorManager().setModel(null);
    if (coll != null) {
      coll.dispose();
    }

    if (newValue != null) {
      getSelectionIndicatorManager().setModel(new GraphItemCollection(newValue));
      newValue.addDisplaysInvalidatedListener(createDisplaysInvalidatedHandler(this, displaysInvalidatedMethod));
      newValue.addNodeRemovedListener(createNodeRemovedHandler(this, nodeRemovedMethod));
      newValue.addEdgeRemovedListener(createEdgeRemovedHandler(this, edgeRemovedMethod));
      newValue.addPortRemovedListener(createPortRemovedHandler(this, portRemovedMethod));
      newValue.addLabelRemovedListener(createLabelRemovedHandler(this, labelRemovedMethod));
      newValue.addBendRemovedListener(createBendRemovedHandler(this, bendRemovedMethod));
    }

    // The selection may be a GraphSelection directly or expose one through lookup; either way it
    // is retargeted to the new graph, and other selection types are left untouched.
    IGraphSelection selection = this.getSelection();
    GraphSelection graphSelection = selection instanceof GraphSelection ? (GraphSelection)selection : null;
    if (graphSelection == null && selection instanceof ILookup) {
      graphSelection = LookupExtensions.lookup(GraphSelection.class, (ILookup)selection);
    }
    if (graphSelection != null) {
      graphSelection.setGraph(newValue);
    }

    // A repaint is requested even when newValue is null, so the view reflects the removed graph.
    invalidate();
  }


  static final MethodId displaysInvalidatedMethod = MethodId
      .create("com.syvoto.yfiles.view.GraphControl#graphDisplayInvalidated(java.lang.Object,com.syvoto.yfiles.utils.IEventArgs)System.EventArgs");


  static IEventHandler.Delegate<IEventArgs> createDisplaysInvalidatedHandler(final GraphControl owner, final MethodId eventMethod) {
    return new IEventHandler.Delegate<IEventArgs>(owner, eventMethod, new IEventHandler<IEventArgs>() {
      @Override
      public void onEvent(Object object, IEventArgs evt) {
        if (eventMethod == displaysInvalidatedMethod) {
          owner.onDisplaysInvalidated(object, evt);
          return;
        }
        throw new IllegalArgumentException();
      }
    });
  }

  static final MethodId nodeRemovedMethod = MethodId
      .create("com.syvoto.yfiles.view.GraphControl#OnGraphItemRemoved(java.lang.Object,com.syvoto.yfiles.utils.ItemEventArgs)yWorks.Graph.NodeEventArgs");

  static IEventHandler.Delegate<NodeEventArgs> createNodeRemovedHandler(final GraphControl owner, final MethodId eventMethod) {
    return new IEventHandler.Delegate<NodeEventArgs>(owner, eventMethod, new IEventHandler<NodeEventArgs>() {
      @Override
      public void onEvent(Object object, NodeEventArgs evt) {
        if (eventMethod == nodeRemovedMethod) {
          owner.onItemRemoved(object, evt);
          return;
        }
        throw new IllegalArgumentException();
      }
    });
  }

  static final MethodId edgeRemovedMethod = MethodId
      .create("com.syvoto.yfiles.view.GraphControl#OnGraphItemRemoved(java.lang.Object,com.syvoto.yfiles.utils.ItemEventArgs)yWorks.Graph.EdgeEventArgs");

  static IEventHandler.Delegate<EdgeEventArgs> createEdgeRemovedHandler(final GraphControl owner, final MethodId eventMethod) {
    return new IEventHandler.Delegate<EdgeEventArgs>(owner, eventMethod, new IEventHandler<EdgeEventArgs>() {
      @Override
      public void onEvent(Object object, EdgeEventArgs evt) {
        if (eventMethod == edgeRemovedMethod) {
          owner.onItemRemoved(object, evt);
          return;
        }
        throw new IllegalArgumentException();
      }
    });
  }

  static final MethodId portRemovedMethod = MethodId
      .create("com.syvoto.yfiles.view.GraphControl#OnGraphItemRemoved(java.lang.Object,com.syvoto.yfiles.utils.ItemEventArgs)yWorks.Graph.PortEventArgs");

  static IEventHandler.Delegate<PortEventArgs> createPortRemovedHandler(final GraphControl owner, final MethodId eventMethod) {
    return new IEventHandler.Delegate<PortEventArgs>(owner, eventMethod, new IEventHandler<PortEventArgs>() {
      @Override
      public void onEvent(Object object, PortEventArgs evt) {
        if (eventMethod == portRemovedMethod) {
          owner.onItemRemoved(object, evt);
          return;
        }
        throw new IllegalArgumentException();
      }
    });
  }

  static final MethodId labelRemovedMethod = MethodId
      .create("com.syvoto.yfiles.view.GraphControl#OnGraphItemRemoved(java.lang.Object,com.syvoto.yfiles.utils.ItemEventArgs)yWorks.Graph.LabelEventArgs");

  static IEventHandler.Delegate<LabelEventArgs> createLabelRemovedHandler(final GraphControl owner, final MethodId eventMethod) {
    return new IEventHandler.Delegate<LabelEventArgs>(owner, eventMethod, new IEventHandler<LabelEventArgs>() {
      @Override
      public void onEvent(Object object, LabelEventArgs evt) {
        if (eventMethod == labelRemovedMethod) {
          owner.onItemRemoved(object, evt);
          return;
        }
        throw new IllegalArgumentException();
      }
    });
  }

  static final MethodId bendRemovedMethod = MethodId
      .create("com.syvoto.yfiles.view.GraphControl#OnGraphItemRemoved(java.lang.Object,com.syvoto.yfiles.utils.ItemEventArgs)yWorks.Graph.BendEventArgs");

  static IEventHandler.Delegate<BendEventArgs> createBendRemovedHandler(final GraphControl owner, final MethodId eventMethod) {
    return new IEventHandler.Delegate<BendEventArgs>(owner, eventMethod, new IEventHandler<BendEventArgs>() {
      @Override
      public void onEvent(Object object, BendEventArgs evt) {
        if (eventMethod == bendRemovedMethod) {
          owner.onItemRemoved(object, evt);
          return;
        }
        throw new IllegalArgumentException();
      }
    });
  }

  /**
   * Clears the {@link #getCurrentItem() current item} if it was removed and removes the highlight
   * of the removed item from the {@link #getHighlightIndicatorManager() highlight manager}.
   */
  private <T extends IModelItem> void onItemRemoved(Object sender, ItemEventArgs<T> evt) {
    if (evt.getItem() == getCurrentItem()) {
      setCurrentItem(null);
    }
    // A removed item is deselected in the highlight model so the highlight manager holds no stale
    // item.
    if (getHighlightIndicatorManager().getSelectionModel().isSelected(evt.getItem())) {
      getHighlightIndicatorManager().getSelectionModel().setSelected(evt.getItem(), false);
    }
  }

  private void onDisplaysInvalidated(Object sender, IEventArgs evt) {
    invalidate();
  }

  /**
   * Updates the content rectangle to the bounds of the content group and fits the content
   * into the visible area of this GraphControl, using the default insets.
   */
  public final void fitGraphBounds() {
    fitGraphBounds(null);
  }

  /**
   * Updates the content rectangle to the bounds of the content group with the given insets and
   * fits the content into the visible area of this GraphControl.
   * <p>
   *   If <code>insets</code> parameter is <code>null</code>
   *   then the default insets of 1 are used.
   * </p>
   */
  public void fitGraphBounds(InsetsD insets) {
    if (insets == null) {
      // Example: null gives insets of 1 on all four sides around the content bounds.
      insets = new InsetsD(1);
    }
    // The content rectangle is recomputed from the content group before fitting, so fitContent
    // sees the current bounds.
    updateContentRect(insets, getContentGroup());
    fitContent();
  }


  //region GraphML I/O

  public final GraphMLIOHandler getGraphMLIOHandler() {

    if (graphMLIOHandler != null) {
      return graphMLIOHandler;
    }
    // The handler is created on first use and kept; the setter rejects null.
    return graphMLIOHandler = new GraphMLIOHandler();
  }

  public final void setGraphMLIOHandler(GraphMLIOHandler graphMLIOHandler) {
    if (graphMLIOHandler == null) {
      throw ExceptionHelper.createArgumentNullException("value");
    }
    this.graphMLIOHandler = graphMLIOHandler;
  }

  /*package*/ final GraphMLIOHandler graphMLIO() {
    return getGraphMLIOHandler();
  }

  /**
   * Writes the graph of this control as a GraphML document to the given stream.
   *
   * @param stream the output stream to write the GraphML document to.
   */
  public void exportToGraphML(OutputStream stream)
      throws IOException {
    graphMLIO().write(getGraph(), stream, (Charset)null);
  }

  /**
   * Exports the contents of this control as a GraphML file.
   *
   * @param filename the file to create with graphml contents.
   */
  public void exportToGraphML(String filename)
      throws IOException {
    graphMLIO().write(getGraph(), filename);
  }

  /**
   * Writes the graph of this control as a GraphML document to the given writer.
   *
   * @param writer the writer where the GraphML document is written to.
   */
  public void exportToGraphML(Writer writer)
      throws IOException {
    graphMLIO().write(getGraph(), writer);
  }

  /**
   * Imports the contents of a GraphML file into the graph of this control.
   *
   * @param file File to read graphml contents from.
   */
  public void importFromGraphML(File file)
      throws IOException {
    readGraphML(file.getAbsolutePath());
  }

  /**
   * Imports the contents of a GraphML file into the graph of this control.
   *
   * @param filename Filename of file to read graphml contents from.
   */
  public void importFromGraphML(String filename)
      throws IOException {
    readGraphML(filename);
  }

  /**
   * Imports the content of the specified <code>url</code> into the graph.
   *
   * @param url The {@link URL} that points to a graph that should be imported into
   * the {@link #getGraph() current graph} of this instance.
   * @throws IOException if the reading process fails.
   */
  public void importFromGraphML(URL url) throws IOException {
    graphMLIO().read(getGraph(), url);
    resetAfterImport();
  }

  /**
   * Imports the content of the specified <code>inputStream</code> into the graph. Optionally
   * a <code>baseURI</code> can be specified that will be used to resolve relative paths.
   *
   * @param inputStream The {@link InputStream} that provides the graph to import.
   * @param baseURI An optional URI used to resolve relative paths that might be referred to in the graph.
   * @throws IOException if the reading process fails.
   */
  public void importFromGraphML(InputStream inputStream, URI baseURI) throws IOException {
    graphMLIO().read(getGraph(), inputStream, baseURI);
    resetAfterImport();
  }

  /**
   * Imports the content of the specified <code>inputStream</code> into the graph.
   *
   * @param inputStream The {@link InputStream} that provides the graph to import.
   * @throws IOException if the reading process fails.
   */
  public void importFromGraphML(InputStream inputStream) throws IOException {
    graphMLIO().read(getGraph(), inputStream);
    resetAfterImport();
  }

  /**
   * Imports the content of the specified <code>reader</code> into the graph. Optionally
   * a <code>baseURI</code> can be specified that will be used to resolve relative paths.
   *
   * @param reader The {@link Reader} that provides the graph to import.
   * @param baseURI An optional URI used to resolve relative paths that might be referred to in the graph.
   * @throws IOException if the reading process fails.
   */
  public void importFromGraphML(Reader reader, URI baseURI) throws IOException {
    graphMLIO().read(getGraph(), reader, baseURI);
    resetAfterImport();
  }

  /**
   * Imports the content of the specified <code>reader</code> into the graph.
   *
   * @param reader The {@link Reader} that provides the graph to import.
   * @throws IOException if the reading process fails.
   */
  public void importFromGraphML(Reader reader) throws IOException {
    importFromGraphML(reader, null);
  }

  private void readGraphML(String filename)
      throws IOException {
    graphMLIO().read(getGraph(), filename);

    // reset current state after import.
    resetAfterImport();
  }

  /**
   * Perform default actions after reading in a graph, e.g. fit the graph to bounds and clear undo stack.
   */
  private void resetAfterImport() {
    // After an import the view is fitted and the undo history cleared, so undo cannot step back
    // into the graph as it was before the import.
    this.fitGraphBounds(null);
    UndoEngine undoEngine = GraphExtensions.getUndoEngine(this.getGraph());
    if (undoEngine != null) {
      undoEngine.clear();
    }
  }

  //endregion

  //region FileIOEnabled

  /**
   * Indicates if this instance should enable the commands for file IO operations.
   *
   * The default is <code>false</code>, in which case the open and save commands are not handled
   * by this control. Setting this property to <code>true</code> will allow
   * to save/load the contents of the graph in graphml format from/to a file system location.
   */
  private BooleanProperty fileIOEnabled = new SimpleBooleanProperty(this, "fileIOEnabled", false);

  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  public final BooleanProperty fileIOEnabledProperty() {
    return fileIOEnabled;
  }

  @DefaultValue(booleanValue = false, valueType = DefaultValue.ValueType.BOOLEAN_TYPE)
  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  public final boolean isFileIOEnabled() {
    return fileIOEnabled.get();
  }

  @DefaultValue(booleanValue = false, valueType = DefaultValue.ValueType.BOOLEAN_TYPE)
  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  public final void setFileIOEnabled(boolean value) {
    fileIOEnabled.set(value);
  }
  //endregion

  //region Clipboard

  private ObjectProperty<GraphClipboard> clipboard = new SimpleObjectProperty<GraphClipboard>(this, "clipboard");

  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  public final GraphClipboard getClipboard() {
    if (clipboard.get() == null) {
      clipboard.set(createGraphClipboard());
    }
    return clipboard.get();
  }

  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  public final void setClipboard(GraphClipboard clipboard) {
    this.clipboard.set(clipboard);
  }

  protected GraphClipboard createGraphClipboard() {
    return new GraphClipboard();
  }

  //endregion

  //region Selection

  /*package*/ void onSelectionChanged(IGraphSelection oldSelection, IGraphSelection newSelection) {
    // This tests the property object, which is never null, so the manager is always fetched and
    // created if missing.
    if (selectionIndicatorManager != null) {
      getSelectionIndicatorManager().setSelectionModel(newSelection);
    }
  }

  protected IGraphSelection createSelection() {
    return new GraphSelection(getGraph());
  }

  private ObjectProperty<IGraphSelection> selection = new SimpleObjectProperty<IGraphSelection>(this, "selection");


  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  public final ObjectProperty<IGraphSelection> selectionProperty() {
    return selection;
  }

  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  public final IGraphSelection getSelection() {
    if (selection.get() == null) {
      selection.set(createSelection());
    }
    return selection.get();
  }

  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  public final void setSelection(IGraphSelection selection) {
    if (this.selection.get() != selection) {
      this.selection.set(selection);
    }
  }
  //endregion

  //endregion

  //region Commands

  /**
   * Identifies the handler for {@link ICommand#FIT_GRAPH_BOUNDS}, which calls {@link #fitGraphBounds(InsetsD)}.
   */
  static final MethodId fitGraphBoundsCommand = MethodId
      .create("com.syvoto.yfiles.view.GraphControl#OnFitGraphBoundsCommandExecuted(java.lang.Object,com.syvoto.yfiles.view.input.ExecutedRoutedEventArgs)yWorks.Controls.Input.ExecutedRoutedEventArgs");

  private static void executeFitGraphBoundsCommand(Object sender, ExecutedRoutedEventArgs args) {
    GraphControl control = sender instanceof GraphControl ? (GraphControl)sender : null;
    if (control != null) {
      if (args.getParameter() instanceof InsetsD) {
        control.fitGraphBounds((InsetsD)args.getParameter());
      } else if (args.getParameter() instanceof Number) {
        // A numeric parameter gives equal insets on all sides; any other parameter falls back to
        // the default insets.
        control.fitGraphBounds(new InsetsD(NumberExtensions.toDouble((Number)args.getParameter(), LocaleHelper.getInvariantLocale())));
      } else {
        control.fitGraphBounds(null);
      }
      args.setHandled(true);
    }
  }

  static final MethodId zoomToCurrentItemCommand = MethodId
      .create("com.syvoto.yfiles.view.GraphControl#OnZoomToCurrentItemCommandExecuted(java.lang.Object,com.syvoto.yfiles.view.input.ExecutedRoutedEventArgs)yWorks.Controls.Input.ExecutedRoutedEventArgs");


  /**
   * Handles {@link ICommand#ZOOM_TO_CURRENT_ITEM}: if there is a {@link #getCurrentItem() current item},
   * scrolls and zooms the view to its bounds.
   */
  private static void executeZoomToCurrentItem(Object sender, ExecutedRoutedEventArgs args) {
    GraphControl control = sender instanceof GraphControl ? (GraphControl)sender : null;
    if (control != null) {
      if (control.getCurrentItem() != null) {
        // Handled is reported only when the current item offers a bounds provider; otherwise the
        // command stays unhandled and keeps routing.
        args.setHandled(GraphControl.zoomToBoundsProvider(control, control.getCurrentItem()));
      }
    }
  }

  static final MethodId canExecuteNavigationCommand = MethodId
      .create("com.syvoto.yfiles.view.GraphControl#CanExecuteNavigationCommand(java.lang.Object,com.syvoto.yfiles.view.input.CanExecuteRoutedEventArgs)yWorks.Controls.Input.CanExecuteRoutedEventArgs");

  private static void canExecuteNavigation(Object sender, CanExecuteRoutedEventArgs args) {
    GraphControl control = sender instanceof GraphControl ? (GraphControl)sender : null;
    if (control != null && control.isNavigationCommandsEnabled()) {
      args.setExecutable(true);
      args.setHandled(true);
    } else {
      args.setHandled(false);
    }
  }

  static {
    // add command bindings for this type
    CommandManager.registerClassCommandBinding(GraphControl.class, ICommand.SET_CURRENT_ITEM,
                                               createExecutedDelegate(setCurrentItemCommand),
                                               (IEventHandler)null);

    // Fitting graph bounds has no can-execute handler, so it needs neither file IO nor navigation
    // to be enabled.
    CommandManager.registerClassCommandBinding(GraphControl.class, ICommand.FIT_GRAPH_BOUNDS,
                                               createExecutedDelegate(fitGraphBoundsCommand),
                                               (IEventHandler)null);

    CommandManager.registerClassCommandBinding(GraphControl.class, ICommand.ZOOM_TO_CURRENT_ITEM,
                                               createExecutedDelegate(zoomToCurrentItemCommand),
                                               createCanExecuteDelegate(canExecuteNavigationCommand));

    CommandManager.registerClassCommandBinding(GraphControl.class, ICommand.OPEN,
                                               createExecutedDelegate(openFileCommand),
                                               createCanExecuteDelegate(canExecuteFileCommand));
    CommandManager.registerClassCommandBinding(GraphControl.class, ICommand.SAVE,
                                               createExecutedDelegate(saveFileCommand),
                                               createCanExecuteDelegate(canExecuteFileCommand));
    CommandManager.registerClassCommandBinding(GraphControl.class, ICommand.SAVE_AS,
                                               createExecutedDelegate(saveFileCommand),
                                               createCanExecuteDelegate(canExecuteFileCommand));
  }

  /**
   * Queries {@link IBoundsProvider} from <tt>item</tt> and animates the view so that it is centered
   * on the provided bounds, zooming out if they don't fit.
   *
   * @return whether a bounds provider was found
   */
  private static boolean zoomToBoundsProvider(CanvasControl canvasControl, ILookup item) {
    IBoundsProvider provider = LookupExtensions.lookup(IBoundsProvider.class, item);
    if (provider != null) {
      RectD bounds = provider.getBounds(canvasControl.getCanvasContext());
      SizeD rect = bounds.getSize();
      final SizeD size = new SizeD(canvasControl.getInnerSize());
      double canvasWidth = size.width;
      double canvasHeight = size.height;
      double rectWidth = bounds.width;
      double rectHeight = bounds.height;
      double zoom = 1;
      // Zoom stays 1 unless the bounds exceed the inner size in either direction, so small items
      // are centered without enlarging them; only oversized bounds shrink the view, using the
      // tighter of the two ratios. Example: a 400x200 canvas and 800x100 bounds give zoomX 0.5 and
      // zoomY 2, so zoom is 0.5.
      if (canvasWidth < rect.width || canvasHeight < rect.height) {
        // If both width and height of the bounds are zero this branch is never entered, so no
        // division by zero occurs here.
        double zoomX = canvasWidth / rectWidth;
        double zoomY = canvasHeight / rectHeight;
        zoom = Math.min(zoomX, zoomY);
      }

      // The scroll target is the view's top-left corner in world coordinates: the bounds' center
      // minus half the canvas size converted to world units by dividing by zoom. Example: bounds
      // at x=100 with width 800, canvas width 400, zoom 0.5 gives 100 + 400 - 200 / 0.5 = 100.
      canvasControl.animateScrollTo(
          new PointD(
              bounds.x + rectWidth / 2 - (canvasWidth / 2) / zoom,
              bounds.y + rectHeight / 2 - (canvasHeight / 2) / zoom
          ), zoom);

      return true;
    }
    return false;
  }

  //endregion

  //region Layout

  /**
   * Morphs the layout of the graph to a new layout algorithm.
   *
   * @param algorithm   The new layout algorithm.
   * @param morphDuration The duration of the morphing animation.
   * @see LayoutUtilities#morphLayout(GraphControl, ILayoutAlgorithm, java.time.Duration, IEventHandler)
   */
  public final void morphLayout(final ILayoutAlgorithm algorithm, final Duration morphDuration) {
    morphLayout(algorithm, morphDuration, (IEventHandler<LayoutEventArgs>)null);
  }

  /**
   * Morphs the layout of the graph to a new layout algorithm.
   * The animation can be specialized by providing a corresponding <code>layoutData</code> object.
   *
   * @param algorithm   The new layout algorithm.
   * @param morphDuration The duration of the morphing animation.
   * @param layoutData  A data object which is adjusted to the specified algorithm.
   * @see LayoutUtilities#morphLayout(GraphControl, ILayoutAlgorithm, java.time.Duration, com.syvoto.yfiles.layout.LayoutData, IEventHandler)
   */
  public final void morphLayout(final ILayoutAlgorithm algorithm, final Duration morphDuration, final LayoutData layoutData) {
    morphLayout(algorithm, morphDuration, layoutData, (IEventHandler<LayoutEventArgs>)null);
  }

  /**
   * Morphs the layout of the graph to a new layout algorithm.
   * This method offers the possibility to register a callback that is called when the
   * layout calculation finished and the morphing can be started.
   *
   * @param algorithm    The new layout algorithm.
   * @param morphDuration  The duration of the morphing animation.
   * @param layoutCalculatedHandler The handler to call when the layout calculation finished and the morphing can be started.
   */
  public void morphLayout(final ILayoutAlgorithm algorithm,
                          final Duration morphDuration,
                          final IEventHandler<LayoutEventArgs> layoutCalculatedHandler) {
    //forward to LayoutUtilities
    LayoutUtilities.morphLayout(this, algorithm, morphDuration, layoutCalculatedHandler);
  }

  /**
   * Morphs the layout of the graph to a new layout algorithm.
   *
   * @param algorithm    The new layout algorithm.
   * @param morphDuration  The duration of the morphing animation.
   * @param layoutData   A data object which is adjusted to the specified algorithm.
   * @param layoutCalculatedHandler The handler to call when the layout calculation finished and the morphing can be started.
   */
  public void morphLayout(
      final ILayoutAlgorithm algorithm,
      final Duration morphDuration,
      final LayoutData layoutData,
      final IEventHandler<LayoutEventArgs> layoutCalculatedHandler) {
    //forward to LayoutUtilities
    LayoutUtilities.morphLayout(this, algorithm, morphDuration, layoutData, layoutCalculatedHandler);
  }

  //endregion

  /**
   * Provides the hit testers, the graph, the selection and related services of this
   * {@link GraphControl control} to the input mode context.
   */
  private static class InputModeLookupLink extends AbstractContextLookupChainLink {
    private final GraphControl owner;

    public InputModeLookupLink(GraphControl control) {
      this.owner = control;
    }

    @Override
    public Object lookup(final Object context, final Class type) {
      if (type == IHitTester.class) {
        return owner.getGraphModelManager().getHitTester();
      }
      if (type == INodeHitTester.class) {
        // Each lookup of a typed hit tester returns a new wrapper around a newly created hit
        // tester.
        return new NodeHitTesterWrapper(owner.getGraphModelManager().createHitTester(INode.class));
      }
      if (type == IEdgeHitTester.class) {
        return new EdgeHitTesterWrapper(owner.getGraphModelManager().createHitTester(IEdge.class));
      }
      if (type == IBendHitTester.class) {
        return new BendHitTesterWrapper(owner.getGraphModelManager().createHitTester(IBend.class));
      }
      if (type == ILabelHitTester.class) {
        return new LabelHitTesterWrapper(owner.getGraphModelManager().createHitTester(ILabel.class));
      }
      if (type == IPortHitTester.class) {
        return new PortHitTesterWrapper(owner.getGraphModelManager().createHitTester(IPort.class));
      }
      if (type == ILabelOwnerHitTester.class) {
        return new LabelOwnerHitTesterWrapper(owner.getGraphModelManager().createHitTester(ILabelOwner.class));
      }
      if (type == HighlightIndicatorManager.class) {
        return owner.getHighlightIndicatorManager();
      }
      if (type == IGraph.class) {
        return owner.getGraph();
      }
      if (type == IGraphSelection.class) {
        IGraphSelection selectionModel = owner.getSelection();
        // The getter creates the selection lazily and so does not return null; the type check
        // passes any IGraphSelection through.
        return selectionModel instanceof IGraphSelection ? selectionModel : null;
      }
      if (type == UndoEngine.class) {
        return GraphExtensions.getUndoEngine(owner.getGraph());
      }
      // Types not handled here fall through to the next link in the lookup chain.
      return super.lookup(context, type);
    }
  }

  /**
   * Exposes an {@link IHitTester} for nodes as {@link INodeHitTester}.
   */
  private static class NodeHitTesterWrapper implements INodeHitTester {
    private IHitTester<INode> hitTester;

    public NodeHitTesterWrapper(IHitTester<INode>hitTester) {
      this.hitTester = hitTester;
    }

    @Override
    public final IEnumerable<INode> enumerateHits(IInputModeContext context, PointD location) {
      return hitTester.enumerateHits(context, location);
    }

  }

  /**
   * Exposes an {@link IHitTester} for edges as {@link IEdgeHitTester}.
   */
  private static class EdgeHitTesterWrapper implements IEdgeHitTester {
    private IHitTester<IEdge> hitTester;

    public EdgeHitTesterWrapper(IHitTester<IEdge> hitTester) {
      this.hitTester = hitTester;
    }

    @Override
    public final IEnumerable<IEdge> enumerateHits(IInputModeContext context, PointD location) {
      return hitTester.enumerateHits(context, location);
    }

  }

  /**
   * Exposes an {@link IHitTester} for bends as {@link IBendHitTester}.
   */
  private static class BendHitTesterWrapper implements IBendHitTester {
    private IHitTester<IBend> hitTester;

    public BendHitTesterWrapper(IHitTester<IBend> hitTester) {
      this.hitTester = hitTester;
    }

    @Override
    public final IEnumerable<IBend> enumerateHits(IInputModeContext context, PointD location) {
      return hitTester.enumerateHits(context, location);
    }

  }

  /**
   * Exposes an {@link IHitTester} for ports as {@link IPortHitTester}.
   */
  private static class PortHitTesterWrapper implements IPortHitTester {
    private IHitTester<IPort> hitTester;

    public PortHitTesterWrapper(IHitTester<IPort> hitTester) {
      this.hitTester = hitTester;
    }

    @Override
    public final IEnumerable<IPort> enumerateHits(IInputModeContext context, PointD location) {
      return hitTester.enumerateHits(context, location);
    }
  }

  /**
   * Exposes an {@link IHitTester} for labels as {@link ILabelHitTester}.
   */
  private static class LabelHitTesterWrapper implements ILabelHitTester {
    private IHitTester<ILabel> hitTester;

    public LabelHitTesterWrapper(IHitTester<ILabel> hitTester) {
      this.hitTester = hitTester;
    }

    @Override
    public final IEnumerable<ILabel> enumerateHits(IInputModeContext context, PointD location) {
      return hitTester.enumerateHits(context, location);
    }
  }

  /**
   * Exposes an {@link IHitTester} for label owners as {@link ILabelOwnerHitTester}.
   */
  private static class LabelOwnerHitTesterWrapper implements ILabelOwnerHitTester {
    private IHitTester<ILabelOwner> hitTester;

    public LabelOwnerHitTesterWrapper(IHitTester<ILabelOwner> hitTester) {
      this.hitTester = hitTester;
    }

    @Override
    public final IEnumerable<ILabelOwner> enumerateHits(IInputModeContext context, PointD location) {
      return hitTester.enumerateHits(context, location);
    }
  }

  /**
   * Exposes the graph, its managers, the selection, the clipboard and the GraphML handler to the
   * control's lookup, creating each lazily through its getter.
   */
  private static class ModelLookupLink extends AbstractContextLookupChainLink {
    private final GraphControl owner;

    public ModelLookupLink(GraphControl owner) {
      this.owner = owner;
    }

    @Override
    public Object lookup(final Object context, final Class type) {
      if (type == IGraph.class) {
        return owner.getGraph();
      }
      if (type == GraphModelManager.class) {
        return owner.getGraphModelManager();
      }
      if (type == SelectionIndicatorManager.class) {
        return owner.getSelectionIndicatorManager();
      }
      if (type == HighlightIndicatorManager.class) {
        return owner.getHighlightIndicatorManager();
      }
      if (type == FocusIndicatorManager.class) {
        return owner.getFocusIndicatorManager();
      }
      if (type == IGraphSelection.class) {
        return owner.getSelection();
      }
      if (type == ISelectionModel.class) {
        return owner.getSelection();
      }
      if (type == GraphClipboard.class) {
        return owner.getClipboard();
      }
      if (type == GraphMLIOHandler.class) {
        return owner.getGraphMLIOHandler();
      }
      return super.lookup(context, type);
    }
  }

}
