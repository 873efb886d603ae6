/*
 * Runnable that, each time it runs, writes to the standard error stream the text that
 * FoldingReshapeHandler.describe returns for the stored handler.
 */
package com.syvoto.yfiles.graph;

class FoldingReshapeHandlerPrinter implements Runnable
{
  final FoldingLookupChainLink.FoldingReshapeHandler handler;

  FoldingReshapeHandlerPrinter( final FoldingLookupChainLink.FoldingReshapeHandler handler )
  {
    this.handler = handler;
  }

  public void run()
  {
    System.err.println( FoldingLookupChainLink.FoldingReshapeHandler.describe( this.handler ) );
  }
}
