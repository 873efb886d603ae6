/*
 * Stores the label model and the preferred placement descriptor of one edge label, on top of the
 * shared label layout base.
 */
package com.syvoto.yfiles.layout;

import com.syvoto.yfiles.utils.Internal;

@Deprecated
@Internal
public class DefaultEdgeLabelLayout extends AbstractLabelLayout implements IEdgeLabelLayout {
    private IEdgeLabelLayoutModel labelModel;
    /**
     * Starts as a shared descriptor that allows any placement, so a label with no explicit
     * settings is unconstrained.
     */
    private PreferredPlacementDescriptor preferredPlacementDescriptor = PreferredPlacementDescriptor.newSharedInstance(LabelPlacements.ANYWHERE);

    public IEdgeLabelLayoutModel getLabelModel() {
        return this.labelModel;
    }

    public void setLabelModel(IEdgeLabelLayoutModel value) {
        this.labelModel = value;
    }

    public PreferredPlacementDescriptor getPreferredPlacementDescriptor() {
        return this.preferredPlacementDescriptor;
    }

    public void setPreferredPlacementDescriptor(PreferredPlacementDescriptor value) {
        // Null is rejected, so the getter always returns a descriptor.
        if (value == null) {
            throw new IllegalArgumentException("null");
        } else {
            this.preferredPlacementDescriptor = value;
        }
    }
}
