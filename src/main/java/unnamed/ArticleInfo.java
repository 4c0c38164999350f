package unnamed;

import com.torvibex.GDI.Font;
import com.evrivo.engine.CharUtils;
import com.evrivo.engine.LineFormat;

final class ArticleInfo {

	String text;

	boolean bold;

	boolean italic;

	boolean underline;

	int indent;

	int offset;

	int length;

	int style;

	boolean visible;

	int width;

	int height;

	int depth;

	boolean marked;

	boolean locked;

	String label;

	boolean enabled;

	Font region;

	public ArticleInfo() {
	}

	/**
	 * Only text and formatting are copied. visible, width, height, depth, marked and region keep
	 * their defaults.
	 */
	public ArticleInfo(ArticleInfo other) {
		this.text = other.text;
		this.bold = other.bold;
		this.italic = other.italic;
		this.underline = other.underline;
		this.indent = other.indent;
		this.offset = other.offset;
		this.length = other.length;
		this.style = other.style;
		this.locked = other.locked;

		this.label = other.label;
		this.enabled = other.enabled;
	}

	public ArticleInfo(char[] content, LineFormat search) {
		int articleLength = CharUtils.length(content);
		for (int i = 0; i < articleLength; i++) {
			// Tabs become spaces in the caller's own array, before the string is built from it.
			if (content[i] == 0x09) {
				content[i] = ' ';
			}
		}
		this.text = new String(content, 0, articleLength);
		this.bold = search.isBold();
		this.italic = search.isItalic();
		this.offset = search.getOffset();
		this.indent = search.getIndent();
		this.length = search.getLength();

		// alignments other than 0, 1 and 2 keep style 6
		this.style = 6;
		int index_ = search.getAlignment();
		if (index_ == 0) {
			style = 0;
		} else if (index_ == 1) {
			style = 1;
		} else if (index_ == 2) {
			style = 2;
		}
	}

}
