/*
 * Checks that SimpleLabelStyle clips text that is wider than its label: a stub label with a 40 by
 * 20 box and a long text is rendered, and the first child of the resulting visual must end at x 40
 * or less.
 */
package com.syvoto.yfiles.drawing;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.syvoto.yfiles.geometry.IOrientedRectangle;
import com.syvoto.yfiles.geometry.OrientedRectangle;
import com.syvoto.yfiles.geometry.SizeD;
import com.syvoto.yfiles.graph.ILabel;
import com.syvoto.yfiles.graph.ILabelModelParameter;
import com.syvoto.yfiles.graph.ILabeledItem;
import javafx.scene.Parent;
import javafx.scene.text.Text;
import org.junit.jupiter.api.Test;

class SimpleLabelStyleRendererTest {
  /**
   * Owner, parameter, lookup and tag answer null or do nothing, so the renderer works only from
   * the style, text and layout.
   */
  private static final class Label implements ILabel {
    final ILabelStyle style = new SimpleLabelStyle();
    public ILabeledItem getOwner() { return null; }
    public String getText() { return "a text much longer than its label box"; }
    public ILabelStyle getStyle() { return style; }
    public ILabelModelParameter getLabelModelParameter() { return null; }
    public SizeD getPreferredSize() { return new SizeD(40, 20); }
    /**
     * With up vector (0, -1) the box is unrotated, so the label spans x 0 to 40, the limit the
     * assertion checks.
     */
    public IOrientedRectangle getLayout() { return new OrientedRectangle(0, 20, 40, 20, 0, -1); }
    public <T> T lookup(Class<T> type) { return null; }
    public Object getTag() { return null; }
    public void setTag(Object value) { }
  }

  @Test
  void clippedTextStaysWithinTheLabelBox() {
    Label label = new Label();
    // Both casts throw ClassCastException if the renderer builds a visual that is not a Parent
    // whose first child is a Text.
    Parent visual = (Parent) label.getStyle().getRenderer().getVisualCreator(label, label.getStyle()).createVisual(null);
    Text text = (Text) visual.getChildrenUnmodifiable().get(0);
    assertTrue(text.getBoundsInParent().getMaxX() <= 40, "text reaches x " + text.getBoundsInParent().getMaxX());
  }
}
