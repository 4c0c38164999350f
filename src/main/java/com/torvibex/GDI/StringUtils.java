package com.torvibex.GDI;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Strings on data streams (null allowed) and URLs made fit for a platform request.
 */
public final class StringUtils
{
  /**
   * Writes a flag telling whether the string is there, then the string in modified UTF-8.
   */
  public static void writeString(DataOutputStream out, String s) throws IOException
  {
    out.writeBoolean(s != null);
    if (s != null)
      out.writeUTF(s);
  }
  
  public static String readString(DataInputStream in) throws IOException
  {
    if (!in.readBoolean())
      return null;
    return in.readUTF();
  }
  
  /**
   * Percent-encodes, as UTF-8 bytes, every character a URL may not hold as it is: controls,
   * space, non-ASCII and " &lt; &gt; \ ^ ` { | }. The characters that give the URL its structure
   * (: / ? &amp; = # %) stay, so a whole URL can be passed.
   */
  public static String encodeUrl(String url)
  {
    StringBuffer sb = new StringBuffer();
    for (int i = 0; i < url.length(); i++)
    {
      char c = url.charAt(i);
      if (c > 0x20 && c < 0x7F && "\"<>\\^`{|}".indexOf(c) == -1)
        sb.append(c);
      else if (c < 0x80)
        appendByte(sb, c);
      else if (c < 0x800)
      {
        appendByte(sb, 0xC0 | (c >> 6));
        appendByte(sb, 0x80 | (c & 0x3F));
      }
      else
      {
        appendByte(sb, 0xE0 | (c >> 12));
        appendByte(sb, 0x80 | ((c >> 6) & 0x3F));
        appendByte(sb, 0x80 | (c & 0x3F));
      }
    }
    return sb.toString();
  }
  
  private static void appendByte(StringBuffer sb, int b)
  {
    sb.append('%');
    sb.append("0123456789ABCDEF".charAt((b >> 4) & 0xF));
    sb.append("0123456789ABCDEF".charAt(b & 0xF));
  }
}
