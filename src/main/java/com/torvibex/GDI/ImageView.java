package com.torvibex.GDI;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A widget that displays an image.
 * 
 */
public final class ImageView extends Widget
{
  protected Image image;
  
  /**
   * Constructs an ImageView
   * 
   */
  public ImageView(Container parent)
  {
    // Size stays 0 by 0 until loadImage takes it from the image.
    super(parent, 0, 0, 0, 0);
  }
  
  /**
   * Loads the image from the given resource path and sizes the view to it. Running out of memory
   * leaves the view unchanged.
   * 
   * @param url
   *            Java Resource path
   */
  public final synchronized void loadImage(String url) throws IOException
  {
    // An IOException from createImage also reaches the caller before any field changes.
    try
    {
      image = Image.createImage(url);
      width = image.getWidth();
      height = image.getHeight();
    }
    catch (OutOfMemoryError e)
    {
    }
  }
  
  public final boolean keyPressed(int keyCode, int gameAction)
  {
    return processKey(keyCode, gameAction);
  }
  
  /**
   * Returns <code>true</code>.
   */
  public final boolean processKey(int keyCode, int gameAction)
  {
    // Always returns true, which is the value ScrollList gives for keys that change nothing.
    return true;
  }
  
  public final boolean paintContent()
  {
    // Anchored at its center on the view's middle; nothing is drawn until an image loads.
    if (image != null)
      canvas.drawImage(image, width / 2, height / 2, Graphics.HCENTER | Graphics.VCENTER);
    
    return true;
  }
  
  /**
   * Returns the ImageView's bound image.
   * 
   */
  public final Image getImage()
  {
    return image;
  }
}
