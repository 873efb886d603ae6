package com.syvoto.yfiles.graph.styles;

import com.syvoto.yfiles.graph.IModelItem;
import com.syvoto.yfiles.view.CanvasControl;
import com.syvoto.yfiles.view.GraphControl;
import com.syvoto.yfiles.view.HighlightIndicatorManager;
import com.syvoto.yfiles.view.IGraphSelection;
import com.syvoto.yfiles.view.IRenderContext;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.fxml.FXML;
import javafx.scene.layout.StackPane;

/**
 * Base class for item templates.
 * Templates extending this class provide bindable properties that reflect common state of the graph control,
 * for example, whether an item is selected, focused or highlighted.
 */
public abstract class AbstractGraphItemTemplate<TModelItem extends IModelItem> extends StackPane {


  /**
   * Property used to hold a reference to the canvas control that displays this template.
   */
  @FXML
  protected ObjectProperty<CanvasControl> canvas = new SimpleObjectProperty<>(this, "canvas");
  /**
   * The getters and setters on this template are final, so subclasses and FXML bindings always
   * reach the same property objects that the constructor listens to.
   */
  public final ObjectProperty<CanvasControl> canvasProperty() {
    return canvas;
  }
  public final void setCanvas(CanvasControl control) {
    canvasProperty().set(control);
  }
  public final CanvasControl getCanvas() {
    return canvasProperty().get();
  }

  /**
   * Property used to hold any style information.
   */
  @FXML
  protected ObjectProperty<Object> styleTag = new SimpleObjectProperty<Object>(this, "styleTag");
  public final ObjectProperty<Object> styleTagProperty() {
    return styleTag;
  }
  public final void setStyleTag(Object value) {
    styleTagProperty().set(value);
  }
  public final Object getStyleTag() {
    return styleTagProperty().get();
  }


  /**
   * Property used to check for selection state of underlying item.
   */
  @FXML
  protected BooleanProperty itemSelected = new SimpleBooleanProperty(this, "itemSelected");
  public final BooleanProperty itemSelectedProperty() {
    return itemSelected;
  }
  public final void setItemSelected(boolean value) {
    itemSelectedProperty().set(value);
  }
  public final boolean getItemSelected() {
    return itemSelectedProperty().get();
  }

  /**
   * Property used to check for focus state of underlying item.
   */
  @FXML
  protected BooleanProperty itemFocused = new SimpleBooleanProperty(this, "itemFocused");
  public final BooleanProperty itemFocusedProperty() {
    return itemFocused;
  }
  public final void setItemFocused(boolean value) {
    itemFocusedProperty().set(value);
  }
  public final boolean getItemFocused() {
    return itemFocusedProperty().get();
  }

  /**
   * Property used to check for highlight state of underlying item (controlled by the highlight indicator manager).
   */
  @FXML
  protected BooleanProperty itemHighlighted = new SimpleBooleanProperty(this, "itemHighlighted");
  public final BooleanProperty itemHighlightedProperty() {
    return itemHighlighted;
  }
  public final void setItemHighlighted(boolean value) {
    itemHighlightedProperty().set(value);
  }
  public final boolean getItemHighlighted() {
    return itemHighlightedProperty().get();
  }

  /**
   * Property used to hold item reference of underlying item.
   */
  @FXML
  protected final ObjectProperty<TModelItem> item = new SimpleObjectProperty<>(this, "item");
  public final ObjectProperty<TModelItem> itemProperty() {
    return item;
  }
  public final void setItem(TModelItem item) {
    itemProperty().set(item);
  }
  public final TModelItem getItem() {
    return itemProperty().get();
  }

  /**
   * Property used to hold the content of the template.
   */
  protected Object lastContentObject;
  /**
   * The content is held as a plain Object, so FXML may assign any value here.
   */
  @FXML
  protected final ObjectProperty<Object> content = new SimpleObjectProperty<>(this, "content");
  public final ObjectProperty<Object> contentProperty() {
    return content;
  }
  public final void setContent(Object content) {
    contentProperty().set(content);
  }
  public final Object getContent() {
    return contentProperty().get();
  }


  /**
   * These listeners push changes to the template's state back into the canvas: selection, current
   * item and highlight. JavaFX change listeners fire only when a value actually changes. When
   * updateState copies the canvas state into these properties, a listener fires only if the value
   * differs, and it then writes the same state back.
   */
  public AbstractGraphItemTemplate() {
    itemSelected.addListener(new ChangeListener<Boolean>() {
      @Override
      public void changed(ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue) {
        // With no canvas assigned yet, a selection change stays local to the template and nothing
        // is forwarded.
        CanvasControl canvasControl = getCanvas();
        if (canvasControl != null) {
          // The selection is looked up on the canvas itself, whereas the highlight manager below
          // is looked up through the input mode context.
          IGraphSelection graphSelection = canvasControl.lookup(IGraphSelection.class);
          if (graphSelection != null) {
            // The item may still be null at this point. The value is forwarded as is, and the
            // graph selection decides how to handle it.
            graphSelection.setSelected((IModelItem) getItem(), newValue);
          }
        }
      }
    });
    itemFocused.addListener(new ChangeListener<Boolean>() {
      @Override
      public void changed(ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue) {
        CanvasControl canvasControl = getCanvas();
        // Only a GraphControl has a current item. Other canvas controls ignore focus changes.
        if (canvasControl instanceof GraphControl) {
          GraphControl gc = (GraphControl) canvasControl;
          if (newValue) {
            // Gaining focus always makes this item current, replacing whatever item was current
            // before.
            gc.setCurrentItem((IModelItem) getItem());
          } else {
            // only clear the current item if it is still this template's item
            if (gc.getCurrentItem() == getItem()) {
              gc.setCurrentItem(null);
            }
          }
        }
      }
    });
    itemHighlighted.addListener(new ChangeListener<Boolean>() {
      @Override
      public void changed(ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue) {
        CanvasControl canvasControl = getCanvas();
        if (canvasControl != null) {
          // The highlight manager is resolved from the input mode context, not from the canvas
          // lookup.
          HighlightIndicatorManager highlightIndicatorManager = canvasControl.getInputModeContext().lookup(HighlightIndicatorManager.class);
          if (highlightIndicatorManager != null) {
            if (newValue)
              highlightIndicatorManager.addHighlight((IModelItem)getItem());
            else
              highlightIndicatorManager.removeHighlight((IModelItem)getItem());
            // Once a manager has handled the change, the listener returns, so the highlight is
            // applied only once.
            return;
          }
          highlightIndicatorManager = canvasControl.getInputModeContext().lookup(HighlightIndicatorManager.class);
          if (highlightIndicatorManager != null) {
            if (newValue)
              highlightIndicatorManager.addHighlight((IModelItem)getItem());
            else
              highlightIndicatorManager.removeHighlight((IModelItem)getItem());
          }
        }
      }
    });
  }

  /**
   * Updates the {@link #styleTag style tag} and the state of this item visualization.
   * @param context The context for which the contents are updated.
   * @param item The item whose state is reflected.
   * @param style The style of the item.
   */
  protected void updateState(IRenderContext context, TModelItem item, AbstractTemplateStyle<TModelItem> style) {
    // A null style leaves the previous style tag in place instead of clearing it.
    if (style != null)
      setStyleTag(style.getStyleTag());
    // Without a context or a canvas, every state property keeps its last value.
    if (context != null && context.getCanvasControl() != null) {
      CanvasControl cc = context.getCanvasControl();
      IGraphSelection graphSelection = cc.lookup(IGraphSelection.class);
      if (graphSelection != null) {
        // This is read from the same IGraphSelection that the itemSelected listener writes to, so
        // the two stay in agreement.
        setItemSelected(graphSelection.isSelected(item));
      }
      HighlightIndicatorManager highlightIndicatorManager = cc.getInputModeContext().lookup(HighlightIndicatorManager.class);
      if (highlightIndicatorManager != null) {
        // An item counts as highlighted when it is part of the highlight manager's selection
        // model.
        setItemHighlighted(highlightIndicatorManager.getSelectionModel().isSelected(item));
      } else {
        highlightIndicatorManager = cc.getInputModeContext().lookup(HighlightIndicatorManager.class);
        if (highlightIndicatorManager != null) {
          setItemHighlighted(highlightIndicatorManager.getSelectionModel().isSelected(item));
        }
      }
      // Focus is only meaningful on a GraphControl. On other canvases itemFocused is left
      // unchanged.
      if (cc instanceof GraphControl) {
        GraphControl graphControl = (GraphControl) cc;
        // This is an identity comparison, so the item is focused only if it is the very instance
        // the focus indicator reports.
        setItemFocused(graphControl.getFocusIndicatorManager().getFocusedItem() == item);
      }
    }
  }
}
