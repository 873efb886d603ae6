/*
 * Deferred action that, when run, removes a held list of bends from a graph, skipping any bend the
 * graph no longer contains.
 */
package com.syvoto.yfiles.view.input;

import com.syvoto.yfiles.graph.IBend;
import com.syvoto.yfiles.graph.IGraph;

import java.util.ArrayList;
import java.util.Iterator;

class OrthogonalEdgeEditingContext$1 implements Runnable {
  final ArrayList bends;
  final IGraph graph;
  final OrthogonalEdgeEditingContext owner;
  
    OrthogonalEdgeEditingContext$1(OrthogonalEdgeEditingContext owner, ArrayList bends, IGraph graph) {
      this.owner = owner;
      this.bends = bends;
      this.graph = graph;
    }

  @Override
  public void run()
        {
          // When the shared stopAfterFirst flag is set, the loop ends after the first bend,
          // whether or not that bend was removed.
          boolean stopAfterFirst = MultiplexingInputMode.stopAfterFirst;
    for (Iterator iter = bends.iterator(); iter.hasNext(); ) {
              IBend bend = (IBend) iter.next();
              if (graph.contains(bend)) {
                graph.remove(bend);
              }
              if(stopAfterFirst)
          {
          break;
          }
    }
        }  
}
