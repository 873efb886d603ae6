/*
 * Tests how AbstractMapperInputHandler uses the default value of a GraphML key definition. The
 * default, parsed by the subclass, is written into the handler's mapper for the current object
 * only when that object has the handler's key type. Nothing is written when the key has no
 * default. A stub parse context supplies only the current object, and XML fragments are read with
 * a namespace-aware DOM parser.
 */
package com.syvoto.yfiles.graphml;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.syvoto.util.IListEnumerable;
import com.syvoto.yfiles.graph.IGraph;

import java.io.StringReader;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.jupiter.api.Test;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

class AbstractMapperInputHandlerTest {
  /**
   * Handler with String keys that parses the element text as an Integer after trimming, so " 5 "
   * becomes 5.
   */
  private static final class IntegerHandler extends AbstractMapperInputHandler<String, Integer> {
    IntegerHandler() {
      // String.class is the key type each current object is checked against when the default is
      // applied.
      super(String.class);
    }

    @Override
    protected Integer parseDataCore(IParseContext context, Node node) {
      return Integer.valueOf(node.getTextContent().trim());
    }
  }

  /**
   * Builds a context whose current object is the given value; graph, object stack and lookups are
   * null, and each deserialization property falls back to the key's default value.
   */
  private static IParseContext at(final Object current) {
    return new IParseContext() {
      @Override
      public IGraph getGraph() {
        return null;
      }

      @Override
      public Object getCurrentObject() {
        return current;
      }

      @Override
      public IListEnumerable<Object> getObjectStack() {
        return null;
      }

      @Override
      public <T> T getDeserializationProperty(TypedKey<T> key) {
        return key.getDefaultValue();
      }

      @Override
      public <TLookup> TLookup lookup(Class<TLookup> type) {
        return null;
      }
    };
  }

  private static Element parse(String xml) throws Exception {
    DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
    // With namespace awareness on, the key element and its children carry the GraphML namespace
    // given in the fragments.
    factory.setNamespaceAware(true);
    return factory.newDocumentBuilder().parse(new InputSource(new StringReader(xml))).getDocumentElement();
  }

  @Test
  void appliesTheKeysDefaultOnlyToItemsOfItsType() throws Exception {
    IntegerHandler handler = new IntegerHandler();
    // The key declares a default of " 5 " with surrounding spaces, next to a desc element.
    handler.initializeFromKeyDefinition(at(null),
        parse("<key xmlns='http://graphml.graphdrawing.org/xmlns' id='d0'><desc>count</desc><default> 5 </default></key>"));

    handler.applyDefault(at("a"));
    // The Integer 7 is not a String, so no default is applied to it.
    handler.applyDefault(at(Integer.valueOf(7)));

    // Only "a" received 5; "b" was never the current object and stays unset.
    assertEquals(Integer.valueOf(5), handler.getMapper().getItem("a"));
    assertNull(handler.getMapper().getItem("b"));
  }

  @Test
  void keyWithoutDefaultSetsNothing() throws Exception {
    IntegerHandler handler = new IntegerHandler();
    // This key has no default element at all.
    handler.initializeFromKeyDefinition(at(null), parse("<key xmlns='http://graphml.graphdrawing.org/xmlns' id='d0'/>"));

    handler.applyDefault(at("a"));

    // Applying a missing default leaves "a" unset rather than mapping it to some value.
    assertNull(handler.getMapper().getItem("a"));
  }
}
