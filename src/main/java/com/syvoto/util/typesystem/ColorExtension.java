package com.syvoto.util.typesystem;

import com.syvoto.util.ServiceProvider;
import com.syvoto.util.annotation.Obfuscation;
import com.syvoto.yfiles.system.ColorValueSerializer;
import com.syvoto.yfiles.system.MarkupExtension;
import com.syvoto.yfiles.system.MarkupExtensionReturnType;

import javafx.scene.paint.Color;

/**
 * Markup extension that stands for a color by its name or its <code>#AARRGGBB</code> form, as the
 * {@link ColorValueSerializer} reads and writes them.
 */
@Obfuscation(stripAfterObfuscation = false, exclude = true, applyToMembers = true)
@MarkupExtensionReturnType(Color.class)
public class ColorExtension extends MarkupExtension {
    private String value;

    public ColorExtension() {
    }

    public ColorExtension(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    @Override
    public Object provideValue(ServiceProvider serviceProvider) {
        return new ColorValueSerializer().convertFromString(value, null);
    }
}
