/*
 * Registers table editing support with a Dependencies object. init installs two factories: one
 * wraps each requested stripe in a new ReparentStripePositionHandler, the other builds a
 * TableReshapeHandler around a given inner reshape handler, node and table. The class holds no
 * state and cannot be instantiated.
 */
package com.syvoto.yfiles.input;

import com.syvoto.util.annotation.Internal;
import com.syvoto.yfiles.graph.Dependencies;
import com.syvoto.yfiles.graph.Factories;
import com.syvoto.yfiles.graph.INode;
import com.syvoto.yfiles.graph.IStripe;
import com.syvoto.yfiles.graph.ITable;

@Deprecated
@Internal
public final class TableInputModuleInfo
{
    private TableInputModuleInfo() {
    }

    @Deprecated
    @Internal
    public static final void init(Dependencies dependencies) {
      dependencies.setReparentStripePositionHandlerFactory(new Factories.ReparentStripePositionHandlerFactory() {
        @Override
        public IPositionHandler createReparentStripePositionHandler(IStripe stripe) {
          return new ReparentStripePositionHandler(stripe);
        }
      });
      dependencies.setTableReshapeHandlerFactory(new Factories.TableReshapeHandlerFactory() {
        @Override
        public IReshapeHandler createTableReshapeHandler(IReshapeHandler inner, INode node, ITable layoutStrategy) {
          return new TableReshapeHandler(inner, node, layoutStrategy);
        }
      });
    }
}
