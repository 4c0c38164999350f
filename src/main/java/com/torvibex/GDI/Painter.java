/*
 * Wraps an MIDP Graphics with a held color and a font from this package, turning each draw request
 * into Graphics calls, with text handed to the Font together with this Painter. Most draw methods
 * re-apply the held color first, so setColor alone only records it. Rounded shapes fall back to
 * plain rectangles when the arc height is not positive. drawWrappedString and fillPattern narrow
 * the clip to their box and put the caller's clip back before returning, and fillPattern keeps
 * solid-color tiles in a cache shared by all Painters.
 */
package com.torvibex.GDI;

import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Painter
{
  Graphics graphics;
  /**
   * Applied to graphics at the start of each colored draw, so changing it affects only later
   * calls.
   */
  private int color;
  Font font;
  
  /**
   * Sets only the font; graphics stays unset here, so the package-visible field must be assigned
   * before any draw call.
   */
  public Painter() 
  {
    font = FontProvider.getDefaultFont();
  }
  
  /**
   * Draws into the image's own Graphics; the font is not set here, so text methods need setFont
   * first.
   */
  public Painter(Image to)
  {
    graphics = to.getGraphics();
  }
  
  public final void drawPoint(int x, int y)
  {
    graphics.setColor(color);
    graphics.drawLine(x, y, x, y);
  }
  
  public final void drawLine(int x1, int y1, int x2, int y2)
  {
    graphics.setColor(color);
    graphics.drawLine(x1, y1, x2, y2);
  }
  
  public final void drawRect(int x, int y, int width, int height)
  {
    graphics.setColor(color);
    graphics.drawRect(x, y, width, height);
  }
  
  /**
   * Draws lineWidth nested outlines, each inset one more pixel on every side, e.g. lineWidth 3
   * gives insets 0, 1 and 2 with widths w, w-2 and w-4; the loop also stops once the inset reaches
   * the width.
   */
  private void drawThickRect(int x, int y, int width, int height, int lineWidth)
  {
    graphics.setColor(color);
    for (int i = 0; i < lineWidth && i < width; i++)
    {
      graphics.drawRect(x + i, y + i, width - 2 * i, height - 2 * i);
    }
  }
  
  public final void fillRect(int x, int y, int width, int height)
  {
    graphics.setColor(color);
    graphics.fillRect(x, y, width, height);
  }
  
  public final void drawRoundRect(int x, int y, int width, int height, int arcWidth, int arcHeight)
  {
    // A non-positive arc height draws a square-cornered rectangle instead.
    if (arcHeight <= 0 || arcHeight <= 0)
    {
      drawRect(x, y, width, height);
      return;
    }
    else
    {
      graphics.setColor(color);
      graphics.drawRoundRect(x, y, width, height, arcWidth, arcHeight);
    }
  }
  
  public final void drawThickRoundRect(int x, int y, int width, int height, int arcWidth,
                                       int arcHeight, int lineWidth)
  {    
    // A non-positive arc height falls back to the nested square outlines.
    if (arcHeight <= 0 || arcHeight <= 0)
    {
      drawThickRect(x, y, width, height, lineWidth);
      return;
    }
    
    graphics.setColor(color);
    
    graphics.drawRoundRect(x, y, width, height, arcWidth, arcHeight);
    
    // Thickens the left and right sides inward: for each i from 1 to lineWidth-1, and no further
    // than half the width, one outline keeps the right edge and moves the left edge in by i, the
    // other keeps the left edge and pulls the right edge in by i; e.g. lineWidth 3 adds i = 1 and
    // 2.
    for (int i = 1; i < lineWidth && i < ((width / 2) + 1); i++)
    {
      graphics.drawRoundRect(x + i, y, width - i, height, arcWidth, arcHeight);
      graphics.drawRoundRect(x, y, width - i, height, arcWidth, arcHeight);
    }
    
    // Same for the top and bottom, bounded by half the height.
    for (int i = 1; i < lineWidth && i < ((height / 2) + 1); i++)
    {
      graphics.drawRoundRect(x, y + i, width, height - i, arcWidth, arcHeight);
      graphics.drawRoundRect(x, y, width, height - i, arcWidth, arcHeight);
    }
  }
  
  public final void fillRoundRect(int x, int y, int width, int height, int arcWidth, int arcHeight)
  {    
    // A non-positive arc height fills a plain rectangle instead.
    if (arcHeight <= 0 || arcHeight <= 0)
    {
      fillRect(x, y, width, height);
      return;
    }
    else
    {
      graphics.setColor(color);
      graphics.fillRoundRect(x, y, width, height, arcWidth, arcHeight);
    }
  }
  
  public final void drawString(String s, int x, int y)
  {
    graphics.setColor(color);
    font.drawString(x, y, s, this);
  }
  
  /**
   * Only tab and space count as whitespace break points when wrapping.
   */
  private static boolean isSpace(char c)
  {
    switch (c)
    {
      case '\t':
      case ' ':
        return true;
    }
    return false;
  }
  
  /**
   * Treats the ASCII symbol ranges, digits included, and codes from 0x7B up to 0xBB as punctuation
   * after which a line may break.
   */
  private static boolean isPunctuation(char c)
  {
    if (c >= 0x21 && c <= 0x40)
      return true;
    if (c >= 0x5B && c <= 0x60)
      return true;
    if (c >= 0x7B && c <= 0xBB)
      return true;
    return false;
  }
  
  /**
   * Draws a string clipped to the given box. Style bit 2 wraps the text over several lines,
   * style bit 1 cuts a too long single line with an ellipsis.
   */
  public final void drawWrappedString(String s, int x, int y, int width, int height, int style)
  {
    // Saved so the caller's clip can be restored, since clipRect only intersects and cannot widen
    // it back.
    int clipx = graphics.getClipX();
    int clipy = graphics.getClipY();
    int clipw = graphics.getClipWidth();
    int cliph = graphics.getClipHeight();
    graphics.clipRect(x, y, width, height);
    graphics.setColor(color);
    
    int offset = 0;
    if ((style & 2) != 0)
    {
      int ly = y;
      offset = 0;
      int n = s.length();
      int pos = 1;
      // Each pass draws one line starting at offset and moves offset past it; e.g. for "hello
      // world" where 7 characters fit, pos stops at 8, is cut to 7, the backward scan finds the
      // space at index 5, "hello" is drawn and offset becomes 6, then "world" fits and ends the
      // loop.
      while (offset + 1 <= n)
      {
        // Grows pos while the first pos characters fit, ending one past the last fitting count or
        // past the end of the string.
        while (((offset + pos) <= n) && (font.substringWidth(s, offset, pos) <= width))
          pos++;
        // The rest of the string fits, so it is drawn as the final line.
        if ((offset + pos) > n)
        {
          font.drawSubstring(x, ly, s, offset, n - offset, this);
          graphics.setClip(clipx, clipy, clipw, cliph);
          return;
        }
        boolean ws = false;
        // Drops the character that overflowed, though a single character too wide on its own is
        // still drawn.
        if (pos > 1 && font.substringWidth(s, offset, pos) > width)
          pos--;
        int breakpos = pos;
        // prefer breaking at whitespace, then after punctuation
        for (; pos > 1; pos--)
        {
          // The character at offset+pos is the first one not drawn, so a space there ends the line
          // before it and is skipped by the ws step below.
          if (isSpace(s.charAt(offset + pos)))
          {
            ws = true;
            break;
          }
        }
        if (!ws)
        {
          boolean found = false;
          // Without a space, breaks just after the last punctuation mark in the line (hence
          // pos++), else cuts hard at breakpos.
          for (pos = breakpos - 1; pos > 1; pos--)
          {
            if (isPunctuation(s.charAt(offset + pos)))
            {
              found = true;
              break;
            }
          }
          if (!found)
            pos = breakpos;
          else
            pos++;
        }
        font.drawSubstring(x, ly, s, offset, pos, this);
        // Lines stack by font height; any past the box are hidden by the clip.
        ly += font.getHeight();
        offset += pos + (ws ? 1 : 0);
        pos = 1;
      }
      graphics.setClip(clipx, clipy, clipw, cliph);
    }
    else
    {
      if ((style & 1) != 0)
        if (font.stringWidth(s) >= width)
        {
          int n = s.length();
          int prefixWidth = 0;
          int ellipsisWidth = font.stringWidth("\u2026");
          // Drops at least one character, then keeps dropping until prefix plus ellipsis is
          // strictly narrower than the box, e.g. width 50 and ellipsis 6 need a prefix under 44;
          // a box no wider than the ellipsis keeps no prefix.
          do
          {
            prefixWidth = font.substringWidth(s, 0, --n);
          }
          while (n > 0 && prefixWidth + ellipsisWidth >= width);
          font.drawSubstring(x, y, s, 0, n, this);
          // The ellipsis starts right where the kept prefix ends.
          font.drawString(x + prefixWidth, y, "\u2026", this);
          graphics.setClip(clipx, clipy, clipw, cliph);
          return;
        }
      
      // Text that fits, or a style with neither bit set, is drawn unchanged from the box's
      // top-left.
      font.drawString(x, y, s, this);
      graphics.setClip(clipx, clipy, clipw, cliph);
      return;
    }
  }
  
  /**
   * Maps a color to its solid tile; static, so shared by all Painters and created on first use.
   */
  static Hashtable patternCache;
  static int patternSize = 16;
  
  public final void fillPattern(int x, int y, int width, int height, int color)
  {
    Image pattern;
    Integer key = new Integer(color);
    if (patternCache == null) 
      patternCache = new Hashtable();
        
    if (patternCache.containsKey(key))
      pattern = (Image) patternCache.get(key);
    else
    {
      try
      {
        int size = patternSize * patternSize;
        int[] pixels = new int[size];
        for (int i = 0; i < size; i++)
          pixels[i] = color;
        // With processAlpha set, the top byte of color acts as alpha, so a translucent color
        // blends over what is already drawn.
        pattern = Image.createRGBImage(pixels, patternSize, patternSize, true);
        patternCache.put(key, pattern);
      }
      catch (OutOfMemoryError e)
      {
        // If the tile cannot be allocated, fills with plain fillRect, which ignores the alpha
        // byte.
        graphics.setColor(color);
        graphics.fillRect(x, y, width, height);
        return;
      }
    }
    
    int clipx = graphics.getClipX();
    int clipy = graphics.getClipY();
    int clipw = graphics.getClipWidth();
    int cliph = graphics.getClipHeight();
    graphics.clipRect(x, y, width, height);
    // Tiles from the box's corner with inclusive bounds, so the last row and column may overhang
    // and are trimmed by the clip; e.g. width 40 draws tiles at 0, 16 and 32.
    for (int j = 0; j <= width; j += patternSize)
      for (int k = 0; k <= height; k += patternSize) {
        graphics.drawImage(pattern, x + j, y + k, Graphics.LEFT | Graphics.TOP);
      }
    graphics.setClip(clipx, clipy, clipw, cliph);
  }
  
  public final void drawChar(char c, int x, int y)
  {
    graphics.setColor(color);
    // An index of -1 draws nothing for this character.
    final int glyph = font.glyphIndex(c, 0);    
    if (glyph != -1)     
      font.drawGlyph(glyph, x, y, this);
  }
  
  public final void drawImage(Image image, int x, int y, int alignment)
  {
    // A null image is ignored rather than passed to Graphics.
    if (image == null) return;
    
    graphics.drawImage(image, x, y, alignment);
  }
  
  public final void fillTriangle(int x1, int y1, int x2, int y2, int x3, int y3)
  {
    graphics.setColor(color);
    graphics.fillTriangle(x1, y1, x2, y2, x3, y3);
  }
  
  public final void setColor(int color)
  {
    this.color = color;
  }
  
  public final int getColor()
  {
    return color;
  }
  
  public final Font getFont()
  {
    return font;
  }
  
  public final void setFont(Font font)
  {
    this.font = font;
  }
  
  public final void setStrokeStyle(int style)
  {
    // Unlike color, the stroke style goes straight to graphics and is not re-applied per call.
    graphics.setStrokeStyle(style);
  }
}
