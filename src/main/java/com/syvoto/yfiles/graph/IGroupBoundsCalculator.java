package com.syvoto.yfiles.graph;

/**
 * Calculates the bounds of a group node from its children; nodes offer it through their lookup.
 */
public interface IGroupBoundsCalculator
{
}
