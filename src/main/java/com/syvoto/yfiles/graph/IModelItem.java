package com.syvoto.yfiles.graph;

/**
 * An item of a graph model: it answers lookups and carries a tag.
 */
public interface IModelItem extends ILookup, ITagOwner
{
}
