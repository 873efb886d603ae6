/*
 * Checks that FoldingLookupChainLink wraps a reshape handler from further down the lookup chain,
 * so that resizing a node in the view of a group also grows that group where it is shown expanded.
 * A master graph with group g and child a feeds two managed views, one of the whole graph and one
 * of g. The reshape runs in the view of g, and its effects are read from the master and from the
 * whole view.
 */
package com.syvoto.yfiles.graph;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.syvoto.yfiles.geometry.IRectangle;
import com.syvoto.yfiles.geometry.RectD;
import com.syvoto.yfiles.view.input.IInputModeContext;
import com.syvoto.yfiles.view.input.IReshapeHandler;

import org.junit.jupiter.api.Test;

class FoldingLookupChainLinkTest {
  @Test
  void reshapingANodeInTheViewOfAGroupGrowsThatGroupInTheViewsThatShowItExpanded() {
    DefaultGraph master = new DefaultGraph();
    INode group = master.createNode(new RectD(0, 0, 200, 100), master.getNodeDefaults().getStyleInstance(), "g");
    INode child = master.createNode(new RectD(10, 30, 30, 30), master.getNodeDefaults().getStyleInstance(), "a");
    FoldingManager manager = new FoldingManager(master);
    // The child a is placed under g in the master hierarchy before either view is created.
    manager.getMasterHierarchy().setParent(child, group);
    IFoldedGraph wholeView = manager.createManagedView();
    final IFoldedGraph groupView = manager.createManagedView(group);

    // The cast throws ClassCastException if the view is not a FoldedGraph.
    FoldingLookupChainLink link = new FoldingLookupChainLink((FoldedGraph) groupView);
    // the handler further down the chain reshapes a node through the graph of the group's view
    link.setNext(new IContextLookup() {
      // Answers only IReshapeHandler, with a handler that sets bounds through the graph of the
      // group's view; any other type gets null.
      public Object lookup(final Object subject, Class type) {
        return type == IReshapeHandler.class ? new IReshapeHandler() {
          public IRectangle getBounds() {
            return ((INode) subject).getLayout();
          }

          public void initializeReshape(IInputModeContext context) {
          }

          public void handleReshape(IInputModeContext context, RectD originalBounds, RectD newBounds) {
            groupView.getGraph().setBounds((INode) subject, newBounds);
          }

          public void cancelReshape(IInputModeContext context, RectD originalBounds) {
            groupView.getGraph().setBounds((INode) subject, originalBounds);
          }

          public void reshapeFinished(IInputModeContext context, RectD originalBounds, RectD newBounds) {
          }
        } : null;
      }
    });

    // The subject passed to the link is the child's representative in the group's view, not the
    // master node.
    INode childInGroupView = groupView.getRepresentative(child);
    IReshapeHandler handler = (IReshapeHandler) link.lookup(childInGroupView, IReshapeHandler.class);
    // The link hands back its own FoldingReshapeHandler in place of the handler from the chain.
    assertTrue(handler instanceof FoldingLookupChainLink.FoldingReshapeHandler);
    IInputModeContext context = IInputModeContext.EMPTY;
    handler.initializeReshape(context);
    // The child grows from 30 to 250 wide at the same x 10, so its right edge moves to 260.
    handler.handleReshape(context, new RectD(10, 30, 30, 30), new RectD(10, 30, 250, 30));
    handler.reshapeFinished(context, new RectD(10, 30, 30, 30), new RectD(10, 30, 250, 30));

    // The new bounds reach the master node of the child.
    assertEquals(new RectD(10, 30, 250, 30), new RectD(child.getLayout()));
    // the whole graph's view shows the group expanded: it grows to enclose the child, and so does
    // the master group
    assertEquals(new RectD(0, 0, 260, 100), new RectD(wholeView.getRepresentative(group).getLayout()));
    // The group keeps x 0 and height 100 but widens from 200 to 260 to enclose the child's new
    // right edge.
    assertEquals(new RectD(0, 0, 260, 100), new RectD(group.getLayout()));
  }
}
