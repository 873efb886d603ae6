/*
 * embed builds a planar subgraph with GT, optionally wrapped in BiconnectedPlanarizer, and can
 * then run FaceMaximizer. It then restores the edges that were backed up, maps the planarized
 * crossing edges with EdgeMapper and orders them with EdgeOrderingHelper. Edges are optionally
 * rerouted, the face with the most edges becomes the outer face, and the ordering is calculated.
 * setPlanarInformation must be called before embed, and dispose must follow use of the result. The
 * abort handler is checked between phases.
 */
package com.syvoto.yfiles.layout.orthogonal;

import com.syvoto.yfiles.algorithms.AbortHandler;
import com.syvoto.yfiles.algorithms.EdgeList;
import com.syvoto.yfiles.utils.Internal;

/**
 * Computes the combinatorial embedding used by the orthogonal layout algorithms.
 */
@Deprecated
@Internal 
public class CombinatorialEmbedder implements Embedder 
{
  private PlanarInformation planarInformation;

  private boolean randomizationEnabled;
  private boolean reroutingEnabled;
  private boolean biconnectedComponentsEnabled;
  private boolean faceMaximizationEnabled;
  
  private int rerouteIterations;
  private int planarSubgraphRandomizationIterations;

  /**
   * Creates a new instance of CombinatorialEmbedder
   */
  public CombinatorialEmbedder()
  {
    // By default randomization, rerouting, biconnected decomposition and face maximization are all
    // off, and the planar subgraph uses 30 randomization iterations.
    randomizationEnabled = false;
    reroutingEnabled = false;
    biconnectedComponentsEnabled = false;
    faceMaximizationEnabled = false;
    
    rerouteIterations = -1;
    planarSubgraphRandomizationIterations = 30;
  }

  /* (non-Javadoc)
   * @see com.syvoto.yfiles.layout.orthogonal.Embedder#setPlanarInformation(com.syvoto.yfiles.layout.orthogonal.PlanarInformation)
   */
  @Override
  public void setPlanarInformation(PlanarInformation planarInformation)
  {
    this.planarInformation = planarInformation;
  }

  public boolean isReroutingEnabled()
  {
    return reroutingEnabled;
  }

  public void setReroutingEnabled(boolean reroutingEnabled)
  {
    this.reroutingEnabled = reroutingEnabled;
  }

  public boolean isBiconnectedComponentsEnabled()
  {
    return biconnectedComponentsEnabled;
  }

  public void setBiconnectedComponentsEnabled(boolean biconnectedDecompositionEnabled)
  {
    this.biconnectedComponentsEnabled = biconnectedDecompositionEnabled;
  }

  public boolean isFaceMaximizationEnabled()
  {
    return faceMaximizationEnabled;
  }

  public void setFaceMaximizationEnabled(boolean faceMaximizationEnabled)
  {
    this.faceMaximizationEnabled = faceMaximizationEnabled;
  }

  public int getRerouteIterations()
  {
    return rerouteIterations;
  }

  public void setRerouteIterations(int rerouteIterations)
  {
    this.rerouteIterations = rerouteIterations;
  }

  public boolean isRandomizationEnabled()
  {
    return randomizationEnabled;
  }

  public void setRandomizationEnabled(boolean randomizationEnabled)
  {
    this.randomizationEnabled = randomizationEnabled;
  }


  public int getPlanarSubgraphRandomizationIterations()
  {
    return planarSubgraphRandomizationIterations;
  }


  public void setPlanarSubgraphRandomizationIterations(int planarSubgraphRandomizationIterations)
  {
    this.planarSubgraphRandomizationIterations = planarSubgraphRandomizationIterations;
  }


  /* (non-Javadoc)
   * @see com.syvoto.yfiles.layout.orthogonal.Embedder#embed()
   */
  @Override
  public void embed()
  {
    final boolean isLoggingEnabled = PlanarInformation.loggingEnabled;
    
    try {
      if (planarInformation == null) {
        // Without PlanarInformation there is no graph to embed, so the call fails immediately.
        throw new RuntimeException("Forgot to set PlanarInformation!");
      }
    }
    catch (RuntimeException e) {
      throw e;
    }
    AbortHandler abortHandler = AbortHandler.getFromGraph(planarInformation.getGraph());
    
    abortHandler.check();
    EdgeRecovery edgeRecovery = new EdgeRecovery(planarInformation);
    // The backup is taken before planarization changes the graph; restore below runs once the
    // planar subgraph and its crossing edges are known.
    edgeRecovery.backup();

    // Snapshot of all edges before planarization; it is the edge set handed to rerouting.
    EdgeList edges = new EdgeList(planarInformation.getGraph().getEdgeCursor());
    
    EdgeMapper mapper = new EdgeMapper();
    // The mapper is initialized on the unplanarized graph and maps the crossing edges after
    // restore.
    mapper.init(planarInformation.getGraph());

    Planarizer planarSubgraph = null;
    if (biconnectedComponentsEnabled)
      planarSubgraph = new BiconnectedPlanarizer(getPlanarSubgraphInstance(PlanarSubgraphType.GT));
    else 
      planarSubgraph = getPlanarSubgraphInstance(PlanarSubgraphType.GT);
    
    planarSubgraph.planarize(planarInformation);

    if(faceMaximizationEnabled) {
      FaceMaximizer fml = null;
      fml = new FaceMaximizer();
      fml.maximize(planarInformation);
    }

    abortHandler.check();
    
    EdgeOrderingHelper ordering = new EdgeOrderingHelper(planarInformation);
    // The edges reported by the planarizer are used both for mapping and for ordering.
    EdgeList crossings = planarSubgraph.getPlanarizedEdges();

    try {
      edgeRecovery.restore();
      mapper.mapEdges(planarInformation, crossings);
      mapper.finish();
      ordering.orderEdges(crossings);

      // Rerouting runs only when the abort check returns false and rerouting is enabled.
      if(!abortHandler.check()) {
        if (reroutingEnabled)
          ordering.orderEdgesAt(rerouteIterations, edges);
      }
      
    }
    catch (RuntimeException e) {
      throw e;
    }
    
    abortHandler.check();
    // The face with the most edges becomes the outer face, and ties keep the first one seen: faces
    // of 3, 5 and 5 edges choose the first face with 5 edges.
    Face embedderOuterFace = null;
    IFaceCursor fc = planarInformation.faces();
    while (fc.ok())
    {
      Face f = fc.getFace();
      if (embedderOuterFace == null)
        embedderOuterFace = f;
      else if (embedderOuterFace.edges().size() < f.edges().size())
        embedderOuterFace = f;
      fc.next();
      
      if(isLoggingEnabled) break;
    }
    planarInformation.setOuterFace(embedderOuterFace);
    // The ordering is calculated only after the outer face is set.
    planarInformation.calcOrdering();
  }

  /* (non-Javadoc)
   * @see com.syvoto.yfiles.layout.orthogonal.Embedder#dispose()
   */
  @Override
  public void dispose()
  {
    planarInformation.doEdgeRecovery();
    planarInformation.dispose();
  }

  /**
   * GT receives the randomization settings and is wrapped in PlanarSubgraphAdapter; DFS_TREE
   * ignores those settings, and any other type returns null.
   */
  protected Planarizer getPlanarSubgraphInstance(PlanarSubgraphType planarType) {
    switch (planarType) {
      case GT:
        GT planarSubgraph = new GT();
        planarSubgraph.setRandomizationEnabled(randomizationEnabled);
        planarSubgraph.setRandomizationIterations(planarSubgraphRandomizationIterations);
        return new PlanarSubgraphAdapter(planarSubgraph);
      case DFS_TREE:
        return new DfsTreeSubgraph();
    }
    return null; 
  }

}
