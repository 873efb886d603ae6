/*
 * Holds the charset and indentation flag that XmlWriter.create copies into a new writer; getters
 * are package-visible, so only that factory reads them.
 */
package com.syvoto.util.xml;

import com.syvoto.util.annotation.Internal;

import java.nio.charset.Charset;

/**
 * Encoding and indentation settings for an {@link XmlWriter}.
 */
@Internal
public class XmlWriterSettings {
  private Charset encoding = Charset.forName("UTF-8");
  /**
   * Defaults to false, so writers from create don't indent unless this is set.
   */
  private boolean indent;
  
  public void setIndent(boolean indent) {
    this.indent = indent;
  }
  boolean getIndent() {
    return indent;
  }
  
  public void setEncoding(Charset enc) {
    this.encoding = enc;
  }  
  Charset getEncoding() {
    return this.encoding;
  }
}
