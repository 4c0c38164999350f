/*
 * Paints a bordered rectangle with one line of text centered in it, keeping the text's measured
 * width and height so painting does no measuring. With autoHeight on, the panel's height follows
 * the font height times heightScale.
 */
package com.torvibex.GDI;

public final class TextPanel extends Widget
{
  protected int bgColor = 0x000000;
  protected int borderColor = 0xFFFDFF;
  protected String text;
  
  protected int textColor = 0x000000;
  protected boolean autoHeight = false;
  protected double heightScale = 1.2;
  protected int textWidth, textHeight;
  
  public TextPanel(Container parent, int x, int y, int width, int height, String text)
  {
    super(parent, x, y, width, height);
    
    this.text = text;
    // Measured with the default font here; setText and setFont measure again.
    textHeight = canvas.getFont().getHeight();    
    textWidth = canvas.getFont().stringWidth(text);
  }
  
  public final boolean paintContent()
  {     
    canvas.setColor(bgColor);
    canvas.fillRect(0, 0, width - 1, height - 1);
    
    canvas.setColor(borderColor);
    canvas.drawRect(0, 0, width - 1, height - 1);
    
    canvas.setColor(textColor);
    // Centers by the cached sizes, e.g. width 100 and text width 40 put the text at x 30.
    canvas.drawString(text, (width - textWidth) / 2, (height - textHeight) / 2);
    
    return true;
  }
  
  public final void setTextColor(int color)
  {
    textColor = color;
  }
  
  public final void setText(String s)
  {
    text = s;
    // Only the width is measured again, since the height depends on the font alone.
    textWidth = canvas.getFont().stringWidth(text);
  }
  
  public final String getText()
  {
    return text;
  }
  
  public final void setBackgroundColor(int color)
  {
    bgColor = color;
  }
  
  public final void setBorderColor(int color)
  {
    borderColor = color;
  }
  
  public final void setFont(Font font)
  {
    canvas.setFont(font);
    textHeight = canvas.getFont().getHeight();
    textWidth = canvas.getFont().stringWidth(text);
    
    // Height becomes textHeight times heightScale, truncated; e.g. 14 times 1.2 gives 16.
    if (autoHeight)
      height = (int) (textHeight * heightScale);
  }
  
  public final void setAutoHeight(boolean status)
  {
    autoHeight = status;
    textHeight = canvas.getFont().getHeight();
    if (autoHeight)
    {
      height = (int) (textHeight * heightScale);
    }
  }
  
  public final void setHeightScale(double value)
  {
    heightScale = value;
    if (autoHeight)
      height = (int) (textHeight * heightScale);
  }
}
