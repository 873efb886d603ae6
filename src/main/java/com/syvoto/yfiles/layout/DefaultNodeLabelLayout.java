/*
 * Holds only the label model of one node label, on top of the shared label layout base.
 */
package com.syvoto.yfiles.layout;

import com.syvoto.yfiles.utils.Internal;

@Deprecated
@Internal
public class DefaultNodeLabelLayout extends AbstractLabelLayout implements INodeLabelLayout {
    private INodeLabelLayoutModel labelModel;

    public INodeLabelLayoutModel getLabelModel() {
        return this.labelModel;
    }

    public void setLabelModel(INodeLabelLayoutModel value) {
        this.labelModel = value;
    }
}
