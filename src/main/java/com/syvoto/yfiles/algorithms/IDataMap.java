package com.syvoto.yfiles.algorithms;

/**
 * Read and write access to data associated with objects.
 */
public interface IDataMap extends IDataProvider, IDataAcceptor {
}
