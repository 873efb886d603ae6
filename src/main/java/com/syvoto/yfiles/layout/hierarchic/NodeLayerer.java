/*
 * A layerer that assigns layer ids to the nodes, in the older form LayerIdAssigner describes.
 */
package com.syvoto.yfiles.layout.hierarchic;

/**
 * A layerer that assigns layer ids.
 */
interface NodeLayerer extends LayerIdAssigner {
}
