package com.syvoto.yfiles.layout.router;

/**
 * A node of the routing network: the place where route segments meet. A {@link RouteSegment}
 * knows the two route nodes at its ends.
 */
class RouteNode {
}
