/*
 * Rates how much a labeling algorithm gains by placing a label at a candidate.
 */
package com.syvoto.yfiles.layout;

public interface IProfitModel {

  public double getProfit(LabelCandidate candidate);
}
