package com.syvoto.yfiles.graph;

/**
 * An item that can own labels, as the newer generation names it. The older
 * {@link ILabeledItem} is one.
 */
public interface ILabelOwner extends IModelItem
{
}
