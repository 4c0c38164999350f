/*
 * Checks how CatalogStore builds a Catalog: from the catalog embedded in the JAR, from a copy
 * written to the record store shddEvriVoSaCatalog, and by parsing catalog XML that carries texts
 * in several languages. Phone.start runs once, on a fresh temporary folder, before any test opens
 * a record store.
 */
package unnamed;

import static org.junit.Assert.*;

import java.io.*;

import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The catalog parser, its language preference and its RMS cache. */
public class CatalogStoreTest {

	@ClassRule
	public static TemporaryFolder home = new TemporaryFolder();

	@BeforeClass
	public static void start() {
		Phone.start(home.getRoot(), null);
	}

	/**
	 * parseCatalog fills the block it is given rather than making a new one, which lets the second
	 * test parse again into a block that is already in use.
	 */
	static Catalog parse(InputStream in, Catalog block) {
		CatalogStore.parseCatalog(in, block);
		return block;
	}

	static DictionaryDescriptor item(Catalog block, int i) {
		return (DictionaryDescriptor) block.items.elementAt(i);
	}

	/** The embedded catalog's products and their pairs, then a catalog stored in RMS is read back instead of the JAR's;
	 *  a descriptor read over another drops its secondary key; a stored record that breaks off gives the JAR's catalog. */
	@Test
	public void embeddedCatalogAndItsCache() throws Exception {
		Catalog c = CatalogStore.loadCatalog();
		assertEquals(14, c.id);
		assertEquals(1, c.version);
		assertEquals(6, c.items.size());
		DictionaryDescriptor p = item(c, 0);
		assertEquals(3628, p.id);
		assertEquals("http://update-server.example/files/3628/1.jad", p.url);
		assertEquals(153600, p.size);
		assertEquals("Wörterbuchprogramm", p.getName("German"));
		assertEquals("Dictionary program", p.getName("French"));
		assertTrue(p.primaryKey.matches(new Span("engl", "germ")));
		assertTrue(p.secondaryKey.matches(new Span("germ", "engl")));
		assertNull(item(c, 5).secondaryKey);

		Catalog update = parse(new FileInputStream("stubs/catalog.xml"), new Catalog());
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		update.write(new DataOutputStream(bytes));
		// setRecord overwrites record 1, which must already exist at this point. The bytes come
		// from Catalog.write, the same form that loadCatalog reads back.
		RecordStore rs = RecordStore.openRecordStore("shddEvriVoSaCatalog", true);
		rs.setRecord(1, bytes.toByteArray(), 0, bytes.size());
		rs.closeRecordStore();
		c = CatalogStore.loadCatalog();
		assertEquals(2, c.version);
		assertEquals(update.changes, c.changes);
		assertEquals(7, c.items.size());
		p = item(c, 6);
		assertEquals("Wörterbuch Englisch-Polnisch", p.getName("German"));
		assertEquals("2009-05-11", p.updated);
		assertTrue(p.secondaryKey.matches(new Span("poli", "engl")));
		assertNull(item(c, 5).secondaryKey);

		bytes.reset();
		item(c, 5).write(new DataOutputStream(bytes));
		// Item 5's bytes have no secondary key, and reading them over item 6 clears item 6's key
		// instead of keeping the old one.
		p.read(new DataInputStream(new ByteArrayInputStream(bytes.toByteArray())));
		assertNull(p.secondaryKey);
		rs = RecordStore.openRecordStore("shddEvriVoSaCatalog", true);
		// Only the first 4 bytes are stored, so the record breaks off, and loadCatalog then
		// returns the embedded catalog with its 6 products.
		rs.setRecord(1, bytes.toByteArray(), 0, 4);
		rs.closeRecordStore();
		assertEquals(6, CatalogStore.loadCatalog().items.size());
	}

	/** The current language's texts win, else English over others; a reused block drops its old products. */
	@Test
	public void textsFollowTheLanguage() throws Exception {
		Settings.setLanguage(new Language("germ"));
		Catalog c = parse(new FileInputStream("stubs/catalog.xml"), new Catalog());
		assertEquals("Ein Taschenwörterbuch für Ihr Telefon.", c.shellDescription);
		assertEquals("Eine neue Version des Programms ist verfügbar.", c.description);
		// The XML has no texts in this language, so English wins even though German is listed
		// first. This holds both for the shell strings, matched by locale, and for the catalog
		// descriptions, matched by lang.
		Settings.setLanguage(new Language("fren"));
		String xml = "<r><shell><strings locale='German'><description>D</description></strings>"
				+ "<strings locale='English'><description>E</description></strings>"
				+ "<strings locale='Italian'><description>I</description></strings></shell>"
				+ "<catalog id='1' version='3'><description lang='German'>d</description>"
				+ "<description lang='English'>e</description><description lang='Italian'>i</description></catalog></r>";
		parse(new ByteArrayInputStream(xml.getBytes("UTF-8")), c);
		assertEquals("E", c.shellDescription);
		assertEquals("e", c.description);
		// c still held the products of catalog.xml, and parsing into it again leaves none, since
		// this XML lists no products.
		assertEquals(0, c.items.size());
	}
}
