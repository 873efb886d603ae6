/*
 * Stores a URL in markup as a text spec and turns it back into a URL when read. Both directions go
 * through the ValueSerializer registered for URL. create wraps the write context, and provideValue
 * wraps the parse context it looks up from the service provider. The stored string is therefore
 * whatever that serializer produces and accepts.
 */
package com.syvoto.yfiles.markup.platform.java;

import com.syvoto.yfiles.graph.ILookup;
import com.syvoto.yfiles.graphml.GraphML;
import com.syvoto.yfiles.graphml.GraphMLParseValueSerializerContext;
import com.syvoto.yfiles.graphml.GraphMLWriteValueSerializerContext;
import com.syvoto.yfiles.graphml.IParseContext;
import com.syvoto.yfiles.graphml.IWriteContext;
import com.syvoto.yfiles.graphml.MarkupExtension;
import com.syvoto.yfiles.graphml.ValueSerializer;
import com.syvoto.yfiles.graphml.XamlAttributeWritePolicy;
import com.syvoto.yfiles.graphml.XamlHelper;
import com.syvoto.yfiles.utils.Internal;
import com.syvoto.yfiles.utils.Obfuscation;

import java.net.URL;

/**
 * An extension for creating <code>URL</code> instances.
 */
@Deprecated
@Internal @XamlHelper @Obfuscation(stripAfterObfuscation = false, exclude = true, applyToMembers = true)
public class URLExtension extends MarkupExtension
{
  /**
   * Null until create or setSpec assigns it.
   */
  private String spec;

  public static URLExtension create(URL url, IWriteContext context)
  {
    URLExtension result = new URLExtension();
    GraphMLWriteValueSerializerContext valueContext = new GraphMLWriteValueSerializerContext(context);
    result.spec = ValueSerializer.getSerializerFor(URL.class, valueContext).convertToString(url, valueContext);
    return result;
  }

  @GraphML(writeAsAttribute=XamlAttributeWritePolicy.ALWAYS)
  public String getSpec() {
    return spec;
  }

  @GraphML(writeAsAttribute=XamlAttributeWritePolicy.ALWAYS)
  public void setSpec(String spec) {
    this.spec = spec;
  }

  public static boolean debugEnabled = false;

  @Override
  public Object provideValue(ILookup serviceProvider)
  {
    // The service provider must supply an IParseContext, which the serializer context wraps. spec
    // is handed to the URL serializer as it stands, including when it is null.
    IParseContext ctx = serviceProvider.lookup(IParseContext.class);
    GraphMLParseValueSerializerContext valueContext = new GraphMLParseValueSerializerContext(ctx);
    return ValueSerializer.getSerializerFor(URL.class, valueContext).convertFromString(spec, valueContext);
  }
}
