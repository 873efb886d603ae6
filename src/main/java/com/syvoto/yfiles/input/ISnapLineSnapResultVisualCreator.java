package com.syvoto.yfiles.input;

import com.syvoto.util.annotation.Internal;
import com.syvoto.yfiles.drawing.IVisualCreator;

/**
 * An {@link com.syvoto.yfiles.drawing.IVisualCreator} that visualizes a {@link SnapLineSnapResult}.
 *
 * @see SnapLineSnapResult
 * @see GraphSnapContext
 */
@Deprecated
@Internal
public interface ISnapLineSnapResultVisualCreator extends IVisualCreator {
    /**
     * Gets the result that should be visualized by this visual creator.
     *
     * @return SnapLineSnapResult | null
     */
    SnapLineSnapResult getResult();

    /**
     * Sets the result that should be visualized by this visual creator.
     *
     * @param result SnapLineSnapResult | null
     */
    void setResult(SnapLineSnapResult result);
}
