package unnamed;

import com.evrivo.engine.ByteBuffer;
import com.evrivo.engine.DataSource;
import com.evrivo.engine.FormatException;

import java.io.IOException;
import java.io.InputStream;

/**
 * Resource handler for J2ME MIDlets.
 * 
 */
public final class ResourceLoader implements DataSource
{
	private boolean initialized = false;
	private String basePath;

	public final void init(String path, String prefix) throws FormatException
	{
		// Resources are looked up in the JAR under /prefix/.
		basePath = "/" + prefix + "/";
		initialized = true;
	}

	public final void load(ByteBuffer buffer, String type, int id) throws FormatException
	{
		if (!initialized)
			throw new FormatException(515);

		// build resource path
		String pathName = basePath + type;
		// Appends the low 16 bits of id as four uppercase hex digits, high nibble first. For
		// example, id 419 (0x1A3) with type "d" gives basePath + "d01A3.BIN".
		for (int shift = 16;;)
		{
			shift -= 4;
			int digit = (id >> shift) & 0xF;
			if (digit < 10)
				pathName += (char)('0' + digit);
			else
				pathName += (char)('A' + (digit-10));
			if (shift == 0)
				break;
		}
		pathName += ".BIN";

		// load data
		InputStream fs = this.getClass().getResourceAsStream(pathName);
		if (fs == null)
		{
			// A missing resource leaves a supplied buffer with length 0.
			if (buffer != null)
				buffer.length = 0;	
			throw new FormatException(516);
		}

		try
		{
			// With a null buffer the call only checks that the resource exists. The array is
			// reused when large enough, so data may be longer than length.
			if (buffer != null)
			{
				if (buffer.data == null || fs.available() > buffer.data.length)
					buffer.data = new byte[fs.available()];
				buffer.length = 0;
				// available() may report less than the whole resource, so reading goes on to the end
				// of the stream, and a full array grows when another byte follows.
				int n;
				while ((n = fs.read(buffer.data, buffer.length, buffer.data.length - buffer.length)) != -1)
				{
					buffer.length += n;
					if (buffer.length == buffer.data.length)
					{
						if ((n = fs.read()) == -1)
							break;
						byte[] grown = new byte[buffer.length * 2 + 1];
						System.arraycopy(buffer.data, 0, grown, 0, buffer.length);
						buffer.data = grown;
						buffer.data[buffer.length++] = (byte)n;
					}
				}
			}
		}
		catch (IOException e)
		{
			throw new FormatException(514);
		}
		finally
		{
			try {fs.close();}
			catch (IOException e) {e.printStackTrace();}
		}
	}

}
