package com.syvoto.yfiles.graph.styles;

import com.syvoto.yfiles.graph.IGraph;
import com.syvoto.yfiles.graph.ILabel;
import com.syvoto.yfiles.view.GraphControl;
import com.syvoto.yfiles.view.IRenderContext;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.fxml.FXML;

/**
 * A template for label visualizations that exposes the label text and the flipping state
 * of the label as properties.
 */
public class LabelTemplate extends AbstractGraphItemTemplate<ILabel>{

  //region Dependency properties
  /**
   * Identifies the <code>{@link #labelTextProperty()}</code> dependency property.
   * The label text that is passed in by the style.
   */
  @FXML
  protected StringProperty labelText;

  public final StringProperty labelTextProperty(){
    return this.labelText;
  }

  public final void setLabelText(String value){
    this.labelText.set(value);
  }

  public final String getLabelText(){
    return this.labelText.get();
  }

  /**
   * Identifies the <code>{@link #isFlippedProperty()}</code> dependency property.
   * Whether to used a flipped version of the label.
   */
  @FXML
  protected BooleanProperty isFlipped;

  public final BooleanProperty isFlippedProperty(){
    return this.isFlipped;
  }

  public final void setIsFlipped(boolean value){
    this.isFlipped.set(value);
  }

  public final boolean getIsFlipped(){
    return this.isFlipped.get();
  }

  /**
   * Identifies the <code>{@link #isUpsideDownProperty()}</code> dependency property.
   * Whether flipping the label is currently necessary.
   */
  @FXML
  protected BooleanProperty isUpsideDown;

  public final BooleanProperty isUpsideDownProperty(){
    return this.isUpsideDown;
  }

  public final void setIsUpsideDown(boolean value){
    this.isUpsideDown.set(value);
  }

  public final boolean getIsUpsideDown(){
    return this.isUpsideDown.get();
  }
  //endregion

  /**
   * Initializes a new instance of the {@link com.syvoto.yfiles.graph.styles.LabelTemplate} class.
   */
  public LabelTemplate(){
    this.labelText = new SimpleStringProperty(this, "labelText");
    this.isFlipped = new SimpleBooleanProperty(this, "isFlipped");
    this.isUpsideDown = new SimpleBooleanProperty(this, "isUpsideDown");
    // Two-way link: an external change to labelText is written back to the label in the graph. The
    // write happens only when the canvas is a GraphControl with a graph that contains the item,
    // and the new text is not null.
    this.labelTextProperty().addListener(new ChangeListener<String>() {
      @Override
      public void changed(ObservableValue<? extends String> protoTypeProperty, String oldText, String newText) {
        if(getCanvas() instanceof GraphControl) {
          IGraph graph = ((GraphControl)getCanvas()).getGraph();
          if(graph != null && graph.contains(getItem()) && newText != null) {
            // write the edited text back to the label in the graph
            graph.setLabelText(getItem(), newText);
          }
        }
      }
    });
  }

  public void initializeFromInternal(IRenderContext context, ILabel item, ILabelStyle style) {
    // The cast throws ClassCastException unless the style is a TemplateLabelStyle.
    this.initializeFrom(context, item, (TemplateLabelStyle)style);
  }

  public void updateForInternal(IRenderContext context, ILabel item, ILabelStyle style) {
    this.updateFor(context, item, (TemplateLabelStyle)style);
  }

  /**
   * Initializes the instance from the data provided by <code>context</code>,
   * <code>label</code> and <code>style</code>.
   * @param context The render context.
   * @param label The label to render.
   * @param style The style that defines the visualization.
   */
  protected void initializeFrom(IRenderContext context, ILabel label, TemplateLabelStyle style){
    // A null context leaves the template without a canvas, and then the text listener never writes
    // back.
    this.setCanvas(context != null ? context.getCanvasControl() : null);
    this.setItem(label);
    // This runs after setItem, so the listener's write-back targets this label and only stores the
    // text it already has.
    this.setLabelText(label.getText());
    this.updateState(context, label, style);
    this.updateContent(style, label);
    // A positive up-vector y means the label's up direction points down the screen, so the label
    // reads upside down. For example, an up-vector of (0, 1) counts as upside down and (0, -1)
    // does not. The content is flipped only when the style also enables auto-flipping.
    boolean floppipUpDown = label.getLayout().getUpY() > 0.0;
    this.setIsUpsideDown(floppipUpDown);
    this.setIsFlipped(floppipUpDown && style.isAutoFlippingEnabled());
  }

  /**
   * Updates the instance using the given <code>context</code> and <code>label</code>.
   * @param context The render context.
   * @param label The label to render.
   * @param style The style that defines the visualization.
   */
  protected void updateFor(IRenderContext context, ILabel label, TemplateLabelStyle style){
    // Unlike initializeFrom, the canvas and item are not reassigned here, so this assumes the same
    // label was used earlier.
    this.setLabelText(label.getText());
    this.updateState(context, label, style);
    this.updateContent(style, label);
    boolean flippingUpDown = label.getLayout().getUpY() > 0.0;
    this.setIsUpsideDown(flippingUpDown);
    this.setIsFlipped(flippingUpDown && style.isAutoFlippingEnabled());
  }

  /**
   * This implementation will set the {@link #getContent()}
   * to the {@link ILabel#getTag()} of the <code>label</code>.
   * @param style The label style.
   * @param label The label instance.
   */
  protected void updateContent(TemplateLabelStyle style, ILabel label){
    Object tag = label.getTag();
    // This is an identity comparison, not equals. An equal but distinct tag object still replaces
    // the content, while a tag that is mutated in place never does.
    if(this.lastContentObject != tag){
      this.lastContentObject = tag;
      this.setContent(tag);
    }
  }
}
