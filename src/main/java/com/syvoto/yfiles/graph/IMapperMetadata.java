package com.syvoto.yfiles.graph;

/**
 * Describes the mapper that a GraphML output handler writes.
 */
public interface IMapperMetadata
{
}
