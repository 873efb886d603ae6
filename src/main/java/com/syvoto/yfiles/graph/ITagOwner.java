package com.syvoto.yfiles.graph;

/**
 * An object that carries a tag with user data.
 */
public interface ITagOwner
{
  Object getTag();

  void setTag(Object value);
}
