package unnamed;

import static org.junit.Assert.*;

import java.io.*;

import org.junit.Test;

/** The rules of language pairs and language codes. */
public class SpanLanguageTest {

	/** The three short-name forms, formatting, order-sensitive containment, reverse and the stream form. */
	@Test
	public void spanFormsOrderAndStream() throws IOException {
		Span s = new Span("en-de");
		assertEquals("Eng-Ger", s.format());
		assertEquals("engl-germ", s.toString());
		assertEquals("engl-germ", new Span("englgerm").toString());
		assertEquals("fren-span", new Span("fren-span").toString());
		assertTrue(s.matches(new Span("engl", "germ")));
		assertFalse(s.matches(s.reverse()));
		assertEquals("Ger-Eng", s.reverse().format());
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		new Span("russ", "ital").write(new DataOutputStream(bytes));
		Span read = Span.read(new DataInputStream(new ByteArrayInputStream(bytes.toByteArray())));
		assertEquals("russ-ital", read.toString());
	}

	/** Lookup by 2-letter, 4-letter and full name, packed codes both ways, unknown codes. */
	@Test
	public void languageCodes() {
		assertTrue(new Language("de").isSameLanguage(new Language("German")));
		assertEquals("czec", new Language(new Language("cs").getPackedCode()).getCode());
		assertEquals("engl", new Language("zz").getCode());
		assertEquals("engl", new Language(0x7A7A7A7A).getCode());
	}

	/** Localized names fall back to the table name while no translation is loaded. */
	@Test
	public void localizedNamesFallBack() {
		Span s = new Span("germ", "fren");
		assertEquals("German-French", s.formatLocalized());
		Strings.setLanguage(new Language("germ"));
		assertEquals("Deutsch-Französisch", s.formatLocalized());
	}
}
