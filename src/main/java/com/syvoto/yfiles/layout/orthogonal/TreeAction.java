package com.syvoto.yfiles.layout.orthogonal;

/**
 * An action applied to each node of a tree by {@link TreeTraversal#traverse(TreeAction, TreeNodeMap)}.
 */
interface TreeAction extends TreeVisitor {
}
