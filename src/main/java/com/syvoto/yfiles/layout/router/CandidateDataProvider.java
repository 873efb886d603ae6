/*
 * Maps route nodes to candidate objects in a HashMap; defined is true for any RouteNode even
 * before put, so get may then still return null.
 */
package com.syvoto.yfiles.layout.router;

import com.syvoto.yfiles.algorithms.DataProviderAdapter;

import java.util.HashMap;

class CandidateDataProvider extends DataProviderAdapter {

  private HashMap values = new HashMap();

  public CandidateDataProvider() {
  }

  public boolean defined(Object o) {
    if(o instanceof RouteNode)
      return true;
    else
      return false;
  }

  public Object get(Object node) {
    return values.get(node);
  }

  public void put(RouteNode node, Object candidate) {
    values.put(node, candidate);
  }
}
