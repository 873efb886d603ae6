/*
 * Tests the parameter finder and the candidate descriptor of InteriorLabelModel using minimal
 * INode and ILabel implementations. Node has a fixed 100 x 60 layout at the origin. Label belongs
 * to such a node, prefers a size of 20 x 10, and computes its layout from its current parameter,
 * so assigning the parameter field moves it. The first test asks the model's finder for the
 * parameter that best matches the SOUTH_EAST geometry and expects the label to end up at the same
 * anchor. The second test compares the node-overlap penalties of an interior and an exterior
 * candidate.
 */
package com.syvoto.yfiles.drawing;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.syvoto.util.IListEnumerable;
import com.syvoto.yfiles.geometry.IOrientedRectangle;
import com.syvoto.yfiles.geometry.IRectangle;
import com.syvoto.yfiles.geometry.MutableRectangle;
import com.syvoto.yfiles.geometry.SizeD;
import com.syvoto.yfiles.graph.ILabel;
import com.syvoto.yfiles.graph.ILabelCandidateDescriptor;
import com.syvoto.yfiles.graph.ILabelCandidateDescriptorProvider;
import com.syvoto.yfiles.graph.ILabelModelParameter;
import com.syvoto.yfiles.graph.ILabelModelParameterFinder;
import com.syvoto.yfiles.graph.ILabeledItem;
import com.syvoto.yfiles.graph.INode;
import com.syvoto.yfiles.graph.IPort;
import org.junit.jupiter.api.Test;

class InteriorLabelModelTest {
  /**
   * Only getLayout returns a value; every other member returns null or does nothing, so the tests
   * only work while the code under test does not rely on them.
   */
  private static final class Node implements INode {
    private final IRectangle layout = new MutableRectangle(0, 0, 100, 60);
    public IRectangle getLayout() { return layout; }
    public INodeStyle getStyle() { return null; }
    public IListEnumerable<IPort> getPorts() { return null; }
    public IListEnumerable<ILabel> getLabels() { return null; }
    public <T> T lookup(Class<T> type) { return null; }
    public Object getTag() { return null; }
    public void setTag(Object value) { }
  }

  private static final class Label implements ILabel {
    private final INode owner = new Node();
    ILabelModelParameter parameter = InteriorLabelModel.CENTER;
    public ILabeledItem getOwner() { return owner; }
    public String getText() { return "label"; }
    public ILabelStyle getStyle() { return null; }
    public ILabelModelParameter getLabelModelParameter() { return parameter; }
    public SizeD getPreferredSize() { return new SizeD(20, 10); }
    /**
     * The layout is recomputed on every call through the parameter's own model, so it follows each
     * assignment to parameter.
     */
    public IOrientedRectangle getLayout() { return parameter.getModel().getGeometry(parameter, this); }
    public <T> T lookup(Class<T> type) { return null; }
    public Object getTag() { return null; }
    public void setTag(Object value) { }
  }

  @Test
  void finderOfTheModelMapsAMovedLabelToTheNearestPosition() {
    Label label = new Label();
    // The SOUTH_EAST geometry of this label serves as the proposal that the finder has to match.
    IOrientedRectangle southEast = InteriorLabelModel.SOUTH_EAST.getModel().getGeometry(InteriorLabelModel.SOUTH_EAST, label);
    ILabelModelParameterFinder finder = InteriorLabelModel.INSTANCE.lookup(ILabelModelParameterFinder.class);
    label.parameter = finder.findBestParameter(label, InteriorLabelModel.INSTANCE, southEast);
    assertEquals(southEast.getAnchorX(), label.getLayout().getAnchorX(), 1e-9);
    assertEquals(southEast.getAnchorY(), label.getLayout().getAnchorY(), 1e-9);
  }

  @Test
  void interiorCandidatesMayOverlapTheirNodeButExteriorOnesMayNot() {
    Label label = new Label();
    // The interior descriptor comes from a lookup on the model's context for the default
    // parameter, while the exterior one comes from ExteriorLabelModel's
    // ILabelCandidateDescriptorProvider for NORTH.
    ILabelCandidateDescriptor interior = InteriorLabelModel.INSTANCE.getContext(label, InteriorLabelModel.INSTANCE.createDefaultParameter())
        .lookup(ILabelCandidateDescriptor.class);
    ILabelCandidateDescriptor exterior = new ExteriorLabelModel().lookup(ILabelCandidateDescriptorProvider.class)
        .getDescriptor(label, ExteriorLabelModel.NORTH);
    assertTrue(interior.getNodeOverlapPenalty() < exterior.getNodeOverlapPenalty());
  }
}
