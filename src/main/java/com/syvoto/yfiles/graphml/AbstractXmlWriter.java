/*
 * Base XML writer that wraps the subclass's core write methods with namespace scope tracking.
 * Every start element pushes a scope and every end element pops it, so start and end calls must be
 * balanced. Prefixed elements and attributes register their prefix mapping, which writes an xmlns
 * declaration only when the prefix is not already in effect. The namespace manager is created on
 * first use. Its adapter keeps scoped mappings in a NamespaceManager and also records prefixes
 * seen and namespaces promoted to global use.
 */
package com.syvoto.yfiles.graphml;

import com.syvoto.util.BooleanReference;
import com.syvoto.util.MapExtensions;
import com.syvoto.util.StringExtensions;
import com.syvoto.util.xml.NameTable;
import com.syvoto.util.xml.NamespaceManager;

import java.util.HashMap;
import java.util.Map;

import org.w3c.dom.Document;

public abstract class AbstractXmlWriter implements IXmlWriter
{

  //CLOVER:OFF

  protected IXmlNamespaceManager createNamespaceManager() {
    // Called once, on the first getNamespaceManager call; subclasses may override it to supply a
    // different manager.
    return new NamespaceManagerAdapter(this);
  }

  @Override
  public abstract IXmlWriter writeStartDocument();

  @Override
  public abstract void flushDocument();

  private IXmlNamespaceManager namespaceManager;

  @Override
  public final IXmlNamespaceManager getNamespaceManager(){
    if(namespaceManager==null) {
      namespaceManager=createNamespaceManager();
      }
    return namespaceManager;
  }

  private static final class NamespaceManagerAdapter implements IXmlNamespaceManager{
    private final NamespaceManager manager;
    private final IXmlWriter writer;
    /**
     * Maps a namespace to the prefix promoted for use across the whole document; the map is
     * returned live by getGlobalNamespaces.
     */
    private final Map<String, String> globalNamespaces = new HashMap<String, String>();
    /**
     * Maps a prefix to whether it has already been promoted into globalNamespaces; false means it
     * was seen once but not promoted.
     */
    private final Map<String, Boolean> mappingUsed = new HashMap<String, Boolean>();

    public NamespaceManagerAdapter(IXmlWriter writer) {
      manager = new NamespaceManager(new NameTable());
      this.writer = writer;
    }

    @Override
    public final String getPrefixOfNamespace(String namespace){
      return manager.lookupPrefix(namespace);
    }

    @Override
    public final String getNamespaceOfPrefix(String prefix){
      return manager.lookupNamespace(prefix);
    }

    /**
     * Returns the in-scope prefix if there is one; otherwise the first unbound name of the form
     * "x0", "x1", and so on. If x0 is bound, x1 is returned. The mapping itself is not added, and
     * the method throws after Short.MAX_VALUE candidates.
     */
    @Override
    public final String getOrCreateUniqueMapping(String namespace){
      // try to find already existing mapping
      String prefix = getPrefixOfNamespace(namespace);
      if(!StringExtensions.isNullOrEmpty(prefix)) {
        return prefix;
      }
      // create new prefix for unknown namespaces
      for (int i = 0; i < Short.MAX_VALUE; i++) {
        prefix = "x" + i;
        if(StringExtensions.isNullOrEmpty(getNamespaceOfPrefix(prefix))) {
          return prefix;
        }
      }
      throw new IllegalStateException("Unable to create unique mapping for namespace " + namespace);
    }

    @Override
    public final void registerLocalMapping(String namespace, String prefix){
      // The reserved prefixes xmlns and xml are never tracked or promoted.
      if (!"xmlns".equals(prefix) && !"xml".equals(prefix)) // do not use namespace "xmlns"
      {
        if ( !mappingUsed.containsKey(prefix)) // no mapping for this prefix
        {
          // The first sighting of a prefix with a non-empty, not yet global namespace only records
          // it as not promoted.
          if (StringExtensions.isNullOrEmpty(namespace) || globalNamespaces.containsKey(namespace)) {
            // do not try to create a null namespace or an already present namespace
          } else {
            mappingUsed.put(prefix, false);
          }
        } else {
          // A later sighting of a recorded, not yet promoted prefix promotes it: its namespace
          // becomes global under this prefix and the prefix is marked as taken.
          BooleanReference alreadyWritten = new BooleanReference();
          MapExtensions.tryGetValue(mappingUsed, prefix, alreadyWritten);
          if(!alreadyWritten.value && !StringExtensions.isNullOrEmpty(namespace) && !globalNamespaces.containsKey(namespace)) {
            // register the same prefix for the same namespace program wide
            globalNamespaces.put(namespace, prefix);
            // remember that this prefix is already taken
            mappingUsed.put(prefix, true);
          }
        }
      }

      // A declaration is written only when the in-scope prefix for the namespace differs. It is
      // written on the element currently open, and then added to the current scope so later
      // lookups in this element and its children find it.
      if (StringExtensions.notEquals(getPrefixOfNamespace(namespace), prefix)) {
        // write attribute
        if (StringExtensions.isNullOrEmpty(prefix)){
          XmlWriterExtensions.writeAttribute(writer, "xmlns", namespace);
        }else {
          writer.writeAttribute("xmlns", prefix, "http://www.w3.org/2000/xmlns/", namespace);}
        if (namespace != null) {
          manager.addNamespace(StringExtensions.isNullOrEmpty(prefix) ? "" : prefix, namespace);
        }
      }
    }

    @Override
    public final void addTemporaryMapping(String namespace, String prefix){
      // Only adds the mapping to the current scope; no xmlns attribute is written and nothing is
      // recorded as used or global.
      manager.addNamespace(prefix, namespace);
    }

    @Override
    public final void pushScope(){
      manager.pushScope();
    }

    @Override
    public final void popScope(){
      manager.popScope();
    }

    @Override
    public final Map<String, String> getGlobalNamespaces(){
      return globalNamespaces;}
  }

  @Override
  public abstract IXmlWriter writeString(String text);

  @Override
  public abstract IXmlWriter writeComment(String text);

  @Override
  public abstract void writeEndDocument();

  @Override
  public IXmlWriter writeStartElement(String prefix, String localName, String namespace) {
    IXmlNamespaceManager namespaceManager = getNamespaceManager();
    // The scope is pushed before the element is written, so mappings registered for this element
    // live until writeEndElement pops them.
    namespaceManager.pushScope();
    writeStartElementCore(prefix, localName, namespace);
    // The xml prefix is bound implicitly and never gets a declaration; a null prefix also skips
    // registration.
    if (namespace != null && !"xml".equals(prefix)) {
      if (prefix != null && StringExtensions.notEquals(namespaceManager.getPrefixOfNamespace(namespace),prefix))
      {
       namespaceManager.registerLocalMapping(namespace, prefix);
      }
    }
    return this;
  }

  protected abstract void writeStartElementCore(String prefix, String localName, String namespace);

  protected abstract void writeStartElementCore(String localName, String namespace);

  @Override
  public IXmlWriter writeStartElement(String localName, String namespace)
  {
    // This variant pushes a scope but registers no mapping, leaving any declaration to the core
    // implementation.
    getNamespaceManager().pushScope();
    writeStartElementCore(localName, namespace);
    return this;
  }

  protected abstract void writeAttributeCore(String prefix, String localName, String namespace, String value);

  @Override
  public IXmlWriter writeAttribute(String prefix, String localName, String namespace, String value){
    // The attribute is written first; any needed declaration follows it on the same element, so
    // this must run while the start tag is still open.
    writeAttributeCore(prefix, localName, namespace, value);
    if(prefix!=null && namespace!=null) {
      if(!"xmlns".equals(prefix) && !"xml".equals(prefix)) {
        IXmlNamespaceManager namespaceManager = getNamespaceManager();
        if(StringExtensions.notEquals(namespaceManager.getPrefixOfNamespace(namespace),prefix)) {
          namespaceManager.registerLocalMapping(namespace, prefix);
          }
      }
      }
    return this;
  }

  //CLOVER:ON

  protected abstract void writeEndElementCore();

  @Override
  public IXmlWriter writeEndElement(){
    writeEndElementCore();
    // Popping after the core end keeps the namespace scopes in step with the element nesting.
    getNamespaceManager().popScope();
    return this;
  }

  @Override
  public abstract IXmlWriter writeDocumentFragment(Document value);


  @Override
  public abstract IXmlWriter writeProcessingInstruction(String target, String value);

  @Override
  public abstract IXmlWriter writeCData(String name);

}
