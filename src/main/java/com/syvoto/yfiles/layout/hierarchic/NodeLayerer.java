/*
 * A layerer that assigns layer ids to the nodes, in the older form tb describes.
 */
package com.syvoto.yfiles.layout.hierarchic;

/**
 * A layerer that assigns layer ids.
 */
interface NodeLayerer extends tb {
}
