package com.syvoto.yfiles.system;

import javafx.scene.text.Font;
import javafx.scene.text.Text;
import javafx.scene.text.TextAlignment;

/**
 * Describes how text is set: its font and its horizontal alignment.
 */
public class TextFormat {
  private Font font;
  private TextAlignment textAlignment = TextAlignment.LEFT;

  /**
   * Creates a format for left aligned text in the given font.
   */
  public TextFormat(Font font) {
    this.font = font;
  }

  public Font getFont() {
    return font;
  }

  public TextAlignment getTextAlignment() {
    return textAlignment;
  }

  public void setTextAlignment(TextAlignment textAlignment) {
    this.textAlignment = textAlignment;
  }

  /**
   * Gives the text node the font and alignment of this format.
   */
  public void styleText(Text text) {
    text.setFont(font);
    text.setTextAlignment(textAlignment);
  }
}
