package com.syvoto.yfiles.graph.styles;

import com.syvoto.yfiles.graphml.DefaultValue;
import com.syvoto.yfiles.utils.Obfuscation;
import com.syvoto.yfiles.view.Pen;

/**
 * An {@link IEdgeStyle} that renders an edge as an arc between its source and target port.
 * <p>
 * The arc is drawn with the style's pen and may carry a source and a target arrow.
 * The renderer prevents bend creation and can provide a handle that changes the arc's
 * height.
 * </p>
 */
@Obfuscation(stripAfterObfuscation = false, exclude = true, applyToMembers = false)
public class ArcEdgeStyle implements IEdgeStyle, IArrowOwner, Cloneable {
    /**
     * The pen used to draw the arc.
     */
    private Pen pen;
    /**
     * The arc's height.
     */
    private double height;
    /**
     * The {@link IArrow} used at the arc's target.
     */
    private IArrow targetArrow;
    /**
     * The {@link IArrow} used at the arc's source.
     */
    private IArrow sourceArrow;
    /**
     * Whether the renderer provides a handle to change the height.
     */
    private boolean heightHandleProviderEnabled;
    /**
     * Whether the height is an absolute value or relative to the edge's length.
     */
    private boolean fixedHeightEnabled;
    private ArcEdgeStyleRenderer renderer;

    /**
     * Initializes a new instance with a new {@link ArcEdgeStyleRenderer}, a height of 0
     * and a black pen.
     */
    public ArcEdgeStyle() {
        this(new ArcEdgeStyleRenderer());
    }

    /**
     * Initializes a new instance with the specified renderer to use.
     * @param renderer The renderer implementation.
     */
    public ArcEdgeStyle(ArcEdgeStyleRenderer renderer) {
        this.pen = Pen.getBlack();
        this.height = 0;
        this.targetArrow = IArrow.NONE;
        this.sourceArrow = IArrow.NONE;
        this.heightHandleProviderEnabled = true;
        setRenderer(renderer);
        setFixedHeightEnabled(true);
    }

    /**
     * Gets the pen used to draw the arc.
     * @return The pen used to draw the arc.
     * 
     * @see #setPen(Pen)
     */
    @DefaultValue(stringValue = "Black", classValue = Pen.class)
    @Obfuscation(exclude = true, stripAfterObfuscation = false)
    public final Pen getPen() {
        return this.pen;
    }

    /**
     * Sets the pen used to draw the arc.
     * @param value The pen used to draw the arc.
     * 
     * @see #getPen()
     */
    @DefaultValue(stringValue = "Black", classValue = Pen.class)
    @Obfuscation(exclude = true, stripAfterObfuscation = false)
    public final void setPen(Pen value) {
        this.pen = value;
    }

    /**
     * Gets the arc's height.
     * @return The arc's height.
     * 
     * @see #setHeight(double)
     */
    @DefaultValue(intValue = 0, valueType = DefaultValue.ValueType.INT_TYPE)
    @Obfuscation(exclude = true, stripAfterObfuscation = false)
    public final double getHeight() {
        return this.height;
    }

    /**
     * Sets the arc's height.
     * The value is interpreted relative to the edge's length if
     * {@link #isFixedHeightEnabled()} is <code>false</code>.
     * @param value The arc's height.
     * 
     * @see #getHeight()
     */
    @DefaultValue(intValue = 0, valueType = DefaultValue.ValueType.INT_TYPE)
    @Obfuscation(exclude = true, stripAfterObfuscation = false)
    public final void setHeight(double value) {
        this.height = value;
    }

    /**
     * Gets whether the height is an absolute value rather than relative to the edge's length.
     * @return {@code true} if the height is absolute; {@code false} otherwise.
     * 
     * @see #setFixedHeightEnabled(boolean)
     */
    @DefaultValue(booleanValue = true, valueType = DefaultValue.ValueType.BOOLEAN_TYPE)
    @Obfuscation(exclude = true, stripAfterObfuscation = false)
    public final boolean isFixedHeightEnabled() {
        return this.fixedHeightEnabled;
    }

    /**
     * Sets whether the height is an absolute value rather than relative to the edge's length.
     * @param value {@code true} if the height is absolute; {@code false} otherwise.
     * 
     * @see #isFixedHeightEnabled()
     */
    @DefaultValue(booleanValue = true, valueType = DefaultValue.ValueType.BOOLEAN_TYPE)
    @Obfuscation(exclude = true, stripAfterObfuscation = false)
    public final void setFixedHeightEnabled(boolean value) {
        this.fixedHeightEnabled = value;
    }

    /**
     * Gets whether an {@link IHandle} to change the height is provided.
     * @return {@code true} if the handle is provided; {@code false} otherwise.
     * 
     * @see #setHeightHandleProviderEnabled(boolean)
     */
    @DefaultValue(booleanValue = true, valueType = DefaultValue.ValueType.BOOLEAN_TYPE)
    @Obfuscation(exclude = true, stripAfterObfuscation = false)
    public final boolean isHeightHandleProviderEnabled() {
        return this.heightHandleProviderEnabled;
    }

    /**
     * Sets whether an {@link IHandle} to change the height is provided.
     * @param value {@code true} if the handle is provided; {@code false} otherwise.
     * 
     * @see #isHeightHandleProviderEnabled()
     */
    @DefaultValue(booleanValue = true, valueType = DefaultValue.ValueType.BOOLEAN_TYPE)
    @Obfuscation(exclude = true, stripAfterObfuscation = false)
    public final void setHeightHandleProviderEnabled(boolean value) {
        this.heightHandleProviderEnabled = value;
    }

    /**
     * Gets the {@link IArrow} at the arc's target.
     * @return The arrow at the arc's target, {@link IArrow#NONE} by default.
     * 
     * @see #setTargetArrow(IArrow)
     */
    @DefaultValue(stringValue = "NONE", classValue = IArrow.class)
    @Obfuscation(exclude = true, stripAfterObfuscation = false)
    public final IArrow getTargetArrow() {
        return this.targetArrow;
    }

    /**
     * Sets the {@link IArrow} at the arc's target.
     * @param value The arrow at the arc's target.
     * 
     * @see #getTargetArrow()
     */
    @DefaultValue(stringValue = "NONE", classValue = IArrow.class)
    @Obfuscation(exclude = true, stripAfterObfuscation = false)
    public final void setTargetArrow(IArrow value) {
        this.targetArrow = value;
    }

    /**
     * Gets the {@link IArrow} at the arc's source.
     * @return The arrow at the arc's source, {@link IArrow#NONE} by default.
     * 
     * @see #setSourceArrow(IArrow)
     */
    @DefaultValue(stringValue = "NONE", classValue = IArrow.class)
    @Obfuscation(exclude = true, stripAfterObfuscation = false)
    public final IArrow getSourceArrow() {
        return this.sourceArrow;
    }

    /**
     * Sets the {@link IArrow} at the arc's source.
     * @param value The arrow at the arc's source.
     * 
     * @see #getSourceArrow()
     */
    @DefaultValue(stringValue = "NONE", classValue = IArrow.class)
    @Obfuscation(exclude = true, stripAfterObfuscation = false)
    public final void setSourceArrow(IArrow value) {
        this.sourceArrow = value;
    }

    /**
     * Gets the renderer of this edge style.
     * @return The renderer this style was created with.
     * 
     */
    public final ArcEdgeStyleRenderer getRenderer() {
        return this.renderer;
    }

    private void setRenderer(ArcEdgeStyleRenderer value) {
        this.renderer = value;
    }

    /**
     * Creates a shallow copy of this instance.
     * @return The copy of this instance.
     * 
     */
    public ArcEdgeStyle clone() {
        try {
            return (ArcEdgeStyle) super.clone();
        }
        catch (CloneNotSupportedException exception) {
            throw new RuntimeException("Class doesn't implement java.lang.Cloneable");
        }
    }
}
