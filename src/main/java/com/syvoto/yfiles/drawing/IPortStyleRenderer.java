package com.syvoto.yfiles.drawing;

import com.syvoto.yfiles.graph.IPort;

/**
 * The renderer of port styles.
 */
public interface IPortStyleRenderer extends IStyleRenderer<IPort, IPortStyle> {
}
