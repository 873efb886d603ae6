/*
 * Keeps the nodes of one graph in a chain of buckets, one bucket per consecutive integer priority,
 * so a node's priority is the key of the bucket holding it. Two node maps tie each node to its
 * bucket's cell in the chain and to its own cell inside that bucket, so removal and one-step moves
 * need no search. add grows the chain at either end as needed. incrementBucket and decrementBucket
 * shift a node to the neighbouring bucket, and increasePriority and decreasePriority repeat those
 * single steps. Empty buckets at the front or back are dropped only when the minimum or maximum is
 * taken.
 */
package com.syvoto.yfiles.layout.circular;

import com.syvoto.yfiles.algorithms.Graph;
import com.syvoto.yfiles.algorithms.IDataProvider;
import com.syvoto.yfiles.algorithms.INodeCursor;
import com.syvoto.yfiles.algorithms.INodeMap;
import com.syvoto.yfiles.algorithms.INodePriorityQueue;
import com.syvoto.yfiles.algorithms.ListCell;
import com.syvoto.yfiles.algorithms.Node;
import com.syvoto.yfiles.algorithms.NodeList;
import com.syvoto.yfiles.algorithms.YList;
import com.syvoto.yfiles.utils.ICollection;
import com.syvoto.yfiles.utils.Internal;

/**
 * Node priority queue that keeps one bucket list per integer priority.
 */
class ListNodePriorityQueue implements INodePriorityQueue{
  /**
   * Maps each node to its cell inside its bucket list; null while the node is not queued.
   */
  INodeMap itemCells;
  /**
   * Maps each node to the chain cell whose bucket holds it; contains tests this map, so every path
   * that takes a node out nulls it.
   */
  INodeMap bucketCells;
  Graph graph;
  /**
   * Chain of BucketNodeList buckets in ascending key order, with neighbouring keys differing by
   * exactly one.
   */
  YList buckets;
  int count;
  public ListNodePriorityQueue(Graph graph) {
  this.graph = graph;
  itemCells = graph.createNodeMap();
  bucketCells = graph.createNodeMap();
  buckets = new YList();
  count = 0;
}

public ListNodePriorityQueue(Graph graph, IDataProvider keys, int minKey, int maxKey) {
  this(graph, keys, minKey, maxKey, null);
}

public ListNodePriorityQueue(Graph graph, IDataProvider keys, int minKey, int maxKey, IDataProvider filter) {
  this(graph);
  initBuckets(keys, minKey, maxKey, filter);
}

/**
 * Creates one bucket per key in [minKey, maxKey] and fills the buckets with the accepted nodes.
 */
void initBuckets(IDataProvider keys, int minKey, int maxKey, IDataProvider filter) {
  // One bucket per key in the inclusive range, e.g. minKey 2 and maxKey 5 give four buckets
  // indexed 0 to 3; every accepted node's key must lie in this range or the index below is out of
  // bounds.
  NodeList[] helpers = new NodeList[maxKey - minKey + 1];

  for (int i = minKey; i <= maxKey; i++) {				// Create new empty buckets
    helpers[i - minKey] = new BucketNodeList(i);
  }

  for (INodeCursor nc = graph.getNodeCursor(); nc.ok(); nc.next()) {	// Construct bucket lists
    Node node = nc.node();
    if (filter == null || filter.getBool(node)) {
      // Key minus minKey picks the bucket; the cell returned by addFirst is stored so the node can
      // later be unlinked directly.
      itemCells.set(node, helpers[keys.getInt(node) - minKey].addFirst(node));
      count++;
    }
  }

  // Empty buckets are chained too, keeping keys consecutive; bucket cells can only be recorded
  // once each chain cell exists.
  for (int i = 0; i < helpers.length; i++) {			// Add buckets to base list
    NodeList current = helpers[i];
    ListCell bucketCell = buckets.addLast(current);
    for (INodeCursor nc = current.nodes(); nc.ok(); nc.next()) {
      bucketCells.set(nc.node(), bucketCell);
    }
  }
}

@Override public void dispose() {
  graph.disposeNodeMap(bucketCells);
  graph.disposeNodeMap(itemCells);
}

@Override public boolean isEmpty() {
  return count == 0;
}

@Override public boolean contains(Node node) {
  return bucketCells.get(node) != null;
}

public int size() {
  return count;
}

@Override public void add(Node node, int priority) {
  count++;

  // With no buckets at all, a single bucket for this priority starts the chain.
  if (buckets.isEmpty()) {
    BucketNodeList helper = new BucketNodeList(priority);
    setCells(buckets.addFirst(helper), helper.addLast(node), node);
    return;
  }

  BucketNodeList current = (BucketNodeList) buckets.first();
  // Below the smallest key, buckets are prepended one key at a time, e.g. first key 5 and priority
  // 2 add buckets 4, 3 and 2; the node joins the new first bucket.
  if (current.getKey() > priority) {
    while (current.getKey() > priority) {
      BucketNodeList helper = new BucketNodeList(current.getKey() - 1);
      buckets.addFirst(helper);
      current = helper;
    }
    setCells(buckets.firstCell(), current.addLast(node), node);
    return;
 }

 current = (BucketNodeList) buckets.last();
 // Above the largest key, buckets are appended one key at a time and the node joins the new last
 // bucket.
 if (current.getKey() < priority) {
   while (current.getKey() < priority) {
     BucketNodeList helper = new BucketNodeList(current.getKey() + 1);
     buckets.addLast(helper);
     current = helper;
   }

   setCells(buckets.lastCell(), current.addLast(node), node);
   return;
 }

 // The priority lies inside the existing key range, and consecutive keys guarantee that a walk
 // from the front meets a bucket with exactly this key.
 ListCell bcCell = buckets.firstCell();
 while (bcCell != null) {
   current = (BucketNodeList)bcCell.getInfo();
   if (current.getKey() == priority) {
     break;
   }
   bcCell = bcCell.succ();
 }

 setCells(bcCell, current.addLast(node), node);
}

private void setCells(ListCell cell, ListCell bcell, Node node) {
  bucketCells.set(node, cell);
  itemCells.set(node, bcell);
}

/**
 * The argument acts as the target key: a node at key 7 with argument 4 takes three decrementBucket
 * steps, and an argument at or above the current key moves nothing.
 */
@Override public void decreasePriority(Node node, int oldPriority) {
  ListCell bcCell = (ListCell) itemCells.get(node);
  int current = ((BucketNodeList) ((ListCell) bucketCells.get(node)).getInfo()).getKey();
  while (oldPriority < current) {
    decrementBucket(node);
    current--;
  }
}

/**
 * A simple way of getting the current given key that is associated with the node.
 */
@Override public int getPriority(Node n) {
  ListCell bcCell = (ListCell) bucketCells.get(n);
  BucketNodeList bn = (BucketNodeList) bcCell.getInfo();
  return bn.getKey();
}

/**
 * Moves the node up one bucket per step, e.g. from key 2 to newPriority 5 in three incrementBucket
 * calls.
 */
public void increasePriority(Node node, int newPriority) {
  ListCell bcCell = (ListCell) itemCells.get(node);
  int current = ((BucketNodeList) ((ListCell) bucketCells.get(node)).getInfo()).getKey();
  while (newPriority > current) {
    incrementBucket(node);
    current++;
  }
}

@Override public Node getMin() {
  // Discards empty leading buckets so the first bucket holds a minimum node; the queue must not be
  // empty.
  while (((NodeList) buckets.first()).isEmpty()) {
    buckets.pop();
  }

  // The node stays in its bucket; removeMin is what takes it out.
  return ((NodeList) buckets.first()).firstNode();
}

/**
 * The PQ is emptied and may be reused directly.
 */
@Override public void clear() {
  // Visits every graph node, queued or not, so contains reports false for all of them afterwards.
  for (INodeCursor nc = graph.getNodeCursor(); nc.ok(); nc.next()) {
    setCells(null, null, nc.node());
  }
  buckets.clear();
  count = 0;
}

/**
 * Unlinks the node through its stored item cell without scanning the bucket; the node must
 * currently be queued.
 */
public void removeFromBucket(Node node) {
  ListCell itemCell = (ListCell) itemCells.get(node);
  ListCell bucketCell = (ListCell) bucketCells.get(node);
  itemCells.set(node, null);
  bucketCells.set(node, null);
  ((NodeList) bucketCell.getInfo()).removeCell(itemCell);
}

@Override public Node removeMin() {
  return popFirstNode();
}

/**
 * Takes a node from the lowest non-empty bucket, the one getMin reports, and nulls its map
 * entries.
 */
public Node popFirstNode() {
  while (((NodeList) buckets.first()).isEmpty()) {
    buckets.pop();
  }
  count--;
  Node node = ((NodeList) buckets.first()).popNode();
  bucketCells.set(node, null);
  itemCells.set(node, null);
  return node;
}

/**
 * Mirror of popFirstNode at the high end, yielding a node of largest priority.
 */
public Node popLastNode() {
  while (((NodeList) buckets.last()).isEmpty()) {
    buckets.popLast();
  }
  count--;
  Node node = ((NodeList) buckets.last()).popNode();
  bucketCells.set(node, null);
  itemCells.set(node, null);
  return node;
}

/**
 * Moves the node to the bucket one key higher, appending that bucket when the current one is last
 * in the chain; the node is put first in its new bucket.
 */
public void incrementBucket(Node node) {
  ListCell cell = (ListCell) itemCells.get(node);
  ListCell ncell = (ListCell) bucketCells.get(node);

  NodeList helper = null;
  BucketNodeList current = (BucketNodeList) ncell.getInfo();
  ListCell succ = ncell.succ();
  if (succ != null) {
    helper = (NodeList) succ.getInfo();
    bucketCells.set(node, succ);
  } else {
    helper = new BucketNodeList(current.getKey() + 1);
    bucketCells.set(node, buckets.addLast(helper));
  }
  current.removeCell(cell);

  itemCells.set(node, helper.addFirst(node));
}

/**
 * Same as incrementBucket toward the lower neighbour, prepending a bucket with key one less when
 * none exists.
 */
public void decrementBucket(Node node) {
  ListCell cell = (ListCell) itemCells.get(node);
  ListCell ncell = (ListCell) bucketCells.get(node);

  NodeList helper = null;
  BucketNodeList current = (BucketNodeList) ncell.getInfo();
  ListCell pred = ncell.pred();

  if (pred != null) {
    helper = (NodeList) pred.getInfo();
    bucketCells.set(node, pred);
  } else {
    helper = new BucketNodeList(current.getKey() - 1);
    bucketCells.set(node, buckets.addFirst(helper));
  }
  current.removeCell(cell);

  itemCells.set(node, helper.addFirst(node));
}

/**
 * Node list tagged with the priority it stands for; the key is set once at construction.
 */
@Deprecated @Internal public static class BucketNodeList extends NodeList implements ICollection<Object> { //NOPMD
    int key;

    BucketNodeList(int key) {
      this.key = key;
    }

    @Deprecated @Internal public int getKey() {
        return key;
    }
  }
}
