package com.syvoto.yfiles.graph;

/**
 * Tells which ports of an item a selection gesture hits; items offer it through their lookup.
 */
public interface IPortSelectionTester
{
}
