/*
 * Reads resources by type and id from a .prc database file on the device file system. init opens
 * the file, records its size and reads the record count after the header; load fails with code 515
 * until init has succeeded. load scans the entry table of type, id and offset from the file start.
 * For the matching resource it takes the size from the next entry's offset or from the file end,
 * then reopens the stream, skips to the offset and reads the bytes into the caller's buffer. A
 * resource that is not found or cannot be read ends in FormatException 516.
 */
package unnamed;

import com.evrivo.engine.ByteBuffer;
import com.evrivo.engine.DataReader;
import com.evrivo.engine.DataSource;
import com.evrivo.engine.FormatException;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;

public final class PrcResourceLoader
  implements DataSource
{
  private DataInputStream input;
  private FileConnection connection;
  private int fileSize;
  private int recordCount;
  private String path;
  private boolean opened = false;

  public final void init(String directory, String name)
    throws FormatException
  {
    // A trailing slash is added so directory and name join into one path.
    if (!directory.endsWith("/"))
      directory = directory + "/";
    this.path = directory + name + ".prc";
    try
    {
      this.connection = (FileConnection)Connector.open(this.path, Connector.READ);
      this.input = this.connection.openDataInputStream();
      this.fileSize = (int)this.connection.fileSize();
      // the record count follows the 76-byte database header
      if (!skipFully(this.input, 76L))
        throw new IOException();
      this.recordCount = DataReader.readShort(this.input);
    }
    catch (SecurityException e)
    {
      e.printStackTrace();
      throw new FormatException(516);
    }
    catch (IOException e)
    {
      e.printStackTrace();
      // a file that cannot be read is closed again
      try
      {
        if (this.input != null)
          this.input.close();
        if (this.connection != null)
          this.connection.close();
      }
      catch (IOException x)
      {
        x.printStackTrace();
      }
      throw new FormatException(516);
    }
    this.opened = true;
  }

  public final void load(ByteBuffer buffer, String type, int id)
    throws FormatException
  {
    if (!this.opened)
      throw new FormatException(515);
    // Packs the first four characters into one int, high to low, each cut to its low byte; for
    // example "ABCD" gives 0x41424344. A type shorter than four characters makes charAt throw.
    int typeCode = ((type.charAt(0) & 0xFF) << 24) + ((type.charAt(1) & 0xFF) << 16) + ((type.charAt(2) & 0xFF) << 8) + (type.charAt(3) & 0xFF);
    try
    {
      rewind();
      // 78 bytes covers the 76-byte header and the two-byte record count, so reading starts at the
      // first 10-byte entry.
      if (!skipFully(this.input, 78L))
        throw new FormatException(516);
      for (int k = 0; k < this.recordCount; ++k)
      {
        int entryType = DataReader.readInt(this.input);
        int entryId = DataReader.readShort(this.input);
        int offset = DataReader.readInt(this.input);
        if ((entryType != typeCode) || (entryId != id))
          continue;
        int size;
        // a resource ends where the next entry starts, the last one at the end of the file
        if (k < this.recordCount - 1)
        {
          // The next entry's type and id are read only to reach its offset. Example: offsets 100
          // and 340 give a size of 240.
          DataReader.readInt(this.input);
          DataReader.readShort(this.input);
          int nextOffset = DataReader.readInt(this.input);
          size = nextOffset - offset;
        }
        else
        {
          size = this.fileSize - offset;
        }
        rewind();
        if (!skipFully(this.input, offset))
          throw new FormatException(516);
        // With a null buffer the call only checks that the resource exists and leaves the stream
        // at its start.
        if (buffer == null)
          return;
        buffer.length = size;
        // The buffer's array is reused when it is large enough and replaced otherwise, so data may
        // be longer than length.
        if ((buffer.data == null) || (buffer.length > buffer.data.length))
          buffer.data = new byte[buffer.length];
        if (!readFully(buffer.data, this.input, size))
          throw new FormatException(516);
        return;
      }
    }
    catch (IOException e)
    {
      e.printStackTrace();
    }
    // Reached when no entry matches, or after an IOException, which is printed and not rethrown.
    throw new FormatException(516);
  }

  // File streams need not support mark and reset, so the file is opened again to rewind.
  private void rewind()
    throws IOException
  {
    this.input.close();
    this.input = this.connection.openDataInputStream();
  }

  private static boolean readFully(byte[] bytes, InputStream stream, int count)
    throws IOException
  {
    // Reads in chunks of at most 1024 bytes until count bytes are in or the stream ends; false
    // means the file ended early.
    int offset = 0;
    int n;
    while (((n = stream.read(bytes, offset, Math.min(count - offset, 1024))) != -1) &&
      ((offset += n) < count));
    return offset == count;
  }

  private static boolean skipFully(InputStream stream, long count)
    throws IOException
  {
    long skipped = 0L;
    long n;
    do
    {
      // A skip of zero counts as failure, so a stream at its end gives false rather than an
      // endless loop.
      if ((n = stream.skip(count - skipped)) == 0L)
        return false;
    }
    while ((skipped += n) < count);
    return true;
  }
}
