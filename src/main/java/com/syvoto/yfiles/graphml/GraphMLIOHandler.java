package com.syvoto.yfiles.graphml;

import com.syvoto.util.xml.XmlWriter;
import com.syvoto.yfiles.geometry.IPoint;
import com.syvoto.yfiles.geometry.IRectangle;
import com.syvoto.yfiles.geometry.PointD;
import com.syvoto.yfiles.geometry.RectD;
import com.syvoto.yfiles.geometry.SizeD;
import com.syvoto.yfiles.graph.IBend;
import com.syvoto.yfiles.graph.IEdge;
import com.syvoto.yfiles.graph.IGraph;
import com.syvoto.yfiles.graph.ILabel;
import com.syvoto.yfiles.graph.ILabelDefaults;
import com.syvoto.yfiles.graph.ILabeledItem;
import com.syvoto.yfiles.graph.INode;
import com.syvoto.yfiles.graph.IPort;
import com.syvoto.yfiles.graph.IPortLocationModelParameter;
import com.syvoto.yfiles.model.IModelItem;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.io.Writer;
import java.net.URI;
import java.net.URL;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Writes graphs as GraphML documents and reads GraphML documents into graphs.
 * <p>
 * A document holds the nodes with their bounds, ports and labels, and the edges with their source
 * and target ports, bends and labels. String tags are kept as user tags. Each kind of data is
 * declared by a <code>key</code> element whose <code>attr.name</code> is one of the
 * {@link StandardAttributeNames}; data of undeclared keys is skipped on reading. Reading adds the
 * elements of the document to the graph without clearing it first; styles and label model
 * parameters come from the graph's defaults.
 * </p>
 */
public class GraphMLIOHandler {
  /**
   * The namespace of GraphML elements.
   */
  static final String GRAPHML_NAMESPACE = "http://graphml.graphdrawing.org/xmlns";

  /**
   * The namespace of the elements that describe geometry and labels.
   */
  static final String COMMON_NAMESPACE = "http://www.syvoto.com/xml/yfiles-common/3.0";

  private static final String COMMON_PREFIX = "y";

  private static final String SCHEMA_LOCATION = GRAPHML_NAMESPACE + " http://graphml.graphdrawing.org/xmlns/1.0/graphml.xsd";

  private static final String XSI_NAMESPACE = "http://www.w3.org/2001/XMLSchema-instance";

  public static boolean controlFlag;

  public static boolean alternativeFlow;

  /**
   * Creates a handler.
   */
  public GraphMLIOHandler() {
  }

  //region writing

  /**
   * Writes the graph to the stream in UTF-8.
   * @param graph the graph to write
   * @param stream the stream to write to; it is not closed
   * @throws IOException if writing fails
   */
  public void write(IGraph graph, OutputStream stream) throws IOException {
    write(graph, stream, (Charset) null);
  }

  /**
   * Writes the graph to the stream in the given encoding.
   * @param graph the graph to write
   * @param stream the stream to write to; it is not closed
   * @param encoding the encoding, or <code>null</code> for UTF-8
   * @throws IOException if writing fails
   */
  public void write(IGraph graph, OutputStream stream, Charset encoding) throws IOException {
    Charset charset = encoding != null ? encoding : StandardCharsets.UTF_8;
    writeDocument(graph, new XmlWriter(stream, charset.name(), true));
    stream.flush();
  }

  /**
   * Writes the graph to the file with the given name in UTF-8; an existing file is replaced.
   * @param graph the graph to write
   * @param fileName the name of the file
   * @throws IOException if writing fails
   */
  public void write(IGraph graph, String fileName) throws IOException {
    try (OutputStream stream = new FileOutputStream(fileName)) {
      write(graph, stream);
    }
  }

  /**
   * Writes the graph to the writer.
   * @param graph the graph to write
   * @param writer the writer to write to; it is not closed
   * @throws IOException if writing fails
   */
  public void write(IGraph graph, Writer writer) throws IOException {
    writeDocument(graph, new XmlWriter(writer, StandardCharsets.UTF_8.name(), true));
    writer.flush();
  }

  private void writeDocument(IGraph graph, XmlWriter writer) throws IOException {
    writer.writeStartDocument();
    writer.writeStartElement("graphml", GRAPHML_NAMESPACE);
    writer.writeAttribute("xsi", "schemaLocation", XSI_NAMESPACE, SCHEMA_LOCATION);
    writeKey(writer, "d0", "node", StandardAttributeNames.NODE_GEOMETRY_KEY_NAME);
    writeKey(writer, "d1", "node", StandardAttributeNames.NODE_LABELS_KEY_NAME);
    writeKey(writer, "d2", "edge", StandardAttributeNames.EDGE_GEOMETRY_KEY_NAME);
    writeKey(writer, "d3", "edge", StandardAttributeNames.EDGE_LABELS_KEY_NAME);
    writeKey(writer, "d4", "port", StandardAttributeNames.PORT_LOCATION_KEY_NAME);
    writeKey(writer, "d5", "all", StandardAttributeNames.ITEM_TAG_KEY_NAME);

    writer.writeStartElement("graph", GRAPHML_NAMESPACE);
    writer.writeAttribute("id", "G");
    writer.writeAttribute("edgedefault", "directed");

    Map<IModelItem, String> ids = new IdentityHashMap<IModelItem, String>();
    int nodeIndex = 0;
    for (INode node : graph.getNodes()) {
      String nodeId = "n" + nodeIndex++;
      ids.put(node, nodeId);
      writer.writeStartElement("node", GRAPHML_NAMESPACE);
      writer.writeAttribute("id", nodeId);
      writeTag(writer, node);
      IRectangle layout = node.getLayout();
      writer.writeStartElement("data", GRAPHML_NAMESPACE);
      writer.writeAttribute("key", "d0");
      writer.writeStartElement(COMMON_PREFIX, "RectD", COMMON_NAMESPACE);
      writer.writeAttribute("X", toString(layout.getX()));
      writer.writeAttribute("Y", toString(layout.getY()));
      writer.writeAttribute("Width", toString(layout.getWidth()));
      writer.writeAttribute("Height", toString(layout.getHeight()));
      writer.writeEndElement();
      writer.writeEndElement();
      writeLabels(writer, node, "d1");
      int portIndex = 0;
      for (IPort port : node.getPorts()) {
        String portId = "p" + portIndex++;
        ids.put(port, portId);
        writer.writeStartElement("port", GRAPHML_NAMESPACE);
        writer.writeAttribute("name", portId);
        writeTag(writer, port);
        writer.writeStartElement("data", GRAPHML_NAMESPACE);
        writer.writeAttribute("key", "d4");
        writePoint(writer, "Point", port.getLocation());
        writer.writeEndElement();
        writer.writeEndElement();
      }
      writer.writeEndElement();
    }

    int edgeIndex = 0;
    for (IEdge edge : graph.getEdges()) {
      IPort sourcePort = edge.getSourcePort();
      IPort targetPort = edge.getTargetPort();
      String sourceId = ids.get(sourcePort.getOwner());
      String targetId = ids.get(targetPort.getOwner());
      if (sourceId == null || targetId == null) {
        throw new IOException("Edges at ports of edges cannot be written: " + edge);
      }
      writer.writeStartElement("edge", GRAPHML_NAMESPACE);
      writer.writeAttribute("id", "e" + edgeIndex++);
      writer.writeAttribute("source", sourceId);
      writer.writeAttribute("target", targetId);
      if (ids.containsKey(sourcePort)) {
        writer.writeAttribute("sourceport", ids.get(sourcePort));
      }
      if (ids.containsKey(targetPort)) {
        writer.writeAttribute("targetport", ids.get(targetPort));
      }
      writeTag(writer, edge);
      if (edge.getBends().size() > 0) {
        writer.writeStartElement("data", GRAPHML_NAMESPACE);
        writer.writeAttribute("key", "d2");
        writer.writeStartElement(COMMON_PREFIX, "Bends", COMMON_NAMESPACE);
        for (IBend bend : edge.getBends()) {
          writePoint(writer, "Bend", bend.getLocation());
        }
        writer.writeEndElement();
        writer.writeEndElement();
      }
      writeLabels(writer, edge, "d3");
      writer.writeEndElement();
    }

    writer.writeEndElement();
    writer.writeEndElement();
    writer.writeEndDocument();
    writer.flush();
  }

  private static void writeKey(XmlWriter writer, String id, String scope, String name) {
    writer.writeStartElement("key", GRAPHML_NAMESPACE);
    writer.writeAttribute("id", id);
    writer.writeAttribute("for", scope);
    writer.writeAttribute("attr.name", name);
    writer.writeEndElement();
  }

  private static void writeTag(XmlWriter writer, IModelItem item) {
    Object tag = item.getTag();
    if (tag instanceof String) {
      writer.writeStartElement("data", GRAPHML_NAMESPACE);
      writer.writeAttribute("key", "d5");
      writer.writeText((String) tag);
      writer.writeEndElement();
    }
  }

  private static void writeLabels(XmlWriter writer, ILabeledItem item, String key) {
    if (item.getLabels().size() == 0) {
      return;
    }
    writer.writeStartElement("data", GRAPHML_NAMESPACE);
    writer.writeAttribute("key", key);
    writer.writeStartElement(COMMON_PREFIX, "Labels", COMMON_NAMESPACE);
    for (ILabel label : item.getLabels()) {
      writer.writeStartElement(COMMON_PREFIX, "Label", COMMON_NAMESPACE);
      writer.writeAttribute("Text", label.getText() != null ? label.getText() : "");
      SizeD size = label.getPreferredSize();
      if (size != null) {
        writer.writeAttribute("Width", toString(size.width));
        writer.writeAttribute("Height", toString(size.height));
      }
      writer.writeEndElement();
    }
    writer.writeEndElement();
    writer.writeEndElement();
  }

  private static void writePoint(XmlWriter writer, String name, IPoint point) {
    writer.writeStartElement(COMMON_PREFIX, name, COMMON_NAMESPACE);
    writer.writeAttribute("X", toString(point.getX()));
    writer.writeAttribute("Y", toString(point.getY()));
    writer.writeEndElement();
  }

  private static String toString(double value) {
    return Double.toString(value);
  }

  //endregion

  //region reading

  /**
   * Reads the GraphML file with the given name into the graph.
   * @param graph the graph to add the elements to
   * @param fileName the name of the file
   * @throws IOException if reading fails or the file holds no valid GraphML
   */
  public void read(IGraph graph, String fileName) throws IOException {
    File file = new File(fileName);
    InputSource source = new InputSource(file.toURI().toString());
    readDocument(graph, parse(source));
  }

  /**
   * Reads the GraphML document at the given URL into the graph.
   * @param graph the graph to add the elements to
   * @param url the location of the document
   * @throws IOException if reading fails or the document is no valid GraphML
   */
  public void read(IGraph graph, URL url) throws IOException {
    try (InputStream stream = url.openStream()) {
      InputSource source = new InputSource(stream);
      source.setSystemId(url.toExternalForm());
      readDocument(graph, parse(source));
    }
  }

  /**
   * Reads a GraphML document from the stream into the graph.
   * @param graph the graph to add the elements to
   * @param stream the stream to read; it is not closed
   * @throws IOException if reading fails or the document is no valid GraphML
   */
  public void read(IGraph graph, InputStream stream) throws IOException {
    read(graph, stream, null);
  }

  /**
   * Reads a GraphML document from the stream into the graph.
   * @param graph the graph to add the elements to
   * @param stream the stream to read; it is not closed
   * @param baseURI the location relative references in the document are resolved against, or
   * <code>null</code>
   * @throws IOException if reading fails or the document is no valid GraphML
   */
  public void read(IGraph graph, InputStream stream, URI baseURI) throws IOException {
    InputSource source = new InputSource(stream);
    if (baseURI != null) {
      source.setSystemId(baseURI.toString());
    }
    readDocument(graph, parse(source));
  }

  /**
   * Reads a GraphML document from the reader into the graph.
   * @param graph the graph to add the elements to
   * @param reader the reader to read; it is not closed
   * @throws IOException if reading fails or the document is no valid GraphML
   */
  public void read(IGraph graph, Reader reader) throws IOException {
    read(graph, reader, null);
  }

  /**
   * Reads a GraphML document from the reader into the graph.
   * @param graph the graph to add the elements to
   * @param reader the reader to read; it is not closed
   * @param baseURI the location relative references in the document are resolved against, or
   * <code>null</code>
   * @throws IOException if reading fails or the document is no valid GraphML
   */
  public void read(IGraph graph, Reader reader, URI baseURI) throws IOException {
    InputSource source = new InputSource(reader);
    if (baseURI != null) {
      source.setSystemId(baseURI.toString());
    }
    readDocument(graph, parse(source));
  }

  private static Document parse(InputSource source) throws IOException {
    DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
    factory.setNamespaceAware(true);
    factory.setExpandEntityReferences(false);
    try {
      factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
      DocumentBuilder builder = factory.newDocumentBuilder();
      return builder.parse(source);
    } catch (ParserConfigurationException e) {
      throw new IOException("Unable to create the XML parser", e);
    } catch (SAXException e) {
      throw new IOException("Invalid GraphML document: " + e.getMessage(), e);
    }
  }

  private void readDocument(IGraph graph, Document document) throws IOException {
    Element root = document.getDocumentElement();
    if (!isGraphML(root, "graphml")) {
      throw new IOException("The document is no GraphML document; its root is " + root.getTagName());
    }
    // the keys are found by their attr.name, so that documents with other key ids are read too
    Map<String, String> keyNames = new HashMap<String, String>();
    for (Element key : children(root, "key")) {
      keyNames.put(key.getAttribute("id"), key.getAttribute("attr.name"));
    }
    Map<String, INode> nodes = new HashMap<String, INode>();
    Map<String, Map<String, IPort>> ports = new HashMap<String, Map<String, IPort>>();
    List<Element> edges = new ArrayList<Element>();
    for (Element graphElement : children(root, "graph")) {
      readNodes(graph, graphElement, keyNames, nodes, ports, edges);
    }
    for (Element edgeElement : edges) {
      readEdge(graph, edgeElement, keyNames, nodes, ports);
    }
  }

  private void readNodes(IGraph graph, Element graphElement, Map<String, String> keyNames, Map<String, INode> nodes,
                         Map<String, Map<String, IPort>> ports, List<Element> edges) throws IOException {
    for (Element element : children(graphElement, null)) {
      if (isGraphML(element, "node")) {
        String id = element.getAttribute("id");
        if (nodes.containsKey(id)) {
          throw new IOException("Duplicate node id " + id);
        }
        RectD bounds = null;
        Element geometry = data(element, keyNames, StandardAttributeNames.NODE_GEOMETRY_KEY_NAME);
        if (geometry != null) {
          Element rect = firstChild(geometry);
          if (rect != null) {
            bounds = new RectD(number(rect, "X"), number(rect, "Y"), number(rect, "Width"), number(rect, "Height"));
          }
        }
        if (bounds == null) {
          SizeD size = graph.getNodeDefaults().getSize();
          bounds = new RectD(0, 0, size.width, size.height);
        }
        INode node = graph.createNode(bounds, graph.getNodeDefaults().getStyleInstance(), readTag(element, keyNames));
        nodes.put(id, node);
        readLabels(graph, node, data(element, keyNames, StandardAttributeNames.NODE_LABELS_KEY_NAME),
            graph.getNodeDefaults().getLabels());
        Map<String, IPort> nodePorts = new HashMap<String, IPort>();
        ports.put(id, nodePorts);
        for (Element portElement : children(element, "port")) {
          nodePorts.put(portElement.getAttribute("name"), readPort(graph, node, portElement, keyNames));
        }
        // nested graphs hold the contents of group nodes; their elements are added to the graph
        for (Element nested : children(element, "graph")) {
          readNodes(graph, nested, keyNames, nodes, ports, edges);
        }
      } else if (isGraphML(element, "edge")) {
        edges.add(element);
      }
    }
  }

  private IPort readPort(IGraph graph, INode node, Element portElement, Map<String, String> keyNames)
      throws IOException {
    IPortLocationModelParameter parameter = graph.getNodeDefaults().getPorts().getLocationModelParameter();
    Element location = data(portElement, keyNames, StandardAttributeNames.PORT_LOCATION_KEY_NAME);
    if (location != null) {
      Element point = firstChild(location);
      if (point != null) {
        parameter = parameter.getModel().createParameter(node, new PointD(number(point, "X"), number(point, "Y")));
      }
    }
    return graph.addPort(node, parameter, graph.getNodeDefaults().getPorts().getStyleInstance(),
        readTag(portElement, keyNames));
  }

  private void readEdge(IGraph graph, Element element, Map<String, String> keyNames, Map<String, INode> nodes,
                        Map<String, Map<String, IPort>> ports) throws IOException {
    String sourceId = element.getAttribute("source");
    String targetId = element.getAttribute("target");
    INode source = nodes.get(sourceId);
    INode target = nodes.get(targetId);
    if (source == null || target == null) {
      throw new IOException("The edge " + element.getAttribute("id") + " refers to an unknown node: "
          + (source == null ? sourceId : targetId));
    }
    IPort sourcePort = ports.get(sourceId).get(element.getAttribute("sourceport"));
    IPort targetPort = ports.get(targetId).get(element.getAttribute("targetport"));
    Object tag = readTag(element, keyNames);
    IEdge edge;
    if (sourcePort != null && targetPort != null) {
      edge = graph.createEdge(sourcePort, targetPort, graph.getEdgeDefaults().getStyleInstance(), tag);
    } else {
      edge = graph.createEdge(source, target, graph.getEdgeDefaults().getStyleInstance(), tag);
    }
    Element geometry = data(element, keyNames, StandardAttributeNames.EDGE_GEOMETRY_KEY_NAME);
    if (geometry != null) {
      Element bends = firstChild(geometry);
      if (bends != null) {
        int index = 0;
        for (Element bend : children(bends, null)) {
          graph.addBend(edge, index++, new PointD(number(bend, "X"), number(bend, "Y")));
        }
      }
    }
    readLabels(graph, edge, data(element, keyNames, StandardAttributeNames.EDGE_LABELS_KEY_NAME),
        graph.getEdgeDefaults().getLabels());
  }

  private static void readLabels(IGraph graph, ILabeledItem item, Element data, ILabelDefaults defaults)
      throws IOException {
    if (data == null) {
      return;
    }
    Element labels = firstChild(data);
    if (labels == null) {
      return;
    }
    for (Element label : children(labels, null)) {
      SizeD preferredSize = null;
      if (label.hasAttribute("Width") && label.hasAttribute("Height")) {
        preferredSize = new SizeD(number(label, "Width"), number(label, "Height"));
      }
      graph.addLabel(item, defaults.getLabelModelParameter(), defaults.getStyleInstance(), label.getAttribute("Text"),
          preferredSize, null);
    }
  }

  private static Object readTag(Element element, Map<String, String> keyNames) {
    Element data = data(element, keyNames, StandardAttributeNames.ITEM_TAG_KEY_NAME);
    return data != null ? data.getTextContent() : null;
  }

  private static Element data(Element element, Map<String, String> keyNames, String name) {
    for (Element data : children(element, "data")) {
      if (name.equals(keyNames.get(data.getAttribute("key")))) {
        return data;
      }
    }
    return null;
  }

  private static double number(Element element, String attribute) throws IOException {
    String value = element.getAttribute(attribute);
    try {
      return Double.parseDouble(value);
    } catch (NumberFormatException e) {
      throw new IOException("Invalid number in attribute " + attribute + " of " + element.getTagName() + ": "
          + value, e);
    }
  }

  private static boolean isGraphML(Element element, String localName) {
    return localName.equals(element.getLocalName()) && GRAPHML_NAMESPACE.equals(element.getNamespaceURI());
  }

  private static Element firstChild(Element element) {
    List<Element> children = children(element, null);
    return children.isEmpty() ? null : children.get(0);
  }

  /**
   * Gets the child elements, or only the GraphML elements of the given name.
   */
  private static List<Element> children(Element element, String graphMLName) {
    List<Element> result = new ArrayList<Element>();
    for (Node child = element.getFirstChild(); child != null; child = child.getNextSibling()) {
      if (child instanceof Element && (graphMLName == null || isGraphML((Element) child, graphMLName))) {
        result.add((Element) child);
      }
    }
    return result;
  }

  //endregion

  //region references

  private com.syvoto.yfiles.utils.IEventHandler.Delegate<ResolveReferenceEventArgs> resolveReferenceHandlers;

  /**
   * Asks the resolve-reference listeners for the object of the given id.
   * @return whether a listener resolved it
   */
  final boolean tryResolveReference(IParseContext context, String id,
                                    com.syvoto.yfiles.utils.ObjectReference<Object> value) {
    if (resolveReferenceHandlers == null) {
      return false;
    }
    ResolveReferenceEventArgs args = new ResolveReferenceEventArgs(context, id);
    resolveReferenceHandlers.onEvent(this, args);
    if (args.isHandled()) {
      value.value = args.getValue();
      return true;
    }
    return false;
  }

  /**
   * Resolves an id that no listener and no shared data knows: an id of the form
   * <code>Type.FIELD</code> names a public static field whose value it stands for, as written for
   * singletons.
   * @return whether the id names such a field
   */
  final boolean tryResolveFallbackReference(IParseContext context, String id,
                                            com.syvoto.yfiles.utils.ObjectReference<Object> value) {
    int dot = id.lastIndexOf('.');
    if (dot <= 0) {
      return false;
    }
    try {
      Class<?> type = Class.forName(id.substring(0, dot), true, Thread.currentThread().getContextClassLoader());
      java.lang.reflect.Field field = type.getField(id.substring(dot + 1));
      if (!java.lang.reflect.Modifier.isStatic(field.getModifiers())) {
        return false;
      }
      value.value = field.get(null);
      return true;
    } catch (ClassNotFoundException | NoSuchFieldException | IllegalAccessException e) {
      return false;
    }
  }

  /**
   * Converts a singleton, a value kept in a public static field, into the markup extension that
   * names that field.
   */
  static final class SingletonTypeConverter extends com.syvoto.util.typesystem.TypeConverter {
    @Override
    public boolean canConvertTo(com.syvoto.util.typesystem.ITypeDescriptorContext context, Class destinationType) {
      return destinationType == String.class || destinationType.isAssignableFrom(com.syvoto.yfiles.markup.StaticExtension.class);
    }

    @Override
    public Object convertTo(com.syvoto.util.typesystem.ITypeDescriptorContext context, java.util.Locale culture,
                            Object value, Class targetType) {
      com.syvoto.yfiles.markup.StaticExtension extension = com.syvoto.yfiles.markup.StaticExtension.forValue(value);
      if (extension == null) {
        throw new IllegalArgumentException("No public static field holds " + value);
      }
      return targetType == String.class ? extension.toString() : extension;
    }
  }

  //endregion
}
