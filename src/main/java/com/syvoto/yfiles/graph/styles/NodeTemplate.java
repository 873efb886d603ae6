package com.syvoto.yfiles.graph.styles;

import com.syvoto.yfiles.graph.ILookup;
import com.syvoto.yfiles.graph.INode;
import com.syvoto.yfiles.utils.Obfuscation;
import com.syvoto.yfiles.view.IRenderContext;

/**
 * A template for nodes that shows the node's {@link INode#getTag() tag} as its content.
 */
@Obfuscation(stripAfterObfuscation = false, exclude = true)
public class NodeTemplate extends AbstractGraphItemTemplate<INode> {

    /**
     * Initializes this instance for the given item, treating the style as a {@link TemplateNodeStyle}.
     * @param context current context
     * @param item current item
     * @param style current style
     */
    public void initializeFromInternal(IRenderContext context, INode item, INodeStyle style) {
        // The cast throws ClassCastException for any style that is not a TemplateNodeStyle;
        // callers pass only matching styles.
        initializeFrom(context, item, (TemplateNodeStyle) style);
    }

    /**
     * Updates this instance for the given item, treating the style as a {@link TemplateNodeStyle}.
     * @param context current context
     * @param item current item
     * @param style current style
     */
    public void updateForInternal(IRenderContext context, INode item, INodeStyle style) {
        updateFor(context, item, (TemplateNodeStyle) style);
    }

    /**
     * Initializes an instance of this class for a given item/style combination.
     * @param context The current context.
     * @param item The current item.
     * @param style The current style.
     */
    protected void initializeFrom(IRenderContext context, INode item, TemplateNodeStyle style) {
        // A null context leaves the canvas null; updateContent then falls back to an empty lookup.
        setCanvas(context != null ? context.getCanvasControl() : null);
        setItem(item);
        // State is refreshed before content, so content assignment sees the current item and
        // style.
        updateState(context, item, style);
        updateContent(style, item);
    }

    /**
     * Updates this instance when used to render the node.
     * @param context The context.
     * @param item The node.
     * @param style The style.
     */
    protected void updateFor(IRenderContext context, INode item, TemplateNodeStyle style) {
        updateState(context, item, style);
        updateContent(style, item);
    }

    /**
     * Updates the content control for a new {@link INode#getTag() tag object}.
     * @param style The given style.
     * @param item The given node.
     */
    protected void updateContent(TemplateNodeStyle style, INode item) {
        // This local is not read below; content depends on the tag alone.
        Object lookupContext = getCanvas() == null ? ILookup.EMPTY : getCanvas();
        Object content = item.getTag();
        // Identity comparison: setContent runs only when a different tag object is attached, so
        // repeated renders with the same tag skip reassignment; an equal but distinct tag still
        // triggers it.
        if (lastContentObject != content) {
            lastContentObject = content;
            setContent(content);
        }
    }

}
