package com.syvoto.yfiles.graph.styles;

import com.syvoto.yfiles.geometry.InsetsD;
import com.syvoto.yfiles.graphml.DefaultValue;
import com.syvoto.yfiles.utils.Obfuscation;

import javafx.scene.paint.Color;

/**
 * Node style that renders nodes as panels using a {@link PanelNodeStyleRenderer}.
 */
@Obfuscation(stripAfterObfuscation = false, exclude = true, applyToMembers = false)
public class PanelNodeStyle implements INodeStyle, Cloneable {

    /**
     * Final, so the renderer survives cloning shared: every clone hands out the same renderer
     * instance.
     */
    private final PanelNodeStyleRenderer renderer;

    /**
     * Each style created this way gets its own renderer.
     */
    public PanelNodeStyle() {
        this(new PanelNodeStyleRenderer());
    }

    /**
     * Creates a new object initialized with the provided renderer.
     *
     * @param renderer The renderer that should be used for the new instance
     */
    public PanelNodeStyle(PanelNodeStyleRenderer renderer) {
        this.renderer = renderer;
    }

    /**
     * Defaults here must match the DefaultValue annotations on the accessors, which describe the
     * value that need not be written out.
     */
    private Color color = Color.BLACK;

    /**
     * Gets a color that will be used to fill the bounds of the node.
     * <p>
     * The default value is {@link javafx.scene.paint.Color#BLACK black}.
     * </p>
     */

    @DefaultValue(stringValue = "Black", classValue = Color.class)
    @Obfuscation(exclude = true, stripAfterObfuscation = false)
    public final Color getColor() {
        return color;
    }

    /**
     * Sets a color that will be used to fill the bounds of the node.
     * <p>
     * The default value is {@link javafx.scene.paint.Color#BLACK black}.
     * </p>
     */
    @DefaultValue(stringValue = "Black", classValue = Color.class)
    
    @Obfuscation(exclude = true, stripAfterObfuscation = false)
    public final void setColor(Color color) {
        this.color = color;
    }

    /**
     * Transparent is compared by identity in the renderer; only the Color.TRANSPARENT constant
     * switches label insets off.
     */
    private Color labelInsetsColor = Color.LIGHTGRAY;

    /**
     * Gets the color that will be used to fill the label insets.
     * <p>
     * The default value is {@link javafx.scene.paint.Color#LIGHTGRAY light gray}.
     * </p>
     */
    @DefaultValue(stringValue = "LightGray", classValue = Color.class)
    @Obfuscation(exclude = true, stripAfterObfuscation = false)
    public final Color getLabelInsetsColor() {
        return labelInsetsColor;
    }

    /**
     * Sets the color that will be used to fill the label insets.
     * <p>
     * The default value is {@link javafx.scene.paint.Color#LIGHTGRAY light gray}.
     * </p>
     */
    @DefaultValue(stringValue = "LightGray", classValue = Color.class)
    @Obfuscation(exclude = true, stripAfterObfuscation = false)
    public final void setLabelInsetsColor(Color value) {
        labelInsetsColor = value;
    }

    /**
     * Insets handed to callers through the renderer's INodeInsetsProvider lookup; they are not the
     * drawn label insets.
     */
    private InsetsD insets = InsetsD.fromLTRB(5, 5, 5, 5);

    /**
     * Gets the insets that this style provides for its nodes.
     */
    @DefaultValue(stringValue="5, 5, 5, 5", classValue = InsetsD.class)
    @Obfuscation(exclude = true, stripAfterObfuscation = false)
    public final InsetsD getInsets() {
        return insets;
    }

    /**
     * Sets the insets that this style provides for its nodes.
     */
    @DefaultValue(stringValue="5, 5, 5, 5", classValue=InsetsD.class)
    @Obfuscation(exclude = true, stripAfterObfuscation = false)
    public final void setInsets(InsetsD value) {
        insets = value;
    }


    /**
     * Returns the renderer component that provides the visualization for nodes.
     * @return The renderer component.
     */
    @Override
    public final PanelNodeStyleRenderer getRenderer() {
        return renderer;
    }

    @Override
    public final PanelNodeStyle clone() {
        try {
            // Shallow copy: color, label insets color, insets and renderer are shared with the
            // clone.
            return (PanelNodeStyle) super.clone();
        }
        catch (CloneNotSupportedException e) {
            // Unreachable while the class implements Cloneable.
            throw new RuntimeException("Class doesn't implement java.lang.Cloneable");
        }
    }
}
