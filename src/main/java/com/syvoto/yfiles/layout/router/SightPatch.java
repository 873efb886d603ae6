package com.syvoto.yfiles.layout.router;

/**
 * A patch of the routing network that can be seen from a port, along the direction the edge
 * leaves it.
 */
class SightPatch {
}
