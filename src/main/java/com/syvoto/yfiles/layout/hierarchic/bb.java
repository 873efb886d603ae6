/*
 * Runs a layerer of the older form (LayerIdAssigner) as a layerer of the newer form: the layers it assigns are
 * created and filled, and the edges it reversed get their direction back (see
 * EdgeReversingLayerer).
 */
package com.syvoto.yfiles.layout.hierarchic;

/**
 * Fills layers with the layer ids an older layerer assigns.
 */
class bb extends EdgeReversingLayerer {
  bb(LayerIdAssigner layerer) {
    super(layerer);
  }
}
