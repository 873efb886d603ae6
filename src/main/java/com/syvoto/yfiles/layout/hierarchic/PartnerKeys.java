/*
 * Keys of the relative layer constraints between partner nodes.
 */
package com.syvoto.yfiles.layout.hierarchic;

/**
 * Keys of the relative layer constraints between partner nodes.
 */
final class PartnerKeys {
  /**
   * Key of a graph provider whose value gives, for a node id, the list of the layer constraints of
   * that node.
   */
  static final Object PARTNER_DPKEY = "y.layout.hierarchic.PartnerKeys.PARTNER_DPKEY";

  private PartnerKeys() {
  }
}
