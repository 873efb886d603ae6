package com.syvoto.yfiles.graph;

import com.syvoto.util.ILookup;
import com.syvoto.yfiles.drawing.IHitTestable;
import com.syvoto.yfiles.drawing.ILabelStyle;
import com.syvoto.yfiles.drawing.OrientedRectangleFocusIndicatorInstaller;
import com.syvoto.yfiles.drawing.OrientedRectangleHighlightIndicatorInstaller;
import com.syvoto.yfiles.drawing.OrientedRectangleSelectionIndicatorInstaller;
import com.syvoto.yfiles.input.IFocusIndicatorInstaller;
import com.syvoto.yfiles.input.IHighlightIndicatorInstaller;
import com.syvoto.yfiles.model.ISelectionIndicatorInstaller;
import com.syvoto.yfiles.support.IMementoSupport;

/**
 * Enables to look up features of an ILabel.
 * The label's label style is queried for features, and if not handled there will be a look up on
 * the layout model of the label, as 
 * <ul>
 * <li>an ISelectionIndicatorInstaller</li>
 * <li>an IFocusIndicatorInstaller</li>
 * <li>an IHighlightIndicatorInstaller.</li>
 * </ul>
 * The IHitTestable query will be handled by the label style renderer.
 * 
 * @see ILabel
 * @see ILabelStyle
 * @see ILabelStyleRenderer
 * @see ILabelModelParameter
 * @see ISelectionIndicatorInstaller
 * @see IFocusIndicatorInstaller
 * @see IHighlightIndicatorInstaller
 *  
 */
public class DefaultLabelLookup extends DefaultItemLookup<ILabel>
{
    /**
     * Creates a new instance.
     * Property {@link #getLabel()} will be <code>null</code> to support usage within a lookup chain.
     * If this instance shall be used stand-alone, use {@link #DefaultLabelLookup(ILabel)} instead.
     */
    public DefaultLabelLookup()
    {
        this(null);
    }

    /**
     * Creates a new instance.
     * @param label the initial label instance to look for features
     */
    public DefaultLabelLookup(final ILabel label)
    {
        super(ILabel.class, label);
    }

    /**
     * Gets the label instance to look for features.
     */
    public final ILabel getLabel()
    {
        return getItem();
    }

    /**
     * Sets the label instance to look for features.
     */
    public final void setLabel(final ILabel value)
    {
        setItem(value);
    }
    
    /**
     * Typed version of {@link #lookup(Object,Class)}
     */
    @Override
    protected Object lookup(final ILabel item, final Class type, ILookup itemLookup, ILookup chainLookup)
    {
        // The style is returned directly, even when it is null.
        if (type == ILabelStyle.class) {
            return item.getStyle();
        }
        ILabelStyle labelStyle = item.getStyle();
        if (labelStyle != null) {
            // The style renderer's context is asked first, so it can override any of the defaults
            // below.
            Object r = labelStyle.getRenderer().getContext(item, labelStyle).lookup(type);
            if (r != null) {
                return r;
            }
        }

        if (type == ISelectionIndicatorInstaller.class) {
            return new OrientedRectangleSelectionIndicatorInstaller(item.getLayout());
        }
        else if (type == IFocusIndicatorInstaller.class) {
            return new OrientedRectangleFocusIndicatorInstaller(item.getLayout());
        }
        else if (type == IHighlightIndicatorInstaller.class) {
            return new OrientedRectangleHighlightIndicatorInstaller(item.getLayout());
        }
        else if (type == IMementoSupport.class) {
            return ClipRegion.MEMENTO_SUPPORT;
        }
        else if (type == IHitTestable.class) {            
            // A label with a null style has no hit testable.
            return labelStyle != null ? labelStyle.getRenderer().getHitTestable(item, labelStyle) : null;
        }
        else if (type == ILabelModel.class) {
            return item.getLabelModelParameter().getModel();
        }
        else if (type == ILabelModelParameter.class) {
            return item.getLabelModelParameter();
        }
        else if (type == ILabelModelParameterProvider.class) {
            // Parameter providers and finders come from the label model's own lookup, not from the
            // label.
            return item.getLabelModelParameter().getModel().lookup(type);
        }
        else if (type == ILabelModelParameterFinder.class) {
            return item.getLabelModelParameter().getModel().lookup(type);
        }
        // Types not handled here go to the next link of the chain; in stand-alone use this is the
        // empty lookup, which yields null.
        return chainLookup.lookup(type);
    }
}
