/*
 * Hands out slot indices into the data arrays of a graph's objects, so each node or edge map owns
 * one column of those arrays. Freed indices sit on a stack and are reused first; when the stack is
 * empty, every object's array grows by a block and the new indices join the stack. Creating a map
 * takes an index and clears that column, and disposing clears it and frees the index.
 */
package com.syvoto.yfiles.algorithms;

import java.util.ArrayList;

class MapIdRegistry
{
  /**
   * Leaves all fields unset; copy fills them in directly.
   */
  private MapIdRegistry()
  {
  }

  MapIdRegistry(int localDataSize)
  {
    this(localDataSize, 3);
  }

  /**
   * The first localDataSize indices start free, pushed highest first so removal from the end gives
   * 0, then 1; e.g. 3 gives the stack [2, 1, 0].
   */
  MapIdRegistry(int localDataSize, int blockSize)
  {
    this.nextId = localDataSize;
    this.blockSize = blockSize;
   
    freeIds = new ArrayList();
    for (int i = nextId-1; i >= 0; --i)
    {
      freeIds.add(new Integer(i));
    }
   
    maps = new ArrayList();
  }

  /**
   * With nextId 6 and blockSize 3 on an empty stack, arrays grow from 6 to 9 slots, 8 and 7 are
   * pushed, 6 is returned and nextId becomes 9.
   */
  private int allocateId(Graph2 graph)
  {
    int id;
    if(freeIds.isEmpty())
    {
      expandData(graph, nextId, nextId + blockSize);
      for (int i = nextId + blockSize - 1; i > nextId; --i)
      {
        freeIds.add(new Integer(i));
      }
     
      id = nextId;
      nextId += blockSize;
    }
    else
    {
      // reuse a free index
      id = ((Number) freeIds.remove(freeIds.size()-1)).intValue();
    }
   
    return id;
  }

  INodeMap createNodeMap(Graph2 graph, String name)
  {
    int id = allocateId(graph);
   
    NodeDataMap map = new NodeDataMap(id, name, this);
    maps.add(map);
   
    clearData(graph, id);
   
    return map;
  }

  IEdgeMap createEdgeMap(Graph2 graph, String name)
  {
    int id = allocateId(graph);
   
    EdgeDataMap map = new EdgeDataMap(id, name, this);
    maps.add(map);
   
    clearData(graph, id);
   
    return map;
  }

  /**
   * Copies the first oldSize entries into a fresh array of newSize, leaving the new slots null.
   */
  void expandData(Graph2 graph, int oldSize, int newSize)
  {
    for (GraphObject obj = graph.firstObject(); obj != null; obj = graph.nextObject(obj))
    {
      Object[] newData = new Object[newSize];
      System.arraycopy(obj.data, 0, newData, 0, oldSize);
      obj.data = newData;
    }
  }

  void resizeData(GraphObject obj, int oldSize, int newSize)
  {
    Object[] newData = new Object[newSize];
    System.arraycopy(obj.data, 0, newData, 0, oldSize);
    obj.data = newData;
  }

  void clearData(Graph2 graph, int index)
  {
    for(GraphObject obj = graph.firstObject(); obj != null; obj = graph.nextObject(obj))
    {
      obj.data[index] = null;
    }
  }


  void disposeNodeMap(INodeMap nodeMap, Graph2 graph)
  {
    if(nodeMap instanceof NodeDataMap)
    {
      NodeDataMap dataMap = (NodeDataMap) nodeMap;
      if(dataMap.registry != this)
        throw new IllegalArgumentException("Map does not belong to this graph!");
     
      if(dataMap.isDisposed())
        throw new IllegalStateException("Map has been already disposed !");
     
      // Marking the map disposed before freeing its index makes a second dispose call fail with
      // the state exception above.
      dataMap.unlink();
     
      int id = ((NodeDataMap) nodeMap).index;
      // An index already on the free stack is not pushed again, so it can't be handed to two maps.
      if(!freeIds.contains(id))//sanity check.
      {
        clearData(graph, id);
             
        freeIds.add(new Integer(id));
        maps.remove(nodeMap);
      }
    }
  }

  void disposeEdgeMap(IEdgeMap edgeMap, Graph2 graph)
  {
    if(edgeMap instanceof EdgeDataMap)
    {
      EdgeDataMap dataMap = (EdgeDataMap) edgeMap;
      if(dataMap.grower != this)
        throw new IllegalArgumentException("Map does not belong to this graph!");
     
      if(dataMap.getFlagged())
        throw new IllegalStateException("Map has been already disposed !");
     
      dataMap.setFlagged();
     
      int id = dataMap.index;
      if(!freeIds.contains(id))//sanity check.
      {
        clearData(graph, id);
             
        freeIds.add(new Integer(id));
        maps.remove(edgeMap);
      }  
    }
  }

  INodeMap[] getNodeMaps()
  {
    INodeMap[] maps = new INodeMap[this.maps.size()];
    for (int i = 0; i < this.maps.size(); ++i)
    {
      maps[i] = (NodeDataMap) this.maps.get(i);
    }
   
    return maps;
  }

  IEdgeMap[] getEdgeMaps()
  {
    IEdgeMap[] maps = new IEdgeMap[this.maps.size()];
    for (int i = 0; i < this.maps.size(); ++i)
    {
      maps[i] = (EdgeDataMap) this.maps.get(i);
    }
   
    return maps;
  }

  /**
   * Only slots owned by registered maps are copied; other slots of the target keep their values.
   */
  void copyNodeData(Node src, Node tgt)
  {
    for (int i = 0; i < maps.size(); ++i)
    {
      final int id = ((NodeDataMap) maps.get(i)).index;
      tgt.data[id] = src.data[id];
    }
  }

  void copyEdgeData(Edge src, Edge tgt)
  {
    for (int i = 0; i < maps.size(); ++i)
    {
      final int id = ((EdgeDataMap) maps.get(i)).index;
      tgt.data[id] = src.data[id];
    }

  }

  MapIdRegistry copy()
  {
    MapIdRegistry reg = new MapIdRegistry();
    reg.nextId = nextId;
    reg.blockSize = blockSize;
    // Only the lists are copied; the map objects themselves are shared with this registry.
    reg.maps = (ArrayList) maps.clone();//create a shallow copy of the data maps
    reg.freeIds = (ArrayList) freeIds.clone();

    return reg;
  }


  int nextId;
  int blockSize;
  ArrayList freeIds;
  ArrayList maps;

  private static class PendingEdge
  {
    public double value;
    public Edge edge;
  }

}
