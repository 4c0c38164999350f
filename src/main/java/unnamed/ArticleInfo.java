/*
 * Holds one run of article text together with its formatting and the layout values set for it. The
 * char[] constructor builds a run from an engine LineFormat and maps its kind to a style. The copy
 * constructor copies only text and formatting.
 */
package unnamed;

import com.torvibex.GDI.Font;
import com.evrivo.engine.CharUtils;
import com.evrivo.engine.LineFormat;

final class ArticleInfo {

	String text;

	boolean bold;

	boolean italic;

	boolean underline;

	int fontSize;

	int offset;

	int color;

	int style;

	boolean lineStart;

	int width;

	int x;

	int y;

	boolean marked;

	boolean centered;

	String link;

	boolean keepWhole;

	Font font;

	public ArticleInfo() {
	}

	/**
	 * Only text and formatting are copied. lineStart, width, x, y, marked and font keep
	 * their defaults.
	 */
	public ArticleInfo(ArticleInfo other) {
		this.text = other.text;
		this.bold = other.bold;
		this.italic = other.italic;
		this.underline = other.underline;
		this.fontSize = other.fontSize;
		this.offset = other.offset;
		this.color = other.color;
		this.style = other.style;
		this.centered = other.centered;

		this.link = other.link;
		this.keepWhole = other.keepWhole;
	}

	public ArticleInfo(char[] content, LineFormat format) {
		int articleLength = CharUtils.length(content);
		for (int i = 0; i < articleLength; i++) {
			// Tabs are overwritten in the caller's array itself, so whoever passed content sees
			// the change. Only the first articleLength characters are scanned and kept in text.
			if (content[i] == 0x09) {
				content[i] = ' ';
			}
		}
		this.text = new String(content, 0, articleLength);
		this.bold = format.isBold();
		this.italic = format.isItalic();
		this.offset = format.getOffset();
		this.fontSize = format.getFontSize();
		this.color = format.getColour();

		// kinds other than 0, 1 and 2 keep style 6
		this.style = 6;
		int kind = format.getKind();
		// Kinds 0, 1 and 2 pass through unchanged; for example, kind 2 gives style 2.
		if (kind == 0) {
			style = 0;
		} else if (kind == 1) {
			style = 1;
		} else if (kind == 2) {
			style = 2;
		}
	}

}
