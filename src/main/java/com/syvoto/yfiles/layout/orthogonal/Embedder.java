package com.syvoto.yfiles.layout.orthogonal;

/**
 * Computes an embedding of the graph of a {@link PlanarInformation}.
 */
interface Embedder {

  public void setPlanarInformation(PlanarInformation planarInformation);

  /**
   * Sets the directions of the edges that the embedding respects; embedders that take no
   * directions ignore them.
   */
  public default void setUpwardInformation(UpwardInformation upwardInformation) {
  }

  /**
   * Embeds the graph; the planar information must have been set.
   */
  public void embed();

  /**
   * Gives the graph back its edges and releases the planar information.
   */
  public void dispose();
}
