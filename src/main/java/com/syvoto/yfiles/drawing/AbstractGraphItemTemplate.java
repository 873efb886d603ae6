package com.syvoto.yfiles.drawing;

import com.syvoto.yfiles.canvas.CanvasControl;
import com.syvoto.yfiles.canvas.GraphControl;
import com.syvoto.yfiles.graph.IGraphSelection;
import com.syvoto.yfiles.model.HighlightInstallationManager;
import com.syvoto.yfiles.model.IModelItem;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.fxml.FXML;
import javafx.scene.layout.StackPane;

/**
 * Generic base class for templates that visualize yFiles graph items.
 * <p>
 * Subclasses can override {@link AbstractGraphItemTemplate#updateState} to compute or copy any dependent
 * properties of the current {@link AbstractGraphItemTemplate#item} value to provide it in visual form in their FXML
 * specifications.
 * <li> {@link AbstractGraphItemTemplate#canvas}: 			the active CanvasControl during rendering of the
 * template.</li>
 * <li> {@link AbstractGraphItemTemplate#styleTag}: 		the {@link ITaggedModelItemStyle#getStyleTag style tag} attached to the displayed model item style.</li>
 * <li> {@link AbstractGraphItemTemplate#itemSelected}: 		whether the {@link AbstractGraphItemTemplate#item} is selected.</li>
 * <li> {@link AbstractGraphItemTemplate#itemFocused}: 			whether the {@link AbstractGraphItemTemplate#item} has the current item focus.</li>
 * <li> {@link AbstractGraphItemTemplate#itemHighlighted}: 		whether the {@link AbstractGraphItemTemplate#item} is highlighted.</li>
 * <li> {@link AbstractGraphItemTemplate#item}: 			the model item that is displayed by this instance.</li>
 * <li> {@link AbstractGraphItemTemplate#content}: 			the current content to display within this instance.</li>
 * </p>
 * 
 * @type <TModelItem> The model item type whose style this template supports.
 * 
 */
public abstract class AbstractGraphItemTemplate<TModelItem extends IModelItem> extends StackPane {

  /**
   * JavaFX property for retrieving the {@link AbstractGraphItemTemplate#canvas} in FXML.
   */
  @FXML
  protected ObjectProperty<CanvasControl> canvas = new SimpleObjectProperty<CanvasControl>(this, "canvas");

  /**
   * Returns the JavaFX property for retrieving the {@link AbstractGraphItemTemplate#canvas} in FXML.
   */
  public final ObjectProperty<CanvasControl> canvasProperty() {
    return canvas;
  }

  /**
   * Sets the active CanvasControl during rendering of the template.
   * @see AbstractGraphItemTemplate#styleTag
   * @see AbstractGraphItemTemplate#itemSelected
   * @see AbstractGraphItemTemplate#item
   */
  public final void setCanvas(CanvasControl canvas) {
    this.canvas.set(canvas);
  }

  /**
   * Returns the active CanvasControl during rendering of the template.
   * @see AbstractGraphItemTemplate#styleTag
   * @see AbstractGraphItemTemplate#itemSelected
   * @see AbstractGraphItemTemplate#item
   */
  public final CanvasControl getCanvas() {
    return canvas.get();
  }

  /**
   * {@link ITaggedModelItemStyle#getStyleTag Style tag} property associated with the model item style that is represented by this template instance. Updated in {@link AbstractGraphItemTemplate#updateState}.
   * @see AbstractGraphItemTemplate#styleTag
   * @see AbstractGraphItemTemplate#itemSelected
   * @see AbstractGraphItemTemplate#item
   * @see AbstractGraphItemTemplate#updateState
   */
  @FXML
  protected ObjectProperty<Object> styleTag = new SimpleObjectProperty<Object>(this, "styleTag");

  /**
   * Returns the {@link AbstractGraphItemTemplate#styleTag}.
   * @see AbstractGraphItemTemplate#styleTag
   * @see AbstractGraphItemTemplate#itemSelected
   * @see AbstractGraphItemTemplate#item
   */
  public final ObjectProperty<Object> styleTagProperty() {
    return styleTag;
  }

  /**
   * Sets the {@link AbstractGraphItemTemplate#styleTag}.
   * @see AbstractGraphItemTemplate#styleTag
   * @see AbstractGraphItemTemplate#itemSelected
   * @see AbstractGraphItemTemplate#item
   */
  public final void setStyleTag(Object styleTag) {
    this.styleTag.set(styleTag);
  }

  /**
   * Gets the {@link AbstractGraphItemTemplate#styleTag}.
   * @see AbstractGraphItemTemplate#styleTag
   * @see AbstractGraphItemTemplate#itemSelected
   * @see AbstractGraphItemTemplate#item
   */
  public final Object getStyleTag() {
    return styleTag.get();
  }

  /**
   * Property representing whether the model item represented by this template instance is selected. Updated in {@link AbstractGraphItemTemplate#updateState}. Changes are written back to the {@link IGraphSelection} of the canvas.
   * @see AbstractGraphItemTemplate#styleTag
   * @see AbstractGraphItemTemplate#itemSelected
   * @see AbstractGraphItemTemplate#item
   * @see AbstractGraphItemTemplate#updateState
   * @see IGraphSelection
   */
  @FXML
  protected BooleanProperty itemSelected = new SimpleBooleanProperty(this, "itemSelected");

  /**
   * Returns the {@link AbstractGraphItemTemplate#itemSelected}.
   * @see AbstractGraphItemTemplate#styleTag
   * @see AbstractGraphItemTemplate#itemSelected
   * @see AbstractGraphItemTemplate#item
   * @see IGraphSelection
   */
  public final BooleanProperty itemSelectedProperty() {
    return itemSelected;
  }

  /**
   * Sets the {@link AbstractGraphItemTemplate#itemSelected}.
   * @see AbstractGraphItemTemplate#styleTag
   * @see AbstractGraphItemTemplate#itemSelected
   * @see AbstractGraphItemTemplate#item
   * @see IGraphSelection
   */
  public final void setItemSelected(boolean itemSelected) {
    this.itemSelected.set(itemSelected);
  }

  /**
   * Gets the {@link AbstractGraphItemTemplate#itemSelected}.
   * @see AbstractGraphItemTemplate#styleTag
   * @see AbstractGraphItemTemplate#itemSelected
   * @see AbstractGraphItemTemplate#item
   * @see IGraphSelection
   */
  public final boolean getItemSelected() {
    return itemSelected.get();
  }

  /**
   * Property representing whether the model item represented by this template instance is focused. Updated in {@link AbstractGraphItemTemplate#updateState}. Changes are written back to the current item of the {@link GraphControl}.
   * @see AbstractGraphItemTemplate#styleTag
   * @see AbstractGraphItemTemplate#itemFocused
   * @see AbstractGraphItemTemplate#item
   * @see AbstractGraphItemTemplate#updateState
   */
  @FXML
  protected BooleanProperty itemFocused = new SimpleBooleanProperty(this, "itemFocused");

  /**
   * Returns the {@link AbstractGraphItemTemplate#itemFocused}.
   * @see AbstractGraphItemTemplate#styleTag
   * @see AbstractGraphItemTemplate#itemFocused
   * @see AbstractGraphItemTemplate#item
   */
  public final BooleanProperty itemFocusedProperty() {
    return itemFocused;
  }

  /**
   * Sets the {@link AbstractGraphItemTemplate#itemFocused}.
   * @see AbstractGraphItemTemplate#styleTag
   * @see AbstractGraphItemTemplate#itemFocused
   * @see AbstractGraphItemTemplate#item
   */
  public final void setItemFocused(boolean itemFocused) {
    this.itemFocused.set(itemFocused);
  }

  /**
   * Gets the {@link AbstractGraphItemTemplate#itemFocused}.
   * @see AbstractGraphItemTemplate#styleTag
   * @see AbstractGraphItemTemplate#itemFocused
   * @see AbstractGraphItemTemplate#item
   */
  public final boolean getItemFocused() {
    return itemFocused.get();
  }

  /**
   * Property representing whether the model item represented by this template instance is highlighted. Updated in {@link AbstractGraphItemTemplate#updateState}. Changes are written back to the {@link HighlightInstallationManager} of the canvas.
   * @see AbstractGraphItemTemplate#styleTag
   * @see AbstractGraphItemTemplate#itemSelected
   * @see AbstractGraphItemTemplate#item
   * @see AbstractGraphItemTemplate#updateState
   * @see HighlightInstallationManager
   */
  @FXML
  protected BooleanProperty itemHighlighted = new SimpleBooleanProperty(this, "itemHighlighted");

  /**
   * Returns the {@link AbstractGraphItemTemplate#itemHighlighted}.
   * @see AbstractGraphItemTemplate#styleTag
   * @see AbstractGraphItemTemplate#itemHighlighted
   * @see AbstractGraphItemTemplate#item
   * @see HighlightInstallationManager
   */
  public final BooleanProperty itemHighlightedProperty() {
    return itemHighlighted;
  }

  /**
   * Sets the {@link AbstractGraphItemTemplate#itemHighlighted}.
   * @see AbstractGraphItemTemplate#styleTag
   * @see AbstractGraphItemTemplate#itemHighlighted
   * @see AbstractGraphItemTemplate#item
   * @see HighlightInstallationManager
   */
  public final void setItemHighlighted(boolean itemHighlighted) {
    this.itemHighlighted.set(itemHighlighted);
  }

  /**
   * Gets the {@link AbstractGraphItemTemplate#itemHighlighted}.
   * @see AbstractGraphItemTemplate#styleTag
   * @see AbstractGraphItemTemplate#itemSelected
   * @see AbstractGraphItemTemplate#item
   * @see HighlightInstallationManager
   */
  public final boolean getItemHighlighted() {
    return itemHighlighted.get();
  }

  /**
   * JavaFX property for retrieving the {@link AbstractGraphItemTemplate#item} in FXML.
   */
  @FXML
  protected final ObjectProperty<TModelItem> item = new SimpleObjectProperty<TModelItem>(this, "item");

  /**
   * Returns the JavaFX property for retrieving the {@link AbstractGraphItemTemplate#item} in FXML.
   */
  public final ObjectProperty<TModelItem> itemProperty() {
    return item;
  }

  /**
   * Sets the model item that is displayed by this instance.
   */
  public final void setItem(TModelItem item) {
    // In this class, setting the item alone leaves styleTag and the selection, focus and highlight
    // properties describing the previous item until updateState runs.
    this.item.set(item);
  }

  /**
   * Returns the model item that is displayed by this instance.
   */
  public final TModelItem getItem() {
    return item.get();
  }

  /**
   * Storage for the last content object.
   */
  protected Object lastContentObject;

  /**
   * JavaFX property for retrieving the {@link AbstractGraphItemTemplate#content} in FXML.
   */
  @FXML
  protected final ObjectProperty<Object> content = new SimpleObjectProperty<Object>(this, "content");

  /**
   * Returns the JavaFX property for retrieving the {@link AbstractGraphItemTemplate#content} in FXML.
   */
  public final ObjectProperty<Object> contentProperty() {
    return content;
  }

  /**
   * Sets the content to be displayed by this template.
   */
  public final void setContent(Object content) {
    this.content.set(content);
  }

  /**
   * Returns the content to be displayed by this template.
   */
  public final Object getContent() {
    return content.get();
  }

  /**
   * Creates a new instance and registers listeners that write changes of the selection, focus and highlight
   * properties back to the canvas.
   */
  public AbstractGraphItemTemplate() {
    // sync selection
    itemSelected.addListener(new ChangeListener<Boolean>() {
      @Override
      public void changed(ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue) {
        // The canvas stays null until one is assigned, and changes made before then are not
        // written back anywhere.
        CanvasControl canvasControl = getCanvas();
        if (canvasControl != null) {
          // If no selection is found by lookup, the change stays local to this template.
          // ChangeListener fires only when the value really changes, so updateState copying the
          // same state in does not cause a write.
          IGraphSelection selection = canvasControl.lookup(IGraphSelection.class);
          if (selection != null) {
            selection.setSelected(getItem(), newValue);
          }
        }
      }
    });

    // sync focus
    itemFocused.addListener(new ChangeListener<Boolean>() {
      @Override
      public void changed(ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue) {
        CanvasControl canvasControl = getCanvas();
        // Focus is written back only for a GraphControl; with any other canvas the property
        // changes locally only.
        if (canvasControl instanceof GraphControl) {
          GraphControl graphControl = (GraphControl) canvasControl;
          // Setting true makes this item current, replacing whichever item was current before.
          if (newValue) {
            graphControl.setCurrentItem(getItem());
          } else if (graphControl.getCurrentItem() == getItem()) {
            graphControl.setCurrentItem(null);
          }
        }
      }
    });
    // sync highlight
    itemHighlighted.addListener(new ChangeListener<Boolean>() {
      @Override
      public void changed(ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue) {
        CanvasControl canvasControl = getCanvas();
        if (canvasControl != null) {
          // The highlight manager is looked up in the input mode context, unlike the selection,
          // which is looked up on the canvas itself.
          HighlightInstallationManager highlightManager = canvasControl.getInputModeContext().lookup(HighlightInstallationManager.class);
          if (highlightManager != null) {
            if (newValue) {
              highlightManager.addHighlight(getItem());
            } else {
              highlightManager.removeHighlight(getItem());
            }
            return;
          }
          highlightManager = canvasControl.lookup(HighlightInstallationManager.class);
          if (highlightManager != null) {
            if (newValue) {
              highlightManager.addHighlight(getItem());
            } else {
              highlightManager.removeHighlight(getItem());
            }
          }
        }
      }
    });
  }

  /**
   * Updates the {@link AbstractGraphItemTemplate#styleTag}, {@link AbstractGraphItemTemplate#itemSelected}, {@link AbstractGraphItemTemplate#itemFocused} and {@link AbstractGraphItemTemplate#itemHighlighted} properties from the given style and the state of the canvas of the given context.
   * 
   * @see RenderTemplateNodeStyle
   * @see RenderTemplateEdgeStyle
   * @see AbstractGraphItemTemplate#setItem
   * @see AbstractGraphItemTemplate#canvas
   * @see AbstractGraphItemTemplate#styleTag
   * @see AbstractGraphItemTemplate#itemSelected
   * @see AbstractGraphItemTemplate#itemFocused
   * @see AbstractGraphItemTemplate#itemHighlighted
   */
  protected void updateState(IRenderContext context, TModelItem item, IModelItemStyle<TModelItem> style) {
    // If the style is not tagged, styleTag keeps its previous value and is not reset to null.
    if (style instanceof ITaggedModelItemStyle) {
      this.setStyleTag(((ITaggedModelItemStyle) style).getStyleTag());
    }

    // With a null context or canvas, none of the state properties are touched, so they keep the
    // values from the last update.
    if (context != null && context.getCanvas() != null) {
      CanvasControl canvasControl = context.getCanvas();
      IGraphSelection selection = canvasControl.lookup(IGraphSelection.class);
      if (selection != null) {
        // This setter fires the listener registered in the constructor. It writes back only if the
        // value differs from the property's old value, and that value now already matches the
        // selection.
        this.setItemSelected(selection.isSelected(item));
      }
      HighlightInstallationManager highlightManager = canvasControl.getInputModeContext().lookup(HighlightInstallationManager.class);
      if (highlightManager != null) {
        this.setItemHighlighted(highlightManager.getSelectionModel().isSelected(item));
      } else {
        highlightManager = canvasControl.lookup(HighlightInstallationManager.class);
        if (highlightManager != null) {
          this.setItemHighlighted(highlightManager.getSelectionModel().isSelected(item));
        }
      }
      if (canvasControl instanceof GraphControl) {
        // The focused item is compared by reference. When another item is focused this sets false,
        // and the focus listener then leaves the current item alone because it is not this item.
        // For a canvas that is not a GraphControl, itemFocused keeps its previous value.
        this.setItemFocused(((GraphControl) canvasControl).getFocusInstallationManager().getFocusedItem() == item);
      }
    }
  }
}
