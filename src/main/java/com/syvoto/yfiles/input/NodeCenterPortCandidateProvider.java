/*
 * Offers exactly one port candidate for the given node, placed at its center through the
 * center-anchored scaled location model, whatever the input mode context.
 */
package com.syvoto.yfiles.input;

import com.syvoto.yfiles.drawing.NodeScaledPortLocationModel;
import com.syvoto.yfiles.graph.INode;

import java.util.Collections;

/**
 * Offers a single port candidate at the center of a node.
 */
public class NodeCenterPortCandidateProvider extends AbstractPortCandidateProvider {
  public NodeCenterPortCandidateProvider(INode node) {
    // The node becomes the owner of the callback port that getPortCandidates creates.
    this.portOwner = node;
  }

  @Override
  protected Iterable<IPortCandidate> getPortCandidates(IInputModeContext context) {
    return Collections.<IPortCandidate>singletonList(
        createCallbackPort(portOwner, NodeScaledPortLocationModel.NODE_CENTER_ANCHORED));
  }
}
