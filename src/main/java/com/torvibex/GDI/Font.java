/*
 * Wraps a MIDP font together with an underline flag. Measurements go straight to the MIDP font.
 * Each draw call sets that font on the Painter's graphics, draws anchored at the top left, then
 * underlines the drawn width when the flag is set. FontProvider creates these objects.
 */
package com.torvibex.GDI;

import javax.microedition.lcdui.Graphics;

/**
 * A sized bold/italic/underlined font drawn through a Painter, made of a MIDP font.
 */
public final class Font
{
  private final javax.microedition.lcdui.Font font;
  private final boolean underlined;
  
  Font(javax.microedition.lcdui.Font font, boolean underlined)
  {
    this.font = font;
    this.underlined = underlined;
  }
  
  public final int getHeight()
  {
    return font.getHeight();
  }
  
  public final int getAscent()
  {
    return font.getBaselinePosition();
  }
  
  public final int getDescent()
  {
    // The descent is the part below the baseline: a height of 16 with the baseline at 12 gives 4.
    return font.getHeight() - font.getBaselinePosition();
  }
  
  public final int stringWidth(String s)
  {
    return font.stringWidth(s);
  }
  
  public final int substringWidth(String s, int offset, int length)
  {
    return font.substringWidth(s, offset, length);
  }
  
  /**
   * A MIDP font draws every character itself, so the glyph index is the character code.
   */
  public final int glyphIndex(char c, int from)
  {
    return c;
  }
  
  public final void drawGlyph(int glyph, int x, int y, Painter p)
  {
    // Each Font sets its own font on the shared graphics before drawing, since another Font may
    // have drawn there since.
    p.graphics.setFont(font);
    p.graphics.drawChar((char) glyph, x, y, Graphics.LEFT | Graphics.TOP);
    underline(x, y, font.charWidth((char) glyph), p);
  }
  
  public final void drawString(int x, int y, String s, Painter p)
  {
    p.graphics.setFont(font);
    p.graphics.drawString(s, x, y, Graphics.LEFT | Graphics.TOP);
    underline(x, y, font.stringWidth(s), p);
  }
  
  public final void drawSubstring(int x, int y, String s, int offset, int length, Painter p)
  {
    p.graphics.setFont(font);
    p.graphics.drawSubstring(s, offset, length, x, y, Graphics.LEFT | Graphics.TOP);
    underline(x, y, font.substringWidth(s, offset, length), p);
  }
  
  private void underline(int x, int y, int width, Painter p)
  {
    if (underlined && width > 0)
    {
      // The line runs one pixel below the baseline, from x to the last column x + width - 1.
      int ly = y + font.getBaselinePosition() + 1;
      p.graphics.drawLine(x, ly, x + width - 1, ly);
    }
  }
}
