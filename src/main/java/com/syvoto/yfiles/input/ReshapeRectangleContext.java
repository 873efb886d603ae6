package com.syvoto.yfiles.input;

/**
 * Describes the rectangle of a node that is being reshaped, for the
 * {@link INodeReshapeSnapResultProvider}s of a {@link GraphSnapContext}.
 */
public final class ReshapeRectangleContext {
}
