/*
 * Collects elements, attributes, text, comments and CDATA into an in-memory DOM document and
 * writes it out only when flush runs a JAXP identity Transformer into the wrapped Result. The
 * write methods all append to the innermost open element, which is the last entry of nodeStack;
 * start methods push onto it and end methods pop it. A parallel NamespaceSupport stack gets one
 * context per element, so every start call must be matched by writeEndElement to keep the two
 * stacks in step. writeStartDocument, or the first start element, must come before any other write
 * call.
 */
package com.syvoto.util.xml;

import com.syvoto.util.annotation.Internal;

import java.io.IOException;
import java.io.OutputStream;
import java.io.Writer;
import java.util.LinkedList;

import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Result;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.CDATASection;
import org.w3c.dom.Comment;
import org.w3c.dom.Document;
import org.w3c.dom.DocumentFragment;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.ProcessingInstruction;
import org.w3c.dom.Text;
import org.xml.sax.helpers.NamespaceSupport;

/**
 * Builds an in-memory DOM tree and serializes it to the output when flushed.
 */
@Internal
public class XmlWriter {
  private Document document;
  /**
   * Open elements, innermost last; null means no document has been started, and
   * writeStartElementCore then creates a fresh one.
   */
  private LinkedList nodeStack;
  private String encoding = "UTF-8";
  private boolean indent = true;
  private Result output;
  private DocumentBuilder documentBuilder;
  /**
   * Created lazily by getNamespaceScope, so prefix bindings persist across documents written with
   * the same instance.
   */
  private NamespaceScope namespaceScope;
  private boolean writeXmlDeclaration = true;
  
  public static XmlWriter create(OutputStream output, XmlWriterSettings settings) {
    // Settings default to no indentation, unlike this class's own field default of true.
    return new XmlWriter(output, settings.getEncoding().name(), settings.getIndent());
  }

  public static XmlWriter create(Writer output, XmlWriterSettings settings) {
    return new XmlWriter(output, settings.getEncoding().name(), settings.getIndent());
  }
  
  public boolean isWriteXmlDeclaration() {
    return writeXmlDeclaration;
  }

  public XmlWriter(OutputStream out, String encoding, boolean indent) {
    this(toStreamResult(out));
    this.encoding = encoding;
    this.indent = indent;
  }

  public XmlWriter(Writer out, String encoding, boolean indent) {
    this(toWriterResult(out));
    this.encoding = encoding;
    this.indent = indent;
  }

  /**
   * Keeps the field defaults: UTF-8 encoding and indentation on.
   */
  public XmlWriter(Writer out) {
    this(toWriterResult(out));
  }

  public XmlWriter(final Result out) {
    output = out;

    DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
    dbf.setNamespaceAware(true);
    try {
      documentBuilder = dbf.newDocumentBuilder();
    } catch (ParserConfigurationException e) {
      throw new RuntimeException("Error configuring internal DOM tree:", e);
    }
  }
  
  public void setWriteXmlDeclaration(boolean writeXmlDeclaration) {
    this.writeXmlDeclaration = writeXmlDeclaration;
  }

  public XmlWriter writeComment(String text) {
    Comment comment = document.createComment(text);
    if (nodeStack.size() == 0) {
      document.appendChild(comment);
    } else {
      Object parent = nodeStack.getLast();
      if (parent instanceof Node) {
        ((Node) parent).appendChild(comment);
      }
    }

    return this;
  }

  public XmlWriter writeProcessingInstruction(String name, String text) {
    ProcessingInstruction pi = document.createProcessingInstruction(name, text);

    if (nodeStack.size() == 0) {
      document.appendChild(pi);
    } else {
      Object parent = nodeStack.getLast();
      if (parent instanceof Node) {
        ((Node) parent).appendChild(pi);
      }
    }

    return this;
  }

  public XmlWriter writeStartDocument() {
    document = documentBuilder.newDocument();
    nodeStack = new LinkedList();

    return this;
  }

  /**
   * Only closes the element stack; the document stays in place so flush can still serialize it,
   * and the next start element begins a new document.
   */
  public void writeEndDocument() {
    nodeStack = null;
  }

  /**
   * Serializes the whole tree on every call, so repeated flushes write the full document again
   * rather than only new content.
   */
  public void flush() throws IOException {
    Transformer transformer = createTransformer();

    try {
      configureTransformer(transformer);

      transformer.transform(new DOMSource(document), output);
    } catch (TransformerException e) {
      throw new IOException("Error transforming internal DOM tree:", e);
    }
  }

  protected void configureTransformer(Transformer transformer) {
    // The declaration is emitted by default; it is only suppressed when the flag was cleared.
    if (!writeXmlDeclaration) {
      transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
    }
    transformer.setOutputProperty(OutputKeys.METHOD, "xml");
    transformer.setOutputProperty(OutputKeys.ENCODING, encoding);
    if (indent) {
      transformer.setOutputProperty(OutputKeys.INDENT, "yes");
      try {
        // This indent width property is specific to some processors; setOutputProperty rejects
        // unknown keys with IllegalArgumentException, which is swallowed so other transformers
        // still work.
        transformer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "2");
      } catch (IllegalArgumentException e) {
        // ignore
      }
    }
  }

  protected Transformer createTransformer() throws IOException {
    TransformerFactory transformerFactory = TransformerFactory.newInstance();
    if (indent) {
      try {
        // Factories that don't recognize this attribute throw IllegalArgumentException;
        // indentation then falls back to the transformer's own default width.
        transformerFactory.setAttribute("indent-number", "2");
      } catch (IllegalArgumentException e) {
        // ignore, might not work for all factories
      }
    }
    Transformer transformer;
    try {
      // A transformer with no stylesheet is an identity copy, so the DOM is written out unchanged.
      transformer = transformerFactory.newTransformer();
      return transformer;
    } catch (TransformerConfigurationException e) {
      throw new IOException("Error transforming internal DOM tree:", e);
    }
  }

  private static Result toStreamResult(final OutputStream out) {
    return new StreamResult(out);
  }

  private static Result toWriterResult(final Writer out) {
    return new StreamResult(out);
  }

  protected void writeStartElementCore(String prefix, String localName, String namespaceURI) {
    // Lets callers skip writeStartDocument: the first element starts a document implicitly.
    if (nodeStack == null) {
      writeStartDocument();
    }

    Element element;
    if (namespaceURI == null) {
      element = document.createElement(localName);
    } else {
      element = document.createElementNS(namespaceURI, localName);
      if (prefix != null && prefix.length() > 0) {
        element.setPrefix(prefix);
      }
    }

    // An empty stack means this is the root, so it hangs directly off the document.
    if (nodeStack.size() == 0) {
      document.appendChild(element);
      nodeStack.addLast(element);
      return;
    }

    Object parent = nodeStack.getLast();
    if (parent instanceof Node) {
      ((Node) parent).appendChild(element);
      nodeStack.addLast(element);
    }
  }

  /**
   * The element stays in the tree; only the insertion point moves back to its parent.
   */
  protected void writeEndElementCore() {
    nodeStack.removeLast();
  }

  /**
   * Attributes always go on the innermost open element. With no namespace a plain name is used;
   * with a namespace but no prefix an unprefixed namespaced attribute is set; otherwise the
   * qualified name is built, e.g. prefix "y", local "id" gives "y:id".
   */
  protected void writeAttributeCore(String prefix, String localName, String namespaceURI, String value) {
    Object element = nodeStack.getLast();
    if (!(element instanceof Element)) {
      return;
    }
    if (namespaceURI == null || namespaceURI.length() == 0) {
      ((Element) element).setAttribute(localName, value);
      return;
    }

    if (prefix == null || prefix.length() == 0) {
      ((Element) element).setAttributeNS(namespaceURI, localName, value);
      return;
    }

    ((Element) element).setAttributeNS(namespaceURI, prefix + ":" + localName, value);
  }

  private NamespaceScope createNamespaceScope() {
    return new NamespaceScope();
  }

  public XmlWriter writeText(String text) {
    Text textNode = document.createTextNode(String.valueOf(text));

    Object parent = nodeStack.getLast();
    if (parent instanceof Node) {
      ((Node) parent).appendChild(textNode);
    }

    return this;
  }

  public XmlWriter writeCData(String data) {
    CDATASection cdata = document.createCDATASection(data);

    Object parent = nodeStack.getLast();
    if (parent instanceof Node) {
      ((Node) parent).appendChild(cdata);
    }

    return this;
  }

  public XmlWriter writeDocumentFragment(DocumentFragment docFragment) {
    Object parent = nodeStack.getLast();
    if (parent instanceof Node) {
      Node parentNode = (Node) parent;

      NodeList children = docFragment.getChildNodes();
      int childCount = children.getLength();
      for (int i = 0; i < childCount; i++) {
        writeXmlNode(children.item(i));
      }
    }

    return this;
  }

  /**
   * Replays a foreign DOM node through this writer's own methods, so elements are copied into this
   * document and their namespaces are recorded in the scope. Attributes are written right after
   * the start element so they land on the new element, before the children are recursed into; node
   * types not listed are dropped.
   */
  protected void writeXmlNode(Node node) {
    String namespace = node.getNamespaceURI();
    String localName = node.getLocalName();
    String prefix = node.getPrefix();
    String nodeValue = node.getNodeValue();
    switch (node.getNodeType()) {
      case Node.ATTRIBUTE_NODE:
        writeAttribute(prefix, localName, namespace, nodeValue);
        break;
      case Node.CDATA_SECTION_NODE:
        writeCData(nodeValue);
        break;
      case Node.COMMENT_NODE:
        writeComment(nodeValue);
        break;
      case Node.ELEMENT_NODE:
        writeStartElement(prefix, localName, namespace);

        NamedNodeMap attributes = node.getAttributes();
        int attCount = attributes.getLength();
        for (int i = 0; i < attCount; i++) {
          writeXmlNode(attributes.item(i));
        }

        NodeList children = node.getChildNodes();
        int childCount = children.getLength();
        for (int i = 0; i < childCount; i++) {
          writeXmlNode(children.item(i));
        }

        writeEndElement();
        break;
      case Node.PROCESSING_INSTRUCTION_NODE:
        writeProcessingInstruction(node.getNodeName(), nodeValue);
        break;
      case Node.TEXT_NODE:
        writeText(nodeValue);
        break;
      default:
        return;
    }

  }

  public XmlWriter writeAttribute(final String name, final String value) {
    return writeAttribute(null, name, null, value);
  }

  public XmlWriter writeStartElement(String prefix, String name, String namespaceUri) {
    // A prefix only makes sense with a namespace, so a non-empty prefix paired with a null URI is
    // rejected before anything is pushed.
    if ((namespaceUri == null) && (prefix != null && prefix.length() > 0)) {
      throw new IllegalArgumentException("Trying to declare null namespace with a prefix");
    }
    if (prefix == null) {
      // The user is not explicitly interested in providing a prefix
      return writeStartElement(name, namespaceUri);
    }
    NamespaceScope scope = getNamespaceScope();
    // The scope context is pushed before the element exists, and declareNamespaceIfChanged then
    // reads the new element from nodeStack, so this order matters.
    scope.pushScope();
    writeStartElementCore(prefix, name, namespaceUri);
    if (namespaceUri != null) {
      scope.declareNamespaceIfChanged(namespaceUri, prefix);
    }
    return this;

  }

  /**
   * Chooses a prefix itself: a URI already bound in scope reuses its prefix without a new
   * declaration, otherwise the element takes the default namespace and gets an xmlns attribute.
   * Example: after a parent declared xmlns="u", a child in "u" gets prefix "" and no extra
   * attribute.
   */
  public XmlWriter writeStartElement(String name, String namespaceUri) {
    NamespaceScope scope = getNamespaceScope();
    scope.pushScope();
    if (namespaceUri == null) {
      writeStartElementCore(null, name, "");
    } else {
      String prefix = scope.prefixFor(namespaceUri);
      if (prefix != null) {
        // namespace already in scope, put into this element and write
        writeStartElementCore(prefix, name, namespaceUri);
      } else {
        // Namespace not in scope and no prefix provided, use default prefix ''
        prefix = "";
        writeStartElementCore(prefix, name, namespaceUri);
        scope.declareNamespaceIfChanged(namespaceUri, prefix);

      }
    }
    return this;
  }

  public XmlWriter writeAttribute(String prefix, String localName, String namespaceUri, String value) {
    writeAttributeCore(prefix, localName, namespaceUri, value);
    if (prefix != null && !"xmlns".equals(prefix) && !"xml".equals(prefix)) {
      // Records the attribute's prefix binding on the current element, which may throw if that
      // prefix is already bound to another URI there.
      getNamespaceScope().declareNamespace(namespaceUri, prefix);
    }
    return this;
  }

  public XmlWriter writeEndElement() {
    writeEndElementCore();
    // Pops the context pushed by the matching start call, discarding prefix bindings declared on
    // the closed element.
    getNamespaceScope().popScope();
    return this;
  }

  private NamespaceScope getNamespaceScope() {
    if (namespaceScope == null) {
      namespaceScope = createNamespaceScope();
    }
    return namespaceScope;
  }

  public XmlWriter writeAttribute(String name, double value) {
    return writeAttribute(name, String.valueOf(value));
  }

  public XmlWriter writeAttribute(String name, long value) {
    return writeAttribute(name, String.valueOf(value));
  }

  public XmlWriter writeAttribute(String name, boolean value) {
    return writeAttribute(name, String.valueOf(value));
  }

  /**
   * Wraps NamespaceSupport to track which prefixes are bound in the open elements and writes the
   * xmlns attributes needed when a binding is new or differs.
   */
  private class NamespaceScope {
    private NamespaceSupport namespaces = new NamespaceSupport();

    public NamespaceScope() {
    }

    /**
     * Checks the default namespace first, treating an undeclared default as "", so a URI equal to
     * the current default maps to the empty prefix; otherwise asks NamespaceSupport, which yields
     * null when the URI is unbound.
     */
    public String prefixFor(String namespace) {
      String defaultNS = namespaces.getURI("");
      defaultNS = (defaultNS == null) ? "" : defaultNS;
      if (defaultNS.equals(namespace)) {
        return "";
      }
      return namespaces.getPrefix(namespace);
    }

    public String uriFor(String prefix) {
      return namespaces.getURI(prefix);
    }

    /**
     * Unlike declareNamespaceIfChanged, first checks that the element and its non-xmlns attributes
     * do not already use this prefix for another URI. Example: an element "a:x" in "u1" followed
     * by declaring "a" for "u2" throws IllegalStateException.
     */
    public void declareNamespace(String namespaceURI, String prefix) {
      Element elem = (Element) nodeStack.getLast();

      if (!matchesNamespace(elem, namespaceURI, prefix)) {
        throw new IllegalStateException("Trying to redefine namespace prefix " + prefix + " that is already in use by a different mapping");
      }

      // every attribute that is not itself a namespace declaration must be compatible with the mapping
      NamedNodeMap attributes = elem.getAttributes();
      for (int i = 0; i < attributes.getLength(); i++) {
        Node attr = attributes.item(i);
        if (!"xmlns".equals(attr.getNodeName())
            && !XMLConstants.XMLNS_ATTRIBUTE_NS_URI.equals(attr.getNamespaceURI())
            && !matchesNamespace(attr, namespaceURI, prefix)) {
          throw new IllegalStateException("Trying to redefine namespace prefix " + prefix + " that is already in use by a different mapping");
        }
      }

      String existingPrefix = prefixFor(namespaceURI);
      if (existingPrefix == null || !existingPrefix.equals(prefix)) {
        String attrName;
        if ("".equals(prefix)) {
          attrName = "xmlns";
          elem.setAttribute(attrName, namespaceURI);
        } else {
          attrName = "xmlns:" + prefix;
          elem.setAttributeNS(XMLConstants.XMLNS_ATTRIBUTE_NS_URI, attrName, namespaceURI);          
        }
        // Binding is only added to the current context, so it is dropped again when this element's
        // scope is popped.
        namespaces.declarePrefix(prefix, namespaceURI);
      }
    }

    /**
     * A node with a different prefix can't conflict and counts as matching; a null node prefix is
     * treated as equal to a null or empty requested prefix. When prefixes agree the URIs must be
     * equal, with null only matching null.
     */
    private boolean matchesNamespace(Node attr, String namespaceURI, String prefix) {
      String attPrefix = attr.getPrefix();
      String attNS = attr.getNamespaceURI();
      if (attPrefix == null ? null != prefix && !"".equals(prefix) : !attPrefix.equals(prefix)) {
        return true;
      }

      return (attNS == null) ? attNS == namespaceURI : attNS.equals(namespaceURI);
    }

    /**
     * Adds no attribute when the URI is already bound to this same prefix, avoiding redundant
     * declarations in nested elements.
     */
    public void declareNamespaceIfChanged(String namespaceURI, String prefix) {
      Element elem = (Element) nodeStack.getLast();
      String existingPrefix = prefixFor(namespaceURI);
      if (existingPrefix == null || !existingPrefix.equals(prefix)) {
        String attrName;
        if ("".equals(prefix)) {
          attrName = "xmlns";
          elem.setAttribute(attrName, namespaceURI);
        } else {
          attrName = "xmlns:" + prefix;
          elem.setAttributeNS(XMLConstants.XMLNS_ATTRIBUTE_NS_URI, attrName, namespaceURI);          
        }

        namespaces.declarePrefix(prefix, namespaceURI);
      }
    }

    public void pushScope() {
      namespaces.pushContext();
    }

    public void popScope() {
      namespaces.popContext();
    }
  }
}
