package com.syvoto.yfiles.view.input;

import com.syvoto.yfiles.graph.IBend;

/**
 * A hit tester for the Bend items of a graph.
 */
public interface IBendHitTester extends IHitTester<IBend> {
}
