/*
 * Works out the key codes of the two soft keys and keeps them as two ints in a single record of
 * the GdiStorage record store. Loading runs once in the static initializer; if no store exists,
 * vendor classes are probed, and later onKeyName can fill each key from its name while setKeys
 * overrides both. Changes notify the registered MainScreen and are saved, though onKeyName saves
 * only once both keys are known. isReady reports whether both codes are set.
 */
package com.torvibex.GDI;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

import unnamed.MainScreen;

/**
 * Keeps the key codes of the left and right soft keys. The codes are taken from key names, from
 * the device vendor's classes or set directly, and are stored in a record store.
 * 
 */
public final class SoftKeyState
{
  private static MainScreen mainScreen = null;
  private static boolean leftKeySet = false;
  private static boolean rightKeySet = false;

  /**
   * Sentinel values kept until a code is loaded, detected or set.
   */
  public static int leftKeyCode = Integer.MAX_VALUE;
  public static int rightKeyCode = Integer.MIN_VALUE;
  
  protected static String[] fontFiles = {"1.fnt", "2.fnt", "3.fnt", "4.fnt", "5.fnt", "6.fnt",
      "7.fnt", "8.fnt", "9.fnt", "10.fnt", "11.fnt", "12.fnt"};
  
  /**
   * Runs when the class is first used, before setMainScreen can have been called, so detection at
   * this point notifies no screen.
   */
  static
  {
    loadKeys();
  }
  
  
  protected static void onKeyName(String keyName, int keyCode, int gameAction)
  {
    // Navigation game actions are never taken as soft keys.
    if((gameAction == Canvas.UP || gameAction == Canvas.DOWN || 
        gameAction == Canvas.LEFT || gameAction == Canvas.RIGHT || gameAction == Canvas.FIRE))
      return;
    
    // digit, star and hash keys and a few other codes are never soft keys
    if(keyCode >= '0' && keyCode <= '9' || keyCode == '*' || keyCode == '#' ||
       keyCode == -8 || keyCode == -11 || keyCode == -10)
      return;
    
    String name = keyName;
    if(name != null)
      name = name.toLowerCase();
    // A name counts only if it mentions soft or selection; left or 1 is checked before right or 2,
    // e.g. "Soft 1" sets the left key and "Right Soft" the right.
    if(name != null && (name.indexOf("soft") != -1 || name.indexOf("selection") != -1))
    {
      if(name.indexOf("left") != -1 || name.indexOf("1") != -1)
      {
        leftKeyCode = keyCode;
        leftKeySet = true;
        if(mainScreen != null)
          mainScreen.updateItemKeyCodes();
        // Saves only when the other key is also known, so a save here writes both found codes.
        if(rightKeySet)
          saveKeys();
      }
      else if(name.indexOf("right") != -1 || name.indexOf("2") != -1)
      {
        rightKeyCode = keyCode;
        rightKeySet = true;
        if(mainScreen != null)
          mainScreen.updateItemKeyCodes();
        if(leftKeySet)
          saveKeys();
      }
    }
  }
  
  public static boolean hasLeftKey()
  {
    return leftKeySet;
  }

  public static boolean hasRightKey()
  {
    return rightKeySet;
  }

  private static void detectDevice()
  {
    try
    {
      // Each probe sets both codes only if its class exists; the first probe returns at once,
      // while the later ones do not, so the last match wins between them.
      Class.forName("com.siemens.mp.lcdui.Image");  
      leftKeyCode = -1;
      rightKeyCode = -4;
      leftKeySet = rightKeySet = true;
      if(mainScreen != null)
        mainScreen.updateItemKeyCodes();
      saveKeys();
      return;
    }
    catch (ClassNotFoundException ex)
    {
      // ignore exception
    }
    
    try
    {
      Class.forName("com.motorola.phonebook.PhoneBookRecord");      
      leftKeyCode = 0xFFFFFFEB;
      rightKeyCode = 0xFFFFFFEA;
      leftKeySet = rightKeySet = true;
      if(mainScreen != null)
        mainScreen.updateItemKeyCodes();
      saveKeys();
    }
    catch (ClassNotFoundException ex)
    {
      // ignore exception
    }
    
    try
    {
      Class.forName("com.nokia.mid.ui.DeviceControl"); 
      leftKeyCode = -6;
      rightKeyCode = -7;
      leftKeySet = rightKeySet = true;
      if(mainScreen != null)
        mainScreen.updateItemKeyCodes();
      saveKeys();
    }
    catch (ClassNotFoundException ex)
    {
      // ignore exception
    }
  }

  public static void setMainScreen(MainScreen screen)
  {
    mainScreen = screen;
  }
  
  private static void saveKeys()
  {
    RecordStore rs = null;
    
    try
    {
      // An existing store is deleted and recreated so the single record added is record 1, the one
      // loadKeys reads.
      rs = RecordStore.openRecordStore("GdiStorage", true);
      
      if(rs.getNumRecords() > 0)
      {
        rs.closeRecordStore();
        RecordStore.deleteRecordStore("GdiStorage");
        rs = RecordStore.openRecordStore("GdiStorage", true);
      }            
      
      ByteArrayOutputStream baos = new ByteArrayOutputStream();
      DataOutputStream dos = new DataOutputStream(baos);
      try
      {
        dos.writeInt(leftKeyCode);
        dos.writeInt(rightKeyCode);
      }
      catch (IOException ex)
      {
        ex.printStackTrace();
      }
      byte[] bytes = baos.toByteArray();
      rs.addRecord(bytes, 0, bytes.length);
    }
    catch (RecordStoreException ex)
    {
      ex.printStackTrace();
    }
    finally
    {
      try
      {
        if (rs != null)
          rs.closeRecordStore();
      }
      catch (RecordStoreException ex)
      {
        ex.printStackTrace();
      }
    }
  }  

  private static void loadKeys()
  {
    RecordStore rs = null;
    
    try
    {      
      // Opened without creating, so a missing store throws and leads to device detection.
      rs = RecordStore.openRecordStore("GdiStorage", false);
      
      ByteArrayInputStream bais = new ByteArrayInputStream(rs.getRecord(1));
      DataInputStream dis = new DataInputStream(bais);
      try
      {
        leftKeyCode = dis.readInt();
        rightKeyCode = dis.readInt();
      }
      catch (IOException ex)
      {
        // A short or unreadable record restores the sentinels, while both keys are still marked
        // set below.
        leftKeyCode = Integer.MAX_VALUE;
        rightKeyCode = Integer.MIN_VALUE;
      }
     
      leftKeySet = true;
      rightKeySet = true;
    }
    catch (RecordStoreException ex)
    {
      // no stored keys
      leftKeySet = false;
      rightKeySet = false;
      detectDevice();
    }
    finally
    {
      try
      {
        if (rs != null)
          rs.closeRecordStore();
      }
      catch (RecordStoreException ex)
      {
        ex.printStackTrace();
      }
    }
  }

  public static boolean isReady()
  {
    if(leftKeySet && rightKeySet)
      return true;
    else
      return false;
  }

  /**
   * Deletes the store first; a missing store only prints the exception and the new pair is still
   * saved.
   */
  public static void setKeys(int leftKeyCode, int rightKeyCode)
  {
    try
    {
      RecordStore.deleteRecordStore("GdiStorage");
    }
    catch (RecordStoreException ex)
    {
      ex.printStackTrace();
    }

    SoftKeyState.leftKeyCode = leftKeyCode;
    SoftKeyState.rightKeyCode = rightKeyCode;
    leftKeySet = rightKeySet = true;
    if(mainScreen != null)
      mainScreen.updateItemKeyCodes();
    saveKeys();
  }
}
