/*
 * Tests label models created from markup extension objects, using a stub label whose owner node
 * always has the layout (10, 20, 100, 60) and whose preferred size is 20 by 10. One test places a
 * label with an interior parameter read from markup. The other builds a generic label model from
 * two entries, picks one as default, and checks its geometry and the descriptor found in its
 * context.
 */
package com.syvoto.yfiles.graph.labelmodels;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import com.syvoto.util.IListEnumerable;
import com.syvoto.yfiles.drawing.ILabelStyle;
import com.syvoto.yfiles.drawing.INodeStyle;
import com.syvoto.yfiles.geometry.IOrientedRectangle;
import com.syvoto.yfiles.geometry.IRectangle;
import com.syvoto.yfiles.geometry.MutableRectangle;
import com.syvoto.yfiles.geometry.SizeD;
import com.syvoto.yfiles.graph.ILabel;
import com.syvoto.yfiles.graph.ILabeledItem;
import com.syvoto.yfiles.graph.INode;
import com.syvoto.yfiles.graph.IPort;
import com.syvoto.yfiles.geometry.PointD;
import com.syvoto.yfiles.markup.common.GenericLabelModelExtension;
import com.syvoto.yfiles.markup.common.GenericLabelModelParameterPair;
import com.syvoto.yfiles.markup.common.InteriorLabelModelParameterExtension;
import org.junit.jupiter.api.Test;

class LabelModelsTest {
  /**
   * Stub node: each getLayout call returns a new rectangle at (10, 20) of size 100 by 60; ports,
   * labels, style and lookups are null.
   */
  private static final class Node implements INode {
    public IRectangle getLayout() { return new MutableRectangle(10, 20, 100, 60); }
    public INodeStyle getStyle() { return null; }
    public IListEnumerable<IPort> getPorts() { return null; }
    public IListEnumerable<ILabel> getLabels() { return null; }
    public <T> T lookup(Class<T> type) { return null; }
    public Object getTag() { return null; }
    public void setTag(Object value) { }
  }

  /**
   * Stub label with text "label", preferred size 20 by 10 and its own stub owner node; its style,
   * parameter and layout are null.
   */
  private static final class Label implements ILabel {
    private final INode owner = new Node();
    public ILabeledItem getOwner() { return owner; }
    public String getText() { return "label"; }
    public ILabelStyle getStyle() { return null; }
    public com.syvoto.yfiles.graph.ILabelModelParameter getLabelModelParameter() { return null; }
    public SizeD getPreferredSize() { return new SizeD(20, 10); }
    public IOrientedRectangle getLayout() { return null; }
    public <T> T lookup(Class<T> type) { return null; }
    public Object getTag() { return null; }
    public void setTag(Object value) { }
  }

  @Test
  void parameterReadFromMarkupPlacesTheLabelInItsCornerOfTheNode() {
    // provideValue with a null context turns the SOUTH_EAST position into a label model parameter.
    ILabelModelParameter parameter = (ILabelModelParameter)
        new InteriorLabelModelParameterExtension(InteriorLabelModel.Position.SOUTH_EAST).provideValue(null);
    // The geometry is worked out from the owner's layout and the label's preferred size.
    IOrientedRectangle geometry = parameter.getModel().getGeometry(new Label(), parameter);
    // lower left corner of a 20 x 10 label in the lower right corner of the node (10, 20, 100, 60)
    assertEquals(90, geometry.getAnchorX(), 1e-9);
    // The node's bottom edge is 20 + 60 = 80, and the anchor lies on it.
    assertEquals(80, geometry.getAnchorY(), 1e-9);
    assertEquals(20, geometry.getWidth(), 1e-9);
  }

  @Test
  void genericModelFromMarkupUsesTheChosenDefaultEntryAndItsDescriptor() {
    GenericLabelModelExtension extension = new GenericLabelModelExtension();
    GenericLabelModelParameterPair pair = new GenericLabelModelParameterPair();
    // The pair binds an absolute FreeLabelModel parameter at (5, 7) to the external descriptor.
    pair.setParameter(FreeLabelModel.INSTANCE.createAbsolute(new PointD(5, 7), 0));
    pair.setDescriptor(LabelCandidateDescriptor.EXTERNAL_DESCRIPTOR);
    // Entry 0 is a plain parameter, InteriorLabelModel.CENTER, and entry 1 is the pair;
    // setDefault(1) makes the pair's parameter the one createDefaultParameter returns.
    extension.getParameters().add(InteriorLabelModel.CENTER);
    extension.getParameters().add(pair);
    extension.setDefault(1);
    ILabelModel model = (ILabelModel) extension.provideValue(null);
    ILabelModelParameter parameter = model.createDefaultParameter();
    // The anchor x is the absolute 5, not derived from the node at x 10.
    assertEquals(5, model.getGeometry(new Label(), parameter).getAnchorX(), 1e-9);
    // The descriptor of the chosen entry is found by looking up ILabelCandidateDescriptor in the
    // context the model gives for that parameter.
    assertSame(LabelCandidateDescriptor.EXTERNAL_DESCRIPTOR, model.getContext(new Label(), parameter).lookup(ILabelCandidateDescriptor.class));
  }
}
