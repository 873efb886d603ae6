/*
 * Label candidate for node labels. All four constructors pass their arguments straight to
 * LabelCandidate, either as an oriented box or as a center point with a size. The shorter forms
 * default considerInPlacement to false. The class adds no state or behaviour beyond typing the
 * label layout parameter as INodeLabelLayout.
 */
package com.syvoto.yfiles.layout;

import com.syvoto.yfiles.algorithms.YDimension;
import com.syvoto.yfiles.algorithms.YOrientedRectangle;
import com.syvoto.yfiles.algorithms.YPoint;

/**
 * A label candidate for a node label.
 */
public class NodeLabelCandidate extends LabelCandidate
  {
    /**
     * Creates a new <code>NodeLabelCandidate</code> instance.
     * @param box the bounds of the label candidate
     * @param modelParameter the model parameter of this label candidate
     * @param labelLayout the <code>INodeLabelLayout</code> instance whose
     *                    label data is the basis for this label candidate
     */
    public NodeLabelCandidate(YOrientedRectangle box, Object modelParameter, INodeLabelLayout labelLayout)
    {
      // Without an explicit flag, the candidate is created with considerInPlacement false.
      this(box, modelParameter, labelLayout, false);
    }

    /**
     * Creates a new <code>NodeLabelCandidate</code> instance.
     * @param box the bounds of the label candidate
     * @param modelParameter the model parameter of this label candidate
     * @param labelLayout the <code>INodeLabelLayout</code> instance whose
     *                    label data is the basis for this label candidate
     * @param considerInPlacement whether or not this node label candidate should
     *                            be considered in (in the sense of "penalized for") label placement
     */
    public NodeLabelCandidate(YOrientedRectangle box, Object modelParameter, INodeLabelLayout labelLayout, boolean considerInPlacement)
    {
      // Adds nothing to the superclass construction.
      super(box, modelParameter, labelLayout, considerInPlacement);
    }

    /**
     * Creates a new <code>NodeLabelCandidate</code> instance.
     * @param center the center of the label candidate
     * @param size the size of the label candidate
     * @param modelParameter the model parameter of this label candidate
     * @param labelLayout the <code>INodeLabelLayout</code> instance whose
     *                    label data is the basis for this label candidate
     */
    public NodeLabelCandidate(YPoint center, YDimension size, Object modelParameter, INodeLabelLayout labelLayout)
    {
      // Center-and-size form, again with considerInPlacement defaulting to false.
      this(center, size, modelParameter, labelLayout, false);
    }

    /**
     * Creates a new <code>NodeLabelCandidate</code> instance.
     * @param center the center of the label candidate
     * @param size the size of the label candidate
     * @param modelParameter the model parameter of this label candidate
     * @param labelLayout the <code>INodeLabelLayout</code> instance whose
     *                    label data is the basis for this label candidate
     * @param considerInPlacement whether or not this node label candidate should
     *                            be considered in (in the sense of "penalized for") label placement
     */
    public NodeLabelCandidate(YPoint center, YDimension size, Object modelParameter, INodeLabelLayout labelLayout, boolean considerInPlacement)
    {
      // Hands center and size to the matching LabelCandidate constructor unchanged.
      super(center, size, modelParameter, labelLayout, considerInPlacement);
    }
  }
