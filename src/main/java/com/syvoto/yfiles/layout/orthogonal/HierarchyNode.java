package com.syvoto.yfiles.layout.orthogonal;

/**
 * A node of a {@link NodeHierarchy}.
 */
interface HierarchyNode extends TreeNode {
}
