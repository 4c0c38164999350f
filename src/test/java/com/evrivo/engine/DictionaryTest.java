/*
 * Runs the dictionary engine on the sample dictionaries englgerm and germengl, read both through
 * the JAR loader and from .prc files on disk. The static helpers build a DataSource of either
 * kind, load a Dictionary from it, copy one block out, or expect a FormatException carrying a
 * numeric code.
 */
package com.evrivo.engine;

import static org.junit.Assert.*;

import java.io.*;
import java.util.*;
import java.util.concurrent.Callable;

import org.junit.*;
import org.junit.rules.TemporaryFolder;
import org.microemu.cldc.file.FileSystem;

import unnamed.PrcResourceLoader;
import unnamed.ResourceLoader;

/** The engine's rules: header offsets, word order, both data sources, the unregistered limits. */
public class DictionaryTest {

	@Rule
	public TemporaryFolder dir = new TemporaryFolder();

	static DataSource jar(String name) throws Exception {
		ResourceLoader in = new ResourceLoader();
		in.init(null, name);
		return in;
	}

	static DataSource prc(String dir, String name) throws Exception {
		new FileSystem().registerImplementation(Collections.singletonMap("fsRoot", "/"));
		PrcResourceLoader in = new PrcResourceLoader();
		in.init("file://" + new File(dir).getAbsolutePath(), name);
		return in;
	}

	static Dictionary open(DataSource in) throws Exception {
		Dictionary d = new Dictionary();
		d.load(in);
		return d;
	}

	static byte[] block(DataSource in, String type, int id) throws Exception {
		ByteBuffer b = new ByteBuffer();
		in.load(b, type, id);
		return Arrays.copyOf(b.data, b.length);
	}

	/**
	 * Passes only when the call throws a FormatException whose message is the decimal code, such
	 * as "516"; a normal return reaches fail(), whose AssertionError is not caught here.
	 */
	static void fails(int code, Callable<?> call) throws Exception {
		try {
			call.call();
			fail();
		} catch (FormatException e) {
			assertEquals(String.valueOf(code), e.getMessage());
		}
	}

	/** Fields at their offsets; a short header derives its strings; below 612 there is no maximum. */
	@Test
	public void headerParsing() throws Exception {
		Dictionary d = open(jar("englgerm"));
		assertEquals(LangCode.code('g', 'e', 'r', 'm'), d.getTargetLangCode());
		assertEquals(LangCode.code('e', 'n', 'g', 'l'), d.getSourceLangCode());
		assertEquals("612 SPEG 32 29 1", d.getVersion() + " " + d.getDictTypeName() + " " + d.getEntryCount() + " "
				+ d.getMaxValue() + " " + d.getRevision());
		assertEquals("Sample English-German|Sample data|A sample dictionary to try the program|Free sample data|Sample|"
				+ "English-German sample dictionary, 32 entries.|English-German|English-German|German|English",
				String.join("|", d.getTitle(), d.getAuthor(), d.getComment(), d.getCopyright(), d.getSubtitle(),
						d.getDescription(), d.getLanguageLabel(), d.getLanguagePair(), d.getTargetLanguageName(),
						d.getSourceLanguageName()));
		DataSource full = jar("englgerm");
		// Every block this wrapper loads, not just the header, gets byte 3 set to 0x63 and is cut
		// to 400 bytes. Byte 3 carries the low byte of the version: 612 is 0x264, and with 0x63 it
		// reads 0x263, which is 611.
		d = open(new DataSource() {
			public void init(String path, String prefix) {
			}

			public void load(ByteBuffer b, String type, int id) throws FormatException {
				full.load(b, type, id);
				b.data[3] = 0x63;
				b.length = 400;
			}
		});
		assertEquals(611, d.getVersion());
		assertEquals(Integer.MAX_VALUE, d.getMaxValue());
		assertEquals(d.getComment(), d.getFieldById(0));
		assertEquals("GermanEnglish", d.getLanguagePair());
	}

	/** compare folds case and accents; find gives the first entry not below the key. */
	@Test
	public void lookupOrder() throws Exception {
		Dictionary d = open(jar("germengl"));
		// The trailing '\0' ends the key, so "mude\0" compares as "mude", equal to "MÜDE" once
		// case and the umlaut are folded.
		assertEquals(0, d.compare("MÜDE".toCharArray(), "mude\0".toCharArray()));
		assertTrue(d.compare("Zug".toCharArray(), "apfel".toCharArray()) > 0);
		assertTrue(d.compare("ar".toCharArray(), "arm".toCharArray()) < 0);
		for (int i = 1; i < d.getEntryCount(); i++)
			assertTrue(d.compare(d.getWordChars(i - 1, 0), d.getWordChars(i, 0)) <= 0);
		assertEquals("Arm", d.getWord(d.find("ARM\0".toCharArray()), 0));
		assertEquals("müde", d.getWord(d.find("mud\0".toCharArray()), 0));
		// No headword is "arn", so find returns the next one up, "Auto". A key above every
		// headword gives 34, whose word is "Wasser" in the next test, and 35 is out of range.
		assertEquals("Auto", d.getWord(d.find("arn\0".toCharArray()), 0));
		assertEquals(34, d.find("zz\0".toCharArray()));
		try {
			d.getWord(35, 0);
			fail();
		} catch (EntryIndexException e) {
		}
	}

	/** The .prc record table gives the JAR's block, each record up to the next, the last to the end; a JAR stream that reports
	 *  less available than it holds still gives the whole block. */
	@Test
	public void bothSourcesGiveTheSameDictionary() throws Exception {
		DataSource card = prc("sample", "germengl");
		byte[] head = block(jar("germengl"), "HEAD", 0);
		assertArrayEquals(head, block(card, "HEAD", 0));
		assertArrayEquals(head, block(card, "HEAD", 0));
		assertEquals("Wasser", open(card).getWord(34, 0));
		ClassLoader parent = getClass().getClassLoader();
		// Only ResourceLoader is defined afresh from its class file, so DataSource still comes
		// from the parent and the cast works. The redefined class's resource streams pass through
		// the override below, which reports 1 byte available.
		DataSource few = (DataSource) new ClassLoader(parent) {
			protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
				if (!name.equals("unnamed.ResourceLoader"))
					return super.loadClass(name, resolve);
				try {
					byte[] b = java.nio.file.Files.readAllBytes(new File("target/classes/unnamed/ResourceLoader.class").toPath());
					return defineClass(name, b, 0, b.length);
				} catch (IOException e) {
					throw new ClassNotFoundException(name, e);
				}
			}

			public InputStream getResourceAsStream(String name) {
				return new FilterInputStream(parent.getResourceAsStream(name)) {
					public int available() {
						return 1;
					}
				};
			}
		}.loadClass("unnamed.ResourceLoader").newInstance();
		few.init(null, "germengl");
		assertArrayEquals(head, block(few, "HEAD", 0));
		// The layout is 76 header bytes, a record count of 2, then for each record a 4-letter
		// type, a short id and an int offset. The table ends at 76 + 2 + 2 × 10 = 98, so HEAD
		// spans 98 to 101 ("abc") and DATA runs from 101 to the end ("defg").
		DataOutputStream out = new DataOutputStream(new FileOutputStream(dir.newFile("two.prc")));
		out.write(new byte[76]);
		out.writeShort(2);
		out.writeBytes("HEAD");
		out.writeShort(0);
		out.writeInt(98);
		out.writeBytes("DATA");
		out.writeShort(7);
		out.writeInt(101);
		out.writeBytes("abcdefg");
		out.close();
		DataSource two = prc(dir.getRoot().getPath(), "two");
		assertEquals("defg", new String(block(two, "DATA", 7)));
		assertEquals("abc", new String(block(two, "HEAD", 0)));
		// 516 comes from a missing record, a missing .prc file or a missing JAR resource; 515
		// comes from a loader used before init.
		fails(516, () -> block(two, "DATA", 0));
		fails(516, () -> prc("sample", "none"));
		fails(515, () -> block(new PrcResourceLoader(), "HEAD", 0));
		fails(515, () -> block(new ResourceLoader(), "HEAD", 0));
		fails(516, () -> block(jar("none"), "HEAD", 0));
	}

	/** Unregistered, entries from getMaxValue() on reach the demo handler only; no code registers. */
	@Test
	public void demoLimitAndRegistration() throws Exception {
		Dictionary d = open(jar("englgerm"));
		List<String> seen = new ArrayList<>(), demo = new ArrayList<>();
		// The first handler logs k and the event text up to CharUtils.length; the demo handler
		// logs k and the headword.
		d.setHandlers((s, f, t, k, p) -> seen.add(k + new String(t, 0, CharUtils.length(t))),
				(s, f, t, k, p) -> demo.add(k + s.getHeadword(0, 2)));
		assertEquals("tired", d.getEntryText(28, 1));
		assertEquals("[0tired, 1adj., 1\nmüde]", seen.toString());
		// getMaxValue() is 29, so entries 29 and 31 reach only the demo handler; seen staying at 3
		// shows they send no regular events.
		assertEquals("tree", d.getEntryText(29, 1));
		assertEquals("window", d.getEntryText(31, 1));
		assertEquals("[0tree, 0window]", demo.toString());
		assertEquals(3, seen.size());
		assertFalse(d.register("12345-67890-13579", "J1"));
	}
}
