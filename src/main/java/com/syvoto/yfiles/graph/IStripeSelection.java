package com.syvoto.yfiles.graph;

import com.syvoto.yfiles.model.ISelectionModel;

/**
 * The selection of the rows and columns of tables.
 */
public interface IStripeSelection extends ISelectionModel<IStripe>
{
}
