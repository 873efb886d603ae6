package com.syvoto.yfiles.layout.organic;

/**
 * Data of an edge attached to an {@link OrganicNode}.
 */
interface LinkData {
}
