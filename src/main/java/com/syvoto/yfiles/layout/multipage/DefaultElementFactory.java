/*
 * Creates the extra nodes and edges that the multi-page layout places on a page: connector, proxy
 * and proxy reference elements. Every node creator makes the node through the LayoutContext, which
 * puts it in the page graph the context currently holds, and sizes it with getDefaultNodeSize.
 * Connector and proxy nodes then receive clones of the original node's labels, and copyNodeLabels
 * grows the node to fit them. Edge creators look up the page or original element by id to choose a
 * direction. Connector and proxy edges also copy the labels of that edge.
 */
package com.syvoto.yfiles.layout.multipage;

import com.syvoto.yfiles.algorithms.Edge;
import com.syvoto.yfiles.algorithms.Node;
import com.syvoto.yfiles.algorithms.YDimension;
import com.syvoto.yfiles.algorithms.YInsets;
import com.syvoto.yfiles.algorithms.YList;
import com.syvoto.yfiles.algorithms.YOrientedRectangle;
import com.syvoto.yfiles.algorithms.YRectangle;
import com.syvoto.yfiles.layout.DefaultNodeLabelLayout;
import com.syvoto.yfiles.layout.INodeLabelLayout;
import com.syvoto.yfiles.layout.INodeLabelLayoutModel;
import com.syvoto.yfiles.layout.INodeLayout;
import com.syvoto.yfiles.layout.LayoutGraph;

/**
 * Default {@link IElementFactory} that creates connector, proxy and proxy reference elements
 * with default sizes. Connector and proxy nodes receive copies of the labels of the original node.
 * @see com.syvoto.yfiles.layout.multipage.MultiPageLayout
 */
public class DefaultElementFactory implements IElementFactory {

    @Override
    public Edge createConnectorEdge(LayoutContext context, Node source, Node target, Object originalId, boolean keepDirection) {
        Edge opposingEdge;
        // When keepDirection is false the edge is created from target to source. The id is passed
        // either way, so the context associates the new edge with it.
        if (keepDirection) {
            opposingEdge = context.createEdge(source, target, originalId);
        }
        else {
            opposingEdge = context.createEdge(target, source, originalId);
        }
        MultiPageLayout.copyEdgeLabels(context.getOriginalEdge(originalId), opposingEdge, context);
        return opposingEdge;
    }

    @Override
    public Node createConnectorNode(LayoutContext context, YList connectedNodes, Object originalNodeId) {
        // The null id leaves the connector unassociated in the context; only its size and labels
        // refer to originalNodeId.
        Node delegateNode = context.createNode(null);
        // The size is set before the labels are copied, because copyNodeLabels only enlarges the
        // current size.
        context.getGraph().setSize(delegateNode, getDefaultNodeSize(context,originalNodeId, (byte)NodeType.CONNECTOR.value()));
        //keep all label information for a page node -- for simplicity position labels at middle
        copyNodeLabels(context.getOriginalNode(originalNodeId), delegateNode,context,true);
        return delegateNode;
    }

    @Override
    public Node createProxyReferenceNode (LayoutContext context, Object originalNodeId) {
        // A proxy reference node gets no id association and no labels, only the default size.
        Node delegateNode = context.createNode(null);
        context.getGraph().setSize(delegateNode, getDefaultNodeSize(context,originalNodeId, (byte)NodeType.PROXY_REFERENCE.value()));
        return delegateNode;
    }

    @Override
    public Node createProxyNode (LayoutContext context, Object originalNodeId) {
        // Unlike connector and reference nodes, the proxy is associated with originalNodeId in the
        // context.
        Node delegateNode = context.createNode(originalNodeId);
        context.getGraph().setSize(delegateNode,getDefaultNodeSize(context,originalNodeId, (byte)NodeType.PROXY.value()));
        //keep all label information for replaced node -- for simplicity position labels at middle
        copyNodeLabels(context.getOriginalNode(originalNodeId), delegateNode,context,true);
        return delegateNode;
    }

    @Override
    public Edge createProxyReferenceEdge(LayoutContext context, Node referencedNode, Node referenceNode, Object originalNodeId) {
        // The node's copy on the current page is preferred, with the original graph's node as
        // fallback. An out-degree above zero makes the edge run from reference to referenced;
        // out-degree 0 reverses it. The edge carries no id.
        Node originalNode = context.getPageNode(originalNodeId);
        if (originalNode == null) {
            originalNode = context.getOriginalNode(originalNodeId);
        }
        // the edge direction depends on whether the node has outgoing edges
        Edge proxyRefEdge= originalNode.outDegree() > 0 ?
                context.createEdge(referenceNode, referencedNode, null)
                :
                context.createEdge(referencedNode, referenceNode, null);
        return proxyRefEdge;
    }

    @Override
    public Edge createProxyEdge(LayoutContext context, Node source, Node target, Object edgeId, Object nodeId) {
        // This uses the same page-first, original-second lookup as createProxyReferenceEdge.
        Edge originalEdge = context.getPageEdge(edgeId);
        if (originalEdge == null) {
            originalEdge = context.getOriginalEdge(edgeId);
        }
        Edge newEdge;
        // Only when the found edge ends at the given target node does the new edge keep source to
        // target; in every other case it is reversed.
        if (originalEdge.target() == target) {
            newEdge = context.createEdge(source, target, edgeId);
        }
        else {
            newEdge = context.createEdge(target, source, edgeId);
        }

        MultiPageLayout.copyEdgeLabels(originalEdge,newEdge,context);

        return newEdge;
    }

    /**
     * All three default sizes are 40 by 30, and the same static instances are returned on every
     * call.
     */
    private final static YDimension connectorSize = new YDimension(40,30);
    private final static YDimension proxyReferenceSize = new YDimension(40,30);
    private final static YDimension proxySize = new YDimension(40,30);
    /**
     * The base version looks only at type and ignores context and originalNodeId; subclasses can
     * override it to size per node.
     */
    protected YDimension getDefaultNodeSize(LayoutContext context, Object originalNodeId, byte type) {
        if (type == (byte)NodeType.CONNECTOR.value()) {
            return connectorSize;
        }
        else if (type == (byte)NodeType.PROXY_REFERENCE.value()) {
            return proxyReferenceSize;
        }
        else if (type == (byte)NodeType.PROXY.value()) {
            return proxySize;
        }
        // Any other type code gets a new 30 by 30 dimension.
        return new YDimension(30,30);
    }
 
    /**
     * The clone copies box, model parameter and model. If the source label has label info, the
     * clone gets a new LabelRecord built from that info, so both map to the same data. It is then
     * appended to destNode, which changes nothing unless the node's graph is a DefaultLayoutGraph.
     */
    static final INodeLabelLayout cloneNodeLabel(INodeLabelLayout label,Node destNode, LayoutContext context) {
        DefaultNodeLabelLayout labelClone = new DefaultNodeLabelLayout();
        labelClone.setOrientedBox(label.getOrientedBox());
        labelClone.setModelParameter(label.getModelParameter());
        labelClone.setLabelModel(label.getLabelModel());
        INodeLabelInfo info = context.getNodeLabelInfo(label);
        if (info != null) {
            context.setNodeLabelInfo(labelClone,new MultiPageLayout.LabelRecord(labelClone, info));
        }
        context.addNodeLabel(labelClone, destNode);
        return labelClone;
    }

    /**
     * Five on each side adds 10 to both width and height.
     */
    private static final YInsets labelInsets = YInsets.fromTLBR(5, 5, 5, 5);
    static final void copyNodeLabels(Node srcNode, Node destNode, LayoutContext context, boolean makeAtLeastAsBig) {
        INodeLabelLayout[] labels;

        // Labels are read from the source node's own graph, which may differ from destNode's
        // graph.
        labels = ((LayoutGraph)srcNode.getGraph()).getNodeLabelLayout(srcNode);

        // the copied labels are placed at the center of the copied node

        if (labels != null && labels.length != 0) {
            // The maxima are taken separately, so width and height may come from different labels.
            // Example: labels 60x12 and 20x18 give w = 70 and h = 28, so a 40x30 node becomes
            // 70x30.
            if (makeAtLeastAsBig) {
                double maxLabelHeight= 0;
                double maxLabelWidth=  0;

                for (int i = 0; i < labels.length; i++) {
                    YRectangle box = labels[i].getBoundingBox();
                    maxLabelHeight = Math.max(maxLabelHeight, box.getHeight());
                    maxLabelWidth  = Math.max(maxLabelWidth, box.getWidth());
                }
                double w = maxLabelWidth  + labelInsets.left + labelInsets.right;
                double h = maxLabelHeight + labelInsets.bottom  + labelInsets.top;

                LayoutGraph graph = (LayoutGraph)destNode.getGraph();
                YDimension size = graph.getSize(destNode);
                // The node is only ever enlarged, never shrunk.
                graph.setSize(destNode, Math.max(size.width, w), Math.max(size.height, h));
            }

            // The node layout is read after the resize, so the centre below uses the final size.
            final INodeLayout nlayout = ((LayoutGraph)destNode.getGraph()).getNodeLayout(destNode);
            for (int i = 0; i < labels.length; i++) {
                INodeLabelLayout newLabel = cloneNodeLabel(labels[i], destNode, context);

                // A copy of the source label's box is moved to the node center and turned into a model
                // parameter. The clone then adopts the placement the model yields for that
                // parameter, which can differ from the exact center when the model cannot express
                // it.
                YOrientedRectangle box = new YOrientedRectangle(labels[i].getOrientedBox());
                box.setCenter(nlayout.getX() +nlayout.getWidth()*0.5,
                             nlayout.getY() + nlayout.getHeight()*0.5);

                INodeLabelLayoutModel labelModel = newLabel.getLabelModel();
                Object param = labelModel.createModelParameter(box, nlayout);
                YOrientedRectangle positionBox = labelModel.getLabelPlacement(box.getSize(), nlayout, param);
                newLabel.setModelParameter(param);
                newLabel.getOrientedBox().adoptValues(positionBox);

            }
        }
    }
}
