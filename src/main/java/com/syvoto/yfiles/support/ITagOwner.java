package com.syvoto.yfiles.support;

/**
 * An object that carries a tag with user data.
 */
public interface ITagOwner
{
  Object getTag();

  void setTag(Object value);
}
