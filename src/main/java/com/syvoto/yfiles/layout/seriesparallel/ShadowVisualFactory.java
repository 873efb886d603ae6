package com.syvoto.yfiles.layout.seriesparallel;

import java.util.Comparator;

/**
 * Orders the branches that leave a node, given by their first edges, from left to right.
 * {@link SeriesParallelHelper#createOrderComparator} wraps one for the group nodes whose content
 * the branches hold, so that the content of a group stays together.
 */
abstract class ShadowVisualFactory implements Comparator<Object> {
}
