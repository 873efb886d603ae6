/*
 * Declares the hook through which an item adds its snap lines to a graph snap context's collection
 * event.
 */
package com.syvoto.yfiles.input;

import com.syvoto.yfiles.model.IModelItem;

public interface ISnapLineProvider {
    /**
     * Adds possible snap lines for the given item to the event arguments.
     */
    void addSnapLines(GraphSnapContext context, CollectGraphSnapLinesEventArgs e, IModelItem node);
}
