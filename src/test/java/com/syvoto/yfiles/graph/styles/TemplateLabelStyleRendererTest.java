/*
 * Checks that a TemplateLabelStyle renderer sizes a label to fit its template. The style's control
 * is a JavaFX template whose Text node is bound to the label text, and the preferred size the
 * renderer reports must have the width JavaFX measures for that text. Stub owner and label types
 * supply the text, an interior center parameter and a 100 by 60 node.
 */
package com.syvoto.yfiles.graph.styles;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.syvoto.util.IListEnumerable;
import com.syvoto.yfiles.drawing.INodeStyle;
import com.syvoto.yfiles.drawing.InteriorLabelModel;
import com.syvoto.yfiles.geometry.IOrientedRectangle;
import com.syvoto.yfiles.geometry.IRectangle;
import com.syvoto.yfiles.geometry.MutableRectangle;
import com.syvoto.yfiles.geometry.SizeD;
import com.syvoto.yfiles.graph.ILabel;
import com.syvoto.yfiles.graph.ILabelModelParameter;
import com.syvoto.yfiles.graph.ILabeledItem;
import com.syvoto.yfiles.graph.INode;
import com.syvoto.yfiles.graph.IPort;
import com.syvoto.yfiles.view.IRenderContext;
import javafx.scene.Node;
import javafx.scene.text.Text;
import org.junit.jupiter.api.Test;

class TemplateLabelStyleRendererTest {
  /**
   * Stub node with a fixed 100 by 60 layout at the origin, held in a field so every call returns
   * the same rectangle.
   */
  private static final class Owner implements INode {
    private final IRectangle layout = new MutableRectangle(0, 0, 100, 60);
    public IRectangle getLayout() { return layout; }
    public INodeStyle getStyle() { return null; }
    public IListEnumerable<IPort> getPorts() { return null; }
    public IListEnumerable<ILabel> getLabels() { return null; }
    public <T> T lookup(Class<T> type) { return null; }
    public Object getTag() { return null; }
    public void setTag(Object value) { }
  }

  /**
   * Stub label whose text, "a label text", is what the template displays; it uses the interior
   * CENTER parameter and a preferred size of 20 by 10.
   */
  private static final class Label implements ILabel {
    private final INode owner = new Owner();
    public ILabeledItem getOwner() { return owner; }
    public String getText() { return "a label text"; }
    public com.syvoto.yfiles.drawing.ILabelStyle getStyle() { return null; }
    public ILabelModelParameter getLabelModelParameter() { return InteriorLabelModel.CENTER; }
    public SizeD getPreferredSize() { return new SizeD(20, 10); }
    /**
     * The layout is computed on each call by the center parameter's model from this label and its
     * owner.
     */
    public IOrientedRectangle getLayout() { return InteriorLabelModel.CENTER.getModel().getGeometry(InteriorLabelModel.CENTER, this); }
    public <T> T lookup(Class<T> type) { return null; }
    public Object getTag() { return null; }
    public void setTag(Object value) { }
  }

  /** A template that shows the label text. */
  private static final class TextTemplate extends LabelTemplate {
    TextTemplate() {
      Text text = new Text();
      // The Text stays empty until the template's label text property is set, so the width check
      // depends on the renderer filling it in.
      text.textProperty().bind(labelTextProperty());
      getChildren().add(text);
    }
  }

  @Test
  void preferredSizeOfATemplateFitsTheLabelText() {
    // Only createControl is overridden, so each call builds a new TextTemplate; everything else
    // comes from TemplateLabelStyle.
    TemplateLabelStyle style = new TemplateLabelStyle() {
      @Override
      public Node createControl(IRenderContext context, ILabel item) {
        return new TextTemplate();
      }
    };
    SizeD size = style.getRenderer().getPreferredSize(new Label(), style);
    // The expected width is that of a standalone Text with the same string, measured in local
    // bounds, within 1e-9.
    assertEquals(new Text("a label text").getBoundsInLocal().getWidth(), size.width, 1e-9);
  }
}
