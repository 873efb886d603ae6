package com.syvoto.yfiles.view.input;

import com.syvoto.yfiles.graph.ILabelOwner;

/**
 * A hit tester for the LabelOwner items of a graph.
 */
public interface ILabelOwnerHitTester extends IHitTester<ILabelOwner> {
}
