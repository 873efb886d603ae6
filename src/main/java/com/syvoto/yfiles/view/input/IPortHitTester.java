package com.syvoto.yfiles.view.input;

import com.syvoto.yfiles.graph.IPort;

/**
 * A hit tester for the Port items of a graph.
 */
public interface IPortHitTester extends IHitTester<IPort> {
}
