package com.syvoto.yfiles.drawing;

import com.syvoto.util.ILookup;
import com.syvoto.yfiles.graph.INode;
import com.syvoto.yfiles.i18n.CanvasResources;
import com.syvoto.yfiles.model.IInstallerContext;

import java.io.IOException;
import java.net.URL;

import javafx.fxml.FXMLLoader;
import javafx.scene.Node;

/**
 * A node style whose visual is a {@link NodeTemplate} loaded from FXML.
 * <p>
 * The FXML is found by its key: {@link CanvasResources#getResources()} must map the key to the
 * URL of the FXML file. When a visual is created, the loader's namespace holds the canvas, the node
 * and the node's content (the user tag, by default the node's tag) under the
 * {@link #getCanvasPropertyKey() canvas}, {@link #getItemPropertyKey() item} and
 * {@link #getContentPropertyKey() content} keys. If the root of the FXML is not a
 * {@link NodeTemplate}, it is placed into one.
 * </p>
 */
public class TemplateNodeStyle extends AbstractTemplateStyle<INode> implements ITemplateNodeStyle {
  private final TemplateNodeStyleRenderer renderer = new TemplateNodeStyleRenderer();
  private String resourceKey;

  /**
   * Creates a style for the FXML registered under the given key.
   * @param resourceKey the key of the FXML URL in the canvas resources
   */
  public TemplateNodeStyle(String resourceKey) {
    this.resourceKey = resourceKey;
  }

  /**
   * Returns the key of the FXML URL in the canvas resources.
   */
  public final String getResourceKey() {
    return resourceKey;
  }

  public final void setResourceKey(String value) {
    resourceKey = value;
  }

  @Override
  public INodeStyleRenderer getRenderer() {
    return renderer;
  }

  @Override
  public void install(IInstallerContext context, INode node) {
    renderer.install(context, node);
  }

  @Override
  public TemplateNodeStyle clone() {
    return (TemplateNodeStyle) super.clone();
  }

  /**
   * Loads the template for the given node.
   * @param node the node
   * @param canvas the lookup of the canvas the template is shown in
   * @return the template
   * @throws IllegalStateException if no FXML is registered under the key or it cannot be loaded
   */
  NodeTemplate createTemplate(INode node, ILookup canvas) {
    URL url = getResource(resourceKey);
    if (url == null) {
      throw new IllegalStateException("No FXML registered under the key " + resourceKey);
    }
    FXMLLoader loader = getFXMLLoader();
    loader.setLocation(url);
    loader.getNamespace().put(getCanvasPropertyKey(), canvas);
    loader.getNamespace().put(getItemPropertyKey(), node);
    loader.getNamespace().put(getContentPropertyKey(), getTag(node, canvas));
    Node root;
    try {
      root = loader.load();
    } catch (IOException ex) {
      throw new IllegalStateException("Cannot load the FXML registered under the key " + resourceKey, ex);
    }
    if (root instanceof NodeTemplate) {
      return (NodeTemplate) root;
    }
    NodeTemplate template = new NodeTemplate();
    template.getChildren().add(root);
    return template;
  }
}
