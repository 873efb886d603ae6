/*
 * The children a group has in one layer: nodes and the infos of subgroups that reach into the
 * layer, in layer order. GroupingSupport sorts and walks these lists when it orders a layer group
 * by group.
 */
package com.syvoto.yfiles.layout.hierarchic.incremental;

import com.syvoto.yfiles.algorithms.YList;

/**
 * The children of a group in one layer.
 */
class LayerChildList extends YList {
  LayerChildList() {
  }
}
