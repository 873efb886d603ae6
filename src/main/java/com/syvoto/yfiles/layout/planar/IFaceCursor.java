package com.syvoto.yfiles.layout.planar;

import com.syvoto.util.annotation.Internal;
import com.syvoto.yfiles.algorithms.ICursor;

/**
 * Cursor over a face structure.
 */
@Deprecated
@Internal
public interface IFaceCursor extends ICursor {
    /**
     * Gets the current face.
     * Returns the face of the current position of the cursor or null if
     * the cursor is invalid.
     */
    Face getFace();
}
