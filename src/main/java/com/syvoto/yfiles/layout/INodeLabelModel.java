/*
 * Node label model that turns opaque parameter objects into label geometry relative to a node's
 * layout, and back again. getDefaultParameter supplies a starting parameter. getLabelPlacement
 * combines a parameter with a label size to give an oriented rectangle. createModelParameter goes
 * the other way and derives a parameter from an existing rectangle. getLabelCandidates lists the
 * placements a label may take at a given node.
 */
package com.syvoto.yfiles.layout;

import com.syvoto.yfiles.algorithms.YDimension;
import com.syvoto.yfiles.algorithms.YList;
import com.syvoto.yfiles.algorithms.YOrientedRectangle;

/**
 * Parameters are typed as Object, so a model can use any parameter type of its own; the two
 * methods here are how callers obtain one.
 */
public interface INodeLabelModel {

	/**
	 * Returns a default parameter object that can be used for configuring this label model.
	 * @return a default parameter to configure this model
	 */
	public Object getDefaultParameter();

	/**
	 * Returns the placement of a node label of the given size at the position described
	 * by the given parameter.
	 * @param labelSize The size of the label.
	 * @param node The node layout.
	 * @param param The parameter describing the desired placement.
	 * @return the oriented rectangle denoting the desired placement of the label.
	 */
	public YOrientedRectangle getLabelPlacement(YDimension labelSize,INodeLayout node,Object param);

	/**
	 * Returns the candidate placements for the given label.
	 * @param label The label layout.
	 * @param node The node layout.
	 * @return A list of candidate placements.
	 */
	public YList getLabelCandidates(INodeLabelLayout label,INodeLayout node);

	/**
	 * Creates a parameter object describing the position of the label
	 * according to the bounding rectangle of the label that should be placed according to this model.
	 * @param layout The oriented bounding box of the label.
	 * @param node The node layout.
	 * @return A parameter object describing the position of the label.
	 */
	public Object createModelParameter(YOrientedRectangle layout,INodeLayout node);
}
