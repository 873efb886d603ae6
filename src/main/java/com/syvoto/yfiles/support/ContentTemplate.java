package com.syvoto.yfiles.support;

/**
 * A template whose visuals show a content object that is set before an instance is created.
 */
public abstract class ContentTemplate extends DataTemplate
{
  /**
   * The object the next created visual shows.
   */
  protected Object content;

  public void setContent(Object content) {
    this.content = content;
  }
}
