/*
 * Gives every node the same size constraints: one minimum size, one maximum size and one minimum
 * enclosed area. The node arguments of the lookup methods are ignored. The stored interface values
 * are converted to SizeD and RectD values each time they are queried, so a change made through a
 * setter applies to the next query. The three-argument constructor turns a null enclosed area into
 * RectD.EMPTY, meaning no area has to stay covered.
 */
package com.syvoto.yfiles.view.input;

import com.syvoto.yfiles.geometry.IRectangle;
import com.syvoto.yfiles.geometry.ISize;
import com.syvoto.yfiles.geometry.RectD;
import com.syvoto.yfiles.geometry.RectangleExtensions;
import com.syvoto.yfiles.geometry.SizeD;
import com.syvoto.yfiles.geometry.SizeExtensions;
import com.syvoto.yfiles.graph.INode;

/**
 * A basic implementation of the <code>INodeSizeConstraintProvider</code> interface.
 */
public class NodeSizeConstraintProvider implements INodeSizeConstraintProvider {
    /**
     * Shared by all nodes; getMinimumSize(INode) converts it on every call.
     */
    private ISize minimumSize;
    private ISize maximumSize;
    /**
     * Never null after construction, because the constructor substitutes RectD.EMPTY; the setter
     * stores the given value as is.
     */
    private IRectangle minimumEnclosedArea;

    /**
     * Creates a new instance of this class with the provided minimum and maximum sizes.
     * The minimum enclosed area will be set to the empty rectangle.
     * @param minimumSize the minimum size for all nodes
     * @param maximumSize the maximum size for all nodes
     */
    public NodeSizeConstraintProvider(ISize minimumSize, ISize maximumSize) {
        // Passing null makes the enclosed area empty, so only the size bounds constrain a resize.
        this(minimumSize, maximumSize, null);
    }

    /**
     * Creates a new instance of this class with the provided minimum size, maximum size, and
     * minimum enclosed area.
     * @param minimumSize the minimum size for all nodes
     * @param maximumSize the maximum size for all nodes
     * @param minimumEnclosedArea the minimum enclosed area for all nodes
     */
    public NodeSizeConstraintProvider(ISize minimumSize, ISize maximumSize, IRectangle minimumEnclosedArea) {
        this.minimumSize = minimumSize;
        this.maximumSize = maximumSize;
        // A null area becomes the empty rectangle, so the later toRectD conversion has a value to
        // work with.
        this.minimumEnclosedArea = minimumEnclosedArea != null ? minimumEnclosedArea : RectD.EMPTY;
    }

    /**
     * Gets or sets the maximum size for all nodes.
     * @return the maximum allowed size for all nodes
     */
    public final ISize getMaximumSize() {
        return maximumSize;
    }

    /**
     * Specifies the maximum size for all nodes.
     * @param value the maximum allowed size for all nodes
     */
    public final void setMaximumSize(ISize value) {
        maximumSize = value;
    }

    /**
     * Gets or sets the minimum enclosed area for all nodes.
     * @return the minimum enclosed area for all nodes
     */
    public final IRectangle getMinimumEnclosedArea() {
        return minimumEnclosedArea;
    }

    /**
     * Specifies the minimum enclosed area for all nodes.
     * @param value the minimum enclosed area for all nodes
     */
    public final void setMinimumEnclosedArea(IRectangle value) {
        minimumEnclosedArea = value;
    }

    /**
     * Gets or sets the minimum size for all nodes.
     * @return the minimum allowed size for all nodes
     */
    public final ISize getMinimumSize() {
        return minimumSize;
    }

    /**
     * Specifies the minimum size for all nodes.
     * @param value the minimum allowed size for all nodes
     */
    public final void setMinimumSize(ISize value) {
        minimumSize = value;
    }

    /**
     * Gets the minimum size for the specified node.
     * @param node the node to return the minimum size for
     * @return the minimum size for the specified node
     */
    @Override
    public SizeD getMinimumSize(INode node) {
        // The node is not consulted: every node gets the same converted minimum size.
        return SizeExtensions.toSizeD(minimumSize);
    }

    /**
     * Gets the maximum size for the specified node.
     * @param node the node to return the maximum size for
     * @return the maximum size for the specified node
     */
    @Override
    public SizeD getMaximumSize(INode node) {
        // The node is not consulted: every node gets the same converted maximum size.
        return SizeExtensions.toSizeD(maximumSize);
    }

    /**
     * Gets the minimum enclosed area for the specified node.
     * @param node the node to return the minimum enclosed area for
     * @return the minimum enclosed area for the specified node
     */
    @Override
    public RectD getMinimumEnclosedArea(INode node) {
        // Converts the shared rectangle to a RectD value; the node argument plays no part.
        return RectangleExtensions.toRectD(minimumEnclosedArea);
    }

}
