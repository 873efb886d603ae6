package com.syvoto.yfiles.layout.hierarchic;

/**
 * A constraint on the layer of a node, with the priority of the older form.
 */
public interface ILayerConstraint extends com.syvoto.yfiles.layout.hierarchic.incremental.ILayerConstraint {
}
