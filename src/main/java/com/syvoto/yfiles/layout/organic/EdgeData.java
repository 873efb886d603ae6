package com.syvoto.yfiles.layout.organic;

/**
 * Data object of an edge in this layout algorithm.
 */
interface EdgeData {
}
