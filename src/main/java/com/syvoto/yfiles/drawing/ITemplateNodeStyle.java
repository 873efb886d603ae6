package com.syvoto.yfiles.drawing;

/**
 * The style of nodes whose visual is a {@link NodeTemplate} loaded from FXML.
 */
public interface ITemplateNodeStyle extends INodeStyle, ITaggedModelItemStyle {
  /**
   * Returns the provider of the content that the template shows for a node.
   */
  IUserTagProvider getUserTagProvider();
}
