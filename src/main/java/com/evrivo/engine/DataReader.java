package com.evrivo.engine;

import java.io.DataInputStream;
import java.io.IOException;

public final class DataReader
{
  /** Read 32-bit signed integer from data input stream; throws exception if not able */
  public static int readInt(DataInputStream dis) throws IOException
  {
    // Big-endian. For example, bytes 01 02 03 04 give 0x01020304.
    // Read four bytes, form a 32-bit value
    // first byte - high 8 bits, last byte - low 8 bits
    return (((dis.readByte())&0xff)<<24) | (((dis.readByte())&0xff)<<16) | (((dis.readByte())&0xff)<<8) | ((dis.readByte())&0xff);
  }

  /** Read 16-bit signed integer from data input stream; returns 0 if not able */
  public static int readShort(DataInputStream dis)
  {
    try {
      // The cast sign-extends, so bytes FF FE give -2. A failed read also returns 0, which looks
      // the same as a stored zero.
      return (short)((((dis.readByte())&0xff)<<8) | (((dis.readByte())&0xff)));
    } catch (IOException e) {
      e.printStackTrace();
      return 0;
    }
  }
}
