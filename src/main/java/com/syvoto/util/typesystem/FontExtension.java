/*
 * Holds a font's family, size and style string as settable properties and turns them into a JavaFX
 * Font when the markup is read. An instance is filled either through the setters or by copying an
 * existing font, and provideValue builds the result from whatever the three fields hold at that
 * moment.
 */
package com.syvoto.util.typesystem;

import com.syvoto.util.ServiceProvider;
import com.syvoto.util.annotation.DefaultValue;
import com.syvoto.util.annotation.Obfuscation;
import com.syvoto.yfiles.system.MarkupExtension;
import com.syvoto.yfiles.system.MarkupExtensionReturnType;

import javafx.scene.text.Font;
import javafx.scene.text.FontPosture;
import javafx.scene.text.FontWeight;

/**
 * Markup extension that stands for a font by its family, size and style.
 */
@Obfuscation(stripAfterObfuscation = false, exclude = true, applyToMembers = true)
@MarkupExtensionReturnType(Font.class)
public class FontExtension extends MarkupExtension {
    private String family;
    private double size;
    private String style;

    public FontExtension() {
    }

    /**
     * Copies the three properties of an existing font, so that provideValue can build a font from
     * them again.
     */
    public FontExtension(Font font) {
        family = font.getFamily();
        size = font.getSize();
        style = font.getStyle();
    }

    /**
     * Creates the font; each word of the style is tried as a weight and as a posture.
     */
    @Override
    public Object provideValue(ServiceProvider serviceProvider) {
        FontWeight fontWeight = FontWeight.NORMAL;
        FontPosture fontPosture = FontPosture.REGULAR;
        if (style != null) {
            // Words are split on single spaces, so "Bold Italic" gives BOLD weight and ITALIC
            // posture; a word that names neither is ignored, and of two matching words the later
            // one wins.
            for (String n : style.split(" ")) {
                FontWeight fw = FontWeight.findByName(n);
                // NORMAL is not taken, so a later word naming NORMAL does not reset a weight that
                // an earlier word set.
                if (fw != null && fw != FontWeight.NORMAL) {
                    fontWeight = fw;
                }
                FontPosture fp = FontPosture.findByName(n);
                if (fp != null && fp != FontPosture.REGULAR) {
                    fontPosture = fp;
                }
            }
        }
        return Font.font(family, fontWeight, fontPosture, size);
    }

    public String getFamily() {
        return family;
    }

    public void setFamily(String family) {
        this.family = family;
    }

    public double getSize() {
        return size;
    }

    public void setSize(double size) {
        this.size = size;
    }

    @DefaultValue(stringValue = "Regular", valueType = DefaultValue.ValueType.STRING_TYPE)
    public String getStyle() {
        return style;
    }

    public void setStyle(String style) {
        this.style = style;
    }
}
