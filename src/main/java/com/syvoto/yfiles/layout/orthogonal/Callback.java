package com.syvoto.yfiles.layout.orthogonal;

/**
 * An action run on a bend cost solver.
 */
interface Callback {

  public void action(BendCostAssigner solver);
}
