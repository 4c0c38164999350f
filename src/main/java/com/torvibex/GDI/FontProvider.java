package com.torvibex.GDI;

import java.util.Hashtable;

/**
 * Hands out the fonts by size (a pixel height) and style, one object per combination. The MIDP
 * font whose height is nearest to the size is used.
 */
public final class FontProvider
{
  private static Hashtable fonts = new Hashtable();
  private static Font defaultFont;
  
  private static final int[] SIZES = {javax.microedition.lcdui.Font.SIZE_SMALL,
      javax.microedition.lcdui.Font.SIZE_MEDIUM, javax.microedition.lcdui.Font.SIZE_LARGE};
  
  public static Font getDefaultFont()
  {
    if (defaultFont == null)
      defaultFont = new Font(javax.microedition.lcdui.Font.getDefaultFont(), false);
    return defaultFont;
  }
  
  public static Font getFont(int size, boolean bold, boolean italic, boolean underlined)
  {
    String key = size + (bold ? "b" : "") + (italic ? "i" : "") + (underlined ? "u" : "");
    Font f = (Font) fonts.get(key);
    if (f != null)
      return f;
    
    int style = (bold ? javax.microedition.lcdui.Font.STYLE_BOLD : 0)
        | (italic ? javax.microedition.lcdui.Font.STYLE_ITALIC : 0);
    javax.microedition.lcdui.Font best = null;
    for (int i = 0; i < SIZES.length; i++)
    {
      javax.microedition.lcdui.Font mf = javax.microedition.lcdui.Font.getFont(
          javax.microedition.lcdui.Font.FACE_SYSTEM, style, SIZES[i]);
      // Ties keep the smaller font.
      if (best == null || Math.abs(mf.getHeight() - size) < Math.abs(best.getHeight() - size))
        best = mf;
    }
    f = new Font(best, underlined);
    fonts.put(key, f);
    return f;
  }
  
  /**
   * Forgets the fonts handed out so far; the next requests make new ones.
   */
  public static void clear()
  {
    fonts.clear();
  }
}
