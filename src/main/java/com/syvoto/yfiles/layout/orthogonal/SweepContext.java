package com.syvoto.yfiles.layout.orthogonal;

/**
 * The constraint graph that a sweep line fills.
 */
interface SweepContext {
}
