/*
 * Checks that a chain hands out port objects per connector and answers the blocked and slot
 * queries. The connector leaving at 2 reuses the port that the entering connector took there.
 */
package com.syvoto.yfiles.layout.orthogonal;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class NodeChainTest {

  @Test
  void eachConnectorKeepsThePortItTookAndDrivesTheChainTests() {
    NodeChain chain = new NodeChain(null, 2, null);
    ChainConnector entering = new ChainConnector(0, 2);
    ChainConnector leaving = new ChainConnector(2, 5);

    assertEquals(0, chain.getFirstPort(entering).getSide());
    assertEquals(1, chain.getFirstPort(leaving).getSide());
    // Both connectors meet at position 2 and get the very same port object.
    assertSame(chain.getFirstPort(leaving), chain.getSecondPort(entering));

    assertTrue(chain.isEntryEdge(entering));
    assertTrue(chain.isBlockedBy(1));
    assertTrue(chain.hasSlotAt(5));
  }
}
