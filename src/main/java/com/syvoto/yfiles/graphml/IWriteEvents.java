package com.syvoto.yfiles.graphml;

import com.syvoto.yfiles.utils.IEventHandler;

/**
 * The events raised while a GraphML document is written: before and after the document, the
 * graphml element, each graph, node, edge, port, key definition and data element.
 */
public interface IWriteEvents {
  /**
   * Adds a listener for the document written event.
   */
  void addDocumentWrittenListener(IEventHandler<WriteEventArgs> handler);

  /**
   * Removes a listener for the document written event.
   */
  void removeDocumentWrittenListener(IEventHandler<WriteEventArgs> handler);

  /**
   * Adds a listener for the document writing event.
   */
  void addDocumentWritingListener(IEventHandler<WriteEventArgs> handler);

  /**
   * Removes a listener for the document writing event.
   */
  void removeDocumentWritingListener(IEventHandler<WriteEventArgs> handler);

  /**
   * Adds a listener for the node writing event.
   */
  void addNodeWritingListener(IEventHandler<WriteEventArgs> handler);

  /**
   * Removes a listener for the node writing event.
   */
  void removeNodeWritingListener(IEventHandler<WriteEventArgs> handler);

  /**
   * Adds a listener for the node written event.
   */
  void addNodeWrittenListener(IEventHandler<WriteEventArgs> handler);

  /**
   * Removes a listener for the node written event.
   */
  void removeNodeWrittenListener(IEventHandler<WriteEventArgs> handler);

  /**
   * Adds a listener for the edge writing event.
   */
  void addEdgeWritingListener(IEventHandler<WriteEventArgs> handler);

  /**
   * Removes a listener for the edge writing event.
   */
  void removeEdgeWritingListener(IEventHandler<WriteEventArgs> handler);

  /**
   * Adds a listener for the edge written event.
   */
  void addEdgeWrittenListener(IEventHandler<WriteEventArgs> handler);

  /**
   * Removes a listener for the edge written event.
   */
  void removeEdgeWrittenListener(IEventHandler<WriteEventArgs> handler);

  /**
   * Adds a listener for the port writing event.
   */
  void addPortWritingListener(IEventHandler<WriteEventArgs> handler);

  /**
   * Removes a listener for the port writing event.
   */
  void removePortWritingListener(IEventHandler<WriteEventArgs> handler);

  /**
   * Adds a listener for the port written event.
   */
  void addPortWrittenListener(IEventHandler<WriteEventArgs> handler);

  /**
   * Removes a listener for the port written event.
   */
  void removePortWrittenListener(IEventHandler<WriteEventArgs> handler);

  /**
   * Adds a listener for the graph writing event.
   */
  void addGraphWritingListener(IEventHandler<WriteEventArgs> handler);

  /**
   * Removes a listener for the graph writing event.
   */
  void removeGraphWritingListener(IEventHandler<WriteEventArgs> handler);

  /**
   * Adds a listener for the graph written event.
   */
  void addGraphWrittenListener(IEventHandler<WriteEventArgs> handler);

  /**
   * Removes a listener for the graph written event.
   */
  void removeGraphWrittenListener(IEventHandler<WriteEventArgs> handler);

  /**
   * Adds a listener for the graphml writing event.
   */
  void addGraphMLWritingListener(IEventHandler<WriteEventArgs> handler);

  /**
   * Removes a listener for the graphml writing event.
   */
  void removeGraphMLWritingListener(IEventHandler<WriteEventArgs> handler);

  /**
   * Adds a listener for the graphml written event.
   */
  void addGraphMLWrittenListener(IEventHandler<WriteEventArgs> handler);

  /**
   * Removes a listener for the graphml written event.
   */
  void removeGraphMLWrittenListener(IEventHandler<WriteEventArgs> handler);

  /**
   * Adds a listener for the data writing event.
   */
  void addDataWritingListener(IEventHandler<WriteEventArgs> handler);

  /**
   * Removes a listener for the data writing event.
   */
  void removeDataWritingListener(IEventHandler<WriteEventArgs> handler);

  /**
   * Adds a listener for the data written event.
   */
  void addDataWrittenListener(IEventHandler<WriteEventArgs> handler);

  /**
   * Removes a listener for the data written event.
   */
  void removeDataWrittenListener(IEventHandler<WriteEventArgs> handler);

  /**
   * Adds a listener for the key writing event.
   */
  void addKeyWritingListener(IEventHandler<WriteEventArgs> handler);

  /**
   * Removes a listener for the key writing event.
   */
  void removeKeyWritingListener(IEventHandler<WriteEventArgs> handler);

  /**
   * Adds a listener for the key written event.
   */
  void addKeyWrittenListener(IEventHandler<WriteEventArgs> handler);

  /**
   * Removes a listener for the key written event.
   */
  void removeKeyWrittenListener(IEventHandler<WriteEventArgs> handler);
}
