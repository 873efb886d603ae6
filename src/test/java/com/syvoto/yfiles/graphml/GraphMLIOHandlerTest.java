/*
 * Writes a DefaultGraph through GraphMLIOHandler into a string and reads it into a fresh graph,
 * checking that node bounds, tags, edge ends, bends, labels and ports come back; a second test
 * feeds hand-written GraphML whose edge targets an undeclared node id and expects the read to fail
 * with IOException.
 */
package com.syvoto.yfiles.graphml;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.syvoto.yfiles.geometry.PointD;
import com.syvoto.yfiles.geometry.RectD;
import com.syvoto.yfiles.graph.DefaultGraph;
import com.syvoto.yfiles.graph.IEdge;
import com.syvoto.yfiles.graph.INode;

import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;

import org.junit.jupiter.api.Test;

class GraphMLIOHandlerTest {
  private final GraphMLIOHandler handler = new GraphMLIOHandler();

  @Test
  void writtenGraphReadsBackWithGeometryLabelsAndTags() throws IOException {
    DefaultGraph graph = new DefaultGraph();
    INode a = graph.createNode(new PointD(0, 0), "a");
    // The tag holds an ampersand and angle brackets, which XML needs escaped on write and
    // unescaped on read for the tag to match below; the fractional x of 100.5 checks that bounds
    // are not rounded.
    INode b = graph.createNode(new RectD(100.5, 20, 40, 30), graph.getNodeDefaults().getStyleInstance(), "b & <b>");
    IEdge edge = graph.createEdge(a, b);
    graph.addBend(edge, 0, new PointD(50, 60));
    graph.addLabel(a, "A");
    graph.addLabel(edge, "a to b");
    StringWriter out = new StringWriter();
    handler.write(graph, out);

    DefaultGraph read = new DefaultGraph();
    handler.read(read, new StringReader(out.toString()));

    assertEquals(2, read.getNodes().size());
    // The node is looked up by its tag, not by its place in the node list.
    INode readB = read.getNodes().stream().filter(n -> "b & <b>".equals(n.getTag())).findFirst().get();
    assertEquals(new RectD(100.5, 20, 40, 30), readB.getLayout().toRectD());
    IEdge readEdge = read.getEdges().iterator().next();
    assertEquals("a", readEdge.getSourcePort().getOwner().getTag());
    assertEquals(readB, readEdge.getTargetPort().getOwner());
    assertEquals(new PointD(50, 60), readEdge.getBends().getItem(0).getLocation().toPointD());
    assertEquals("a to b", readEdge.getLabels().getItem(0).getText());
    // The edge's two end ports are the only ports expected to come back.
    assertEquals(2, read.getPorts().size());
  }

  @Test
  void edgeToAnUnknownNodeFailsTheRead() {
    String document = "<graphml xmlns='http://graphml.graphdrawing.org/xmlns'><graph edgedefault='directed'>"
        + "<node id='n0'/><edge source='n0' target='n9'/></graph></graphml>";

    assertThrows(IOException.class, () -> handler.read(new DefaultGraph(), new StringReader(document)));
  }
}
