package com.syvoto.yfiles.layout.orthogonal;

/**
 * The place of a graph node in a {@link HierarchyTree}: its parent record and its children.
 */
interface NodeInfo extends HierarchyElement {
}
