/*
 * Tests XmlWriter output with the XML declaration turned off. It checks that a prefixed namespace
 * is declared once on the root and that attribute and text are escaped. It also checks that a
 * processing instruction written before the root element is kept.
 */
package com.syvoto.util.xml;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.StringWriter;

import org.junit.jupiter.api.Test;

class XmlWriterTest {
  @Test
  void namespaceIsDeclaredOnceAndTextIsEscaped() throws Exception {
    StringWriter out = new StringWriter();
    XmlWriter writer = new XmlWriter(out);
    writer.setWriteXmlDeclaration(false);
    writer.writeStartDocument();
    writer.writeStartElement("y", "root", "urn:y");
    // Same prefix and namespace as the parent, so no second xmlns:y appears on item.
    writer.writeStartElement("y", "item", "urn:y");
    // The quotes and the ampersand in the attribute come out as &quot; and &amp;.
    writer.writeAttribute("name", "\"a\" & b");
    writer.writeText("1 < 2 & 3");
    writer.writeEndElement();
    writer.writeEndElement();
    writer.writeEndDocument();
    writer.flush();
    // the writer indents by default; only the markup matters here
    assertEquals("<y:root xmlns:y=\"urn:y\"><y:item name=\"&quot;a&quot; &amp; b\">1 &lt; 2 &amp; 3</y:item></y:root>",
        out.toString().replaceAll(">\\s+<", "><").trim());
  }

  @Test
  void processingInstructionBeforeRootIsWritten() throws Exception {
    StringWriter out = new StringWriter();
    XmlWriter writer = new XmlWriter(out);
    writer.setWriteXmlDeclaration(false);
    writer.writeStartDocument();
    writer.writeProcessingInstruction("pi", "x");
    // An element with no content is written in its self-closing form.
    writer.writeStartElement("root", null);
    writer.writeEndElement();
    writer.writeEndDocument();
    writer.flush();
    assertEquals("<?pi x?><root/>", out.toString().replaceAll(">\\s+<", "><").trim());
  }
}
