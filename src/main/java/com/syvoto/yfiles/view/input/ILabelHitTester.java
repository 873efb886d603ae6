package com.syvoto.yfiles.view.input;

import com.syvoto.yfiles.graph.ILabel;

/**
 * A hit tester for the Label items of a graph.
 */
public interface ILabelHitTester extends IHitTester<ILabel> {
}
