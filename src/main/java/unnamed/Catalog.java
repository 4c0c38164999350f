/*
 * Writes a catalog record to a data stream and reads it back: two ints, four strings through
 * StringUtils, then a count followed by that many DictionaryDescriptor entries. The stream carries
 * no field tags, so write and read must keep exactly the same order.
 */
package unnamed;

import com.torvibex.GDI.StringUtils;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

public final class Catalog {
    int    id;
    int    version;
    String description;
    String shellDescription;
    String changes;
    String descriptionLanguage;
    String conditions;
    Vector items;

    public final void write(DataOutputStream out) throws IOException {
        out.writeInt(id);
        out.writeInt(version);
        StringUtils.writeString(out, description);
        StringUtils.writeString(out, shellDescription);
        StringUtils.writeString(out, changes);
        StringUtils.writeString(out, conditions);

        // The count comes first so that read knows how many descriptors follow. Every element of
        // items must be a DictionaryDescriptor, or the cast below fails.
        out.writeInt(items.size());

        for (int i = 0; i < items.size(); i++) {
            final DictionaryDescriptor desc = (DictionaryDescriptor) items.elementAt(i);
            desc.write(out);
        }
    }

    public final void read(DataInputStream in) throws IOException {
        id = in.readInt();
        version  = in.readInt();
        description   = StringUtils.readString(in);
        shellDescription   = StringUtils.readString(in);
        changes = StringUtils.readString(in);
        conditions = StringUtils.readString(in);
        int size = in.readInt();

        // On a repeated read, the existing vector is emptied and reused rather than replaced.
        if (items == null) items = new Vector(size);
        else items.removeAllElements();

        for (int i = 0; i < size; i++) {
            final DictionaryDescriptor desc = new DictionaryDescriptor();
            desc.read(in);
            items.addElement(desc);
        }
    }
}
