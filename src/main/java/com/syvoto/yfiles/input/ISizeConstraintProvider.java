package com.syvoto.yfiles.input;

import com.syvoto.yfiles.geometry.RectD;
import com.syvoto.yfiles.geometry.SizeD;

/**
 * Provides minimum and maximum sizes and minimum enclosed areas for the given items.
 */
public interface ISizeConstraintProvider<T> {
    /**
     * Determines the minimum size for the item while resizing interactively.
     */
    SizeD getMinimumSize(T item);

    /**
     * Determines the maximum size for the item while resizing interactively.
     */
    SizeD getMaximumSize(T item);

    /**
     * Determines the minimum area that the item should enclose while resizing interactively.
     */
    RectD getMinimumEnclosedArea(T item);
}
