/*
 * Holds one dictionary's metadata and its binary form. write emits id, priority, a byte-counted
 * table of language-to-name pairs, url, updated, size, the primary span and a flagged optional
 * secondary span. read consumes the same fields in the same order, so the two methods must change
 * together. getName falls back to the English entry when a language has no name.
 */
package unnamed;

import com.torvibex.GDI.StringUtils;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;

public final class DictionaryDescriptor
{
  int id;
  int priority;
  Hashtable names = new Hashtable();
  Span primaryKey;
  Span secondaryKey;
  String url;
  String updated;
  int size;

  public final void write(DataOutputStream stream)
    throws IOException
  {
    stream.writeInt(this.id);
    stream.writeInt(this.priority);
    // The name count is written as a single byte, so only its low 8 bits are stored.
    stream.writeByte(this.names.size());
    Enumeration keys = this.names.keys();
    while (keys.hasMoreElements())
    {
      String key;
      stream.writeUTF(key = (String)keys.nextElement());
      stream.writeUTF((String)this.names.get(key));
    }
    StringUtils.writeString(stream, this.url);
    StringUtils.writeString(stream, this.updated);
    stream.writeInt(this.size);
    this.primaryKey.write(stream);
    if (this.secondaryKey != null)
    {
      stream.writeBoolean(true);
      this.secondaryKey.write(stream);
    }
    else
    {
      stream.writeBoolean(false);
    }
  }

  public final void read(DataInputStream stream)
    throws IOException
  {
    this.id = stream.readInt();
    this.priority = stream.readInt();
    int count = stream.readByte();
    // Old names are dropped first, so a reused descriptor keeps no entries from an earlier read.
    this.names.clear();
    for (int i = 0; i < count; ++i)
      this.names.put(stream.readUTF(), stream.readUTF());
    this.url = StringUtils.readString(stream);
    this.updated = StringUtils.readString(stream);
    this.size = stream.readInt();
    this.primaryKey = Span.read(stream);
    // When the flag is false, secondaryKey is cleared.
    if (stream.readBoolean())
      this.secondaryKey = Span.read(stream);
    else
      this.secondaryKey = null;
  }

  public final void putName(String language, String name)
  {
    this.names.put(language, name);
  }

  public final String getName(String language)
  {
    String name;
    // Null comes back when neither the language nor English has an entry.
    if ((name = (String)this.names.get(language)) == null)
      name = (String)this.names.get("English");
    return name;
  }
}
