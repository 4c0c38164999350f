package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Vector;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotFoundException;

import org.kxml2.io.KXmlParser;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * This class performs load of dictionary catalogs, loading them from XML local file source, located in backup resources
 * and storing them in record store for reload and management purposes.
 */
public final class CatalogStore
{
	/** Name of the started record store for saving loaded catalog.*/
	private static final String SHDD_STORE_NAME = "shddEvriVoSaCatalog";

	/**
	 * Performs load of cached catalog information from Record Store. If there is nothing cached, load catalog
	 * from resources embedded in MIDlet, parse it and cache.
	 * @return current catalog state.
	 */
	static Catalog loadCatalog()
	{
		RecordStore recordStore = null;
		InputStream sourceStream = null;
		DataInputStream dataInputStream = null;
		try
		{
			recordStore = RecordStore.openRecordStore(SHDD_STORE_NAME, false);
			// The cached catalog lives in record 1 only.
			byte[] record = recordStore.getRecord(1);
			sourceStream = new ByteArrayInputStream(record);
			dataInputStream = new DataInputStream(sourceStream);
			Catalog catalog = new Catalog();
			catalog.read(dataInputStream);
			return catalog;
		}
		catch (RecordStoreNotFoundException ex)
		{
			ex.printStackTrace();// no saved catalog - that is legal stuff for first catalog load in lifecycle
		}
		catch (RecordStoreException ex)
		{
			ex.printStackTrace(); // that is bad stuff - failed to read existing catalog record
		}
		catch (IOException ex)
		{
			ex.printStackTrace(); // that is bad thing - failed to read text stream
			sourceStream = null; // the broken record gives way to the embedded catalog
		}
		finally
		{
			if (dataInputStream != null)
			{
				try
				{
					dataInputStream.close();
				}
				catch (IOException ex)
				{
					ex.printStackTrace(); // error on closing stream (actually no exception is possible at this point)
				}
			}
			if (sourceStream != null)
			{
				try
				{
					sourceStream.close();
				}
				catch (IOException ex)
				{
					ex.printStackTrace(); // error on closing stream (actually no exception is possible at this point)
				}
			}
			if (recordStore != null)
			{
				{
					try
					{
						recordStore.closeRecordStore();
					}
					catch (RecordStoreException ex)
					{
						ex.printStackTrace(); // that is bad stuff - failed to read existing record.
					}
				}

			}
		}
		Catalog catalog = new Catalog();
		// The embedded /catalog.xml is opened when no record could be read. Null is returned only
		// when neither source exists.
		if (null == sourceStream)
			sourceStream = catalog.getClass().getResourceAsStream("/catalog.xml");
		if (null == sourceStream)
			return null;
		// Parse errors are printed inside parseCatalog; a partly filled catalog is returned but not
		// cached.
		boolean parsed = parseCatalog(sourceStream, catalog);
		try
		{
			sourceStream.close();
		}
		catch (IOException ex)
		{
			ex.printStackTrace();
		}
		// save catalog
		if (!parsed)
			return catalog;
		recordStore = null;
		try
		{
			recordStore = RecordStore.openRecordStore(SHDD_STORE_NAME, true);
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			DataOutputStream dos = new DataOutputStream(bos);
			catalog.write(dos);
			byte[] record = bos.toByteArray();
			dos.close();
			bos.close();
			// RMS numbers records from 1, so the first addRecord in a new store creates the record
			// 1 read above, and later saves overwrite it.
			if (recordStore.getNumRecords() > 0)
			{
				recordStore.setRecord(1, record, 0, record.length);
			}
			else
			{
				recordStore.addRecord(record, 0, record.length);
			}
			recordStore.closeRecordStore();
		}
		catch (Exception ex)
		{
			// A failed save is only printed, and the store closed; the parsed catalog is still returned.
			ex.printStackTrace();
			if (recordStore != null)
			{
				try
				{
					recordStore.closeRecordStore();
				}
				catch (RecordStoreException closeEx)
				{
					closeEx.printStackTrace();
				}
			}
		}
		return catalog;
	}
	/**
	 * Loads catalog information, putting product descriptions into target catalog instance.
	 * @param stream input stream for source catalog XML.
	 * @param block target instance for incoming data
	 * @return false when parsing stopped on an error, so the catalog may be partly filled.
	 */
	public static boolean parseCatalog(InputStream stream, Catalog block)
	{
		// A reused block drops its old items first, so products never accumulate across parses.
		if (null == block.items)
			block.items = new Vector(10, 20);
		else
			block.items.removeAllElements();
		InputStreamReader input = null;
		try
		{
			input = new InputStreamReader(stream, "UTF-8");
			KXmlParser p = new KXmlParser();
			p.setInput(input);
			int eventType = p.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT)
			{
				String name = p.getName();
				if (eventType == XmlPullParser.START_TAG)
				{
					// Products are read only inside catalog, through readCatalogInfo; shell
					// supplies the interface texts.
					if (name.equals("catalog"))
					{
						readCatalogInfo(p, block);
					}
					else if (name.equals("shell"))
					{
						readShell(p, block);
					}
				}
				eventType = p.next();
			}
			return true;
		}
		catch (SecurityException ex)
		{
			ex.printStackTrace(); // that is bad stuff - security is objected to read the catalog
		}
		catch (NullPointerException ex)
		{
			ex.printStackTrace(); // that is bad - cannot open resource when reading the catalog
		}
		catch (IOException ex)
		{
			ex.printStackTrace(); // that is bad - failed to complete the catalog
		}
		catch (OutOfMemoryError ex)
		{
			ex.printStackTrace(); // that is possible - no free memory enough
		}
		catch (XmlPullParserException ex)
		{
			ex.printStackTrace(); // that is bad - failed to parse catalog
		}
		finally
		{
			try
			{
				if (input != null)
				{
					input.close();
				}
			}
			catch (IOException ex)
			{
				ex.printStackTrace(); // no exception can be thrown
			}
		}
		return false;
	}
	/**
	 * Parsing handler to read <name> part from incoming product description.
	 *
	 * @param p parser instance to read data from, current state points to &lt;strings&gt; tag
	 * @return read text
	 * @throws XmlPullParserException thrown if parsing fails
	 * @throws IOException thrown on IO exception while parsing
	 */
	private static String readName(KXmlParser p) throws XmlPullParserException, IOException
	{
		// Scans forward to the next name start tag, even beyond the current strings element.
		// Reaching end of document raises IOException.
		int eventType = p.getEventType();
		while (eventType != XmlPullParser.END_DOCUMENT)
		{
			String tagName = p.getName();
			if ((eventType == XmlPullParser.START_TAG) &&
				tagName.equals("name"))
			{
				return p.getAttributeValue(null, "text");
			}
			eventType = p.next();
		}
		throw new IOException();
	}
	/**
	 * Parsing handler to read &lt;shell&gt; part of catalog - basic interface strings embedded in XML.
	 *
	 * @param p parser instance to read data from, current state points to &lt;shell&gt; tag
	 * @param block target catalog instance to fill with data
	 * @throws XmlPullParserException thrown if parsing fails
	 * @throws IOException thrown on IO exception while parsing
	 */
	private static void readShell(KXmlParser p, Catalog block) throws XmlPullParserException, IOException
	{
		int eventType = p.getEventType();
		String currLocale = Settings.getLanguage().getName();
		boolean loadedLocaleMatch = false;
		boolean selected = false;
		String loadedLocale = null;
		while (eventType != XmlPullParser.END_DOCUMENT)
		{
			String tagName = p.getName();
			if (eventType == XmlPullParser.START_TAG)
			{
				if (tagName.equals("strings"))
				{
					// Choice among strings blocks: an exact match with the current language wins
					// and freezes the choice. Otherwise English beats other locales, and failing
					// that the latest locale seen is used. The sequence German, English, French
					// yields English; the current language appearing afterwards switches to it.
					if (!loadedLocaleMatch)
					{
						String thisLocale = p.getAttributeValue(null, "locale");
						if (thisLocale.equals(currLocale))
						{
							selected = true;
							loadedLocale = thisLocale;
							loadedLocaleMatch = true;
						}
						else if (thisLocale.equals("English"))
						{
							selected = true;
							loadedLocale = thisLocale;
						}
						else if (loadedLocale != null && loadedLocale.equals("English"))
						{
							selected = false;
						}
						else
						{
							selected = true;
							loadedLocale = thisLocale;
						}
					}
					else
					{
						selected = false;
					}
				}
				else if (selected)
				{
					// The flag stays set for every child until the next strings tag, and a block
					// chosen later overwrites texts taken from an earlier one.
					if (tagName.equals("description"))
					{
						block.shellDescription = readText(p);
					}
					else if (tagName.equals("changes"))
					{
						block.changes = readText(p);
					}
					else if (tagName.equals("conditions"))
					{
						block.conditions = readText(p);
					}
				}
			}
			else if (eventType == XmlPullParser.END_TAG)
			{
				if (tagName.equals("shell"))
				{
					return;
				}
			}
			eventType = p.next();
		}
		throw new IOException();
	}
	/**
	 * Parsing handler to read &lt;product&gt; part from incoming catalog
	 * @param p parser instance to read data from, current state points to &lt;product&gt; tag
	 * @param block target catalog instance to fill with data
	 * @throws XmlPullParserException thrown if parsing fails
	 * @throws IOException thrown on IO exception while parsing
	 */
	private static void readProduct(KXmlParser p, Catalog block) throws XmlPullParserException, IOException
	{
		DictionaryDescriptor product = new DictionaryDescriptor();
		// id, priority and size must be numeric. A NumberFormatException is not among the
		// exceptions parseCatalog catches, so it propagates to the caller.
		product.id = Integer.parseInt(p.getAttributeValue(null, "id"));
		product.priority = Integer.parseInt(p.getAttributeValue(null, "priority"));
		int eventType = p.getEventType();
		while (eventType != XmlPullParser.END_DOCUMENT)
		{
			String tagName = p.getName();
			if (eventType == XmlPullParser.START_TAG)
			{
				if (tagName.equals("strings"))
				{
					String locale = p.getAttributeValue(null, "locale");
					String name = readName(p);
					product.putName(locale, name);
				}
				else if (tagName.equals("component"))
				{
					String type = p.getAttributeValue(null, "type");
					if (type.equals("dict"))
					{
						// The first dict component becomes the primary direction; each later one
						// replaces the secondary.
						if (product.primaryKey == null)
						{
							product.primaryKey = new Span (p.getAttributeValue(null, "from_lang"), p.getAttributeValue(null, "to_lang"));
						}
						else
						{
							product.secondaryKey = new Span (p.getAttributeValue(null, "from_lang"), p.getAttributeValue(null, "to_lang"));
						}
					}
					else if (type.equals("file"))
					{
						product.url = p.getAttributeValue(null, "url");
						product.updated = p.getAttributeValue(null, "updated");
						product.size = Integer.parseInt(p.getAttributeValue(null, "size"));
					}
				}
			}
			else if (eventType == XmlPullParser.END_TAG)
			{
				if (tagName.equals("product"))
				{
					block.items.addElement(product);
					return;
				}
			}
			eventType = p.next();
		}
		throw new IOException();
	}
	/**
	 * Parsing handler to read &lt;catalog&gt; part from incoming catalog
	 * @param p parser instance to read data from, current state points to &lt;catalog&gt; tag
	 * @param block target catalog instance to fill with data
	 * @throws XmlPullParserException thrown if parsing fails
	 * @throws IOException thrown on IO exception while parsing
	 */
	private static void readCatalogInfo(KXmlParser p, Catalog block) throws XmlPullParserException, IOException
	{
		int eventType;
		block.id = Integer.parseInt(p.getAttributeValue(null, "id"));
		block.version = Integer.parseInt(p.getAttributeValue(null, "version"));
		eventType = p.getEventType();
		boolean importedDesc = false;
		String selectedLang = Settings.getLanguage().getName();
		while (eventType != XmlPullParser.END_DOCUMENT)
		{
			String tagName = p.getName();
			if (eventType == XmlPullParser.START_TAG)
			{
				if (tagName.equals("product"))
				{
					readProduct(p, block);
				}
				else if (tagName.equals("description") && !importedDesc)
				{
					// Same preference as for shell strings. The selected language wins and stops
					// further imports, an English description is kept against later non-English
					// ones, and any other replaces the previous one.
					String lang = p.getAttributeValue(null, "lang");
					if (selectedLang.equals(lang))
					{
						block.description = readText(p);
						block.descriptionLanguage = lang;
						importedDesc = true;
					}
					else if (!lang.equals("English") && block.descriptionLanguage != null && block.descriptionLanguage.equals("English"))
					{
						// if English exists, do nothing (it was previous)
					}
					else
					{
						block.description = readText(p);
						block.descriptionLanguage = lang;
					}
				}
			}
			else if (eventType == XmlPullParser.END_TAG)
			{
				if (tagName.equals("catalog"))
				{
					return;
				}
			}
			eventType = p.next();
		}
		throw new IOException();
	}
	/**
	 * Reads and returns text value for current tag.
	 * @param p XML parser instance.
	 * @return read text value.
	 * @throws XmlPullParserException bad format.
	 * @throws IOException bad IO.
	 */
	private static String readText(KXmlParser p) throws XmlPullParserException, IOException
	{
		// Returns the first text event at or after the current position.
		int eventType = p.getEventType();
		while (eventType != XmlPullParser.END_DOCUMENT)
		{
			if (eventType == XmlPullParser.TEXT)
			{
				return p.getText();
			}
			eventType = p.next();
		}
		throw new IOException();
	}
	/**
	 * This one is to convert strange 'size' field from file catalog information.
	 * @param value size in bytes.
	 * @return readable file size info.
	 */
	public static String formatSize(int value)
	{
		// Mb values are first cut to whole Kb, then kept to one decimal by truncation: 3,500,000
		// becomes 3417 Kb, then 3.3369, giving "3.3 Mb". In the Kb branch 1536 gives "1.5 Kb".
		// Values below 1024, and any negative value, print as bytes.
		if (value / (1024 * 1024) > 0)
		{ // size in Mb
			value /= 1024;
			double result = value / 1024d;
			result = ((int)(result * 10)) / 10d;
			return Double.toString(result) + " Mb";
		}
		else if (value / (1024) > 0)
		{ // size in Kb
			double result = value / 1024d;
			result = ((int)(result * 10)) / 10d;
			return Double.toString(result) + " Kb";
		}
		else
		{ // size in bytes
			return Integer.toString(value) + " b";
		}
	}
}
